/*
 * Margin-aware layout params that BottomAlignLayout gives its children, so its measure and layout
 * code can read child margins through MarginLayoutParams.
 */
package com.netease.framework.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ContainerLayoutParams extends ViewGroup.MarginLayoutParams {

    public ContainerLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public ContainerLayoutParams(int width, int height) {
        super(width, height);
    }

    public ContainerLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

}
