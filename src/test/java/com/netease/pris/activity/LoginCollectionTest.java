/*
 * Starts the sign-in screen as the app does and checks that its three controls are laid out on
 * screen: a bare host fires the start intent, and that intent is captured from the host's shadow
 * to build the screen.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.netease.juvpris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The password sign-in screen shows its name and password fields and the sign-in button on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginCollectionTest {

    @Test
    public void showsTheNameAndPasswordFields() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginCollectionActivity.startDefault(host);
        LoginCollectionActivity login = Robolectric.buildActivity(LoginCollectionActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Drains queued main-thread work so layout has run before any size is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.ui_login_name, R.id.ui_login_password, R.id.ui_login_button_login}) {
            View field = login.findViewById(id);
            // A view can count as shown yet still measure zero, so both sizes are checked too.
            assertTrue(field.isShown() && field.getWidth() > 0 && field.getHeight() > 0);
        }
    }
}
