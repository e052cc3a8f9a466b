/*
 * Stores a follow relation as bit flags in one int, and converts it to and from JSON and parcels.
 * isFollowing tests bit 0 alone, and isMutualFollow needs both bit 0 and bit 1. Higher bits pass
 * through serialization but are ignored by both checks.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUserSocialRelationInfo extends SocialDataBase implements Parcelable {

    private int followType;

    public static final Creator<AppUserSocialRelationInfo> CREATOR = new Creator<AppUserSocialRelationInfo>() {

        @Override
        public AppUserSocialRelationInfo createFromParcel(Parcel source) {
            return new AppUserSocialRelationInfo(source);
        }

        @Override
        public AppUserSocialRelationInfo[] newArray(int size) {
            return new AppUserSocialRelationInfo[size];
        }

    };

    public AppUserSocialRelationInfo() {

    }

    /**
     * An absent key gives 0, meaning no flags are set, so both checks return false.
     */
    public AppUserSocialRelationInfo(JSONObject json) {
        followType = json.optInt("followType");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("followType", followType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public AppUserSocialRelationInfo(Parcel in) {
        followType = in.readInt();
    }

    /**
     * 是否关注了我
     */
    public boolean isFollowing() {
        // Only bit 0 is tested. For example, 1 and 3 give true, while 2 gives false.
        return ((followType & 1) == 1);
    }

    /**
     * 是否互相关注
     */
    public boolean isMutualFollow() {
        // Both low bits must be set. For example, 3 and 7 give true, while 1 and 2 give false.
        return ((followType & 3) == 3);
    }

    public void setFollowType(int followType){
        this.followType=followType;
    }
    public int getFollowType() {
        return followType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(followType);
    }

}
