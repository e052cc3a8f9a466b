package com.netease.pris.activity.view;

import android.widget.RadioGroup;

/**
 * Told which button of a MyRadioGroup was checked, with that button's tag.
 */
public interface OnRadioCheckedListener {
    void onRadioChecked(RadioGroup group, int checkedId, Object tag);
}
