// Stand-in for the Xiaomi push SDK (not served): a push service, plain; alias, topic and account settings are kept
// per app in shared preferences, and no message ever arrives on this machine.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MiPushClient {
    private static final String PREFERENCES = "mipush_client";

    private MiPushClient() {
    }

    /**
     * Only stores the app id and ignores appKey; the Xiaomi SDK registers with its push service
     * and reports to onReceiveRegisterResult, which never happens in this stub.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString("app_id", appId).commit();
    }

    public static List<String> getAllAlias(Context context) {
        return get(context, "alias");
    }

    /**
     * Saved locally at once and category is ignored; the Xiaomi SDK sends it to its service and
     * reports back through onCommandResult, which this stub never does.
     */
    public static void setAlias(Context context, String alias, String category) {
        add(context, "alias", alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        remove(context, "alias", alias);
    }

    public static List<String> getAllTopic(Context context) {
        return get(context, "topic");
    }

    public static void subscribe(Context context, String topic, String category) {
        add(context, "topic", topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        remove(context, "topic", topic);
    }

    public static List<String> getAllUserAccount(Context context) {
        return get(context, "account");
    }

    public static void setUserAccount(Context context, String account, String category) {
        add(context, "account", account);
    }

    public static void unsetUserAccount(Context context, String account, String category) {
        remove(context, "account", account);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static List<String> get(Context context, String key) {
        return new ArrayList<String>(prefs(context).getStringSet(key, new HashSet<String>()));
    }

    private static void add(Context context, String key, String value) {
        if (value == null) {
            return;
        }
        Set<String> values = new HashSet<String>(prefs(context).getStringSet(key, new HashSet<String>()));
        values.add(value);
        prefs(context).edit().putStringSet(key, values).commit();
    }

    private static void remove(Context context, String key, String value) {
        Set<String> values = new HashSet<String>(prefs(context).getStringSet(key, new HashSet<String>()));
        values.remove(value);
        prefs(context).edit().putStringSet(key, values).commit();
    }
}
