/*
 * Starts the profile editor the way the app does, through PRISAccountModify.start from a plain
 * host activity, then taps the female row and the header's text button and reads what the editor
 * posted to the loopback server. The server is made before each test and stopped after it, so its
 * recorded requests belong to that test alone.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.widget.EditText;

import com.netease.juvpris.R;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.social.activity.Loopback;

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
 * Editing one's profile: the editor shows the nickname, and a changed gender is saved to the
 * (loopback) server with the rest of the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class PRISAccountModifyTest {

    private Loopback server;

    @Before
    public void startServer() throws Exception {
        server = new Loopback();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aChangedGenderIsSaved() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent is taken from the host rather than built by hand, so the editor reads exactly
        // the extras start put in.
        PRISAccountModify.start(home, new AppUserProfileInfo("Ann", null, 1), null);
        PRISAccountModify editor = Robolectric.buildActivity(PRISAccountModify.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Ann", ((EditText) editor.findViewById(R.id.ui_userinfo_modify_nickname)).getText().toString());
        // Checks that the name is visible somewhere in the window, not only held in the edit box.
        assertTrue(Loopback.showsText(editor.getWindow().getDecorView(), "Ann"));

        editor.findViewById(R.id.female_layout).performClick();
        // Tapping the header text sends the save; the request is answered off the main thread, so
        // the test polls until its path shows up in server.asked.
        editor.findViewById(R.id.head_text_num).performClick();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.asked.contains("/sns/user/updateInfo.atom");
            }
        });
        // The body is read at the index of the path in asked, so the two lists line up one entry
        // per request; it must hold gender 0 and still the nickname Ann, so the whole profile was
        // sent, not only the changed field.
        String saved = server.bodies.get(server.asked.indexOf("/sns/user/updateInfo.atom"));
        assertTrue(saved, saved.contains("\"gender\":0") && saved.contains("\"nickname\":\"Ann\""));
    }
}
