/*
 * Delivers cover bitmaps to a HotItemView. Results whose tag no longer matches the view's imageKey
 * text, or that carry a null bitmap, are ignored. Accepted bitmaps go to picImage for item type 0
 * and to bookPicImage otherwise.
 */
package com.netease.social.widget;

import android.graphics.Bitmap;

import com.netease.image.ImageCallback;

class HotItemImageCallback implements ImageCallback {

    final HotItemView view;

    HotItemImageCallback(HotItemView imageView) {
        this.view = imageView;
    }

    @Override
    public void onBitmapLoaded(String tag, Bitmap bitmap) {
        if (!tag.equals(view.imageKey.toString())) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        if (view.itemType == 0) {
            view.picImage.setImageBitmap(bitmap);
        } else {
            view.bookPicImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean checkRequest(String tag, int type) {
        return tag.equals(view.imageKey.toString());
    }
}
