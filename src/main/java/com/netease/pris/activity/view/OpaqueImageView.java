/*
 * ImageView that always reports itself opaque, letting Android skip drawing whatever lies behind
 * it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.widget.ImageView;

class OpaqueImageView extends ImageView {

    public OpaqueImageView(Context context) {
        super(context);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
