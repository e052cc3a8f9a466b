/*
 * Each test opens a binding screen the way the app does: a bare host activity calls a static start
 * method with a kind number, the intent it fires is taken from the host's shadow, and the target
 * activity is built from it. setUp signs a user in on the shared ServiceFacade and starts a
 * Loopback server, and tearDown clears the user and stops the server. Results are read from
 * toasts, from whether the screen is finishing, from the web view's last loaded address, from the
 * stored accounts, or from the requests a proxy WeChat API records.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.service.mblog.base.LoginResult;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Binding a microblog, chat or reader account: the Sina web binding opens the authorize page (the
 * hand-over to Sina), the QQ binding ends when its authorize page returns, the Sina SDK binding ends
 * with the SDK's answer, WeChat sign-in asks WeChat, and the Youdao
 * binding form offers binding once a valid name and a password are typed.
 */
@RunWith(RobolectricTestRunner.class)
public class MBlogBindTest {

    private Loopback server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        // The binding screens act for a signed-in user, so one is set before each test and reset
        // to null in tearDown.
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    @Test
    public void sinaWebBindingOpensTheAuthorizePage() throws Exception {
        // The host only fires the intent; its target is checked to be the binding screen before it
        // is built.
        MBlogBindActivity.start(host, 3);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MBlogBindActivity.class.getName(), intent.getComponent().getClassName());
        MBlogBindActivity bind = Robolectric.buildActivity(MBlogBindActivity.class, intent).setup().get();
        final WebView web = (WebView) bind.findViewById(R.id.webView);
        // The authorize page can load after setup returns, so the last loaded address is polled.
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        // The address doubles as the assertion message, so a failure shows what was actually
        // loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("/oauth2/authorize?client_id="));
    }

    /**
     * The QQ authorize page's return to the screen's callback address, with a token, binds QQ and closes;
     * the bound-accounts screen lists QQ by its open id.
     */
    @Test
    public void qqBindingEndsWhenTheAuthorizePageReturns() throws Exception {
        // The token and open id travel in the fragment after the #.
        MBlogBindActivity bind = returnFromQqPage("/#access_token=t1&openid=o1");
        assertEquals(bind.getString(R.string.user_setting_weibo_successfully_text), ShadowToast.getTextOfLatestToast());
        PRISActivityWBSetting.start(host);
        Activity bound = Robolectric.buildActivity(PRISActivityWBSetting.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // o1 is the open id from the callback, so finding it on the bound-accounts screen proves
        // the binding was stored.
        assertTrue(Loopback.showsText(bound.getWindow().getDecorView(), "o1"));
        // Removes the login this binding stored, under the kind number the screen was opened with,
        // so it does not show up in other tests.
        WeiboAccountStore.deleteLogin(host, 2);
    }

    /** A QQ page that returns refused, without a token, closes the screen with the binding's failure. */
    @Test
    public void aRefusedQqPageEndsInTheScreensError() throws Exception {
        MBlogBindActivity bind = returnFromQqPage("/#error=access_denied");
        // The toast is the failure text, a colon, and then the screen's own message about the
        // missing token.
        assertEquals(bind.getString(R.string.user_setting_weibo_failture_text) + ": 获取access token失败",
                ShadowToast.getTextOfLatestToast());
    }

    /** Opens the QQ binding as the app does and lets its authorize page return to the callback address with the given tail. */
    private MBlogBindActivity returnFromQqPage(String tail) throws Exception {
        MBlogBindActivity.start(host, 2);
        final MBlogBindActivity bind = Robolectric.buildActivity(MBlogBindActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final WebView web = (WebView) bind.findViewById(R.id.webView);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        // The callback is the redirect_uri the screen itself put on the authorize address, so the
        // return matches what the screen expects.
        String callback = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("redirect_uri");
        // Feeding the callback to the screen's WebViewClient through onPageStarted acts as the
        // page navigating back, without any real load.
        shadowOf(web).getWebViewClient().onPageStarted(web, callback + tail, null);
        // Both answers close the screen, so finishing is the wait condition for both QQ tests.
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bind.isFinishing();
            }
        });
        return bind;
    }

    @Test
    public void sinaSdkBindingClosesWithTheSdkAnswer() {
        SinaWeiBoBinderActivity.startBinding(host);
        SinaWeiBoBinderActivity bind = Robolectric.buildActivity(SinaWeiBoBinderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The screen already closes during setup, and the toast carries the SDK's answer that
        // Weibo is not available here.
        assertTrue(bind.isFinishing());
        assertEquals("Weibo is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBoundSinaAccountsProfileIsShownAndDone() {
        // A stored login with a screen name is what the profile screen reads back and shows.
        LoginResult bound = new LoginResult(3);
        bound.setScreenName("AnnOnWeibo");
        WeiboAccountStore.saveLogin(host, null, bound);
        SinaWeiBoBinderActivity.startProfile(host);
        SinaWeiBoBinderActivity profile = Robolectric.buildActivity(SinaWeiBoBinderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("AnnOnWeibo", ((TextView) profile.findViewById(R.id.profile_screen_name)).getText().toString());
        profile.findViewById(R.id.button_done).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void weChatSignInAsksWeChatToAuthorize() throws Exception {
        final java.util.List<BaseReq> sent = new java.util.ArrayList<BaseReq>();
        // The proxy records each sendReq request and answers false to boolean methods and null to
        // all others.
        IWXAPI api = (IWXAPI) java.lang.reflect.Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        // wxApi is a private field on the app, so reflection swaps in the proxy, and the last line
        // puts null back.
        java.lang.reflect.Field field = PrisApp.class.getDeclaredField("wxApi");
        field.setAccessible(true);
        field.set(PrisApp.getInstance(), api);
        MBlogBindActivity.start(host, 15);
        // Only the entry screen's setup is run, so the one WeChat request must be made during it.
        Robolectric.buildActivity(PrisWXEntryActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertEquals(1, sent.size());
        // The authorize request must ask for the user-info scope.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        field.set(PrisApp.getInstance(), null);
    }

    /** Posting the Youdao login stops at the app's hidden digest name (AuthEncoder), so only the form is run. */
    @Test
    public void youdaoBindingIsOfferedOnceNameAndPasswordAreValid() {
        MBlogBindActivity.start(host, -3);
        YoudaoReaderBinderActivity bind = Robolectric.buildActivity(YoudaoReaderBinderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) bind.findViewById(R.id.ui_login_password)).setText("secret");
        // A password alone leaves the button disabled; adding a valid name then enables it.
        assertFalse(bind.findViewById(R.id.bind_btn).isEnabled());
        ((EditText) bind.findViewById(R.id.ui_login_name)).setText("ann@example.com");
        assertTrue(bind.findViewById(R.id.bind_btn).isEnabled());
    }
}
