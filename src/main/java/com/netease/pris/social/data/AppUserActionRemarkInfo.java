/*
 * Holds one user's action on an activity entry: action id, user id, avatar and action type from
 * JSON, plus the entry's title and type. The title and type are copied in afterwards by
 * applyActionInfo from the owning AppActionInfo. A JSON-built instance therefore has a null title
 * and type 0 until that call, while the Parcel path carries all six fields in the order
 * writeToParcel writes them.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.template.ImageUrls;

import org.json.JSONObject;

public class AppUserActionRemarkInfo extends SocialDataBase  implements Parcelable {

    private String actionId;
    private String userId;
    private String avatar;
    private int actionType;
    private String title;
    private int actionInfoType;

    public AppUserActionRemarkInfo() {
    }

    /**
     * The JSON supplies only the four user and action fields; title and actionInfoType are left
     * for applyActionInfo.
     */
    public AppUserActionRemarkInfo(JSONObject jsonObject) {
        this.actionId = jsonObject.optString("actionId");
        this.userId  = jsonObject.optString("userId");
        this.avatar = jsonObject.optString("avatar");
        this.actionType = jsonObject.optInt("actionType");
    }

    public AppUserActionRemarkInfo(Parcel in) {
        this.actionId = in.readString();
        this.userId = in.readString();
        this.avatar = in.readString();
        this.actionType = in.readInt();
        this.title = in.readString();
        this.actionInfoType = in.readInt();
    }

    /**
     * Copies the owner's current title and type, so the owner's payload must be set first;
     * AppActionInfo.parseFrom calls this for each remark after parsing its payload.
     */
    public void applyActionInfo(AppActionInfo actionInfo) {
        this.title = actionInfo.getTitle();
        this.actionInfoType = actionInfo.getActionInfoType();
    }

    /**
     * Builds an AppUserInfo from this remark so the acting user can be handled like other user
     * records.
     */
    public AppUserInfo toUserInfo() {
        return new AppUserInfo(this);
    }

    public String getTitle() {
        return title;
    }

    public int getActionInfoType() {
        return actionInfoType;
    }

    public String getActionId() {
        return actionId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the stored avatar passed through ImageUrls.encryptHex, whereas getAvatar returns the
     * stored value unchanged.
     */
    public String getAvatarUrl() {
        return ImageUrls.encryptHex(avatar);
    }

    public String getAvatar() {
        return avatar;
    }

    public int getActionType() {
        return actionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Six fields in the same order the Parcel constructor reads them; title and actionInfoType are
     * included because JSON never supplies them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.actionId);
        dest.writeString(this.userId);
        dest.writeString(this.avatar);
        dest.writeInt(this.actionType);
        dest.writeString(this.title);
        dest.writeInt(this.actionInfoType);
    }

    public static final Parcelable.Creator<AppUserActionRemarkInfo> CREATOR = new Parcelable.Creator<AppUserActionRemarkInfo>() {

        @Override
        public AppUserActionRemarkInfo createFromParcel(Parcel in) {
            return new AppUserActionRemarkInfo(in);
        }

        @Override
        public AppUserActionRemarkInfo[] newArray(int size) {
            return new AppUserActionRemarkInfo[size];
        }
    };
}
