/*
 * Holds one alarm: its id, type, trigger time in milliseconds, a data string and a flag whose
 * negative value marks it cancelled. It can be built from a provider cursor row, a push message, a
 * Parcel or its own JSON text. toString produces that JSON, which AlarmReceiver places in the
 * broadcast intent.
 */
package com.netease.alarm;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.atom.data.UIPushMessage;

import org.json.JSONObject;

public class AlarmSchedule implements Parcelable {
	private String scheduleId;
	private int type;
	private long time;
	private String data;
	private int flag;

	public AlarmSchedule() {}

    public AlarmSchedule(Cursor c) {
        // projection = {_ID, C_ID, C_TYPE, C_A_TIME, C_DATA, C_FLAG}
        this.scheduleId = c.getString(1);
        this.type = c.getInt(2);
        this.time = c.getLong(3);
        this.data = c.getString(4);
        this.flag = c.getInt(5);
    }

    /**
     * Push messages become type 1 schedules; data and flag keep their defaults, so the result is
     * not cancelled.
     */
    public AlarmSchedule(UIPushMessage message) {
        this.scheduleId = message.getId();
        this.type = 1;
        this.time = message.getNotifyTime();
    }

    public String getId() {
		return scheduleId;
	}

	public void setId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Only a negative flag counts as cancelled; setCancelled writes -1 for true and 0 for false.
	 */
	public boolean isCancelled() {
		return (flag < 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(scheduleId);
		out.writeInt(type);
		out.writeLong(time);
		out.writeString(data);
		out.writeInt(flag);
	}

	public static final Creator<AlarmSchedule> CREATOR = new Creator<AlarmSchedule>() {
		@Override
		public AlarmSchedule createFromParcel(Parcel in) {
			return new AlarmSchedule(in);
		}

		@Override
		public AlarmSchedule[] newArray(int size) {
			return new AlarmSchedule[size];
		}
	};

	/**
	 * Fields are read in exactly the order writeToParcel writes them; changing one order without
	 * the other would mix the values up.
	 */
	public AlarmSchedule(Parcel in) {
		scheduleId = in.readString();
		type = in.readInt();
		time = in.readLong();
		data = in.readString();
		flag = in.readInt();
	}
	
	/**
	 * If parsing fails, the exception is swallowed and every field keeps its default (null id,
	 * type 0), and type 0 matches no case in AlarmFireTask. Keys missing from the JSON give "" or
	 * 0 through the opt methods.
	 */
	public AlarmSchedule(String scheduleStr) {
		try {
			JSONObject json = new JSONObject(scheduleStr);
			scheduleId = json.optString("id");
			type = json.optInt("type");
			time = json.optLong("time");
			data = json.optString("data");
			flag = json.optInt("flag");
		} catch (Exception e) {
            // do nothing
		}
	}
	
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", scheduleId);
            json.put("type", type);
            json.put("time", time);
            json.put("data", data);
            json.put("flag", flag);
        } catch (Exception e) {
            // do nothing
        }
        return json.toString();
    }

    public static final String[] COLUMNS = {"_id", "c_id", "c_type", "c_a_time", "c_data",
            "c_flag"};

    public void setCancelled(boolean b) {
        if (b) {
            flag = -1;
        } else {
            flag = 0;
        }
    }

}
