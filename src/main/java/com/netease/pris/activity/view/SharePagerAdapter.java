/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem attaches the view for
 * the position and returns that same view as the page key.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SharePagerAdapter extends PagerAdapter {
    Context context;
    List<View> pages;
    final SharePanel panel;

    public SharePagerAdapter(SharePanel panel, Context context, List<View> pages) {
        this.panel = panel;
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // An identity check is enough because instantiateItem uses the page view itself as its
        // key.
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);
        return pages.get(position);
    }
}
