/*
 * Negative button of the SSL error dialog that BrowserWebViewClient builds; cancel() tells the
 * WebView not to load the page that raised the error.
 */
package com.netease.pris.activity;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener {

	final BrowserWebViewClient client;
	final SslErrorHandler handler;

	SslCancelListener(BrowserWebViewClient client, SslErrorHandler handler) {
		this.client = client;
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		handler.cancel();
	}

}
