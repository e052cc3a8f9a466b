/*
 * Carries one book's sync payload in both directions: the JSON constructor reads the book ID,
 * three action strings with their update values, an optional progress object and the "bookmark"
 * and "highlight" arrays, building ProgressData, BookmarkData and HighlightData items from them,
 * and toJson writes the same key names back. Setters let a caller assemble a payload instead, and
 * toJson skips whatever was left null or non-positive.
 */
package com.netease.service.sync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步数据对象
 */
public class BookSyncData {
    /**
     * 书籍ID
     */
    private String bookId;
    /**
     * 进度同步行为
     */
    private String progressAction;
    /**
     * This and the other two update values read as 0 when their key is missing, and toJson writes
     * them only when they are greater than zero, so 0 means absent on the way out.
     */
    private long progressUpdate;
    /**
     * 划线同步行为
     */
    private String highlightAction;
    private long highlightUpdate;
    /**
     * 读书笔记同步行为
     */
    private String bookmarkAction;
    private long bookmarkUpdate;
    /**
     * 阅读进度
     */
    private ProgressData progress;
    /**
     * 读书笔记列表
     */
    private ArrayList<BookmarkData> bookmarks;
    /**
     * 划线列表
     */
    private ArrayList<HighlightData> highlights;

    public BookSyncData() {

    }

    /**
     * Missing string keys become empty strings rather than null and missing numbers become 0, so
     * an object built here always writes its three action keys back out in toJson, possibly as
     * empty strings.
     */
    public BookSyncData(JSONObject data) {
        bookId = data.optString("bookId");
        progressAction = data.optString("progressAction");
        progressUpdate = data.optLong("progressUpdate");
        highlightAction = data.optString("highlightAction");
        highlightUpdate = data.optLong("highlightUpdate");
        bookmarkAction = data.optString("bookmarkAction");
        bookmarkUpdate = data.optLong("bookmarkUpdate");

        // progress stays null when the key is absent or not an object, and toJson then leaves it
        // out.
        JSONObject jsonProgress = data.optJSONObject("progress");
        if (jsonProgress != null) {
            progress = new ProgressData(jsonProgress);
        }
        // The array keys are the singular "bookmark" and "highlight", which toJson uses too; both
        // lists are always non-null after this constructor, and empty when the array is absent.
        JSONArray jsonBookmarks = data.optJSONArray("bookmark");
        if (bookmarks == null) {
            bookmarks = new ArrayList<BookmarkData>();
        } else {
            bookmarks.clear();
        }
        if (jsonBookmarks != null && jsonBookmarks.length() > 0) {
            for (int i = 0; i < jsonBookmarks.length(); i++) {
                // An element that is not an object, or that BookmarkData cannot be built from, is
                // dropped silently and the loop goes on, so one bad entry does not lose the rest.
                try {
                    BookmarkData bookmark = new BookmarkData(
                            jsonBookmarks.getJSONObject(i));
                    bookmarks.add(bookmark);
                } catch (Exception e) {

                }
            }
        }

        JSONArray jsonHighlights = data.optJSONArray("highlight");
        if (highlights == null) {
            highlights = new ArrayList<HighlightData>();
        } else {
            highlights.clear();
        }
        if (jsonHighlights != null && jsonHighlights.length() > 0) {
            for (int i = 0; i < jsonHighlights.length(); i++) {
                try {
                    HighlightData highlight = new HighlightData(
                            jsonHighlights.getJSONObject(i));
                    highlights.add(highlight);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * bookId is written unconditionally; with org.json a null value removes the key rather than
     * writing null. A JSONException is printed and the partly built object is still returned.
     */
    public JSONObject toJson() {
        JSONObject params = new JSONObject();
        try {
            params.put("bookId", bookId);
            if (progressAction != null) {
                params.put("progressAction", progressAction);
            }
            if (progressUpdate > 0l) {
                params.put("progressUpdate", progressUpdate);
            }
            if (highlightAction != null) {
                params.put("highlightAction", highlightAction);
            }
            if (highlightUpdate > 0l) {
                params.put("highlightUpdate", highlightUpdate);
            }
            if (bookmarkAction != null) {
                params.put("bookmarkAction", bookmarkAction);
            }
            if (bookmarkUpdate > 0l) {
                params.put("bookmarkUpdate", bookmarkUpdate);
            }
            if (progress != null) {
                params.put("progress", progress.toJson());
            }
            // A non-null but empty list still produces an empty array, which differs from leaving
            // the key out.
            if (bookmarks != null) {
                JSONArray jsons = new JSONArray();
                for (BookmarkData value : bookmarks) {
                    JSONObject json = value.toJson();
                    jsons.put(json);
                }
                params.put("bookmark", jsons);
            }
            if (highlights != null) {
                JSONArray jsons = new JSONArray();
                for (HighlightData value : highlights) {
                    JSONObject json = value.toJson();
                    jsons.put(json);
                }
                params.put("highlight", jsons);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public ProgressData getProgress() {
        return progress;
    }

    public void setProgress(ProgressData progress) {
        this.progress = progress;
    }

    public ArrayList<BookmarkData> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(ArrayList<BookmarkData> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public ArrayList<HighlightData> getHighlights() {
        return highlights;
    }

    public void setHighlights(ArrayList<HighlightData> highlights) {
        this.highlights = highlights;
    }
}
