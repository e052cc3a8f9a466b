package com.netease.comic.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager the comic reader pages with: the support library's ViewPager, with the adapter and
 * the current item kept where the pager's helpers read them.
 */
public class ViewPagerBase extends ViewPager {
    /** The attributes a page's layout params read: its gravity. */
    static final int[] LAYOUT_ATTRS = new int[] { android.R.attr.layout_gravity };

    PagerAdapter adapter;
    int currentItem;

    public ViewPagerBase(Context context) {
        super(context);
    }

    public ViewPagerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        this.currentItem = getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        this.currentItem = getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        this.currentItem = getCurrentItem();
    }

    /** Brings the pages in line with the adapter after its data changed. */
    public void dataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        currentItem = getCurrentItem();
    }
}
