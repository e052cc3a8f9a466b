/*
 * Wraps the system AlarmManager in a lazily created singleton. addSchedule queues persistence on
 * the service task queue and at once sets or cancels the alarm. loadAllSchedules re-arms the
 * stored schedules through a background task.
 */
package com.netease.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.service.task.ServiceFacade;

public class AlarmScheduler {
	
	private static AlarmScheduler instance = null;

	private AlarmManager alarmManager;
	
	private AlarmScheduler() {
		Context context = ShareTextHelper.getContext();
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
	
	private static AlarmScheduler getInstance() {
		if (null == instance) {
			synchronized (AlarmScheduler.class) {
				if (null == instance) {
					instance = new AlarmScheduler();
				}
			}
		}
		return instance;
	}
	
	private AlarmManager getAlarmManager() {
		return alarmManager;
	}
	
	public static void loadAllSchedules() {
		ServiceFacade.getInstance().enqueueRequest(new AlarmLoadTask());
	}
	
	public static void addSchedule(AlarmSchedule schedule) {
		ServiceFacade.getInstance().enqueueRequest(new SaveScheduleTask(schedule));
		applyAlarm(schedule);
	}
	
	protected static void applyAlarm(AlarmSchedule schedule) {
		Context context = ShareTextHelper.getContext();
		// Cancelling works because createPendingIntent rebuilds an equal PendingIntent: the same
		// receiver class and the same request code derived from the id.
		if (schedule.isCancelled()) {
			PendingIntent pi = AlarmReceiver.createPendingIntent(context, schedule);
			getInstance().getAlarmManager().cancel(pi);
		} else {
			PendingIntent pi = AlarmReceiver.createPendingIntent(context, schedule);
			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device; a time already in the
			// past fires almost at once.
			getInstance().getAlarmManager().set(AlarmManager.RTC_WAKEUP,
					schedule.getTime(), pi);
		}
	}

}
