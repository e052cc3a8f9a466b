/*
 * Fills the cartoon reader's bottom menu grid. The item count and icons come from
 * ReadCartoonActivity.menuIcons, and the labels come from menuTitles at the same index, so
 * menuTitles needs at least as many entries as menuIcons. Recycled item views reuse the holder
 * stored in their tag.
 */
package com.netease.pris.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.juvpris.R;

class CartoonBottomBarAdapter extends BaseAdapter {

    final ReadCartoonActivity activity;

    CartoonBottomBarAdapter(ReadCartoonActivity activity) {
        this.activity = activity;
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
        CartoonBottomBarViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.book_bottombar_item, null);
            holder = new CartoonBottomBarViewHolder(this);

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.desc = (TextView) convertView.findViewById(R.id.dec);

            convertView.setTag(holder);
        } else {
            holder = (CartoonBottomBarViewHolder) convertView.getTag();
        }

        holder.desc.setText(activity.menuTitles[position]);
        // Unlike the book reader's bar, this color is a fixed resource rather than a SkinManager
        // skin color, so it does not follow skin changes.
        holder.desc.setTextColor(activity.getResources().getColor(
                R.color.read_book_grid_view_text_color_black));
        holder.icon.setImageResource(activity.menuIcons.get(position));

        // The background is cleared on every bind.
        convertView.setBackgroundDrawable(null);

        return convertView;
    }

}
