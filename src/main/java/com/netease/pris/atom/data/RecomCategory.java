package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * A category offered on the recommend page: id, title, cover, whether it is shown and whether it
 * starts checked.
 */
public class RecomCategory {

    private String mId;

    private String mTitle;

    private String mCover;

    private boolean mShow;

    private boolean mChecked;

    public RecomCategory(JSONObject json) {
        mId = json.optString("id");
        mTitle = json.optString("title");
        mCover = json.optString("cover");
        mShow = json.optInt("show", 1) == 1;
        mChecked = json.optInt("checked", 0) == 1;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCover() {
        return mCover;
    }

    public boolean isShow() {
        return mShow;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
