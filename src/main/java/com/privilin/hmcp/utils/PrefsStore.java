/*
 * Lazily creates one shared wrapper around the private "saas_sdk_preferences" SharedPreferences
 * file; the first caller's context opens the file, and contexts passed in later are ignored.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static SharedPreferences prefs;
    private static volatile PrefsStore instance = null;

    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    prefs = context.getSharedPreferences("saas_sdk_preferences", Context.MODE_PRIVATE);
                    instance = new PrefsStore();
                }
            }
        }

        return instance;
    }

    /**
     * A null key is ignored; commit blocks until the value has been written.
     */
    public void putString(String key, String value) {
        if (key != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public String getString(String key, final String defValue) {
        return prefs.getString(key, defValue);
    }
}
