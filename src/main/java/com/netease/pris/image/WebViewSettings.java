/*
 * Adjusts a WebView in two ways. removeJsInterfaces removes three named JavaScript interfaces
 * through reflection, and appendUserAgent appends the app's version string, taken from
 * MsgCenterUri.getVersionName, to the user agent. Both methods swallow every exception.
 */
package com.netease.pris.image;

import android.webkit.WebView;

import com.netease.b.subscribe.ShareTextHelper;

import java.lang.reflect.Method;

public class WebViewSettings {
	public static void removeJsInterfaces(WebView wv) {
		try {
			// Because the method is looked up by reflection, a WebView class that lacks it just
			// throws here, and that exception is ignored.
			Method method = wv.getClass().getMethod(
					"removeJavascriptInterface", String.class);
			method.invoke(wv, "searchBoxJavaBridge_");
			method.invoke(wv, "accessibility");
			method.invoke(wv, "accessibilityTraversal");
		} catch (Exception e) {
		}
	}

	public static void appendUserAgent(WebView wv) {
		if (wv == null)
			return;

		try {
			String ua = wv.getSettings().getUserAgentString();
			// A null or empty default agent is left as it is rather than replaced by the suffix
			// alone.
			if (ua != null && ua.length() > 0) {
				ua += " PRIS/"
						+ MsgCenterUri.getVersionName(ShareTextHelper
								.getContext());
				wv.getSettings().setUserAgentString(ua);
			}
		} catch (Exception e) {
		}
	}
}
