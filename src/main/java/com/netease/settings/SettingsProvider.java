/*
 * Reads one setting value from the content provider at Config.CONTENT_URI, matching both the group
 * name and the setting name. It uses a lazily created singleton and a static Context, which
 * setContext must supply before getValue runs because the resolver comes from it.
 */
package com.netease.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.netease.pris.provider.Config;

public class SettingsProvider
{
    static final String[] projection = { "name", "value", "type" };
    static Context context;
    static SettingsProvider instance = null;

    public static void setContext(Context context) {
        SettingsProvider.context = context;
    }

    public static SettingsProvider getInstance() {
        if (instance == null) {
            instance = new SettingsProvider();
        }
        return instance;
    }

    public String getValue(String group, String key, String defaultValue) {
        String sel = "group_name = ? AND name = ?";
        // String.valueOf turns a null group or key into the text null, which is then matched
        // literally.
        String[] selArgs = { String.valueOf(group), String.valueOf(key) };
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Config.CONTENT_URI, projection, sel, selArgs, null);
        String value = defaultValue;
        // Column 1 is value in the projection; only the first matching row is read, and the
        // default stands when nothing matches or the query returns null.
        if ((cursor != null) && (cursor.moveToFirst())) {
            value = cursor.getString(1);
        }
        if (cursor != null)
            cursor.close();
        return value;
    }
}
