package com.netease.pris.activity;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes page titles to the browser activity. JavaScript alerts keep WebChromeClient's default
 * handling.
 */
class BrowserChromeClient extends WebChromeClient {
    final BrowserActivity activity;
    
    BrowserChromeClient(BrowserActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.updateTitle(title);
        super.onReceivedTitle(view, title);
    }
    
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }
    
    
}
