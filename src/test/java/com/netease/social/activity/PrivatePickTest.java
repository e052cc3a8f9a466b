/*
 * Drives the friend-pick screen for private sharing against a loopback server. In each test a host
 * activity calls `startPrivatePick`, and the intent it starts is used to build `GuysPickActivity`.
 * Each test then waits for the friend list, or for its failure, before acting. One test picks a
 * friend and checks the intent passed to the share screen. The other two check that typing a
 * search with no list, and touching the index bar over the list, both leave the screen working.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;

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
 * Sharing to friends in a private message opens the pick screen, which lists the friends the
 * (loopback) server gives; the picked friend goes on to the share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivatePickTest {

    private Loopback server;

    @Before
    public void startServer() throws Exception {
        server = new Loopback();
        // The friend list is fetched for the logged-in user, so a session is set first;
        // `stopServer` clears it again.
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
    }

    @After
    public void stopServer() {
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    @Test
    public void listsTheFriendsAndPassesThePickedOneOn() throws Exception {
        // Two friends are served, so the adapter is expected to end up with exactly two rows.
        server.answers.put("/sns/friendship/getfriendsbasicinfo.atom", "{\"list\":[{\"userId\":\"u1\","
                + "\"nickname\":\"Ann\"},{\"userId\":\"u2\",\"nickname\":\"Bob\"}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GuysPickActivity.startPrivatePick(host, "hello", null, null, "BookBody");
        // `startPrivatePick` only starts an intent from the host; that intent, with its extras, is
        // what builds the pick screen.
        Intent open = shadowOf(host).getNextStartedActivity();
        GuysPickActivity pick = Robolectric.buildActivity(GuysPickActivity.class, open).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.listview);
        // The friends arrive asynchronously, so the test polls until the adapter exists and holds
        // both served friends.
        Loopback.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(Loopback.showsText(list, "Bob"));
        // An unattached list has no child views until it is measured and laid out, and
        // `getChildAt(0)` below needs a real row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Clicking row 0 picks the first friend in the adapter's order, which is compared by id
        // below.
        list.performItemClick(list.getChildAt(0), 0, 0);

        // The head counter acts as the confirm button that sends the picked friends on.
        pick.findViewById(R.id.head_text_num).performClick();
        Intent share = shadowOf(pick).getNextStartedActivity();
        assertEquals(SocialShareActivity.class.getName(), share.getComponent().getClassName());
        // Exactly one friend was picked, so the share intent carries a one-element list whose id
        // matches adapter row 0.
        ArrayList<AppUserFriends> friends = share.getParcelableArrayListExtra("friends");
        assertEquals(1, friends.size());
        assertEquals(pick.adapter.getFriend(0).getFriendId(), friends.get(0).getFriendId());
        // The text handed to `startPrivatePick` travels through to the share screen as
        // `extra_text`.
        assertEquals("hello", share.getStringExtra("extra_text"));
    }

    /** Typing a name while the friend list is not there (here: its request failed) filters nothing and keeps the screen. */
    @Test
    public void typingBeforeTheListArrivesKeepsTheScreen() throws Exception {
        // A body that is not JSON makes the friends request fail, so the screen never gets a list.
        server.answers.put("/sns/friendship/getfriendsbasicinfo.atom", "not json");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GuysPickActivity.startPrivatePick(host, "hello", null, null, "BookBody");
        GuysPickActivity pick = Robolectric.buildActivity(GuysPickActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View empty = pick.findViewById(R.id.search_empty);
        // The empty view appearing shows the failed load has been handled before any typing
        // starts.
        Loopback.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        ((android.widget.EditText) pick.findViewById(R.id.custom_search_content)).setText("Ann");
        // The delete button showing after the text is set proves the search watcher ran on a
        // missing list without ending the screen.
        assertTrue(pick.findViewById(R.id.custom_search_delete).isShown());
    }

    /** Touching a letter of the index bar over followers, who carry no initial, keeps the list (it used to crash). */
    @Test
    public void theIndexBarOverFollowersKeepsTheList() throws Exception {
        // Two friends are served; followers carry no initial, so the index bar has no section to
        // jump to.
        server.answers.put("/sns/friendship/getfriendsbasicinfo.atom", "{\"list\":[{\"userId\":\"u1\","
                + "\"nickname\":\"Ann\"},{\"userId\":\"u2\",\"nickname\":\"Bob\"}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GuysPickActivity.startPrivatePick(host, "hello", null, null, "BookBody");
        GuysPickActivity pick = Robolectric.buildActivity(GuysPickActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.listview);
        Loopback.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View bar = pick.findViewById(R.id.alphabet_index_bar);
        // The bar must be laid out with a height, or the touch coordinate computed below would not
        // land on a letter.
        assertTrue(bar.isShown() && bar.getHeight() > 0);
        // Drawing the bar once into an offscreen bitmap runs its draw pass before the touch, as it
        // would on a device.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // Taken as 27 equal rows under a 5-pixel top, 1.5 rows down is the middle of the second
        // row, which the test expects to be 'A'. For a 275-pixel bar that is 5 + 270 / 27 × 1.5 =
        // 20.
        float a = 5 + (bar.getHeight() - 5) / 27f * 1.5f; // the middle of the bar's 'A'
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, a, 0));
        // The index overlay echoes the touched letter, which proves the touch reached the letter
        // 'A'.
        assertEquals("A", ((TextView) pick.findViewById(R.id.index_text)).getText().toString());
        // The list still showing Bob means the touch found no section for 'A' and left the rows in
        // place.
        assertTrue(Loopback.showsText(list, "Bob"));
    }
}
