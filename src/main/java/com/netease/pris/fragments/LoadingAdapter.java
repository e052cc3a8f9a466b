/*
 * A placeholder adapter: a single disabled row with a centered spinner, and no item data. It keeps
 * a reference to the SubscribeFragment it serves.
 */
package com.netease.pris.fragments;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stands in a subscription's list while its articles load: a single row with a spinner. The
 * fragment tells from it that nothing has been loaded yet.
 */
class LoadingAdapter extends BaseAdapter {
    final SubscribeFragment owner;

    LoadingAdapter(SubscribeFragment owner) {
        this.owner = owner;
    }

    @Override
    public int getCount() {
        // The count is fixed at one, so the list shows the spinner row instead of an empty list.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The row cannot be tapped or selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // Every row is identical, so a recycled view is returned unchanged.
            return convertView;
        }
        FrameLayout row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        row.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return row;
    }
}
