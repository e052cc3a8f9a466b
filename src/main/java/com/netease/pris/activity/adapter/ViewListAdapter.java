/*
 * Serves a fixed list of prepared views, one per position. Each position is its own view type, so
 * the list never hands one position's view to another. A null slot is built once by newView, which
 * subclasses must override, and stored back into the list. Every item reports itself disabled, so
 * none can be clicked or selected.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 
 * 用与Adapter（Cursor的情况下面很不适合），提前准备好View
 * 
 **/

public class ViewListAdapter extends BaseAdapter {

    private List<View> views = null;

    public ViewListAdapter(List<View> views) {
        this.views = views;
    }

    public Object getItem(int position) {
        return views.get(position);
    }

    public int getCount() {
        return views.size();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Gives one view type per position: 4 views give types 0 to 3.
     */
    public int getViewTypeCount() {
        return getCount();
    }

    public int getItemViewType(int position) {
        return position;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored because each position always returns its own stored view.
        View v = views.get(position);
        if (v == null) {
            v = newView(position, parent);
            // Storing the view back means later calls return this same instance; the list must
            // support set.
            views.set(position, v);
        }
        return v;
    }

    protected View newView(int position, ViewGroup parent) {
        throw new RuntimeException("You must override newView()!");
    }

}
