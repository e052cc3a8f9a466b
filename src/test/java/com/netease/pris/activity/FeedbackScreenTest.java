/*
 * Robolectric tests of the feedback screen against the loopback server from the base class. Each
 * test puts canned replies into the answers map by request path, then re-runs server config setup
 * so the feedback base resolves to that server. It opens the report screen from a bare activity,
 * types text and presses the send control. The first test waits for the screen to finish after
 * both the upload and the form succeed and checks the success toast. The second refuses the upload
 * and waits for the failure toast and the closed dialog.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.config.ServerConfig;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback sent from its screen to the feedback server (the loopback server). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest extends LoopbackScreenTest {

    /** The typed feedback goes out as the log upload, then the form; the server's "true" closes the screen. */
    @Test
    public void feedbackIsSentAndAcknowledged() throws Exception {
        answers.put("/ft/file.fb", "{\"success\":true,\"fileId\":\"f1\"}");
        answers.put("/ft/commentInner.fb", "true");
        ServerConfig.init(); // the feedback server is the protocol base, the loopback server here
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Both content arguments are null, so the form opens empty.
        PRISActivityReport.startWithContent(home, null, null);
        final PRISActivityReport page = Robolectric.buildActivity(PRISActivityReport.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Both input boxes must be visible with a size before text goes into them.
        for (int id : new int[] {R.id.ui_report_edit, R.id.input_email}) {
            View box = page.findViewById(id);
            assertTrue(box.isShown() && box.getWidth() > 0 && box.getHeight() > 0);
        }
        ((TextView) page.findViewById(R.id.ui_report_edit)).setText("The font is too small");
        ((TextView) page.findViewById(R.id.input_email)).setText("reader@example.com");
        // The header control starts the send. Sending completes asynchronously, so the test polls
        // until the screen is finishing.
        page.findViewById(R.id.head_text_num).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
        assertEquals(page.getString(R.string.feedback_sent_successfully_text), ShadowToast.getTextOfLatestToast());
    }

    /** A log upload the server refuses ends the send: the waiting dialog closes and the failure is told. */
    @Test
    public void refusedLogUploadTellsTheFailure() throws Exception {
        // Only the upload path gets a reply. No commentInner answer is registered, because the
        // refused upload is expected to end the send before the form goes out.
        answers.put("/ft/file.fb", "{\"success\":false}");
        ServerConfig.init();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PRISActivityReport.startWithContent(home, null, null);
        final PRISActivityReport page = Robolectric.buildActivity(PRISActivityReport.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((TextView) page.findViewById(R.id.ui_report_edit)).setText("The font is too small");
        page.findViewById(R.id.head_text_num).performClick();
        // Any toast ends the wait, and its text is checked afterwards, because the failure message
        // arrives asynchronously.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(page.getString(R.string.feedback_sent_failture_text), ShadowToast.getTextOfLatestToast());
        // The latest dialog is the waiting dialog, and it must have been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
