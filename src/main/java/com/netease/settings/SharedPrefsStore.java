/*
 * PrefsStore backed by Android SharedPreferences that opens the named private preferences on each
 * lookup. Each constructor call replaces the static instance that getInstance returns, which stays
 * null until a store has been constructed.
 */
package com.netease.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore
        implements PrefsStore
{
    private static PrefsStore instance;
    Context context;

    public static PrefsStore getInstance()
    {
        return instance;
    }

    public SharedPrefsStore(Context context)
    {
        this.context = context;
        instance = this;
    }

    public String getString(String name, String key, String defValue)
    {
        SharedPreferences prefs = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }
}
