package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plug-in manager lists the PDF and CMCC plug-ins; a row opens the plug-in's download screen. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @Test
    public void pluginsAreListedAndTheirRowOpensTheDownload() throws Exception {
        PluginManagerActivity activity = Robolectric.buildActivity(PluginManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.plgin_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.plugin_manager_pdf_desc),
                ((TextView) row.findViewById(R.id.plugin_name)).getText().toString());
        assertEquals(activity.getString(R.string.stat_string_noinstall),
                ((TextView) row.findViewById(R.id.plugin_installed)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlugDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("pdf", download.getStringExtra("plugname"));
    }
}
