/*
 * Describes a book for the social pages, built from server JSON, from a shelf Subscribe, or from a
 * Parcel. When built from a Subscribe, that object is kept and handed back by toSubscribe;
 * otherwise toSubscribe makes a fresh Subscribe from the fields on each call. The Parcel
 * constructor and writeToParcel keep the same field order. The kept Subscribe is not parcelled, so
 * an unparcelled copy builds a new one. setLastBookTagTime keeps modifyTime no earlier than the
 * newest tag time.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.atom.data.Subscribe;

import org.json.JSONObject;

/**
 * A book as the social pages show it (shared, uploaded or noted books): its descriptive fields,
 * counts, the sharer and its state flags. Built from server JSON or from a shelf Subscribe.
 */
public class BookInfo implements Parcelable {

    private String bookId;
    private String subscribeId;
    private String title;
    private String author;
    private String category;
    private String coverUrl;
    private String summary;
    private long size;
    private int downloadTimes;
    private int accessTimes;
    private float rank;
    private String sharerUserId;
    private String sharerName;
    private int noteCount;
    private int bookTagCount;
    private long modifyTime;
    private long lastBookTagTime;
    private long firstPay;
    private boolean defaultPic;
    private boolean deleted;
    private boolean privacy;
    private boolean reduce;
    private boolean sales;
    private boolean share;
    private boolean upload;
    /**
     * Set only by the Subscribe constructor and not written to a Parcel.
     */
    private Subscribe subscribe;

    /**
     * The JSON object must not be null. The cover comes from the key "cover". lastBookTagTime is
     * not read from JSON and starts at 0.
     */
    public BookInfo(JSONObject json) {
        bookId = json.optString("bookId", null);
        // Falls back to bookId when the key is missing: {"bookId":"b1"} gives "b1" for both. With
        // neither key present, both are null.
        subscribeId = json.optString("subscribeId", bookId);
        title = json.optString("title", null);
        author = json.optString("author", null);
        category = json.optString("category", null);
        coverUrl = json.optString("cover", null);
        summary = json.optString("summary", null);
        size = json.optLong("size");
        downloadTimes = json.optInt("downloadTimes");
        accessTimes = json.optInt("accessTimes");
        // Read as a double with a fallback of 0, then narrowed to float.
        rank = (float) json.optDouble("rank", 0);
        sharerUserId = json.optString("sharerUserId", null);
        sharerName = json.optString("sharerName", null);
        noteCount = json.optInt("noteCount");
        bookTagCount = json.optInt("bookTagCount");
        modifyTime = json.optLong("modifyTime");
        firstPay = json.optLong("firstPay");
        defaultPic = json.optBoolean("defaultPic");
        deleted = json.optBoolean("deleted");
        privacy = json.optBoolean("privacy");
        reduce = json.optBoolean("reduce");
        sales = json.optBoolean("sales");
        share = json.optBoolean("share");
        upload = json.optBoolean("upload");
    }

    /**
     * A book on the shelf; getSubscribe() then returns it.
     */
    public BookInfo(Subscribe subscribe) {
        // bookId and subscribeId both take the Subscribe's id. Download count, sharer, note and
        // tag counts, times and flags stay at 0, null or false.
        this.subscribe = subscribe;
        bookId = subscribe.getId();
        subscribeId = subscribe.getId();
        title = subscribe.getTitle();
        author = subscribe.getBookAuthor();
        category = subscribe.getCategory();
        coverUrl = subscribe.getLink_ConverThumbnail();
        summary = subscribe.getSummary();
        size = subscribe.getBookSize();
        accessTimes = subscribe.getAccessTimes();
        rank = subscribe.getRank();
    }

    /**
     * Reads in writeToParcel's order, with the seven flags packed as one boolean array at the end.
     */
    protected BookInfo(Parcel in) {
        bookId = in.readString();
        subscribeId = in.readString();
        title = in.readString();
        author = in.readString();
        category = in.readString();
        coverUrl = in.readString();
        summary = in.readString();
        size = in.readLong();
        downloadTimes = in.readInt();
        accessTimes = in.readInt();
        rank = in.readFloat();
        sharerUserId = in.readString();
        sharerName = in.readString();
        noteCount = in.readInt();
        bookTagCount = in.readInt();
        modifyTime = in.readLong();
        lastBookTagTime = in.readLong();
        firstPay = in.readLong();
        // The array must be sized 7 to match what writeToParcel writes. Index 0 is defaultPic and
        // index 6 is upload, in declaration order.
        boolean[] flags = new boolean[7];
        in.readBooleanArray(flags);
        defaultPic = flags[0];
        deleted = flags[1];
        privacy = flags[2];
        reduce = flags[3];
        sales = flags[4];
        share = flags[5];
        upload = flags[6];
    }

    /**
     * The shelf Subscribe when built from one, else a Subscribe made from these fields.
     */
    public Subscribe toSubscribe() {
        // Returns the same stored object each time, so changes a caller makes to it are visible to
        // every other holder.
        if (subscribe != null) {
            return subscribe;
        }
        // A new object on every call, carrying id, title, cover, author, summary, size, rank and
        // access count. Category, subscribeId, counts and flags are not copied.
        Subscribe ret = new Subscribe(bookId, title);
        ret.setLink_ConverThumbnail(coverUrl);
        ret.setBookAuthor(author);
        ret.setSummary(summary);
        ret.setBookSize(size);
        ret.setRank(rank);
        ret.setAccessTimes(accessTimes);
        return ret;
    }

    /**
     * Delegates to toSubscribe, so it may build a new object instead of returning a stored one.
     */
    public Subscribe getSubscribe() {
        return toSubscribe();
    }

    public String getBookId() {
        return bookId;
    }

    public String getSubscribeId() {
        return subscribeId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getSummary() {
        return summary;
    }

    public long getSize() {
        return size;
    }

    public int getDownloadTimes() {
        return downloadTimes;
    }

    public int getAccessTimes() {
        return accessTimes;
    }

    public float getRank() {
        return rank;
    }

    public String getSharerUserId() {
        return sharerUserId;
    }

    public String getSharerName() {
        return sharerName;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public int getBookTagCount() {
        return bookTagCount;
    }

    public void setBookTagCount(int bookTagCount) {
        this.bookTagCount = bookTagCount;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    /**
     * modifyTime only moves forward. With modifyTime 1000, a tag time of 1500 sets both values to
     * 1500. A tag time of 800 sets only lastBookTagTime and leaves modifyTime at 1000.
     */
    public void setLastBookTagTime(long time) {
        this.lastBookTagTime = time;
        if (time > modifyTime) {
            modifyTime = time;
        }
    }

    public long getFirstPay() {
        return firstPay;
    }

    public boolean isDefaultPic() {
        return defaultPic;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isPrivacy() {
        return privacy;
    }

    public boolean isReduce() {
        return reduce;
    }

    public boolean isSales() {
        return sales;
    }

    public boolean isShare() {
        return share;
    }

    public boolean isUpload() {
        return upload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field.
        dest.writeString(bookId);
        dest.writeString(subscribeId);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(category);
        dest.writeString(coverUrl);
        dest.writeString(summary);
        dest.writeLong(size);
        dest.writeInt(downloadTimes);
        dest.writeInt(accessTimes);
        dest.writeFloat(rank);
        dest.writeString(sharerUserId);
        dest.writeString(sharerName);
        dest.writeInt(noteCount);
        dest.writeInt(bookTagCount);
        dest.writeLong(modifyTime);
        dest.writeLong(lastBookTagTime);
        dest.writeLong(firstPay);
        // The seven flags go as one array in declaration order, which the reader unpacks by index.
        dest.writeBooleanArray(new boolean[] { defaultPic, deleted, privacy, reduce, sales, share, upload });
    }

    public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {
        @Override
        public BookInfo createFromParcel(Parcel in) {
            return new BookInfo(in);
        }

        @Override
        public BookInfo[] newArray(int size) {
            return new BookInfo[size];
        }
    };
}
