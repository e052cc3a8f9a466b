package com.netease.util;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class Base64Util {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
