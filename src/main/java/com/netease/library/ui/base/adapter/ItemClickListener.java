/*
 * Forwards a click on a list row to the adapter's item-click listener, with the position turned
 * into a data index.
 */
package com.netease.library.ui.base.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final BaseRecyclerAdapter adapter;
    final BaseViewHolder holder;

    ItemClickListener(BaseRecyclerAdapter adapter, BaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.getOnItemClickListener() != null && holder != null) {
            // Subtracting the header count maps layout position to data index: with one header,
            // position 3 is reported as 2.
            adapter.getOnItemClickListener().onItemClick(adapter, v, holder.getLayoutPosition() - adapter.getHeaderCount());
        }
    }
}
