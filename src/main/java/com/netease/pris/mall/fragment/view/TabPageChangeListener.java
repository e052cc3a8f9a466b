package com.netease.pris.mall.fragment.view;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import java.lang.ref.WeakReference;

/**
 * A {@link ViewPager.OnPageChangeListener} class which contains the necessary calls back to the provided
 * {@link TabLayout} so that the tab position is kept in sync.
 *
 * <p>This class stores the provided TabLayout weakly, meaning that you can use
 * {@link ViewPager#addOnPageChangeListener(ViewPager.OnPageChangeListener)
 * addOnPageChangeListener(OnPageChangeListener)} without removing the listener and
 * not cause a leak.
 */
public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    private final WeakReference<TabLayout> tabLayoutRef;
    private int previousState;
    private int scrollState;

    public TabPageChangeListener(TabLayout tabLayout) {
        tabLayoutRef = new WeakReference<>(tabLayout);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        previousState = scrollState;
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        TabLayout tabLayout = tabLayoutRef.get();
        if (tabLayout != null && isDragging()) {
            // Only update the text selection while dragging, or while settling after
            // being dragged
            final boolean updateText = scrollState == ViewPager.SCROLL_STATE_DRAGGING
                    || (scrollState == ViewPager.SCROLL_STATE_SETTLING
                            && previousState == ViewPager.SCROLL_STATE_DRAGGING);
            tabLayout.setScrollPosition(position, positionOffset, updateText);
        }
    }

    @Override
    public void onPageSelected(int position) {
        TabLayout tabLayout = tabLayoutRef.get();
        if (tabLayout != null && tabLayout.getSelectedTabPosition() != position) {
            // Select the tab, only updating the indicator if the pager is idle
            final boolean updateIndicator = scrollState == ViewPager.SCROLL_STATE_IDLE;
            TabLayoutHelper.selectTab(tabLayout, tabLayout.getTabAt(position), updateIndicator);
        }
    }

    private boolean isDragging() {
        return scrollState == ViewPager.SCROLL_STATE_DRAGGING
                || scrollState == ViewPager.SCROLL_STATE_SETTLING
                && previousState == ViewPager.SCROLL_STATE_DRAGGING;
    }
}
