package com.privilin.hmcp.beans;

/**
 * A message on the access socket, or one handed to the player listener.
 */
public class Message {
    public int type;
    public int ack;
    public String mid;
    public String payload;

    @Override
    public String toString() {
        return com.alibaba.fastjson.JSON.toJSONString(this);
    }
}
