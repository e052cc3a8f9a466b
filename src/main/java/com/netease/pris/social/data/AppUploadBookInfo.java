/*
 * Holds one page of a user's uploaded books, the related-book records that come with them, and the
 * "next" value from the same response. Both arrays come from JSON lists or from a Parcel. A key
 * that is absent leaves the array null, and writeToParcel and the Parcel constructor carry the
 * arrays and then next in the same order.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUploadBookInfo extends SocialDataBase implements Parcelable {

    private BookInfo[] books;
    private BookRelateInfo[] relatedBooks;
    private String next;

    public AppUploadBookInfo() {
    }
    
    public AppUploadBookInfo(JSONObject jsonObject) {
        // A missing key leaves books null, while an empty list yields a zero-length array, so
        // callers must handle both.
        final JSONArray uploadbooks = jsonObject.optJSONArray("uploadbooklist");
        if (uploadbooks != null) {
            final int n = uploadbooks.length();
            this.books = new BookInfo[n];
            for (int i = 0; i < n; i++) {
                // Each element is expected to be a JSON object, since optJSONObject returns null
                // for any other kind of value.
                this.books[i] = new BookInfo(uploadbooks.optJSONObject(i));
            }
        }
        final JSONArray bookrelateList = jsonObject.optJSONArray("uploadbookrelatelist");
        if (bookrelateList != null) {
            final int n = bookrelateList.length();
            this.relatedBooks = new BookRelateInfo[n];
            for (int i = 0; i < n; i++) {
                this.relatedBooks[i] = new BookRelateInfo(bookrelateList.optJSONObject(i));
            }
        }
        // Becomes "" when the response has no "next" key.
        this.next = jsonObject.optString("next");
    }

    /**
     * Reads in writeToParcel order: books, related books, then next.
     */
    public AppUploadBookInfo(Parcel in) {
        // the parcel returns a Parcelable[], so copy into typed arrays
        final Parcelable[] bookArray = in.readParcelableArray(BookInfo.class.getClassLoader());
        // A null written array comes back as null and is kept as null; otherwise the copy into a
        // BookInfo[] requires every element to be a BookInfo.
        this.books = bookArray == null ? null
                : Arrays.copyOf(bookArray, bookArray.length, BookInfo[].class);
        final Parcelable[] relatedArray = in.readParcelableArray(BookRelateInfo.class.getClassLoader());
        this.relatedBooks = relatedArray == null ? null
                : Arrays.copyOf(relatedArray, relatedArray.length, BookRelateInfo[].class);
        this.next = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(this.books, flags);
        dest.writeParcelableArray(this.relatedBooks, flags);
        dest.writeString(this.next);
    }

    public static final Parcelable.Creator<AppUploadBookInfo> CREATOR = new Parcelable.Creator<AppUploadBookInfo>() {

        @Override
        public AppUploadBookInfo createFromParcel(Parcel in) {
            return new AppUploadBookInfo(in);
        }

        @Override
        public AppUploadBookInfo[] newArray(int size) {
            return new AppUploadBookInfo[size];
        }
    };

    /**
     * The getters return the internal arrays themselves, so changes to their elements by a caller
     * are visible in this object.
     */
    public BookInfo[] getBooks() {
        return books;
    }

    public BookRelateInfo[] getRelatedBooks() {
        return relatedBooks;
    }
    
    public String getNext() {
        return next;
    }
    
}
