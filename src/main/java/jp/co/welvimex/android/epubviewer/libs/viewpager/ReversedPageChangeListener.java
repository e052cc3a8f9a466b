/*
 * Wraps a page-change listener so that onPageSelected reports the caller's page index, mapped
 * through the pager's convertedPosition; the scroll callbacks and notifyLoad are forwarded with
 * their arguments unchanged.
 */
package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.view.View;

/**
 * {@link AbsViewPager.OnPageChangeListener} wrapper for {@link HorizontalViewPager#setRTL(boolean)}
 * 
 */
class ReversedPageChangeListener implements AbsViewPager.OnPageChangeListener {

    private final AbsViewPager.OnPageChangeListener listener;

    final HorizontalViewPager pager;

    public ReversedPageChangeListener(HorizontalViewPager pager, AbsViewPager.OnPageChangeListener listener) {
        this.pager = pager;
        this.listener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        // The mapping reads the pager's adapter count at the moment of the call.
        listener.onPageSelected(pager.convertedPosition(position));
    }

    @Override
    public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
        listener.onScrollChanged(view, l, t, oldl, oldt);
    }

    @Override
    public void onScrollStarted() {
        listener.onScrollStarted();
    }

    @Override
    public void notifyLoad(int position) {
        listener.notifyLoad(position);
    }
}
