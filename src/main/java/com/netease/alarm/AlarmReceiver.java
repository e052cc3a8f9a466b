/*
 * Sends and receives alarm broadcasts. A schedule travels as its JSON string in the "schedule"
 * extra. On receipt that string is parsed back and queued as an AlarmFireTask, and any failure
 * while doing so is silently dropped.
 */
package com.netease.alarm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.service.task.ServiceFacade;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent != null) {
			try {
				String scheduleStr = intent.getStringExtra("schedule");
				AlarmSchedule schedule =  new AlarmSchedule(scheduleStr);
				ServiceFacade.getInstance().enqueueRequest(new AlarmFireTask(schedule));
			} catch (Exception e) {
                // do nothing
			}
		}

	}

	public static PendingIntent createPendingIntent(Context ctx, AlarmSchedule schedule) {
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		intent.putExtra("schedule", schedule.toString());
		// 以数字形式的 ID 作为 requestCode，非数字时为 0
		int requestCode = 0;
		try {
			requestCode = Integer.parseInt(schedule.getId());
		} catch (Exception ex){
            // do nothing
		}
		// Matching ignores extras, so all schedules whose id is not numeric share one
		// PendingIntent with request code 0. With FLAG_UPDATE_CURRENT, the latest schedule's
		// extras replace the earlier ones.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

}
