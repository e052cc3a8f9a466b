/*
 * Watches page loads in the binding web view and finishes the bind when a result URL starts
 * loading. With bindType -4 it waits for a URL carrying a non-empty ssid and submits that URL's
 * cookies; otherwise it waits for the callback URL. It then replaces the page with title-only
 * HTML.
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.Log.Logger;

class MBlogWebViewClient extends WebViewClient {

    final MBlogBindActivity activity;

    MBlogWebViewClient(MBlogBindActivity activity) {
        super();
        this.activity = activity;
    }

    public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        activity.showWebView(false, true);
    }

    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        Logger.debug("MBlogBindActivity", "MblogClient onPageStarted url: " + url);
        if (activity.bindType == -4) {
            int idx = url.indexOf("&ssid=");
            // Matches only a non-empty ssid value. For ...&ssid=abc there is no later & and the
            // value runs to the end, so it passes. For ...&ssid=&x=1 the next & sits right after
            // the equals sign, and a URL ending in &ssid= has an empty value, so neither of those
            // matches.
            if ((idx > 0) && (url.indexOf("&", idx + 1) != idx + "&ssid=".length())
                    && (idx + "&ssid=".length() != url.length())) {
                String cookie = CookieManager.getInstance().getCookie(url);
                activity.showWebView(true, false);
                activity.submitToken(cookie);
                view.loadDataWithBaseURL(null, MBlogBindActivity.wrapTitleHtml(""), "text/html",
                        "UTF-8", null);
                return;
            }
        } else {
            if (url.startsWith(activity.bindResult.callbackUrl)) {
                activity.showWebView(true, false);
                activity.handleCallbackUrl(url);
                view.loadDataWithBaseURL(null, MBlogBindActivity.wrapTitleHtml(""), "text/html",
                        "UTF-8", null);
                return;
            }
        }
        // Reached only when no bind result was caught, because the early returns above skip it.
        super.onPageStarted(view, url, bitmap);
    }

    public void onPageFinished(WebView view, String url) {
        activity.showWebView(false, true);
        super.onPageFinished(view, url);
    }

    /**
     * sms: links go to a messaging app through ACTION_SENDTO and are kept out of the web view;
     * every other URL loads normally.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith("sms:")) {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            activity.startActivity(i);
            return true;
        }
        return false;
    }
}
