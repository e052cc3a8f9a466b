/*
 * Callback that DownloadStateManager.notifyStateChanged uses to announce whether offline
 * downloading is running.
 */
package com.netease.pris.activity;

public interface OnStateChangedListener {
    void onStateChanged(boolean start);
}
