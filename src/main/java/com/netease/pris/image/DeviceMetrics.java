package com.netease.pris.image;

import android.app.ActivityManager;
import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;

/**
 * Figures of the device that decide its performance level: total memory, screen density and the
 * memory an app may use.
 */
public class DeviceMetrics {

	/**
	 * Total memory in KB, 0 when unknown.
	 */
	public static long getMemorySize() {
		Context context = ShareTextHelper.getContext();
		if (context == null) {
			return 0;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return 0;
		}
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.totalMem / 1024;
	}

	/**
	 * Screen density in dots per inch.
	 */
	public static int getDensity(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Memory one app may use, in MB.
	 */
	public static int getMaxSize(Context context) {
		return MemoryUtils.getMemoryClass(context);
	}
}
