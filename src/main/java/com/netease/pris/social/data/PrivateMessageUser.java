/*
 * Holds one conversation entry of the private message list, read from a JSON object or made as the
 * list's mark-all-read row. Every field is fixed at construction except newCount, which
 * setNewCount can change.
 */
package com.netease.pris.social.data;

import org.json.JSONObject;

/**
 * A peer in the private message list: the user, the last message and the count of unread ones.
 */
public class PrivateMessageUser {

    private String userId;
    private String nickname;
    private String displayName;
    private String avatar;
    private String lastMessage;
    private long time;
    private int newCount;
    private boolean enabled;
    private boolean userAttrHigh;

    /**
     * The list's "mark all read" row: enabled, with an empty user id that matches no peer.
     */
    public PrivateMessageUser() {
        userId = "";
        enabled = true;
    }

    public PrivateMessageUser(JSONObject json) {
        // A null object leaves every field at its default: null strings, zero time and count, and
        // both flags false.
        if (json == null) {
            return;
        }
        // Absent string keys stay null through the null fallback, while missing numbers and flags
        // read as 0 and false.
        this.userId = json.optString("userId", null);
        this.nickname = json.optString("nickname", null);
        this.displayName = json.optString("displayName", null);
        this.avatar = json.optString("avatar", null);
        this.lastMessage = json.optString("lastMessage", null);
        this.time = json.optLong("time");
        this.newCount = json.optInt("newCount");
        this.enabled = json.optBoolean("enabled");
        this.userAttrHigh = json.optBoolean("userAttrHigh");
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getTime() {
        return time;
    }

    public int getNewCount() {
        return newCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isUserAttrHigh() {
        return userAttrHigh;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    /**
     * Gives the same stored avatar value as getAvatar.
     */
    public String getAvatarUrl() {
        return avatar;
    }

    /**
     * The AppUserInfo is built from this entry itself.
     */
    public AppUserInfo toAppUserInfo() {
        return new AppUserInfo(this);
    }

}
