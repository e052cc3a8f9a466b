/*
 * Turns an AdItem into a JSON string and back, using the same field names both ways. toJson uses
 * putOpt, which leaves out null strings, and fromJSON reads them back as null through
 * optString(key, null). Numeric fields are always written, and missing ones read back as 0. Either
 * method returns null when the JSON library raises JSONException, and toJson also returns null for
 * a null item.
 */
package com.netease.ad.util;

import com.netease.ad.document.AdItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad kept with an article, as JSON.
 */
public class AdUtil {

    public static String toJson(AdItem item) {
        if (item == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a missing id or title leaves no key at all.
            json.putOpt("id", item.getId());
            json.putOpt("flightId", item.getFlightId());
            json.putOpt("title1", item.getTitle1());
            json.putOpt("title2", item.getTitle2());
            json.putOpt("content", item.getContent());
            json.putOpt("imgURL", item.getImgURL());
            json.putOpt("category", item.getCategory());
            json.putOpt("location", item.getLocation());
            json.put("adType", item.getAdType());
            json.put("adLoc", item.getAdLoc());
            json.put("style", item.getStyle());
            json.put("action", item.getAction());
            json.putOpt("monitorShowUrl", item.getMonitorShowUrl());
            json.putOpt("monitorClickUrl", item.getMonitorClickUrl());
            json.put("expireTime", item.getExpireTime());
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    public static AdItem fromJSON(String text) {
        try {
            // Malformed text raises JSONException, which makes the whole result null. A partly
            // filled item is never returned.
            JSONObject json = new JSONObject(text);
            AdItem item = new AdItem();
            // A null fallback makes absent keys come back as null rather than "", which matches
            // what toJson left out.
            item.setId(json.optString("id", null));
            item.setFlightId(json.optString("flightId", null));
            item.setTitle1(json.optString("title1", null));
            item.setTitle2(json.optString("title2", null));
            item.setContent(json.optString("content", null));
            item.setImgURL(json.optString("imgURL", null));
            item.setCategory(json.optString("category", null));
            item.setLocation(json.optString("location", null));
            // A missing or non-numeric adType reads as 0, and the same goes for adLoc, style and
            // action.
            item.setAdType(json.optInt("adType"));
            item.setAdLoc(json.optInt("adLoc"));
            item.setStyle(json.optInt("style"));
            item.setAction(json.optInt("action"));
            item.setMonitorShowUrl(json.optString("monitorShowUrl", null));
            item.setMonitorClickUrl(json.optString("monitorClickUrl", null));
            // A missing expireTime reads as 0.
            item.setExpireTime(json.optLong("expireTime"));
            return item;
        } catch (JSONException e) {
            return null;
        }
    }
}
