package com.privilin.hmcp.beans;

/**
 * Common head of every answer of the cloud-game access server: code 0 is success.
 */
public class BaseResult {
    public int code;
    public String msg;

    @Override
    public String toString() {
        return com.alibaba.fastjson.JSON.toJSONString(this);
    }
}
