/*
 * Callbacks stored in BrowserActivity2.listener; onTitleChanged is passed the WebView's current
 * URL by LoginRunnable.
 */
package com.netease.pris.activity;

import android.webkit.WebView;

public interface BrowserListener {

	public void onTitleChanged(WebView webView, String url);

	public void onShare(WebView webView, String title, String content, String imgUrl, String linkUrl);
	
}
