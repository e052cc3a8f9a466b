package com.netease.pris.activity.view;

/**
 * Told by ReadRelativeLayout of every finger that goes down on it, before its children see it.
 */
public interface OnTouchDownListener {
    void onTouchDown();
}
