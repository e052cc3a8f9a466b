package com.netease.pris.activity.view;

/**
 * Notified once when the listened-to operation finishes.
 */
public interface OnFinishListener2 {
    void onFinish();
}
