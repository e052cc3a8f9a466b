package com.netease.pris.activity.dialog;

/**
 * Called only after the popup has already been dismissed.
 */
public interface HidePopupListener {
    /**
     * 
     * @param which  0: 左边按钮, 1: 右边按钮
     */
    void onHideOption(int which);
}
