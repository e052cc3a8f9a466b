/*
 * Checks the privacy and reminder settings screen against a loopback server: it serves stored
 * settings, lets the screen load and show them, then changes the message option through the choice
 * dialog. Pausing the screen must post the new value back. Each test logs in before it runs and
 * clears the login afterwards. The settings request is answered through `server.answers`, and
 * requests are read back from `server.asked` and `server.bodies`, which the test reads at the same
 * index.
 */
package com.netease.social.activity;

import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings' privacy and reminder screen shows the user's server settings, lets "who may message me"
 * be picked from its choice dialog, and sends the settings back when the screen is left.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingTest {

    /**
     * A fresh loopback server for each test; `answers` gives the reply for a path, `asked` records
     * each request and `bodies` its posted body.
     */
    private Loopback server;

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        // The settings calls are made for a logged-in user, so a session is set before the screen
        // is built.
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
    }

    @After
    public void tearDown() {
        // Logging in with nulls clears the session set in `setUp`, so a later test does not start
        // logged in.
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    @Test
    public void thePickedOptionIsShownAndSentOnLeaving() throws Exception {
        // The served `receiveAllPrivateMessage` is 2, so the summary is expected to read
        // `options[2]`; `privateMessage` 1 and `comment` 0 drive the two checkboxes checked below.
        server.answers.put("/sns/setting/get.atom", "{\"appSetting\":{\"privateMessage\":1,\"comment\":0,"
                + "\"followed\":1,\"receiveAllPrivateMessage\":2}}");
        ActivityController<PrivacyAndRemindSetActivity> screen = Robolectric.buildActivity(
                PrivacyAndRemindSetActivity.class).setup();
        final PrivacyAndRemindSetActivity settings = screen.get();
        final String[] options = settings.getResources().getStringArray(R.array.can_send_me_options);
        // Loading is asynchronous, so the test polls until the settings view is visible and the
        // summary matches the served value, rather than asserting right after `setup()`.
        Loopback.waitFor(new Callable<Boolean>() { // the served settings are shown
            public Boolean call() {
                return settings.findViewById(R.id.setting_view).getVisibility() == View.VISIBLE && options[2].equals(
                        ((TextView) settings.findViewById(R.id.who_send_me_summary)).getText().toString());
            }
        });
        assertTrue(((CheckBox) settings.findViewById(R.id.check_private)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.check_comment)).isChecked());
        // Tapping the row opens the choice dialog, which is then taken as the latest dialog.
        settings.findViewById(R.id.send_me_im_layout).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // Position 1 picks `options[1]`; the summary must follow at once, and leaving must send
        // the value 1, as checked at the end.
        choices.performItemClick(null, 1, 1);
        assertEquals(options[1], ((TextView) settings.findViewById(R.id.who_send_me_summary)).getText().toString());
        // Only pausing the screen triggers the save, so no `set.atom` request is expected before
        // this point.
        screen.pause();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.asked.contains("/sns/setting/set.atom");
            }
        });
        // The body posted with the first `set.atom` request must carry the picked value 1 instead
        // of the served 2; on failure, every recorded body is shown.
        assertTrue(server.bodies.toString(), server.bodies.get(server.asked.indexOf("/sns/setting/set.atom"))
                .contains("\"receiveAllPrivateMessage\":1"));
    }
}
