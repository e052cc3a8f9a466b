/*
 * Tests the comment screen for a target against a loopback server, with a session set before each
 * test and cleared after. The screen is opened through `SocialCommentActivity.start` from a host
 * activity, and the test waits for the served comments to appear in the list. One test then types
 * a reply and checks both the grown list and the posted body. The other taps a row's praise panel
 * and checks the praise request and the row's updated count. Requests are checked through
 * `server.asked`, with `server.bodies` read at the same index.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
 * The comments of a target: opening the screen lists the comments the (loopback) server has, and a
 * typed comment is posted to the server and added to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialCommentTest {

    private Loopback server;

    @Before
    public void startServer() throws Exception {
        server = new Loopback();
        // Posting and praising are done as the logged-in user, so a session is set before each
        // screen is built.
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
    }

    @After
    public void stopServer() {
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    @Test
    public void listsTheCommentsAndPostsOne() throws Exception {
        // The reply to a post returns the new comment, which is expected to be added as a third
        // row.
        server.answers.put("/sns/info/commentAdd.atom",
                "{\"info\":{\"userId\":\"u0\",\"nickName\":\"Me\",\"comment\":\"nice\",\"commentId\":\"c3\"}}");
        server.answers.put("/sns/info/getComments.atom", "{\"list\":["
                + "{\"userId\":\"u1\",\"nickName\":\"Ann\",\"comment\":\"good\",\"commentId\":\"c1\"},"
                + "{\"userId\":\"u2\",\"nickName\":\"Bob\",\"comment\":\"bad\",\"commentId\":\"c2\"}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // `"t1"` is the target id, which reappears as `sourceId` in every request checked below.
        SocialCommentActivity.start(host, "t1", 1, 2);
        SocialCommentActivity screen = Robolectric.buildActivity(SocialCommentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.pris_comments);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The comments load asynchronously; the test waits until the adapter holds at
                // least the two served comments.
                return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
            }
        });
        // The comment list is requested for the target the screen was started with.
        assertTrue(server.asked.toString(), server.asked.contains("/sns/info/getComments.atom?sourceId=t1"));
        assertTrue(Loopback.showsText(list, "Bob"));
        assertTrue(Loopback.showsText(list, "bad"));

        ((EditText) screen.findViewById(R.id.reply_edit)).setText("nice");
        // Tapping reply posts the typed text; the list must grow to at least three rows once the
        // reply arrives.
        screen.findViewById(R.id.reply).performClick();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() >= 3;
            }
        });
        // The loop keeps the index of the last `commentAdd` request, and `at` stays -1 if none was
        // made.
        int at = -1;
        for (int i = 0; i < server.asked.size(); i++) {
            at = server.asked.get(i).startsWith("/sns/info/commentAdd.atom") ? i : at;
        }
        // The body posted at that index must contain the typed text.
        assertTrue(server.asked.toString(), at >= 0 && server.bodies.get(at).contains("nice"));
    }

    /** Tapping a row's praise count praises that comment on the server, and the row counts it. */
    @Test
    public void praisingACommentSendsItAndCountsIt() throws Exception {
        // The comment starts with 4 likes, so a praise taken by the server should show 5.
        server.answers.put("/sns/info/getComments.atom", "{\"list\":["
                + "{\"userId\":\"u1\",\"nickName\":\"Ann\",\"comment\":\"good\",\"commentId\":\"c1\",\"likes\":4}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SocialCommentActivity.start(host, "t1", 1, 1);
        SocialCommentActivity screen = Robolectric.buildActivity(SocialCommentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.pris_comments);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Rows exist only once the list has laid out its children, so the test waits for a
                // child rather than for an adapter count.
                return list.getChildCount() > 0;
            }
        });
        // The tap goes to the first row's praise panel, which belongs to comment `c1`.
        list.getChildAt(0).findViewById(R.id.article_comment_praise_panel).performClick();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The praise request must name both the target (`t1`) and the comment (`c1`).
                return server.asked.contains("/sns/info/praiseOnComment.atom?sourceId=t1&cid=c1");
            }
        });
        final TextView count = (TextView) list.getChildAt(0).findViewById(R.id.article_comment_praise_count_text);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The row shows 4 + 1 = 5 only after the server answers, so this is polled
                // separately from the request.
                return "5".equals(count.getText().toString()); // counted on the answer
            }
        });
        assertTrue(count.isShown());
    }
}
