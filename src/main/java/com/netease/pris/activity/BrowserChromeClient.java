package com.netease.pris.activity;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserChromeClient extends WebChromeClient {

	final BrowserActivity2 activity;

	BrowserChromeClient(BrowserActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceivedTitle(WebView webView, String title) {
		this.activity.updateTitle(webView, title);
		super.onReceivedTitle(webView, title);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

}
