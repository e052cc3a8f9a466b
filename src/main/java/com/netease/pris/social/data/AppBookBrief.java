/*
 * Holds a server result code with its description and message, read from a JSON object.
 */
package com.netease.pris.social.data;

import org.json.JSONObject;

/**
 * Server answer to a book brief request: result code, its description and message.
 */
public class AppBookBrief {

    private int resCode;
    private String resDesc;
    private String message;

    public AppBookBrief() {
    }

    public AppBookBrief(JSONObject json) {
        if (json == null) {
            return;
        }
        this.resCode = json.optInt("resCode");
        this.resDesc = json.optString("resDesc", null);
        this.message = json.optString("message", null);
    }

    public int getResCode() {
        return resCode;
    }

    public String getResDesc() {
        return resDesc;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Any result code other than 0 counts as failure. A missing resCode key, or a null object,
     * leaves the code at 0, so either one reads as success.
     */
    public boolean isSuccess() {
        return resCode == 0;
    }

}
