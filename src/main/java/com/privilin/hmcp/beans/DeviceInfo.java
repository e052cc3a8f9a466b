/*
 * Plain holder of the playing device's identity, OS, locale, client, network and decoder details,
 * with Android-specific ids and screen metrics kept in nested objects; its flags are strings, not
 * booleans.
 */
package com.privilin.hmcp.beans;

/**
 * The device that plays, sent with every request.
 */
public class DeviceInfo {
    public String imei;
    public String imsi;
    public int osType;
    public String osVersion;
    public String osName;
    public String brand;
    public String model;
    public String language;
    public String clientChannelId;
    public String clientVersion;
    public String isWifi;
    public String networkType;
    public String dataCenterId;
    public String hardDecoderSupported;
    public AndroidInfo androidInfo;
    public ScreenInfo screenInfo;
}
