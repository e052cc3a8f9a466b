/*
 * Runs the client side of a cloud session. Initialisation goes device ID, then configuration; play
 * goes cloud ID, then WebSocket connection, then cloud service; stopping the service is a separate
 * call. Each step posts an encrypted PostJson through the Volley manager to a listener in this
 * package, which writes results into the package-private fields here and calls the next step.
 * buildRequest encrypts actions 102, 104 and 108 with a random key made once, and actions 201 and
 * 202 with the secretKey from the cloud ID reply, so a successful getCloudId has to come first.
 * Results reach the app through RequestCallback and OnInitCallBackListener.
 */
package com.privilin.hmcp.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.privilin.hmcp.AppConfig;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ActionInfo;
import com.privilin.hmcp.beans.ClientInfo;
import com.privilin.hmcp.beans.CloudIdParameters;
import com.privilin.hmcp.beans.CloudIdResult;
import com.privilin.hmcp.beans.CommonMeta;
import com.privilin.hmcp.beans.ConfigureResult;
import com.privilin.hmcp.beans.DeviceIdParameters;
import com.privilin.hmcp.beans.DeviceIdResult;
import com.privilin.hmcp.beans.DeviceInfo;
import com.privilin.hmcp.beans.GetCloudServiceParameters;
import com.privilin.hmcp.beans.GetCloudServiceResult;
import com.privilin.hmcp.beans.IParameter;
import com.privilin.hmcp.beans.IntroVideoInfo;
import com.privilin.hmcp.beans.MessageServerInfo;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.RequestConfigure;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.StopServiceParameters;
import com.privilin.hmcp.beans.StopServiceResult;
import com.privilin.hmcp.beans.SwitchInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.utils.AdvertDownloader;
import com.privilin.hmcp.utils.CryptoUtils;
import com.privilin.hmcp.utils.DeviceUtils;
import com.privilin.hmcp.utils.HmcpLogUtil;
import com.privilin.hmcp.utils.NetworkUtils;
import com.privilin.hmcp.utils.PrefsStore;
import com.privilin.hmcp.utils.StatsReporter;
import com.hzy.lib7z.Un7Zip;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class HmcpRequestManager extends BaseRequestManager implements CloudManager {
    /**
     * Static, so all instances share it; CloudIdListener writes it from the cloud ID reply.
     */
    static String secretKey;
    SocketManager websocketClient;//websocket操作类
    public String payStr;
    public boolean allowConnect;
    RequestCallback callback;
    private String extraId;
    /**
     * getDeviceId and ConnectListener.onDisconnect increment it. resetAndShowRetry, the early
     * returns of connect2Access and CloudIdListener before connecting set it to 0. CloudIdListener
     * checks it against 3 and ConnectListener against 10.
     */
    int requestCount;
    boolean connected;// WebSocket服务器是否已连接标识
    String signature;// 通信消息签名字符串
    UserInfo userInfo;// 用户信息
    MessageServerInfo messageServerInfo;// WebSocket服务器信息
    String deviceId;// 设备 ID
    String cloudId;// 分配的云端 ID
    /**
     * 0 turns off the minimum bit-rate check in CloudIdListener; CloudServiceListener sets it back
     * to 0 after a successful service request.
     */
    int bitRate;//客户端计算的带宽
    /**
     * The opType handed to connect2Access by getCloudId and CloudIdListener, which ConnectListener
     * then passes to getCloudService.
     */
    int pendingOpType = 0;
    private DeviceInfo deviceInfo;// 设备参数
    private ClientInfo clientInfo;// 客户端参数
    // ---------------------------
    private VolleyManager volleyManager;
    private String channelId;// 渠道 ID
    private String accessKeyId;// SDK 对应的 Key
    // ---------------------------
    private String resolution;
    private OnInitCallBackListener initCallBackListener;// 资源加载监听
    private ScreenOrientation orientation;// 屏幕方向
    private int playingTime;
    private int priority;
    private int appId;
    private String appName;
    private String cToken;
    private String configInfo;
    // -----------------------------
    private static String randomKey;//作为AES加密的key
    /**
     * Static and overwritten by buildRequest only for action IDs 102, 104, 108, 201 and 202; for
     * 201 and 202 it changes only when secretKey is set, and any other ID keeps the previous key.
     */
    private static String aesKey;//完整AES加密的key


    /**
     * loadAppMetaData must run before initClientInfo, because clientInfo copies accessKeyId and
     * channelId; it throws RuntimeException when either manifest value is missing, so construction
     * fails.
     */
    public HmcpRequestManager(Context context, RequestCallback callback, OnInitCallBackListener callBack) {
        super(context);
        this.initCallBackListener = callBack;
        this.callback = callback;
        loadAppMetaData();
        initClientInfo();
    }

    /**
     * This constructor leaves initCallBackListener null, so handleInitResult does nothing for
     * instances built this way.
     */
    public HmcpRequestManager(Context context, RequestCallback callback) {
        super(context);
        this.callback = callback;
        loadAppMetaData();
        initClientInfo();
    }

    @NonNull
    private PostJson buildRequest(int actionId, IParameter parameter) {
        PostJson postJson = new PostJson();

        ActionInfo actionInfo = new ActionInfo();
        actionInfo.protocolVersion = "3.0.10";
        // Current milliseconds plus a random 0 to 9999; for example, 1000000 plus 42 gives
        // "1000042".
        actionInfo.transactionId = String.valueOf(System.currentTimeMillis() + new Random().nextInt(10000));
        actionInfo.actionId = actionId;
        actionInfo.deviceId = deviceId;
        actionInfo.sdkType = 2;
        // The suffix is added only when positive: clientTransId "t" with suffix 2 gives "t.2", and
        // with suffix 0 gives "t".
        actionInfo.clientTransId = StatsReporter.clientTransId + (StatsReporter.transIdSuffix > 0 ? "." + StatsReporter.transIdSuffix : "");

        //对于所有不是绑定云无关操作，随机生成key
        if (randomKey == null)
            randomKey = "" + CryptoUtils.getRandomString(16);

        //在102 104 108 不使用cloudid，而是采用随机的key加密
        switch (actionId) {
            case 102:
            case 104:
            case 108:
                actionInfo.randomKey = randomKey;
                aesKey = "YOUR_AES_KEY_PFX" + randomKey;
                aesKey = aesKey.toLowerCase();
                break;
            case 201:
            case 202:
                actionInfo.randomKey = cloudId;
                if (secretKey != null)
                    aesKey = secretKey.toLowerCase();
                break;
        }

        // The action block is sent unencrypted and carries the randomKey field. Client, device and
        // parameter JSON are each encrypted separately with the same aesKey.
        postJson.action = actionInfo;
        postJson.client = CryptoUtils.aesEncrypt(com.alibaba.fastjson.JSON.toJSONString(clientInfo), aesKey);
        postJson.device = CryptoUtils.aesEncrypt(com.alibaba.fastjson.JSON.toJSONString(deviceInfo), aesKey);
        postJson.data = CryptoUtils.aesEncrypt(com.alibaba.fastjson.JSON.toJSONString(parameter), aesKey);
        return postJson;
    }


    /**
     * 处理游戏资源加载，Cloud Id 分配，Cloud 服务请求等结果回调
     *
     * @param errorCode    网络请求错误码
     * @param errorMessage 网络请求错误信息
     */
    void notifyResponse(int errorCode, String errorMessage) {
        if (callback != null) {
            callback.onResponse(errorCode, errorMessage);
        }
    }


    /**
     * Removes the pending one-second task and clears the Volley manager at once. If the reply
     * arrives after the task has already run, the manager is cleared a second time.
     */
    void cancelDelayTask(DelayedClearTask delayedTask, Handler stopServiceHandler) {
        if (delayedTask != null && stopServiceHandler != null) {
            HmcpLogUtil.info("HmcpRequestManager", "cancelDelayTask");
            stopServiceHandler.removeCallbacks(delayedTask);
            ManagerFactory.clearVolleyManager();
        }
    }

    /**
     * 处理 Cloud 通用 Meta 信息
     */
    void handleConfigureMetaInfo(ConfigureResult result) {
        HmcpLogUtil.debug("HmcpRequestManager", "handleConfigureMetaInfo--start");
        StatsReporter.recordEvent("12080");
        // A null result skips everything, including the callback.
        if (result != null) {
            List<CommonMeta> commonMetas = result.setDataInfo;
            List<CommonMeta> interactiveTalkInfo = result.interactiveTalkInfo;
            List<SwitchInfo> switchInfos = result.switchInfo;
            List<ResolutionInfo> resolutionInfos = result.resolutionInfo;
            List<TipsInfo> tipsInfos = result.tipsInfo;
            List<IntroVideoInfo> animationInfos = result.introAnimationInfo;
            HashMap<String, String> map = null;
            // The map is built only when both setDataInfo and interactiveTalkInfo are non-null;
            // otherwise it stays null, the socket intervals are left as they were and the callback
            // receives a null map. addAll changes the result's own list. Because later puts
            // overwrite earlier ones, an interactive-talk entry replaces a setData entry with the
            // same key, and switch names replace both.
            if (commonMetas != null && interactiveTalkInfo != null) {
                commonMetas.addAll(interactiveTalkInfo);
                map = new HashMap<String, String>();
                for (CommonMeta tmp : commonMetas) {
                    map.put(tmp.k, tmp.v);
                    if (tmp.k.equals("loading_bg_color_value")) {
                        String loading_bg_color_value = tmp.v;
                        HmcpLogUtil.info("HmcpRequestManager", "loading_bg_color_value = " + loading_bg_color_value);
                        try {
                            // The server sends the colour without "#": "FF0000" becomes "#FF0000".
                            // A value parseColor rejects falls back to black.
                            AppConfig.loadingBgColor = Color.parseColor("#" + loading_bg_color_value);
                        } catch (Exception e) {
                            AppConfig.loadingBgColor = Color.BLACK;
                        }
                    }

                }

                for (SwitchInfo tmp : switchInfos) {
                    map.put(tmp.name, tmp.enable);
                }

            }


            // ----------IntroVideoInfo------
            if (animationInfos != null && animationInfos.size() > 0) {

                // Only the first intro animation is used, and its file name is version followed by
                // name: version "3" with name "intro" gives "3intro". With no animations, the
                // stored advert name is set to an empty string.
                AdvertDownloader.downloadEnabled = true;
                AdvertDownloader.downloadAdvert(context, animationInfos.get(0).getUrl(), animationInfos.get(0).getVersion() + animationInfos.get(0).getName());
            } else {

                PrefsStore.getInstance(context).putString("advert_name", "");
            }

            if (websocketClient != null && map != null) {
                String ping_interval_time_str = map.get("ping_interval_time");
                String ping_delay_time_str = map.get("ping_delay_time");
                String trace_delay_time_str = map.get("trace_delay_time");
                // A missing or empty value becomes 0. A non-numeric value throws
                // NumberFormatException out of this method.
                int tmp1 = TextUtils.isEmpty(ping_interval_time_str) ? 0 : Integer.valueOf(ping_interval_time_str);
                int tmp2 = TextUtils.isEmpty(ping_delay_time_str) ? 0 : Integer.valueOf(ping_delay_time_str);
                int tmp3 = TextUtils.isEmpty(trace_delay_time_str) ? 0 : Integer.valueOf(trace_delay_time_str);
                websocketClient.setIntervals(tmp1, tmp2, tmp3);
            }

            // Each configuration reply resets the chosen resolution to "-1"; setResolution and
            // switchResolution overwrite it later, and getCloudService sends it.
            resolution = "-1";

            if (callback != null) {
                callback.onReceiveMetaInfos(Color.GREEN, map, tipsInfos, resolutionInfos);
            }
            HmcpLogUtil.debug("HmcpRequestManager", "handleConfigureMetaInfo--finsh");
        }
    }

    void notifyError(ErrorType type, String message) {
        if (messageListener != null) {
        }
    }

    /**
     * 处理初始化结果
     */
    final void handleInitResult(int code, String msg) {
        // Library extraction runs only for code 0 with an HmcpManager callback; every other
        // combination passes msg to fail.
        if (initCallBackListener != null) {
            if (code == 0 && callback instanceof HmcpManager) {
                Un7Zip.extractLibraries(context, initCallBackListener);
            } else {
                initCallBackListener.fail(msg);
            }
        }
    }

    // --------------------------------------------------------------
    // Private --------------------------
    // --------------------------------------------------------------

    private void loadAppMetaData() {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            // A manifest with no meta-data gives a null Bundle. The NullPointerException is caught
            // and printed, and channelId then stays null, so the check below throws.
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            accessKeyId = metaData.getString("HMCP_ACCESS_KEY_ID");
            channelId = metaData.getString("HMCP_CHANNEL_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (channelId == null || channelId.isEmpty()) {
            throw new RuntimeException(context.toString() + " Must specify Channel ID");
        }
        if (accessKeyId == null || accessKeyId.isEmpty()) {
            throw new RuntimeException(context.toString() + " Must specify Access Key ID");
        }
        // Both values are copied into StatsReporter's static fields.
        StatsReporter.accessKeyId = accessKeyId;
        StatsReporter.channelId = channelId;
    }


    private void initClientInfo() {
        volleyManager = ManagerFactory.getVolleyManager(context);
        websocketClient = ManagerFactory.getSocketManager(context);
        deviceInfo = DeviceUtils.buildDeviceInfo(context);//获取设备信息
        clientInfo = new ClientInfo();
        clientInfo.accessKeyId = accessKeyId;
        clientInfo.clientPkgName = context.getPackageName();
        clientInfo.sdkVersion = DeviceUtils.getFeatureTag();
        clientInfo.channelId = channelId;
        // On first run nothing is stored, so deviceId is "" and buildRequest sends an empty device
        // ID until DeviceIdListener fills it.
        deviceId = PrefsStore.getInstance(context).getString("key_preference_did", "");
    }


    // --------------------------------------------------------------
    // CloudManager -------------------------
    // --------------------------------------------------------------

    @Override
    public void connect2Access(int opType) {
        // Both early returns zero requestCount without connecting or notifying anyone.
        if (allowConnect == false) {
            requestCount = 0;
            HmcpLogUtil.debug("HmcpRequestManager", "connect2Access-----not allow");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            requestCount = 0;
            HmcpLogUtil.debug("HmcpRequestManager", "connect2Access-----Network unavailable");
            return;
        }
        StatsReporter.recordEvent("12088");
        String uid = "uid=" + userInfo.userId;
        String cid = "&cid=" + cloudId;
        String did = "&did=" + deviceId;
        String appid = "&appId=" + accessKeyId;
        String sign = "&sign=" + signature;
        // userInfo and messageServerInfo must be set, or this line throws NullPointerException.
        // Example: userId 7, cloudId c1, deviceId d1, key k and signature s give socketUrl +
        // "/websocket?uid=7&cid=c1&did=d1&appId=k&sign=s".
        String url = messageServerInfo.socketUrl + "/websocket" + "?" + uid + cid + did + appid + sign;
        HmcpLogUtil.debug("HmcpRequestManager", "connect2Access-----connect2Access----->start = " + connected);
        websocketClient.connect(url, new ConnectListener(this, opType));
    }


    @Override
    public void getDeviceId() {
        // With no network, initialisation fails at once through handleInitResult, and requestCount
        // is not incremented.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            notifyError(ErrorType.NETWORK_ERROR, context.getString(R.string.privilin_hmcp_net_error));
            handleInitResult(-1, context.getString(R.string.privilin_hmcp_net_error));
            return;
        }
        long startTime = System.currentTimeMillis();
        requestCount++;
        DeviceIdParameters params = new DeviceIdParameters();
        params.type = 2;
        PostJson postJson = buildRequest(104, params);

        HmcpLogUtil.debug("HmcpRequestManager", "getDeviceId--request-->" + com.alibaba.fastjson.JSON.toJSONString(postJson));
        volleyManager.post(postJson, DeviceIdResult.class, new DeviceIdListener(this, startTime));
    }


    @Override
    public void setAllowConnect(boolean isRequesting) {
        this.allowConnect = isRequesting;
    }


    @Override
    public void setResolution(String state2) {
        this.resolution = state2;
    }

    @Override
    public void switchResolution(String resolution, int bitRate) {
        HmcpLogUtil.debug("HmcpRequestManager", "switchResolution===resolutionID == >" + resolution + ": mBitRate = " + bitRate);
        this.resolution = resolution;
        this.bitRate = bitRate;
        getCloudService(0, 2);
    }

    @Override
    public void setConfigInfo(String configInfo) {
        this.configInfo = configInfo;
    }

    @Override
    public void stopCloudService() {
        // Returns without posting when the network is down or no cloudId is held.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            notifyError(ErrorType.NETWORK_ERROR, "Network unavailable");
            return;
        }
        if (TextUtils.isEmpty(cloudId)) return;
        DelayedClearTask delayedTask = new DelayedClearTask(this);
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        Handler stopServiceHandler = new Handler();

        StopServiceParameters params = new StopServiceParameters();
        params.cloudId = cloudId;
        PostJson postJson = buildRequest(202, params);
        HmcpLogUtil.debug("HmcpRequestManager", "stopCloudService--request-->" + com.alibaba.fastjson.JSON.toJSONString(postJson));
        StatsReporter.recordEvent("12091");
        volleyManager.post(postJson, StopServiceResult.class, new StopServiceListener(this, delayedTask, stopServiceHandler));
        // The clear task is scheduled after the post; whichever comes first, the reply or the 1000
        // ms delay, clears the Volley manager.
        stopServiceHandler.postDelayed(delayedTask, 1000);
    }

    @Override
    public void clearCloudId() {
        cloudId = null;
        StatsReporter.cloudId = null;
        HmcpLogUtil.debug("HmcpRequestManager", "===clearCloudId===");
    }

    public void getCloudId() {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            notifyError(ErrorType.NETWORK_ERROR, context.getString(R.string.privilin_hmcp_net_error));
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PrefsStore.getInstance(context).getString("key_preference_did", "");
        }

        // Reconnect shortcut: with a cloud ID and server info already held, no request is sent and
        // the socket is reopened directly.
        if (!TextUtils.isEmpty(cloudId) && messageServerInfo != null) {
            allowConnect = true;
            connect2Access(pendingOpType);
            return;
        }
        CloudIdParameters params = new CloudIdParameters();
        params.extraId = extraId;
        params.appId = appId;
        params.appName = appName;
        params.userInfo = userInfo;
        params.configInfo = configInfo;
        params.cToken = cToken;
        // The parameters are filled in first, but without a cToken or userInfo nothing is posted
        // and only the retry prompt is shown.
        if (TextUtils.isEmpty(cToken) || userInfo == null) {
            resetAndShowRetry();
            HmcpLogUtil.debug("HmcpRequestManager", "getCloudId----request----> mCToken = " + cToken + ":mUserInfo == null");
            return;
        }

        PostJson postJson = buildRequest(102, params);

        HmcpLogUtil.debug("HmcpRequestManager", "getCloudId----request---->" + com.alibaba.fastjson.JSON.toJSONString(postJson));
        StatsReporter.recordEvent("12082");
        volleyManager.post(postJson, CloudIdResult.class, new CloudIdListener(this));

    }

    public void requestConfigure() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            handleInitResult(-1, context.getString(R.string.privilin_hmcp_net_error));
            return;
        }
        RequestConfigure configure = new RequestConfigure();
        configure.accessKeyId = accessKeyId;
        configure.packageName = appName;
        // buildRequest's 108 branch encrypts this with the random key, so it works before any
        // cloud ID exists.
        PostJson postJson = buildRequest(108, configure);
        StatsReporter.recordEvent("12084");
        HmcpLogUtil.debug("HmcpRequestManager", "getConfigure---request--->" + com.alibaba.fastjson.JSON.toJSONString(postJson));
        volleyManager.post(postJson, ConfigureResult.class, new ConfigureListener(this));
    }

    @Override
    public void startPlay(ScreenOrientation orientation, int playingTime, int priority, int appId, String appName, String cToken, String extraId, String payStr, int bitRate) {
        this.orientation = orientation;
        this.playingTime = playingTime;
        this.priority = priority;
        this.appId = appId;
        this.appName = appName;
        this.cToken = cToken;
        this.extraId = extraId;
        this.payStr = payStr;
        this.bitRate = bitRate;
        getCloudId();
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void getCloudService(int type, int opType) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            notifyError(ErrorType.NETWORK_ERROR, context.getString(R.string.privilin_hmcp_net_error));
            return;
        }

        // A missing cloudId returns quietly, without a callback or retry prompt.
        if (TextUtils.isEmpty(cloudId)) return;
        GetCloudServiceParameters params = new GetCloudServiceParameters();
        params.cloudId = cloudId;
        params.appId = appId;
        params.appName = appName;
        params.signature = signature;
        params.playingTime = playingTime;
        params.priority = priority;
        // type becomes the request's confirm value; ConnectListener and switchResolution both pass
        // 0.
        params.confirm = type;
        params.resolution = resolution;
        params.knockKnock = "";
        params.opType = opType;
        params.payStr = payStr;
        params.bitRate = bitRate;
        params.clientType = 2;
        // Only LANDSCAPE maps to 0; every other value, null included, maps to 1.
        params.orientation = orientation == ScreenOrientation.LANDSCAPE ? 0 : 1;

        PostJson postJson = buildRequest(201, params);
        NetworkNotifier.notifyRequestingService(context, messageListener);

        StatsReporter.recordEvent("12083");
        HmcpLogUtil.debug("HmcpRequestManager", "getCloudService--request-->" + com.alibaba.fastjson.JSON.toJSONString(postJson));
        volleyManager.post(postJson, GetCloudServiceResult.class, new CloudServiceListener(this, opType));
    }




    /**
     * One counter serves the device ID, cloud ID and disconnect limits, so this reset affects all
     * three. cloudId and the socket connection are left as they are.
     */
    void resetAndShowRetry() {
        requestCount = 0;

        if (callback != null) {
            callback.showRetryPrompt("prompt_hmcp_error");
        }


    }


}
