package com.netease.pris.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Turning off "volume keys turn the page" on the settings screen is what the readers then read. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void switchingOffTheVolumeKeysIsStoredForTheReaders() {
        PRISActivitySetting activity = Robolectric.buildActivity(PRISActivitySetting.class).setup().get();
        assertFalse("the screen closed", activity.isFinishing());
        assertTrue(PRISActivitySetting.isColumnKeyEnabled(activity));

        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("system_setting_columnkey".equals(((Preference) adapter.getItem(i)).getKey())) {
                position = i;
            }
        }
        assertTrue("no volume key setting", position >= 0);
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PRISActivitySetting.isColumnKeyEnabled(activity));
    }
}
