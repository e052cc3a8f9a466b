/*
 * Drives AndroidHeartBeatService through its alarm cycle. schedule arms an elapsed-realtime wakeup
 * alarm for the first delay. Each onReceive with the alarm's intent calls HeartbeatDelay.nextDelay
 * and re-arms for the value it returns, or leaves no alarm when that value is 0. The delay object
 * counts down a latch on every call, so the test knows a beat ran before it checks the alarm
 * manager's shadow.
 */
package com.netease.pris.heartbeat;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push client's heartbeat: each beat asks its delay for the next one and re-arms a wakeup
 * alarm; a delay of 0 ends the heartbeat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidHeartBeatServiceTest {

    @Test
    public void beatsRearmTheWakeupAlarmUntilTheDelayEndsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        final AtomicLong next = new AtomicLong(45000L);
        // A one-slot array lets the anonymous delay keep reading the current latch after the test
        // swaps in a fresh one for the second beat.
        final CountDownLatch[] beat = {new CountDownLatch(1)};
        HeartbeatDelay delay = new HeartbeatDelay() {
            @Override
            public long nextDelay() {
                beat[0].countDown();
                return next.get();
            }
        };

        AndroidHeartBeatService service = AndroidHeartBeatService.getInstance(app);
        // Read before scheduling; the exact trigger check below holds only while the clock does
        // not move between these lines.
        long now = SystemClock.elapsedRealtime();
        service.schedule(delay, 60000L);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(now + 60000L, alarm.getTriggerAtMs());

        // The alarm fires: the beat re-arms with the delay the listener gives.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        service.onReceive(app, fired);
        assertTrue(beat[0].await(5, TimeUnit.SECONDS));
        // Polled, because the re-arm may land after the latch opens; the expected trigger is taken
        // from the clock at check time, 45000 ms ahead.
        ShadowAlarmManager.ScheduledAlarm rearmed = waitForAlarm(alarms, true);
        assertEquals(SystemClock.elapsedRealtime() + 45000L, rearmed.getTriggerAtMs());

        // A delay of 0 ends the heartbeat: no alarm is left.
        next.set(0L);
        beat[0] = new CountDownLatch(1);
        service.onReceive(app, fired);
        assertTrue(beat[0].await(5, TimeUnit.SECONDS));
        assertNull(waitForAlarm(alarms, false));
    }

    /**
     * Polls the next alarm up to 50 times, 20 ms apart (about one second), until its presence
     * matches the wish; on timeout it returns whatever it last saw, so callers still assert on it.
     */
    private static ShadowAlarmManager.ScheduledAlarm waitForAlarm(ShadowAlarmManager alarms, boolean present)
            throws InterruptedException {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        for (int i = 0; i < 50 && (alarm != null) != present; i++) {
            Thread.sleep(20);
            alarm = alarms.peekNextScheduledAlarm();
        }
        return alarm;
    }
}
