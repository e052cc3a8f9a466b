/*
 * Drives password sign-in end to end against a Loopback server. setUp points the HTTPS base
 * address at the plain one, each test opens the main screen, and signIn goes from the self page's
 * profile entry to the sign-in form and submits it. The test then waits on the screen's own state.
 * The result lands in the shared ServiceFacade and AccountStore singletons, so tearDown signs both
 * out and restores the address before the next test.
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.protocol.UrlConstants;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Password sign-in from the self page: the typed name goes to login.atom; the server's user signs in
 * and the self page shows the user, a refusal keeps the screen open with its error.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private Loopback server;
    private String savedHttpsUrl;

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        // Keeps the HTTPS base so tearDown can restore it; pointing it at EASYREAD_URL makes
        // requests built on the HTTPS base go to the plain address instead.
        savedHttpsUrl = UrlConstants.EASYREAD_HTTPS_URL;
        UrlConstants.EASYREAD_HTTPS_URL = UrlConstants.EASYREAD_URL;
    }

    @After
    public void tearDown() {
        // Both stores keep the signed-in user across tests, so each is cleared, otherwise the next
        // test would not start as a guest.
        AccountStore.logout();
        ServiceFacade.getInstance().logout();
        UrlConstants.EASYREAD_HTTPS_URL = savedHttpsUrl;
        server.stop();
    }

    /** The self page's profile entry opens sign-in; the name and password are typed and sent. */
    private LoginCollectionActivity signIn(MainGridActivity main, String name) throws Exception {
        // Opens the drawer without animation, and the idle lets the self page lay out before its
        // profile entry is clicked.
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        main.selfFragment.getView().findViewById(R.id.profile_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginCollectionActivity login = Robolectric.buildActivity(LoginCollectionActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.ui_login_name)).setText(name);
        ((EditText) login.findViewById(R.id.ui_login_password)).setText("secret");
        login.findViewById(R.id.ui_login_button_login).performClick();
        // The request can finish after the click returns, so the path is polled until the server
        // has recorded it.
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.asked.contains("/sns/login/login.atom");
            }
        });
        // asked and bodies are read as parallel lists: the index of the login path in asked picks
        // its body, which must carry the typed name as the JSON username.
        assertTrue(server.bodies.get(server.asked.indexOf("/sns/login/login.atom")).contains("\"username\":\"" + name + "\""));
        return login;
    }

    @Test
    public void anEmailNameSignsInAndTheSelfPageShowsTheUser() throws Exception {
        // The answered user carries an id, the email name and the nickname the self page is
        // expected to show.
        server.answers.put("/sns/login/login.atom", "{\"userInfo\":{\"userId\":\"u7\",\"urs\":\"ann@example.com\","
                + "\"profileInfo\":{\"nickname\":\"Ann\"}}}");
        ActivityController<MainGridActivity> controller = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        MainGridActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        final LoginCollectionActivity login = signIn(main, "ann@example.com");
        // The sign-in screen finishing is the mark of a successful sign-in.
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("ann@example.com", ServiceFacade.getInstance().getUserName());
        // Pausing and resuming the main screen, as coming back from sign-in does, is what lets the
        // self page show the new user.
        controller.pause().resume();
        TextView nick = (TextView) main.selfFragment.getView().findViewById(R.id.textView_nickName);
        assertTrue(nick.isShown());
        assertEquals("Ann", nick.getText().toString());
        assertFalse(main.selfFragment.getView().findViewById(R.id.button_login).isShown());
    }

    @Test
    public void aRefusedPhoneNameShowsTheError() throws Exception {
        // No answer is registered for login.atom here, so the sign-in gets no user back from the
        // server.
        MainGridActivity main = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final LoginCollectionActivity login = signIn(main, "13800138000");
        // The login button is enabled again once the attempt has ended, and that is the signal
        // waited on; the screen must then stay open and the user stay a guest.
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(R.id.ui_login_button_login).isEnabled();
            }
        });
        assertFalse(login.isFinishing());
        assertTrue(ServiceFacade.getInstance().isGuest());
        assertEquals(login.getString(R.string.login_about_to_failed), ShadowToast.getTextOfLatestToast());
    }
}
