/*
 * Holds a book-topic comment together with its author's name, avatar, levels and role flags. It is
 * read from server JSON and can also travel through a Parcel. The Parcel constructor must read
 * exactly what writeToParcel writes, in the same order. The only field that can change after
 * construction is the comment count.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A comment in a book topic, with its author's name, avatar and levels.
 */
public class AppUserTopicCommentInfo implements Parcelable {

    private String topicId;
    private String userId;
    private String nickName;
    private String avatar;
    private String title;
    private String content;
    private String imageUrl;
    private long time;
    private int type;
    private int commentCount;
    private int replyCount;
    private int topFlag;
    private int level;
    private int masterLevel;
    private int userLevel;
    private boolean author;
    private boolean self;
    private boolean vip;

    public AppUserTopicCommentInfo() {
    }

    /**
     * A null object leaves all strings null, all numbers 0 and all flags false.
     */
    public AppUserTopicCommentInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing string key gives null rather than an empty string.
        this.topicId = json.optString("topicId", null);
        this.userId = json.optString("userId", null);
        this.nickName = json.optString("nickName", null);
        this.avatar = json.optString("avatar", null);
        this.title = json.optString("title", null);
        this.content = json.optString("content", null);
        this.imageUrl = json.optString("imageUrl", null);
        // The time is read as a long and is 0 when missing.
        this.time = json.optLong("time");
        this.type = json.optInt("type");
        this.commentCount = json.optInt("commentCount");
        this.replyCount = json.optInt("replyCount");
        this.topFlag = json.optInt("topFlag");
        this.level = json.optInt("level");
        this.masterLevel = json.optInt("masterLevel");
        this.userLevel = json.optInt("userLevel");
        // The three flags are false when missing.
        this.author = json.optBoolean("author");
        this.self = json.optBoolean("self");
        this.vip = json.optBoolean("vip");
    }

    public String getTopicId() {
        return topicId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getTopFlag() {
        return topFlag;
    }

    public int getLevel() {
        return level;
    }

    public int getMasterLevel() {
        return masterLevel;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public boolean isAuthor() {
        return author;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isVip() {
        return vip;
    }

    /**
     * The only setter, so callers can update the shown count without rebuilding the object.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Returns the same field as getAvatar.
     */
    public String getAvatarUrl() {
        return avatar;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; the topic screen gets it as an
     * intent extra.
     */
    public AppUserTopicCommentInfo(Parcel in) {
        this.topicId = in.readString();
        this.userId = in.readString();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.imageUrl = in.readString();
        this.time = in.readLong();
        this.type = in.readInt();
        this.commentCount = in.readInt();
        this.replyCount = in.readInt();
        this.topFlag = in.readInt();
        this.level = in.readInt();
        this.masterLevel = in.readInt();
        this.userLevel = in.readInt();
        // The three flags travel as ints; any nonzero value reads as true.
        this.author = in.readInt() != 0;
        this.self = in.readInt() != 0;
        this.vip = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven strings, one long, seven ints from type through userLevel, then the three
        // flags as ints. Any change here must be mirrored in the Parcel constructor.
        dest.writeString(topicId);
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeInt(commentCount);
        dest.writeInt(replyCount);
        dest.writeInt(topFlag);
        dest.writeInt(level);
        dest.writeInt(masterLevel);
        dest.writeInt(userLevel);
        // Writes 1 or 0, matching the nonzero test on the read side.
        dest.writeInt(author ? 1 : 0);
        dest.writeInt(self ? 1 : 0);
        dest.writeInt(vip ? 1 : 0);
    }

    /**
     * Required by Parcelable; rebuilds an instance through the Parcel constructor.
     */
    public static final Parcelable.Creator<AppUserTopicCommentInfo> CREATOR = new Parcelable.Creator<AppUserTopicCommentInfo>() {
        @Override
        public AppUserTopicCommentInfo createFromParcel(Parcel in) {
            return new AppUserTopicCommentInfo(in);
        }

        @Override
        public AppUserTopicCommentInfo[] newArray(int size) {
            return new AppUserTopicCommentInfo[size];
        }
    };

}
