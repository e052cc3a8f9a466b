package com.netease.pris.activity.view;

/**
 * Parameterless action callback.
 */
public interface Callback2 {
    void onAction();
}
