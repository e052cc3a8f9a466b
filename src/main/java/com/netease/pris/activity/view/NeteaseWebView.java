/*
 * A WebView that sets itself up in every constructor. It turns JavaScript on, removes JS
 * interfaces and extends the user agent through WebViewSettings, and keeps navigation inside the
 * view. On Lollipop and later it also allows third-party cookies. It drops NullPointerException
 * thrown during window focus changes and, on KitKat and later, runs javascript: URLs through
 * evaluateJavascript instead of loading them.
 */
package com.netease.pris.activity.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.pris.image.WebViewSettings;

public class NeteaseWebView extends WebView {

	public NeteaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSettings();
	}

	public NeteaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSettings();
	}

	public NeteaseWebView(Context context) {
		super(context);
		initSettings();
	}
	
	private void initSettings(){		
	    this.getSettings().setJavaScriptEnabled(true);
		WebViewSettings.removeJsInterfaces(this);
		WebViewSettings.appendUserAgent(this);
		this.setWebViewClient(new WebViewClient(){

			@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Returning false makes this WebView load every navigated URL itself rather than
        		// passing it to another app.
        		return false;
        	}

        });
        //5.0及以上允许第三方cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			// Only NullPointerException is caught here; any other exception from the framework
			// still propagates.
			super.onWindowFocusChanged(hasFocus);
		} catch (NullPointerException e) {
			//忽略该异常
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void loadUrl(String url) {
        // When the SDK check passes, url must be non-null, because startsWith is called on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && url.startsWith("javascript:")) {
            try {
                // Strips the scheme and runs the rest with no result callback. For example,
                // "javascript:foo()" runs "foo()". If that throws, the full URL falls back to the
                // normal loadUrl path.
                String json = url.substring("javascript:".length());
                evaluateJavascript(json, null);
            } catch (Exception e) {
                super.loadUrl(url);
            }
        } else {
            super.loadUrl(url);
        }
    }
}
