/*
 * Tells a GridLayoutManager how many columns each adapter position takes: four fixed view types
 * always span the full row, and other rows take one column or, when the adapter has its own span
 * lookup, whatever that lookup returns.
 */
package com.netease.library.ui.base.adapter;

import android.support.v7.widget.GridLayoutManager;

class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final BaseRecyclerAdapter adapter;
    final GridLayoutManager manager;

    GridSpanSizeLookup(BaseRecyclerAdapter adapter, GridLayoutManager manager) {
        this.adapter = adapter;
        this.manager = manager;
    }

    @Override
    public int getSpanSize(int position) {
        int viewType = adapter.getItemViewType(position);
        // 特殊类型的 item 占满一整行
        if (adapter.spanSizeLookup == null) {
            if (viewType == 1365
                    || viewType == 273
                    || viewType == 819
                    || viewType == 546) {
                return manager.getSpanCount();
            } else {
                return 1;
            }
        }
        // The custom lookup receives the data index, not the adapter position: with 2 headers,
        // position 5 is passed as 3.
        return (viewType == 1365 || viewType == 273
                || viewType == 819 || viewType == 546) ?
                manager.getSpanCount() : adapter.spanSizeLookup.getSpanSize(manager, position - adapter.getHeaderCount());
    }
}
