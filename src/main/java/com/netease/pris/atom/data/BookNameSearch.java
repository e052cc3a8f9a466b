package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * The store's answer for a book name found in a text: the book it points to, or several hits.
 */
public class BookNameSearch {

    private String mBookName;

    private String mTargetId;

    private boolean mMulti;

    public BookNameSearch(String bookName, String targetId, boolean multi) {
        mBookName = bookName;
        mTargetId = targetId;
        mMulti = multi;
    }

    public BookNameSearch(JSONObject json) {
        this(json.optString("name", null), json.optString("id", null), json.optInt("count", 1) > 1);
    }

    public String getBookName() {
        return mBookName;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public boolean hasMulti() {
        return mMulti;
    }
}
