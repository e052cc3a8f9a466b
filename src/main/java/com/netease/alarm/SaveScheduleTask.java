/*
 * Persists a schedule on the task queue: a cancelled schedule has its row deleted, and any other
 * is inserted as a new row.
 */
package com.netease.alarm;

import com.netease.framework.task.Task;

public class SaveScheduleTask extends Task {
	
	private AlarmSchedule schedule;
	
	protected SaveScheduleTask(AlarmSchedule schedule) {
		super(0);
		this.schedule = schedule;
	}

	@Override
	public void execute() {
		if (schedule.isCancelled()) {
			AlarmStorage.delete(schedule);
		} else {
			AlarmStorage.insert(schedule);
		}
	}

}
