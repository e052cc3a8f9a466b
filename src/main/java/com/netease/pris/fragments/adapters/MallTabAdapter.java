/*
 * Serves three fixed pages: position 0 is a book store page, 1 a shelf and 2 a subscription flow.
 * Any other position returns null.
 */
package com.netease.pris.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.netease.pris.fragments.BaseMessageFragment;
import com.netease.pris.fragments.FlowSubscribeFragment;
import com.netease.pris.fragments.ShelfFragment;
import com.netease.pris.mall.fragment.view.BookStoreFragment;

import java.util.ArrayList;

/**
 * 主界面“商城”节点PagerApater
 * 
 */
public class MallTabAdapter extends TabFragmentPagerAdapter {

    public MallTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Unlike the base class, which appends, this clears the titles before adding, so repeated
     * calls keep exactly the latest list. tabLoaded is resized to match. Null or empty input
     * changes nothing.
     */
    @Override
    public void setTitles(ArrayList<String> titles) {
        if (titles != null && titles.size() > 0) {
            this.titles.clear();
            this.titles.addAll(titles);

            tabLoaded = new boolean[titles.size()];
        }
    }

    @Override
    public Fragment getItem(int position) {
        BaseMessageFragment fragment = null;
        switch (position) {
        case 0:
            fragment = new BookStoreFragment();
            break;

        case 1:
            fragment = new ShelfFragment();
            break;
        case 2:
            fragment = new FlowSubscribeFragment();
            break;
        default:
            return null;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

}
