package com.netease.ad.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Content of a banner ad; its shadow child (tagged "shadow") shows while it is shadowed.
 */
public class ContentView extends FrameLayout {

    public boolean isShadowed;

    public ContentView(Context context) {
        super(context);
    }

    public void setShadow(boolean shadowed) {
        isShadowed = shadowed;
        View shadow = findViewWithTag("shadow");
        if (shadow != null) {
            shadow.setVisibility(shadowed ? View.VISIBLE : View.GONE);
        }
    }

}
