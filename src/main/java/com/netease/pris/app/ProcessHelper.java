package com.netease.pris.app;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Ends the app's processes after an update has been installed, so that the next start loads the
 * new code.
 */
class ProcessHelper {

    /**
     * Kills the other processes of the package first, then this one.
     */
    static void killProcess(Context context, String packageName) {
        int myPid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid != myPid && info.processName != null
                            && info.processName.startsWith(packageName)) {
                        android.os.Process.killProcess(info.pid);
                    }
                }
            }
        }
        android.os.Process.killProcess(myPid);
    }
}
