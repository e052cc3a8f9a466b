package com.netease.ad.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Translucent cover laid over a banner ad while it is pressed.
 */
public class ShadowView extends FrameLayout {

    public ShadowView(Context context) {
        super(context);
        setBackgroundColor(0x66000000);
    }
}
