/*
 * Delivers loaded avatar bitmaps to a CommentItemHolder. A request or result counts only while its
 * tag still equals the holder's current imageKey text, and a null bitmap leaves the placeholder
 * avatar in place.
 */
package com.netease.social.widget;

import android.graphics.Bitmap;

import com.netease.image.ImageCallback;

class CommentImageCallback implements ImageCallback {
    final CommentItemHolder holder;

    CommentImageCallback(CommentItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean checkRequest(String tag, int type) {
        return tag.equals(holder.imageKey.toString());
    }

    @Override
    public void onBitmapLoaded(String tag, Bitmap bm) {
        if (!tag.equals(holder.imageKey.toString())) {
            return;
        }
        if (null == bm) {
            return;
        }
        holder.avatarImage.setImageBitmap(bm);
    }
}
