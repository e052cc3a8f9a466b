/*
 * Maps the system's close-system-dialogs broadcast to listener calls: its "reason" extra picks
 * onHomePressed or onRecentAppsPressed, while any other action, a null intent or a missing
 * listener is ignored.
 */
package com.netease.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the ACTION_CLOSE_SYSTEM_DIALOGS broadcast into Home / recent-apps presses.
 */
public class HomeKeyReceiver extends BroadcastReceiver {

    private static final String KEY_REASON = "reason";
    private static final String REASON_HOME = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final HomeKeyListener listener;

    public HomeKeyReceiver(HomeKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent == null
                || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        // A missing extra gives null here, which matches neither constant, so no callback runs.
        String reason = intent.getStringExtra(KEY_REASON);
        if (REASON_HOME.equals(reason)) {
            listener.onHomePressed();
        } else if (REASON_RECENT_APPS.equals(reason)) {
            listener.onRecentAppsPressed();
        }
    }
}
