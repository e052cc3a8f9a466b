/*
 * Supplies one BookStoreNodeFragment page for each CenterNode in a list. The node's name is the
 * page title and the text of the tab view built by createTabView.
 */
package com.netease.pris.mall.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.fragments.adapters.TabFragmentPagerAdapter;
import com.netease.pris.mall.fragment.view.BookStoreNodeFragment;

import java.util.List;

public class CenterNodeTabAdapter extends TabFragmentPagerAdapter {
    /**
     * Held by reference; null gives zero pages. The other methods index it directly by position,
     * relying on getCount to bound them.
     */
    private List<CenterNode> nodes;
    private LayoutInflater inflater;

    public CenterNodeTabAdapter(FragmentManager fragmentManager, LayoutInflater inflater, List<CenterNode> nodes) {
        super(fragmentManager);
        this.inflater = inflater;
        this.nodes = nodes;
    }

    @Override
    public int getCount() {
        return nodes == null ? 0 : nodes.size();
    }

    @Override
    public Fragment getItem(int position) {
        return BookStoreNodeFragment.newInstance(getNodeAt(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getNodeAt(position).getName();
    }

    private CenterNode getNodeAt(int position) {
        return nodes.get(position);
    }

    public View createTabView(int position) {
        View view = inflater.inflate(R.layout.home_book_store_item_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.title);
        tv.setText(getPageTitle(position));
        // Inflated without a parent, so the params are set here. Tabs take their content width and
        // full height, unlike CenterNodePagerAdapter tabs, which fill both ways.
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
