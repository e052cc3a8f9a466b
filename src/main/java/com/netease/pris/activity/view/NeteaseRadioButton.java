package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button for NeteaseRadioGroup, which checks and unchecks its buttons itself.
 */
public class NeteaseRadioButton extends RadioButton {

    public NeteaseRadioButton(Context context) {
        super(context);
    }

    public NeteaseRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NeteaseRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
