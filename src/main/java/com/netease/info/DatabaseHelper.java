package com.netease.info;

/**
 * The device, app and user facts sent with reports.
 */
public interface DatabaseHelper {

    String getAppId();

    String getUserName();

    String getDeviceToken();

    String getOsName();

    String getSystemVersion();

    String getAndroidId();

    String getVersion();

    String getProductName();
}
