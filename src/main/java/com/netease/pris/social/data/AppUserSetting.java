/*
 * Holds six integer settings and converts them to and from JSON and parcels. JSON uses the field
 * names as keys, and the parcel stores the six ints in declaration order. friendAction and
 * routineMessage have no accessors here, so they are only carried through the two formats. ENABLED
 * and DISABLED give the two values a setting is compared against.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUserSetting extends SocialDataBase implements Parcelable {

    private int privateMessage;

    private int comment;

    private int friendAction;

    private int followed;

    private int routineMessage;

    private int receiveAllPrivateMessage;

    /**
     * Nothing in this class checks that a setting equals ENABLED or DISABLED, so any int passes
     * through unchanged.
     */
    public static int ENABLED = 1;

    public static int DISABLED = 0;

    public static final Creator<AppUserSetting> CREATOR = new Creator<AppUserSetting>() {

        @Override
        public AppUserSetting createFromParcel(Parcel source) {
            return new AppUserSetting(source);
        }

        @Override
        public AppUserSetting[] newArray(int size) {
            return new AppUserSetting[size];
        }

    };

    public AppUserSetting() {

    }

    /**
     * optInt gives 0 for an absent key, and 0 equals DISABLED, so a setting missing from the JSON
     * reads as disabled.
     */
    public AppUserSetting(JSONObject json) {
        privateMessage = json.optInt("privateMessage");
        comment = json.optInt("comment");
        friendAction = json.optInt("friendAction");
        followed = json.optInt("followed");
        routineMessage = json.optInt("routineMessage");
        receiveAllPrivateMessage = json.optInt("receiveAllPrivateMessage");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("privateMessage", privateMessage);
            json.put("comment", comment);
            json.put("friendAction", friendAction);
            json.put("followed", followed);
            json.put("routineMessage", routineMessage);
            json.put("receiveAllPrivateMessage", receiveAllPrivateMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The six reads follow the same order as writeToParcel. Swapping any two would silently
     * exchange settings, because every value is an int.
     */
    public AppUserSetting(Parcel in) {
        privateMessage = in.readInt();
        comment = in.readInt();
        friendAction = in.readInt();
        followed = in.readInt();
        routineMessage = in.readInt();
        receiveAllPrivateMessage = in.readInt();
    }

    public int getPrivateMessage() {
        return privateMessage;
    }

    public void setPrivateMessage(int privateMessage) {
        this.privateMessage = privateMessage;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public int getReceiveAllPrivateMessage() {
        return receiveAllPrivateMessage;
    }

    public void setReceiveAllPrivateMessage(int receiveAllPrivateMessage) {
        this.receiveAllPrivateMessage = receiveAllPrivateMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format that the Parcel constructor reads back.
        dest.writeInt(privateMessage);
        dest.writeInt(comment);
        dest.writeInt(friendAction);
        dest.writeInt(followed);
        dest.writeInt(routineMessage);
        dest.writeInt(receiveAllPrivateMessage);
    }

}
