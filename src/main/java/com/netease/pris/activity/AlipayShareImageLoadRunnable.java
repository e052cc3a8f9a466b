/*
 * Background half of the Alipay share: downloads handler.imageUrl into a Bitmap off the UI thread,
 * then posts an AlipayShareImageUiRunnable with it to the activity's UI thread, where the share
 * call runs.
 */
package com.netease.pris.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Same download step as YixinTimelineShareImageLoadRunnable. A null URL, malformed URL or I/O
 * error leaves bitmap null.
 */
class AlipayShareImageLoadRunnable implements Runnable {
    final BrowserShareHandler handler;

    AlipayShareImageLoadRunnable(BrowserShareHandler h) {
        handler = h;
    }

    @Override
    public void run() {
        URL url = null;
        Bitmap bitmap = null;
        if (handler.imageUrl != null) {
            try {
                url = new URL(handler.imageUrl);
                // decodeStream gives null for data it cannot decode, so a URL that does not point
                // to an image also yields a null bitmap.
                bitmap = BitmapFactory.decodeStream(url.openStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Posted on every path, including a failed download.
        handler.activity
                .runOnUiThread(new AlipayShareImageUiRunnable(this, bitmap));
    }
}
