/*
 * Opens find-friends from the reading circle and checks what it shows against a Loopback server.
 * Setup signs in through ServiceFacade, and teardown signs out with nulls before stopping the
 * server. The test puts a findFriends answer with one group of two people and follows the intent
 * the circle starts. It waits until the expandable list holds one group with two children and
 * checks that both names show. Then the Sina button, with no microblog account bound, must start
 * MBlogBindActivity.
 */
package com.netease.social.activity;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.netease.juvpris.R;
import com.netease.pris.activity.MBlogBindActivity;
import com.netease.pris.activity.ReadCircleActivity;
import com.netease.service.task.ServiceFacade;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading circle's find-friends entry opens the find-friends screen, which lists the suggested
 * friends the (loopback) server gives; inviting microblog friends without a bound account opens binding.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

    private Loopback server;

    @Before
    public void startServer() throws Exception {
        server = new Loopback();
        // Signing in before any screen is built makes the screens start as a signed-in user.
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
    }

    @After
    public void stopServer() {
        // Null credentials sign out, so the next test starts as a guest.
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    @Test
    public void theCircleOpensFindFriendsWhichListsSuggestionsAndInvites() throws Exception {
        // One group titled "May know" with two items, which is exactly what the wait below
        // expects: 1 group, 2 children.
        server.answers.put("/sns/friendship/findFriends.atom", "{\"list\":[{\"type\":1,\"title\":\"May know\","
                + "\"items\":[{\"userId\":\"u1\",\"nickname\":\"Ann\"},{\"userId\":\"u2\",\"nickname\":\"Bob\"}]}]}");
        ReadCircleActivity circle = Robolectric.buildActivity(ReadCircleActivity.class).setup().get();
        circle.findViewById(R.id.find_friend_layout).performClick();
        Intent next = shadowOf(circle).getNextStartedActivity();
        assertEquals(FindFriendsActivity.class.getName(), next.getComponent().getClassName());

        FindFriendsActivity find = Robolectric.buildActivity(FindFriendsActivity.class, next).setup().get();
        ExpandableListView list = (ExpandableListView) find.findViewById(R.id.find_friend_list);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ExpandableListAdapter found = list.getExpandableListAdapter();
                return found != null && found.getGroupCount() == 1 && found.getChildrenCount(0) == 2;
            }
        });
        // Loopback records the full URI, so contains() with the bare path means the request had no
        // query string.
        assertTrue(server.asked.toString(), server.asked.contains("/sns/friendship/findFriends.atom"));
        // The third argument expands group 0, so its child rows are created. showsText only counts
        // text views that are shown with a nonzero width and height.
        list.setSelectedChild(0, 0, true);
        assertTrue(Loopback.showsText(list, "Ann"));
        assertTrue(Loopback.showsText(list, "Bob"));

        find.findViewById(R.id.button_sina).performClick();
        Intent bind = shadowOf(find).getNextStartedActivity();
        assertEquals(MBlogBindActivity.class.getName(), bind.getComponent().getClassName());
    }
}
