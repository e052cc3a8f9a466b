/*
 * Extends the friend or follow record with a friend id, screen name, formatted name, type, extra
 * text, status, note and a checked flag used for list selection. A status of 1 means active. The
 * flat-JSON constructor forces that value, while the wrapper constructor reads status from the
 * server object. It parcels its own fields after the parent's and is also Serializable.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.template.ImageUrls;

import java.io.Serializable;

import org.json.JSONObject;

public class AppUserFriends extends AppUserFriendFollowInfo implements Serializable {

    private static final long serialVersionUID = 3347341245888187307L;

    private String friendId;

    private String screenName;

    private String formattedName;

    /**
     * Defaults to 2 and changes only through setType or a Parcel.
     */
    private int type = 2;

    private String extra;

    private int status;

    private String note;

    private boolean checked;

    /**
     * Takes every parent field from info. The subclass fields stay at their defaults, so status is
     * 0 and isActive is false until they are set.
     */
    public AppUserFriends(AppUserFriendFollowInfo info) {
        super.copyFrom(info);
    }

    /**
     * status is always taken from the other record, but parent fields are copied only when that
     * status is 1. For example, from.status 0 marks this record inactive and keeps its old name
     * and avatar. friendId, screenName and the other subclass fields are never copied.
     */
    public void updateFrom(AppUserFriends from) {
        this.status = from.getStatus();
        if (this.status == 1) {
            super.copyFrom(from);
        }
    }

    public AppUserFriends(JSONObject jsonObj) {
        // The user data sits under the info key and is read as a flat object. If info is missing,
        // the parent fields stay at their defaults.
        super(jsonObj.optJSONObject("info"), 1);
        this.friendId = jsonObj.optString("id");
        this.status = jsonObj.optInt("status");
    }

    public AppUserFriends(JSONObject jsonObj, int type) {
        // The user data is the object itself, and the record is set active without reading any
        // status key.
        super(jsonObj, 0);
        this.screenName = jsonObj.optString("screenname");
        this.status = 1;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String uuid) {
        this.friendId = uuid;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Returns the stored value passed through ImageUrls.encryptHex, not the raw string.
     */
    public String getFormattedName() {
        return ImageUrls.encryptHex(formattedName);
    }

    public void setFormattedName(String formattedName) {
        this.formattedName = formattedName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getStatus() {
        return status;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public AppUserFriends() {
    }

    public static final Parcelable.Creator<AppUserFriends> CREATOR = new Parcelable.Creator<AppUserFriends>() {
        @Override
        public AppUserFriends createFromParcel(Parcel in) {
            return new AppUserFriends(in);
        }

        @Override
        public AppUserFriends[] newArray(int size) {
            return new AppUserFriends[size];
        }
    };

    /**
     * super(parcel) must run first because the parent's fields come before these in the Parcel.
     */
    public AppUserFriends(Parcel parcel) {
        super(parcel);
        friendId = parcel.readString();
        screenName = parcel.readString();
        formattedName = parcel.readString();
        type = parcel.readInt();
        extra = parcel.readString();
        status = parcel.readInt();
        note = parcel.readString();
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public boolean isActive() {
        return getStatus() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first to match the read order of the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(friendId);
        dest.writeString(screenName);
        dest.writeString(formattedName);
        dest.writeInt(type);
        dest.writeString(extra);
        dest.writeInt(status);
        dest.writeString(note);
    }
}
