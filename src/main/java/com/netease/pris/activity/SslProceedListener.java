/*
 * Positive button of the SSL error dialog that BrowserWebViewClient builds; proceed() lets the
 * WebView keep loading despite the certificate error.
 */
package com.netease.pris.activity;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener {

	final BrowserWebViewClient client;
	final SslErrorHandler handler;

	SslProceedListener(BrowserWebViewClient client, SslErrorHandler handler) {
		this.client = client;
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		handler.proceed();
	}

}
