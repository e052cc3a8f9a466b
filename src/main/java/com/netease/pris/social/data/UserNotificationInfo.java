/*
 * Holds a user's notification counters and details of a newly joined friend, parsed from JSON;
 * missing keys read as 0 or an empty string. A copy constructor duplicates another instance. The
 * setters let callers adjust counters afterwards without going below zero. A separate read flag is
 * only ever set, through markRead.
 */
package com.netease.pris.social.data;

import org.json.JSONObject;

public class UserNotificationInfo extends SocialDataBase {

	private int notificationCount;
	private int privateMessageCount;
	private int atmeCount;
	private int commentCount;
	private int praiseCount;
	private int actionCount;
	private int newFollowerCount;
	private String actionAvatar;
	private int newFriendJoinedCount;
	private String joinMessage;
	private String joinUserId;
	private String joinAvatar;
	private String joinNickname;
	private boolean read;

	public UserNotificationInfo() {

	}

	/**
	 * A null json throws here; optInt and optString do not throw for missing keys.
	 */
	public UserNotificationInfo(JSONObject json) {
		this.notificationCount = json.optInt("notificationCount");
		this.privateMessageCount = json.optInt("privateMessageCount");
		this.atmeCount = json.optInt("atmeCount");
		this.commentCount = json.optInt("commentCount");
		this.praiseCount = json.optInt("praiseCount");
		this.actionCount = json.optInt("actionCount");
		this.newFollowerCount = json.optInt("newFollowerCount");
		this.actionAvatar = json.optString("actionAvatar");
		this.newFriendJoinedCount = json.optInt("newFriendJoinedCount");
		this.joinMessage = json.optString("joinMessage");
		this.joinUserId = json.optString("joinUserId");
		this.joinAvatar = json.optString("joinAvatar");
		this.joinNickname = json.optString("joinNickname");
	}
	
	/**
	 * Copies every field except read, so a copy starts with read false whatever the source's
	 * state.
	 */
	public UserNotificationInfo(UserNotificationInfo source) {
		this.notificationCount = source.notificationCount;
		this.privateMessageCount = source.privateMessageCount;
		this.atmeCount = source.atmeCount;
		this.commentCount = source.commentCount;
		this.praiseCount = source.praiseCount;
		this.actionCount = source.actionCount;
		this.newFollowerCount = source.newFollowerCount;
		this.actionAvatar = source.actionAvatar;
		this.newFriendJoinedCount = source.newFriendJoinedCount;
		this.joinMessage = source.joinMessage;
		this.joinUserId = source.joinUserId;
		this.joinAvatar = source.joinAvatar;
		this.joinNickname = source.joinNickname;
	}
	
	/**
	 * Only sets the flag; the counters keep their values.
	 */
	public void markRead() {
		this.read = true;
	}
	
	public int getNotificationCount() {
		return notificationCount;
	}

	public int getPrivateMessageCount() {
		return privateMessageCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getActionCount() {
		return actionCount;
	}

	public int getNewFollowerCount() {
		return newFollowerCount;
	}

	public int getNewFriendJoinedCount() {
		return newFriendJoinedCount;
	}

	public String getJoinMessage() {
		return joinMessage;
	}
	
	/**
	 * Clamps negatives to zero: setNotificationCount(-2) stores 0 and setNotificationCount(5)
	 * stores 5. The other setters below follow the same rule, so subtracting past zero cannot
	 * leave a negative count.
	 */
	public void setNotificationCount(int count) {
		notificationCount = count < 0 ? 0 : count;
	}
	
	public void setPrivateMessageCount(int count) {
		privateMessageCount = count < 0 ? 0 : count;
	}
	
	public void setCommentCount(int count) {
		commentCount = count < 0 ? 0 : count;
	}
	
	public void setActionCount(int count) {
		actionCount = count < 0 ? 0 : count;
	}
	
	public void setNewFollowerCount(int count) {
		newFollowerCount = count < 0 ? 0 : count;
	}
	
	public void setNewFriendJoinedCount(int count) {
		newFriendJoinedCount = count < 0 ? 0 : count;
	}
}
