/*
 * Holds two settings, a Wi-Fi download flag and a hint count, round-trips them through JSON, and
 * copies them into an independent instance.
 */
package com.netease.pris.atom.data;

import org.json.JSONObject;

public class FattenSet {

    /**
     * Only 1 makes isWifiDownload true; any other value reads as off.
     */
    private int mWifiDownload = 1;// 0|1

    private int mHintCount = -1;

    public FattenSet() {
    }

    /**
     * optInt yields 0 for a missing key, so parsing replaces the 1 and -1 defaults; json must not
     * be null.
     */
    public FattenSet(JSONObject json) {
        mWifiDownload = json.optInt("wifiDownload");
        mHintCount = json.optInt("hintCount");
    }

    /**
     * On a put failure the trace is printed and the object is returned with whatever was put so
     * far.
     */
    public JSONObject toJsonObject() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("wifiDownload", mWifiDownload);
            json.put("hintCount", mHintCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public boolean isWifiDownload() {
        return mWifiDownload == 1 ? true : false;
    }

    public int getWifiDownload() {
        return mWifiDownload;
    }

    public int getHintCount() {
        return mHintCount;
    }

    public void setWifiDownload(int wifiDownload) {
        mWifiDownload = wifiDownload;
    }

    public void setHintCount(int hintCount) {
        mHintCount = hintCount;
    }

    public FattenSet copy() {
        FattenSet set = new FattenSet();
        set.mWifiDownload = mWifiDownload;
        set.mHintCount = mHintCount;
        return set;
    }
}
