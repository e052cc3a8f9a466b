/*
 * Reads, inserts and deletes alarm rows through a content provider, each call scoped to the
 * account name from ServiceFacade. insert writes only the account, id, type and time, so the data
 * and flag columns are not set by this code.
 */
package com.netease.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.provider.AlarmsColumns;
import com.netease.service.task.ServiceFacade;

public class AlarmStorage {

	public static Cursor queryAll() {
		Context context = ShareTextHelper.getContext();
		String account = ServiceFacade.getInstance().getUserName();
		// The resolver may return null, which AlarmLoadTask checks before iterating.
		Cursor c = context.getContentResolver().query(AlarmsColumns.CONTENT_URI,
				AlarmSchedule.COLUMNS, "account=?", new String[] {account}, null);
		return c;
	}
	
	public static void insert(AlarmSchedule schedule) {
		if (null != schedule) {
			String account = ServiceFacade.getInstance().getUserName();
			Context context = ShareTextHelper.getContext();
			ContentValues values = new ContentValues();
			values.put("account", account);
			values.put("c_id", schedule.getId());
			values.put("c_type", schedule.getType());
			values.put("c_a_time", schedule.getTime());
			context.getContentResolver().insert(AlarmsColumns.CONTENT_URI, values);
		}
	}
	
	public static boolean delete(AlarmSchedule schedule) {
		boolean ret = false;
		if (null != schedule) {
			String account = ServiceFacade.getInstance().getUserName();
			Context context = ShareTextHelper.getContext();
			// A row matches only when account, type and id all agree, so the same id stored under
			// another type is kept. The method returns true if at least one row was removed, and
			// false for a null schedule.
			int result = context.getContentResolver().delete(AlarmsColumns.CONTENT_URI,
					"account=? AND c_type=? AND c_id=?",
					new String[] { account, String.valueOf(schedule.getType()), schedule.getId()});
			if (result > 0) {
				ret = true;
			}
		}
		return ret;
	}

}
