/*
 * Holds the "title" and "next" strings of a section's "more" entry, with a reference back to the
 * FriendFollowSection that built it.
 */
package com.netease.pris.social.data;

import org.json.JSONObject;

public class FriendFollowMore {
	
	final FriendFollowSection section;
	private String	title;
	private String	nextPage;
	
	
	public FriendFollowMore(FriendFollowSection section, JSONObject json) {
		this.section = section;
		title = json.optString("title");
		nextPage = json.optString("next");
	}


	public String getTitle() {
		return title;
	}
	
	public String getNextPage() {
	    return nextPage;
	}

	
}
