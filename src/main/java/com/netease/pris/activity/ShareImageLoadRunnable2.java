package com.netease.pris.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Same download step as ShareImageLoadRunnable. On any failure bitmap stays null and the share is
 * posted anyway.
 */
class ShareImageLoadRunnable2 implements Runnable {
    final BrowserShareHandler handler;

    ShareImageLoadRunnable2(BrowserShareHandler h) {
        handler = h;
    }

    @Override
    public void run() {
        URL url = null;
        Bitmap bitmap = null;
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

        // The share call is posted to the UI thread with whatever bitmap was obtained.
        handler.activity
                .runOnUiThread(new ShareImageUiRunnable2(this, bitmap));
    }
}
