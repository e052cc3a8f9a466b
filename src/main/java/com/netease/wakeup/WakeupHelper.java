package com.netease.wakeup;

import android.content.Context;

import com.netease.pmassistance.core.PmaManager;

/**
 * At app start, wakes the partner apps the server lists (see PmaManager).
 */
public class WakeupHelper {

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PmaManager.start(app, "launch", "");
    }
}
