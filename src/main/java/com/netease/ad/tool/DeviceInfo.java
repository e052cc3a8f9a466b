/*
 * Reads device and app facts through the context stored in AdManager, so AdManager.init must run
 * first. Most getters catch any exception and return a fallback ("" , null or "none").
 * getAgentType has no catch and needs the context to be set.
 */
package com.netease.ad.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.netease.ad.AdManager;

import java.util.Locale;

/**
 * Device facts the ad requests carry, read through the context given to AdManager.
 */
public class DeviceInfo {

    private static Context context() {
        return AdManager.getInstance().getContent();
    }

    public static String getIMEI() {
        try {
            // Returns the Settings.Secure ANDROID_ID. Any failure, such as a missing context,
            // gives "".
            return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDASystemUUID() {
        // Returns the same value as getIMEI.
        return getIMEI();
    }

    public static WifiInfo getWifiInfo() {
        try {
            // The Wi-Fi service is taken from the application context.
            WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetWorkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is not connected yet counts as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Every connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "none";
        }
    }

    public static String getOperatorName() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : tm.getNetworkOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOSName() {
        return "android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getCPUType() {
        // The first ABI in the list is the device's preferred one. An empty list gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * 1 for a phone, 2 for a tablet.
     */
    public static int getAgentType() {
        // Only the size bits of screenLayout are kept. LARGE and XLARGE give 2, while SMALL,
        // NORMAL and UNDEFINED give 1.
        int layout = context().getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE ? 2 : 1;
    }

    public static String getAppVersion() {
        try {
            Context c = context();
            // versionName can be null, and it is returned as it is.
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static boolean hasSdCard() {
        // Only a fully mounted card counts. A read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
