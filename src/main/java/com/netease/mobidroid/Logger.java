package com.netease.mobidroid;

import android.util.Log;

/**
 * 日志操作类
 * A simple log class for debug usage 
 */
public final class Logger {
	
    /**
     * Off by default. open() turns it on, and nothing shown turns it off again.
     */
    private static boolean enabled = false;

    /** 
     * 
     * log debug message
     */
    protected static void debug(String tag, String message) {
        if (enabled) {
            // Tags are prefixed with "DALOG_". For example, tag "DATracker" is logged as
            // "DALOG_DATracker".
            Log.d(new StringBuilder("DALOG").append("_").append(tag).toString(), message);
        }
    }

    /**
     * log informational message
     */
    protected static void info(String tag, String message) {
        if (enabled) {
            Log.i(new StringBuilder("DALOG").append("_").append(tag).toString(), message);
        }
    }
    
    /**
     * 
     * open the log
     */
    protected static void open() {
        enabled = true;
    }
}
