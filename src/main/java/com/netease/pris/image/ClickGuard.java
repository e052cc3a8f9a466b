/*
 * Detects a second tap on the same view within 500 ms. Every call stores its time and view id in
 * static state shared by all views, so each call, fast or not, restarts the window.
 */
package com.netease.pris.image;

import android.content.Context;
import android.view.View;

/**
 * 防止连续点击：同一视图两次点击间隔不足 500 毫秒时视为快速点击
 */
public class ClickGuard {

	private static final long MIN_INTERVAL = 500L;

	private static long lastClickTime;
	private static int lastViewId = View.NO_ID;

	public static boolean isFastClick(View v) {
		long now = System.currentTimeMillis();
		int id = v == null ? View.NO_ID : v.getId();
		// Example: taps on one view at 1000 and 1400 ms give true, but a tap at 1600 ms gives
		// false. A negative gap, such as after the clock is set back, never counts as fast.
		boolean fast = id == lastViewId && now - lastClickTime >= 0 && now - lastClickTime < MIN_INTERVAL;
		lastClickTime = now;
		lastViewId = id;
		return fast;
	}

	public static boolean isFastDoubleClick(View v) {
		return isFastClick(v);
	}

	public static boolean isRapidClick(View v) {
		return isFastClick(v);
	}

	public static boolean isRepeatedClick(View v) {
		return isFastClick(v);
	}

	public static int dpToPx(Context context, float dp) {
		return MsgCenterUri.dpToPx(context, dp);
	}
}
