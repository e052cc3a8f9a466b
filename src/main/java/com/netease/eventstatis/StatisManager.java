/*
 * Enum singleton that keeps registration data, the parsed point profile, the user id and the
 * tracking switch as fields of INSTANCE, so all callers share them. registerSTWithAppKey parses
 * the profile and builds the validation URL. openStatis enables DATracker and builds the
 * X-User-Agent header. trackWithPointNo looks up a point, fills in its values and sends it to the
 * tracker, also posting it by PointUploadTask on a thread pool when debug is on and tracking was
 * resumed. The profile map is set only at registration, so registerSTWithAppKey must run before
 * any point can be found.
 */
package com.netease.eventstatis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.eventstatis.net.PointUploadTask;
import com.netease.eventstatis.util.StatUtils;
import com.netease.mobidroid.DATracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see LabelProxy
 * trackWithPointNo方法回调LabelProxy#getLabel是可变的字段，如果没配置，默认会上传空字符串
 * <br/>
 * 每个trackWithPointNo的setValue方法调用，都会根据埋点配置把String数组的value转化为Map，供st平台上传
 * <br/>
 * 默认的配置文件名为StatProfile.json
 * <br/>
 * 如果不指定配置文件，会从这个文件去查找并解析json格式
 */
public enum StatisManager {

    /**
     * The single instance; its fields stay null until the register and open methods fill them.
     */
    INSTANCE;

    private static final String TAG = "StatisManager";
    private static final String SDK_VERSION = "1.0.0";

    private static final String PROTOCOL_VERSION = "1.1.0";
    private static final String PLATFORM = "android";
    /**
     * getXUserAgent fills the ten slots in this order: platform, version name plus code, protocol
     * version, device id, OS version, screen resolution, device model, package name, manufacturer
     * and channel.
     */
    private static final String H_PROTOCOL_VERSION = "%s/%s/%s (%s;%s;%s) (android;%s;%s) (%s;%s)";
    private static final String TARGET_HTTP_URL = "https://stats.example/pointValid.json";
    private static final String ERROR_NO_DATA = "no_data";
    private static final String ERROR_NO_FIND = "no_find";


    /**
     * ST相关属性
     */
    private String sChannel;
    private String sAppVersion;
    private String sDeviceId;
    private String sAESKey;
    private String sXUserAgent;
    private String sUrl;
    private String sUserId;
    /**
     * Assigned only by registerSTWithAppKey. It is null when the profile text was null, and
     * tracking calls never reload it.
     */
    private Map<String, StatisPointInfo> sMap;
    /**
     * Each upload task runs on a pooled thread, so trackWithPointNo returns without waiting for
     * the network.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private Context mContext;
    private String mFileName;

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * 是否是debug模式
     */
    private boolean sDaDebug;

    /**
     * da 相关参数
     */
    private String sDAKey;

    /**
     * 设置是否是调试模式
     */
    public void setSDaDebug(boolean SDaDebug) {
        this.sDaDebug = SDaDebug;
    }


    public boolean isSDaDebug() {
        return sDaDebug;
    }


    /**
     * 注册da
     *
     * @param iKey     da统计key
     * @param version  app version
     * @param channel  渠道
     * @param deviceId 设备id
     */
    public void registerDAWithAppKey(String iKey, String version, String channel, String deviceId) {
        // These values are only stored here; openStatis hands them to DATracker.enableTracker, and
        // an empty version or device id is later derived from the context.
        sDAKey = iKey;
        sAppVersion = version;
        sChannel = channel;
        sDeviceId = deviceId;
    }

    public void registerSTWithAppKey(Context context, String appKey, String aesKey) throws JSONException {
        // Uses the default profile name.
        registerSTWithAppKey(context, appKey, aesKey, "StatProfile.json");
    }

    public void registerSTWithAppKey(Context context, String appKey, String aesKey
            , String profileFilePath) throws JSONException {
        sAESKey = aesKey;
        if (context != null) {
            // Keeps the application context; a null context leaves the previous value.
            mContext = context.getApplicationContext();
        }
        mFileName = profileFilePath;
        // The context is passed on as given, and no fallback file name applies here. A
        // JSONException from the top-level parse propagates with sUrl still unchanged.
        sMap = getPointData(context, profileFilePath);
        sUrl = buildUrl(appKey);
    }

    /**
     * Adds the key as a form-encoded query parameter after '?' or '&', depending on whether the
     * base URL already has a query. For example, appKey "a b" appends "?key=a+b". An empty key
     * returns the bare base URL.
     */
    private String buildUrl(String appKey) {
        StringBuilder sb = new StringBuilder(TARGET_HTTP_URL);
        if (TextUtils.isEmpty(appKey)) {
            if (sDaDebug) {
                Log.d(TAG, "error,ST平台appkey = " + appKey);
            }
        } else {
            if (TARGET_HTTP_URL.indexOf('?') < 0) {
                sb.append('?');
            } else {
                sb.append('&');
            }
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("key", appKey));
            sb.append(URLEncodedUtils.format(list, "utf-8"));
        }

        return sb.toString();
    }

    /**
     * 开启统计，平台上报在resume之后才生效
     *
     * @param activity
     */
    public void openStatis(Activity activity) {
        // The version falls back to the package version name when none was registered.
        DATracker.enableTracker(activity, sDAKey, getAppVersion(activity), sChannel);
        // Resets the switch, so platform uploads wait for resumeStatis.
        sCanTrack = false;
        // Built only once, from the first activity passed in.
        if (sXUserAgent == null) {
            sXUserAgent = getXUserAgent(activity);
        }
    }

    /**
     * 登录
     *
     * @param userId
     */
    public void loginUser(String userId) {
        try {
            // A null or empty id clears sUserId and logs the tracker in with an empty string.
            // Exceptions are ignored, so a failing loginUser in the else branch leaves sUserId
            // unchanged.
            if (TextUtils.isEmpty(userId)) {
                sUserId = "";
                DATracker.getInstance().loginUser("");
            } else {
                DATracker.getInstance().loginUser(userId);
                sUserId = userId;
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * 登出
     */
    public void logoutUser() {
        DATracker.getInstance().logoutUser();
    }

    /**
     * 恢复录制，如果有在onPause中停止录制，那么在onResume中调用
     */
    public void resumeStatis() {
        // Enables debug platform uploads until the next closeStatis or openStatis.
        DATracker.getInstance().resume();
        sCanTrack = true;
    }

    /**
     * 关闭统计，在app即将不可见或者离开当前页面时应该调用此方法
     * 在对应的界面的onPause中添加
     * 特别注意::请勿在Application初级阶段调用此方法，这个和resume成对存在
     */
    public void closeStatis() {
        sCanTrack = false;
        DATracker.getInstance().close();
    }

    /**
     * 开启campaign统计功能
     */
    public void openCampaign(){
        DATracker.getInstance().enableCampaign();
    }

    /**
     * When set, the proxy maps a point's key/value map to the event label; without it, the label
     * is empty.
     */
    private LabelProxy mProxy;

    public void setLabelProxy(LabelProxy proxy) {
        mProxy = proxy;
    }

    /**
     * Read only by the trackWithPointNo methods, together with sDaDebug.
     */
    private boolean sCanTrack;

    /**
     * 上传一条日志
     *
     * @param pointNo
     * @param value
     */
    public void trackWithPointNo(String pointNo, String... value) {
        // Without a loaded profile, the call sends a no_data error event to the shared tracker and
        // stops.
        if (sMap == null || sMap.size() == 0) {
            log("trackEventPoint failed by " + (sMap == null ? "sMap is null" : "sMap is empty"));
            sendNoDataToDA(DATracker.getInstance());
            return;
        }
        StatisPointInfo info = sMap.get(pointNo);
        // An unknown point number produces a no_find error event instead of a tracked event.
        if (info == null) {
            log("sendStatisPointToPlatform failed by info is null");
            sendNoFindToDA(DATracker.getInstance());
        } else {
            // The values are stored on the point object cached in sMap, so it keeps them until the
            // next call for the same point.
            info.setValues(value);
            String label = "";
            Map<String, String> map = info.getKeyValues();
            if (mProxy != null) {
                label = mProxy.getLabel(map);
            }
            // Platform uploads happen only in debug mode and only after resumeStatis.
            if (sDaDebug && sCanTrack) {
                sendStatisPointToPlatform(info, label, value);
            }
            // No pairs means the three-argument trackEvent; otherwise the pairs are attached as
            // attributes.
            if (map == null || map.isEmpty()){
                DATracker.getInstance().trackEvent(info.eventId, info.category, label);
            } else {
                //获取map中有效的值，放到da里面
                DATracker.getInstance().trackEvent(info.eventId, info.category, label, map);
            }
        }
    }

    /**
     * 上传一条日志
     *
     * @param tracker ：根据tracker上传
     * @param pointNo
     * @param value
     */
    public void trackWithPointNo(DATracker tracker, String pointNo, String... value) {
        // Same flow, but with the given tracker. A null tracker logs "tracker is null" and sends
        // nothing, because sendNoDataToDA needs a tracker.
        if (sMap == null || sMap.size() == 0 || tracker == null) {
            log("trackEventPoint failed by " + (sMap == null ? "sMap is null" : tracker == null ?
                    "tracker is null" : "sMap is empty"));
            sendNoDataToDA(tracker);
            return;
        }
        StatisPointInfo info = sMap.get(pointNo);
        if (info == null) {
            log("sendStatisPointToPlatform failed by info == null!");
            sendNoFindToDA(tracker);
        } else {
            info.setValues(value);
            String label = "";
            Map<String, String> map = info.getKeyValues();
            if (mProxy != null) {
                label = mProxy.getLabel(map);
            }
            if (sDaDebug && sCanTrack) {
                sendStatisPointToPlatform(info, label, value);
            }
            if (map == null || map.isEmpty()){
                tracker.trackEvent(info.eventId, info.category, label);
            } else {
                //获取map中有效的值，放到da里面
                tracker.trackEvent(info.eventId, info.category, label, map);
            }
        }
    }


    /**
     * 生成一条错误日志
     *
     * @param errorMsg
     * @return
     */
    private StatisPointInfo createErrorPoint(String errorMsg) {
        // Error points use a fixed event id and the error category, the current user id, and the
        // error code as their label.
        StatisPointInfo info = new StatisPointInfo();
        info.eventId = "z-8888";
        info.userId = sUserId;
        info.category = "error";
        info.label = errorMsg;
        return info;
    }

    /**
     * 没有数据的错误
     *
     * @param tracker
     */
    private void sendNoDataToDA(DATracker tracker) {
        // The tracker always receives the error event when it is non-null; the platform post
        // depends only on sDaDebug.
        if (tracker != null) {
            StatisPointInfo info = createErrorPoint(ERROR_NO_DATA);
            tracker.trackEvent(info.eventId, info.category, info.label);
            if (sDaDebug) {
                doUpload(info);
            }
            log("sendNoDataToDA");
        }
    }

    /**
     * 没有发现埋点
     *
     * @param tracker
     */
    private void sendNoFindToDA(DATracker tracker) {
        if (tracker != null) {
            StatisPointInfo info = createErrorPoint(ERROR_NO_FIND);
            tracker.trackEvent(info.eventId, info.category, info.label);
            if (sDaDebug) {
                doUpload(info);
            }
            log("sendNoFindToDA");
        }
    }


    /**
     * 向统计后台发送log记录
     *
     * @param info
     * @param value
     */
    private void sendStatisPointToPlatform(StatisPointInfo info, String label, String... value) {
        // Data is withheld only when the point has keys and the value count differs, for example 2
        // keys with 3 values. Points without keys upload any value count.
        if (info.keys != null && info.keys.length != value.length) {
            /**错误的数据不上报
             */
            log("sendStatisPointToPlatform failed," +
                    "info.keys.length = " + info.keys.length +
                    ",params.length = " + value.length +
                    ",it must be same value.," +
                    "info = " + info.toString()
                    + ",params = " + Arrays.toString(value));
        } else {
            // Label and user id are stored on the cached point object before the asynchronous
            // upload reads it.
            info.label = label;
            info.userId = sUserId;
            doUpload(info);
        }
    }


    private void doUpload(StatisPointInfo info) {
        if (info != null) {
            // Uses the URL, key and header from registration and openStatis; each stays null until
            // its call has run.
            PointUploadTask task = new PointUploadTask(sUrl, info, sAESKey, sXUserAgent);
            executor.execute(task);
        }
    }

    /**
     * 生成X-User-Agent
     *
     * @param context
     * @return
     */
    private String getXUserAgent(Context context) {
        // The version slot joins name and code with a dot, for example "2.3" and 45 give "2.3.45".
        return String.format(H_PROTOCOL_VERSION,
                PLATFORM,
                StatUtils.getVersionName(context) + "." + StatUtils.getVersionCode(context),
                PROTOCOL_VERSION,
                getDeviceId(context),
                StatUtils.getOsVersion(),
                StatUtils.getScreenResolution(context),
                StatUtils.getDeviceModel(),
                context.getPackageName(),
                StatUtils.getManufacturer(),
                sChannel
        );
    }


    /**
     * Reads the named file exactly as given. A malformed top-level document throws JSONException,
     * while a bad single entry is skipped.
     */
    private Map<String, StatisPointInfo> getPointData(Context context, String fileName) throws JSONException {
        String result = StatUtils.readProfile(context, fileName);
        Map<String, StatisPointInfo> map = null;
        if (result != null) {
            JSONObject oJson = new JSONObject(result);
            map = new HashMap<>();
            Iterator<String> ite = oJson.keys();

            // Each top-level key is a point number. Entries that are not objects, or that fail
            // fromJson, are dropped without affecting the others.
            for (; ite.hasNext(); ) {
                String key = ite.next();
                try {
                    JSONObject value = oJson.getJSONObject(key);
                    StatisPointInfo statisPointInfo = StatisPointInfo.fromJson(value);
                    map.put(key, statisPointInfo);
                } catch (Exception e) {
                    //当json格式出错是，不应该影响正常的json读取
                }
            }
        }
        // Null when the profile text was null; otherwise a map of the points that parsed.
        return map;
    }


    /**
     * 获取应用版本，如果为空，从context获取
     *
     * @param context
     * @return
     */
    private String getAppVersion(Context context) {
        // Caches the version name on first use, so later calls skip the lookup.
        if (TextUtils.isEmpty(sAppVersion)) {
            sAppVersion = StatUtils.getVersionName(context);
        }
        return sAppVersion;
    }

    /**
     * 获取设备id，如果为空，从context获取
     *
     * @param context
     * @return
     */
    private String getDeviceId(Context context) {
        // Caches the derived id on first use, so the tracker header keeps one device id.
        if (TextUtils.isEmpty(sDeviceId)) {
            sDeviceId = StatUtils.getDeviceId(context);
        }
        return sDeviceId;
    }

    private void log(String msg) {
        StatUtils.printLog(msg);
    }

}
