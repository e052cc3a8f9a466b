/*
 * Connects action bar tabs to the activity's view pager. Selecting a tab moves the pager and
 * readies a refreshable fragment at that position; reselecting it scrolls that fragment to the
 * top.
 */
package com.netease.pris.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;

import com.netease.pris.fragments.RefreshableFragment;

class MainGridTabListener implements ActionBar.TabListener {

    final MainGridActivity activity;

    private Fragment fragment;
    private int tabIndex;

    public MainGridTabListener(MainGridActivity activity, Fragment fragment, int tabIndex) {
        this.activity = activity;
        this.fragment = fragment;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The pager moves by the index given at construction, while the fragment lookup and the
        // checks below use the tab's own position.
        activity.viewPager.setCurrentItem(tabIndex);
        int pos = tab.getPosition();

        if (activity.pagerAdapter != null) {
            Fragment fragment = activity.pagerAdapter.getFragment(pos);
            if (fragment != null) {
                if (fragment instanceof RefreshableFragment) {
                    RefreshableFragment refreshFragment = (RefreshableFragment) fragment;
                    refreshFragment.onPrepare();
                    refreshFragment.onReady();
                }
            }
        }

        // Only the tab at position 2 posts service event 8; every selection is tracked.
        if (pos == 2) {
            activity.postServiceEvent(8, null);
        }
        activity.trackTabClick(pos);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        int pos = tab.getPosition();
        if (activity.pagerAdapter != null) {
            // A missing adapter or fragment, or a fragment that is not a RefreshableFragment,
            // makes reselection do nothing.
            Fragment fragment = activity.pagerAdapter.getFragment(pos);
            if (fragment != null) {
                if (fragment instanceof RefreshableFragment) {
                    ((RefreshableFragment) fragment).scrollToTop();
                }
            }
        }
    }
}
