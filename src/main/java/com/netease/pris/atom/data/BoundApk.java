/*
 * Describes an apk offered for download and install: its name, version, package, icon, download
 * location, MD5, size and description, plus download, install-prompt and install-check flags and
 * three report urls. An instance is built either with hard-coded defaults or from JSON. getJson
 * writes back the same keys the JSON constructor reads, so an instance can be saved and restored.
 * mIsInstalled is the only state field that is neither read from nor written to JSON.
 */
package com.netease.pris.atom.data;

import org.json.JSONObject;

public class BoundApk {
    private String mName;
    private String mVersion;
    private String mPackageName;
    private String mIcon;
    private String mLocation;
    private String mMD5;
    private int mSize;
    private String mDesc;
    private String mReportDownloaded;
    private String mReportInstalled;
    private String mReportActived;
    private boolean mIsInstalled;
    private boolean mHasDownloadFinished;
    private boolean mHasInstallPrompt;
    private boolean mHasCheckInstall;

    /**
     * Fills fixed metadata for one specific package. The three flags stay false and the three
     * report urls stay null.
     */
    public BoundApk() {
        this.mName = "有道云笔记";
        this.mVersion = "4.9.7.69";
        this.mPackageName = "com.youdao.note";
        this.mIcon = "http://img.example/9y5BGjTrKvA0mjOSnqAuqA==/8796093022498341860.jpg";
        this.mLocation = "http://cdn.example/dl/app/android/generic/app_generic_4.9.7.69.apk";
        this.mMD5 = "6eb018a4f05cce60aacd23aed4912bae";
        this.mSize = 18048662;
        this.mDesc = "有道云笔记——国内最多人使用的同步记录工具";
    }

    /**
     * The keys match those that getJson writes. Missing strings become empty, a missing size
     * becomes 0 and missing flags become false.
     */
    public BoundApk(JSONObject jo) {
        this.mName = jo.optString("name");
        this.mVersion = jo.optString("version");
        this.mPackageName = jo.optString("packageName");
        this.mIcon = jo.optString("icon");
        this.mLocation = jo.optString("location");
        this.mMD5 = jo.optString("md5");
        this.mSize = jo.optInt("size");
        this.mDesc = jo.optString("desc");
        this.mHasDownloadFinished = jo.optBoolean("hasDownloadFinished");
        this.mHasInstallPrompt = jo.optBoolean("hasInstallPrompt");
        this.mHasCheckInstall = jo.optBoolean("hasCheckInstall");
        this.mReportDownloaded = jo.optString("reportDownloaded");
        this.mReportInstalled = jo.optString("reportInstalled");
        this.mReportActived = jo.optString("reportActived");
    }

    /**
     * A null string field is dropped by put, so after a round trip it comes back as an empty
     * string. Any exception prints the stack trace and returns null, so callers must check for
     * null.
     */
    public JSONObject getJson() {
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            jo.put("name", mName);
            jo.put("version", mVersion);
            jo.put("packageName", mPackageName);
            jo.put("icon", mIcon);
            jo.put("location", mLocation);
            jo.put("md5", mMD5);
            jo.put("size", mSize);
            jo.put("desc", mDesc);
            jo.put("hasDownloadFinished", mHasDownloadFinished);
            jo.put("hasInstallPrompt", mHasInstallPrompt);
            jo.put("hasCheckInstall", mHasCheckInstall);
            jo.put("reportDownloaded", mReportDownloaded);
            jo.put("reportInstalled", mReportInstalled);
            jo.put("reportActived", mReportActived);
        } catch (Exception e) {
            e.printStackTrace();
            jo = null;
        }
        return jo;
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getMD5() {
        return mMD5;
    }

    public int getSize() {
        return mSize;
    }

    public String getDesc() {
        return mDesc;
    }

    /**
     * Set only by callers and never serialized, so this value is lost when an instance is rebuilt
     * from getJson output.
     */
    public void setIsInstalled(boolean isInstalled) {
        mIsInstalled = isInstalled;
    }

    public boolean isInstalled() {
        return mIsInstalled;
    }

    /**
     * Unlike mIsInstalled, this and the two other flag setters change values that getJson
     * persists, so set them before serializing.
     */
    public void setHasDownloadFinished(boolean hasDownloadFinished) {
        mHasDownloadFinished = hasDownloadFinished;
    }

    public boolean hasDownloadFinished() {
        return mHasDownloadFinished;
    }

    public void setHasInstallPrompt(boolean hasInstallPrompt) {
        mHasInstallPrompt = hasInstallPrompt;
    }

    public boolean hasInstallPrompt() {
        return mHasInstallPrompt;
    }

    public void setHasCheckInstall(boolean hasCheckInstall) {
        mHasCheckInstall = hasCheckInstall;
    }

    public boolean hasCheckInstall() {
        return mHasCheckInstall;
    }
    
    public String getReportDownloaded() {
        return mReportDownloaded;
    }

    public void setReportDownloaded(String url) {
        mReportDownloaded = url;
    }
    
    public String getReportInstalled() {
        return mReportInstalled;
    }
    
    public void setReportInstalled(String url) {
        mReportInstalled = url;
    }

    public String getReportActived() {
        return mReportActived;
    }
    
    public void setReportActived(String url) {
        mReportActived = url;
    }
}
