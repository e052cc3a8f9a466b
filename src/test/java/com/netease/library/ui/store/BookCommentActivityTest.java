/*
 * Drives the book comment screen against a local Loopback server. setUp starts the server and
 * points the service at EASYREAD_URL. open() launches the screen through BookCommentActivity.start
 * and pumps the main looper until the loading layout is no longer visible. Each test fills
 * server.answers with a JSON body for the comments path before calling open(), then reads the
 * visible layouts, the RecyclerView and the header. tearDown restores the YUEDU_URL captured when
 * the test object was built, then stops the server, so later tests see the address they started
 * with.
 */
package com.netease.library.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.protocol.UrlConstants;
import com.netease.social.activity.Loopback;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The book's comment screen, opened as the app opens it, asks the comment service (the loopback that
 * the YUEDU_URL setting names) for the book's comments and lists the hot and the other comments under
 * their titles, with the count in the base screen's header; a refused request shows the retry view
 * instead.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCommentActivityTest {

    private Loopback server;
    /**
     * Read when the test object is built, before setUp calls pointServiceAt, so tearDown can hand
     * back the original value. JUnit builds a fresh instance for each test, so each test saves its
     * own copy.
     */
    private final String savedUrl = UrlConstants.YUEDU_URL;

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        // This runs before any screen exists, so the request the screen makes during open() goes
        // to the address set here.
        Loopback.pointServiceAt(UrlConstants.EASYREAD_URL);
    }

    @After
    public void tearDown() throws Exception {
        // Undoes setUp's pointServiceAt with the saved value; without it, later tests would stay
        // pointed at EASYREAD_URL.
        Loopback.pointServiceAt(savedUrl);
        server.stop();
    }

    /**
     * Opens the screen the way the app does. start() fires an intent from a plain host activity,
     * the intent is taken from the host's shadow, and that intent builds the real activity, so the
     * book id "book-9" reaches it through start() itself.
     */
    private BookCommentActivity open() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookCommentActivity.start(host, "book-9");
        Intent intent = shadowOf(host).getNextStartedActivity();
        BookCommentActivity activity = Robolectric.buildActivity(BookCommentActivity.class, intent).setup().get();
        // Polls at most 200 rounds of idle plus a 10 ms sleep, about two seconds, with the sleep
        // giving the request time to be answered. The loop stops as soon as layout_loading is no
        // longer VISIBLE. If time runs out, it returns the activity anyway and the test's own
        // asserts report the state.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.findViewById(R.id.layout_loading).getVisibility() != View.VISIBLE) {
                break;
            }
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void listsTheBooksHotAndOtherComments() throws Exception {
        // One comment in best and two in all with totalcount 2. Both the expected row count of 5
        // and the "2" in the header come from this body.
        server.answers.put("/comment/getComments.json",
                "{\"best\":{\"list\":[{\"commentId\":\"c1\",\"nickName\":\"ann\",\"comment\":\"great\"}]},"
                + "\"all\":{\"totalcount\":2,\"list\":["
                + "{\"commentId\":\"c2\",\"nickName\":\"bob\",\"comment\":\"fine\"},"
                + "{\"commentId\":\"c3\",\"nickName\":\"cy\",\"comment\":\"long\"}]}}");
        BookCommentActivity activity = open();

        // The server's record of asked paths is the failure message, so a wrong query string shows
        // what was actually requested.
        assertTrue(server.asked.toString(), server.asked.contains("/comment/getComments.json?bookId=book-9"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_content).getVisibility());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // hot title + c1, all title + c2 + c3
        assertEquals(5, list.getAdapter().getItemCount());
        // the rows draw: c2's text on screen, with a size
        shadowOf(Looper.getMainLooper()).idle();
        // Only rows the RecyclerView has laid out count: c2's text must be a visible child with
        // nonzero width and height. An adapter that counts rows but never lays them out fails
        // here.
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(R.id.article_comment_content);
            // The null check covers children without article_comment_content, such as title rows;
            // |= keeps the flag true once any child matches.
            shown |= text != null && "fine".equals(((TextView) text).getText().toString()) && text.isShown()
                    && text.getWidth() > 0 && text.getHeight() > 0;
        }
        assertTrue(shown);
        // the base screen's header carries the title; its back image closes the screen
        assertEquals(activity.getString(R.string.book_comment_title_count, "2"),
                activity.getHeadTitle().getText().toString());
        activity.getHeadIcon().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCommentWhoseRepliesAreNotInlinedStillLists() throws Exception {
        // Only best is present, and its comment gives replyCount 5 and a replyUrl rather than
        // inline replies. The list must still build, and with no all section no second title is
        // added.
        server.answers.put("/comment/getComments.json",
                "{\"best\":{\"list\":[{\"commentId\":\"c1\",\"nickName\":\"ann\",\"comment\":\"great\","
                + "\"replyCount\":5,\"replyUrl\":\"/comment/replies.json?id=c1\"}]}}");
        BookCommentActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_content).getVisibility());
        // hot title + c1 + its "more replies" row
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedRequestShowsTheRetryView() throws Exception {
        // A resCode of 500 is the failure case. open()'s loop still ends because the loading
        // layout is hidden, and only failView, read directly as a field, is left VISIBLE.
        server.answers.put("/comment/getComments.json", "{\"resCode\":500}");
        BookCommentActivity activity = open();

        assertEquals(View.GONE, activity.findViewById(R.id.layout_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
        assertTrue(activity.failView != null && activity.failView.getVisibility() == View.VISIBLE);
    }
}
