/*
 * Holds one region read from a JSON object: a source, a style, three hot values and the first four
 * entries of a pos array as left, top, right and bottom. Missing numbers default to 0. A missing
 * or short pos array leaves the remaining edges at 0.
 */
package com.netease.pris.activity.view;

import org.json.JSONArray;
import org.json.JSONObject;

class PageRegion {
	public String name;
	public String src;
	public int style;
	public int hotX;
	public int hotY;
	public int hotZ;
	public int pageNo;
	public int left;
	public int top;
	public int right;
	public int bottom;
	final ArticleContentFragment owner;

	public PageRegion(ArticleContentFragment owner, JSONObject json) {
		this.owner = owner;
		name = json.optString("");
		src = json.optString("src");
		style = json.optInt("ss");
		hotX = json.optInt("");
		hotY = json.optInt("");
		hotZ = json.optInt("");
		JSONArray array = json.optJSONArray("pos");
		if (array == null) {
			return;
		}
		if (array.length() > 0) {
			left = array.optInt(0);
		}
		if (array.length() > 1) {
			top = array.optInt(1);
		}
		if (array.length() > 2) {
			right = array.optInt(2);
		}
		if (array.length() > 3) {
			bottom = array.optInt(3);
		}
	}
}
