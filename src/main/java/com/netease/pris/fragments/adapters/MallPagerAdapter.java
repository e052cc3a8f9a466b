/*
 * Provides two read-history pages for a pager and builds the tab views that label them. getItem
 * delegates to getPageFragment, which creates a new ReadHistoryFragment on each call, passing the
 * position as its argument. Positions other than 0 and 1 yield null. Tab labels come from the base
 * class titles.
 */
package com.netease.pris.fragments.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.mall.fragment.view.ReadHistoryFragment;

public class MallPagerAdapter extends TabFragmentPagerAdapter {

    private final Context context;

    @Override
    public Fragment getItem(int position) {
        return getPageFragment(position);
    }

    public MallPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public ReadHistoryFragment getPageFragment(int position) {
        ReadHistoryFragment frag = null;
        switch (position) {
        case 0:
            frag = ReadHistoryFragment.newInstance(0);
            break;
        case 1:
            frag = ReadHistoryFragment.newInstance(1);
            break;
        }
        return frag;
    }

    /**
     * Inflates without a parent and gives the tab match-parent margin params. The label is null if
     * setTitles was not called first.
     */
    public View createTabView(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_book_store_node_item_layout, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(getPageTitle(position));
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        return view;
    }
}
