/*
 * Receives the string result of the onDBNewOpenBack script that BrowserActivity2.onResume
 * evaluates, and only writes a log line.
 */
package com.netease.pris.activity;

import android.util.Log;
import android.webkit.ValueCallback;

class CreditsRefreshCallback implements ValueCallback {
	final BrowserActivity2 activity;

	CreditsRefreshCallback(BrowserActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceiveValue(Object value) {
		this.refreshCredits((String) value);
	}

	public void refreshCredits(String value) {
		Log.e("credits", "刷新积分");
	}

}
