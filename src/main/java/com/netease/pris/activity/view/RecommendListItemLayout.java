/*
 * Row of three equal square columns for a recommendation grid. The constructor reads padding and
 * gap sizes from styled attributes and adds three FrameLayout children, one per column. onMeasure
 * gives each child the same width and height, taken from the row width less the padding and gaps.
 * onLayout places them from left to right. bindItem fills a column from the adapter, reusing the
 * view already in that column, or hides the column when the index is past the category count.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.pris.StyleResources;
import com.netease.pris.activity.adapter.RecommendListAdapter;

import java.util.HashSet;

public class RecommendListItemLayout extends ViewGroup {

    private int paddingH;

    private int gap;

    private int paddingV;

    private RecommendListAdapter adapter;

    private int dataPos;

    private HashSet<String> checkedIds;

    private int extraPadding;

    public RecommendListItemLayout(Context context,
            AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendListItemLayout(Context context) {
        this(context, null);
    }

    public RecommendListItemLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // Attribute index 0 is the extra padding, 1 the gap, 2 the horizontal padding and 3 the
        // vertical padding; each defaults to 0.
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleResources.PrisRecommendPage, defStyle, 0);
        paddingH = a.getDimensionPixelSize(2, 0);
        paddingV = a.getDimensionPixelSize(3, 0);
        gap = a.getDimensionPixelSize(1, 0);
        extraPadding = a
                .getDimensionPixelSize(0,
                        0);
        a.recycle();
        addColumns();
    }

    /**
     * Exactly three columns are added, in slots 0 to 2, and bindItem's cnt argument selects one of
     * them.
     */
    private void addColumns() {
        Context context = getContext();
        FrameLayout left = new FrameLayout(context);
        FrameLayout midle = new FrameLayout(context);
        FrameLayout rigth = new FrameLayout(context);
        this.addView(left, 0, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        this.addView(midle, 1, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        this.addView(rigth, 2, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));

    }

    private int calcItemWidth(int widthMeasureSpec) {
        // e.g. a width of 720 with gap 10 and paddingH 20 gives (720 - 20 - 40) / 3 = 220 per
        // column; integer division drops any remainder.
        return (MeasureSpec.getSize(widthMeasureSpec) - gap * 2 - paddingH * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int itemWidth = calcItemWidth(widthMeasureSpec);
        int ws = MeasureSpec.makeMeasureSpec(itemWidth,
                MeasureSpec.EXACTLY);
        View child;
        // The height spec uses the item width, so each column is measured as an exact square.
        int hs = MeasureSpec.makeMeasureSpec(itemWidth,
                MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            child = getChildAt(i);
            measureChild(child, ws, hs);
        }

        // Row height is the first column's height plus paddingV once; with no children, the
        // measured size is never set here.
        if (count > 0) {
            setMeasuredDimension(measuredWidth,
                    getChildAt(0).getMeasuredHeight() + 1 * paddingV);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Columns start at the horizontal padding and are separated by the gap; with 220 px
        // columns, gap 10 and paddingH 20 they start at 20, 250 and 480.
        int offset = paddingH;
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            getChildAt(i).layout(offset, 0,
                    offset + getChildAt(i).getMeasuredWidth(),
                    getChildAt(i).getMeasuredHeight());
            if (i + 1 < count) {
                offset += getChildAt(i).getMeasuredWidth() + gap;
            }
        }
    }

    public void setAdapter(RecommendListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDataPos(int position) {
        dataPos = position;
    }

    public void setCheckedSet(HashSet<String> checked) {
        checkedIds = checked;
    }

    public void bindItem(int cnt, int index) {
        if (adapter != null) {
            // cnt is the column slot and index is the adapter position; the column's first child
            // is passed as the view to reuse, and if it is absent the adapter's new view is added.
            FrameLayout item = (FrameLayout) getChildAt(cnt);
            if (index < adapter.getCategoryCount()) {
                item.setVisibility(View.VISIBLE);
                if (item.getChildAt(0) != null) {
                    adapter.getItemView(index, item, item.getChildAt(0));
                } else {
                    item.addView(adapter.getItemView(index, item, null));
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty column's space, so the other columns
                // keep their places.
                item.setVisibility(View.INVISIBLE);
            }
        }
    }

}
