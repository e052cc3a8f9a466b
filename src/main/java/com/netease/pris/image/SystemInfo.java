/*
 * Gives the user-visible Android release version as text.
 */
package com.netease.pris.image;

import android.os.Build;

/**
 * 系统版本
 */
public class SystemInfo {

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
}
