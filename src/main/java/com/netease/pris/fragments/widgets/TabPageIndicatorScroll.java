package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.netease.pris.activity.PRISActivitySetting;

/**
 * A tab indicator whose tabs scroll sideways when they don't fit: the tabs sit in a row inside a
 * horizontal scroll view.
 */
public class TabPageIndicatorScroll extends TabPageIndicator {

    public TabPageIndicatorScroll(Context context) {
        super(context);
    }

    public TabPageIndicatorScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LinearLayout getTabContainer() {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setFillViewport(true);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return row;
    }

    /** The bar's background: the first in day mode, the second in night (offline) mode. */
    public void setTabBackgrounds(NinePatchDrawable day, NinePatchDrawable night) {
        setBackgroundDrawable(PRISActivitySetting.isOfflineMode(getContext()) ? night : day);
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void updateTabs() {
        refreshTabs();
    }
}
