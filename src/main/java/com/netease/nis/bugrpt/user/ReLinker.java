package com.netease.nis.bugrpt.user;

import android.content.Context;

/**
 * Loads a native library of the app.
 */
public class ReLinker {

    public static void loadLibrary(Context context, String library) {
        System.loadLibrary(library);
    }
}
