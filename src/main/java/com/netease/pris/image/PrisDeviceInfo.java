/*
 * Answers system and device questions. The API level is cached in a static field at class load and
 * re-read by refresh. The release and app-version getters forward to the platform and
 * MsgCenterUri, and the id getters build on DensityUtil. isTablet and getMid use the context held
 * by ShareTextHelper instead of a parameter.
 */
package com.netease.pris.image;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.netease.b.subscribe.ShareTextHelper;

import java.security.MessageDigest;

/**
 * 系统与设备信息
 */
public class PrisDeviceInfo {

	/**
	 * Read once when the class loads. The five getters below return this cached copy until refresh
	 * runs.
	 */
	private static int sdkInt = Build.VERSION.SDK_INT;

	/**
	 * 重新读取系统版本
	 */
	public static void refresh() {
		sdkInt = Build.VERSION.SDK_INT;
	}

	public static int getSdkInt() {
		return sdkInt;
	}

	public static int getSdkVersion() {
		return sdkInt;
	}

	public static int getSdkLevel() {
		return sdkInt;
	}

	public static int getApiLevel() {
		return sdkInt;
	}

	public static int getType() {
		return sdkInt;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getAppVersion(Context context) {
		return MsgCenterUri.getVersionName(context);
	}

	public static String getProductVersion(Context context) {
		return MsgCenterUri.getVersionName(context);
	}

	public static String getMid() {
		return DensityUtil.getMid(ShareTextHelper.getContext());
	}

	public static String getDeviceInfo(Context context) {
		return DensityUtil.getDeviceInfo(context);
	}

	public static String getAndroidId(Context context) {
		return DensityUtil.getXmid(context);
	}

	/**
	 * 设备唯一标识：设备号，无则为 android_id
	 */
	public static String getUdid(Context context) {
		String id = DensityUtil.getMachineId(context);
		// Falls back to the Android id when MsgCenterUri.isEmpty finds the machine id empty.
		return MsgCenterUri.isEmpty(id) ? getAndroidId(context) : id;
	}

	public static boolean isTablet() {
		Context context = ShareTextHelper.getContext();
		if (context == null) {
			return false;
		}
		// The size values rise from small through normal and large to xlarge, so large and xlarge
		// screens count as tablets. Without a context the answer is false.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String sha1(String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// Hashes the UTF-8 bytes and returns them as hex from MsgCenterUri.toHexChars. Null
			// input or any failure gives null.
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			return new String(MsgCenterUri.toHexChars(digest));
		} catch (Exception e) {
			return null;
		}
	}
}
