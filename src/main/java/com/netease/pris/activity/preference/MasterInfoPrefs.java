/*
 * Keeps a pending master-level prompt per user in one private preferences file, through a lazily
 * created singleton. Each value is stored under the user id plus a suffix. Every setter commits at
 * once, and every getter reads from the file again, giving false, 0 or null when nothing was
 * stored.
 */
package com.netease.pris.activity.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.b.subscribe.ShareTextHelper;

/**
 * Keeps a master-level prompt per user until the self page can show it: whether one is pending,
 * its level, image and text.
 */
public class MasterInfoPrefs {

    private static final String PREFS_NAME = "master_info_config";

    private static MasterInfoPrefs instance;

    public static synchronized MasterInfoPrefs getInstance() {
        if (instance == null) {
            instance = new MasterInfoPrefs();
        }
        return instance;
    }

    private MasterInfoPrefs() {
    }

    /**
     * The preferences are looked up again on every call rather than cached, so ShareTextHelper's
     * context must be available whenever any getter or setter runs.
     */
    private SharedPreferences prefs() {
        return ShareTextHelper.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isNeed(String userId) {
        // Keys join the user id and a suffix, so a null user id gives keys starting with "null".
        return prefs().getBoolean(userId + "_need", false);
    }

    public void setNeed(String userId, boolean need) {
        prefs().edit().putBoolean(userId + "_need", need).commit();
    }

    public int getLevel(String userId) {
        return prefs().getInt(userId + "_level", 0);
    }

    public void setLevel(String userId, int level) {
        prefs().edit().putInt(userId + "_level", level).commit();
    }

    public String getImage(String userId) {
        return prefs().getString(userId + "_image", null);
    }

    public void setImage(String userId, String image) {
        prefs().edit().putString(userId + "_image", image).commit();
    }

    public String getPrompt(String userId) {
        return prefs().getString(userId + "_prompt", null);
    }

    public void setPrompt(String userId, String prompt) {
        prefs().edit().putString(userId + "_prompt", prompt).commit();
    }
}
