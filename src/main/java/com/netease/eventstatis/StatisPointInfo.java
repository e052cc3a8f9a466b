package com.netease.eventstatis;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One statistics point of the profile: its event id, category and the names of its values, plus
 * the values, user and label of the event being sent.
 */
public class StatisPointInfo {

    public String eventId;
    public String category;
    public String label;
    public String userId;
    public String[] keys;
    public String[] values;

    /**
     * Reads {"eventId": "...", "category": "...", "keys": ["a", "b"]}; keys may be absent.
     */
    public static StatisPointInfo fromJson(JSONObject json) throws JSONException {
        StatisPointInfo info = new StatisPointInfo();
        info.eventId = json.getString("eventId");
        info.category = json.optString("category", "");
        JSONArray array = json.optJSONArray("keys");
        if (array != null) {
            info.keys = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                info.keys[i] = array.getString(i);
            }
        }
        return info;
    }

    public void setValues(String... values) {
        this.values = values;
    }

    /**
     * The keys paired with the values set, in key order; keys without a value are left out.
     */
    public Map<String, String> getKeyValues() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (keys != null && values != null) {
            for (int i = 0; i < keys.length && i < values.length; i++) {
                if (values[i] != null) {
                    map.put(keys[i], values[i]);
                }
            }
        }
        return map;
    }

    /**
     * The event as it is uploaded.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eventId", eventId);
        json.put("category", category);
        json.put("label", label);
        json.put("userId", userId);
        json.put("time", System.currentTimeMillis());
        JSONObject kv = new JSONObject();
        for (Map.Entry<String, String> e : getKeyValues().entrySet()) {
            kv.put(e.getKey(), e.getValue());
        }
        json.put("values", kv);
        return json;
    }

    @Override
    public String toString() {
        return "StatisPointInfo{eventId=" + eventId + ", category=" + category + ", label=" + label
                + ", keys=" + Arrays.toString(keys) + ", values=" + Arrays.toString(values) + "}";
    }
}
