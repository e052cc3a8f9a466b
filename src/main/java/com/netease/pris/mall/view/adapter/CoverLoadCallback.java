/*
 * Image-load callback for one cover row: it sets the loaded bitmap on that row's ImageView, but
 * only for a finished task whose tag matches its StringBuilder.
 */
package com.netease.pris.mall.view.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.netease.image.ImageCallback;

class CoverLoadCallback implements ImageCallback {

    final SearchSuggestAdapter outer;
    final StringBuilder builder;
    final ImageView view;

    CoverLoadCallback(SearchSuggestAdapter outer, StringBuilder builder, ImageView view) {
        this.outer = outer;
        this.builder = builder;
        this.view = view;
    }

    @Override
    public void onBitmapLoaded(String taskTag, Bitmap bmp) {
        // A mismatched tag or a null bitmap leaves the placeholder set by getView in place.
        if (taskTag.equals(builder.toString())) {
            if (bmp != null) {
                view.setImageBitmap(bmp);
            }
        }
    }

    @Override
    public boolean checkRequest(String taskTag, int methodTag) {
        return taskTag.equals(builder.toString());
    }

}
