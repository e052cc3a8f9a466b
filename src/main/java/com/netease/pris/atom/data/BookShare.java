/*
 * Holds share details for a book parsed from JSON: a handsel flag, a comment count, an H5 page
 * link and a description.
 */
package com.netease.pris.atom.data;

import org.json.JSONObject;

public class BookShare {
    private Boolean mHandsel = false;

    /** 评论条数 */
    private int mCommentCount;

    /** H5页面链接 */
    private String mWebUrl;

    /** 描述 */
    private String mDesc;

    public BookShare() {
    }

    /**
     * A null json leaves mHandsel false, the count 0 and the strings null. A present object with
     * missing keys gives empty strings from optString instead.
     */
    public BookShare(JSONObject json) {
        if (json != null) {
            mHandsel = json.optBoolean("handsel");
            mCommentCount = json.optInt("commentCount");
            mWebUrl = json.optString("webUrl");
            mDesc = json.optString("desc");
        }
    }

    public Boolean getHandsel() {
        return mHandsel;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public String getDesc() {
        return mDesc;
    }
}
