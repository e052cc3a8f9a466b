package com.netease.pris.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.netease.juvpris.R;
import com.netease.pris.activity.SearchActivity;
import com.netease.social.activity.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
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

    private static String feed(String entries) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\""
                + " xmlns:pris=\"http://pris.example/ns\"><title>T</title>" + entries + "</feed>";
    }
}
