package com.netease.pris.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.netease.pris.atom.data.UIPushMessage;
import com.netease.settings.AppPrefs;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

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

    private Loopback server;

    @Before
    public void setUp() throws Exception {
        server = new Loopback(); // the app's config request, if any, stays local
        // an account of its own, so the message is its only unread one (the store outlives a test)
        ServiceFacade.getInstance().loginWithPassword("push@example.com", "session-1");
    }

    @After
    public void tearDown() {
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
}
