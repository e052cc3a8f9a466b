/*
 * Parses a JSON push payload into a flat PushPayload and writes it back out as JSON. parse rejects
 * empty or malformed text and hands the object to fromJson. fromJson maps the feature field to a
 * type code, then reads extra fields chosen by that code. toString writes back a subset of the
 * fields.
 */
package com.netease.pris.msgcenter;

import com.netease.pris.image.DensityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushPayload {
    /**
     * Type codes set by fromJson; a missing or unrecognised feature leaves MESSAGE.
     */
    public static final int MESSAGE = 1;
    public static final int MAIL = 2;
    public static final int MSG = 3;
    public static final int CMT = 4;
    public static final int FOLLOW = 5;
    public static final int FAV = 6;

    /**
     * Public fields filled by fromJson; for MAIL, pushId, updateTime, msgCount and the bonus
     * fields stay at their defaults.
     */
    public int messageType;
    public String messageId;
    public String pushId;
    public String pushTitle;
    public String text;
    public String bonusCode;
    public String bonusType;
    public String aid;
    public long updateTime;
    public int msgCount;
    public int cancel;

    public static PushPayload parse(String payload) {
        PushPayload ret = null;
        // Empty input and any parse error both give null, so callers must check for null.
        if (!DensityUtil.isEmpty(payload)) {
            JSONObject jsonObj = null;
            ret = null;
            try {
                jsonObj = new JSONObject(payload);
                ret = PushPayload.fromJson(jsonObj);
            } catch (Exception e) {
                ret = null;
            }
        }
        return ret;
    }

    public static PushPayload fromJson(JSONObject jsonObj) {
        PushPayload result = new PushPayload();

        String feature = jsonObj.optString("feature");
        // 默认为普通消息
        result.messageType = MESSAGE;

        // message id
        result.messageId = jsonObj.optString("msgId");

        // 消息内容 Java.Lang.String
        result.text = jsonObj.optString("msg");

        // pushtitle
        result.pushTitle = jsonObj.optString("pushTitle");

        // 是否取消显示
        result.cancel = jsonObj.optInt("cancel");

        // 消息类型 Java.Lang.String
        if (feature != null) {
            // Matching ignores case, so "CMT" and "cmt" both give CMT.
            if (feature.equalsIgnoreCase("mail")) {
                result.messageType = MAIL;
            } else if (feature.equalsIgnoreCase("msg")) {
                result.messageType = MSG;
            } else if (feature.equalsIgnoreCase("cmt")) {
                result.messageType = CMT;
            } else if (feature.equalsIgnoreCase("flw")) {
                result.messageType = FOLLOW;
            } else if (feature.equalsIgnoreCase("fat")) {
                result.messageType = FAV;
            }
        }

        // Plain messages read the bonus and aid fields, and other non-mail types read msgCount
        // instead; every non-mail type gets pushId and updateTime.
        if (result.messageType != MAIL) {
            if (result.messageType == MESSAGE) {
                // bonus code
                result.bonusCode = jsonObj.optString("bonuscode");
                // bonus type
                result.bonusType = jsonObj.optString("bonustype");
                // aid
                result.aid = jsonObj.optString("aid");
            } else {
                // msg count
                result.msgCount = jsonObj.optInt("msgCount");
            }
            // push id
            result.pushId = jsonObj.optString("pushId");
            // 更新时间
            result.updateTime = jsonObj.optLong("uTime");
            // A missing or non-positive uTime falls back to the current time in milliseconds.
            if (result.updateTime <= 0) {
                result.updateTime = System.currentTimeMillis();
            }
        }

        return result;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put drops the key when the value is null, so unset string fields are left
            // out of the output.
            json.put("msgId", messageId);
            json.put("msg", text);
            json.put("pushTitle", pushTitle);
            json.put("cancel", cancel);
            // Every non-mail type is written with feature "message" and without msgCount. Parsing
            // this output therefore yields MESSAGE, so a CMT payload comes back as MESSAGE with
            // msgCount 0.
            if (messageType != MAIL) {
                json.put("uTime", updateTime);
                json.put("feature", "message");
                json.put("pushId", pushId);
                json.put("bonuscode", bonusCode);
                json.put("bonustype", bonusType);
                json.put("aid", aid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
