package com.netease.pris.activity;

import android.app.AlertDialog;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.juvpris.R;

class BrowserWebViewClient extends WebViewClient {

	final BrowserActivity2 activity;

	BrowserWebViewClient(BrowserActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return this.activity.handleUrl(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		this.activity.hideLoadingDialog();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		this.activity.hideLoadingDialog();
		this.activity.setTitle(view.getTitle());
		view.loadUrl("javascript:if(document.getElementById('duiba-share-url')){duiba_app.shareInfo(document.getElementById(\"duiba-share-url\").getAttribute(\"content\"));}");
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
		alert.setMessage(R.string.browser_error_ssl_notification);
		alert.setPositiveButton(R.string.browser_error_ssl_ok, new SslProceedListener(this, handler));
		alert.setNegativeButton(R.string.browser_error_ssl_cancel, new SslCancelListener(this, handler));
		alert.create().show();
	}

}
