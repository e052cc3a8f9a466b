/*
 * Holds a local book's id, title, mime types and extra count, read from a JSON object; a null
 * object leaves every field at its default.
 */
package com.netease.pris.social.data;

import org.json.JSONObject;

/**
 * A local book as the upload server describes it.
 */
public class LBookInfo {

    private String bookId;
    private String title;
    private String bookMime;
    private String bookSubMime;
    private int extraCount;

    public LBookInfo() {
    }

    public LBookInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing string key gives null rather than an empty string.
        this.bookId = json.optString("bookId", null);
        this.title = json.optString("title", null);
        // The keys "mime" and "subMime" fill bookMime and bookSubMime; extraCount is 0 when
        // missing.
        this.bookMime = json.optString("mime", null);
        this.bookSubMime = json.optString("subMime", null);
        this.extraCount = json.optInt("extraCount");
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getBookMime() {
        return bookMime;
    }

    public String getBookSubMime() {
        return bookSubMime;
    }

    public int getExtraCount() {
        return extraCount;
    }


}
