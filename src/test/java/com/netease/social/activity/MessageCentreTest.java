package com.netease.social.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.service.task.ServiceFacade;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The message centre opened on private messages lists the people the signed-in user talks with,
 * as the (loopback) server returns them; a guest is asked to sign in instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    private Loopback server;

    @Before
    public void startServer() throws Exception {
        server = new Loopback();
    }

    @After
    public void stopServer() {
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    /** Signs Ann in and opens her private messages, waiting until the peer list shows. */
    private static MessageActivity openSignedIn() throws Exception {
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class,
                MessageActivity.createPrivateMessagesIntent(RuntimeEnvironment.getApplication())).setup().get();
        final View list = centre.findViewById(R.id.refreshableListView_private_message);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        return centre;
    }

    @Test
    public void listsThePrivateMessagePeers() throws Exception {
        server.answers.put("/sns/message/getUsers.atom", "{\"list\":["
                + "{\"userId\":\"u1\",\"displayName\":\"Ann\",\"newCount\":2,\"lastMessage\":\"hi\"},"
                + "{\"userId\":\"u2\",\"displayName\":\"Bob\",\"lastMessage\":\"yo\"}]}");
        MessageActivity centre = openSignedIn();
        final ListView list = (ListView) centre.findViewById(R.id.refreshableListView_private_message);
        assertTrue(server.asked.toString(), server.asked.toString().contains("/sns/message/getUsers.atom"));
        ListAdapter adapter = list.getAdapter();
        // Ann's unread messages put the "mark all read" item before the two peers
        assertEquals(3, adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(Loopback.showsText(list, "Bob"));
        assertTrue(Loopback.showsText(list, "yo"));
        // signed in, the sign-in prompt stays hidden
        assertFalse(centre.findViewById(R.id.button_message_login).isShown());
    }

    @Test
    public void aGuestIsAskedToSignIn() {
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class,
                MessageActivity.createPrivateMessagesIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.linearLayout_message_login).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.refreshableListView_private_message).getVisibility());
        assertTrue(centre.findViewById(R.id.button_message_login).isShown());
    }

    /** Tapping the "mark all read" row marks all read on the server (task 263), then reloads the peers. */
    @Test
    public void theReadAllRowMarksAllReadAndReloads() throws Exception {
        server.answers.put("/sns/message/getUsers.atom", "{\"list\":[{\"userId\":\"u1\",\"nickname\":\"Ann\",\"newCount\":2}]}");
        MessageActivity centre = openSignedIn();
        final ListView list = (ListView) centre.findViewById(R.id.refreshableListView_private_message);
        server.answers.put("/sns/message/getUsers.atom", "{\"list\":[{\"userId\":\"u1\",\"nickname\":\"Ann\"}]}");
        list.performItemClick(null, 1, 0);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.asked.toString().split("getUsers.atom", -1).length == 3;
            }
        });
        assertTrue(server.asked.toString(), server.asked.toString().contains("/sns/user/setAllMsgRead.json"));
    }

    /** With unread messages (the "mark all read" row first), a conversation's long-press delete removes it. */
    @Test
    public void aConversationIsDeletedWhileUnreadMessagesExist() throws Exception {
        server.answers.put("/sns/message/getUsers.atom", "{\"list\":["
                + "{\"userId\":\"u1\",\"nickname\":\"Ann\",\"newCount\":2},{\"userId\":\"u2\",\"nickname\":\"Bob\"}]}");
        MessageActivity centre = openSignedIn();
        final ListView list = (ListView) centre.findViewById(R.id.refreshableListView_private_message);
        // the rows are laid out at a phone's size, so they can be long-pressed
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        final ListAdapter adapter = list.getAdapter();
        assertTrue(list.getChildAt(3).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
            }
        });
        assertTrue(server.asked.toString(), server.asked.contains("/sns/message/deleteSession.atom?userId=u2"));
    }
}
