package com.privilin.hmcp.beans;

/**
 * Data of the configuration request (action 108).
 */
public class RequestConfigure implements IParameter {
    public String accessKeyId;
    public String packageName;
}
