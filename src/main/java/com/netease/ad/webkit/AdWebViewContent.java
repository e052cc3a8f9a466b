package com.netease.ad.webkit;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view of an ad's landing page; tells its owner when a page finished loading.
 */
public class AdWebViewContent extends WebView {

    public interface PageEventListener {
        void onPageFinished();
    }

    public AdWebViewContent(Activity activity, final PageEventListener listener) {
        super(activity);
        getSettings().setJavaScriptEnabled(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onPageFinished();
                }
            }
        });
    }
}
