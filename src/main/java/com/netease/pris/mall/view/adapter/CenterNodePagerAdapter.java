/*
 * Supplies one BookStoreCategoryFragment page for each child of a parent CenterNode. Each fragment
 * is created with both the parent and the child node. The child's name serves as the page title
 * and as the text of its tab view.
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
import com.netease.pris.mall.fragment.view.BookStoreCategoryFragment;

public class CenterNodePagerAdapter extends TabFragmentPagerAdapter {
    private CenterNode parentNode;
    private LayoutInflater inflater;

    public CenterNodePagerAdapter(FragmentManager fragmentManager, LayoutInflater inflater, CenterNode parentNode) {
        super(fragmentManager);
        this.inflater = inflater;
        this.parentNode = parentNode;
    }

    @Override
    public Fragment getItem(int position) {
        CenterNode centerNode = getNodeAt(position);
        return BookStoreCategoryFragment.newInstance(parentNode, centerNode);
    }

    @Override
    public int getCount() {
        // A null parent gives no pages. getItem, getPageTitle and createTabView index the parent's
        // node list directly, so they rely on this count to bound positions.
        return parentNode == null ? 0 : parentNode.getNode().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getNodeAt(position).getName();
    }

    private CenterNode getNodeAt(int position) {
        return parentNode.getNode().get(position);
    }

    public View createTabView(int position) {
        // Inflated without a parent, so the layout params are set by hand below; these tabs match
        // the parent in both directions.
        View view = inflater.inflate(R.layout.home_book_store_node_item_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.title);
        tv.setText(getPageTitle(position));
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
