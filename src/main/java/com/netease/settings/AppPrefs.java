/*
 * Persists the app's settings, one-time guide flags, counters and cached strings in six
 * SharedPreferences files, with a static getter and setter for each key. Each public accessor
 * opens its file through one of the private get*Prefs helpers, and most go through the typed
 * read/write helpers below them. Writes to the app file commit synchronously, while writes to the
 * extra file go through PrefsCompat.saveEditor. A few values (book capability, the four unread
 * counts) are also held in static fields that are filled lazily on first read and kept current by
 * their setters, and the easy-eye texts and count limits live only in memory. Some keys are scoped
 * to a user by appending the user name, and two values are scoped by prefixing the stored text
 * with the current display name.
 */
package com.netease.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;

import com.netease.common.prefs.SettingsStore;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.FattenSet;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.PrefsCompat;
import com.netease.pris.social.data.AppUserSetting;
import com.netease.service.task.ServiceFacade;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {

    /**
     * In-memory copy of the "book_capability" string; null means it has not been read yet in this
     * process, and getBookCapability then fills it from the extra file with "" as the default.
     */
    private static String bookCapability = null;

    private static long cachedTime = -1;

    /**
     * Set together with the persisted "service_url_updated" value by setServiceUrlUpdated; stays
     * -1 until that setter runs in this process.
     */
    private static long serviceUrlUpdated = -1;

    /**
     * -1 marks "not loaded" for this and the three counters below: each getter reads the persisted
     * value once and clamps a negative result to 0, and each setter updates the field and the
     * stored value together.
     */
    private static int newPushCount = -1;

    private static int newMsgCount = -1;

    private static int newCmtCount = -1;

    private static int newFlwCount = -1;

    /**
     * Limits registered at runtime through putCountLimit; they are not persisted, so they exist
     * only for the life of the process, and a key never registered makes isWithinCountLimit return
     * false.
     */
    private static Map<String, Integer> countLimits = new HashMap<String, Integer>();

    /**
     * Runtime override for the easy-eye label; null or empty makes getEasyEyeText fall back to a
     * string resource. Not persisted.
     */
    private static String easyEyeText;

    /**
     * Runtime override for the easy-eye hint; null or empty makes getEasyEyeHint fall back to a
     * string resource. Not persisted.
     */
    private static String easyEyeHint;

    /**
     * Open mode shared by every preference file here: on SDK levels above 8 the platform is asked
     * to reload a file that another process of the app has changed, and below that the mode is 0,
     * which is MODE_PRIVATE.
     */
    private static int prefsMode() {
        if (PrisDeviceInfo.getSdkInt() > 8) { // MODE_MULTI_PROCESS
            return Context.MODE_MULTI_PROCESS;
        } else {
            return 0;
        }
    }

    /**
     * Main file for one-time flags, guide states, per-user times and cached JSON strings; its
     * helpers write with commit().
     */
    private static SharedPreferences getAppPrefs() {
        // The context caches SharedPreferences per file name, so calling this on every access does
        // not reread the file each time.
        return ShareTextHelper.getContext().getSharedPreferences("app_pref_config", AppPrefs.prefsMode());
    }

    /**
     * File holding only the two font names; its setters return the commit result to the caller.
     */
    private static SharedPreferences getFontPrefs() {
        return ShareTextHelper.getContext().getSharedPreferences("app_font_config", AppPrefs.prefsMode());
    }

    /**
     * File holding the "bu" and "bbrt" flags, written directly with commit().
     */
    private static SharedPreferences getBtagPrefs() {
        return ShareTextHelper.getContext().getSharedPreferences("btag_config", AppPrefs.prefsMode());
    }

    /**
     * File holding the message and contact privacy options; its setters return the commit result.
     */
    private static SharedPreferences getPrivacyPrefs() {
        return ShareTextHelper.getContext().getSharedPreferences("privacy_pref_config", AppPrefs.prefsMode());
    }

    /**
     * File for remote control values, counters, status-bar height and user-scoped strings; all its
     * writes pass through PrefsCompat.saveEditor.
     */
    private static SharedPreferences getExtraPrefs() {
        return ShareTextHelper.getContext().getSharedPreferences("extra_pref_config", AppPrefs.prefsMode());
    }

    /**
     * File that holds only the share template, which setShareTemplate keeps out of the app file.
     */
    private static SharedPreferences getSharePrefs() {
        return ShareTextHelper.getContext().getSharedPreferences("share_t_pref_config", AppPrefs.prefsMode());
    }

    /**
     * Boolean from the app file with false when the key is missing.
     */
    private static boolean getAppFlag(String name) {
        return AppPrefs.readAppFlag(name, false);
    }

    private static boolean readAppFlag(String name, boolean defaultValue) {
        return AppPrefs.getAppPrefs().getBoolean(name, defaultValue);
    }

    private static void writeAppFlag(String name, boolean value) {
        // commit() writes to disk on the calling thread before returning; its success result is
        // dropped here.
        AppPrefs.getAppPrefs().edit().putBoolean(name, value).commit();
    }

    private static int readAppInt(String name, int defaultValue) {
        return AppPrefs.getAppPrefs().getInt(name, defaultValue);
    }

    private static void writeAppInt(String name, int value) {
        AppPrefs.getAppPrefs().edit().putInt(name, value).commit();
    }

    private static long readAppLong(String name, long defaultValue) {
        return AppPrefs.getAppPrefs().getLong(name, defaultValue);
    }

    private static void writeAppLong(String name, long value) {
        AppPrefs.getAppPrefs().edit().putLong(name, value).commit();
    }

    /**
     * Defaults to null so callers can tell a key that was never written from one holding an empty
     * string.
     */
    private static String readAppString(String name) {
        return AppPrefs.readAppString(name, null);
    }

    private static String readAppString(String name, String defaultValue) {
        return AppPrefs.getAppPrefs().getString(name, defaultValue);
    }

    private static void writeAppString(String name, String value) {
        AppPrefs.getAppPrefs().edit().putString(name, value).commit();
    }

    /**
     * Boolean from the extra file with false when the key is missing.
     */
    private static boolean isExtraFlagOn(String name) {
        return AppPrefs.getExtraBoolean(name, false);
    }

    public static boolean getExtraBoolean(String name, boolean defaultValue) {
        return AppPrefs.getExtraPrefs().getBoolean(name, defaultValue);
    }

    public static void setExtraBoolean(String name, boolean value) {
        // Public because other code stores its own flags in the extra file by key; the edit is
        // handed to PrefsCompat.saveEditor instead of being committed here.
        PrefsCompat.saveEditor(AppPrefs.getExtraPrefs().edit().putBoolean(name, value));
    }

    /**
     * Returns 0 for a missing key, which the unread counters and stat control rely on as their
     * starting value.
     */
    private static int getExtraInt(String name) {
        return AppPrefs.readExtraInt(name, 0);
    }

    private static int readExtraInt(String name, int defaultValue) {
        return AppPrefs.getExtraPrefs().getInt(name, defaultValue);
    }

    private static float readExtraFloat(String name, float defaultValue) {
        return AppPrefs.getExtraPrefs().getFloat(name, defaultValue);
    }

    private static void writeExtraInt(String name, int value) {
        PrefsCompat.saveEditor(AppPrefs.getExtraPrefs().edit().putInt(name, value));
    }

    /**
     * Returns 0 for a missing key.
     */
    private static long getExtraLong(String name) {
        return AppPrefs.readExtraLong(name, 0);
    }

    private static long readExtraLong(String name, long defaultValue) {
        return AppPrefs.getExtraPrefs().getLong(name, defaultValue);
    }

    private static void writeExtraLong(String name, long value) {
        PrefsCompat.saveEditor(AppPrefs.getExtraPrefs().edit().putLong(name, value));
    }

    private static void writeExtraFloat(String name, float value) {
        PrefsCompat.saveEditor(AppPrefs.getExtraPrefs().edit().putFloat(name, value));
    }

    /**
     * Returns null for a missing key.
     */
    public static String getExtraString(String name) {
        return AppPrefs.readExtraString(name, null);
    }

    public static String readExtraString(String name, String defaultValue) {
        return AppPrefs.getExtraPrefs().getString(name, defaultValue);
    }

    public static void writeExtraString(String name, String value) {
        // Every extra-file string write, including the user-scoped ones, ends here.
        PrefsCompat.saveEditor(AppPrefs.getExtraPrefs().edit().putString(name, value));
    }

    /**
     * Seeds first-run keys once per install. The "pref_init" marker is stored in the same commit
     * as the seeded values, so a later call finds it set and does nothing.
     */
    public static void initDefaultPrefs() {
        if (!AppPrefs.getAppFlag("pref_init")) {
            SharedPreferences.Editor editor = AppPrefs.getAppPrefs().edit();
            // On a first login only "first_login" is seeded; the other keys keep their defaults,
            // so the guide dialogs still read as not yet shown.
            if (PrisConfig.isFirstLogin()) {
                editor.putBoolean("first_login", true);
            } else {
                // On an existing install the guides are marked as already seen and the
                // notification choice is copied from PrisConfig.
                editor.putBoolean("first_login", false);
                editor.putBoolean("textmode_dlg", false);
                editor.putBoolean("first_enter_bookstore", false);
                editor.putBoolean("mail_push_option", PrisConfig.isNotificationOn());
                // Storing the current version here means isSoftwareVersionOlder compares against
                // it instead of treating a missing version as older.
                editor.putString("software_version", PrisConfig.getSoftwareVersion());
            }
            editor.putBoolean("pref_init", true);
            editor.commit();
        }
    }

    /**
     * 是否第一次提示导讯联系人
     */
    public static boolean isFirstRemindContact() {
        // Stays true until a setter stores false; the same true default applies to every "first"
        // guide flag in this file.
        return AppPrefs.readAppFlag("first_remind_contact", true);
    }

    /**
     * 标记是否第一次提示导讯联系人
     */
    public static void setFirstRemindContact(boolean firstRemindContact) {
        AppPrefs.writeAppFlag("first_remind_contact", firstRemindContact);
    }

    public static boolean isAppFirstStart() {
        return AppPrefs.readAppFlag("pref_app_first_start", true);
    }

    public static void setAppFirstStart(boolean isFirst) {
        AppPrefs.writeAppFlag("pref_app_first_start", isFirst);
    }

    /**
     * 拉起正文引导
     */
    public static boolean isArticlePullUpGuide() {
        return AppPrefs.readAppFlag("pref_article_pull_up_guide", true);
    }

    /**
     * 标记拉起正文引导
     */
    public static void setArticlePullUpGuide(boolean isArticlePullUpGuide) {
        AppPrefs.writeAppFlag("pref_article_pull_up_guide", isArticlePullUpGuide);
    }

    /**
     * 右拉正文引导
     */
    public static boolean isArticlePullRightGuide() {
        return AppPrefs.readAppFlag("pref_article_pull_right_guide", true);
    }

    /**
     * 标记右拉正文引导
     */
    public static void setArticlePullRightGuide(boolean isArticlePullRightGuide) {
        AppPrefs.writeAppFlag("pref_article_pull_right_guide", isArticlePullRightGuide);
    }

    /**
     * 是否第一次评论
     */
    public static boolean isFirstComment() {
        return AppPrefs.readAppFlag("pref_first_comment", true);
    }

    /**
     * 标记第一次评论
     */
    public static void setFirstComment(boolean isFirstComment) {
        AppPrefs.writeAppFlag("pref_first_comment", isFirstComment);
    }

    /**
     * 是正文首次收藏
     */
    public static boolean isContentFirstFav() {
        return AppPrefs.readAppFlag("pref_content_first_fav2", true);
    }

    /**
     * 标记首次收藏
     */
    public static void setContentFirstFav(boolean isFirstFav) {
        AppPrefs.writeAppFlag("pref_content_first_fav2", isFirstFav);
    }

    /**
     * 设置推荐排序
     */
    public static void setRecommOrderSet(boolean isSet) {
        AppPrefs.writeAppFlag("key_is_set_recomm_order", isSet);
    }

    /**
     * 是否已经给推荐排序
     */
    public static boolean isRecommOrderSet() {
        return AppPrefs.readAppFlag("key_is_set_recomm_order", false);
    }

    /**
     * 设置拷贝老书籍
     */
    public static void setCopiedOldBooks(boolean isSet) {
        AppPrefs.writeAppFlag("key_has_copy_old_books", isSet);
    }

    /**
     * 是否已经拷贝老书籍
     */
    public static boolean hasCopiedOldBooks() {
        return AppPrefs.readAppFlag("key_has_copy_old_books", false);
    }

    /**
     * 设置当前用户使用的书架
     */
    public static void setCurrentShelfModel(int model) {
        AppPrefs.writeAppInt("key_current_shelf_model", model);
    }

    /**
     * 获取当前用户使用的书架
     */
    public static int getCurrentShelfModel() {
        // Shelf model 2 is used when no model has been stored.
        return AppPrefs.readAppInt("key_current_shelf_model", 2);
    }

    /**
     * 设置当前用户使用的全新书架
     */
    public static void setUseNewBookShelf(boolean isUse) {
        AppPrefs.writeAppFlag("key_has_use_new_book_shelf", isUse);
    }

    /**
     * 记录肥书集的本地更新时间
     */
    public static void setFattenUpdateTime(String userName, long updateTime) {
        // The user name is appended to the key with no separator, so each user has their own
        // timestamp; the getter returns 0 when none is stored.
        AppPrefs.writeAppLong("key_fatten_update_time" + userName, updateTime);
    }

    /**
     * 获取肥书集的本地更新时间
     */
    public static long getFattenUpdateTime(String userName) {
        return AppPrefs.readAppLong("key_fatten_update_time" + userName, 0);
    }

    public static void setFirstFatLocalUpdate(String userName, boolean isFirst) {
        AppPrefs.writeAppFlag("key_first_set_fat_local_update_time" + userName, isFirst);
    }

    public static boolean isFirstFatLocalUpdate(String userName) {
        // Defaults to true per user until setFirstFatLocalUpdate stores false under that user's
        // key.
        return AppPrefs.readAppFlag("key_first_set_fat_local_update_time" + userName, true);
    }

    public static void setFirstShelfLocalUpdate(String userName, boolean isFirst) {
        AppPrefs.writeAppFlag("key_frist_set_shelf_local_update_time" + userName, isFirst);
    }

    public static boolean isFirstShelfLocalUpdate(String userName) {
        // Per-user flag with the same true default; the key text is used exactly as written by the
        // setter.
        return AppPrefs.readAppFlag("key_frist_set_shelf_local_update_time" + userName, true);
    }

    /**
     * 记录书架的本地更新时间
     */
    public static void setShelfUpdateTime(String userName, long updateTime) {
        AppPrefs.writeAppLong("key_shelf_update_time" + userName, updateTime);
    }

    /**
     * 获取书架的本地更新时间
     */
    public static long getShelfUpdateTime(String userName) {
        return AppPrefs.readAppLong("key_shelf_update_time" + userName, 0);
    }

    public static void setShelfCurrentFilter(boolean useFilter) {
        AppPrefs.writeAppFlag("key_shelf_current_filter", useFilter);
    }

    public static void setSelfTrumpetAdContent(String value) {
        AppPrefs.writeAppString("key_self_trumpet_ad_content", value);
    }

    public static String getSelfTrumpetAdContent() {
        // Defaults to "" rather than null, so callers can compare against it directly.
        return AppPrefs.readAppString("key_self_trumpet_ad_content", "");
    }

    public static void setLastClickSelfTrumpetAdContent(String value) {
        AppPrefs.writeAppString("key_last_click_self_trumpet_ad_content", value);
    }

    public static String getLastClickSelfTrumpetAdContent() {
        return AppPrefs.readAppString("key_last_click_self_trumpet_ad_content", "");
    }

    public static void setFattenKanClicked(boolean clicked) {
        AppPrefs.writeAppFlag("key_has_click_fatten_kan", clicked);
    }

    public static boolean hasClickedFattenKan() {
        return AppPrefs.readAppFlag("key_has_click_fatten_kan", false);
    }

    public static void setShelfBookOperated(boolean operated) {
        AppPrefs.writeAppFlag("key_has_operate_shelf_book", operated);
    }

    public static boolean hasOperatedShelfBook() {
        return AppPrefs.readAppFlag("key_has_operate_shelf_book", false);
    }

    /**
     * upload during Offline
     */
    public static String getRetweetFailSave() {
        // Returns null when nothing is waiting; the saved text is stored and returned whole, with
        // no parsing here.
        return AppPrefs.getExtraString("pref_retweet_fail_save");
    }

    public static void setRetweetFailSave(String failSave) {
        AppPrefs.writeExtraString("pref_retweet_fail_save", failSave);
    }

    /**
     * upload during Offline
     */
    public static String getCommentFailSave() {
        return AppPrefs.getExtraString("pref_comment_fail_save");
    }

    public static void setCommentFailSave(String failSave) {
        AppPrefs.writeExtraString("pref_comment_fail_save", failSave);
    }

    /**
     * upload during Offline
     */
    public static String getTopicFailSave() {
        return AppPrefs.getExtraString("pref_topic_fail_save");
    }

    public static void setTopicFailSave(String failSave) {
        AppPrefs.writeExtraString("pref_topic_fail_save", failSave);
    }

    /**
     * account is set
     */
    public static boolean isAccountPrefSet(String accountName) {
        // False for any account until markAccountPref runs for that exact name.
        return AppPrefs.getAppFlag("pref_account" + accountName);
    }

    /**
     * set account setted
     */
    public static void markAccountPref(String accountName) {
        // Only ever sets the flag to true; nothing here clears it.
        AppPrefs.writeAppFlag("pref_account" + accountName, true);
    }

    /**
     * software is upgrade
     */
    public static boolean isSoftwareVersionOlder(String version) {
        // No stored version counts as older. Otherwise the versions are compared part by part
        // between dots, numerically where both parts are digits and as text ignoring case
        // elsewhere, e.g. a stored "3.9" is older than "3.10".
        String softVer = AppPrefs.readAppString("software_version");
        return (softVer == null) || (AppPrefs.compareVersions(softVer, version) < 0);
    }

    /**
     * Compares dotted version strings part by part and returns negative, zero or positive like
     * compareTo; only the sign is meaningful.
     */
    private static int compareVersions(String a, String b) {
        // split drops trailing empty strings, so "3." yields one part, and an empty input yields a
        // single empty part.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // The loop runs to the longer length and pads missing parts with "0", so "2.1" and "2.1.0"
        // compare equal.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            // The 18-digit cap keeps Long.valueOf within range, since a 19-digit part could exceed
            // Long.MAX_VALUE; longer digit runs fall through to the text comparison.
            if (sa.matches("\\d{1,18}") && sb.matches("\\d{1,18}")) {
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } else {
                // Reached when either part has a non-digit, e.g. "10" against "9a" compares as
                // text, and since '1' sorts before '9' the result is negative.
                c = sa.compareToIgnoreCase(sb);
            }
            // The first unequal part decides the result, so later parts are never examined.
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public static void setSoftwareVersion(String version) {
        AppPrefs.writeAppString("software_version", version);
    }

    public static boolean isFirstLogin() {
        return AppPrefs.readAppFlag("first_login", true);
    }

    public static boolean isTextmodeDlgShown() {
        return AppPrefs.readAppFlag("textmode_dlg", true);
    }

    public static void setTextmodeDlg(boolean shown) {
        AppPrefs.writeAppFlag("textmode_dlg", shown);
    }

    public static void setFirstAddFriendsGuide(boolean first) {
        AppPrefs.writeAppFlag("first_add_friends_guid", first);
    }

    public static boolean isFirstAddFriendsGuide() {
        return AppPrefs.readAppFlag("first_add_friends_guid", true);
    }

    public static void setFirstEasyeyePrompt(boolean first) {
        AppPrefs.writeAppFlag("first_show_easyeye_prompt", first);
    }

    public static boolean isFirstEasyeyePrompt() {
        // When the auto-upgrade control is off, the prompt reads as not first regardless of the
        // stored flag.
        if (AppPrefs.isOtherAutoUpgrade()) {
            return AppPrefs.readAppFlag("first_show_easyeye_prompt", true);
        }
        return false;
    }

    public static void setFirstMiuiEasyeyePrompt(boolean first) {
        AppPrefs.writeAppFlag("first_show_miui_easyeye_prompt", first);
    }

    public static boolean isFirstMiuiEasyeyePrompt() {
        return AppPrefs.readAppFlag("first_show_miui_easyeye_prompt", true);
    }

    public static void setNeedShowPdfTailor(boolean need) {
        AppPrefs.writeAppFlag("need_show_pdf_tailor", need);
    }

    public static boolean isNeedShowPdfTailor() {
        return AppPrefs.readAppFlag("need_show_pdf_tailor", true);
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    public static void setNetworkFlowTip(boolean enable) {
        AppPrefs.setExtraBoolean("key_network_flow_tip", enable);
    }

    public static boolean isNetworkFlowTip() {
        return AppPrefs.isExtraFlagOn("key_network_flow_tip");
    }

    public static void setCustomTipClicked(boolean clicked) {
        AppPrefs.setExtraBoolean("key_click_custom_tip", clicked);
    }

    public static boolean isCustomTipClicked() {
        // Defaults to true, unlike most extra-file flags, so the tip reads as clicked until
        // something stores false.
        return AppPrefs.getExtraBoolean("key_click_custom_tip", true);
    }

    /**
     * 是否启用通知
     */
    public static boolean isNotificationOption() {
        return AppPrefs.readAppFlag("notification_option", true);
    }

    /**
     * 启用、禁用通知
     */
    public static void setNotificationOption(boolean notice) {
        AppPrefs.writeAppFlag("notification_option", notice);
    }

    public static void setFirstLogin(boolean firstLogin) {
        AppPrefs.writeAppFlag("first_login", firstLogin);
    }

    /**
     * 首页类型
     */
    public static void setHomeType(int type) {
        AppPrefs.writeAppInt("home_type", type);
    }

    public static int getHomeType() {
        return AppPrefs.readAppInt("home_type", 0);
    }

    /**
     * 书城节点类型
     */
    public static void setBookStoreNodeType(int type) {
        AppPrefs.writeAppInt("book_store_node_type", type);
    }

    public static int getBookStoreNodeType() {
        // -1 means no node type has been stored.
        return AppPrefs.readAppInt("book_store_node_type", -1);
    }

    /**
     * 是否首次引导刷新
     */
    public static void setFirstGuideRefresh(boolean first) {
        AppPrefs.writeAppFlag("first_guide_refresh", first);
    }

    public static boolean isFirstGuideRefresh() {
        return AppPrefs.readAppFlag("first_guide_refresh", true);
    }

    /**
     * 自定义订阅
     */
    public static boolean isCustomSubscribed(String text) {
        // Each distinct text gets its own flag key, "custom_sub_" followed by the text.
        return AppPrefs.readAppFlag("custom_sub_" + text, false);
    }

    public static void setCustomSubscribed(String text, boolean subscribed) {
        AppPrefs.writeAppFlag("custom_sub_" + text, subscribed);
    }

    public static void setDownloadedEasyEye(boolean downloaded) {
        AppPrefs.writeAppFlag("key_downloaded_easy_eye", downloaded);
    }

    public static boolean isDownloadedEasyEye() {
        return AppPrefs.readAppFlag("key_downloaded_easy_eye", false);
    }

    /**
     * 刷新包月相关信息
     */
    public static void setRefreshBaoyueInfo(int baoyue) {
        AppPrefs.writeAppInt("key_refresh_baoyue_info", baoyue);
    }

    public static int getRefreshBaoyueInfo() {
        return AppPrefs.readAppInt("key_refresh_baoyue_info", 0);
    }

    /**
     * 刷新免费好书信息
     */
    public static void setRefreshFreeReadInfo(int refresh) {
        AppPrefs.writeAppInt("key_refresh_free_read_info", refresh);
    }

    public static int getRefreshFreeReadInfo() {
        return AppPrefs.readAppInt("key_refresh_free_read_info", 0);
    }

    public static void setReadBookTimesInfo(int refresh) {
        AppPrefs.writeAppInt("key_read_book_times_info", refresh);
    }

    public static int getReadBookTimesInfo() {
        // Defaults to 10 when nothing is stored.
        return AppPrefs.readAppInt("key_read_book_times_info", 10);
    }

    public static void setBrowseNewsCountInfo(int value) {
        AppPrefs.writeAppInt("key_browse_news_count_info", value);
    }

    /**
     * 发现页数据
     */
    public static void setDiscoverChainInfo(String jsonInfo) {
        AppPrefs.writeAppString("key_discover_chain_info", jsonInfo);
    }

    /**
     * 读书页书单数据
     */
    public static void setHomeBookChainInfo(String jsonInfo) {
        AppPrefs.writeAppString("key_home_book_chain_info", jsonInfo);
    }

    public static String getHomeBookChainInfo() {
        return AppPrefs.readAppString("key_home_book_chain_info");
    }

    /**
     * 首页信息页数据
     */
    public static void setHomeInfoChainInfo(String jsonInfo) {
        AppPrefs.writeAppString("key_home_info_chain_info", jsonInfo);
    }

    /**
     * 书城页信息
     */
    public static void setBookInfoChainInfo(String jsonInfo) {
        AppPrefs.writeAppString("key_book_info_chain_info", jsonInfo);
    }

    public static String getBookInfoChainInfo() {
        return AppPrefs.readAppString("key_book_info_chain_info");
    }

    /**
     * 记录更新反馈状态
     */
    public static void setUpdateFeedbackState(int updateFeedbackState) {
        AppPrefs.writeAppInt("update_feedback_state", updateFeedbackState);
    }

    public static int getUpdateFeedbackState() {
        // Defaults to state 2 when nothing is stored.
        return AppPrefs.readAppInt("update_feedback_state", 2);
    }

    /**
     * 是否切换wifi之后自动下载新版本
     */
    public static void setWifiAutoDownloadNewVersion(boolean enable) {
        AppPrefs.writeAppFlag("wifi_auto_download_new_version", enable);
    }

    public static boolean isWifiAutoDownloadNewVersion() {
        return AppPrefs.readAppFlag("wifi_auto_download_new_version", true);
    }

    public static void setShowSubsMenu(boolean show) {
        AppPrefs.writeAppFlag("show_subs_menu", show);
    }

    public static boolean isShowSubsMenu() {
        return AppPrefs.readAppFlag("show_subs_menu", false);
    }

    public static void setDragLongPress(boolean enable) {
        AppPrefs.writeAppFlag("drag_long_press", enable);
    }

    public static boolean isDragLongPress() {
        return AppPrefs.readAppFlag("drag_long_press", false);
    }

    public static String getIconAccount(String blogtype) {
        return AppPrefs.getExtraString("pref_icon_account" + blogtype);
    }

    /**
     * Synchronized on AppPrefs.class like the other synchronized setters here, so these writes do
     * not interleave with one another.
     */
    public static synchronized void setIconAccount(String blogType, String account) {
        AppPrefs.writeExtraString("pref_icon_account" + blogType, account);
    }

    public static long getLastOfflineTime() {
        return AppPrefs.readExtraLong("last_offline_time", 0);
    }

    public static synchronized void setLastOfflineTime(long time) {
        AppPrefs.writeExtraLong("last_offline_time", time);
    }

    public static long getLastPushSnsTime(String blogType) {
        return AppPrefs.readExtraLong("last_push_sns_time" + blogType, 0);
    }

    public static synchronized void setLastPushSnsTime(String blogType, long time) {
        AppPrefs.writeExtraLong("last_push_sns_time" + blogType, time);
    }

    public static String getShareTemplate() {
        // Reads only the share file; a copy left in the app file is not consulted.
        return AppPrefs.getSharePrefs().getString("pref_share_template", null);
    }

    public static void setShareTemplate(String config) {
        // Any template still in the app file is removed first, so after this call the key exists
        // only in the share file.
        if (AppPrefs.getAppPrefs().contains("pref_share_template")) {
            AppPrefs.getAppPrefs().edit().remove("pref_share_template").commit();
        }
        SharedPreferences.Editor editor = AppPrefs.getSharePrefs().edit();
        PrefsCompat.saveEditor(editor.putString("pref_share_template", config));
    }

    public static void setBuFlag(boolean bu) {
        // Written straight to the btag file with commit(); no getter for this flag is declared
        // here.
        AppPrefs.getBtagPrefs().edit().putBoolean("bu", bu).commit();
    }

    public static boolean isBbrtFlag() {
        return AppPrefs.getBtagPrefs().getBoolean("bbrt", false);
    }

    public static void setBbrtFlag(boolean bbrt) {
        AppPrefs.getBtagPrefs().edit().putBoolean("bbrt", bbrt).commit();
    }

    public static void setGender(int gender) {
        AppPrefs.writeExtraInt("gender_key", gender);
    }

    public static int getGender() {
        return AppPrefs.readExtraInt("gender_key", 0);
    }

    public static long getHeadlineRefreshTime() {
        return AppPrefs.getExtraLong("headline_refresh_time");
    }

    public static void setHeadlineRefreshTime(long time) {
        AppPrefs.writeExtraLong("headline_refresh_time", time);
    }

    public static int getStatControl() {
        return AppPrefs.getExtraInt("stat_control");
    }

    public static synchronized void setStatControl(int incr) {
        AppPrefs.writeExtraInt("stat_control", incr);
    }

    public static synchronized void setVRate1(float vrate) {
        AppPrefs.writeExtraFloat("othercontrol_vrate1", vrate);
    }

    public static synchronized void setVRate2(float vrate) {
        AppPrefs.writeExtraFloat("othercontrol_vrate2", vrate);
    }

    public static synchronized void setOtherVr(boolean enable) {
        AppPrefs.setExtraBoolean("othercontrol_vr", enable);
    }

    public static synchronized boolean isOtherVr() {
        // Defaults to true when the control has never been stored.
        return AppPrefs.getExtraBoolean("othercontrol_vr", true);
    }

    public static synchronized void setOtherVc(boolean enable) {
        AppPrefs.setExtraBoolean("othercontrol_vc", enable);
    }

    public static synchronized boolean isOtherVc() {
        return AppPrefs.getExtraBoolean("othercontrol_vc", true);
    }

    public static synchronized void setOtherYd(boolean enable) {
        AppPrefs.setExtraBoolean("othercontrol_yd", enable);
    }

    public static synchronized boolean isOtherYd() {
        return AppPrefs.getExtraBoolean("othercontrol_yd", false);
    }

    public static synchronized boolean isOtherV3net() {
        return AppPrefs.getExtraBoolean("othercontrol_v3net", false);
    }

    public static synchronized void setOtherV3net(boolean enable) {
        AppPrefs.setExtraBoolean("othercontrol_v3net", enable);
    }

    public static synchronized boolean isOtherBookmarkAd() {
        return AppPrefs.getExtraBoolean("othercontrol_bookmarkad", true);
    }

    public static synchronized void setOtherBookmarkAd(boolean enable) {
        AppPrefs.setExtraBoolean("othercontrol_bookmarkad", enable);
    }

    public static synchronized boolean isOtherAutoUpgrade() {
        return AppPrefs.getExtraBoolean("othercontrol_auto_upgrade", true);
    }

    public static synchronized void setOtherAutoUpgrade(boolean enable) {
        AppPrefs.setExtraBoolean("othercontrol_auto_upgrade", enable);
    }

    /**
     * Returns "othercontrol_vrate1" (default 40) when both calls on the settings store return
     * false, otherwise "othercontrol_vrate2" (default 20); with nothing stored and one call
     * returning true the result is 20.
     */
    public static float getTextModeVRate() {
        SettingsStore store = ServiceFacade.getSettingsStore();
        if (!store.setBoolean("system_setting_text_mode", true)
            && !store.setBoolean("system_download_only_wifi", true)) {
            return AppPrefs.readExtraFloat("othercontrol_vrate1", 40f);
        } else {
            return AppPrefs.readExtraFloat("othercontrol_vrate2", 20f);
        }
    }

    public static synchronized void setVBigRate1(float vbigrate) {
        AppPrefs.writeExtraFloat("othercontrol_vbigrate1", vbigrate);
    }

    public static synchronized void setVBigRate2(float vbigrate) {
        AppPrefs.writeExtraFloat("othercontrol_vbigrate2", vbigrate);
    }

    public static synchronized void setOtherVweiboDisable(boolean enable) {
        AppPrefs.setExtraBoolean("othercontrol_vweibodisable", enable);
    }

    public static synchronized boolean isOtherVweiboDisable() {
        // False until the control is stored as true.
        return AppPrefs.isExtraFlagOn("othercontrol_vweibodisable");
    }

    /**
     * Same choice as getTextModeVRate over the "big" rates: "othercontrol_vbigrate1" (default 70)
     * when both store calls return false, otherwise "othercontrol_vbigrate2" (default 40).
     */
    public static float getVBigRate() {
        SettingsStore store = ServiceFacade.getSettingsStore();
        if (!store.setBoolean("system_setting_text_mode", true)
            && !store.setBoolean("system_download_only_wifi", true)) {
            return AppPrefs.readExtraFloat("othercontrol_vbigrate1", 70f);
        } else {
            return AppPrefs.readExtraFloat("othercontrol_vbigrate2", 40f);
        }
    }

    public static String getStatUrl() {
        return AppPrefs.getExtraString("stat_url");
    }

    public static synchronized void setStatUrl(String url) {
        AppPrefs.writeExtraString("stat_url", url);
    }

    public static synchronized void setAnonymousFavoriteCount(int count) {
        AppPrefs.writeExtraInt("anonyumous_favorite_count", count);
    }

    public static int getAnonymousFavoriteCount() {
        return AppPrefs.getExtraInt("anonyumous_favorite_count");
    }

    public static synchronized void setAnonymousSubscribeCount(int count) {
        AppPrefs.writeExtraInt("anonyumous_subscribe_count", count);
    }

    public static int getAnonymousSubscribeCount() {
        return AppPrefs.readExtraInt("anonyumous_subscribe_count", 0);
    }

    /**
     * 增加信息的次数
     */
    public static void setAddInfoCount(int count) {
        AppPrefs.writeExtraInt("add_info_count", count);
    }

    public static int getAddInfoCount() {
        return AppPrefs.readExtraInt("add_info_count", 0);
    }

    /**
     * 增加书籍的次数
     */
    public static void setAddBookCount(int count) {
        AppPrefs.writeExtraInt("add_book_count", count);
    }

    public static int getAddBookCount() {
        return AppPrefs.readExtraInt("add_book_count", 0);
    }

    public static boolean isPromptHomeEdit() {
        return AppPrefs.getExtraBoolean("prompt_home_edit", false);
    }

    /**
     * A stored value of 0 or less, including a missing key, gives 900 (15 * 60); a stored 300 is
     * returned as 300.
     */
    public static int getPullUnreadInterval() {
        int interval = AppPrefs.getExtraInt("pref_get_unread_interval");
        return interval > 0 ? interval : 15 * 60;
    }

    public static String getBookCapability() {
        // Reads the file only while the cache is null; the "" default means that after the first
        // read the cache stays non-null unless null is passed to the setter.
        if (AppPrefs.bookCapability == null) {
            AppPrefs.bookCapability = AppPrefs.readExtraString("book_capability", "");
        }
        return AppPrefs.bookCapability;
    }

    public static synchronized void setBookCapability(String value) {
        // The cache is updated before the write so readers in this process see the new value at
        // once; passing null clears the cache, and the next get reads the file again.
        AppPrefs.bookCapability = value;
        AppPrefs.writeExtraString("book_capability", value);
    }

    public static String getAppMid() {
        return AppPrefs.getExtraString("app_mid");
    }

    public static synchronized void setAppMid(String mid) {
        AppPrefs.writeExtraString("app_mid", mid);
    }

    public static synchronized void setServiceUrlUpdated(long updated) {
        AppPrefs.serviceUrlUpdated = updated;
        AppPrefs.writeExtraLong("service_url_updated", updated);
    }

    public static synchronized void setNewPushCount(int count) {
        AppPrefs.newPushCount = count;
        AppPrefs.writeExtraInt("message_new_push_count", count);
    }

    public static int getNewPushCount() {
        // Loads the persisted count only while the cache still holds the -1 sentinel.
        if (AppPrefs.newPushCount < 0) {
            AppPrefs.newPushCount = AppPrefs.getExtraInt("message_new_push_count");
        }
        // A negative value read from the file becomes 0, so callers never receive a negative
        // count; a later setter call can still store a negative one.
        if (AppPrefs.newPushCount < 0) {
            AppPrefs.newPushCount = 0;
        }
        return AppPrefs.newPushCount;
    }

    public static synchronized void setReservedCount(int setReservedCount) {
    }

    public static int getReservedCount() {
        return 0;
    }

    public static synchronized void setMsgNewPushCount(int count) {
        AppPrefs.newMsgCount = count;
        AppPrefs.writeExtraInt("msg_new_push_count", count);
    }

    public static int getMsgNewPushCount() {
        // Same lazy load and clamp to 0 as getNewPushCount, for the message count.
        if (AppPrefs.newMsgCount < 0) {
            AppPrefs.newMsgCount = AppPrefs.getExtraInt("msg_new_push_count");
        }
        if (AppPrefs.newMsgCount < 0) {
            AppPrefs.newMsgCount = 0;
        }
        return AppPrefs.newMsgCount;
    }

    public static synchronized void setCmtNewPushCount(int count) {
        AppPrefs.newCmtCount = count;
        AppPrefs.writeExtraInt("cmt_new_push_count", count);
    }

    public static int getCmtNewPushCount() {
        // Same lazy load and clamp to 0, for the comment count.
        if (AppPrefs.newCmtCount < 0) {
            AppPrefs.newCmtCount = AppPrefs.getExtraInt("cmt_new_push_count");
        }
        if (AppPrefs.newCmtCount < 0) {
            AppPrefs.newCmtCount = 0;
        }
        return AppPrefs.newCmtCount;
    }

    public static synchronized void setFlwNewPushCount(int count) {
        AppPrefs.newFlwCount = count;
        AppPrefs.writeExtraInt("flw_new_push_count", count);
    }

    public static int getFlwNewPushCount() {
        // Same lazy load and clamp to 0, for the follower count.
        if (AppPrefs.newFlwCount < 0) {
            AppPrefs.newFlwCount = AppPrefs.getExtraInt("flw_new_push_count");
        }
        if (AppPrefs.newFlwCount < 0) {
            AppPrefs.newFlwCount = 0;
        }
        return AppPrefs.newFlwCount;
    }

    /**
     * Day of the month on which the user-books request was last sent; 0 before the first.
     */
    public static int getBuFlagDay() {
        return AppPrefs.getExtraInt("bu_flag_day");
    }

    public static void setBuFlagDay(int day) {
        AppPrefs.writeExtraInt("bu_flag_day", day);
    }

    /**
     * Day of the month on which the free-read status request was last sent; 0 before the first.
     */
    public static int getBbrtDay() {
        return AppPrefs.getExtraInt("bbrt_day");
    }

    public static void setBbrtDay(int day) {
        AppPrefs.writeExtraInt("bbrt_day", day);
    }

    public static boolean setAppFontName(String value) {
        // Returns the commit result, false when the write to disk failed.
        return AppPrefs.getFontPrefs().edit().putString("app_font_name", value).commit();
    }

    public static String getAppFontName() {
        // Defaults to "HYQH" when no font name is stored; getFontFormalName uses the same default.
        return AppPrefs.getFontPrefs().getString("app_font_name", "HYQH");
    }

    public static boolean setFontFormalName(String value) {
        return AppPrefs.getFontPrefs().edit().putString("font_formal_name", value).commit();
    }

    public static String getFontFormalName() {
        return AppPrefs.getFontPrefs().getString("font_formal_name", "HYQH");
    }

    public static boolean isFirstReadBooklive() {
        return AppPrefs.readAppFlag("first_read_booklive", true);
    }

    public static void setFirstReadBooklive(boolean first) {
        AppPrefs.writeAppFlag("first_read_booklive", first);
    }

    public static void putCountLimit(String key, int limit) {
        // Replaces any limit already registered for the key.
        AppPrefs.countLimits.put(key, limit);
    }

    public static boolean isWithinCountLimit(String key, int count) {
        Integer limit = AppPrefs.countLimits.get(key);
        // The limit is inclusive: with a limit of 3, a count of 3 passes and 4 fails, and a key
        // with no limit always fails.
        return limit != null ? count <= limit : false;
    }

    public static boolean setPrivateImPref(boolean impref) {
        return AppPrefs.getPrivacyPrefs().edit().putBoolean("private_im_pref", impref).commit();
    }

    public static boolean isPrivateImPref() {
        // Privacy flags default to true when never stored.
        return AppPrefs.getPrivacyPrefs().getBoolean("private_im_pref", true);
    }

    public static boolean setFatMessageLastTime(long lasttime) {
        return AppPrefs.getPrivacyPrefs().edit().putLong("fat_message_last_time", lasttime).commit();
    }

    public static long getFatMessageLastTime() {
        return AppPrefs.getPrivacyPrefs().getLong("fat_message_last_time", 0);
    }

    public static boolean setNewCommentPef(boolean newcommentpref) {
        return AppPrefs.getPrivacyPrefs().edit().putBoolean("new_comment_pef", newcommentpref).commit();
    }

    public static boolean isNewCommentPef() {
        return AppPrefs.getPrivacyPrefs().getBoolean("new_comment_pef", true);
    }

    public static boolean setNewFans(boolean newfans) {
        return AppPrefs.getPrivacyPrefs().edit().putBoolean("new_fans", newfans).commit();
    }

    public static boolean isNewFans() {
        return AppPrefs.getPrivacyPrefs().getBoolean("new_fans", true);
    }

    public static boolean setWhoCanContactMe(int value) {
        return AppPrefs.getPrivacyPrefs().edit().putInt("who_can_contact_me", value).commit();
    }

    public static int getWhoCanContactMe() {
        // Defaults to AppUserSetting.ENABLED when no choice is stored.
        return AppPrefs.getPrivacyPrefs().getInt("who_can_contact_me", AppUserSetting.ENABLED);
    }

    public static boolean isComicScreenPort() {
        return readAppFlag("key_comic_screen_port", false);
    }

    public static void setComicScreenPort(boolean value) {
        writeAppFlag("key_comic_screen_port", value);
    }

    // 特刊引导
    public static boolean isFirstComicPort() {
        return readAppFlag("key_first_comic_port", true);
    }

    public static void setFirstComicPort(boolean first) {
        writeAppFlag("key_first_comic_port", first);
    }

    public static boolean isFirstComicLand() {
        return readAppFlag("key_first_comic_land", true);
    }

    public static void setFirstComicLand(boolean first) {
        writeAppFlag("key_first_comic_land", first);
    }

    public static boolean isAutoBuyChecked() {
        return AppPrefs.readAppFlag("pref_is_auto_buy_checked", true);
    }

    public static void setAutoBuyChecked(boolean isAutoBuyChecked) {
        AppPrefs.writeAppFlag("pref_is_auto_buy_checked", isAutoBuyChecked);
    }

    public static boolean isFirstReadBook() {
        return readAppFlag("first_read_book", true);
    }

    public static void setFirstReadBook(boolean first) {
        writeAppFlag("first_read_book", first);
    }

    public static boolean isFirstPdfReflow() {
        return readAppFlag("first_pdf_reflow", true);
    }

    public static void setFirstPdfReflow(boolean first) {
        writeAppFlag("first_pdf_reflow", first);
    }

    public static boolean isFirstPdfVerticalReflow() {
        return readAppFlag("first_pdf_vertical_reflow", true);
    }

    public static void setFirstPdfVerticalReflow(boolean first) {
        writeAppFlag("first_pdf_vertical_reflow", first);
    }

    public static boolean isFirstPdfLandGuide() {
        return readAppFlag("first_pdf_land_guide", true);
    }

    public static void setFirstPdfLandGuide(boolean first) {
        writeAppFlag("first_pdf_land_guide", first);
    }

    public static boolean isFirstBookUploadSize() {
        return readAppFlag("first_book_upload_size", true);
    }

    public static void setFirstBookUploadSize(boolean first) {
        writeAppFlag("first_book_upload_size", first);
    }

    public static boolean isFirstAddBookMark() {
        return readAppFlag("first_add_book_mark", true);
    }

    public static void setFirstAddBookMark(boolean first) {
        writeAppFlag("first_add_book_mark", first);
    }

    public static boolean isFirstShowMenu() {
        return readAppFlag("first_show_menu", true);
    }

    public static void setFirstShowMenu(boolean first) {
        writeAppFlag("first_show_menu", first);
    }

    public static boolean isFirstQuitReadBook() {
        return readAppFlag("first_quit_read_book", true);
    }

    public static void setFirstQuitReadBook(boolean first) {
        writeAppFlag("first_quit_read_book", first);
    }

    public static boolean isFirstAddRemarkAndHighlight() {
        return readAppFlag("first_add_remark_and_highlight", true);
    }

    public static void setFirstAddRemarkAndHighlight(boolean first) {
        writeAppFlag("first_add_remark_and_highlight", first);
    }

    public static boolean isFirstQuickBookTagDialog() {
        return readAppFlag("first_quick_book_tag_dialog", true);
    }

    public static void setFirstQuickBookTagDialog(boolean first) {
        writeAppFlag("first_quick_book_tag_dialog", first);
    }

    public static void setLastRecordReadBookTime(String userName, long value) {
        // Per-user long stored under the key followed directly by the user name; its getter
        // returns 0 when none is stored.
        writeAppLong("last_record_read_book_time" + userName, value);
    }

    public static long getLastRecordReadBookTime(String userName) {
        return readAppLong("last_record_read_book_time" + userName, 0);
    }

    public static void setReadBookTotalTime(String userName, long value) {
        writeAppLong("read_book_total_time" + userName, value);
    }

    public static long getReadBookTotalTime(String userName) {
        return readAppLong("read_book_total_time" + userName, 0);
    }

    public static void setLastGetReadBookPointTime(String userName, long value) {
        writeAppLong("last_get_read_book_point_time" + userName, value);
    }

    public static long getLastGetReadBookPointTime(String userName) {
        return readAppLong("last_get_read_book_point_time" + userName, 0);
    }

    public static void setLastRecordReadArticleTime(String userName, long value) {
        writeAppLong("last_record_read_article_time" + userName, value);
    }

    public static long getLastRecordReadArticleTime(String userName) {
        return readAppLong("last_record_read_article_time" + userName, 0);
    }

    public static void setLastGetReadArticlePointTime(String userName, long value) {
        writeAppLong("last_get_read_article_point_time" + userName, value);
    }

    public static long getLastGetReadArticlePointTime(String userName) {
        return readAppLong("last_get_read_article_point_time" + userName, 0);
    }

    public static void setReadArticleCountedId(String userName, String id) {
        writeAppString("read_article_counted_id" + userName, id);
    }

    public static String getReadArticleCountedId(String userName) {
        // Returns null when no id has been stored for this user.
        return readAppString("read_article_counted_id" + userName);
    }

    public static void setReadArticleOfflineId(String userName, String id) {
        writeAppString("read_article_offline_id" + userName, id);
    }

    public static String getReadArticleOfflineId(String userName) {
        return readAppString("read_article_offline_id" + userName);
    }

    public static void setLastReadMessageInfo(String userName, String value) {
        writeAppString("key_last_read_message_info" + userName, value);
    }

    public static String getLastReadMessageInfo(String userName) {
        return readAppString("key_last_read_message_info" + userName);
    }

    public static void setBookMenuDictionaryOpen(boolean open) {
        writeAppFlag("key_book_menu_dictionary_open", open);
    }

    public static boolean isBookMenuDictionaryOpen() {
        return readAppFlag("key_book_menu_dictionary_open", false);
    }

    public static void setFattenSet(String username, String fattenSet) {
        writeAppString("key_fatten_set" + username, fattenSet);
    }

    public static String getFattenSet(String username) {
        // Defaults to "" so the two FattenSet helpers below can test emptiness with
        // TextUtils.isEmpty.
        return readAppString("key_fatten_set" + username, "");
    }

    public static int getFattenHintCount(String username) {
        String json = getFattenSet(username);
        FattenSet fattenSet = null;
        // With no stored JSON a default FattenSet supplies the hint count.
        if (TextUtils.isEmpty(json)) {
            fattenSet = new FattenSet();
        } else {
            try {
                fattenSet = new FattenSet(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
                fattenSet = new FattenSet();
            }
        }

        return fattenSet.getHintCount();
    }

    public static boolean isFattenWifiDownload(String username) {
        boolean result = false;

        String json = getFattenSet(username);
        // Stays false when no JSON is stored or the JSON fails to parse.
        if (!TextUtils.isEmpty(json)) {
            try {
                result = new FattenSet(new JSONObject(json)).isWifiDownload();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Measures and stores the status-bar height from the activity window, but only when no
     * positive height has been stored yet.
     */
    public static void cacheStatusBarHeight(Activity activity) {
        int height = AppPrefs.readExtraInt("status_bar_height", -1);
        if (height <= 0) {
            // 通过这种方式获取应用内容显示的上边缘同屏幕上边缘的距离，也就是状态栏的高度
            Rect frame = new Rect();
            Window window = activity.getWindow();
            // The top of the window's visible display frame is the distance from the screen top to
            // the content area, which is the status-bar height.
            window.getDecorView().getWindowVisibleDisplayFrame(frame);
            int value = frame.top;
            // A top of 0 or less is not stored, so a later call measures again.
            if (value > 0) {
                AppPrefs.writeExtraInt("status_bar_height", value);
            }
        }
    }

    /**
     * Returns the stored height when positive; otherwise resolves one, stores it and returns it.
     */
    public static int getStatusBarHeight() {
        int height = AppPrefs.readExtraInt("status_bar_height", -1);
        if (height <= 0) {
            Context context = ShareTextHelper.getContext();
            Class<?> c;
            Object obj;
            Field field;
            int x;
            try {
                // Reads the platform's internal dimen id for the status bar by reflection and
                // resolves it to pixels for the current display.
                c = Class.forName("com.android.internal.R$dimen");
                obj = c.newInstance();
                field = c.getField("status_bar_height");
                x = Integer.parseInt(field.get(obj).toString());
                height = context.getResources().getDimensionPixelSize(x);
            } catch (Exception ex) {
                // If reflection fails, 25dp is used and rounded up, e.g. 75 px at density 3.0 and
                // 38 px at density 1.5.
                height = (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density);
                // Model "M355" uses 24dp instead, e.g. 72 px at density 3.0.
                if (Build.MODEL.equals("M355")) {
                    height = (int) Math.ceil(24 * context.getResources().getDisplayMetrics().density);
                }
            }
            // Whatever height was resolved is stored, so later calls skip reflection and
            // cacheStatusBarHeight no longer remeasures.
            AppPrefs.writeExtraInt("status_bar_height", height);
        }
        return height;
    }

    public static int getActionBarHeightPx(boolean sw600) {
        Context context = ShareTextHelper.getContext();
        // sw600 true gives 42dp, or 0 on model "M355"; sw600 false gives 48dp. The result is
        // rounded up, e.g. 48dp at density 2.0 is 96 px.
        return (int) Math.ceil((sw600 ? !Build.MODEL.equals("M355") ? 42 : 0 : 48) * context.getResources().getDisplayMetrics().density);
    }

    public static void setShareIndex(String index) {
        AppPrefs.writeExtraString("share_index", index);
    }

    public static String getShareIndex() {
        // Defaults to "" when no index is stored.
        return AppPrefs.readExtraString("share_index", "");
    }

    public static void setHasHandleRefreshed(boolean handle) {
        AppPrefs.setExtraBoolean("has_handle_refreshed", handle);
    }

    public static boolean hasHandleRefreshed() {
        return AppPrefs.isExtraFlagOn("has_handle_refreshed");
    }

    public static void setSendLongWeiboCheck(boolean checked) {
        AppPrefs.setExtraBoolean("pref_send_long_weibo_check_status", checked);
    }

    public static boolean isSendLongWeiboCheck() {
        return AppPrefs.getExtraBoolean("pref_send_long_weibo_check_status", true);
    }

    public static void setLastGetMessagesTime(String value) {
        // Stored with the current display name as a prefix, so another account reads nothing back.
        AppPrefs.writeUserScopedValue("key_last_get_messages_time", value);
    }

    public static String getLastGetMessagesTime() {
        String ret = AppPrefs.readUserScopedValue("key_last_get_messages_time");
        // Returns "0" when nothing is stored, the value belongs to another account, or it is
        // empty.
        return TextUtils.isEmpty(ret) ? "0" : ret;
    }

    public static boolean isSelfRegEnabled() {
        return AppPrefs.getExtraBoolean("key_self_reg_enable", true);
    }

    public static void setSelfRegEnable(boolean enable) {
        AppPrefs.setExtraBoolean("key_self_reg_enable", enable);
    }

    public static boolean isShowBookPrice() {
        return AppPrefs.getExtraBoolean("key_show_book_price", false);
    }

    public static void setShowBookPrice(boolean enable) {
        AppPrefs.setExtraBoolean("key_show_book_price", enable);
    }

    public static void setInformationFlowOpen(boolean open) {
        AppPrefs.setExtraBoolean("key_information_flow_open", open);
    }

    public static void setFlowAllTabOpen(boolean open) {
        AppPrefs.setExtraBoolean("key_flow_all_tab_open", open);
    }

    public static boolean isFlowAllTabOpen() {
        return AppPrefs.getExtraBoolean("key_flow_all_tab_open", false);
    }

    public static void setFlowHotTabOpen(boolean open) {
        AppPrefs.setExtraBoolean("key_flow_hot_tab_open", open);
    }

    public static boolean isFlowHotTabOpen() {
        return AppPrefs.getExtraBoolean("key_flow_hot_tab_open", true);
    }

    public static void setDefaultDiscoverPage(boolean showFlow) {
        AppPrefs.setExtraBoolean("key_default_discover_page", showFlow);
    }

    public static boolean isDefaultDiscoverPage() {
        return AppPrefs.getExtraBoolean("key_default_discover_page", false);
    }

    public static void setBookCarnivalShow(boolean show) {
        AppPrefs.setExtraBoolean("key_book_carnival_show", show);
    }

    public static boolean isBookCarnivalShow() {
        return AppPrefs.getExtraBoolean("key_book_carnival_show", false);
    }

    public static void setStoreSelectReadTaste(boolean show) {
        AppPrefs.setExtraBoolean("store_select_read_taste", show);
    }

    public static boolean isStoreSelectReadTaste() {
        return AppPrefs.getExtraBoolean("store_select_read_taste", true);
    }

    public static void setReadTasteExposure(String value) {
        AppPrefs.writeExtraString("key_read_taste_exposure", value);
    }

    public static String getReadTasteExposure() {
        return AppPrefs.readExtraString("key_read_taste_exposure", null);
    }

    // 主页面是否显示红点
    public static boolean isMainActivityShowRedDot() {
        return AppPrefs.getExtraBoolean("key_main_activity_show_red_dot", true);
    }

    public static void setMainActivityShowRedDot(boolean value) {
        AppPrefs.setExtraBoolean("key_main_activity_show_red_dot", value);
    }

    // 主页面"读书"按钮点击时间
    public static long getDotHomeBookClickTime() {
        return AppPrefs.readExtraLong("key_dot_home_book_click_time", 0);
    }

    public static void setDotHomeBookClickTime(long value) {
        AppPrefs.writeExtraLong("key_dot_home_book_click_time", value);
    }

    // 主页面按钮点击时间
    public static long getDotHomeClickTime() {
        return AppPrefs.readExtraLong("key_dot_home_click_time", 0);
    }

    public static void setDotHomeClickTime(long value) {
        AppPrefs.writeExtraLong("key_dot_home_click_time", value);
    }

    // 主页面"读书"按钮红点
    public static long getDotHomeBookUpdateTime() {
        return AppPrefs.readExtraLong("key_dot_home_book_update_time", 0);
    }

    public static void setDotHomeBookUpdateTime(long value) {
        AppPrefs.writeExtraLong("key_dot_home_book_update_time", value);
    }

    // 主页按钮红点
    public static long getDotHomeUpdateTime() {
        return AppPrefs.readExtraLong("key_dot_home_update_time", 0);
    }

    public static void setDotHomeUpdateTime(long value) {
        AppPrefs.writeExtraLong("key_dot_home_update_time", value);
    }

    public static boolean isSelfRegClicked() {
        // Reads as clicked whenever self-registration is disabled, so the entry is treated as
        // already handled in that state.
        return !AppPrefs.isSelfRegEnabled() || AppPrefs.isExtraFlagOn("key_self_reg_click");
    }

    public static void markSelfRegClicked() {
        AppPrefs.setExtraBoolean("key_self_reg_click", true);
    }

    public static void setBoundApkInfo(String value) {
        AppPrefs.writeExtraString("key_bound_apk_info", value);
    }

    public static String getBoundApkInfo() {
        return AppPrefs.getExtraString("key_bound_apk_info");
    }

    /**
     * Parses the user-scoped JSON; returns null when nothing is stored for the current account.
     */
    public static JSONObject getRegNotifyInfo() {
        String str = AppPrefs.readUserScopedValue("key_reg_notify_info");
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                jsonObject = new JSONObject(str);
            } catch (Exception e) {
            }
        }

        return jsonObject;
    }

    public static void setRegNotifyInfo(JSONObject value) {
        if (value != null) {
            AppPrefs.writeUserScopedValue("key_reg_notify_info", value.toString());
        } else {
            // A null object clears the stored value.
            AppPrefs.writeUserScopedValue("key_reg_notify_info", null);
        }
    }

    /**
     * 读取以"账号_"为前缀保存的值，账号与当前用户不一致时返回null
     */
    private static String readUserScopedValue(String key) {
        String result = null;
        String account;
        String value = AppPrefs.getExtraString(key);
        if (!TextUtils.isEmpty(value)) {
            // Only the first underscore separates the account from the value, so underscores later
            // in the value are kept.
            int x = value.indexOf('_');
            if (x >= 0) {
                account = value.substring(0, x);
                // Example: stored "u1_1700" returns "1700" when the display name is "u1" and null
                // for any other name; a stored value with no underscore also gives null.
                if (account.equals(ServiceFacade.getInstance().getDisplayName())) {
                    result = value.substring(x + 1);
                }
            }
        }
        return result;
    }

    private static void writeUserScopedValue(String key, String value) {
        // A null or empty value writes null, and putString with null removes the key, so clearing
        // needs no separate call.
        if (!TextUtils.isEmpty(value)) {
            // The stored form is "<display name>_<value>", which readUserScopedValue splits at the
            // first underscore.
            value = ServiceFacade.getInstance().getDisplayName() + "_" + value;
            AppPrefs.writeExtraString(key, value);
        } else {
            AppPrefs.writeExtraString(key, null);
        }
    }

    public static boolean isBookCarnivalClicked() {
        return getExtraBoolean("key_book_carnival_click", false);
    }

    public static void setBookCarnivalClicked(boolean click) {
        setExtraBoolean("key_book_carnival_click", click);
    }

    public static void setHongbaoInfoTime(long value) {
        AppPrefs.writeExtraLong("key_hongbao_info_time", value);
    }

    public static long getHongbaoInfoTime() {
        return AppPrefs.readExtraLong("key_hongbao_info_time", 0);
    }

    public static void setHongbaoInfoName(String value) {
        writeExtraString("key_hongbao_info_name", value);
    }

    public static String getHongbaoInfoName() {
        return readExtraString("key_hongbao_info_name", "");
    }

    public static void setEasyEyeText(String text) {
        // Kept only in memory, so the override is lost when the process ends.
        easyEyeText = text;
    }

    public static String getEasyEyeText() {
        // Falls back to the easyeye string resource while no non-empty override is set.
        return TextUtils.isEmpty(easyEyeText) ? ShareTextHelper.getContext().getString(R.string.easyeye) : easyEyeText;
    }

    public static void setEasyEyeHint(String text) {
        easyEyeHint = text;
    }

    public static String getEasyEyeHint() {
        // Falls back to the look_tired_and_try_easyeye string resource while no non-empty override
        // is set.
        return TextUtils.isEmpty(easyEyeHint) ? ShareTextHelper.getContext().getString(R.string.look_tired_and_try_easyeye) : easyEyeHint;
    }

    public static boolean isBookLeftRightAllNextPage() {
        return getExtraBoolean("key_book_left_right_all_next_page", false);
    }

    public static void setBookLeftRightAllNextPage(boolean value) {
        setExtraBoolean("key_book_left_right_all_next_page", value);
    }

    public static int getLastLoginAccountType() {
        // -1 means no login account type has been stored.
        return readExtraInt("key_last_login_account_type", -1);
    }

    public static void setLastLoginAccountType(int type) {
        writeExtraInt("key_last_login_account_type", type);
    }

    /**
     * 用于记录随时笔插件信息
     */
    public static void setVflyNotePlugInfo(String info) {
        writeExtraString("key_vfly_note_plug_info", info);
    }

    public static String getVflyNotePlugInfo() {
        return getExtraString("key_vfly_note_plug_info");
    }

    /**
     * 上次打开的听书弹层的信息
     */
    public static void setLastSpeechBookInfo(String ownerId, String info) {
        // The owner id is appended directly to the key, so each owner keeps separate info.
        writeExtraString("key_last_speech_book_info" + ownerId, info);
    }

    public static String getLastSpeechBookInfo(String ownerId) {
        return getExtraString("key_last_speech_book_info" + ownerId);
    }

    /**
     * tab主题是否需要下载
     */
    public static void setHomeTabThemeNeedDown(boolean needDown) {
        setExtraBoolean("key_home_tab_theme_need_down", needDown);
    }

    public static boolean isHomeTabThemeNeedDown() {
        // False until the flag is stored as true.
        return isExtraFlagOn("key_home_tab_theme_need_down");
    }

    /**
     * tab主题的更新时间
     */
    public static void setHomeTabThemeUpdateTime(long updateTime) {
        writeExtraLong("key_home_tab_theme_update_time", updateTime);
    }

    public static long getHomeTabThemeUpdateTime() {
        // Returns 0 when no update time is stored.
        return readExtraLong("key_home_tab_theme_update_time", 0);
    }

    /**
     * tab主题下载地址
     */
    public static void setHomeTabThemeUrl(String url) {
        writeExtraString("key_home_tab_theme_url", url);
    }

    public static String getHomeTabThemeUrl() {
        // Returns null when no theme URL is stored.
        return getExtraString("key_home_tab_theme_url");
    }
}
