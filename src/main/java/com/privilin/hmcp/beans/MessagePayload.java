package com.privilin.hmcp.beans;

/**
 * Payload of a message handed to the player listener.
 */
public class MessagePayload {
    public int code;
    public String uid;
    public String description;

    @Override
    public String toString() {
        return com.alibaba.fastjson.JSON.toJSONString(this);
    }
}
