/*
 * Holds the texts and link of the current app activities, read from a JSON object; the no-argument
 * constructor leaves all six fields unset.
 */
package com.netease.pris.social.data;

import org.json.JSONObject;

/**
 * Current app activities: texts and link shown on the shelf and the self page.
 */
public class AppActivitiesInfo {

    private String text;
    private String activitiesText;
    private String hongbaoText;
    private String regText;
    private String url;
    private boolean regIconShown;

    public AppActivitiesInfo() {
    }

    public AppActivitiesInfo(JSONObject json) {
        // A null object gives the same result as the empty constructor: all strings null and
        // regIconShown false.
        if (json == null) {
            return;
        }
        // optString with a null fallback keeps a missing key as null rather than an empty string.
        this.text = json.optString("text", null);
        this.activitiesText = json.optString("activitiesText", null);
        this.hongbaoText = json.optString("hongbaoText", null);
        this.regText = json.optString("regText", null);
        this.url = json.optString("url", null);
        // False when the key is missing.
        this.regIconShown = json.optBoolean("regIconShown");
    }

    public String getText() {
        return text;
    }

    public String getActivitiesText() {
        return activitiesText;
    }

    public String getHongbaoText() {
        return hongbaoText;
    }

    public String getRegText() {
        return regText;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRegIconShown() {
        return regIconShown;
    }


}
