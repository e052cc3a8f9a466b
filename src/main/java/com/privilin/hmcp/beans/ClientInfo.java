package com.privilin.hmcp.beans;

/**
 * The app that plays: its access key, package, SDK version and channel.
 */
public class ClientInfo {
    public String accessKeyId;
    public String clientPkgName;
    public String sdkVersion;
    public String channelId;
}
