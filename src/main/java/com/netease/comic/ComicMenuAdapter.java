/*
 * Supplies the menu grid's cells from the activity's menuIcons list and menuTitles array. Inflated
 * views are recycled through a MenuItemHolder stored as their tag, so a reused cell skips
 * inflation and view lookups. The count follows menuIcons alone, so menuTitles needs at least as
 * many entries.
 */
package com.netease.comic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.juvpris.R;

class ComicMenuAdapter extends BaseAdapter {

    final PrisComicActivity activity;

    Context context;

    public ComicMenuAdapter(PrisComicActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void release() {
        // Only the context is dropped; the final activity reference remains.
        this.context = null;
    }

    @Override
    public int getCount() {
        return activity.menuIcons.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.menuIcons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated with no parent, so the layout root's own layout parameters are not applied.
            convertView = inflater.inflate(R.layout.book_bottombar_item, null);
            holder = new MenuItemHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.label = (TextView) convertView.findViewById(R.id.dec);
            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }

        // Every field is set again on each call because recycled cells keep the values from their
        // previous position.
        holder.label.setText(activity.menuTitles[position]);
        holder.label.setTextColor(activity.getResources().getColor(R.color.read_book_grid_view_text_color_black));
        holder.icon.setImageResource(activity.menuIcons.get(position));
        // The background is cleared on every bind, recycled views included.
        convertView.setBackgroundDrawable(null);
        return convertView;
    }

}
