package com.netease.pris.atom.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewards given for sharing a book: how many in all, the users who got one, and the guide
 * text shown above them.
 */
public class BookShareReward {

    private final String guide;

    private final long total;

    private final List<BookShareRewardUserItem> list = new ArrayList<BookShareRewardUserItem>();

    public BookShareReward(JSONObject json, String guide) {
        this.guide = guide;
        total = json.optLong("total");
        JSONArray users = json.optJSONArray("list");
        if (users != null) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.optJSONObject(i);
                if (user != null) {
                    list.add(new BookShareRewardUserItem(user));
                }
            }
        }
    }

    public String getGuide() {
        return guide;
    }

    public long getTotal() {
        return total;
    }

    public List<BookShareRewardUserItem> getList() {
        return list;
    }
}
