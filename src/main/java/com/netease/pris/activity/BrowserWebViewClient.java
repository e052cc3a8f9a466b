/*
 * Forwards WebView navigation and load events to whichever of two browser activities built it.
 * Each constructor sets one activity field and leaves the other null, and every callback branches
 * on which one is set. For BrowserActivity2, URL handling is fully delegated, finished pages get a
 * share-URL script, and SSL errors raise a dialog. For BrowserActivity, declined URLs are
 * rewritten before default loading, and week-sign pages schedule a delayed follow-up.
 */
package com.netease.pris.activity;

import android.app.AlertDialog;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.juvpris.R;

/**
 * Routes page events from the browser WebView to the owning BrowserActivity or BrowserActivity2.
 */
class BrowserWebViewClient extends WebViewClient {

	/**
	 * Non-null only when built by the BrowserActivity2 constructor; callbacks test this field to
	 * pick a branch.
	 */
	final BrowserActivity2 activity2;

	final BrowserActivity activity;

	BrowserWebViewClient(BrowserActivity2 activity) {
		this.activity2 = activity;
		this.activity = null;
	}

	BrowserWebViewClient(BrowserActivity a) {
		super();
		activity = a;
		activity2 = null;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (this.activity2 != null) {
			return this.activity2.handleUrl(view, url);
		}
		if (activity.handleWebUrl(view, url)) {
			return true;
		}
		// Reached only when handleWebUrl declines the URL; the rewritten url goes only to the
		// superclass call.
		url = BrowserActivity.appendDeviceToUrl(url);
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// The null check matters because activity is null for BrowserActivity2 clients.
		if (activity != null && url.startsWith("web:receiveLoginUserTokenSuccess")) {
			activity.loginToken = null;
		}
		super.onLoadResource(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (this.activity2 != null) {
			this.activity2.hideLoadingDialog();
		} else {
			activity.hideLoadingDialog();
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		if (this.activity2 != null) {
			this.activity2.hideLoadingDialog();
			this.activity2.setTitle(view.getTitle());
			// Calls duiba_app.shareInfo only if an element with id duiba-share-url exists, passing
			// its content attribute.
			view.loadUrl("javascript:if(document.getElementById('duiba-share-url')){duiba_app.shareInfo(document.getElementById(\"duiba-share-url\").getAttribute(\"content\"));}");
			super.onPageFinished(view, url);
			return;
		}
		activity.hideLoadingDialog();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.setTitleIfValid(view.getTitle());
		}
		super.onPageFinished(view, url);
		if (!TextUtils.isEmpty(url)) {
			if (url.indexOf("/weeksign.do") > 0) {
				// The Handler uses the current thread's looper, so the runnable runs on it 500 ms
				// later.
				new Handler().postDelayed(new WeekSignPageRunnable(this, view, url), 500);
			}
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		if (this.activity2 == null) {
			// SSL errors get the default WebViewClient behaviour in BrowserActivity.
			super.onReceivedSslError(view, handler, error);
			return;
		}
		// The SslErrorHandler goes to both button listeners, so the user's choice settles the
		// pending load.
		AlertDialog.Builder alert = new AlertDialog.Builder(this.activity2);
		alert.setMessage(R.string.browser_error_ssl_notification);
		alert.setPositiveButton(R.string.browser_error_ssl_ok, new SslProceedListener(this, handler));
		alert.setNegativeButton(R.string.browser_error_ssl_cancel, new SslCancelListener(this, handler));
		alert.create().show();
	}

}
