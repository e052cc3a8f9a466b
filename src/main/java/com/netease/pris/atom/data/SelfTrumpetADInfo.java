/*
 * Holds the text, day and night background images, link, template and action of one promotional
 * banner. The JSON constructor and getJSONObject use the same keys, so an object written out can
 * be read back. The setters let callers fill an instance made with the empty constructor. Fields
 * start as empty strings and 0, so on such an instance the getters return null only when a setter
 * has passed null.
 */
package com.netease.pris.atom.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfTrumpetADInfo {
    private String mText = "";
    private String mBgPicUrl = "";
    private String mNightBgPicUrl = "";
    private String mPId = "";
    private String mUrl = "";
    private String mTemplate = "";
    private String mId = "";
    private int mAction = 0;

    public SelfTrumpetADInfo() {
    }

    public SelfTrumpetADInfo(JSONObject data) {
        // Missing keys become empty strings through optString and 0 through optInt, matching the
        // field defaults.
        mText = data.optString("text");
        mBgPicUrl = data.optString("bgPic");
        mNightBgPicUrl = data.optString("nbgPic");
        mPId = data.optString("p_id");
        mUrl = data.optString("url");
        mTemplate = data.optString("template");
        mId = data.optString("id");
        mAction = data.optInt("p_action");
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public void setBgPicUrl(String url) {
        mBgPicUrl = url;
    }

    public String getBgPicUrl() {
        return mBgPicUrl;
    }

    public void setNightBgPicUrl(String url) {
        mNightBgPicUrl = url;
    }

    public String getNightBgPicUrl() {
        return mNightBgPicUrl;
    }

    public void setPId(String id) {
        mPId = id;
    }

    public String getPId() {
        return mPId;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setTemplate(String template) {
        mTemplate = template;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setAction(int action) {
    	mAction = action;
    }

    public int getAction() {
    	return mAction;
    }
    
    /**
     * An empty or null URL means the default day background is to be used.
     */
    public boolean isUseDefaultBgPic() {
        return TextUtils.isEmpty(mBgPicUrl);
    }
    
    /**
     * Same rule as the day picture, applied to the night URL.
     */
    public boolean isUseDefaultNightBgPic() {
        return TextUtils.isEmpty(mNightBgPicUrl);
    }
    
    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", mText);
            jsonObject.put("bgPic", mBgPicUrl);
            jsonObject.put("nbgPic", mNightBgPicUrl);
            jsonObject.put("p_id", mPId);
            jsonObject.put("url", mUrl);
            jsonObject.put("template", mTemplate);
            jsonObject.put("id", mId);
            // The action is written under "p_action", the same key the constructor reads it from.
            jsonObject.put("p_action", mAction);
        } catch (JSONException e) {
            // A failed put is only logged; the object returned holds the keys written before it.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
