/*
 * Runs the chapter topic list and a topic's page against the loopback server. Each test puts JSON
 * answers into the shared answers map, starts the list through its start method from a bare
 * activity, builds the recorded intent into the real screen, and waits for its list to become
 * visible. The first test follows one topic from its row to its page. The second keeps the next
 * page pending on a silent socket and checks that tapping the loading row starts nothing.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.netease.juvpris.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chapter's topic list, opened as the reader's page opens it, lists the topics the server has; a topic's
 * row opens its page with its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTopicsScreenTest extends LoopbackScreenTest {

    @Test
    public void chapterTopicsListTheServersTopics() throws Exception {
        // A totalcount of 1 with no next link leaves the list with a single topic row.
        answers.put("/sns/info/getTopics.atom", "{\"all\":{\"totalcount\":1,\"list\":[{\"topicId\":\"t1\","
                + "\"title\":\"Who rang the bell?\",\"content\":\"A guess\",\"nickName\":\"Reader\"}]}}");
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records its intent on the bare activity, and the next line builds the list
        // screen from that intent.
        BookTopicListActivity.start(reader, "b-1", "Bells", "c-3", 2, "Chapter Three", 113);
        BookTopicListActivity topics = Robolectric.buildActivity(BookTopicListActivity.class,
                shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
        final ListView list = (ListView) topics.findViewById(R.id.listView_topic);
        // Visibility of the list is the signal that the answer has been shown.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        // Header and footer views are subtracted so only topic rows count. For example, an adapter
        // count of 3 with one header and one footer leaves 1.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first row after the headers, which is the first
        // topic.
        assertTrue(shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "Who rang the bell?"));

        // the row opens the topic's page, which lists the topic's comments under the topic
        answers.put("/sns/info/getBestComments.atom", "{\"all\":{\"list\":[{\"commentId\":\"m1\","
                + "\"comment\":\"The sexton\",\"nickName\":\"Other\"}]}}");
        // The click uses the same position as the first topic, with no view and id 0.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        BookTopicInfoActivity info = Robolectric.buildActivity(BookTopicInfoActivity.class,
                shadowOf(topics).getNextStartedActivityForResult().intent).setup().get();
        final ListView comments = (ListView) info.findViewById(R.id.listView_comment);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return comments.getVisibility() == View.VISIBLE;
            }
        });
        // Row 0 of the comment list shows the topic and row 1 its first comment, so the comments
        // sit under the topic.
        assertTrue(shows(comments.getAdapter().getView(0, null, comments), "Who rang the bell?"));
        assertTrue(shows(comments.getAdapter().getView(1, null, comments), "The sexton"));
    }

    /** While the next page of topics loads, a tap on the loading row under the topics opens no topic. */
    @Test
    public void tapOnTheLoadingRowOpensNoTopic() throws Exception {
        // Port 0 picks a free port. Nothing ever accepts on this socket, so a request sent to it
        // gets no answer.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()); // the next page never comes
        try {
            // A totalcount of 2 with only one topic and a next link tells the list there is more,
            // so reaching the end starts loading from the silent port.
            answers.put("/sns/info/getTopics.atom", "{\"all\":{\"totalcount\":2,\"next\":\"http://127.0.0.1:"
                    + silent.getLocalPort() + "/more\",\"list\":[{\"topicId\":\"t1\",\"title\":\"Who rang the bell?\"}]}}");
            Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
            BookTopicListActivity.start(reader, "b-1", "Bells", "c-3", 2, "Chapter Three", 113);
            BookTopicListActivity topics = Robolectric.buildActivity(BookTopicListActivity.class,
                    shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
            final ListView list = (ListView) topics.findViewById(R.id.listView_topic);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getVisibility() == View.VISIBLE;
                }
            });
            long t = SystemClock.uptimeMillis(); // the user drags the list up to its end
            // The touch moves from y 60 to y 10 over 100 ms, pulling the content up by 50 px.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 60, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10, 0));
            final View footer = topics.loadMoreView;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return footer.isShown() && footer.getHeight() > 0;
                }
            });
            // The middle of the footer, in the list's coordinates, puts the tap on the loading
            // row.
            int y = footer.getTop() + footer.getHeight() / 2;
            t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
            // Idling for one second lets any delayed click handling run before the test checks
            // that nothing was started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(shadowOf(topics).getNextStartedActivityForResult());
            assertTrue(footer.isShown());
        } finally {
            // Closing the socket in finally frees the port even when an assertion fails.
            silent.close();
        }
    }
}
