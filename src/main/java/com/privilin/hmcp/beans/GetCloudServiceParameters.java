package com.privilin.hmcp.beans;

/**
 * Data of the cloud-service request (action 201): start the game on the assigned device.
 */
public class GetCloudServiceParameters implements IParameter {
    public String cloudId;
    public int appId;
    public String appName;
    public String signature;
    public int playingTime;
    public int priority;
    public int confirm;
    public String resolution;
    public String knockKnock;
    public int opType;
    public String payStr;
    public int bitRate;
    public int clientType;
    public int orientation;
}
