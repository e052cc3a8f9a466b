/*
 * Callback that is handed a Bitmap when its load completes.
 */
package com.netease.pris.activity.view;

import android.graphics.Bitmap;

public interface BitmapReceiver  {
    public void onBitmapLoaded(Bitmap bitmap);
}
