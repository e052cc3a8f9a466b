package com.netease.pris.activity.view;

/**
 * Told which button of a NeteaseRadioGroup was checked.
 */
public interface RadioGroupListener {
    void onCheckedChanged(NeteaseRadioGroup group, int checkedId);
}
