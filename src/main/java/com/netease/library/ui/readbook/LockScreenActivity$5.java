/*
 * Applies a downloaded cover bitmap as the lock screen cover's shadow image, ignoring null bitmaps
 * and results whose pid no longer matches the image id the cover currently expects.
 */
package com.netease.library.ui.readbook;

import android.graphics.Bitmap;

import com.netease.image.AbstractCallback;

class LockScreenActivity$5 extends AbstractCallback {
    final LockScreenActivity activity;

    LockScreenActivity$5(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(String pid, Bitmap bitmap) {
        if (null == bitmap) {
            return;
        }
        if (pid == null || !pid.equals(activity.coverImage.getImageId())) {
            return;
        }
        activity.coverImage.setShadowBitmap(bitmap, true);
    }
}
