package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * Holds a "more" link: a name, a URL, a p_id split in two and an action code.
 */
public class Direction {
	private String mMoreName;
	private String mMoreUrl;
	private String mSubPId;
	private String mPId;
	private int mPAction;
	
	public Direction() {}

	public Direction(JSONObject json) {
		if(json!=null) {
			mMoreName = json.optString("more_name");
			mMoreUrl = json.optString("more_url");
			// p_id is split at its comma; without a comma both ids stay null. The sub id keeps
			// the comma: "12,34" gives mPId "12" and mSubPId ",34".
			String pid = json.optString("p_id");
			int comma = pid.indexOf(",");
			if (comma >= 0) {
				mSubPId = pid.substring(comma);
				mPId = pid.substring(0, comma);
			}
			mPAction = json.optInt("p_action");
		}
	}

	public String getMoreName() {
		return mMoreName;
	}

	public String getPId() {
		return mPId;
	}

	public String getMoreUrl() {
		return mMoreUrl;
	}

	public String getSubPId() {
		return mSubPId;
	}

	public int getPAction() {
		return mPAction;
	}

}
