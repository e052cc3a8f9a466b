/*
 * Holds a dictionary lookup result read from one JSON object. Each field is null when its key is
 * missing, and every field is null when the object itself is null. Which of the pinyin and
 * phonetic fields are filled depends on the reply.
 */
package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * A dictionary answer for a selected word: pinyin or the UK/US phonetics, the translation, an
 * encyclopedia excerpt, and a "more" link.
 */
public class PrisTranslation {

    private String pinYin;

    private String ukphone;

    private String usphone;

    private String translate;

    private String content;

    private String more;

    private String moreLink;

    public PrisTranslation(JSONObject json) {
        // A null object is allowed and leaves every field null instead of throwing.
        if (json != null) {
            // The JSON key is all lowercase, unlike the field name.
            pinYin = json.optString("pinyin", null);
            ukphone = json.optString("ukphone", null);
            usphone = json.optString("usphone", null);
            translate = json.optString("translate", null);
            content = json.optString("content", null);
            more = json.optString("more", null);
            moreLink = json.optString("moreLink", null);
        }
    }

    public String getPinYin() {
        return pinYin;
    }

    public String getUkphone() {
        return ukphone;
    }

    public String getUsphone() {
        return usphone;
    }

    public String getTranslate() {
        return translate;
    }

    public String getContent() {
        return content;
    }

    public String getMore() {
        return more;
    }

    public String getMoreLink() {
        return moreLink;
    }
}
