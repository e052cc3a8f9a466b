/*
 * Checks contact invitations against a Loopback server, with a fake contacts provider registered
 * under ContactsContract.AUTHORITY that returns two people. Setup signs in and registers the
 * provider; teardown signs out and stops the server. The test answers /sns/user/check.atom with a
 * match for one number and opens InviteFriendsActivity through its start helper. It waits until
 * the list's groups hold two children in total. It then reads the body Loopback recorded for the
 * check request to confirm both numbers were sent in normalized form.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.netease.juvpris.R;
import com.netease.service.task.ServiceFacade;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inviting phone contacts: the contacts are sent to the (loopback) server, which tells which use
 * the app, and are listed for inviting.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    /** The phone's contacts: two names with numbers. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The cursor takes whatever columns the caller asks for, and each row fills them by
            // position: name first, then number. MatrixCursor.addRow rejects a row whose length
            // differs from the column count, so a query must ask for exactly two columns.
            MatrixCursor cursor = new MatrixCursor(columns);
            // Numbers in two formats, with spaces and with a dash, to show how they are normalized
            // before sending.
            cursor.addRow(new Object[]{"Ann", "+1 555 0101"});
            cursor.addRow(new Object[]{"Bob", "555-0102"});
            return cursor;
        }
        /**
         * The remaining operations do nothing and return null or 0.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private Loopback server;

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
        // Registered under the contacts authority, so the screen's contact queries reach this
        // class.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    @Test
    public void phoneContactsAreCheckedAndListed() throws Exception {
        // Only +15550101 is reported as a user, with status 1; the other contact gets no entry.
        server.answers.put("/sns/user/check.atom", "{\"list\":[{\"id\":\"+15550101\",\"status\":1,"
                + "\"info\":{\"userId\":\"u1\",\"nickname\":\"Ann\"}}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InviteFriendsActivity.start(host, null, 1);
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final ExpandableListView list = (ExpandableListView) invite.findViewById(R.id.friend_list);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ExpandableListAdapter friends = list.getExpandableListAdapter();
                int n = 0;
                // The null check in the loop condition leaves n at 0 while no adapter is set, so
                // the wait goes on.
                for (int g = 0; friends != null && g < friends.getGroupCount(); g++) {
                    n += friends.getChildrenCount(g);
                }
                // Both contacts are counted across every group, however the screen splits users
                // from non-users.
                return n == 2;
            }
        });
        // Loopback adds a URI and its body together under one lock, so the same index picks the
        // body of this request.
        int at = server.asked.indexOf("/sns/user/check.atom");
        assertTrue(server.asked.toString(), at >= 0);
        // The sent body must hold the numbers with separators removed: "+1 555 0101" becomes
        // "+15550101" and "555-0102" becomes "5550102". The body itself serves as the failure
        // message.
        assertTrue(server.bodies.get(at), server.bodies.get(at).contains("\"id\":\"+15550101\"")
                && server.bodies.get(at).contains("\"id\":\"5550102\""));
    }
}
