package com.netease.pris.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Children do not show pressed along with this layout.
 */
public class MultiListBgLinearLayout extends LinearLayout {

    public MultiListBgLinearLayout(Context context) {
        super(context);
    }

    public MultiListBgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Prevent all children's pressed states from being synced with the parent
    }

}
