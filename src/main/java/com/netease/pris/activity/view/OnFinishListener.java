/*
 * Single no-argument callback that is invoked when something finishes.
 */
package com.netease.pris.activity.view;

public interface OnFinishListener {
    public void onFinish();
}
