/*
 * Tests the private-talk screen against a loopback server: loading the conversation, sending a
 * message, and the repeating alarm that reloads the talk. `TalkActivity` is built directly from an
 * intent carrying the peer as `appUserInfo`. Its private fields `messages`, `sending` and
 * `loadRequestId` are read by reflection to see when a send or a load has settled. The last test
 * finds the talk's alarm among the scheduled ones, fires it by hand, and checks that a further
 * conversation request follows and that closing the screen removes the alarm.
 */
package com.netease.social.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.social.utils.TalkAlarmReceiver;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A private talk with a user lists the conversation the (loopback) server returns, and a typed
 * message is listed at once, posted to the server and shown as sent once the server takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {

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
    public void listsTheTalkAndSendsAMessage() throws Exception {
        // Two messages from the peer `u7` are served, so the list is expected to hold exactly two
        // rows after loading.
        server.answers.put("/sns/message/getPeer.atom", "{\"list\":["
                + "{\"id\":\"m1\",\"userId\":\"u7\",\"content\":\"hi\",\"type\":-1,\"time\":1000},"
                + "{\"id\":\"m2\",\"userId\":\"u7\",\"content\":\"there?\",\"type\":-1,\"time\":2000}]}");
        // The send reply carries an `info` object, which the test treats as the server having
        // taken the message.
        server.answers.put("/sns/message/sendTo.atom",
                "{\"info\":{\"id\":\"m3\",\"content\":\"yes\",\"type\":-1,\"time\":3000,\"mine\":true}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
        intent.putExtra("appUserInfo", new AppUserInfo("u7", new AppUserProfileInfo("Bob", null, 1)));
        TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, intent).setup().get();
        android.view.View root = talk.findViewById(android.R.id.content);
        // The list is found as the first `ListView` under the content root; the edit box and
        // button are found the same way within its parent.
        final ListView list = Loopback.find(root, ListView.class, 0);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // The conversation is requested with a page size of 25 for the peer from the intent.
        assertTrue(server.asked.toString(), server.asked.contains("/sns/message/getPeer.atom?count=25&userId=u7"));
        assertTrue(Loopback.showsText(list, "there?"));

        android.view.View screen = (android.view.View) list.getParent();
        Loopback.find(screen, EditText.class, 0).setText("yes");
        Loopback.find(screen, Button.class, 0).performClick();
        // The count rises to 3 right after the click, before any reply, so the message is listed
        // at once.
        assertEquals(3, list.getAdapter().getCount());
        java.lang.reflect.Field field = TalkActivity.class.getDeclaredField("messages");
        field.setAccessible(true);
        // Index 2 is the message just sent, after the two loaded ones; it starts out pending.
        final PrivateMessageInfo sent = ((java.util.List<PrivateMessageInfo>) field.get(talk)).get(2);
        assertTrue(sent.isPending());
        // This polls without idling the main looper, waiting up to 3000 × 10 ms = 30 s for the
        // background task to update the message itself.
        for (int i = 0; i < 3000 && sent.isPending(); i++) { // the task takes the answer before the screen hears it
            Thread.sleep(10);
        }
        assertTrue("taken by the server", !sent.isPending() && !sent.isFailed());
        final java.lang.reflect.Field sending = TalkActivity.class.getDeclaredField("sending");
        sending.setAccessible(true);
        // `sending` returning to null marks the point where the screen has handled the reply on
        // its own thread.
        Loopback.waitFor(new Callable<Boolean>() { // the screen hears the answer
            public Boolean call() throws Exception {
                return sending.get(talk) == null;
            }
        });
        assertFalse(sent.isFailed());
        // The loop keeps the body of the last `sendTo` request addressed to `u7`, and stays null
        // if there was none.
        String posted = null;
        for (int i = 0; i < server.asked.size(); i++) {
            if (server.asked.get(i).startsWith("/sns/message/sendTo.atom?userId=u7")) {
                posted = server.bodies.get(i);
            }
        }
        assertTrue(server.asked.toString(), posted != null && posted.contains("\"content\":\"yes\""));
    }

    @Test
    public void aFailedMessageStillShowsFailedWhenTheTalkReloads() throws Exception {
        server.answers.put("/sns/message/getPeer.atom", "{\"list\":[]}");
        // Without `info`, the message was not taken, so it is expected to end as failed.
        server.answers.put("/sns/message/sendTo.atom", "{}"); // no info: the message was not taken
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
        intent.putExtra("appUserInfo", new AppUserInfo("u9", new AppUserProfileInfo("Cy", null, 1)));
        final TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, intent).setup().get();
        // The test treats `loadRequestId` being -1 as no load running, so the first load is
        // finished before the send.
        final java.lang.reflect.Field loading = TalkActivity.class.getDeclaredField("loadRequestId");
        loading.setAccessible(true);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return loading.getInt(talk) == -1;
            }
        });
        final ListView list = Loopback.find(talk.findViewById(android.R.id.content), ListView.class, 0);
        android.view.View screen = (android.view.View) list.getParent();
        Loopback.find(screen, EditText.class, 0).setText("lost?");
        Loopback.find(screen, Button.class, 0).performClick();
        final java.lang.reflect.Field sending = TalkActivity.class.getDeclaredField("sending");
        sending.setAccessible(true);
        Loopback.waitFor(new Callable<Boolean>() { // the screen hears the failure
            public Boolean call() throws Exception {
                return sending.get(talk) == null;
            }
        });

        // The alarm's `PendingIntent` is fired directly, starting a reload of the talk.
        talkAlarm(shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE))).operation.send();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // More than two requests means a request beyond the first load and the send, that
                // is the reload; `loadRequestId` back at -1 means it has finished.
                return server.asked.size() > 2 && loading.getInt(talk) == -1;
            }
        });
        assertTrue(Loopback.showsText(list, "lost?"));
        android.view.View row = list.getChildAt(0);
        // After the reload, the failed message's row must still show the warning icon and not the
        // sending spinner.
        assertTrue("warning shown", row.findViewById(com.netease.juvpris.R.id.imageView_warn).isShown());
        assertFalse("no spinner", row.findViewById(com.netease.juvpris.R.id.progressBar_sending).isShown());
    }

    @Test
    public void theTalkAlarmReloadsTheTalkUntilItCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
        intent.putExtra("appUserInfo", new AppUserInfo("u8", new AppUserProfileInfo("Ann", null, 1)));
        ActivityController<TalkActivity> talk = Robolectric.buildActivity(TalkActivity.class, intent).setup();
        // No reply is registered for this path; the test only checks that the request is made, at
        // load time and again on the alarm.
        final String peer = "/sns/message/getPeer.atom?count=25&userId=u8";
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.asked.contains(peer);
            }
        });
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = talkAlarm(alarms);
        // The talk alarm repeats every 60000 ms, one minute.
        assertEquals(60000L, alarm.getIntervalMs());

        alarm.operation.send();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A last index above the first index means the conversation was requested at least
                // twice, the second time by the alarm.
                return server.asked.lastIndexOf(peer) > server.asked.indexOf(peer);
            }
        });

        talk.pause().stop().destroy();
        // After `destroy`, no alarm aimed at `TalkAlarmReceiver` may remain scheduled.
        assertNull("leaving the talk cancels its alarm", talkAlarm(alarms));
    }

    /** The app's start also sets the statistics heartbeat alarm; this is the talk's. */
    private static ShadowAlarmManager.ScheduledAlarm talkAlarm(ShadowAlarmManager alarms) {
        // Alarms are told apart by the receiver class of their saved intent; the first one aimed
        // at `TalkAlarmReceiver` is returned.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (TalkAlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        // Returns null when no talk alarm is scheduled, which the close check relies on.
        return null;
    }
}
