/*
 * Checks whether the platform has the system action bar, sets up its home display, and classifies
 * the active network.
 */
package com.netease.pris.image;

import android.app.ActionBar;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 系统标题栏（ActionBar，3.0 起）与网络类型
 */
public class NetworkUtils {

	public static boolean isAvailable() {
		// Honeycomb is API 11. The three methods below all answer this same question.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isSupported() {
		return isAvailable();
	}

	public static boolean isActionBarMode() {
		return isAvailable();
	}

	public static void setupActionBar(ActionBar actionBar, boolean showHomeAsUp) {
		if (actionBar == null) {
			return;
		}
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		// One flag drives both the up arrow and the home icon.
		actionBar.setDisplayShowHomeEnabled(showHomeAsUp);
	}

	/**
	 * 当前网络：0 无网络，1 WIFI，2 移动网络
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi, such as Ethernet, is reported as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
