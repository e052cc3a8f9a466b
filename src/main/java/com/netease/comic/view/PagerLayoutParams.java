/*
 * Layout parameters for pager children: isDecor and gravity are public, while position, width
 * factor, child index and a remeasure flag stay package-private for the pager.
 */
package com.netease.comic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class PagerLayoutParams extends ViewGroup.LayoutParams
{
    public boolean isDecor;
    public int gravity;
    int position;
    float widthFactor = 0.0F;
    int childIndex;
    boolean needsMeasure;

    public PagerLayoutParams()
    {
        // -1 is MATCH_PARENT for both dimensions.
        super(-1, -1);
    }

    public PagerLayoutParams(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, ViewPagerBase.LAYOUT_ATTRS);
        gravity = array.getInteger(0, 48);
        array.recycle();
    }
}
