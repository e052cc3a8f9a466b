/*
 * Holds one custom event as three strings (category, action, label) that are read from a
 * JSONObject or a Parcel and written back out. writeToParcel and the Parcel constructor use the
 * same field order, and the CREATOR ties that constructor to Android's unmarshalling. toString
 * gives the same three keys as compact JSON text.
 */
package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义事件
 * 
 */
public class DAEvent implements Parcelable {
	private String category;
	private String action;
	private String label;

	/**
	 * optString turns a missing key into an empty string rather than null, so the getters return
	 * "" for absent fields.
	 */
	public DAEvent(JSONObject obj) {
		category = obj.optString("category");
		action = obj.optString("action");
		label = obj.optString("label");
	}

	/**
	 * The read order must match writeToParcel exactly; swapping either side would put values into
	 * the wrong fields.
	 */
	public DAEvent(Parcel parcel) {
		category = parcel.readString();
		action = parcel.readString();
		label = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(category);
		dest.writeString(action);
		dest.writeString(label);
	}

	public static final Parcelable.Creator<DAEvent> CREATOR = new Parcelable.Creator<DAEvent>() {

		@Override
		public DAEvent createFromParcel(Parcel source) {
			return new DAEvent(source);
		}

		@Override
		public DAEvent[] newArray(int size) {
			return new DAEvent[size];
		}

	};

	/**
	 * @return 事件类别
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @return 事件动作
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @return 事件标签
	 */
	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		// If building the JSON throws, the exception is only printed and the empty string is
		// returned.
		String obj = "";
		try {
			JSONObject json = new JSONObject();
			json.put("category", category);
			json.put("action", action);
			json.put("label", label);
			obj = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
