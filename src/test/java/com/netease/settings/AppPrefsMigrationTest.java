package com.netease.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.netease.pris.provider.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start carries an older install's settings (the config provider's "con_user" group)
 * into the preferences once; a fresh install only marks the first login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPrefsMigrationTest {

    private static void legacy(Context context, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("group_name", "con_user");
        values.put("name", name);
        values.put("value", value);
        context.getContentResolver().insert(Config.CONTENT_URI, values);
    }

    @Test
    public void existingInstallIsMigratedOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // The start already ran the migration for a fresh install.
        assertTrue(AppPrefs.isFirstLogin());

        legacy(context, "first_login", "false");
        legacy(context, "software_version", "3.2");
        context.getSharedPreferences("app_pref_config", Context.MODE_PRIVATE).edit()
                .remove("pref_init").commit();
        AppPrefs.initDefaultPrefs();

        assertFalse(AppPrefs.isFirstLogin());
        assertFalse(AppPrefs.isTextmodeDlgShown());
        assertFalse(AppPrefs.isSoftwareVersionOlder("3.2"));
        assertTrue(AppPrefs.isSoftwareVersionOlder("3.3"));

        // Marked done: a later legacy change is not read again.
        legacy(context, "software_version", "9.9");
        AppPrefs.initDefaultPrefs();
        assertTrue(AppPrefs.isSoftwareVersionOlder("3.3"));
        // the app's database outlives the test (a process-wide helper): later starts must see a fresh install
        context.getContentResolver().delete(Config.CONTENT_URI,
                "group_name = ? AND name IN (?, ?)", new String[]{"con_user", "first_login", "software_version"});
    }
}
