/*
 * Delivers loaded bitmaps to one UrlImageView, but only when the URL still matches the id the view
 * currently wants. A matching bitmap is set directly or cross-faded in, after which the view's
 * listeners are notified and head images are fitted.
 */
package com.netease.pris.activity.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;

import com.netease.image.ImageCallback;

public class ImageListenerImpl implements ImageCallback {

    final UrlImageView imageView;

    public ImageListenerImpl(UrlImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onBitmapLoaded(String url, Bitmap bitmap) {
        // Each guard drops the result when the view has since asked for another URL, so a reused
        // view never shows a stale image.
        if (TextUtils.isEmpty(url))
            return;
        if (imageView.imageIdBuilder == null)
            return;
        if (!(url.equals(imageView.imageIdBuilder.toString())))
            return;
        if (bitmap == null)
            return;
        if (imageView.needAlphaAnimation) {
            // Cross-fades from transparent to the bitmap over 500 ms.
            TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(android.R.color.transparent),
                    new BitmapDrawable(bitmap)});
            imageView.setDrawable(drawable, imageView.needRequest);
            drawable.startTransition(500);
        } else
            imageView.setBitmap(bitmap, imageView.needRequest);

        if (imageView.imageGetListener != null) {
            imageView.imageGetListener.onBitmapLoaded(bitmap);
        }
        // Clears the placeholder background once a real image is in place, unless the view asked
        // to keep it.
        if (!imageView.needBackground)
            imageView.setBackgroundDrawable(null);
        if (imageView.bitmapCallback != null) {
            imageView.bitmapCallback.onBitmapReceived(bitmap);
        }
        // type 1: head image
        if (imageView.getType() == 1) {
            com.netease.pris.activity.view.styleview.ImageFitter.fitImage(imageView, com.netease.pris.activity.view.styleview.FitMode.FIT_HEAD);
        }

    }

    @Override
    public boolean checkRequest(String url, int type) {
        // Accepts a request only while its URL equals the view's current image id; the type is not
        // checked.
        if (imageView.imageIdBuilder == null)
            return false;
        if (!(url.equals(imageView.imageIdBuilder.toString())))
            return false;
        else
            return true;
    }

}
