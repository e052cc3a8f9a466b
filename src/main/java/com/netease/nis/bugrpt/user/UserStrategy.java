package com.netease.nis.bugrpt.user;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the app tells the crash reporter: its id and version suffix, the user, scene and tags that
 * go with each report, the breadcrumb log, and which monitors run.
 */
public class UserStrategy {

    private static final int MAX_TRACK_LOG = 4096;

    private final Context context;
    private String appId;
    private String versionSuffix = "";
    private String userTag;
    private String userId;
    private String scene;
    private boolean ndkCrashMonitored = false;
    private boolean anrMonitored = false;
    private final StringBuilder trackLog = new StringBuilder();
    private final Map<String, String> userParams = new LinkedHashMap<String, String>();

    public UserStrategy(Context context) {
        this.context = context;
        this.appId = context != null ? context.getPackageName() : null;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersionSuffix() {
        return versionSuffix;
    }

    public void setVersionSuffix(String versionSuffix) {
        this.versionSuffix = versionSuffix != null ? versionSuffix : "";
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public boolean isNdkCrashMonitored() {
        return ndkCrashMonitored;
    }

    public boolean isAnrMonitored() {
        return anrMonitored;
    }

    /**
     * Appends a line to the breadcrumb log, keeping its newest 4096 characters.
     */
    public synchronized void appendTrackLog(String log) {
        trackLog.append(log).append('\n');
        if (trackLog.length() > MAX_TRACK_LOG) {
            trackLog.delete(0, trackLog.length() - MAX_TRACK_LOG);
        }
    }

    public synchronized String getTrackLog() {
        return trackLog.toString();
    }

    public synchronized void addUserDefinedParam(String key, String value) {
        if (key != null) {
            userParams.put(key, value);
        }
    }

    public synchronized Map<String, String> getUserDefinedParams() {
        return new LinkedHashMap<String, String>(userParams);
    }

    /**
     * Hook run after an uncaught exception has been reported, before the process ends.
     */
    public void dealUserUncaughtExceptionCallback(Thread thread, Throwable ex) {
    }
}
