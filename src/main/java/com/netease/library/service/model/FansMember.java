/*
 * Holds one entry of a fans list: title, avatar, nickname, score, type and user id. It can be
 * filled from a fastjson object or an org.json object, and the two sources give different defaults
 * for missing keys. getValue reports the highlighted state to ValueProvider users.
 */
package com.netease.library.service.model;

import com.netease.library.ui.base.provider.ValueProvider;

import org.json.JSONObject;

/**
 * 粉丝信息
 */
public class FansMember implements ValueProvider {

    private String fansTitle;
    /**粉丝的头像*/
    private String imageUrl;
    /**粉丝的昵称*/
    private String nickName;
    private int scoreValue;
    /**粉丝类型，1为VIP用户*/
    private int type;
    /**瑞粉Id*/
    private long userId;

    /**
     * Set through setHighlighted and read back as 1 or 2 by getValue.
     */
    private boolean highlighted;

    public FansMember() {
        // A userId of -1 marks this entry as anonymous for isAnonymous.
        this.userId = -1;
    }
    
    /**
     * A missing userId gives 0 from fastjson, not -1, so such an entry does not count as
     * anonymous.
     */
    public FansMember(com.alibaba.fastjson.JSONObject json) {
        fansTitle = json.getString("fansTitle");
        imageUrl = json.getString("imageUrl");
        nickName = json.getString("nickName");
        scoreValue = json.getIntValue("scoreValue");
        type = json.getIntValue("type");
        userId = json.getLongValue("userId");
    }

    /**
     * org.json's opt methods give "" for missing strings and 0 for missing numbers, so the
     * nickname here is never null.
     */
    public FansMember(JSONObject json) {
        fansTitle = json.optString("fansTitle");
        imageUrl = json.optString("imageUrl");
        nickName = json.optString("nickName");
        scoreValue = json.optInt("scoreValue");
        type = json.optInt("type");
        userId = json.optLong("userId");
    }

    public boolean isAnonymous() {
        return userId == -1;
    }
    
    public String getFansTitle() {
        return fansTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public int getScoreValue() {
        return scoreValue;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isVip() {
        return type == 1;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public int getValue() {
        // 1 when highlighted and 2 otherwise; setHighlighted toggles between them.
        return highlighted? 1 : 2;
    }
}
