/*
 * Callback that receives a decoded Bitmap once it is available.
 */
package com.netease.pris.activity.view;

import android.graphics.Bitmap;

public interface BitmapConsumer {
    public void onBitmapReceived(Bitmap bitmap);
}
