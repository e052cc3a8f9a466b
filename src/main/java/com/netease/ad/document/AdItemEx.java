/*
 * Builds an ad item from a JSON object. It maps "name" (or the countdown name), "url", "logo" and
 * "p_action" onto the inherited fields and reads the countdown start and end times. It keeps the
 * raw JSON so that getSubCenterCategory can build a SubCenterCategory from the same data.
 */
package com.netease.ad.document;

import com.netease.pris.atom.SubCenterCategory;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItemEx extends AdItem {
	private int aboveAd;
	//倒计时信息
	private JSONObject mCountdown;
	private long mEndTime;
	private long mStartTime; 
	
	//此广告原始json串，用于提供订阅实体类
	private JSONObject mJson;
	
	public AdItemEx(String content) {
		try {
			// If parsing fails, the exception is only printed. Every field keeps its default, and
			// mJson stays null.
			init(new JSONObject(content));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public AdItemEx(JSONObject json) {
		init(json);
	}
	
	private void init(JSONObject json) {
		setTitle1(json.optString("name"));
		aboveAd = json.optInt("aboveAd");
		mCountdown = json.optJSONObject("countdown");
		if (null != mCountdown) {
			// When a countdown object is present, its name replaces the "name" value set just
			// above.
			setTitle1(mCountdown.optString("countdown_name"));
			mStartTime = mCountdown.optLong("countdown_start");
			mEndTime = mCountdown.optLong("countdown_end");
		}
		setMonitorClickUrl(json.optString("url"));
		setMonitorShowUrl(json.optString("logo"));
		
		setAction(json.optInt("p_action"));
		
		mJson = json;
	}
	
	public boolean isAboveAd() {
		// optInt returns 0 for a missing key, so only an explicit value of 1 marks the ad as
		// above.
		return aboveAd == 1;
	}
		
	public long getmEndTime() {
		return mEndTime;
	}

	public void setmEndTime(long mEndTime) {
		this.mEndTime = mEndTime;
	}

	public long getmStartTime() {
		return mStartTime;
	}

	public void setmStartTime(long mStartTime) {
		this.mStartTime = mStartTime;
	}

	public boolean haveCountDown() {
		return mCountdown != null;
	}
	
	/**
	 * 获取订阅信息
	 */
	public SubCenterCategory getSubCenterCategory() {
		// Creates a new object on every call. After a failed parse in the String constructor, it
		// is given null.
		return new SubCenterCategory(mJson);
	}
}
