/*
 * Holds an image URL with its width and height, made either from values or from JSON.
 * getJSONObject writes the same three keys that the JSON constructor reads, so its output can be
 * read back.
 */
package com.netease.pris.atom.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image link with its pixel size, kept in JSON as {"url", "width", "height"}.
 */
public class ImageInfo {

    private static final String J_URL = "url";

    private static final String J_WIDTH = "width";

    private static final String J_HEIGHT = "height";

    private String mUrl;

    private int mWidth;

    private int mHeight;

    public ImageInfo(String url, int width, int height) {
        mUrl = url;
        mWidth = width;
        mHeight = height;
    }

    public ImageInfo(JSONObject json) {
        mUrl = json.optString(J_URL, null);
        // A missing or non-numeric width or height becomes 0, and a missing url becomes null.
        mWidth = json.optInt(J_WIDTH);
        mHeight = json.optInt(J_HEIGHT);
    }

    public String getUrl() {
        return mUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null url removes the key, so the JSON has no "url" and
            // reading it back gives null again.
            json.put(J_URL, mUrl);
            json.put(J_WIDTH, mWidth);
            json.put(J_HEIGHT, mHeight);
        } catch (JSONException e) {
        }
        return json;
    }
}
