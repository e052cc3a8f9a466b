/*
 * Reports two memory limits: the Java heap's maximum and the per-app memory class.
 */
package com.netease.pris.image;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 内存信息
 */
public class MemoryUtils {

	/**
	 * 虚拟机可用的最大内存，如 "256M"
	 */
	public static String getMemoryInfo() {
		// Uses integer division into MB: 268435456 bytes gives "256M", and any fraction of a MB is
		// dropped.
		return (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + "M";
	}

	/**
	 * 每个应用的内存级别（MB）
	 */
	public static int getMemoryClass(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns 0 when the activity service is unavailable.
		return am == null ? 0 : am.getMemoryClass();
	}
}
