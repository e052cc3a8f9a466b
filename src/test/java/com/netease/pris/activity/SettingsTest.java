/*
 * Taps settings rows through the screen's ListView, as a user would, and checks the stored
 * preference or the activity that opens. tap() finds a row by its key, clicks it and drains the
 * main looper, so click handlers have finished before any assertion. The second test switches push
 * notifications off and turns them back on at its end, leaving AppPrefs as it found it.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.netease.settings.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings rows do what their handlers do: turning off "volume keys turn the page" is what the
 * readers then read; the report row opens the report screen, the notification row turns push
 * messages off, and the note-share box first asks for a bound account.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Taps the row of the key as a user taps it. */
    static Preference tap(PRISActivitySetting activity, String key) {
        // Walks adapter positions in order and clicks the first row whose key matches. If no row
        // has the key, it throws an AssertionError that names the key.
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference row = (Preference) adapter.getItem(i);
            if (key.equals(row.getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                // Drains work the click posted, so the caller sees the handler's full effect.
                shadowOf(Looper.getMainLooper()).idle();
                return row;
            }
        }
        throw new AssertionError("no row " + key);
    }

    @Test
    public void switchingOffTheVolumeKeysIsStoredForTheReaders() {
        PRISActivitySetting activity = Robolectric.buildActivity(PRISActivitySetting.class).setup().get();
        assertFalse("the screen closed", activity.isFinishing());
        // The option starts enabled, so the single tap below must turn it off.
        assertTrue(PRISActivitySetting.isColumnKeyEnabled(activity));

        tap(activity, "system_setting_columnkey");

        assertFalse(PRISActivitySetting.isColumnKeyEnabled(activity));
    }

    @Test
    public void reportNotificationAndNoteShareRowsDoWhatTheirHandlersDo() {
        PRISActivitySetting activity = Robolectric.buildActivity(PRISActivitySetting.class).setup().get();

        tap(activity, "system_setting_report");
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals("a guest reports on the report screen", PRISActivityReport.class.getName(),
                report.getComponent().getClassName());

        // Notifications start on, so the tap below is expected to switch them off.
        assertTrue(AppPrefs.isNotificationOption());
        CheckBoxPreference notification = (CheckBoxPreference) tap(activity, "notification_option");
        assertFalse(notification.isChecked());
        assertFalse("push messages are off", AppPrefs.isNotificationOption());

        CheckBoxPreference share = (CheckBoxPreference) tap(activity, "key_youdao_note_share");
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals("no account is bound: the bind screen opens", MBlogBindActivity.class.getName(),
                bind.getComponent().getClassName());
        // The box is checked only after a bound account exists; opening the bind screen leaves it
        // unchecked.
        assertFalse("the box stays off until an account is bound", share.isChecked());
        // Puts back the notification option this test turned off.
        AppPrefs.setNotificationOption(true);
    }
}
