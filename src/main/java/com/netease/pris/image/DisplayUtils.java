/*
 * Caches the screen width and height in pixels and the density, as read by init. Until init runs,
 * the getters return 0, 0 and 1.0, and the values stay as read until init is called again.
 */
package com.netease.pris.image;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与密度，init 之后可取
 */
public class DisplayUtils {

	private static int screenWidth;
	private static int screenHeight;
	private static float density = 1.0f;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static float getDensity() {
		return density;
	}
}
