package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

/**
 * A check box whose text, text size and colour and the two box pictures (checked, unchecked) are
 * given by resource ids.
 */
public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShareOptions(int textSizeRes, int textColorRes, int textRes, int checkedRes, int uncheckedRes) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(textSizeRes));
        setTextColor(getResources().getColor(textColorRes));
        setText(textRes);
        StateListDrawable box = new StateListDrawable();
        box.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(checkedRes));
        box.addState(new int[0], getResources().getDrawable(uncheckedRes));
        setButtonDrawable(box);
    }
}
