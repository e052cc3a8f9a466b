/*
 * Binds read-history rows into bucketed cells. For each cell it builds a `ReadHistory` from the
 * cursor row and the current `displayMode`, binds it into the item view, tags the view with it and
 * attaches the shared click listener. The two mode branches currently perform identical steps.
 */
package com.netease.pris.mall.view.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.pris.atom.data.ReadHistory;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.mall.view.BucketCursorAdapter;
import com.netease.pris.mall.view.ReadHistoryItem;

public class ReadHistoryListAdapter extends BucketCursorAdapter {

    private View.OnClickListener clickListener;

    private int displayMode = 0;

    public ReadHistoryListAdapter(Context context, int columns, Cursor c, boolean showHeader) {
        super(context, ResourceUtils.getLayoutId(context, "book_topic_item"),
                ResourceUtils.getLayoutId(context, "read_history_list_item"), columns, c, showHeader);
    }

    public void isNotLastColumn(int col) {
        // Stores the value as the display mode without triggering a redraw, so it takes effect on
        // the next bind.
        this.displayMode = col;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void release() {
        // Drops the click listener before the base class releases its own resources.
        this.clickListener = null;
        super.release();
    }


    @Override
    protected void bindViewHolder(Cursor cursor, int postion, int row, ViewHolder holder, boolean lastCell) {
        BuckedEntryLayout layout = holder.layout;
        ReadHistoryItem item = (ReadHistoryItem) ResourceUtils.findViewByName(context, "read_history_item", layout);
        // A new `ReadHistory` is built on each bind. The view tag carries it, so the click
        // listener can read the clicked row.
        ReadHistory readHistory = new ReadHistory(cursor, this.displayMode);
        if (this.displayMode == 0) {
            item.bind(readHistory, this.displayMode);
            item.setTag(readHistory);
            item.setOnClickListener(clickListener);
        } else {
            item.bind(readHistory, this.displayMode);
            item.setTag(readHistory);
            item.setOnClickListener(clickListener);
        }
    }
}
