package com.netease.ad;

import android.content.Context;
import android.util.DisplayMetrics;

import com.netease.ad.document.AdCounter;

import java.util.HashMap;

/**
 * Entry of the ad SDK: holds the app context, the ad server and the request headers, and hands out
 * flex ad controllers. This is a plain stand-in for the ad service: no ads are fetched, so every
 * controller stays empty.
 */
public class AdManager {

    private static final String SDK_VERSION = "1.0";

    private static AdManager instance;

    public int width_screen;
    public int height_screen;

    private Context context;
    private String appId;
    private String adServer;
    private HashMap<String, String> adGetHeader;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public void init(Context context, String appId) {
        boolean first = this.context == null;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width_screen = dm.widthPixels;
        height_screen = dm.heightPixels;
        if (first) {
            // the SDK's counter of shows and clicks starts with the SDK
            AdCounter.getInstance().init();
        }
    }

    /**
     * The application context given to init (the name is the SDK's).
     */
    public Context getContent() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public void setAdServer(String server) {
        this.adServer = server;
    }

    public String getAdServer() {
        return adServer;
    }

    public void setAdGetHeader(HashMap<String, String> header) {
        this.adGetHeader = header;
    }

    public HashMap<String, String> getAdGetHeader() {
        return adGetHeader;
    }

    /**
     * A controller for the ads of the given category and location parameters.
     */
    public FlexAdController creatFlexAdController(HashMap<String, String> params) {
        return new FlexAdController(params);
    }
}
