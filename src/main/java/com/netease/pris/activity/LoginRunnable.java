/*
 * Posted by ShareJsBridge.login to run on the WebView's thread; passes the WebView's current URL
 * to the listener's onTitleChanged.
 */
package com.netease.pris.activity;

class LoginRunnable implements Runnable {

	final ShareJsBridge bridge;

	LoginRunnable(ShareJsBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		BrowserActivity2.listener.onTitleChanged(bridge.activity.webView, bridge.activity.webView.getUrl());
	}

}
