/*
 * Checks sharing a book to Sina Weibo with no Sina account bound. Each test runs signed in through
 * ServiceFacade and against a loopback server; both are undone afterward. The test starts the
 * forward screen from a host activity for book "b1", checks that the text input is laid out, then
 * taps the send header. Sending finishes the screen off the main thread, so the test waits for
 * finishing before checking the failure toast, the binding screen and the short-URL request.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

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
 * Sharing a book to Sina Weibo from the book page's share menu: with no Sina account bound, sending the
 * text reports the failure and opens the binding screen (the share task answers on its own thread).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareForwardTest {

    private Loopback server;

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        // Signs in before each test, so the share runs as a signed-in reader.
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
    }

    @After
    public void tearDown() {
        // Logging in with nulls undoes setUp's sign-in before the server stops.
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    @Test
    public void sendingWithoutASinaAccountOpensTheBindingScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PRISForwardActivity.startShareSourceForResult(host, 109, "Read Book One", null, 3,
                new Subscribe("b1", "Book One"), false, "BookInfo");
        final PRISForwardActivity forward = Robolectric.buildActivity(PRISForwardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        android.view.View input = forward.findViewById(R.id.ui_forward_input);
        // Idling lays out the screen, so the input's width and height below are real.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(input.isShown() && input.getWidth() > 0 && input.getHeight() > 0);
        forward.findViewById(R.id.head_text_num).performClick();
        // Finishing is the sign that the share task has answered and the failure was handled.
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return forward.isFinishing();
            }
        });
        assertEquals(forward.getString(R.string.weibo_comment_fail_text, forward.getString(R.string.weibo_type_sina_name_text)),
                ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(forward).getNextStartedActivity();
        assertEquals(MBlogBindActivity.class.getName(), next.getComponent().getClassName());
        // The short-URL request carrying "b1" shows the book's id reached the server before the
        // send failed.
        assertTrue(server.asked.toString(), server.asked.toString().contains("/shortUrl.atom?url=b1"));
    }
}
