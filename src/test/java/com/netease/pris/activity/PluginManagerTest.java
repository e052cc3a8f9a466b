/*
 * Builds PluginManagerActivity, checks the first row of its plug-in list, then taps that row and
 * builds the download screen from the intent it started. Rows are checked both as the adapter
 * builds them and as the laid-out list shows them.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plug-in manager lists the PDF and CMCC plug-ins; a row opens the plug-in's download screen, which offers the download. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @Test
    public void pluginsAreListedAndTheirRowOpensTheDownload() throws Exception {
        PluginManagerActivity activity = Robolectric.buildActivity(PluginManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.plgin_list);
        assertEquals(2, list.getAdapter().getCount());
        // A row built straight from the adapter gives the name and installed labels without
        // waiting for layout; it is also the view passed to the click below.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.plugin_manager_pdf_desc),
                ((TextView) row.findViewById(R.id.plugin_name)).getText().toString());
        // The test installs no plug-in, so the first row reads as not installed.
        assertEquals(activity.getString(R.string.stat_string_noinstall),
                ((TextView) row.findViewById(R.id.plugin_installed)).getText().toString());

        // The list creates its children only during layout, which the idle lets run; before that
        // getChildAt would give null.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.plugin_name);
            assertTrue(name.getText() + " is shown", name.isShown() && name.getWidth() > 0 && name.getHeight() > 0);
        }

        // Position 0 is the PDF row, so the started intent must name PlugDownloadActivity with
        // plugname pdf.
        list.performItemClick(row, 0, 0);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlugDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("pdf", download.getStringExtra("plugname"));
        PlugDownloadActivity page = Robolectric.buildActivity(PlugDownloadActivity.class, download).setup().get();
        // Idles again so the download button is laid out before its size is checked.
        shadowOf(Looper.getMainLooper()).idle();
        TextView start = (TextView) page.findViewById(R.id.download);
        assertEquals(page.getString(R.string.plug_download), start.getText().toString());
        assertTrue(start.isShown() && start.getWidth() > 0 && start.getHeight() > 0);
    }
}
