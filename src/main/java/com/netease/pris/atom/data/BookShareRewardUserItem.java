package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * One user of a share's reward list, with the line that describes what the user got.
 */
public class BookShareRewardUserItem {

    private final String desc;

    public BookShareRewardUserItem(JSONObject json) {
        desc = json.optString("desc", null);
    }

    public String getDesc() {
        return desc;
    }
}
