// Stand-in for the crash reporter's native (NDK) crash handler, which ships as a native library
// and is not available here: no native handler is installed.
package com.netease.nis.bugrpt;

import android.content.Context;

public class NativeCrashHandler {

    /**
     * Installs the native handler; returns a description of the SDK frame, or null when none.
     */
    public static String initNative(Context context) {
        return null;
    }
}
