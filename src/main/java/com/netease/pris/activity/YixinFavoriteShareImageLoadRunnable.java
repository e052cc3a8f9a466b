/*
 * Background half of shareToYixinFavorite: downloads handler.imageUrl on its own thread and posts
 * to the activity's UI thread a YixinFavoriteShareImageUiRunnable, which shares with mode 2.
 */
package com.netease.pris.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Same download step as YixinTimelineShareImageLoadRunnable. On any failure bitmap stays null and
 * the share is posted anyway.
 */
class YixinFavoriteShareImageLoadRunnable implements Runnable {
    final BrowserShareHandler handler;

    YixinFavoriteShareImageLoadRunnable(BrowserShareHandler h) {
        handler = h;
    }

    @Override
    public void run() {
        URL url = null;
        Bitmap bitmap = null;
        // A null imageUrl skips the network step and goes straight to posting.
        if (handler.imageUrl != null) {
            try {
                url = new URL(handler.imageUrl);
                // decodeStream returns null for data it cannot decode, so a response that is not
                // an image also ends as a null bitmap.
                bitmap = BitmapFactory.decodeStream(url.openStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        handler.activity
                .runOnUiThread(new YixinFavoriteShareImageUiRunnable(this, bitmap));
    }
}
