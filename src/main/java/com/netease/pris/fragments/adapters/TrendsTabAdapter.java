/*
 * Supplies the two fixed pages of ReadCircleFragment's pager: position 0 is a comment list and 1 a
 * comment master page, each created anew per call. Other positions yield null.
 */
package com.netease.pris.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.netease.pris.fragments.CommentListFragment;
import com.netease.pris.fragments.RefreshableFragment;
import com.netease.pris.fragments.widgets.CommentMasterFragment;

public class TrendsTabAdapter extends TabFragmentPagerAdapter {
    public TrendsTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        RefreshableFragment fragment = null;
        switch (position) {
        case 0:
            fragment = new CommentListFragment();
            break;
        case 1:
            fragment = new CommentMasterFragment();
            break;
        }
        return fragment;
    }


}
