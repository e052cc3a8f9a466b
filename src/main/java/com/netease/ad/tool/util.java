package com.netease.ad.tool;

import android.util.Base64;

import com.netease.ad.AdManager;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Small helpers of the ad SDK: time stamps, url encoding, the server urls and the stored account
 * name (kept Base64-wrapped in the preferences).
 */
public class util {

    private static final String[] PATHS = { "/ad/get", "/ad/show", "/ad/click", "/ad/collect" };

    public static long timeStamp() {
        return System.currentTimeMillis();
    }

    public static String encode(long value) {
        return String.valueOf(value);
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The ad server given to AdManager plus the path of the request kind (0 get, 1 show, 2 click,
     * 3 collect).
     */
    public static String getURL(int kind) {
        String server = AdManager.getInstance().getAdServer();
        return (server == null ? "" : server) + PATHS[kind];
    }

    public static String encrypt(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        try {
            return text == null ? null : new String(Base64.decode(text, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Sets the file's modified time to now, so the cache keeps it longest.
     */
    public static void touchFile(String path) {
        File f = new File(path);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                return;
            }
        }
        f.setLastModified(System.currentTimeMillis());
    }
}
