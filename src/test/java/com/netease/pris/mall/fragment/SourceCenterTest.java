package com.netease.pris.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioButton;

import com.netease.framework.ui.view.MyGallery;
import com.netease.juvpris.R;
import com.netease.pris.activity.SearchActivity;
import com.netease.pris.fragments.widgets.TabView;
import com.netease.social.activity.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store's source-center entry opens the category pager: it shows a tab for each category the
 * (loopback) server lists, whose first page (a category list) is built, and the search category
 * shows the search button, which opens search; the boutique and custom categories list what the
 * server lists for them.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceCenterTest {

    private Loopback server;

    @Before
    public void startServer() throws Exception {
        server = new Loopback();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheCategoryTabsAndOpensSearch() throws Exception {
        server.answers.put("/content/Node.atom", "{\"news\":[{\"id\":\"c1\",\"name\":\"Sorted\",\"type\":2},"
                + "{\"id\":\"c2\",\"name\":\"Find\",\"type\":4}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MallFragmentActivity.start(host);
        Intent open = shadowOf(host).getNextStartedActivity();
        MallFragmentActivity mall = Robolectric.buildActivity(MallFragmentActivity.class, open).setup().get();
        Loopback.waitFor(() -> mall.pagerAdapter != null);
        assertEquals(1, mall.pagerAdapter.getCount());
        assertEquals(View.VISIBLE, mall.findViewById(R.id.add_content).getVisibility());
        assertEquals(View.VISIBLE, mall.findViewById(R.id.info_category).getVisibility());

        mall.findViewById(R.id.add_content).performClick();
        Intent search = shadowOf(mall).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }

    /**
     * The boutique lists its first tab's sources (a failed add says so) and, at the end of a tab's
     * list with a next page, asks for that page; the custom category lists its entries, a Baidu
     * Wenku document with its source in the author's place.
     */
    @Test
    public void boutiqueAndCustomCategoriesListTheirEntries() throws Exception {
        server.answers.put("/content/Node.atom", "{\"news\":[{\"id\":\"c1\",\"name\":\"Picks\",\"type\":10,\"child\":["
                + "{\"id\":\"k1\",\"name\":\"Kid One\",\"url\":\"/list/a.atom\"},"
                + "{\"id\":\"k2\",\"name\":\"Kid Two\",\"url\":\"/list/b.atom\"}]},"
                + "{\"id\":\"c2\",\"name\":\"Mine\",\"type\":9,\"url\":\"/list/c.atom\"}]}");
        server.answers.put("/list/a.atom", feed("<entry><id>s1</id><title>Sea News</title></entry>"
                + "<entry><id>s2</id><title>Hill News</title></entry>"));
        server.answers.put("/list/b.atom", feed("<link rel=\"next\" href=\"/list/b2.atom\"/>"
                + "<entry><id>s3</id><title>Lake News</title></entry>"));
        server.answers.put("/list/b2.atom", feed("<entry><id>s4</id><title>Moor News</title></entry>"));
        server.answers.put("/list/c.atom", feed("<entry><id>w1</id><title>Wenku Doc</title>"
                + "<pris:customization type=\"baiduwenku\"/><content type=\"pdf\">d</content></entry>"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MallFragmentActivity.start(host);
        MallFragmentActivity mall = Robolectric.buildActivity(MallFragmentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View root = mall.getWindow().getDecorView();
        Loopback.waitFor(() -> Loopback.showsText(root, "Sea News"));
        assertTrue(Loopback.showsText(root, "Hill News"));
        mall.findViewById(R.id.sub_addsubs).performClick(); // the loopback's "{}" is no subscription
        Loopback.waitFor(() -> "Mall add fail".equals(ShadowToast.getTextOfLatestToast()));

        Loopback.find(root, RadioButton.class, 1).performClick();
        Loopback.waitFor(() -> server.asked.contains("/list/b2.atom") && Loopback.showsText(root, "Moor News"));

        mall.viewPager.setCurrentItem(1);
        Loopback.waitFor(() -> Loopback.showsText(root, "Wenku Doc"));
        assertTrue(Loopback.showsText(root, "Info search item from baiduwenk/d"));
    }

    /**
     * Every boutique page shows a banner of two pictures; tapping the seventh tab drops the first
     * page (its banner is released), and the second page's banner still turns to its next picture
     * five seconds on.
     */
    @Test
    public void droppingABannerPageLeavesTheOtherBannersTurning() throws Exception {
        StringBuilder cats = new StringBuilder("{\"news\":[");
        for (int i = 0; i < 7; i++) {
            cats.append(i > 0 ? "," : "").append("{\"id\":\"c" + i + "\",\"name\":\"P" + i + "\",\"type\":10,"
                    + "\"child\":[{\"id\":\"b" + i + "\",\"extype\":\"banner\",\"url\":\"/ban" + i + ".atom\"},"
                    + "{\"id\":\"k" + i + "\",\"name\":\"Kid\",\"url\":\"/list/k" + i + ".atom\"}]}");
            server.answers.put("/list/k" + i + ".atom", feed("<entry><id>s" + i + "</id><title>News</title></entry>"));
            server.answers.put("/ban" + i + ".atom", feed("<entry><id>x" + i + "</id><title>X</title></entry>"
                    + "<entry><id>y" + i + "</id><title>Y</title></entry>"));
        }
        server.answers.put("/content/Node.atom", cats + "]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MallFragmentActivity.start(host);
        MallFragmentActivity mall = Robolectric.buildActivity(MallFragmentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Loopback.waitFor(() -> mall.pagerAdapter != null && mall.pagerAdapter.getFragment(1) != null);
        MyGallery gallery = Loopback.find(mall.pagerAdapter.getFragment(1).getView(), MyGallery.class, 0);
        Loopback.waitFor(() -> gallery.getCount() == 2);
        // the window manager shows the window (Robolectric leaves it hidden), which starts the banners
        mall.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);

        Loopback.find(mall.getWindow().getDecorView(), TabView.class, 6).performClick();
        // frame by frame: a banner's turn re-posts itself until the clock moves
        for (long end = SystemClock.uptimeMillis() + 6000; SystemClock.uptimeMillis() < end; ) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNull("the first page was dropped", mall.pagerAdapter.getFragment(0));
        assertEquals("the second page's banner turned to its second picture", 1, gallery.getSelectedItemPosition());
    }

    private static String feed(String entries) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\""
                + " xmlns:pris=\"http://pris.example/ns\"><title>T</title>" + entries + "</feed>";
    }
}
