package com.netease.ad.tool;

import android.util.Log;

/**
 * Log of the ad SDK; log_level 0 silences it, higher levels let more through (1 errors, 2 warnings,
 * 3 info, 4 debug).
 */
public class AppLog {

    private static final String TAG = "AdSdk";

    public static int log_level = 2;

    public static void d(String msg) {
        if (log_level >= 4) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (log_level >= 3) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (log_level >= 2) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg, Exception e) {
        if (log_level >= 1) {
            Log.e(TAG, msg, e);
        }
    }
}
