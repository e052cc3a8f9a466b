package com.netease.pris.social.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The remarks the current user gave to other users (user id to remark), with the server's time
 * stamp for the next incremental fetch.
 */
public class MyRemarked {

    private final Map<String, String> remarks = new HashMap<String, String>();

    private long timestamp;

    /**
     * Reads the "list" array of {userId, remark} objects and "timestamp".
     */
    public MyRemarked(JSONObject json) {
        if (json == null) {
            return;
        }
        timestamp = json.optLong("timestamp");
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null && item.has("userId")) {
                    remarks.put(item.optString("userId"), item.optString("remark"));
                }
            }
        }
    }

    public Map<String, String> getRemarks() {
        return remarks;
    }

    public String getRemark(String userId) {
        return remarks.get(userId);
    }

    public long getTimestamp() {
        return timestamp;
    }
}
