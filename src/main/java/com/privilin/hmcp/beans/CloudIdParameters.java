package com.privilin.hmcp.beans;

/**
 * Data of the cloud-id request (action 102): which game, for whom.
 */
public class CloudIdParameters implements IParameter {
    public String extraId;
    public int appId;
    public String appName;
    public UserInfo userInfo;
    public String configInfo;
    public String cToken;
}
