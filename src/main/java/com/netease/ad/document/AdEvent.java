/*
 * Plain record of one ad's show and click counts, identified by id and flight_id, that can be
 * built from JSON and written back to JSON.
 */
package com.netease.ad.document;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdEvent.
 */
public class AdEvent {

	private static final String ID = "id";
	private static final String FLIGHT_ID = "flight_id";

	private static final String SHOW = "show";
	private static final String CLICK = "click";

	public String id;

	public String flight_id;

	// 显示
	public int show = 0;

	// 点击
	public int click = 0;

	public AdEvent() {
	}

	public AdEvent(AdEvent event) {
		this.id = event.id;
		this.flight_id = event.flight_id;
		this.show = event.show;
		this.click = event.click;
	}

	public AdEvent(String id, String flight_id) {
		this.id = id;
		this.flight_id = flight_id;
	}

	public AdEvent(JSONObject jobj) {
			this.id = jobj.optString(ID);
			// A "fight_id" key takes precedence over "flight_id" when both are present. Missing
			// counts become 0 through optInt.
			if(jobj.has("fight_id"))
			{
				this.flight_id = jobj.optString("fight_id");
			}
			else
			{
				this.flight_id = jobj.optString(FLIGHT_ID);
			}
			this.show = jobj.optInt(SHOW);
			this.click = jobj.optInt(CLICK);
	}

	public void reset() {
		show = 0;
		click = 0;
	}

	/**
	 * Writes all four keys even when the counts are zero; any JSONException yields an incomplete
	 * object.
	 */
	public JSONObject getJSONObject() {
		JSONObject ret = new JSONObject();
		try {
			ret.put(ID, id);
			ret.put(FLIGHT_ID, flight_id);
			ret.put(SHOW, show);
			ret.put(CLICK, click);
		} catch (JSONException e) {
		}
		return ret;
	}
}
