/*
 * Collects usage statistics and hands them to upload tasks. A lazily created singleton holds
 * device and app details gathered once by init, which also arms a repeating fifteen-minute
 * heartbeat alarm; release disarms it and drops the instance. Each event becomes a JSON object
 * with method, opTime, and optional costTime and record. It is wrapped in a LogUploadTask and
 * submitted to the event hub's message bus, and these submissions are skipped while the agent is
 * not initialized. startTiming and endTiming measure durations keyed by category and event.
 */
package com.netease.stat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.EventHub;
import com.netease.framework.task.TaskManager;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.MemoryUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.image.WirelessType;
import com.netease.service.task.ServiceFacade;
import com.netease.stat.upload.LogUploadTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StatAgent {
    /**
     * Created on demand by getInstance and set to null by release. An instance created after
     * release starts uninitialized, so init must run again before events are sent.
     */
    private static StatAgent instance;
    /**
     * Static, so it outlives release. It is set by setSessionId and overwritten with the
     * listener's value in setListener.
     */
    private static String sessionId = null;
    /**
     * Passed to each LogUploadTask factory call except the flush task.
     */
    private static boolean realTimeEnabled = false;

    private StatAgent() {
    }

    
    public static StatAgent getInstance() {
        if (instance == null) {
            instance = new StatAgent();
        }
        return instance;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setRealTimeEnabled(boolean realTimeEnabled) {
        StatAgent.realTimeEnabled = realTimeEnabled;
    }

    /**
     * Stores the id and forwards it to the listener through setStatUrl when one is set.
     */
    public static void setSessionId(String sessionId) {
        StatAgent.sessionId = sessionId;
        StatAgent agent = getInstance();
        if (agent != null && agent.listener != null) {
            agent.listener.setStatUrl(sessionId);
        }
    }

    /**
     * These fields are filled once by init and read when building tasks and base parameters.
     */
    Context context;
    boolean initialized;
    StatAccount userInfo;
    String appKey;
    String channel;

    String productVersion;
    String clientId;
    String screenResolution;
    String macAddress;
    String mobile;
    String packageName;
    StatListener listener;
    /**
     * Taken from the event hub's message bus when the agent is constructed. Every upload task is
     * submitted here.
     */
    TaskManager statSender = EventHub.getInstance().getMessageBus();
    /**
     * Maps keys of the form category_event to the start time in milliseconds.
     */
    HashMap<String, Long> timers = new HashMap<String, Long>();

    PendingIntent heartBeatIntent;
    /**
     * HeartBeatAlarm sends a heartbeat every fifteen minutes, the first fifteen minutes from now.
     */
    private void setHeartBeat() {
        // The first broadcast fires fifteen minutes of elapsed time after arming, then repeats
        // every fifteen minutes. ELAPSED_REALTIME does not wake a sleeping device.
        heartBeatIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, HeartBeatAlarm.class), 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, heartBeatIntent);
    }

    private void cancelHeartBeat() {
        // Does nothing if the alarm was never armed or the context is gone. release therefore
        // calls this before clearing context.
        if (context != null && heartBeatIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(heartBeatIntent);
            heartBeatIntent = null;
        }
    }

    /**
     * Takes effect only while initialized is false, so later calls are ignored, including ones
     * with a different listener. setListener runs after userInfo is set because it builds a task
     * from it, and setHeartBeat runs after context is set because it needs it.
     */
    public static void init(Context context, StatListener listener, String appKey,
            StatAccount userInfo, String mobile, String channel) {
        StatAgent agent = StatAgent.getInstance();
        if (!agent.initialized) {
            agent.context = context;
            agent.packageName = context.getPackageName();
            agent.appKey = appKey;
            agent.userInfo = userInfo;
            agent.mobile = mobile;
            agent.channel = channel;
            agent.productVersion = getAppVersion(context);
            agent.clientId = getClientId(context);
            agent.macAddress = getMacAddress(context);
            agent.screenResolution = getScreenResolution(context);
            agent.initialized = true;
            agent.setListener(listener);
            agent.setHeartBeat();
        }
    }

    /**
     * Replaces sessionId with the listener's value, then submits a cache task for the current
     * userInfo.
     */
    private void setListener(StatListener listener) {
        this.listener = listener;
        if (listener != null) {
            sessionId = listener.getStatUrl();
        }
        if (statSender != null) {
            LogUploadTask task = LogUploadTask.newCacheTask(userInfo, realTimeEnabled);
            statSender.submit(task);
        }
    }

    public static void onUserChanged(String account) {
        // Sends a status task under the previous user first, then swaps in the stat info now
        // reported by ServiceFacade.
        StatAgent.getInstance().sendStatus();
        StatAgent.getInstance().userInfo = ServiceFacade.getInstance().getStatInfo();
    }

    public static void release() {
        // The static reference is cleared first, then the old object is reset. Its alarm is
        // cancelled before its context is nulled, since cancelling needs the context.
        StatAgent statAgent = StatAgent.instance;
        StatAgent.instance = null;
        if (statAgent != null) {
            statAgent.initialized = false;
            statAgent.cancelHeartBeat();
            statAgent.context = null;
        }
    }

    /**
     * Parses Build.VERSION.SDK and falls back to 5 if the text is not a number.
     */
    private static int getSdkVersion() {
        int version = 5;
        try {
            version = Integer.valueOf(Build.VERSION.SDK).intValue();
        } catch (NumberFormatException e) {

        }
        return version;
    }

    private static String getOsRelease() {
        return android.os.Build.VERSION.RELEASE;
    }

    private static String getOsVersionText() {
        String osVer = "1.5";
        // SDK 6 maps to the fixed text "2.0Later", and every other level uses the release string.
        // The initial "1.5" is replaced in both cases.
        switch (getSdkVersion()) {
        case 6:
            osVer = "2.0Later";
            break;
        default:
            osVer = getOsRelease();
            break;
        }
        return osVer;
    }

    /**
     * Tries the device id, then the MAC address when the id is empty, and ends with an empty
     * string, so the result is never null.
     */
    private static String getClientId(Context context) {
        String id = null;
        try {
            id = getDeviceId(context);
            if (TextUtils.isEmpty(id)) {
                id = getMacAddress(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id == null) {
            id = "";
        }
        return id;
    }

    private static String getDeviceId(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    private static String macCache = null;

    private static String getMacAddress(Context context) {
        // The first non-empty result is kept in macCache and lowercased. If Wi-Fi reports null,
        // the cache stays empty and the next call asks again. Exceptions are dropped and return
        // whatever was read so far.
        String macAdd = macCache;
        try {
            if (TextUtils.isEmpty(macAdd)) {

                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm.getConnectionInfo();
                macAdd = info.getMacAddress();
                if (macAdd != null) {
                    macAdd = macAdd.toLowerCase();
                }
                macCache = macAdd;
            }
        } catch (Exception e) {

        }
        return macAdd;
    }

    private static String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packInfo.versionName;
            if (versionName != null) {
                // Keeps only the text before the first space, so "5.2 beta" becomes "5.2". An
                // index of 0 is ignored, so a leading space leaves the name whole. The method
                // returns "" when the package is not found.
                int index = versionName.indexOf(' ');
                if (index > 0) {
                    versionName = versionName.substring(0, index);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private static String getScreenResolution(Context context) {
        String screenText = "480*800";
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int version = StatAgent.getSdkVersion();
        // The result is height*width. Below SDK 5 it is divided by density: 800 by 480 pixels at
        // density 1.5 gives "533*320". From SDK 5 on, raw pixels are used, giving "800*480".
        if (version < 5) {
            screenText = (int) (dm.heightPixels / dm.density) + "*"
                    + (int) (dm.widthPixels / dm.density);
        } else {
            screenText = dm.heightPixels + "*" + dm.widthPixels;
        }
        return screenText;
    }

    private static String getModel() {
        return android.os.Build.MODEL;
    }

    private static String getSdkVersionCode() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    private static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Prefers the values cached by init and recomputes any that are empty. It uses the context
     * from ShareTextHelper, not the agent's own. The first* fields appear only for a non-null
     * account, and mobile and realTime only when given. A JSONException stops filling, but the
     * partial object is still returned.
     */
    public JSONObject buildBaseParams(StatAccount account, boolean realTime) {
        JSONObject params = new JSONObject();
        try {

            Context context = ShareTextHelper.getContext();
            String xmid = DensityUtil.getXmid(context);
            if (xmid == null) {
                xmid = "";
            }
            params.put("protocolVersion", "1.8.2");
            params.put("xmid", xmid);
            if (account != null) {
                params.put("firstEventAccount", account.getAccount());
                params.put("firstUserId", account.getUserId());
                params.put("firstAccountType", account.getAccountType());
            }
            params.put("client", getModel());
            params.put("ver", getSdkVersionCode());
            params.put("client_id",
                    !TextUtils.isEmpty(clientId) ? clientId : getClientId(context));
            params.put("mac", !TextUtils.isEmpty(macAddress) ? macAddress
                    : getMacAddress(context));

            if (!TextUtils.isEmpty(mobile)) {
                params.put("mobile", mobile);
            }
            if (realTime) {
                params.put("realTime", 1);
            }
            params.put("os", "Android");
            params.put("os_ver", getOsVersionText());
            params.put("product_ver",
                    !TextUtils.isEmpty(productVersion) ? productVersion : getAppVersion(context));
            params.put("scr_res",
                    !TextUtils.isEmpty(screenResolution) ? screenResolution
                            : getScreenResolution(context));
            params.put("reportTime", currentTime());

            params.put("product", "PRIS");
            params.put("device_type", "AndroidPhone");
            params.put("os_rom", android.os.Build.BOARD);
            params.put("resolution",
                    !TextUtils.isEmpty(screenResolution) ? screenResolution
                            : getScreenResolution(context));

            params.put("dpi_ppi", ScreenUtils.getDensityDpi(context));
            params.put("manufacturer", android.os.Build.MANUFACTURER);
            params.put("product_ext_ver", ScreenUtils.getAppUpdateVersion(context));
            params.put("product_memory", MemoryUtils.getMemoryInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;

    }

    private void flushCached() {
        // Submits a flush task only once initialized.
        if (initialized && statSender != null) {
            LogUploadTask task = LogUploadTask.newFlushTask();
            statSender.submit(task);
        }
    }

    private void sendStatus() {
        if (initialized && statSender != null) {
            // Submits an event task with no record for the current user.
            LogUploadTask task = LogUploadTask.newEventTask(userInfo, null, realTimeEnabled);
            statSender.submit(task);
        }
    }

    /**
     * flush sends a status task, while sendPending below submits the flush task.
     */
    public static void flush() {
        StatAgent.getInstance().sendStatus();
    }

    public static void sendPending() {
        StatAgent.getInstance().flushCached();
    }

    /**
     * Builds the same JSON as queueTimedEvent but submits it through newCachedEventTask. Nothing
     * is built while uninitialized. costTime is written only when positive, so -1 leaves it out.
     */
    private void sendTimedEvent(JSONObject params, String event, long opTime, long costTime) {
        if (initialized) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("method", event);
                jsonObject.put("opTime", opTime);
                if (costTime > 0) {
                    jsonObject.put("costTime", costTime);
                }

                if (params != null) {
                    jsonObject.put("record", params);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUploadTask task = LogUploadTask.newCachedEventTask(userInfo, jsonObject,
                    realTimeEnabled);
            if (statSender != null) {
                statSender.submit(task);
            }
        }

    }

    private void sendRecord(JSONObject record) {
        if (initialized) {
            LogUploadTask task = LogUploadTask.newEventTask(userInfo, record, realTimeEnabled);
            if (statSender != null) {
                statSender.submit(task);
            }
        }
    }

    /**
     * The JSON is built regardless of state; sendRecord then drops it while the agent is
     * uninitialized.
     */
    private void queueTimedEvent(JSONObject params, String event, long opTime, long costTime) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", event);
            jsonObject.put("opTime", opTime);
            if (costTime > 0) {
                jsonObject.put("costTime", costTime);
            }

            if (params != null) {
                jsonObject.put("record", params);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRecord(jsonObject);

    }

    /**
     * Like queueTimedEvent, but opTime is always the current time.
     */
    private void queueEvent(JSONObject params, String event, long costTime) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", event);
            jsonObject.put("opTime", currentTime());
            if (costTime > 0) {
                jsonObject.put("costTime", costTime);
            }

            if (params != null) {
                jsonObject.put("record", params);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRecord(jsonObject);
    }

    protected static void heartbeat() {
        // Queues a heartbeat event with no cost, then flush submits a status task.
        StatAgent.getInstance().queueEvent(null, "heartbeat", -1);
        StatAgent.flush();
    }

    public static void logTimedEvent(String event, JSONObject params, long opTime) {
        // The third argument goes in as costTime, while opTime is the current time. It is
        // submitted on the cached event path.
        StatAgent.getInstance().sendTimedEvent(params, event, System.currentTimeMillis(), opTime);
    }

    public static void logEvent(String event, JSONObject params) {
        // Passes -1 as the cost, so the record has no costTime.
        StatAgent.getInstance().queueTimedEvent(params, event, currentTime(), -1);
    }

    public static void logEventWithCost(String event, JSONObject params, long opTime) {
        // The third argument becomes costTime on the direct event path.
        StatAgent.getInstance().queueTimedEvent(params, event, currentTime(), opTime);
    }

    public static void startTiming(String category, String event) {
        if (category == null || event == null || StatAgent.getInstance() == null
                || StatAgent.getInstance().timers == null) {
            return;
        }
        // Starting the same category and event again overwrites the earlier start time.
        String key = category + "_" + event;
        StatAgent.getInstance().timers.put(key, currentTime());
    }

    public static void endTiming(String category, String event, HashMap<String, String> params) {
        if (category == null || event == null || StatAgent.getInstance() == null
                || StatAgent.getInstance().timers == null) {
            return;
        }
        String key = category + "_" + event;
        // Removing the key means each start is ended at most once; with no start recorded, nothing
        // is logged. Started at 1000 and ended at 1750, the cost is 750. Only category becomes the
        // method name, and event only forms the key.
        Long currentTime = StatAgent.getInstance().timers.remove(key);
        if (currentTime != null) {
            long time = currentTime.longValue();
            JSONObject jsonObject = new JSONObject();
            if (params != null) {
                try {
                    // Each string pair of params is copied into the record object.
                    Set<Map.Entry<String, String>> entrySet = params.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            StatAgent.getInstance().queueEvent(jsonObject, category, currentTime() - time);
        }

    }

    /**
     * Returns true when wifiOnly is false or no context is held. Otherwise it returns false only
     * for the EWirelessNET and EWirelessWAP types.
     */
    public static boolean isNetworkAllowed(boolean wifiOnly) {
        if (wifiOnly) {
            Context ctx = StatAgent.getInstance().context;
            if (ctx != null) {
                WirelessType type = DeviceUtils.getWirelessType(ctx);
                return (type != WirelessType.EWirelessNET && type != WirelessType.EWirelessWAP);
            }
        }
        return true;
    }
}
