/*
 * Describes a user in a friend or follow list: id, account type, nickname, remark, avatar, gender,
 * and optional social and relation details. It can be filled from an AppUserInfo, from a Parcel,
 * from a JSON object with nested socialInfo and socialRelInfo objects, or from a flat JSON object.
 * It converts back to AppUserInfo through toUserInfo. copyFrom lets the subclass take over all
 * these fields from another instance.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.pris.template.ImageUrls;

import org.json.JSONObject;

public class AppUserFriendFollowInfo extends SocialDataBase implements Parcelable {

    private String userId;

    private String nickname;

    private String remark;

    private String avatar;

    private int gender;

    private int accountType;

    private AppUserSocialInfo socialInfo;

    private AppUserSocialRelationInfo socialRelInfo;

    /**
     * Nickname, avatar and gender stay at their defaults when the user has no profile info. remark
     * takes the user's display name (the getValue result for the id), not a server remark.
     */
    public AppUserFriendFollowInfo(AppUserInfo info) {
        userId = info.getUserId();
        accountType = info.getAccountType();
        AppUserProfileInfo profileInfo = info.getProfileInfo();

        if (profileInfo != null){
            nickname = profileInfo.getNickname();
            avatar = profileInfo.getAvatar();
            gender = profileInfo.getGender();
        }

        remark = info.getDisplayName();
        socialInfo = info.getSocialInfo();
        socialRelInfo = info.getSocialRelInfo();
    }

    /**
     * Copies field by field. The social and relation objects are assigned by reference, so both
     * instances then share the same nested objects. Fields of a subclass are not touched.
     */
    public void copyFrom(AppUserFriendFollowInfo from) {
        userId = from.userId;
        accountType = from.accountType;
        nickname = from.nickname;
        remark = from.remark;
        avatar = from.avatar;
        gender = from.gender;
        socialInfo = from.socialInfo;
        socialRelInfo = from.socialRelInfo;
    }

    public AppUserFriendFollowInfo() {
    }

    /**
     * Expects a non-null object. Social and relation data come from nested objects and stay null
     * when those keys are missing or hold no object.
     */
    public AppUserFriendFollowInfo(JSONObject jsonObj) {
        this.userId = jsonObj.optString("userId");
        this.accountType = jsonObj.optInt("accountType");
        this.nickname = jsonObj.optString("nickname");
        this.remark = jsonObj.optString("remark");
        this.avatar = jsonObj.optString("avatar");
        this.gender = jsonObj.optInt("gender");

        final JSONObject socialJson = jsonObj.optJSONObject("socialInfo");
        if (socialJson != null) {
            socialInfo = new AppUserSocialInfo(socialJson);
        }

        final JSONObject relInfoJson = jsonObj.optJSONObject("socialRelInfo");

        if (relInfoJson != null) {
            socialRelInfo = new AppUserSocialRelationInfo(relInfoJson);
        }
    }

    // Social fields are read from the same flat object here, not from nested ones
    public AppUserFriendFollowInfo(JSONObject jsonObj, int unlessOkey) {
        // A null object leaves every field at its default instead of throwing.
        if (jsonObj != null) {
            this.userId = jsonObj.optString("userId");
            this.accountType = jsonObj.optInt("accountType");
            this.nickname = jsonObj.optString("nickname");
            this.remark = jsonObj.optString("remark");
            this.avatar = jsonObj.optString("avatar");
            this.gender = jsonObj.optInt("gender");

            // Whether a key is present decides which parts are built. For example,
            // {"userId":"1","userAttr":3} yields social info, while {"userId":"1"} leaves it null.
            if (jsonObj.opt("userAttr") != null) {
                socialInfo = new AppUserSocialInfo(jsonObj);
            }

            if (jsonObj.opt("followType") != null) {
                socialRelInfo = new AppUserSocialRelationInfo(jsonObj);
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public AppUserInfo toUserInfo() {
        return new AppUserInfo(this);
    }

    public AppUserSocialInfo getSocialInfo() {
        return socialInfo;
    }

    public AppUserSocialRelationInfo getSocialRelInfo() {
        return socialRelInfo;
    }

    public void setSocialRelInfo(AppUserSocialRelationInfo info) {
        this.socialRelInfo = info;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Returns the getValue result for the user id, which may be empty.
     */
    public String getDisplayName() {
        return getValue(userId);
    }

    /**
     * Falls back to the nickname when the getValue result is null or empty.
     */
    public String getName() {
        final String name = getValue(userId);
        return TextUtils.isEmpty(name) ? nickname:name;
    }

    public String getAvatarUrl() {
        return ImageUrls.encryptHex(avatar);
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    /**
     * False when no relation info was loaded; otherwise it returns the relation's isFollowing
     * result.
     */
    public boolean isFollowed() {
        return socialRelInfo != null ? socialRelInfo.isFollowing() : false;
    }

    public static final Parcelable.Creator<AppUserFriendFollowInfo> CREATOR = new Parcelable.Creator<AppUserFriendFollowInfo>() {
        @Override
        public AppUserFriendFollowInfo createFromParcel(Parcel in) {
            return new AppUserFriendFollowInfo(in);
        }

        @Override
        public AppUserFriendFollowInfo[] newArray(int size) {
            return new AppUserFriendFollowInfo[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes. AppUserFriends goes on reading right after these
     * fields, so any change here also shifts its fields.
     */
    public AppUserFriendFollowInfo(Parcel parcel) {
        userId = parcel.readString();
        accountType = parcel.readInt();
        nickname = parcel.readString();
        remark = parcel.readString();
        avatar = parcel.readString();
        gender = parcel.readInt();
        socialInfo = parcel.readParcelable(AppUserSocialInfo.class.getClassLoader());
        socialRelInfo = parcel.readParcelable(AppUserSocialRelationInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nested objects go through writeParcelable, so a null one is restored as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(accountType);
        dest.writeString(nickname);
        dest.writeString(remark);
        dest.writeString(avatar);
        dest.writeInt(gender);
        dest.writeParcelable(socialInfo, flags);
        dest.writeParcelable(socialRelInfo, flags);
    }

}
