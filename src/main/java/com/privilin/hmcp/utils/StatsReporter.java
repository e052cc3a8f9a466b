/*
 * Wraps the Countly SDK: init starts it once and shutdown halts it. The recordEvent methods send
 * each event under the single name "HMCPAndroidEvent", with a segmentation map built from static
 * session fields that other classes set, such as networkType and netStatus from DeviceUtils.
 * Fields that are null or empty are left out of the map, and nothing is sent while Countly reports
 * itself uninitialized. recordEncodedUrl URL-encodes free text such as exception strings and sends
 * it as event data under one fixed event ID.
 */
package com.privilin.hmcp.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import ly.count.android.sdk.Countly;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class StatsReporter {
    public static String clientTransId;
    public static int transIdSuffix;
    public static String serverTimestamp;
    public static String networkType;   // 运营商
    public static String deviceId;      // 设备ID
    public static String cloudId;
    public static String accessKeyId;
    public static String channelId;
    public static String extraId;
    private static final String TAG = StatsReporter.class.getSimpleName();
    /**
     * Prevents Countly from being started twice; shutdown clears it so that init can run again.
     */
    public static boolean initialized = false;
    public static String userId; // 登录用户id
    public static String netStatus; // 网络类型

    public static void shutdown() {
        HmcpLogUtil.info(TAG, "==unInit===");
        if (initialized) {
            try {
                Countly.sharedInstance().halt();
            } catch (Exception e) {
                HmcpLogUtil.error(TAG, e.toString());
            }
            initialized = false;
        }
    }

    /**
     * 初始化数据统计SDK
     */
    public static void init(Context context, String key, String server) {
        HmcpLogUtil.info(TAG, "==init===" + key);
        try {
            // Nothing is started if any argument is null or the SDK is already running; failures
            // are logged and leave the flag false.
            if (!initialized && context != null && key != null && server != null) {
                //初始化Count.ly SDK
                Countly.sharedInstance().init(context, key, server);
                Countly.sharedInstance().setLoggingEnabled(false);
                Countly.sharedInstance().onStart((Activity) null);
                Countly.sharedInstance().setViewTracking(true);
                initialized = true;
            }
        } catch (Exception e) {
            HmcpLogUtil.error(TAG, e.toString());
        }
    }

    public static void recordEvent(String eventId) {
        recordEventWithData(eventId, null);
    }

    public static void recordEventWithData(final String eventId, final String eventData) {
        recordEventAt(eventId, eventData, 0);
    }

    /**
     * A currentTs of 0 means the current time in milliseconds; any other value is sent unchanged.
     */
    public static void recordEventAt(final String eventId, final String eventData, long currentTs) {
        HmcpLogUtil.info(TAG, "===recordEvent==" + eventId);
        if (Countly.sharedInstance().isInitialized()) {
            String timeStamp = null;
            if (currentTs != 0) {
                timeStamp = "" + currentTs;
            } else {
                long ts = System.currentTimeMillis();
                timeStamp = String.valueOf(ts);
            }
            Map<String, String> segmentation = new HashMap();

            if (!TextUtils.isEmpty(eventId)) {
                segmentation.put("eventID", eventId);   // 事件id
            }
            if (!TextUtils.isEmpty(timeStamp)) {
                segmentation.put("timeStamp", timeStamp);
            }
            if (!TextUtils.isEmpty(deviceId)) {
                segmentation.put("deviceID", deviceId);
            }
            if (!TextUtils.isEmpty(cloudId)) {
                segmentation.put("cloudID", cloudId);
            }
            if (!TextUtils.isEmpty(accessKeyId)) {
                segmentation.put("accessKeyId", accessKeyId);
            }
            if (!TextUtils.isEmpty(networkType)) {
                segmentation.put("networkType", networkType);
            }
            if (!TextUtils.isEmpty(netStatus)) {
                segmentation.put("netStatus", netStatus);
            }
            if (!TextUtils.isEmpty(channelId)) {
                segmentation.put("channel", channelId);
            }
            if (!TextUtils.isEmpty(eventData)) {
                segmentation.put("eventData", eventData);
            }
            if (!TextUtils.isEmpty(extraId)) {
                segmentation.put("extraId", extraId);
            }
            if (!TextUtils.isEmpty("2")) {
                segmentation.put("key", "2");
            }
            if (!TextUtils.isEmpty(userId)) {
                segmentation.put("uid", userId);
            }
            if (!TextUtils.isEmpty(serverTimestamp)) {
                segmentation.put("serverTimestamp", serverTimestamp);
            }
            if (!TextUtils.isEmpty(clientTransId)) {
                // The suffix is added only when it is positive, so an ID "abc" with suffix 3 is
                // sent as "abc.3", and with suffix 0 as "abc".
                segmentation.put("clientTransId", clientTransId + (transIdSuffix > 0 ? "." + transIdSuffix : ""));
            }

            HmcpLogUtil.info(TAG, "===recordEvent==" + eventId + "==clientTransId==" + segmentation.get("clientTransId") + "==serverTimestamp==" + serverTimestamp +
                    "==timeStamp==" + timeStamp + "==did==" + deviceId + "==cid==" + cloudId + "==accessKey==" + accessKeyId +
                    "==networkType==" + networkType + "==netStatus==" + netStatus + "==channel id==" + channelId + "==extra id==" + extraId +
                    "==uid==" + userId + "==eventData==" + eventData);
            try {
                //调用Count.ly的api
                Countly.sharedInstance().recordEvent("HMCPAndroidEvent", segmentation, 1);
            } catch (Exception e) {
                HmcpLogUtil.error(TAG, e.toString());
            }
        }
    }

    public static void recordEncodedUrl(String url) {
        try {
            // If encoding fails, a fixed placeholder is sent in place of the text.
            recordEventWithData("12200", URLEncoder.encode(url, "utf-8"));
        } catch (Exception e) {
            recordEventWithData("12200", "URLEncoder.encode.error");
        }
    }
}
