package com.netease.pris.mall.widget;

/**
 * ScrollChoiceTitle calls this before its selected field takes the new tab.
 */
public interface OnChoiceChangedListener
{
    // the old tag maybe null
    void onChoiceChanged(String tagOld, String tagNew);
}
