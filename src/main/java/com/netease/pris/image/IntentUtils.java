/*
 * Builds and launches view intents for web links and the app market, and checks whether any
 * activity can handle an intent. Launch failures from a missing handler are logged, not thrown.
 */
package com.netease.pris.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 打开链接、应用市场与下载地址的意图工具
 */
public class IntentUtils {

	/**
	 * 应用市场中该包的详情页
	 */
	public static Intent getLaunchIntent(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// Lets the market intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static boolean canResolveIntent(Context context, Intent intent) {
		if (context == null || intent == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which
		// startActivity adds to implicit intents. So a true result means startActivity can find a
		// target.
		return !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		return canResolveIntent(context, intent);
	}

	/**
	 * 用浏览器打开网址，无可用应用时什么也不做
	 */
	public static void openUrl(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a non-activity context without a new task throws, so the flag
		// is added only in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void openLink(Context context, String url) {
		openUrl(context, url);
	}

	public static void handleUrl(Context context, String url) {
		openUrl(context, url);
	}

	public static void openDownloadUrl(Context context, String url) {
		openUrl(context, url);
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
