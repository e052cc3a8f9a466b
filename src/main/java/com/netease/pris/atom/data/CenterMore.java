package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * The "more" link under a store module: where the rest of the list is, and the ad event to
 * report when it is clicked.
 */
public class CenterMore {

    private String url;

    private String title;

    private DAEvent daClick;

    public CenterMore(JSONObject json) {
        url = json.optString("url", null);
        title = json.optString("title", null);
        JSONObject daClickJson = json.optJSONObject("daClick");
        if (daClickJson != null) {
            daClick = new DAEvent(daClickJson);
        }
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public DAEvent getDaClick() {
        return daClick;
    }
}
