package com.privilin.hmcp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

/**
 * Settings of the cloud-game player. The access server's address is a setting: the app's
 * meta-data "HMCP_SERVER_URL" (read by {@link #load(Context)}), or set here directly.
 */
public class AppConfig {
    public static boolean DEBUG = false;
    public static boolean debugLogEnabled = false;
    public static boolean infoLogEnabled = true;
    public static boolean errorLogEnabled = true;

    /** Base URL of the cloud-game access server, e.g. "http://host:port/". */
    public static String serverUrl;

    /** Where the intro videos are downloaded to; ends with a separator. */
    public static String advertPath;
    /** Where the native player libraries are unpacked to. */
    public static String libPath;

    public static int backgroundColor = Color.BLACK;
    public static int loadingBgColor = Color.BLACK;

    /** Lowest download speed (kB/s) that allows play; empty means any. */
    public static String minSpeed;
    /** Lowest bit rate of the assigned cloud device, sent with answer code 102. */
    public static String minimumBitRate;
    /** Data of the access-socket message that announces a low bit rate. */
    public static String lowBitRateMessage = "low_bitrate";

    /** True once the video dialog has closed or the stream is prepared, whichever comes first. */
    public static boolean playPrepared;

    /**
     * Fills the paths from the context and the server address from the meta-data, unless set.
     */
    public static void load(Context context) {
        if (advertPath == null) {
            advertPath = context.getFilesDir().getAbsolutePath() + "/hmcp/advert/";
        }
        if (libPath == null) {
            libPath = context.getFilesDir().getAbsolutePath() + "/hmcp/lib";
        }
        if (serverUrl == null) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle metaData = ai.metaData;
                if (metaData != null) {
                    serverUrl = metaData.getString("HMCP_SERVER_URL");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
