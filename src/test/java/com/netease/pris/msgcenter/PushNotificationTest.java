package com.netease.pris.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.push.XiaoMiMessageReceiver;
import com.netease.settings.AppPrefs;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * A fetched system message, the only unread one, is stored and shown in the notification bar once
 * its image task has run (the message has no image, so it is shown without one).
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed"
            + " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pris=\"http://www.163.com/pris/1.0\"><title>M</title>";

    private Loopback server;

    @Before
    public void setUp() throws Exception {
        server = new Loopback(); // the app's config request, if any, stays local
        server.serveConfig();
        // an account of its own, so the message is its only unread one (the store outlives a test)
        ServiceFacade.getInstance().loginWithPassword("push@example.com", "session-1");
    }

    @After
    public void tearDown() {
        for (String id : new String[] {"p7", "p8", "p9"}) {
            MsgCenterHelper.deleteByPushId(id);
        }
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    @Test
    public void aSingleMessageIsShownInTheNotificationBar() throws Exception {
        AppPrefs.setNewPushCount(1); // the app's count of new messages (earlier tests of the run may leave another)
        UIPushMessage message = new UIPushMessage("{\"pushId\":\"p9\",\"pushTitle\":\"Sale\",\"msg\":\"Books at half price\"}");
        MsgCenterManager.getInstance().showMessage(message, "p9");
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getNotification(259) != null;
            }
        });
        Notification shown = shadowOf(nm).getNotification(259);
        assertEquals("Sale", shadowOf(shown).getContentTitle().toString());
        assertEquals("Books at half price", shadowOf(shown).getContentText().toString());
    }

    /**
     * A system message pushed through the vendor's pass-through channel is fetched by its id from
     * the server and stored; with an earlier one still unread, the bar shows the count of messages.
     */
    @Test
    public void aPushedMessageIsFetchedStoredAndCountedInTheNotificationBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MsgCenterHelper.insertMessage(app, new UIPushMessage("{\"pushId\":\"p7\",\"pushTitle\":\"Welcome\",\"msg\":\"Hello\"}"));
        server.answers.put("/getMessage2.atom", FEED + "<pris:notification time=\"1\"><pris:message><id>p8</id>"
                + "<title>Sale</title><content type=\"text\">{\"pushId\":\"p8\",\"pushTitle\":\"Sale\",\"msg\":\"Books at half price\",\"popup\":1}"
                + "</content></pris:message></pris:notification></feed>");
        MiPushMessage pushed = new MiPushMessage();
        pushed.setContent("{\"msgId\":\"p8\",\"pushTitle\":\"Sale\"}");
        new XiaoMiMessageReceiver().onReceive(app, new Intent().putExtra(PushMessageReceiver.EXTRA_MESSAGE, pushed));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getNotification(259) != null;
            }
        });
        assertTrue(server.asked.toString(), server.asked.contains("/getMessage2.atom?msgid=p8"));
        assertNotNull(MsgCenterHelper.findByPushId("p8"));
        Notification shown = shadowOf(nm).getNotification(259);
        assertEquals(app.getString(R.string.notify_you_have_xx_messages, 2, "Sale"), shadowOf(shown).getContentTitle().toString());
        assertEquals("Books at half price", shadowOf(shown).getContentText().toString());
    }
}
