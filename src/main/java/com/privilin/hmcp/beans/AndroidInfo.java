package com.privilin.hmcp.beans;

import android.content.Context;
import android.provider.Settings;

/**
 * Android specifics of the device: its id, MAC, phone number and carrier.
 */
public class AndroidInfo {
    public String androidId;
    public String macAddress;
    public String phonenum;
    public String bluetoothMac;
    public String apn;

    public AndroidInfo(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
