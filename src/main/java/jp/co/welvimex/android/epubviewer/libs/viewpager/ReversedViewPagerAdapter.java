/*
 * Adapter wrapper that, when inverse is set, maps each page index i to count-1-i before delegating
 * to the wrapped adapter, so the pager lays out the last page first. getCount is passed through
 * unchanged, and the flag is fixed at construction.
 */
package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.view.View;

/**
 * {@link ViewPagerAdapter} wrapper for {@link HorizontalViewPager#setRTL(boolean)}
 * 
 */
class ReversedViewPagerAdapter implements ViewPagerAdapter {

    private final ViewPagerAdapter adapter;
    private final boolean inverse;

    public ReversedViewPagerAdapter(ViewPagerAdapter adapter, boolean inverse) {
        this.adapter = adapter;
        this.inverse = inverse;
    }

    /**
     * With 3 pages and inverse set, 0 reads page 2, 1 reads page 1 and 2 reads page 0.
     */
    private int reversePosition(int position) {
        return inverse ? (getCount() - position - 1) : position;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public int getViewSize(int i, int w, int h) {
        return adapter.getViewSize(reversePosition(i), w, h);
    }

    @Override
    public View getItem(int position) {
        return adapter.getItem(reversePosition(position));
    }

    @Override
    public void destroyItem(int i, View view) {
        adapter.destroyItem(reversePosition(i), view);
    }

    @Override
    public void setCurrentItem(int p, View view) {
        adapter.setCurrentItem(reversePosition(p), view);
    }

}
