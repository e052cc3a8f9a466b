/*
 * Runs when an alarm fires. It first deletes the schedule's stored row and acts only if a row was
 * actually removed, so a schedule whose row is already gone does nothing. Type 1 passes the id to
 * the message center. Type 2 is re-armed one day later, but only while the registration-notify
 * preference's "reg" value is "1".
 */
package com.netease.alarm;

import org.json.JSONObject;

import com.netease.framework.EventHub;
import com.netease.framework.task.Task;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.settings.AppPrefs;

public class AlarmFireTask extends Task {
	
	private AlarmSchedule schedule;

	public AlarmFireTask(AlarmSchedule schedule) {
		super(0);
		this.schedule = schedule;
	}

	@Override
	public void execute() {
		if (AlarmStorage.delete(schedule)) {
			switch (schedule.getType()) {
			case 1:
				showPushMessage(schedule);
				break;
			case 2:
                JSONObject jsonObject = AppPrefs.getRegNotifyInfo();
                if (jsonObject != null) {
                    if ("1".equals(jsonObject.optString("reg"))) {
                        // 24*60*60*1000 = 86,400,000 ms fits in an int and is widened when added
                        // to the long time. The next alarm is therefore exactly one day after the
                        // previous trigger time, not one day after now.
                        schedule.setTime(schedule.getTime() + (24 * 60 * 60 * 1000));
                        AlarmScheduler.addSchedule(schedule);
                        EventHub.getInstance().postTrigger();
                    }
                }
				break;
			default:
				break;
			}
		}
	}

    private void showPushMessage(AlarmSchedule schedule) {
        MsgCenterManager.getInstance().handleMessageId(schedule.getId());
    }
}
