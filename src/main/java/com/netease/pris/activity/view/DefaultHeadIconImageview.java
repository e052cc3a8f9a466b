/*
 * An ImageView under its own name, with the three standard view constructors and no added
 * behaviour, so layouts and code can refer to it by this class.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The icon at the head of a default head view.
 */
public class DefaultHeadIconImageview extends ImageView {

    public DefaultHeadIconImageview(Context context) {
        super(context);
    }

    public DefaultHeadIconImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultHeadIconImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
