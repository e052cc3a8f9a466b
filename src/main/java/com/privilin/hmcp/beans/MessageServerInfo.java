package com.privilin.hmcp.beans;

/**
 * Where the access socket of an assigned cloud device listens.
 */
public class MessageServerInfo {
    public String socketUrl;
}
