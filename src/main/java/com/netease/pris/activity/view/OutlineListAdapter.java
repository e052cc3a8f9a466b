/*
 * List adapter that shows PDF outline items as indented titles with one-based page numbers. The
 * row at the outline view's selectedOutlineIndex gets the selected text color. When an item has
 * isVip equal to "1" and the book is not paid, the row shows a VIP icon, hides the page number and
 * uses the disabled color.
 */
package com.netease.pris.activity.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.book.formats.pdf.OutlineItem;

public class OutlineListAdapter extends BaseAdapter {
    final PDFOutlineView outlineView;

    private final LayoutInflater inflater;

    private OutlineItem items[];

    public OutlineListAdapter(PDFOutlineView outlineView, LayoutInflater inflater,
            OutlineItem items[]) {
        this.outlineView = outlineView;
        this.inflater = inflater;
        this.items = items;
    }

    public void setItems(OutlineItem items[]) {
        if (items == null)
            this.items = null;
        else
            this.items = items;
    }

    @Override
    public int getCount() {
        // A null item array counts as an empty list.
        return (items != null ? items.length : 0);
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.pdf_outline_entry, null);
        String prefix = "";
        // The indent is four spaces per level, capped at level 8: level 2 gives 8 spaces, level 12
        // gives 32, and zero or a negative level gives none.
        int level = items[position].level;
        if (level > 8)
            level = 8;
        for (int i = 0; i < level; ++i)
            prefix += "    ";
        TextView tv = (TextView) convertView.findViewById(R.id.title);
        tv.setText(prefix + items[position].title);
        // Both colors are set on every bind because rows are recycled and would otherwise keep a
        // previous row's color.
        if (position == outlineView.selectedOutlineIndex) {
            tv.setTextColor(SkinManager.getInstance(outlineView.context).getSkinColor(
                    R.color.book_content_textcolor_select));
        } else {
            tv.setTextColor(SkinManager.getInstance(outlineView.context).getSkinColor(
                    R.color.book_toc_toc_list_content));
        }

        ImageView vip = (ImageView) convertView.findViewById(R.id.vip);
        // The locked test needs isVip to be exactly "1" and book.isPayment() to be false; the same
        // test is repeated below for the page label.
        if (items[position].isVip != null && items[position].isVip.equals("1")
                && !outlineView.book.isPayment()) {
            vip.setVisibility(View.VISIBLE);
        } else {
            vip.setVisibility(View.GONE);
        }

        TextView pageView = (TextView) convertView.findViewById(R.id.page);
        if (items[position].isVip != null && items[position].isVip.equals("1")
                && !outlineView.book.isPayment()) {
            pageView.setVisibility(View.GONE);
            // This replaces the color chosen above, so a locked row shows the disabled color even
            // when it is the selected one.
            tv.setTextColor(SkinManager.getInstance(outlineView.context).getSkinColor(
                    R.color.book_toc_toc_list_content_disable));
        } else {
            pageView.setVisibility(View.VISIBLE);
            // page is zero-based, so page 0 is shown as 1.
            pageView.setText(String.valueOf(items[position].page + 1));
        }
        return convertView;
    }
}
