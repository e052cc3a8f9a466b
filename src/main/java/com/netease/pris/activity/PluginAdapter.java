/*
 * Feeds PluginManagerActivity's plugins list into a list view, one row per PluginItem. Rows are
 * inflated once and then recycled. A PluginViewHolder stored as the view tag keeps the icon, name
 * and status views, and each getView call refills them from the item at that position. Count and
 * items are read live from the activity's list, so the adapter has no copy of its own.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.juvpris.R;

class PluginAdapter extends BaseAdapter {
    final PluginManagerActivity activity;
    private Context context;
    private LayoutInflater inflater;

    public PluginAdapter(PluginManagerActivity activity, Context context) {
        super();

        this.activity = activity;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.activity.plugins.size();
    }

    public Object getItem(int position) {
        return this.activity.plugins.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list's order changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        PluginViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.plugin_list_item_layout, parent, false);
            holder = new PluginViewHolder(this);
            holder.coverView = (ImageView) convertView.findViewById(R.id.plugin_cover_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.plugin_name);
            holder.installedView = (TextView) convertView.findViewById(R.id.plugin_installed);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was set as its tag when it was inflated.
            holder = (PluginViewHolder) convertView.getTag();
        }

        if (holder != null) {
            PluginItem item = this.activity.plugins.get(position);
            // Icon, description and status are fetched again on every bind, so a redraw picks up a
            // changed install state.
            holder.coverView.setBackgroundDrawable(item.getIcon());
            holder.nameView.setText(item.getDescription());
            holder.installedView.setText(item.getStatusText());
        }

        return convertView;
    }

}
