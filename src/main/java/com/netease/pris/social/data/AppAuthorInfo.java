/*
 * Holds an author profile read from a JSON object; every field stays at its default when the
 * object is null.
 */
package com.netease.pris.social.data;

import org.json.JSONObject;

/**
 * Author profile attached to a user profile.
 */
public class AppAuthorInfo {

    private String authorId;
    private String name;
    private String avatar;
    private String desc;
    private int bookCount;

    public AppAuthorInfo() {
    }

    public AppAuthorInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing string key gives null rather than an empty string.
        this.authorId = json.optString("authorId", null);
        this.name = json.optString("name", null);
        this.avatar = json.optString("avatar", null);
        this.desc = json.optString("desc", null);
        // Zero when the key is missing.
        this.bookCount = json.optInt("bookCount");
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDesc() {
        return desc;
    }

    public int getBookCount() {
        return bookCount;
    }


}
