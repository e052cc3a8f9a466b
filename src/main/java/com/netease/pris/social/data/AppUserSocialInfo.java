/*
 * Holds a user's social counts, a numeric attribute level, and certification and description
 * strings, with JSON and parcel conversion. The JSON keys match the field names, and the parcel
 * order is the declaration order. The level checks isPrivileged and isBelowLevelSix both read
 * userAttr. commentCount has no getter here and only travels through serialization.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUserSocialInfo extends SocialDataBase implements Parcelable {

    private int friendCount;

    private int followerCount;

    private int commentCount;

    private int actionCount;

    private int userAttr;

    private String userCert;

    private String userDesc;

    public static final Creator<AppUserSocialInfo> CREATOR = new Creator<AppUserSocialInfo>() {

        @Override
        public AppUserSocialInfo createFromParcel(Parcel source) {
            return new AppUserSocialInfo(source);
        }

        @Override
        public AppUserSocialInfo[] newArray(int size) {
            return new AppUserSocialInfo[size];
        }

    };

    public AppUserSocialInfo() {

    }

    /**
     * Absent numeric keys give 0 and absent strings give empty strings, so a sparse object yields
     * a user with zero counts and level 0.
     */
    public AppUserSocialInfo(JSONObject json) {
        friendCount = json.optInt("friendCount");
        followerCount = json.optInt("followerCount");
        commentCount = json.optInt("commentCount");
        actionCount = json.optInt("actionCount");
        userAttr = json.optInt("userAttr");
        userCert = json.optString("userCert");
        userDesc = json.optString("userDesc");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("friendCount", friendCount);
            json.put("followerCount", followerCount);
            json.put("commentCount", commentCount);
            json.put("actionCount", actionCount);
            json.put("userAttr", userAttr);
            json.put("userCert", userCert);
            json.put("userDesc", userDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Five ints and then two strings, in the same order writeToParcel writes them.
     */
    public AppUserSocialInfo(Parcel in) {
        friendCount = in.readInt();
        followerCount = in.readInt();
        commentCount = in.readInt();
        actionCount = in.readInt();
        userAttr = in.readInt();
        userCert = in.readString();
        userDesc = in.readString();
    }

    public int getFriendCount() {
        return friendCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getActionCount() {
        return actionCount;
    }

    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    public int getUserAttr() {
        return userAttr;
    }

    public String getUserCert() {
        return userCert;
    }

    /**
     * Both checks read userAttr and can both be true. For example, 5 is privileged and below six,
     * 6 is privileged only, and 4 is below six only.
     */
    public boolean isPrivileged() {
        return userAttr >= 5;
    }

    /**
     * Returns the same field as getUserCert.
     */
    public String getUserCertification() {
        return userCert;
    }

    public boolean isBelowLevelSix() {
        return userAttr < 6;
    }

    public String getUserDesc() {
        return userDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(friendCount);
        dest.writeInt(followerCount);
        dest.writeInt(commentCount);
        dest.writeInt(actionCount);
        dest.writeInt(userAttr);
        dest.writeString(userCert);
        dest.writeString(userDesc);
    }

}
