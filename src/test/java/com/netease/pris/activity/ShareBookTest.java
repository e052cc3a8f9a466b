package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.share.sdk.openapi.IAPApi;
import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.Loopback;
import com.netease.pris.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import im.yixin.sdk.api.IYXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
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
import static org.junit.Assert.assertNotNull;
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
        if (ServiceFacade.getInstance().getUserName() != null) {
            // the accounts' store outlives the test
            WeiboAccountStore.deleteLogin(RuntimeEnvironment.getApplication(), 3);
        }
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    private static void setWxApi(IWXAPI api) throws Exception {
        setApi("wxApi", api);
    }

    private static void setApi(String name, Object api) throws Exception {
        Field field = PrisApp.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(PrisApp.getInstance(), api);
    }

    /** A share SDK whose app is there: it says yes to everything and records what it is sent. */
    private static Object sdk(Class<?> api, final List<String> sent) {
        return Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            if (method.getName().startsWith("send")) {
                sent.add(method.getName());
            }
            return true;
        });
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Opens the share panel from the book page and taps the cell of the given share index. */
    private static void tap(BookInfoActivity book, int index) {
        book.findViewById(R.id.add_content_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View cell = panel.findViewById(1862270976 + index);
        assertTrue("cell " + index, cell != null && cell.isShown() && cell.getWidth() > 0);
        GridView grid = (GridView) cell.getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static ActivityController<BookInfoActivity> openSharedBook() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("neteasereaderuri://type=2&entryid=book-5"));
        link.setClass(RuntimeEnvironment.getApplication(), ContentShareActivity.class);
        Activity opener = Robolectric.buildActivity(ContentShareActivity.class, link).setup().get();
        assertTrue(opener.isFinishing());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(BookInfoActivity.class, page).setup();
    }

    @Test
    public void aSharedBookGoesToAWeChatChat() throws Exception {
        ActivityController<BookInfoActivity> controller = openSharedBook();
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

    /**
     * With the share apps there and the reader signed in with a Sina account bound, the book page's
     * share panel shows its channels with their icons and labels, and a tapped cell reaches its
     * channel: WeChat, Yixin and Alipay get a message, QQ its stand-in (which finds no QQ app), Sina
     * Weibo opens the forward screen, the friend message and friend feed open the friend pick.
     */
    @Test
    public void eachCellOfTheSharePanelReachesItsChannel() throws Exception {
        List<String> sdkSent = new ArrayList<String>();
        setApi("yixinApi", sdk(IYXAPI.class, sdkSent));
        setApi("alipayApi", sdk(IAPApi.class, sdkSent));
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
        LoginResult sina = new LoginResult(3);
        sina.setScreenName("AnnOnWeibo");
        WeiboAccountStore.saveLogin(RuntimeEnvironment.getApplication(), null, sina);
        ActivityController<BookInfoActivity> controller = openSharedBook();
        BookInfoActivity book = controller.get();

        book.findViewById(R.id.add_content_container).performClick();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        View yixin = panel.findViewById(1862270978);
        assertTrue(yixin.isShown());
        assertNotNull(((ImageView) yixin.findViewById(R.id.image)).getDrawable());
        assertEquals(book.getString(R.string.share_item_yixin), ((TextView) yixin.findViewById(R.id.text)).getText());
        assertEquals(book.getString(R.string.weibo_type_sina_name_text),
                ((TextView) panel.findViewById(1862270980).findViewById(R.id.text)).getText());
        panel.performClick();

        tap(book, 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) sent[0]).scene);
        tap(book, 0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent[0]).scene);
        tap(book, 2);
        tap(book, 23);
        assertEquals("[sendRequest, sendReq]", sdkSent.toString());
        tap(book, 6);
        assertEquals(14, book.sourceType);
        tap(book, 4);
        assertEquals(PRISForwardActivity.class.getName(), started(book));
        tap(book, 5);
        assertEquals(GuysPickActivity.class.getName(), started(book));
        tap(book, 8);
        assertEquals(GuysPickActivity.class.getName(), started(book));
        controller.destroy();
    }
}
