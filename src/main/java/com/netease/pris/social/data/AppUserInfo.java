/*
 * Holds a full user record: id, account type, profile, remark, social, relation and level info,
 * urs and two extra strings. It also keeps a flag bit and book and highlight counts that exist
 * only locally. Several constructors build partial records from comments, messages and similar
 * types, filling only the id and a profile. The JSON constructor and toJson use the same keys, so
 * a parsed record can be stored as JSON and parsed again. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUserInfo extends SocialDataBase implements Parcelable {
    private String userId;

    private AppUserLevelInfo levelInfo;

    private AppUserProfileInfo profileInfo;

    private String remark;

    private int accountType;

    private AppUserSocialInfo socialInfo;

    private AppUserSocialRelationInfo socialRelInfo;

    /**
     * A bit field in which only bit 1 is used; setFlagged sets it and isFlagged tests it.
     */
    private int flags;

    private String urs;

    private String allBooks;

    private String allHighlights;

    /**
     * bookCount and highlightCount are set only through their setters and are not part of the JSON
     * or Parcel data.
     */
    private int bookCount;

    private int highlightCount;

    /**
     * remark takes the source's display name, which is the getValue result for its id. Converting
     * back and forth therefore keeps that value rather than a server remark.
     */
    public AppUserInfo(AppUserFriendFollowInfo info) {
        this.userId = info.getUserId();
        this.accountType = info.getAccountType();
        this.profileInfo = new AppUserProfileInfo(info.getNickname(),
                info.getAvatar(), info.getGender());
        this.remark = info.getDisplayName();
        this.socialInfo = info.getSocialInfo();
        this.socialRelInfo = info.getSocialRelInfo();
    }

    /**
     * Gender is 0 in these partial conversions. The action-remark and message constructors also
     * pass a null nickname.
     */
    public AppUserInfo(PrivateMessageUser user) {
        userId = user.getUserId();
        profileInfo = new AppUserProfileInfo(user.getNickname(),
                user.getAvatar(), 0);
    }

    public AppUserInfo(AppUserActionRemarkInfo info) {
        userId = info.getUserId();
        profileInfo = new AppUserProfileInfo(null, info.getAvatar(), 0);
    }

    public AppUserInfo(PrivateMessageInfo info) {
        userId = info.getUserId();
        profileInfo = new AppUserProfileInfo(null, info.getAvatar(), 0);
    }

    public AppUserInfo(AppUserCommentInfo info) {
        userId = info.getUserId();
        profileInfo = new AppUserProfileInfo(info.getNickName(), info.getAvatar(), 0);
    }

    public AppUserInfo(AppUserTopicCommentInfo info) {
        userId = info.getUserId();
        profileInfo = new AppUserProfileInfo(info.getNickName(), info.getAvatar(), 0);
    }

    public AppUserInfo(String userId, AppUserProfileInfo profileInfo) {
        this.userId = userId;
        this.profileInfo = profileInfo;

    }

    public AppUserInfo() {
    }

    /**
     * Missing string keys become empty strings and missing nested objects stay null. The flag bit
     * and the counts are never read from JSON.
     */
    public AppUserInfo(JSONObject jsonObj) {
        this.userId = jsonObj.optString("userId");
        this.accountType = jsonObj.optInt("accountType");
        this.urs = jsonObj.optString("urs");
        final JSONObject profileJson = jsonObj.optJSONObject("profileInfo");
        if (profileJson != null) {
            profileInfo = new AppUserProfileInfo(profileJson);
        }
        this.remark = jsonObj.optString("remark");

        final JSONObject socialJson = jsonObj.optJSONObject("socialInfo");
        if (socialJson != null) {
            socialInfo = new AppUserSocialInfo(socialJson);
        }

        final JSONObject relInfoJson = jsonObj.optJSONObject("socialRelInfo");
        if (relInfoJson != null) {
            socialRelInfo = new AppUserSocialRelationInfo(relInfoJson);
        }

        final JSONObject level = jsonObj.optJSONObject("levelInfo");
        if (level != null) {
            levelInfo = new AppUserLevelInfo(level);
        }

        this.allBooks = jsonObj.optString("allBooks");
        this.allHighlights = jsonObj.optString("allHighlights");
    }

    /**
     * Writes the keys the JSON constructor reads and skips null nested objects. org.json's put
     * with a null value removes the key, so a null string such as remark is left out.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("accountType", accountType);
            if (profileInfo != null) {
                object.put("profileInfo", profileInfo.toJson());
            }
            object.put("remark", remark);
            if (socialInfo != null) {
                object.put("socialInfo", socialInfo.toJson());
            }
            if (socialRelInfo != null) {
                object.put("socialRelInfo", socialRelInfo.toJson());
            }
            if (levelInfo != null) {
                object.put("levelInfo", levelInfo.toJson());
            }
            object.put("urs", urs);
            object.put("allBooks", allBooks);
            object.put("allHighlights", allHighlights);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public AppUserLevelInfo getLevelInfo() {
        return levelInfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    public int getAccountType() {
        return accountType;
    }

    public AppUserProfileInfo getProfileInfo() {
        return profileInfo;
    }

    public String getDisplayName() {
        return getValue(userId);
    }

    public String getAllBooks() {
        return allBooks;
    }

    public String getAllHighlights() {
        return allHighlights;
    }

    /**
     * Uses the nickname only when the getValue result is empty and a profile exists. With no
     * profile it returns that result unchanged, so a null profile and "" give "".
     */
    public String getName() {
        final String name = getValue(userId);
        return TextUtils.isEmpty(name) && profileInfo != null ? profileInfo
                .getNickname() : name;
    }

    public AppUserSocialInfo getSocialInfo() {
        return socialInfo;
    }

    public AppUserSocialRelationInfo getSocialRelInfo() {
        return socialRelInfo;
    }

    public void setProfileInfo(AppUserProfileInfo info) {
        this.profileInfo = info;
    }

    public int getBookCount() {
        return bookCount;
    }

    public int getHighlightCount() {
        return highlightCount;
    }

    public String getUrs() {
        return urs;
    }

    /**
     * Only ever sets the flag: passing false does not clear it once it is set.
     */
    public void setFlagged(boolean flag) {
        if (flag) {
            flags = 1;
        }
    }

    public void setHighlightCount(int count) {
        highlightCount = count;
    }

    public void setBookCount(int count) {
        bookCount = count;
    }

    public boolean isFlagged() {
        return (flags & 1) != 0;
    }

    /**
     * Counts as visible when no social info is loaded; otherwise it returns
     * socialInfo.isBelowLevelSix.
     */
    public boolean isSocialVisible() {
        return socialInfo != null ? socialInfo.isBelowLevelSix() : true;
    }

    public static final Parcelable.Creator<AppUserInfo> CREATOR = new Parcelable.Creator<AppUserInfo>() {
        @Override
        public AppUserInfo createFromParcel(Parcel arg0) {
            return new AppUserInfo(arg0);
        }

        @Override
        public AppUserInfo[] newArray(int arg0) {
            return new AppUserInfo[arg0];
        }
    };

    /**
     * Reads fields in writeToParcel order. Each nested object uses its own class loader, and a
     * null one comes back as null.
     */
    public AppUserInfo(Parcel parcel) {
        userId = parcel.readString();
        accountType = parcel.readInt();
        levelInfo = parcel.readParcelable(AppUserLevelInfo.class
                .getClassLoader());
        profileInfo = parcel.readParcelable(AppUserProfileInfo.class
                .getClassLoader());
        remark = parcel.readString();
        socialInfo = parcel.readParcelable(AppUserSocialInfo.class
                .getClassLoader());
        socialRelInfo = parcel.readParcelable(AppUserSocialRelationInfo.class
                .getClassLoader());
        flags = parcel.readInt();
        urs = parcel.readString();
        allBooks = parcel.readString();
        allHighlights = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(accountType);
        dest.writeParcelable(levelInfo, flags);
        dest.writeParcelable(profileInfo, flags);
        dest.writeString(remark);
        dest.writeParcelable(socialInfo, flags);
        dest.writeParcelable(socialRelInfo, flags);
        // this.flags is needed because the method's flags parameter, which holds only the
        // Parcelable write flags, hides the field.
        dest.writeInt(this.flags);
        dest.writeString(urs);
        dest.writeString(allBooks);
        dest.writeString(allHighlights);
    }
}
