package com.privilin.hmcp.beans;

/**
 * The "action" part of a request: which operation, from which device, and the key its data is encrypted with.
 */
public class ActionInfo {
    public String protocolVersion;
    public String transactionId;
    public int actionId;
    public String deviceId;
    public int sdkType;
    public String clientTransId;
    public String randomKey;
}
