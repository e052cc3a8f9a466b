/*
 * Exposed to page script as duiba_app by BrowserActivity2.
 */
package com.netease.pris.activity;

import android.view.View;
import android.webkit.JavascriptInterface;

class ShareJsBridge {

	final BrowserActivity2 activity;

	ShareJsBridge(BrowserActivity2 activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void shareInfo(String info) {
		if (info != null) {
			// Expects "title|text|image|link". split drops trailing empty parts, so "a|b|c|" gives
			// three parts and is ignored.
			String[] arr = info.split("\\|");
			if (arr.length == 4) {
				activity.setShareInfo(arr[0], arr[1], arr[2], arr[3]);
				if(activity.shareButton != null) {
					this.activity.shareButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@JavascriptInterface
	public void login() {
		if (BrowserActivity2.listener != null) {
			// WebView calls bridge methods off the UI thread, so the listener call is posted to
			// the WebView instead.
			this.activity.webView.post(new LoginRunnable(this));
		}
	}

}
