package com.netease.pris.msgcenter;

import android.content.Context;
import android.content.Intent;

import com.netease.pris.push.PushManagerService;

/**
 * Brings the push service back when an alarm finds it gone, and stops doing so once the service
 * has given up (push switched off).
 */
public class MsgCenterLaunchWatcher {

    private static boolean watching = true;

    public static synchronized void startWatcher(Context context) {
        watching = true;
        Intent intent = new Intent(context, PushManagerService.class);
        intent.setAction(context.getPackageName() + ".ACTION");
        context.startService(intent);
    }

    public static synchronized void stopWatcher(Context context) {
        watching = false;
    }

    public static synchronized boolean isWatching() {
        return watching;
    }
}
