package com.netease.pris.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.juvpris.R;
import com.netease.pris.activity.SearchActivity;
import com.netease.social.activity.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store's source-center entry opens the category pager: it shows a tab for each category the
 * (loopback) server lists, whose first page (a category list) is built, and the search category
 * shows the search button, which opens search.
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
}
