/*
 * Static helpers that describe the app and device for the statistics header and load the point
 * profile. The package-based getters fall back to "" or 0 when the package cannot be found, and
 * getDeviceId falls back to "" when ANDROID_ID is null. The Build-based getters return the system
 * fields unchanged. readProfile reads the whole profile into memory as UTF-8, and all output goes
 * to the debug log under one tag.
 */
package com.netease.eventstatis.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * App and device facts for the statistics header, and the point profile reader.
 */
public class StatUtils {

    private static final String TAG = "EventStatis";

    /**
     * Looks up this app's own package with no extra flags; a NameNotFoundException becomes null,
     * which both version getters turn into their defaults.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "widthxheight" in pixels.
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * The profile text: from the file at path when it exists, else from the asset of that name;
     * null when neither can be read.
     */
    public static String readProfile(Context context, String path) {
        InputStream in = null;
        try {
            // Disk is used only for an absolute path whose file exists; a relative path always
            // goes to the assets, and a missing absolute file is tried as an asset of the same
            // path.
            File f = new File(path);
            in = f.isAbsolute() && f.exists() ? new FileInputStream(f) : context.getAssets().open(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies 4 KB at a time until read reports no more bytes, so the profile text is never
            // read in pieces.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } catch (IOException e) {
            // An unreadable file or missing asset yields null, which callers must handle as "no
            // profile".
            printLog("readProfile " + path + " failed: " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    // A failure to close is ignored so it cannot replace the text or the null
                    // already chosen.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void printLog(String msg) {
        Log.d(TAG, msg);
    }
}
