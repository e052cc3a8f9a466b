/*
 * Packs a PrisApp.requestRegControl call with the client's activity, a WebView and a URL into a
 * Runnable so it can be posted and run later.
 */
package com.netease.pris.activity;

import android.webkit.WebView;

import com.netease.pris.app.PrisApp;

class WeekSignPageRunnable implements Runnable {
    final BrowserWebViewClient client;
    final WebView view;
    final String url;


    WeekSignPageRunnable(BrowserWebViewClient cl, WebView v, String u) {
            client = cl;
            view = v;
            url = u;
    }

    @Override
    public void run() {
           PrisApp.requestRegControl(client.activity, view, url);
    }
}
