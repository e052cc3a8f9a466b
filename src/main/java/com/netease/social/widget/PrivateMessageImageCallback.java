/*
 * Delivers loaded avatar bitmaps to a PrivateMessageItemView's headImage. Results whose tag no
 * longer equals the view's current imageKey text are ignored, and so are null bitmaps, which
 * leaves the placeholder avatar showing.
 */
package com.netease.social.widget;

import android.graphics.Bitmap;

import com.netease.image.ImageCallback;

class PrivateMessageImageCallback implements ImageCallback {

    final PrivateMessageItemView view;

    PrivateMessageImageCallback(PrivateMessageItemView view) {
        this.view = view;
    }

    @Override
    public boolean checkRequest(String tag, int type) {
        return tag.equals(view.imageKey.toString());
    }

    @Override
    public void onBitmapLoaded(String tag, Bitmap bm) {
        if (!tag.equals(view.imageKey.toString())) {
            return;
        }
        if (null == bm) {
            return;
        }
        view.headImage.setImageBitmap(bm);
    }
}
