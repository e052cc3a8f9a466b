package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * One chapter's id and its detail text, as the chapter details request lists them.
 */
public class ChapterDetail {

    private String id;

    private String detail;

    public ChapterDetail(JSONObject chapter) {
        if (chapter != null) {
            id = chapter.optString("id", null);
            detail = chapter.optString("detail", null);
        }
    }

    public String getId() {
        return id;
    }

    public String getDetail() {
        return detail;
    }
}
