/*
 * Stores app flags and strings in one private SharedPreferences file, with every public accessor
 * going through a few private read and write helpers. All public accessors are static
 * synchronized, so calls from different threads run one at a time. Every write uses commit(),
 * which saves to disk before returning. Each access reopens the file through ShareTextHelper's
 * context, so that context must be available before any accessor is called.
 */
package com.netease.library.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.b.subscribe.ShareTextHelper;

public class AppPreferences {

    private static SharedPreferences getPreferences() {
        // Changing this file name would read from a different file and leave values already saved
        // behind.
        return ShareTextHelper.getContext().getSharedPreferences("app_libray_config", Context.MODE_PRIVATE);
    }

    /**
     * 是否显示wap渠道签到
     */
    public synchronized static boolean isDailySignWapSwitch() {
        // Defaults to true when the key has never been written, while the plain sign switch below
        // defaults to false.
        return readBoolean("daily_sign_switch_wap", true);
    }

    public synchronized static void setDailySignWapSwitch(boolean state) {
        writeBoolean("daily_sign_switch_wap", state);
    }

    /**
     * 签到
     */
    public synchronized static boolean isDailySignSwitch() {
        return readBoolean("daily_sign_switch", false);
    }

    public synchronized static void setDailySignSwitch(boolean state) {
        writeBoolean("daily_sign_switch", state);
    }

    public synchronized static String getDailySignIconUrl() {
        return readString("daily_sign_icon_url");
    }

    public synchronized static void setDailySignIconUrl(String iconUrl) {
        writeString("daily_sign_icon_url", iconUrl);
    }

    public synchronized static boolean isDailySignState(String deviceId) {
        // The key is the prefix followed directly by the device id, so each id has its own flag:
        // id abc reads daily_sign_stateabc, and an id never written reads false.
        return getBooleanFlag("daily_sign_state" + deviceId);
    }

    public synchronized static void setDailySignState(String deviceId, boolean isSign) {
        writeBoolean("daily_sign_state" + deviceId, isSign);
    }

    public synchronized static boolean isRewardFansTipsShown() {
        return readBoolean("show_reward_fans_tips", true);
    }

    public synchronized static void setRewardFansTipsShown(boolean shown) {
        writeBoolean("show_reward_fans_tips", shown);
    }

    public synchronized static String getBookShelfRecommendPopTime() {
        // Returns "0" until the setter below has stored a value.
        return readString("show_book_shelf_recommend_pop_time", "0");
    }

    public synchronized static void setBookShelfRecommendPopTime(String time, String eventCode) {
        // Time and event code are joined with no separator: time 1700 and code A are stored as
        // 1700A.
        writeString("show_book_shelf_recommend_pop_time", time + eventCode);
    }

    public synchronized static boolean isBookShelfRecommendPopEnabled() {
        return readBoolean("show_book_shelf_recommend_pop", false);
    }

    public synchronized static void setBookShelfRecommendPopEnabled(boolean enable) {
        writeBoolean("show_book_shelf_recommend_pop", enable);
    }

    private static boolean getBooleanFlag(String key) {
        return readBoolean(key, false);
    }

    private static boolean readBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    private static void writeBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    private static String readString(String key) {
        // Returns null when the key is absent.
        return readString(key, null);
    }

    private static String readString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    private static void writeString(String key, String string) {
        getPreferences().edit().putString(key, string).commit();
    }

}
