/*
 * Records two books in the read-history store a few milliseconds apart, opens the history screen
 * and checks its list. The list must show both books with the later one first, and both titles
 * must be laid out with a real size. The screen fills its list after it opens, so the test keeps
 * running main-looper tasks until the list has an adapter.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.ReadHistoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A book opened for reading is listed, newest first, on the reading history screen. */
@RunWith(RobolectricTestRunner.class)
public class ReaderHistoryTest {

    @Test
    public void theHistoryScreenListsTheBooksReadNewestFirst() throws Exception {
        ReadHistoryStore.recordSubscribe(new Subscribe("b1", "/sdcard/a.epub", "epub", "Older Book", null));
        // The pause makes the second record later than the first, so "newest first" has one
        // definite order to check.
        Thread.sleep(5);
        ReadHistoryStore.recordSubscribe(new Subscribe("b2", "/sdcard/b.epub", "epub", "Newer Book", null));

        ReaderHistoryActivity activity = Robolectric.buildActivity(ReaderHistoryActivity.class).setup().get();
        ListView list = null;
        // Polls for up to ten seconds, running queued main-thread work each pass and sleeping
        // briefly between checks. If the adapter never appears, the assertions below fail.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            list = (ListView) activity.viewPager.findViewById(R.id.malllist);
            if (list != null && list.getAdapter() != null) {
                break;
            }
            Thread.sleep(10);
        }
        assertNotNull("no history list", list.getAdapter());
        assertEquals(2, list.getAdapter().getCount());
        // Asking the adapter for views with no recycled view builds fresh rows, so the titles can
        // be read whether or not the list has laid out its children yet.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Newer Book", ((TextView) first.findViewById(R.id.read_history_title)).getText().toString());
        assertEquals("Older Book", ((TextView) second.findViewById(R.id.read_history_title)).getText().toString());
        // This idle lets the ListView lay out its own children, so getChildAt below returns
        // measured rows rather than the detached ones built above.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.read_history_title);
            assertTrue(title.getText() + " is shown", title.isShown() && title.getWidth() > 0 && title.getHeight() > 0);
        }
    }
}
