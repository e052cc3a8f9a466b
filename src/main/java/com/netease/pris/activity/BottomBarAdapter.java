/*
 * Fills the reading screen's bottom menu grid from two parallel arrays on ReadBookActivity.
 * iconIds sets the item count and the icons, and labels gives the text at the same index, so
 * labels must be at least as long as iconIds. Recycled item views reuse the holder stored in their
 * tag.
 */
package com.netease.pris.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

class BottomBarAdapter extends BaseAdapter {

    final ReadBookActivity activity;

    BottomBarAdapter(ReadBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.iconIds.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.iconIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BottomBarViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity)
                    .inflate(R.layout.book_bottombar_item, null);
            holder = new BottomBarViewHolder(this);

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.desc = (TextView) convertView.findViewById(R.id.dec);

            convertView.setTag(holder);
        } else {
            holder = (BottomBarViewHolder) convertView.getTag();
        }

        holder.desc.setText(activity.labels[position]);
        // The color is fetched from SkinManager on every bind, so a rebind after a skin change
        // picks up the new color.
        holder.desc.setTextColor(SkinManager.getInstance(activity)
                .getSkinColor(R.color.read_book_grid_view_text_color));
        holder.icon.setImageResource(activity.iconIds[position]);

        // The background is cleared on every bind, recycled views included.
        convertView.setBackgroundDrawable(null);

        return convertView;
    }

}
