/*
 * Exercises `SearchFriendsActivity` in its two modes against a loopback server, launching each
 * through its static starter and building the intent the host starts. Typing a nickname must send
 * one search request and show the users found, as one group with one child per user. Opening a
 * "more" list whose reply cannot be parsed must clear the loading view and show the unknown-error
 * toast. Neither test logs in.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.netease.juvpris.R;

import java.util.concurrent.Callable;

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
 * Searching friends by nickname: typing a name asks the (loopback) server and lists the users found.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFriendsTest {

    private Loopback server;

    @Before
    public void startServer() throws Exception {
        // No login is set here, so both searches run without a session.
        server = new Loopback();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void typingANameListsTheUsersFound() throws Exception {
        // Two users are served; the adapter is expected to hold them as two children of a single
        // group.
        server.answers.put("/sns/user/search.atom", "{\"list\":["
                + "{\"userId\":\"u1\",\"nickname\":\"Ann\"},{\"userId\":\"u2\",\"nickname\":\"Anna\"}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchFriendsActivity.startSearch(host);
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.custom_search_content)).setText("Ann");
        // The adapter is taken once and then polled, so the screen is expected to fill this same
        // adapter instead of replacing it.
        final ExpandableListAdapter found =
                ((ExpandableListView) search.findViewById(R.id.find_friend_list)).getExpandableListAdapter();
        // The reply arrives asynchronously, so the test polls until one group with both served
        // users is present.
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return found.getGroupCount() == 1 && found.getChildrenCount(0) == 2;
            }
        });
        // The request must carry the typed nickname and the `socpe=1` parameter in exactly this
        // order.
        assertTrue(server.asked.toString(), server.asked.contains("/sns/user/search.atom?nickname=Ann&socpe=1"));
        assertTrue(Loopback.showsText(search.findViewById(R.id.find_friend_list), "Anna"));
    }

    /** A "more" list whose page the server cannot give tells the user so. */
    @Test
    public void aFailedMoreListTellsTheUser() throws Exception {
        // A reply that is not JSON makes the page request fail.
        server.answers.put("/sns/friendship/more.atom", "not json");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The path passed here is the one the screen must request for its page.
        SearchFriendsActivity.start(host, "Readers", 1, "/sns/friendship/more.atom");
        SearchFriendsActivity more = Robolectric.buildActivity(SearchFriendsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The loading view disappearing marks the end of the request; only then is the toast
        // checked.
        final android.view.View loading = more.findViewById(R.id.include_loading);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loading.getVisibility() != android.view.View.VISIBLE;
            }
        });
        // `asked` is searched as one string so that a request carrying a query string after the
        // path also matches.
        assertTrue(server.asked.toString(), server.asked.toString().contains("/sns/friendship/more.atom"));
        // The failure must surface as the unknown-error text in the latest toast.
        assertEquals(more.getString(R.string.request_unknown_error_text), ShadowToast.getTextOfLatestToast());
    }
}
