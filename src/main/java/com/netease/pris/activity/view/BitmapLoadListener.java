/*
 * Callback that is told when a Bitmap has finished loading.
 */
package com.netease.pris.activity.view;

import android.graphics.Bitmap;

public interface BitmapLoadListener {
    public void onBitmapLoaded(Bitmap bitmap);
}
