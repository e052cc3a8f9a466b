/*
 * Pairs a user id with a remark string and converts the pair to and from JSON and parcels. Only
 * the JSON constructor passes the pair to the inherited putValue. The Parcel constructor, the
 * no-arg constructor and the setters only set fields.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUserRemarkInfo extends SocialDataBase implements Parcelable {

    private String userId;

    private String remark;

    public static final Creator<AppUserRemarkInfo> CREATOR = new Creator<AppUserRemarkInfo>() {

        @Override
        public AppUserRemarkInfo createFromParcel(Parcel source) {
            return new AppUserRemarkInfo(source);
        }

        @Override
        public AppUserRemarkInfo[] newArray(int size) {
            return new AppUserRemarkInfo[size];
        }

    };

    public AppUserRemarkInfo() {

    }

    /**
     * Absent keys become empty strings through optString. The pair is handed to putValue only
     * after both fields are set.
     */
    public AppUserRemarkInfo(JSONObject json) {
        userId = json.optString("userId");
        remark = json.optString("remark");
        putValue(userId, remark);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads userId before remark, the same order writeToParcel writes them.
     */
    public AppUserRemarkInfo(Parcel in) {
        userId = in.readString();
        remark = in.readString();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(remark);
    }

}
