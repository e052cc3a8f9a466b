/*
 * Gathers device, network and screen details into DeviceInfo and ScreenInfo beans, and writes
 * carrier and network labels into StatsReporter's static fields, which recordEventAt then attaches
 * to each event. The screen size and density come from Display.getRealMetrics, called through
 * reflection. The network type comes from ConnectivityManager and TelephonyManager, and the
 * carrier from the prefix of the subscriber ID. It also checks that four native libraries are
 * present in AppConfig.libPath, and gates play on a minimum speed read from AppConfig.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.privilin.hmcp.AppConfig;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.AndroidInfo;
import com.privilin.hmcp.beans.DeviceInfo;
import com.privilin.hmcp.beans.ScreenInfo;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {
    static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Names in one directory are unique, so a count of exactly 4 matches means none of the four
     * libraries is missing; any extra files are ignored by the filter.
     */
    public static boolean areLibrariesPresent() {
        File check = new File(AppConfig.libPath);

        if (check.exists() && check.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                HmcpLogUtil.debug(TAG, name);
                return name.equals("libijkffmpeg_privilin.so") || name.equals("libijksdl_privilin.so")
                        || name.equals("libijkplayer_privilin.so") || name.equals("libtracepath.so");
            }
        }).length == 4) {
            return true;
        }

        return false;
    }

    /**
     * If the reflective call fails, the point stays at 0,0 and 0 is returned; getScreenWidth
     * behaves the same way.
     */
    public static int getScreenHeight(Context context) {
        Point point = new Point();
        getRealScreenSize(context, point);
        return point.y;
    }

    public static int getScreenWidth(Context context) {
        Point point = new Point();
        getRealScreenSize(context, point);
        return point.x;
    }

    /**
     * Each byte is written as lowercase hex with no zero padding, so bytes 0x0A and 0x1B give
     * "a:1b". It returns "" when wlan0 has no hardware address, and the fixed fallback when there
     * is no wlan0 or the enumeration throws.
     */
    public static String getWifiMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] addr = networkInterface.getHardwareAddress();
                    if (addr == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        buf.append(Integer.toHexString(b & 0xFF) + ":");
                    }
                    if (buf.length() > 0)
                        buf.deleteCharAt(buf.length() - 1);
                    return buf.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * The subscriber ID's leading digits choose one of three carrier name string resources; a null
     * or empty ID, or an unknown prefix, gives "".
     */
    private static String getOperatorName(Context context, String subscriberId) {
        String provider = "";
        if (!TextUtils.isEmpty(subscriberId)) {
            if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
                provider = context.getString(R.string.privilin_hmcp_china_mobile);
            } else if (subscriberId.startsWith("46001")) {
                provider = context.getString(R.string.privilin_hmcp_china_unicom);
            } else if (subscriberId.startsWith("46003")) {
                provider = context.getString(R.string.privilin_hmcp_china_telecom);
            }
        }
        return provider;
    }

    /**
     * getRealMetrics gives the full display size, including areas taken by system bars; any
     * reflection failure is swallowed and the point is left unchanged.
     */
    public static void getRealScreenSize(Context context, Point point) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, mDisplayMetrics);
            point.x = mDisplayMetrics.widthPixels;
            point.y = mDisplayMetrics.heightPixels;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * networkType is written only for a connected network: Wi-Fi sets "WIFI" and isWifi "1",
     * mobile sets a generation label, and any other type leaves it unchanged. It is then copied to
     * StatsReporter.netStatus in every case that does not throw.
     */
    private static void fillNetworkInfo(Context mContext, DeviceInfo deviceInfo) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            if (network != null && network.isAvailable() && network.isConnected()) {
                int nType = network.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    deviceInfo.networkType = "WIFI";
                    deviceInfo.isWifi = "1";
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    deviceInfo.networkType  = getNetworkGeneration(telephonyManager.getNetworkType());
                }
            }
            StatsReporter.netStatus = deviceInfo.networkType;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any type not listed here, for example one added in later platform versions, gives "".
     */
    private static String getNetworkGeneration(int type) {
        String generation = "";
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                generation = "2.5G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                generation = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                generation = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                generation = "2G";
                break;
        }
        return generation;
    }

    /**
     * The DeviceInfo created here is discarded; it exists only so that fillNetworkInfo updates
     * StatsReporter.netStatus.
     */
    public static void initCarrierInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = telephonyManager.getSubscriberId();
        StatsReporter.networkType = getOperatorName(context, subscriberId);

        DeviceInfo deviceInfo = new DeviceInfo();
        fillNetworkInfo(context, deviceInfo);
    }

    /**
     * 获取设备信息
     */
    public static DeviceInfo buildDeviceInfo(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phone = telephonyManager.getLine1Number();
        String imei = telephonyManager.getDeviceId();
        String subscriberId =telephonyManager.getSubscriberId();
        String provider = getOperatorName(context, subscriberId);

        StatsReporter.networkType  = provider;
        // TextUtils.isEmpty treats null and "" alike, so an unknown carrier is stored as null, and
        // recordEventAt leaves the field out either way.
        if (TextUtils.isEmpty(StatsReporter.networkType)) {
            StatsReporter.networkType = null;
        }

        HmcpLogUtil.info(TAG, "phone num===" + phone + "==provider==" + provider);

        String model = Build.MODEL;
        String brand =Build.BRAND;
        String releaseVersion = Build.VERSION.RELEASE;

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.imei = imei;
        deviceInfo.imsi = subscriberId;
        deviceInfo.osType = 2;
        deviceInfo.osVersion = releaseVersion;
        deviceInfo.brand =brand;
        deviceInfo.model = model;
        deviceInfo.language = context.getResources().getConfiguration().locale.getLanguage();
        deviceInfo.clientChannelId = "";
        deviceInfo.clientVersion = "";
        // The default is "0"; fillNetworkInfo changes it to "1" only on Wi-Fi.
        deviceInfo.isWifi = "0";
        deviceInfo.dataCenterId = "";
        deviceInfo.osName = "Android";
        deviceInfo.hardDecoderSupported = "";
        fillNetworkInfo(context, deviceInfo);
        AndroidInfo androidInfo = new AndroidInfo(context);
        androidInfo.macAddress = getWifiMacAddress();

        // A null line number becomes "", while the MAC address falls back as described in
        // getWifiMacAddress.
        androidInfo.phonenum = phone == null ? "" : phone;
        androidInfo.bluetoothMac = "";
        androidInfo.apn = provider;
        deviceInfo.androidInfo = androidInfo;
        deviceInfo.screenInfo = buildScreenInfo(context);
        return deviceInfo;
    }

    /**
     * Returns 0 when the reflective call fails.
     */
    private static int getDensityDpi(Context context) {
        android.view.Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int dpi = 0;
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", new Class[]{DisplayMetrics.class});
            method.invoke(display, mDisplayMetrics);
            dpi = mDisplayMetrics.densityDpi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    private static ScreenInfo buildScreenInfo(Context context) {
        int dpi = getDensityDpi(context);
        Point point = new Point();
        getRealScreenSize(context, point);
        int width = point.x;
        int height = point.y;
        ScreenInfo mScreenInfo = new ScreenInfo();
        mScreenInfo.dpi = "" + dpi;
        // The resolution is always written with the long side first, so a 1080 by 1920 portrait
        // screen and its landscape form both give "1920x1080".
        if (width > height) {
            mScreenInfo.resolution = width + "x" + height;
        } else {
            mScreenInfo.resolution = height + "x" + width;
        }
        return mScreenInfo;
    }

    public static String getFeatureTag() {
        return "feature-partner-mobile-441d2381";
    }

    /**
     * Play is allowed only when speed is strictly greater than the minimum: with minSpeed "500", a
     * speed of 500 is refused and 501 is allowed. An empty minSpeed makes the minimum 0, which
     * still refuses speeds of 0 or less; an unparsable value is logged and play is allowed.
     */
    public static boolean isPlayAllowed(int speed) {
        try {
            int min = 0;
            if (!TextUtils.isEmpty(AppConfig.minSpeed)) {
                min = Integer.parseInt(AppConfig.minSpeed);
            }
            HmcpLogUtil.debug(TAG, "isAllowedPlay min = " + min + " speed = " + speed);
            if (min >= speed) {
                return false;
            }
        } catch (NumberFormatException e) {
            StatsReporter.recordEncodedUrl("ConfigUtil::isAllowedPlay::" + e.toString());
            e.printStackTrace();
        }
        return true;
    }
}
