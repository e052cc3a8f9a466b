package com.privilin.hmcp.beans;

/**
 * The player: user id and token.
 */
public class UserInfo {
    public String userId;
    public String userToken;
}
