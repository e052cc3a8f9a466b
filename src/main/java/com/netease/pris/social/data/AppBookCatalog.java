/*
 * Holds one catalog entry, made of a nesting level and a title, read from JSON keys "l" and
 * "title" or from a Parcel in the order writeToParcel writes them.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AppBookCatalog extends SocialDataBase implements Parcelable {
    
    /**
     * The default of 1 applies only to the no-argument constructor; the JSON constructor stores 0
     * when "l" is missing, because optInt defaults to 0.
     */
    private int level = 1;
    private String title;

    public AppBookCatalog() {
    }
    
    public AppBookCatalog(Parcel in) {
        this.level = in.readInt();
        this.title = in.readString();
    }

    public AppBookCatalog(JSONObject jsonObject) {
        this.level = jsonObject.optInt("l");
        this.title = jsonObject.optString("title");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Level and then title; the Parcel constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeString(this.title);
    }

    public static final Parcelable.Creator<AppBookCatalog> CREATOR = new Parcelable.Creator<AppBookCatalog>() {

        @Override
        public AppBookCatalog createFromParcel(Parcel in) {
            return new AppBookCatalog(in);
        }

        @Override
        public AppBookCatalog[] newArray(int size) {
            return new AppBookCatalog[size];
        }
    };
}
