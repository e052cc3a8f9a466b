/*
 * Drives AlarmScheduler under Robolectric and reads back the alarm it sets through
 * ShadowAlarmManager. The test builds a schedule from JSON, applies it, finds the alarm aimed at
 * AlarmReceiver, checks its type and trigger time, and rebuilds a schedule from the broadcast's
 * "schedule" extra to compare id, type and time. It then marks the same schedule cancelled,
 * applies it again, and expects no matching alarm.
 */
package com.netease.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A reminder set through the scheduler becomes a wake-up alarm whose broadcast carries the
 * schedule back to AlarmReceiver; cancelling the same schedule removes the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Test
    public void scheduleRoundTripsThroughTheAlarmAndCancels() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // An hour ahead, so the trigger lies in the future and its exact value can be compared
        // with getTriggerAtMs.
        long when = System.currentTimeMillis() + 3600000L;

        AlarmSchedule schedule = new AlarmSchedule("{\"id\":\"42\",\"type\":1,\"time\":" + when + "}");
        AlarmScheduler.applyAlarm(schedule);

        ShadowAlarmManager.ScheduledAlarm alarm = receiverAlarm(alarms);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(when, alarm.getTriggerAtMs());
        // The PendingIntent's shadow returns the Intent it was made from, so the broadcast can be
        // read without firing it.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        AlarmSchedule received = new AlarmSchedule(fired.getStringExtra("schedule"));
        assertEquals("42", received.getId());
        assertEquals(1, received.getType());
        assertEquals(when, received.getTime());

        schedule.setCancelled(true);
        // Applying the same schedule with its cancelled flag set is what removes the alarm.
        AlarmScheduler.applyAlarm(schedule);
        assertNull(receiverAlarm(alarms));
    }

    /** The app's start also sets the statistics heartbeat alarm; this is the schedule's. */
    static ShadowAlarmManager.ScheduledAlarm receiverAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        // Null when no alarm targets AlarmReceiver, which the cancel check relies on.
        return null;
    }
}
