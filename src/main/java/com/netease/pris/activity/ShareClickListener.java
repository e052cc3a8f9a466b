/*
 * Sends the share fields last stored by ShareJsBridge.shareInfo, together with the WebView, to the
 * shared listener's onShare; the fields stay null until a page supplies them.
 */
package com.netease.pris.activity;

import android.view.View;

class ShareClickListener implements View.OnClickListener {

	final BrowserActivity2 activity;

	ShareClickListener(BrowserActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		BrowserActivity2.listener.onShare(this.activity.webView, this.activity.shareTitle, this.activity.shareText,
				this.activity.shareImage, this.activity.shareLink);
	}

}
