/*
 * Returns 1 on a device that PrisDeviceInfo judges a tablet, otherwise 2.
 */
package com.netease.pris.image;

import android.content.Context;

/**
 * 应用界面模式：平板为 1，手机为 2
 */
public class AppModeDetector {

	public static int detect(Context context) {
		return PrisDeviceInfo.isTablet() ? 1 : 2;
	}
}
