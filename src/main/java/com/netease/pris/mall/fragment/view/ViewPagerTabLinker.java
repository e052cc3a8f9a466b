/*
 * Keeps a TabLayout and a ViewPager in step. The constructor creates an adapter observer, a tab
 * selection listener and a TabPageChangeListener, and bind builds one tab per adapter page titled
 * by getPageTitle, then registers all three; choosing a tab moves the pager, pager scrolling moves
 * the tab strip, and each adapter change posts a rebuild that keeps the selected index and scroll
 * offset. In center mode the tabs are measured and shown fixed and filled when they fit evenly, or
 * scrollable and centered otherwise. Posted work sits in three Runnable fields, which detach
 * cancels before dropping all references.
 */
package com.netease.pris.mall.fragment.view;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ViewPagerTabLinker {

    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    /**
     * Registered on the pager's adapter in bind, so every data change posts a tab rebuild.
     */
    protected DataSetObserver adapterObserver;
    /**
     * The TabLayout's selection listener while linked; it forwards to the protected onTab hooks.
     */
    protected TabLayout.OnTabSelectedListener internalTabListener;
    protected TabPageChangeListener pageChangeListener;
    /**
     * Optional outside listener, called after the linker's own handling of each selection event.
     */
    protected TabLayout.OnTabSelectedListener tabSelectedListener;

    protected boolean centerMode = false;

    /**
     * Pending deferred applyTabMode pass; cleared when it runs or is cancelled.
     */
    protected Runnable scrollRunnable;
    /**
     * Pending tab rebuild; kept after it runs and cleared only by cancelUpdateRunnable.
     */
    protected Runnable updateRunnable;
    /**
     * Pending scroll sync to the selected tab after a switch into scrollable mode; cleared when it
     * runs.
     */
    protected Runnable scrollPositionRunnable;

    public ViewPagerTabLinker(@NonNull TabLayout tabLayout, @NonNull ViewPager viewPager){
        if (viewPager.getAdapter() == null){
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        adapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                scheduleUpdate();
            }
        };
        internalTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewPagerTabLinker.this.onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewPagerTabLinker.this.onTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                ViewPagerTabLinker.this.onTabReselected(tab);
            }
        };
        pageChangeListener = new TabPageChangeListener(this.tabLayout);
        // Runs last because bind registers the three listeners created above.
        bind(this.tabLayout, this.viewPager);
    }

    public void setCenterMode(boolean centerMode){
        if (this.centerMode != centerMode){
            this.centerMode = centerMode;
            if (this.centerMode) {
                // -1 tells scrollToPosition to keep the current scroll offset; turning the mode
                // off only cancels a pending pass and leaves the current tab mode as it is.
                scrollToPosition(-1);
            }else{
                cancelScrollRunnable();
            }
        }
    }

    public void setOnTabSelectedListener(TabLayout.OnTabSelectedListener listener){
        tabSelectedListener = listener;
    }

    /**
     * Cancels posted work, unregisters every listener and drops both views; any later call that
     * touches tabLayout or viewPager throws NullPointerException, so the linker cannot be reused.
     */
    public void detach(){
        cancelScrollRunnable();
        cancelUpdateRunnable();
        cancelScrollPositionRunnable();
        if (adapterObserver != null){
            viewPager.getAdapter().unregisterDataSetObserver(adapterObserver);
            adapterObserver = null;
        }
        if (internalTabListener != null){
            tabLayout.setOnTabSelectedListener(null);
            internalTabListener = null;
        }
        if (pageChangeListener != null){
            viewPager.removeOnPageChangeListener(pageChangeListener);
            pageChangeListener = null;
        }
        tabSelectedListener = null;
        viewPager = null;
        tabLayout = null;
    }

    protected void scheduleUpdate() {
        // Cancelling and re-posting means several adapter changes before the post runs produce a
        // single rebuild, and a stale scroll sync never runs on the new tabs.
        cancelScrollPositionRunnable();
        cancelUpdateRunnable();
        if (updateRunnable == null){
            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reads the adapter and current item when it runs, not when posted.
                    populateTabs(tabLayout, viewPager.getAdapter(), viewPager.getCurrentItem());
                }
            };
        }
        tabLayout.post(updateRunnable);
    }

    protected void onTabSelected(TabLayout.Tab tab){
        // The pager then reports the new page, and TabPageChangeListener reselects a tab only when
        // it does not already match.
        viewPager.setCurrentItem(tab.getPosition());
        cancelScrollPositionRunnable();
        if (tabSelectedListener != null){
            tabSelectedListener.onTabSelected(tab);
        }
    }

    protected void onTabUnselected(TabLayout.Tab tab){
        if (tabSelectedListener != null){
            tabSelectedListener.onTabUnselected(tab);
        }
    }

    protected void onTabReselected(TabLayout.Tab tab){
        if (tabSelectedListener != null){
            tabSelectedListener.onTabReselected(tab);
        }
    }

    protected void cancelScrollRunnable(){
        if (scrollRunnable != null){
            tabLayout.removeCallbacks(scrollRunnable);
            scrollRunnable = null;
        }
    }

    protected void cancelUpdateRunnable(){
        if (updateRunnable != null){
            tabLayout.removeCallbacks(updateRunnable);
            updateRunnable = null;
        }
    }

    protected void cancelScrollPositionRunnable(){
        if (scrollPositionRunnable != null){
            tabLayout.removeCallbacks(scrollPositionRunnable);
            scrollPositionRunnable = null;
        }
    }

    protected void scrollToPosition(int position){
        // Only one deferred pass is queued at a time; a call while one waits is dropped, including
        // its position.
        if (scrollRunnable != null){
            return;
        }
        if (position < 0){
            position = tabLayout.getScrollX();
        }
        final int target = position;
        // Measuring the tabs needs a laid-out TabLayout, so before the first layout the pass is
        // posted instead.
        if (ViewCompat.isLaidOut(tabLayout)) {
            applyTabMode(tabLayout, target);
        } else {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    scrollRunnable = null;
                    applyTabMode(tabLayout, target);
                }
            };
            tabLayout.post(scrollRunnable);
        }
    }

    protected TabLayout.Tab createTabView(TabLayout tabLayout, PagerAdapter adapter, int position) {
        return createTab(tabLayout, adapter, position);
    }

    protected void bind(@NonNull TabLayout tabLayout, @NonNull ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }

        // Built before internalTabListener is installed, so selecting the current tab here does
        // not call setCurrentItem.
        populateTabs(tabLayout, adapter, viewPager.getCurrentItem());
        viewPager.getAdapter().registerDataSetObserver(adapterObserver);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.setOnTabSelectedListener(internalTabListener);
    }

    protected void populateTabs(@NonNull TabLayout tabLayout, PagerAdapter adapter, int currentItem) {
        // Both are read before removeAllTabs clears the tabs and the selection.
        int selected = tabLayout.getSelectedTabPosition();
        int scrollX = tabLayout.getScrollX();
        tabLayout.removeAllTabs();

        final int adapterCount = adapter.getCount();
        for (int i = 0, count = adapterCount; i < count; i++) {
            TabLayout.Tab tab = createTabView(tabLayout, adapter, i);
            tabLayout.addTab(tab, false);
            configureTab(tab);
        }


        // Clamps to the last page: current item 5 with 3 pages selects tab 2, and 0 pages gives
        // -1, so nothing is selected.
        int currPosition = Math.min(currentItem, adapterCount - 1);
        if (currPosition >= 0) {
            // When the rebuilt tab sits at the old index, the listener is detached around select,
            // so neither the pager nor tabSelectedListener hears about an unchanged selection.
            if (selected == currPosition){
                tabLayout.setOnTabSelectedListener(null);
            }
            tabLayout.getTabAt(currPosition).select();
            if (selected == currPosition){
                tabLayout.setOnTabSelectedListener(internalTabListener);
            }
        }

        // Center mode reruns the mode pass with the old offset; otherwise the old offset is
        // restored only when the tabs scroll.
        if (centerMode) {
            scrollToPosition(scrollX);
        }else {
            if (tabLayout.getTabMode() == TabLayout.MODE_SCROLLABLE) {
                tabLayout.scrollTo(scrollX, 0);
            }
        }
    }

    protected void configureTab(TabLayout.Tab tab){
        resetTabView(tab);
    }

    protected TabLayout.Tab createTab(TabLayout tabLayout, PagerAdapter adapter, int position) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(adapter.getPageTitle(position));
        return tab;
    }

    protected void resetTabView(TabLayout.Tab tab){
        tab.setCustomView(null);
    }

    protected int calculateFitMode(@NonNull TabLayout tabLayout){
        // Relies on the TabLayout's first child being the LinearLayout that holds the tab views.
        LinearLayout tabWrapper = (LinearLayout) tabLayout.getChildAt(0);
        final int childCount = tabWrapper.getChildCount();
        final int tabLayoutWidth = tabLayout.getMeasuredWidth() - tabLayout.getPaddingLeft() - tabLayout.getPaddingRight();
        final int tabLayoutHeight = tabLayout.getMeasuredHeight() - tabLayout.getPaddingTop() - tabLayout.getPaddingBottom();

        if (childCount == 0){
            return TabLayout.MODE_FIXED;
        }
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(tabLayoutHeight, View.MeasureSpec.EXACTLY);
        int childrenWidth = 0;
        int largestChildWidth = 0;

        // Each tab is measured at its natural width with the available height.
        for (int i = 0; i < childCount; i++){
            View child = tabWrapper.getChildAt(i);
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, heightSpec);
            int childWidth = child.getMeasuredWidth();
            childrenWidth += childWidth;
            largestChildWidth = Math.max(largestChildWidth, childWidth);
        }
        // Fixed only if the tabs fit in total and the widest fits an equal share: width 600 with
        // tabs of 150, 120 and 180 gives 450 and 180, below 600 and 200, so fixed; a 210 tab makes
        // it scrollable.
        if (childrenWidth < tabLayoutWidth && largestChildWidth < tabLayoutWidth / childCount){
            return TabLayout.MODE_FIXED;
        }else{
            return TabLayout.MODE_SCROLLABLE;
        }
    }

    protected void applyTabMode(@NonNull TabLayout tabLayout, int scrollX){
        int firstMode = tabLayout.getTabMode();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        int secondMode = calculateFitMode(tabLayout);
        cancelScrollPositionRunnable();
        if (secondMode == TabLayout.MODE_FIXED){
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
            // Fixed mode stretches the TabLayout to its parent's width.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tabLayout.setLayoutParams(layoutParams);
        }else{
            LinearLayout tabWrapper = (LinearLayout) tabLayout.getChildAt(0);
            tabWrapper.setGravity(Gravity.CENTER_HORIZONTAL);
            // When already scrollable before this pass the saved offset still applies; coming from
            // fixed mode, the strip is instead scrolled to the selected tab on a posted run after
            // the mode change.
            if (firstMode == TabLayout.MODE_SCROLLABLE){
                tabLayout.scrollTo(scrollX, 0);
            }else{
                scrollPositionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scrollPositionRunnable = null;
                        updateScrollPosition();
                    }
                };
                tabLayout.post(scrollPositionRunnable);
            }
        }
    }

    final void updateScrollPosition() {
        // Scrolls the strip to the selected tab at offset 0 without updating the selected text
        // state.
        tabLayout.setScrollPosition(tabLayout.getSelectedTabPosition(), 0, false);
    }

}
