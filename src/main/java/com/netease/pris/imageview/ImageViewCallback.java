/*
 * Applies a downloaded bitmap to a UrlImageView and hides the matching text and placeholder views
 * once the image arrives. When alpha animation is on, the bitmap fades in from transparent over
 * 500 ms through a two-layer TransitionDrawable; otherwise it is set directly.
 */
package com.netease.pris.imageview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.TextView;

import com.netease.image.AbstractCallback;
import com.netease.pris.activity.view.UrlImageView;

/**
 * The implementation of a Callback.
 * 
 */
final class ImageViewCallback extends AbstractCallback {
    final UrlImageView imageView;

    final TextView textView;

    final View placeholder;

    ImageViewCallback(UrlImageView imageView, TextView textView,
            View placeholder) {
        super();
        this.imageView = imageView;
        this.textView = textView;
        this.placeholder = placeholder;
    }

    @Override
    public void onBitmapLoaded(String url, Bitmap bmp) {
        // If the bitmap or URL is null, nothing changes and the placeholder stays visible.
        if (null != bmp && null != url) {
            // Skips results whose URL is no longer the view's current image id, so a late load
            // cannot overwrite a view that has moved on to another image.
            if (url.equals(imageView.getImageId())) {
                textView.setVisibility(View.INVISIBLE);
                placeholder.setVisibility(View.GONE);

                if (imageView.isNeedAlphaAnimation()) {
                    TransitionDrawable transitionDrawable = new TransitionDrawable(
                            new Drawable[] {
                                    new ColorDrawable(
                                            android.R.color.transparent),
                                    new BitmapDrawable(bmp)
                            });
                    imageView
                            .setShadowBitmap(transitionDrawable, true);
                    transitionDrawable.startTransition(500);
                } else {
                    imageView.setShadowBitmap(bmp, true);
                }
            }
        }
    }
}
