/*
 * Sends app events to DATracker through static state. The register calls store the analytics key,
 * app details, the parsed point profile and the validation URL. openStatis enables the tracker for
 * an activity and builds the X-User-Agent header. trackWithPointNo looks up a point number in the
 * profile map, fills in its values and sends the event to the tracker. In debug mode, and only
 * after resumeStatis, the same point is also posted by a PointUploadTask on a thread pool. A
 * missing profile or an unknown point number is reported to the tracker as an error event instead.
 */
package com.netease.eventstatis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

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
 * Every field is static, so all callers in the process share one profile map, one user id and one
 * tracking switch.
 */
public class EventStatisManager {

    /**
     * st日志文件位置
     */
    private static final String DEFAULT_STATISC_FILE_NAME = "StatProfile.json";
    private static final String TAG = "StatisManager";
    private static final String SDK_VERSION = "1.2.2";

    private static final String PROTOCOL_VERSION = "1.1.0";
    private static final String PLATFORM = "android";

    /**
     * getXUserAgent fills the ten %s slots in this order: platform, version name plus code,
     * protocol version, device id, OS version, screen resolution, device model, manufacturer,
     * package name and channel.
     */
    private static final String H_PROTOCOL_VERSION = "%s/%s/%s (%s;%s;%s) (android;%s;%s) (%s;%s)";
    private static final String TARGET_HTTP_URL = "https://stats.example/pointValid.json";
    /**
     * These are the labels of the error events sent when the profile map is null or empty, and
     * when a point number has no entry in it.
     */
    private static final String ERROR_NO_DATA = "no_data";
    private static final String ERROR_NO_FIND = "no_find";


    /**
     * ST相关属性
     */
    private static String sChannel;
    private static String sAppVersion;
    private static String sAESKey;
    private static String sXUserAgent;
    private static String sUrl;
    /**
     * Maps each point number to its point definition, parsed from the profile JSON. It is null
     * when there was no context or no profile text, and getPointData() reloads it lazily while it
     * is null or empty.
     */
    private static Map<String, StatisPointInfo> sMap;
    /**
     * Runs each PointUploadTask off the calling thread; the cached pool creates threads on demand.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The application context saved at registration, so getPointData() can reread the profile
     * later without an activity.
     */
    private static Context mContext;
    private static String mFileName;


    /**
     * Set once by the static initializer. It gates the openLog and setCustomId calls, so both are
     * skipped when DATracker has no setCustomId(String).
     */
    private static boolean hasNewMethod;

    public static boolean isSDaDebug() {
        return sDaDebug;
    }

    static {
        try {
            // getDeclaredMethod searches only the methods declared in DATracker itself and throws
            // NoSuchMethodException when setCustomId(String) is absent, which leaves the flag
            // false.
            DATracker.class.getDeclaredMethod("setCustomId", String.class);
            hasNewMethod = true;
        } catch (NoSuchMethodException e) {
            hasNewMethod = false;
            e.printStackTrace();
        }
    }


    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * 是否是debug模式
     */
    private static boolean sDaDebug;

    /**
     * da 相关参数
     */
    private static String sDAKey;

    /**
     * 设置是否是调试模式
     */
    public static void setSDaDebug(boolean SDaDebug) {
        // Also decides whether debug log lines are written and whether points are posted to the
        // platform.
        EventStatisManager.sDaDebug = SDaDebug;
    }

    /**
     * 注册da
     *
     * @param iKey     da统计key
     * @param version  app version
     * @param channel  渠道
     * @param deviceId 设备id
     */
    public static void registerDAWithAppKey(String iKey, String version, String channel, String deviceId) {
        // These values are only stored here; they take effect when openStatis passes them to
        // DATracker.enableTracker. An empty version or device id is filled in later from the
        // context.
        sDAKey = iKey;
        sAppVersion = version;
        sChannel = channel;
        sDeviceId = deviceId;
    }

    /**
     * Uses StatProfile.json as the profile file.
     */
    public static void registerSTWithAppKey(Context context, String appKey, String aesKey) throws JSONException {
        registerSTWithAppKey(context, appKey, aesKey, DEFAULT_STATISC_FILE_NAME);
    }

    public static void registerSTWithAppKey(Context context, String appKey, String aesKey
            , String profileFilePath) throws JSONException {
        sAESKey = aesKey;
        if (context != null) {
            // Stores the application context rather than the caller's context, for later profile
            // reloads; with a null context the previous value is kept.
            mContext = context.getApplicationContext();
        }
        mFileName = profileFilePath;
        // Parses with the caller's context, so a null context gives a null map, which
        // getPointData() retries on the first track call. A JSONException from malformed top-level
        // JSON propagates, leaving sAESKey and mFileName set but sUrl unchanged.
        sMap = getPointData(context, profileFilePath);
        sUrl = buildUrl(appKey);
    }

    /**
     * Appends the app key as a form-encoded key parameter, choosing '?' or '&' by whether the base
     * URL already has a query. For example, appKey "a b" appends "?key=a+b". An empty or null key
     * leaves the bare base URL.
     */
    private static String buildUrl(String appKey) {
        StringBuilder sb = new StringBuilder(TARGET_HTTP_URL);
        if (TextUtils.isEmpty(appKey)) {
            if (sDaDebug) {
                log("error,ST平台appkey = " + appKey);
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
    public static void openStatis(Activity activity) {
        // Tracker logging is enabled only in debug mode and only when setCustomId was found.
        if (sDaDebug && hasNewMethod) {
            DATracker.openLog();
        }
        // The version falls back to the package version name when registerDAWithAppKey gave none.
        DATracker.enableTracker(activity, sDAKey, getAppVersion(activity), sChannel);
        if (hasNewMethod) {
            // The custom id is the registered device id or, if that is empty, the one StatUtils
            // derives from the activity.
            DATracker.getInstance().setCustomId(getDeviceId(activity));
        }
        // Platform uploads stay off until resumeStatis sets this back to true.
        sCanTrack = false;
        // The header is built once, from the first activity passed in, and reused for all later
        // uploads.
        if (sXUserAgent == null) {
            sXUserAgent = getXUserAgent(activity);
        }
    }

    /**
     * Copied onto platform uploads and error points; set by loginUser or setStUserId.
     */
    private static String sUserId;

    /**
     * 登录
     *
     * @param userId
     */
    public static void loginUser(String userId) {
        try {
            // A null or empty id logs the tracker in with an empty string and clears sUserId.
            // Exceptions are swallowed, and in the else branch sUserId changes only if the
            // tracker's loginUser returns normally.
            if (TextUtils.isEmpty(userId)) {
                sUserId = "";
                DATracker.getInstance().loginUser("");
            } else {
                DATracker.getInstance().loginUser(userId);
                sUserId = userId;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Changes only the id sent to the platform, not the tracker's login.
     */
    public static void setStUserId(String userId) {
        sUserId = userId;
    }


    /**
     * 登出
     */
    public static void logoutUser() {
        DATracker.getInstance().logoutUser();
    }

    /**
     * 恢复录制，如果有在onPause中停止录制，那么在onResume中调用
     */
    public static void resumeStatis() {
        // Together with closeStatis and openStatis, this toggles sCanTrack, which gates the debug
        // platform uploads in trackWithPointNo.
        DATracker.getInstance().resume();
        sCanTrack = true;
    }

    /**
     * 关闭统计，在app即将不可见或者离开当前页面时应该调用此方法
     * 在对应的界面的onPause中添加
     * 特别注意::请勿在Application初级阶段调用此方法，这个和resume成对存在
     */
    public static void closeStatis() {
        sCanTrack = false;
        DATracker.getInstance().close();
    }

    /**
     * 上传统计记录
     * 可以在app退到后台时调用，或者必要的时候
     * 不要滥用，不要影响正常的用户体验
     */
    public static void uploadStatis() {
        DATracker.getInstance().upload();
    }

    /**
     * 开启campaign统计功能
     */
    public static void openCampaign() {
        DATracker.getInstance().enableCampaign();
    }


    /**
     * Optional. When set, it turns a point's key/value map into the label sent with each event;
     * otherwise the label is an empty string.
     */
    private static LabelProxy mProxy;

    public static void setLabelProxy(LabelProxy proxy) {
        mProxy = proxy;
    }

    /**
     * True only from resumeStatis until the next closeStatis or openStatis.
     */
    private static boolean sCanTrack;

    /**
     * 上传一条日志
     *
     * @param pointNo
     * @param value
     */
    public static void trackWithPointNo(String pointNo, String... value) {
        // Loads the map lazily if registration left it null or empty.
        Map<String, StatisPointInfo> map = getPointData();
        // Each check reports its failure to the tracker as an error event and returns true, which
        // ends the call.
        if (!checkParamsInvalid(DATracker.getInstance(), map)) {
            StatisPointInfo info = map.get(pointNo);
            if (!checkPointInvalid(DATracker.getInstance(), info)) {
                // setValues writes the caller's values into the point object cached in the map, so
                // that object holds the latest call's values until the next call.
                info.setValues(value);
                String label = "";
                Map<String, String> map1 = info.getKeyValues();
                if (mProxy != null) {
                    label = mProxy.getLabel(map1);
                }
                if (sDaDebug && sCanTrack) {
                    sendStatisPointToPlatform(info, label, value);
                }
                // With no key/value pairs the three-argument trackEvent is used; otherwise the
                // pairs are sent along as event attributes.
                if (map1 == null || map1.isEmpty()) {
                    DATracker.getInstance().trackEvent(info.eventId, info.category, label);
                } else {
                    //获取map中有效的值，放到da里面
                    DATracker.getInstance().trackEvent(info.eventId, info.category, label, map1);
                }
            }
        }
    }


    /**
     * 上传一条日志
     *
     * @param pointNo
     * @param values  可以为null,key不是有效值时，将被忽略
     */
    public static void trackWithPointNo(String pointNo, Map values) {
        Map<String, StatisPointInfo> map = getPointData();
        if (!checkParamsInvalid(DATracker.getInstance(), map)) {
            StatisPointInfo info = map.get(pointNo);
            if (!checkPointInvalid(DATracker.getInstance(), info)) {
                // With null or empty values, or a point that defines no keys, the point is tracked
                // through the varargs overload with an empty value array.
                if (values == null || values.isEmpty() || info.keys == null) {
                    trackWithPointNo(pointNo);
                } else {
                    // Builds the value array in the point's key order, so a missing key becomes an
                    // empty string. For example, keys [page, id] with values {id=7} give ["",
                    // "7"]. Map entries whose key is not among the point's keys are dropped.
                    String[] array = info.keys;
                    String[] param = new String[array.length];
                    for (int i = 0; i < array.length; i++) {
                        Object temp = values.get(array[i]);
                        param[i] = temp == null ? "" : temp.toString();
                    }
                    trackWithPointNo(pointNo, param);
                }
            }
        }
    }

    /**
     * 校验参数是否违法
     *
     * @param tracker
     * @param value
     * @return 违法时返回true
     */
    private static boolean checkParamsInvalid(DATracker tracker, Map value) {
        // The log reason tests the map first and the tracker second. With a null tracker, only the
        // log line is written, because sendNoDataToDA needs a tracker.
        if (value == null || value.size() == 0 || tracker == null) {
            log("trackEventPoint failed by " + (value == null ? "map is null" : tracker == null ? "tracker is null" : "map is empty"));
            sendNoDataToDA(tracker);
            return true;
        }
        return false;
    }

    /**
     * 校验埋点数据是否违法
     *
     * @param tracker
     * @param info
     * @return 违法时返回true
     */
    private static boolean checkPointInvalid(DATracker tracker, StatisPointInfo info) {
        // With a null tracker, the no_find error event is also skipped.
        if (info == null) {
            log("sendStatisPointToPlatform failed by info == null!");
            sendNoFindToDA(tracker);
            return true;
        }
        return false;
    }

    /**
     * 上传一条日志
     *
     * @param tracker ：根据tracker上传
     * @param pointNo
     * @param values
     */
    public static void trackWithPointNo(DATracker tracker, String pointNo, String... values) {
        // Follows the same flow as the two-argument form, but every tracker call, error events
        // included, goes to the given tracker. A null tracker stops the call at
        // checkParamsInvalid.
        Map<String, StatisPointInfo> map = getPointData();
        if (!checkParamsInvalid(tracker, map)) {
            StatisPointInfo info = map.get(pointNo);
            if (!checkPointInvalid(tracker, info)) {
                info.setValues(values);
                String label = "";
                Map<String, String> map1 = info.getKeyValues();
                if (mProxy != null) {
                    label = mProxy.getLabel(map1);
                }
                if (sDaDebug && sCanTrack) {
                    sendStatisPointToPlatform(info, label, values);
                }
                if (map1 == null || map1.isEmpty()) {
                    tracker.trackEvent(info.eventId, info.category, label);
                } else {
                    //获取map中有效的值，放到da里面
                    tracker.trackEvent(info.eventId, info.category, label, map1);
                }
            }
        }
    }


    /**
     * 生成一条错误日志
     *
     * @param errorMsg
     * @return
     */
    private static StatisPointInfo createErrorPoint(String errorMsg) {
        // Error points carry a fixed event id and category, the current sUserId, and the error
        // code as their label.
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
    private static void sendNoDataToDA(DATracker tracker) {
        // The error event goes to the tracker whenever the tracker is non-null. It is posted to
        // the platform in debug mode whatever sCanTrack is.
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
    private static void sendNoFindToDA(DATracker tracker) {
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
    private static void sendStatisPointToPlatform(StatisPointInfo info, String label, String... value) {
        // The upload is skipped only when the point defines keys and the number of values differs,
        // for example 2 keys with 3 values. A point without keys uploads any number of values.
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
            // The label and current user id are written onto the cached point object before it is
            // handed to the upload task.
            info.userId = sUserId;
            info.label = label;
            doUpload(info);
        }
    }


    private static void doUpload(StatisPointInfo info) {
        if (info != null) {
            // Uses the URL, AES key and header stored by earlier register and open calls; each is
            // null if its call has not run yet.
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
    private static String getXUserAgent(Context context) {
        // The second slot joins the version name and code with a dot, for example "2.3" and 45
        // give "2.3.45".
        return String.format(H_PROTOCOL_VERSION,
                PLATFORM,
                StatUtils.getVersionName(context) + "." + StatUtils.getVersionCode(context),
                PROTOCOL_VERSION,
                getDeviceId(context),
                StatUtils.getOsVersion(),
                StatUtils.getScreenResolution(context),
                StatUtils.getDeviceModel(),
                StatUtils.getManufacturer(),
                context.getPackageName(),
                sChannel
        );
    }


    /**
     * Rereads the profile from the saved context and file name and returns the new map without
     * assigning it to sMap; it synchronizes on the class.
     */
    private synchronized static Map<String, StatisPointInfo> reLoadPointData() throws JSONException {
        return getPointData(mContext, mFileName);
    }


    private static Map<String, StatisPointInfo> getPointData() {
        // Retries the load on every call while the map is null or empty. A parse failure is
        // printed and the old value is returned, which checkParamsInvalid then rejects.
        if (sMap == null || sMap.isEmpty()) {
            try {
                sMap = getPointData(mContext, mFileName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sMap;
    }


    private static Map<String, StatisPointInfo> getPointData(Context context, String profileFilePath) throws JSONException {
        // Without a context nothing can be read, so the caller gets null rather than an empty map.
        if (context == null) {
            return null;
        }
        // An empty or null file name falls back to StatProfile.json.
        String result = StatUtils.readProfile(context, TextUtils.isEmpty(profileFilePath) ? DEFAULT_STATISC_FILE_NAME : profileFilePath);
        Map<String, StatisPointInfo> map = null;
        if (result != null) {
            JSONObject oJson = new JSONObject(result);
            map = new HashMap<>();
            Iterator<String> ite = oJson.keys();

            // Each top-level key is a point number whose object is parsed separately. An entry
            // that is not an object, or that fails fromJson, is skipped, so one bad point does not
            // drop the rest.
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



    private static String sDeviceId;

    /**
     * 获取应用版本，如果为空，从context获取
     *
     * @param context
     * @return
     */
    private static String getAppVersion(Context context) {
        // The first looked-up version name is cached in sAppVersion and used from then on.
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
    private static String getDeviceId(Context context) {
        // The first derived device id is cached in sDeviceId, so openStatis and the header use the
        // same value.
        if (TextUtils.isEmpty(sDeviceId)) {
            sDeviceId = StatUtils.getDeviceId(context);
        }
        return sDeviceId;
    }

    private static void log(String msg) {
        StatUtils.printLog(msg);
    }

}
