/*
 * Dialog button handler that rejects a WebView SSL error by calling cancel on the SslErrorHandler,
 * so the load with the failing certificate stops.
 */
package com.netease.pris.activity;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelClickListener implements DialogInterface.OnClickListener {
    final BrowserWebViewClient client;
    final SslErrorHandler handler;

    SslCancelClickListener(BrowserWebViewClient cl, SslErrorHandler h) {
        client = cl;
        handler = h;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
