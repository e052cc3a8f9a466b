/*
 * Callbacks that BasePreferenceActivity's home-key receiver invokes on system-dialog dismissals.
 */
package com.netease.framework;

/**
 * 用于监听Home/Menu键，原理是监听android系统内置的ACTION_CLOSE_SYSTEM_DIALOGS广播
 */
public interface HomeKeyListener {
    public void onHomePressed();

    public void onRecentAppsPressed();
}
