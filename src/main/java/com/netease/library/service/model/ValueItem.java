/*
 * One exchange option: its text, its point value, and a last flag that RewardStatus sets on the
 * final option of its list.
 */
package com.netease.library.service.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 瑞分比例
 */
public class ValueItem {

    /**面值*/
    private String text;
    /**瑞分*/
    private int value;
    /**是否最后一个*/
    private boolean last;

    public ValueItem(JSONObject json) {
        text = json.getString("text");
        // A missing "value" key gives 0.
        value = json.getIntValue("value");
    }

    public int getValue() {
        return value;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        // last is false by default; it is set here, not taken from the JSON.
        this.last = last;
    }

}
