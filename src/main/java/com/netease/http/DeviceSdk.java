/*
 * Reads the platform SDK level from Build.VERSION.SDK, returning 5 when that string is not a
 * number.
 */
package com.netease.http;

import android.os.Build;

public class DeviceSdk
{
    public static int getSdkVersion()
    {
        int androidVersion = 5;
        try {
            androidVersion = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
        } catch (NumberFormatException e) {
        }
        return androidVersion;
    }
}
