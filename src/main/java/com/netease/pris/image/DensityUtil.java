/*
 * Gathers the names callers use for the shared helpers. Most methods forward straight to methods
 * inherited from MsgCenterUri, and the rest read device, package, settings and network facts from
 * the platform. Failed package or settings lookups return a default value (0, "" or null) instead
 * of throwing.
 */
package com.netease.pris.image;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Map;

/**
 * 公共方法工具类（MsgCenterUri 的另一个名字，其余方法为调用处所用的名字）
 */
public class DensityUtil extends MsgCenterUri {

	public static int dipToPx(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static boolean isEmptyString(String source) {
		return isEmpty(source);
	}

	public static String formatSize(long size) {
		return formatFileSize(size);
	}

	public static String formatBytes(long size) {
		return formatFileSize(size);
	}

	public static String formatNumber(long count) {
		return formatCountWithYi(count);
	}

	public static String formatWords(long wordCount) {
		return formatWordCount(wordCount);
	}

	public static String formatCountdown(long duration) {
		return formatDuration(duration);
	}

	public static String formatDate(long timestamp) {
		return formatDateTime(timestamp);
	}

	public static int remainDays(long duration) {
		return getDaysCeil(duration);
	}

	public static int getRemainingDays(long duration) {
		return getDaysCeil(duration);
	}

	public static int millisToDays(long duration) {
		return getDaysCeil(duration);
	}

	public static int toInt(String s) {
		return parseIntSafe(s);
	}

	public static int parseInt(String s) {
		return parseIntSafe(s);
	}

	public static int parseIntOrZero(String s) {
		return parseIntSafe(s);
	}

	public static int parseValue(String s) {
		return parseIntSafe(s);
	}

	public static long parseNumber(String s) {
		return parseLongSafe(s);
	}

	public static Map<String, String> parseParams(String query) {
		return parseQuery(query);
	}

	public static Map<String, String> parseUrlParams(String query) {
		return parseQuery(query);
	}

	public static boolean matches(String s1, String s2) {
		return equalsIgnoreCaseSafe(s1, s2);
	}

	public static boolean isWithinRange(int value, int base, int step) {
		return isAlignedStep(value, base, step);
	}

	public static boolean shouldPrompt(int value, int base, int step) {
		return isAlignedStep(value, base, step);
	}

	public static int compareVersions(String v1, String v2) {
		return compareVersion(v1, v2);
	}

	public static String readProperty(String propName) {
		return getSystemProperty(propName);
	}

	public static boolean deleteDir(String dir) {
		return deleteFileOrDir(dir);
	}

	public static boolean deleteDirectory(String dir) {
		return deleteFileOrDir(dir);
	}

	public static boolean deletePath(String dir) {
		return deleteFileOrDir(dir);
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}

	public static int getAppVersionCode(Context context) {
		// Any exception, such as the package not being found, yields 0.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 屏幕密度，如 2.0
	 */
	public static String getDensity(Context context) {
		// Turns the number from DeviceUtils into text, so callers get a string.
		return String.valueOf(DeviceUtils.getDensity(context));
	}

	/**
	 * 机型信息
	 */
	public static String getDeviceInfo(Context context) {
		// The manufacturer and the model joined by one space.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * 机器标识（设备号，无则为 mac）
	 */
	public static String getMachineId(Context context) {
		return DeviceUtils.getDeviceIdOrMac(context);
	}

	public static String getMid(Context context) {
		return getMachineId(context);
	}

	public static String getMidPrefix(Context context) {
		// Gives the same id as getMachineId but never null: a null id becomes "".
		String mid = getMachineId(context);
		return mid == null ? "" : mid;
	}

	public static String getManufacturerId(Context context) {
		// The manufacturer name and the id joined by an underscore. For manufacturer "X" and id
		// "abc" the result is "X_abc".
		return Build.MANUFACTURER + "_" + getMid(context);
	}

	/**
	 * 扩展标识：android_id
	 */
	public static String getXmid(Context context) {
		// Returns null when the settings lookup throws.
		try {
			return Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 渠道号，读自 manifest 的 meta-data "channel"
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// The value is read as an Object and turned to text with String.valueOf, so a number
			// given in the manifest also comes back as its digits.
			if (info.metaData != null && info.metaData.get("channel") != null) {
				return String.valueOf(info.metaData.get("channel"));
			}
		} catch (Exception e) {
		}
		// Reached when there is no metadata, no "channel" entry, or the lookup failed.
		return "";
	}

	/**
	 * 网络类型名，如 WIFI / MOBILE，无网络为 null
	 */
	public static String getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null both when the connectivity service is missing and when no network is
		// active. An active network is reported by its type name without checking that it is
		// connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return null;
		}
		return info.getTypeName();
	}
}
