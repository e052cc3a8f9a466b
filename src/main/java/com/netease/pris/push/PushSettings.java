/*
 * Static accessors for the device, account and preference values the push protocol sends, taken
 * from ShareTextHelper's context, AccountStore, AppPrefs and the device helpers. Account state
 * drives most of them: getUrs falls back to PacketFactory.anonymousName, and isDefaultUrs,
 * getFeatureList and isPushEnabled all build on that result. Methods that need a Context return
 * null when ShareTextHelper has none.
 */
package com.netease.pris.push;

import android.content.Context;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.push.protocol.PacketFactory;
import com.netease.settings.AppPrefs;

/**
 * 推送所需的终端与帐号信息
 */
public final class PushSettings {
    /**
     * Filled lazily by getCachedIdentity and kept for the life of the process once set.
     */
    public static String cachedIdentity = null;

    /**
     * 通信协议版本，当前为1
     *
     * @return 版本
     */
    public static String getProtocolVersion() {
        return "1";
    }

    /**
     * 判断服务是否在运行
     *
     * @return
     */
    public static boolean isServiceRunning() {
        // True only between PushManagerService.onCreate and onDestroy, while its static instance
        // is set.
        return PushManagerService.getInstance() != null;
    }

    /**
     * 获取当前终端ID
     *
     * @return ClientID
     */
    public static String getClientId() {
        Context context = ShareTextHelper.getContext();
        if (context != null) {
            // The value returned is ScreenUtils.getSoftVersion for the shared context.
            return ScreenUtils.getSoftVersion(context);
        }
        return null;
    }

    /**
     * 获取终端所属的平台
     *
     * @return platform Android
     */
    public static String getPlatform() {
        return "android";
    }

    /**
     * 获取用户的帐号，未登录时为匿名帐号
     *
     * @return urs
     */
    public static String getUrs() {
        int loginType = getLoginType();
        String ursName;
        // Login type 0 uses the stored account name, -2 forces the anonymous name and any other
        // type uses the third-party info; an empty result from any branch also becomes the
        // anonymous name.
        if (loginType == 0) {
            ursName = AccountStore.queryAccountName();
        } else if (loginType == -2) {
            ursName = null;
        } else {
            ursName = AccountStore.queryThirdInfo();
        }

        if (TextUtils.isEmpty(ursName)) {
            ursName = PacketFactory.anonymousName;
        }
        PushLog.info("PushSetting", "urs:" + ursName);
        return ursName;
    }

    //获取当前的帐号
    public static String getAccountName() {
        String ret = AccountStore.getStoredPassword();
        if (TextUtils.isEmpty(ret)) {
            ret = PacketFactory.anonymousName;
        }
        return ret;
    }

    public static int getLoginType() {
        return AccountStore.getAccountType();
    }

    /**
     * 是否为匿名帐号
     *
     * @return
     */
    public static boolean isDefaultUrs() {
        // True whenever no account name is found or the login type is -2, because getUrs then
        // returns the anonymous name.
        return getUrs().equals(PacketFactory.anonymousName);
    }

    /**
     * 获取终端操作系统的版本
     *
     * @return osversion
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getReservedField() {
        return "";
    }

    public static String getReservedValue() {
        return "";
    }

    /**
     * 获取设备的全局标识
     *
     * @return
     */
    public static String getDeviceId() {
        Context context = ShareTextHelper.getContext();
        if (context == null) {
            return null;
        }

        String deviceId = DeviceUtils.getDeviceIdOrMac(context);
        PushLog.error("PushSetting", "deviceId = " + deviceId);
        return deviceId;
    }

    /**
     * 获取设备的类型
     *
     * @return android
     */
    public static String getDeviceType() {
        return "android".equalsIgnoreCase("android") ? "android" : "androidpad";
    }

    /**
     * 获取网络信息
     *
     * @return
     */
    public static String getNetworkInfo() {
        Context context = ShareTextHelper.getContext();
        return context == null ? null : DensityUtil.getNetworkInfo(context);
    }

    /**
     * 获取设备型号
     *
     * @return model
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取用户注册的插件列表
     *
     * @return
     */
    public static String getFeatureList() {
        // Each enabled feature is followed by a comma, so the result ends in a comma or is empty.
        // Example: notifications on, logged in, private IM on, comment and fan prefs off, fatten
        // hint count -1 gives "message,bu,msg,".
        StringBuilder fnamesb = new StringBuilder();
        if (AppPrefs.isNotificationOption()) {
            fnamesb.append("message");
            fnamesb.append(",");
        }
        if (!isDefaultUrs()) {
            boolean isFatten = false;
            fnamesb.append("bu");
            fnamesb.append(",");
            if (AppPrefs.isPrivateImPref()) {
                fnamesb.append("msg");
                fnamesb.append(",");
            }
            if (AppPrefs.isNewCommentPef()) {
                fnamesb.append("cmt");
                fnamesb.append(",");
            }
            if (AppPrefs.isNewFans()) {
                fnamesb.append("flw");
                fnamesb.append(",");
            }
            String accountName = AccountStore.queryAccountName();
            // fat is added only when an account name exists and its stored fatten hint count is
            // anything other than -1.
            if (accountName != null && AppPrefs.getFattenHintCount(accountName) != -1) {
                isFatten = true;
            }
            if (isFatten) {
                fnamesb.append("fat");
                fnamesb.append(",");
            }
        }
        PushLog.pushError(fnamesb.toString());
        return fnamesb.toString();
    }

    public static boolean isPushEnabled() {
        // Push counts as enabled when notifications are on or a non-anonymous account is logged
        // in; in both cases getFeatureList starts with "message," or contains "bu,".
        return AppPrefs.isNotificationOption()
                || !isDefaultUrs();
    }

    public static Object getCachedIdentity() {
        // A missing context returns null without caching, so a later call tries again; a missing
        // MAC is replaced by an empty string before AuthEncoder.encode.
        if (cachedIdentity == null) {
            Context context = ShareTextHelper.getContext();
            if (context == null) {
                return null;
            }

            cachedIdentity = DeviceUtils.getWifiMacLowerCase(context);
            cachedIdentity = cachedIdentity == null ? "" : cachedIdentity;
            cachedIdentity = AuthEncoder.encode(cachedIdentity);
        }
        return cachedIdentity;
    }
}
