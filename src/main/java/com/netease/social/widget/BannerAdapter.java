/*
 * Holds a list of ready-made views for an adapter-backed widget. addView appends a view and
 * notifies observers, and getView hands back the stored view for that position without inflating
 * anything.
 */
package com.netease.social.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

class BannerAdapter extends BaseAdapter {

    final UserHomeBannerView banner;


    private ArrayList<View> views = new ArrayList<View>();

    public BannerAdapter(UserHomeBannerView banner) {
        this.banner = banner;
    }

    public void addView(View view) {
        views.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return views != null ? views.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; each position returns the view stored at that index.
        return views != null ? views.get(position) : null;
    }

}
