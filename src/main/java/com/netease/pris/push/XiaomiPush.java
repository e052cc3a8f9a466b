/*
 * Wires the app to the Xiaomi push SDK. It registers with MiPush on MIUI or Xiaomi devices and,
 * once the SDK hands back a registration id, reports that id to the app's own push server with a
 * single HTTP GET. Each reset method clears every alias, topic or user account the SDK currently
 * holds for the app, then sets exactly one new value, so repeated calls end with one entry. Every
 * public method returns quietly when the application instance is not yet available.
 */
package com.netease.pris.push;

import android.app.ActivityManager;
import android.content.Context;

import com.netease.Log.Logger;
import com.netease.pris.app.PrisApp;
import com.netease.pris.config.ServerConfig;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.ScreenUtils;
import com.netease.service.task.ServiceFacade;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class XiaomiPush {
    public static String TAG = XiaomiPush.class.getName();

    /**
     * APP_ID and APP_KEY are passed unchanged to MiPushClient.registerPush.
     */
    private static String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    /**
     * Registration happens only when the device is detected as MIUI or Xiaomi hardware, and only
     * from the main process; in any other process of the same app the isMainProcess check skips
     * it.
     */
    public static void initMiPush() {
        PrisApp app = PrisApp.getInstance();
        if (app == null) {
            return;
        }

        if (ScreenUtils.isMiui() || ScreenUtils.isXiaomi()) {
            Logger.debug(TAG, "isMIOSPhone");
            if (isMainProcess(app)) {
                Logger.debug(TAG, "shouldInitXiaoMiPush");
                MiPushClient.registerPush(app, APP_ID, APP_KEY);
            }
        }
    }

    /**
     * Forwards the SDK's registration id to registerDevice; nothing is sent while the application
     * instance does not exist yet.
     */
    public static void reportRegId(String regId) {

        PrisApp mPrisApp = PrisApp.getInstance();
        if (mPrisApp == null) {
            return;
        }

        registerDevice(regId);

    }

    /**
     * Removes every alias currently bound to the app, then binds a single alias built from the
     * logged-in user name.
     */
    public static void resetAlias() {
        PrisApp app = PrisApp.getInstance();
        if (app == null) {
            return;
        }

        List<String> curAliaes = MiPushClient.getAllAlias(app);
        if (curAliaes != null && curAliaes.size() > 0) {
            for (String curAlias : curAliaes) {
                MiPushClient.unsetAlias(app, curAlias, null);
            }
        }

        // A non-zero login type code is prefixed to the user name with a '#': code 3 and user name
        // abc give the alias 3#abc, while code 0 leaves the plain user name.
        String uid = ServiceFacade.getInstance().getUserName();
        if (ServiceFacade.getInstance().getLoginTypeCode() != 0) {
            uid = ServiceFacade.getInstance().getLoginTypeCode() + "#" + uid;
        }

        MiPushClient.setAlias(app, uid, null);
    }

    /**
     * Leaves the app subscribed to exactly one topic, the current app version name, so after an
     * upgrade the previous version's topic is dropped and the new one added.
     */
    public static void resetTopics() {
        PrisApp app = PrisApp.getInstance();
        if (app == null) {
            return;
        }

        List<String> curTopics = MiPushClient.getAllTopic(app);
        if (curTopics != null && curTopics.size() > 0) {
            for (String curTopic : curTopics) {
                MiPushClient.unsubscribe(app, curTopic, null);
            }
        }

        String curTopic = ScreenUtils.getAppVersionName(app);
        MiPushClient.subscribe(app, curTopic, null);
    }

    /**
     * Replaces every user account with one value made of the literal login type 1, a dash and the
     * version code; a version code of 120 gives 1-120.
     */
    public static void resetUserAccount() {
        PrisApp app = PrisApp.getInstance();
        if (app == null) {
            return;
        }

        List<String> curAccount = MiPushClient.getAllUserAccount(app);
        if (curAccount != null && curAccount.size() > 0) {
            for (String userAccount : curAccount) {
                MiPushClient.unsetUserAccount(app, userAccount, null);
            }
        }

        String sdkVersionCode = String.valueOf(ScreenUtils.getVersionCode(app));
        String loginType = "1";
        String newUserAccount = new StringBuffer().append(loginType).append("-").append(sdkVersionCode).toString();
        MiPushClient.setUserAccount(app, newUserAccount, null);
    }

    /**
     * Returns true only when a running process has this process's pid and a name equal to the
     * package name. A null process list or no match yields false, so a secondary process whose
     * name carries a suffix after the package name fails the comparison.
     */
    private static boolean isMainProcess(Context context) {
        boolean isMainProcess = false;
        ActivityManager manager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
        if (processList != null) {
            String packageName = context.getPackageName();
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processList) {
                if (process.pid == pid
                        && packageName.equals(process.processName)) {
                    return true;
                }
            }
        }

        return isMainProcess;
    }

    /**
     * Reports the push registration id to the push server.
     *
     * @param regId registration id; nothing is sent when it is empty.
     */
    private static void registerDevice(String regId) {
        PushLog.error(TAG, "registering device (regId = " + regId + ")");

        if (DensityUtil.isEmpty(regId)) {
            return;
        }

        // Query parameters are appended to the push server base URL in a fixed order. urs is added
        // only when the account is not the default one, and protocol is always sent with an empty
        // value.
        StringBuilder postUrl = new StringBuilder(ServerConfig.getPushServerUrl());
        postUrl.append("/pns/service/register?");
        postUrl.append("uid=").append(regId);
        postUrl.append("&productId=").append(PushSettings.getProtocolVersion());
        postUrl.append("&version=").append(PushSettings.getClientId());
        postUrl.append("&os=").append(PushSettings.getPlatform());
        if (!PushSettings.isDefaultUrs()) {
            postUrl.append("&urs=").append(PushSettings.getUrs());
        }
        postUrl.append("&osVersion=").append(PushSettings.getOsVersion());
        postUrl.append("&protocol=").append("");
        postUrl.append("&screenPix=").append(PushSettings.getReservedField());
        postUrl.append("&language=").append(PushSettings.getReservedValue());

        postUrl.append("&deviceId=").append(PushSettings.getDeviceId());
        postUrl.append("&platform=").append(PushSettings.getDeviceType());
        postUrl.append("&thirdparty=").append(PushSettings.getNetworkInfo());
        postUrl.append("&newDeviceId=").append(PushSettings.getCachedIdentity());
        postUrl.append("&feature=").append(PushSettings.getFeatureList());
        postUrl.append("&accountType=").append(PushSettings.getLoginType());
        // The channel value is fixed to xiaomi for every registration made here.
        postUrl.append("&channel=").append("xiaomi");

        String postPosUrl = postUrl.toString();

        // Any failure, including a non-200 status or an invalid URL, is printed and swallowed, so
        // callers of reportRegId never see it and nothing is retried here.
        try {
            requestUrl(postPosUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs a blocking GET and checks only the status code; the response body is never read. A
     * malformed URL is rethrown as an unchecked IllegalArgumentException, which registerDevice's
     * catch of Exception still covers.
     */
    private static void requestUrl(String url) throws IOException {
        URL requestUrl;
        try {
            requestUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + url);
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");

            // Connect and read are each capped at 30 seconds, so one call can block the current
            // thread for roughly a minute in total.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }

        } finally {
            // The connection is released on both the success path and the failure path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
