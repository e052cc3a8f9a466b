/*
 * Reads every stored schedule for the current account and registers each one again with the alarm
 * manager, then closes the cursor.
 */
package com.netease.alarm;

import android.database.Cursor;

import com.netease.framework.task.Task;

public class AlarmLoadTask extends Task {
	
	public AlarmLoadTask() {
		super(0);
	}

	@Override
	public void execute() {
		Cursor c = AlarmStorage.queryAll();
		if (null != c) {
			if (c.moveToFirst()) {
				do {
					AlarmSchedule schedule = new AlarmSchedule(c);
					AlarmScheduler.applyAlarm(schedule);
				} while (c.moveToNext());
			}
			c.close();
		}
	}

}
