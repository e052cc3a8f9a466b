package com.privilin.hmcp.beans;

/**
 * Data of the device-id request (action 104).
 */
public class DeviceIdParameters implements IParameter {
    public int type;
}
