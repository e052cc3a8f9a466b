/*
 * Lists a PDF outline in PDFOutlineActivity, one row per OutlineItem, indented by nesting level.
 * The row at the activity's selectedIndex gets the selected color. VIP entries show a marker. When
 * the subscription isn't paid, VIP entries also lose their page number and take the disabled
 * color. A null item array gives an empty list.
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
import com.netease.pris.book.formats.pdf.OutlineItem;

public class PDFOutlineAdapter extends BaseAdapter {

    final PDFOutlineActivity activity;

    public PDFOutlineAdapter(PDFOutlineActivity activity, LayoutInflater inflater,
            OutlineItem[] items) {
        this.activity = activity;
        this.inflater = inflater;
        this.items = items;
    }

    private final LayoutInflater inflater;

    private final OutlineItem[] items;

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused; every view property is set again below, so a reused row keeps no
            // state from its last item.
            convertView = inflater.inflate(R.layout.pdf_outline_entry, null);
        }

        int level = items[position].level;
        // Levels are capped at 8 with four spaces each: level 3 gives 12 spaces, level 10 gives
        // 32.
        if (level > 8) level = 8;
        String indent = "";

        for (int i = 0; i < level; i++) {
            indent = indent + "    ";
        }

        TextView textView = (TextView) convertView.findViewById(R.id.title);

        textView.setText(indent + items[position].title);

        if (position == activity.selectedIndex) {
            textView.setTextColor(SkinManager.getInstance(activity.context).getSkinColor(
                    R.color.book_content_textcolor_select));

        } else {
            textView.setTextColor(SkinManager.getInstance(activity.context).getSkinColor(
                    R.color.book_toc_toc_list_content));
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.vip);

        // Only the exact string "1" counts as VIP; null or any other value hides the marker.
        if (items[position].isVip != null && items[position].isVip.equals("1")) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        TextView pageView = (TextView) convertView.findViewById(R.id.page);
        // An unpaid VIP row takes the disabled color, even if it is the selected row.
        if (items[position].isVip != null && items[position].isVip.equals("1")&& !activity.subscribe.isPayment()) {
            pageView.setVisibility(View.GONE);
            textView.setTextColor(SkinManager.getInstance(activity.context).getSkinColor(
                    R.color.book_toc_toc_list_content_disable));
        } else {
            pageView.setVisibility(View.VISIBLE);
            // Pages are zero-based in the item, so page 0 shows as "1".
            pageView.setText(String.valueOf(items[position].page + 1));
        }
        return convertView;
    }

}
