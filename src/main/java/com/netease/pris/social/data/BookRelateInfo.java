/*
 * Holds whether the current user has subscribed to an uploaded book and whether it is in their
 * space. It is read from JSON, or from a Parcel, where the two flags travel as ints.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;

/**
 * How an uploaded book relates to the current user.
 */
public class BookRelateInfo implements Parcelable {

    private String bookId;
    private boolean subscribed;
    private boolean inMySpace;

    public BookRelateInfo() {
    }

    public BookRelateInfo(JSONObject json) {
        // A null object leaves bookId null and both flags false.
        if (json == null) {
            return;
        }
        this.bookId = json.optString("bookId", null);
        this.subscribed = json.optBoolean("subscribed");
        // Both flags are false when their keys are missing.
        this.inMySpace = json.optBoolean("inMySpace");
    }

    public String getBookId() {
        return bookId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isInMySpace() {
        return inMySpace;
    }


    /**
     * Reads the string and then two ints, in writeToParcel's order; any nonzero int reads as true.
     */
    protected BookRelateInfo(Parcel in) {
        this.bookId = in.readString();
        this.subscribed = in.readInt() != 0;
        this.inMySpace = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        // Writes 1 or 0 for each flag, in the order the Parcel constructor reads them.
        dest.writeInt(subscribed ? 1 : 0);
        dest.writeInt(inMySpace ? 1 : 0);
    }

    public static final Parcelable.Creator<BookRelateInfo> CREATOR = new Parcelable.Creator<BookRelateInfo>() {
        @Override
        public BookRelateInfo createFromParcel(Parcel in) {
            return new BookRelateInfo(in);
        }

        @Override
        public BookRelateInfo[] newArray(int size) {
            return new BookRelateInfo[size];
        }
    };
}
