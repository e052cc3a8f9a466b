/*
 * Puts a loaded cover bitmap into coverImage and hides the name label.
 */
package com.netease.pris.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.image.AbstractCallback;

class SubsInfoActivity$4 extends AbstractCallback {
    final SubsInfoActivity activity;

    SubsInfoActivity$4(SubsInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(String url, Bitmap icon) {
        if (null != icon) {
            // The URL must still equal the image id, so a late load for an earlier cover URL is
            // dropped; the null check covers coverImage being cleared in onDestroy.
            if (null != url && null != activity.coverImage && url.equals(activity.coverImage.getImageId())) {
                activity.coverImage.setImageBitmap(icon);
                activity.itemNameView.setVisibility(View.GONE);
            }
        }
    }
}
