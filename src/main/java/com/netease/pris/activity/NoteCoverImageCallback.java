/*
 * Receives cover bitmaps loaded in the background for one note row. It applies a bitmap only when
 * the key still matches the row's current load key, held in the StringBuilder shared with the row
 * holder. A match with a non-null bitmap shows the image and hides the title placeholder.
 */
package com.netease.pris.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.netease.image.ImageCallback;
import com.netease.pris.activity.view.UrlImageView;

class NoteCoverImageCallback implements ImageCallback {

    final MyNoteListAdapter owner;
    UrlImageView cover;
    View nameRegion;
    TextView bookNameView;
    StringBuilder coverKey;

    public NoteCoverImageCallback(MyNoteListAdapter a, UrlImageView v, View view, TextView t, StringBuilder ks) {
        owner = a;
        cover = v;
        nameRegion = view;
        bookNameView = t;
        coverKey = ks;
    }

    @Override
    public void onBitmapLoaded(String key, final Bitmap bm) {
        // The key is compared at delivery time, so a result for a row that has since been rebound
        // is ignored.
        if (key != null && key.equals(coverKey.toString()) && bm != null) {
            cover.setImageBitmap(bm);
            bookNameView.setText("");
            nameRegion.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean checkRequest(String key, int flag) {
        // Uses the same comparison to report whether a pending request is still wanted by this
        // row.
        if (key != null && key.equals(coverKey.toString())) {
            return true;
        }
        return false;
    }

}
