/*
 * Wraps one monthly-package JSON object. The package's own values are read through a BaoyueInfo
 * built from that object, and each object in its books array becomes a BookInfo. The object's text
 * is kept so that parceling writes only that string and unparceling reruns the same constructor,
 * which rebuilds every derived field from scratch.
 */
package com.netease.pris.atom;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.social.data.BookInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A monthly package ("baoyue") as the store describes it: price, value, books, and the encoded
 * time left that BaoyueInfo reads.
 */
public class PRISBaoYue implements Parcelable {

    private final String json;

    private final BaoyueInfo info;

    private final List<BookInfo> bookInfos = new ArrayList<BookInfo>();

    private String shareBook;

    public PRISBaoYue(JSONObject object) {
        json = object.toString();
        info = new BaoyueInfo(object);
        JSONArray books = object.optJSONArray("books");
        if (books != null) {
            // Entries that are not JSON objects are skipped, so the book list can be shorter than
            // the array.
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.optJSONObject(i);
                if (book != null) {
                    // The check repeats for each book until one gives a title, so a first book
                    // lacking a title is passed over; the field stays null when no book has one.
                    if (shareBook == null) {
                        shareBook = book.optString("title", null);
                    }
                    bookInfos.add(new BookInfo(book));
                }
            }
        }
    }

    public String getId() {
        return info.id;
    }

    public String getTitle() {
        return info.title;
    }

    public String getCover() {
        return info.cover;
    }

    public String getSummary() {
        return info.summary;
    }

    public String getDiscount() {
        return info.discount;
    }

    /**
     * In fen (1/100 yuan).
     */
    public int getPrice() {
        return info.price;
    }

    public int getTotalValue() {
        return info.totalValue;
    }

    public int getCount() {
        return info.count;
    }

    public int getSubscribed() {
        return info.subscribed;
    }

    /**
     * A package the user put together himself (type 1), sorted apart from the store's.
     */
    public boolean isCustomType() {
        return info.baoyueType == 1;
    }

    public boolean isValid() {
        return info.isValid();
    }

    public long getRemainMillis() {
        return info.getRemainingMillis();
    }

    /**
     * The list itself is returned, not a copy, so changes made by a caller show in later calls.
     */
    public List<BookInfo> getBookInfos() {
        return bookInfos;
    }

    /**
     * The title of the package's first book, for the share text.
     */
    public String getShareBook() {
        return shareBook;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Parcelable.Creator<PRISBaoYue> CREATOR = new Parcelable.Creator<PRISBaoYue>() {
        public PRISBaoYue createFromParcel(Parcel in) {
            try {
                // Text that does not parse as JSON gives a null entry rather than an exception, so
                // code reading this parcel must allow for null.
                return new PRISBaoYue(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return null;
            }
        }

        public PRISBaoYue[] newArray(int size) {
            return new PRISBaoYue[size];
        }
    };
}
