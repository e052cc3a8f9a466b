/*
 * Shows SdCardInfo entries as rows with the card name, total and free size text, and a radio image
 * that mirrors selected. The list is kept by reference, so changes made to it appear after
 * notifyDataSetChanged; the adapter only reads selected and never changes it.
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

import java.util.List;

class SdCardAdapter extends BaseAdapter {

    LayoutInflater inflater;

    List<SdCardInfo> cards;

    public SdCardAdapter(List<SdCardInfo> cards) {
        this.cards = cards;

    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    public SdCardInfo getCard(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View view = convertView;
        if (view == null) {
            // The inflater is fetched once from the first parent's context and kept for later
            // rows.
            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // Inflating against parent with attachToRoot false keeps the parent's layout params
            // without adding the view.
            view = inflater.inflate(R.layout.sdcard_select_item, parent, false);
        }
        SdCardInfo card = getCard(position);
        TextView nameView = (TextView) view.findViewById(R.id.sdcard_select_name);
        TextView sizeView = (TextView) view.findViewById(R.id.sdcard_select_size);
        ImageView selectView = (ImageView) view.findViewById(R.id.sdcard_select_btn);
        nameView.setText(card.name);
        // The format string takes the total size first, then the free size.
        sizeView.setText(context.getString(R.string.setting_extra_sdcard_size, card.totalSizeText,
                card.freeSizeText));
        selectView
                .setImageResource(card.selected ? R.drawable.common_radio_btn_checked : R.drawable.common_radio_btn_unchecked);
        return view;
    }
}
