/*
 * Builds one hot-content page per square category, with tab titles taken from the category titles.
 */
package com.netease.pris.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.netease.pris.fragments.SquareHotFragment;
import com.netease.pris.social.data.SquareCategory;

import java.util.ArrayList;
import java.util.List;

public class SquareTabAdapter extends TabFragmentPagerAdapter {

    private List<SquareCategory> categories;

    public SquareTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Titles are set only for a non-empty list, but notifyDataSetChanged runs on every call.
     * Passing null or an empty list leaves the pager with a count of 0.
     */
    public void setCategories(List<SquareCategory> cats) {
        categories = cats;
        if (categories != null) {
            int count = categories.size();
            if (count > 0) {
                ArrayList<String> titles = new ArrayList<String>(count);
                for (int i = 0; i < count; i++) {
                    titles.add(categories.get(i).getTitle());
                }
                this.setTitles(titles);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    /**
     * Returns null without categories. Otherwise each call makes a new page bound to the category
     * at that position.
     */
    @Override
    public Fragment getItem(int position) {
        SquareHotFragment f = null;
        if (categories != null) {
            f = new SquareHotFragment();
            SquareCategory cat = categories.get(position);
            f.setCategory(cat);
        }
        return f;
    }
}
