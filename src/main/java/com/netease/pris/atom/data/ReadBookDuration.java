package com.netease.pris.atom.data;

/**
 * Time spent reading one book, waiting to be uploaded. The id is the row of the local store,
 * 0 until it is saved.
 */
public class ReadBookDuration {

    private int mId;

    private String mBookId;

    private long mDuration;

    public ReadBookDuration(String bookId, long duration) {
        mBookId = bookId;
        mDuration = duration;
    }

    public ReadBookDuration(int id, String bookId, long duration) {
        this(bookId, duration);
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public String getBookId() {
        return mBookId;
    }

    public long getDuration() {
        return mDuration;
    }
}
