/*
 * Parses a book's chapter JSON into a list of ChapterDetail objects, together with the baoyue flag
 * and its id.
 */
package com.netease.pris.atom.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookChapterContent {

    private String baoyueId = null;

    private int baoyue;

    private List<ChapterDetail> chapterContent;

    public BookChapterContent(JSONObject jsonObject) {
        baoyue = jsonObject.optInt("baoyue");
        // baoyueId is read only when baoyue is 1, so it stays null for any other value.
        if (baoyue == 1) {
            baoyueId = jsonObject.optString("baoyueId");
        }

        chapterContent = new ArrayList<ChapterDetail>();
        JSONArray chapters = jsonObject.optJSONArray("chapters");
        // A missing chapters array leaves an empty list rather than null.
        if (chapters != null) {
            for (int i = 0; i < chapters.length(); i++) {
                JSONObject chapter = chapters.optJSONObject(i);
                chapterContent.add(new ChapterDetail(chapter));
            }
        }

    }

    public int getBaoyue() {
        return this.baoyue;
    }

    /**
     * Returns null unless baoyue is 1, even if an id was present in the JSON.
     */
    public String getBaoYueId() {
        if (baoyue == 1)
            return baoyueId;
        return null;
    }

    public List<ChapterDetail> getChapterContent() {
        return chapterContent;
    }
}
