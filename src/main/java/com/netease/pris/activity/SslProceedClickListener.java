/*
 * Dialog button handler that accepts a WebView SSL error by calling proceed on the
 * SslErrorHandler, so the page load continues despite the certificate error.
 */
package com.netease.pris.activity;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedClickListener implements DialogInterface.OnClickListener {
    final BrowserWebViewClient client;
    final SslErrorHandler handler;

    SslProceedClickListener(BrowserWebViewClient cl, SslErrorHandler h) {
        client = cl;
        handler = h;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.proceed();
    }
}
