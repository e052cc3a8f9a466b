/*
 * Parses one section of a friend/follow listing from JSON: its type, its title, an item list and
 * an optional "more" entry. Each item is built as an AppUserFriends and added to the list. When a
 * "more" object is present, it becomes a FriendFollowMore that points back at this section.
 */
package com.netease.pris.social.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFollowSection {

	private int	type;
	private String title;
	private ArrayList<AppUserFriendFollowInfo> items;
	private FriendFollowMore more;
	
	public FriendFollowSection() {
		
	}
	
	public FriendFollowSection (JSONObject jobject) throws JSONException {
		type = jobject.optInt("type");
		title = jobject.optString("title");
		
		JSONArray array = jobject.optJSONArray("items");
		// Items stays null when the array is missing or empty, so callers of getItems must handle
		// null.
		if (null != array && array.length() > 0) {
			if (null == items) {
				items = new ArrayList<AppUserFriendFollowInfo>();
			} else {
				items.clear();
			}
			
			int count = array.length();
			for (int i = 0; i < count; i++) {
				// An element that fails to parse is dropped, and the remaining elements still
				// load.
				try {
					AppUserFriends friend = new AppUserFriends(array.getJSONObject(i), 0);
					items.add(friend);

				} catch (Exception e) {
					// skip entries that fail to parse
				}
			}
		}
		JSONObject more_item = jobject.optJSONObject("more");;
		if(null != more_item) {
			more = new FriendFollowMore(this, more_item);
		}
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<AppUserFriendFollowInfo> getItems() {
		return items;
	}

	public FriendFollowMore getMore() {
		return more;
	}
	
	
}
