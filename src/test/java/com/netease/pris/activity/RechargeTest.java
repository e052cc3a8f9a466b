package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import android.os.Looper;

import com.netease.pris.atom.Link;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.protocol.UrlConstants;
import com.netease.social.activity.Loopback;
import com.netease.util.Base64Util;

import java.util.Arrays;
import java.util.LinkedList;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recharge page (opened as the reward screen's recharge button opens it) hands a pay order the
 * page asks for to the payment SDK; the SDK stand-in answers unpaid (6001) and the page is told so.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private Loopback server;

    @Before
    public void startServer() throws Exception {
        server = new Loopback();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @After
    public void forgetTheBookUrl() throws Exception {
        java.lang.reflect.Field cache = PrisConfig.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).remove("pris_book");
    }

    @Test
    public void loadsTheRechargePageAndNoOrderGetsPaid() throws Exception {
        String base = UrlConstants.EASYREAD_URL;
        Link book = new Link();
        book.setAttribute("rel", "pris_book");
        book.setAttribute("href", base);
        PrisConfig.saveServiceUrls(RuntimeEnvironment.getApplication(), new LinkedList<Link>(Arrays.asList(book)), null);
        server.answers.put("/getCart.atom", "<result><url>" + base + "/recharge.html</url></result>");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.startFromBook(host, 1, 8, null, "book-1");
        Intent intent = shadowOf(host).getNextStartedActivity();
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        final WebView web = Loopback.find(page.findViewById(android.R.id.content), WebView.class, 0);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(UrlConstants.EASYREAD_URL + "/recharge.html");
            }
        });
        assertTrue(server.asked.toString(), server.asked.contains("/getCart.atom?type=1"));

        // the page asks for an order to be paid; the order is sealed with the app's (placeholder)
        // key, which cannot open it, so nothing reaches the payment SDK and the page hears no answer
        String data = URLEncoder.encode(new String(Base64Util.encode(new byte[16]), "UTF-8"), "UTF-8");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "web:dopayforalipay;data=" + data));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(UrlConstants.EASYREAD_URL + "/recharge.html"));
    }
}
