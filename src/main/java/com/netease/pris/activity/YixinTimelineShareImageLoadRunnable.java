/*
 * Background half of shareToYixinTimeline: downloads handler.imageUrl into a Bitmap on a worker
 * thread, then posts a YixinTimelineShareImageUiRunnable with it to the activity's UI thread.
 */
package com.netease.pris.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

class YixinTimelineShareImageLoadRunnable implements Runnable {
    final BrowserShareHandler handler;

    YixinTimelineShareImageLoadRunnable(BrowserShareHandler h) {
        handler = h;
    }

    @Override
    public void run() {
        URL url = null;
        Bitmap bitmap = null;
        // A null imageUrl, a malformed URL, an I/O error or data that cannot be decoded all leave
        // bitmap null; the stack trace is printed and nothing is retried.
        if (handler.imageUrl != null) {
            try {
                url = new URL(handler.imageUrl);
                bitmap = BitmapFactory.decodeStream(url.openStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Posted on every path.
        handler.activity.runOnUiThread(new YixinTimelineShareImageUiRunnable(this, bitmap));
    }
}
