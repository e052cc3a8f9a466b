/*
 * Signs in, answers the actions request on the loopback server with two book actions, opens
 * ReadCircleActivity and waits until its first list holds both. Sign-in and server last for one
 * test; tearDown signs out with nulls before stopping the server.
 */
package com.netease.pris.activity;

import android.widget.ListView;

import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The reading circle opens on the friends' tab, which lists what friends did, as the (loopback)
 * server gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCircleTest {

    private Loopback server;

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        // Signed in before the activity is built, so the screen starts with this account's
        // session.
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
    }

    @After
    public void tearDown() {
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    @Test
    public void theFriendsTabListsTheFriendsActions() throws Exception {
        server.answers.put("/sns/info/getAction.atom", "{\"list\":["
                + "{\"id\":\"x1\",\"actionInfoType\":2,\"bookInfo\":{\"bookId\":\"b1\",\"title\":\"Spring\"}},"
                + "{\"id\":\"x2\",\"actionInfoType\":2,\"bookInfo\":{\"bookId\":\"b2\",\"title\":\"Summer\"}}]}");
        ReadCircleActivity circle = Robolectric.buildActivity(ReadCircleActivity.class).setup().get();
        final android.view.View root = circle.findViewById(android.R.id.content);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first ListView under the content root is looked up again on each poll, as it
                // may not exist yet when waiting starts.
                ListView list = Loopback.find(root, ListView.class, 0);
                // Headers and footers count in the adapter, so they are taken off to leave only
                // the data rows: 2, one per action in the answer.
                return list != null && list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
            }
        });
        // The request for the tab opened first carries type=1; the asked list is the failure
        // message so a miss shows what was requested.
        assertTrue(server.asked.toString(), server.asked.contains("/sns/info/getAction.atom?type=1"));
        assertTrue(Loopback.showsText(root, "Spring"));
        assertTrue(Loopback.showsText(root, "Summer"));
    }
}
