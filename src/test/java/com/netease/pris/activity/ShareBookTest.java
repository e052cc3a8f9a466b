package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.pris.app.PrisApp;
import com.netease.social.activity.Loopback;
import com.netease.pris.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A shared book link opened in the app (ContentShareActivity) leads to the book's page; sharing
 * that book to a WeChat chat from the page's share menu hands a web page message for the book to
 * the WeChat SDK (a recording one here, in place of the stand-in that reports no WeChat app), and
 * WeChat's answer through WXEntryActivity has the share reported to the (loopback) server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBookTest {

    private Loopback server;
    private final BaseReq[] sent = new BaseReq[1];

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        setWxApi(new IWXAPI() {
            public boolean registerApp(String appId) {
                return true;
            }

            public boolean isWXAppInstalled() {
                return true;
            }

            public int getWXAppSupportAPI() {
                return 0x21020001;
            }

            public boolean sendReq(BaseReq req) {
                sent[0] = req;
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // WeChat's answer: the message was sent
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.transaction = ((SendMessageToWX.Req) sent[0]).transaction;
                handler.onResp(resp);
                return true;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        setWxApi(null);
        server.stop();
    }

    private static void setWxApi(IWXAPI api) throws Exception {
        Field field = PrisApp.class.getDeclaredField("wxApi");
        field.setAccessible(true);
        field.set(PrisApp.getInstance(), api);
    }

    @Test
    public void aSharedBookGoesToAWeChatChat() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("neteasereaderuri://type=2&entryid=book-5"));
        link.setClass(RuntimeEnvironment.getApplication(), ContentShareActivity.class);
        Activity opener = Robolectric.buildActivity(ContentShareActivity.class, link).setup().get();
        assertTrue(opener.isFinishing());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), page.getComponent().getClassName());

        ActivityController<BookInfoActivity> controller = Robolectric.buildActivity(BookInfoActivity.class, page).setup();
        BookInfoActivity book = controller.get();
        new BookInfoShareMenuListener(book).shareToWeixin();

        SendMessageToWX.Req req = (SendMessageToWX.Req) sent[0];
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(req.transaction, book.sharePageName);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("book-5"));

        // WeChat answers through WXEntryActivity; the book page then reports the share to the server
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.asked.toString().contains("/sns/info/forward.atom");
            }
        });
        assertTrue(server.asked.toString(), server.asked.toString().contains("book-5"));
        controller.destroy();
    }
}
