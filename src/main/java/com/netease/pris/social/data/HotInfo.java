/*
 * Holds a hot-list entry that may carry an article, a book, both, or neither. Each stays null when
 * its key is missing or does not hold an object. The JSON object itself must not be null.
 */
package com.netease.pris.social.data;

import org.json.JSONObject;

/**
 * An entry of the square's hot list: a news article or a book, with two lines of description.
 */
public class HotInfo {

    private ArticleInfo article;
    private BookInfo book;
    private String primaryDesc;
    private String secondaryDesc;

    public HotInfo(JSONObject json) {
        JSONObject a = json.optJSONObject("article");
        if (a != null) {
            article = new ArticleInfo(a);
        }
        JSONObject b = json.optJSONObject("book");
        if (b != null) {
            book = new BookInfo(b);
        }
        // The keys "desc1" and "desc2" fill the primary and secondary texts; a missing key gives
        // null.
        primaryDesc = json.optString("desc1", null);
        secondaryDesc = json.optString("desc2", null);
    }

    public ArticleInfo getArticle() {
        return article;
    }

    public BookInfo getBook() {
        return book;
    }

    public String getPrimaryDesc() {
        return primaryDesc;
    }

    public String getSecondaryDesc() {
        return secondaryDesc;
    }
}
