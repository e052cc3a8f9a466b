/*
 * Built with either a BrowserActivity2 or a BrowserActivity, and sends page titles to that
 * activity: updateTitle for the first, setTitleIfValid for the second.
 */
package com.netease.pris.activity;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes page titles to the browser activity (BrowserActivity or BrowserActivity2). JavaScript
 * alerts keep WebChromeClient's default handling.
 */
class BrowserChromeClient extends WebChromeClient {

	/**
	 * The chosen constructor sets one of the two activity fields and nulls the other;
	 * onReceivedTitle tests activity2 to pick the target.
	 */
	final BrowserActivity2 activity2;

	final BrowserActivity activity;

	BrowserChromeClient(BrowserActivity2 activity) {
		this.activity2 = activity;
		this.activity = null;
	}

	BrowserChromeClient(BrowserActivity activity) {
		this.activity = activity;
		this.activity2 = null;
	}

	@Override
	public void onReceivedTitle(WebView webView, String title) {
		if (this.activity2 != null) {
			this.activity2.updateTitle(webView, title);
		} else {
			activity.setTitleIfValid(title);
		}
		super.onReceivedTitle(webView, title);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

}
