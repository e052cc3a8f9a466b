/*
 * Holds a prompt's title, description, points and experience, read from JSON. The setters let
 * callers fill in or change an instance after it is built.
 */
package com.netease.pris.social.data;

import org.json.JSONObject;

/**
 * Prompt after an action: title, description, and the points and experience gained.
 */
public class AppPromptInfo {

    private String title;
    private String desc;
    private int point;
    private int exp;

    public AppPromptInfo() {
    }

    public AppPromptInfo(JSONObject json) {
        // A null object leaves both strings null and both numbers 0.
        if (json == null) {
            return;
        }
        this.title = json.optString("title", null);
        this.desc = json.optString("desc", null);
        // Points and experience read as 0 when missing.
        this.point = json.optInt("point");
        this.exp = json.optInt("exp");
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getPoint() {
        return point;
    }

    public int getExp() {
        return exp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }


}
