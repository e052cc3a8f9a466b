/*
 * Thin static wrappers over Logger; pushError logs under the fixed tag "PushLog", and the other
 * methods pass the caller's tag through.
 */
package com.netease.pris.push;

import com.netease.Log.Logger;

public class PushLog {

    public static void error(String tag, String errInfo) {
        Logger.error(tag, errInfo);
    }

    public static void pushError(String errInfo) {
        Logger.error("PushLog", errInfo);
    }

    public static void info(String tag, String info) {
        Logger.info(tag, info);
    }

    public static void debug(String tag, String info) {
        Logger.debug(tag, info);
    }

}
