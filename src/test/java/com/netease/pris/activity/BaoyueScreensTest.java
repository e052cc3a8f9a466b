package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's monthly packages, fed by the loopback server; nothing here is ever paid for. */
@RunWith(RobolectricTestRunner.class)
public class BaoyueScreensTest extends LoopbackScreenTest {

    /** A column of monthly packages lists the packages at its url. */
    @Test
    public void columnListsTheServersPackages() throws Exception {
        answers.put("/book/column/9.json", "{\"baoyue\":[{\"id\":\"1001\",\"title\":\"Sci-Fi Monthly\",\"desc\":\"Stars\"},"
                + "{\"id\":\"1002\",\"title\":\"Crime Monthly\",\"desc\":\"Clues\"}]}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BaoyueSpecialActivity.start(home, "/book/column/9.json");
        BaoyueSpecialActivity page = Robolectric.buildActivity(BaoyueSpecialActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.baoyue_special_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        assertTrue(shows(list.getAdapter().getView(0, null, list), "Sci-Fi Monthly"));
        assertEquals(View.GONE, page.findViewById(R.id.baoyue_special_empty).getVisibility());
    }

    /** A package shows its title and books; ordering it leads to login or the pay page and leaves it unpaid. */
    @Test
    public void packageShowsItsBooksAndStaysUnpaid() throws Exception {
        answers.put("/book/baoyueInfo.atom", "{\"baoyue\":{\"id\":\"1001\",\"title\":\"Sci-Fi Monthly\",\"price\":15,"
                + "\"count\":2,\"summary\":\"Stars\",\"books\":[{\"bookId\":\"b1\",\"title\":\"Dune\"},"
                + "{\"bookId\":\"b2\",\"title\":\"Solaris\"}]}}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BaoyuePackageDetailActivity.start(home, "1001");
        BaoyuePackageDetailActivity page = Robolectric.buildActivity(BaoyuePackageDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.baoyue_detail_listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Sci-Fi Monthly", ((TextView) list.findViewById(R.id.baoyue_title)).getText().toString());
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "Dune"));

        View order = list.findViewById(R.id.btn_order);
        assertEquals(View.VISIBLE, order.getVisibility());
        order.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName().matches(".*(LoginCollectionActivity|BrowserActivity)"));
        assertEquals(View.VISIBLE, order.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.panel_order_info).getVisibility());
    }
}
