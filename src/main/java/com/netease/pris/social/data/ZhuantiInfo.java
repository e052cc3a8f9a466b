/*
 * Holds a topic's id, title, cover and url, read from a JSON object and carried between Android
 * components as a Parcelable. The Parcel constructor must read the four strings in the order
 * writeToParcel writes them.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;

/**
 * A special topic (zhuanti) referred to by an action.
 */
public class ZhuantiInfo implements Parcelable {

    private String id;
    private String title;
    private String cover;
    private String url;

    public ZhuantiInfo() {
    }

    public ZhuantiInfo(JSONObject json) {
        // With a null object all four fields stay null.
        if (json == null) {
            return;
        }
        // Absent keys become null, not empty strings, through the null fallback.
        this.id = json.optString("id", null);
        this.title = json.optString("title", null);
        this.cover = json.optString("cover", null);
        this.url = json.optString("url", null);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }


    protected ZhuantiInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.cover = in.readString();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        // Nothing written is a file descriptor, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<ZhuantiInfo> CREATOR = new Parcelable.Creator<ZhuantiInfo>() {
        @Override
        public ZhuantiInfo createFromParcel(Parcel in) {
            return new ZhuantiInfo(in);
        }

        @Override
        public ZhuantiInfo[] newArray(int size) {
            return new ZhuantiInfo[size];
        }
    };
}
