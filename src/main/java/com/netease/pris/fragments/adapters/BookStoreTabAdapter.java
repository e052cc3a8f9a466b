/*
 * Supplies two fixed book-store pages for a tabbed pager and builds the matching tab views.
 * Position 0 yields StoreHomeFragment, position 1 yields PublicBookListFragment, and any other
 * position yields null. Tab labels come from the titles held by the base class, so a label is null
 * unless setTitles ran first.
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
import com.netease.pris.fragments.PublicBookListFragment;
import com.netease.pris.fragments.RefreshableFragment;
import com.netease.pris.fragments.StoreHomeFragment;

public class BookStoreTabAdapter extends TabFragmentPagerAdapter {

    private Context context;

    public BookStoreTabAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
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
            fragment = new StoreHomeFragment();
            break;
        case 1:
            fragment = new PublicBookListFragment();
            break;
        }
        return fragment;
    }

    /**
     * Inflates without a parent and sets match-parent margin params so the tab view fills its
     * container.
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
