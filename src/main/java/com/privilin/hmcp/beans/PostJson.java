package com.privilin.hmcp.beans;

/**
 * A request to the access server: the action in clear, client, device and data encrypted.
 */
public class PostJson {
    public ActionInfo action;
    public String client;
    public String device;
    public String data;
}
