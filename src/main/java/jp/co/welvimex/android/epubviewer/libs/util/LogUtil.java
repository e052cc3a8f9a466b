/*
 * Wraps android.util.Log for the viewer engine. Verbose and debug messages are written only while
 * the static flag is on; info, warning and error messages, and stack traces, are always passed to
 * Log.
 */
package jp.co.welvimex.android.epubviewer.libs.util;

import android.util.Log;

/**
 * The viewer engine's logging: android.util.Log with the verbose and debug levels switched by
 * {@link #setDebug(boolean)}.
 */
public class LogUtil {
    /**
     * One flag for all callers; off by default, so v and d print nothing until setDebug(true).
     */
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void v(String tag, String msg) {
        if (sDebug) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void dumpStackTrace(String tag, Throwable e) {
        Log.e(tag, e.toString(), e);
    }
}
