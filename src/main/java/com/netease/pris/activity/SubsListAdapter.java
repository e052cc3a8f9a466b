package com.netease.pris.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The adapter a subscription list holds until its articles are loaded: it has no rows, so only
 * the list's header and footer show. SubsSourceActivity.isContentAdapterSet tests for it.
 */
class SubsListAdapter extends BaseAdapter {

    final Context context;

    SubsListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
