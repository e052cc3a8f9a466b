package com.privilin.hmcp.beans;

/**
 * Answer to the device-id request: the device id and where statistics go.
 */
public class DeviceIdResult extends BaseResult {
    public String deviceId;
    public String countlyUrl;
    public String countlyAppKey;
    public String serverTimestamp;
}
