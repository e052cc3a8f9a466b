package com.netease.pris.imageview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.netease.image.ImageCallback;
import com.netease.pris.activity.view.UrlImageView;

/**
 * Shows a shelf book's cover once it loads, and hides the default cover and the title drawn on
 * it. A failed load leaves the default cover in place, and so does an answer to a request the cell
 * no longer shows (the grid reuses its cells for other books).
 */
public class CoverLoadCallback implements ImageCallback {

    final UrlImageView cover;
    final TextView name;
    final View defaultCover;

    public CoverLoadCallback(UrlImageView cover, TextView name, View defaultCover) {
        this.cover = cover;
        this.name = name;
        this.defaultCover = defaultCover;
    }

    @Override
    public void onBitmapLoaded(String url, Bitmap bmp) {
        if (bmp == null || !checkRequest(url, 0)) {
            return;
        }
        cover.setImageBitmap(bmp);
        cover.setVisibility(View.VISIBLE);
        if (defaultCover != null) {
            defaultCover.setVisibility(View.GONE);
        }
        if (name != null) {
            name.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean checkRequest(String hashKey, int hashCode) {
        return hashKey.equals(cover.getImageId());
    }
}
