/*
 * Lays out its non-GONE children in one row of equal-width cells, with itemSpacing pixels between
 * neighbours. onMeasure splits the inner width only when the width spec is EXACTLY, and gives any
 * rounding remainder to the last visible child. onLayout then places the children left to right
 * from their measured widths. Both passes rely on getShownChildCount, so GONE children take
 * neither a cell nor a gap, while INVISIBLE children still do.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.StyleResources;

/**
 * 订阅信息中的按钮组。这是一个很简单的布局容器，各个按钮均分控件宽度。
 */
public class SubsInfoButtonGroup extends ViewGroup {

    // 间隔
    int itemSpacing;

    public SubsInfoButtonGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.SubsInfoButtonGroup);
        // Reads the first attribute of the styleable array, defaulting to 0, and truncates the
        // dimension to whole pixels.
        itemSpacing = (int) a.getDimension(0, 0);
        a.recycle();
    }

    public SubsInfoButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubsInfoButtonGroup(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always takes the spec sizes as its own size, whatever the mode.
        final int W = MeasureSpec.getSize(widthMeasureSpec);
        final int H = MeasureSpec.getSize(heightMeasureSpec);

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int childIndex = 0;
            int count = getChildCount();
            int showingCount = getShownChildCount();
            // Example with width 300, no padding, spacing 10 and three visible children: w = 300 -
            // 20 = 280.
            int w = W - getPaddingLeft() - getPaddingRight() - itemSpacing * (showingCount - 1);
            int h = H - getPaddingTop() - getPaddingBottom();
            int left = 0;
            for (int i = 0; i < count; ++i) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    // Continuing the example, the first two children get 280 / 3 = 93 each and
                    // left reaches 186. The last child gets 280 - 186 = 94, so the cells fill w
                    // exactly.
                    if (childIndex == showingCount - 1) {
                        int width = w - left;
                        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                    } else {
                        left += w / showingCount;
                        child.measure(MeasureSpec.makeMeasureSpec(w / showingCount,
                                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h,
                                MeasureSpec.EXACTLY));
                    }
                    ++childIndex;
                }
            }
        }

        setMeasuredDimension(W, H);

    }

    /**
     * Counts children that are not GONE. INVISIBLE children are included, so they keep their cell.
     */
    private int getShownChildCount() {
        int count = 0;
        int childCount = super.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Walks the visible children with r as the running right edge and adds itemSpacing before
     * every child after the first. With the 93/93/94 example and no padding, the children land at
     * 0..93, 103..196 and 206..300. The last child always ends at the measured width, and every
     * child spans from the top padding to the full measured height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childIndex = 0;
        int childCount = getChildCount();
        int showingCount = getShownChildCount();
        l = getPaddingLeft();
        t = getPaddingTop();
        b = getMeasuredHeight();
        r = l;
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                l = r;
                if (childIndex == showingCount - 1) {
                    r = getMeasuredWidth();
                } else {
                    r += child.getMeasuredWidth();
                    if (childIndex > 0) {
                        r += itemSpacing;
                    }
                }
                if (childIndex > 0) {
                    l += itemSpacing;
                }
                child.layout(l, t, r, b);
                ++childIndex;
            }
        }
    }
}
