package com.netease.pris.activity.view;

/**
 * Told when the user swipes rightwards across a fling layout (used to go back).
 */
public interface OnRightDirectionListener {
    void onRightDirection();
}
