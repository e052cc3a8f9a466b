/*
 * Forwards a long press on a list row to the adapter's item-long-click listener with the
 * header-adjusted data index.
 */
package com.netease.library.ui.base.adapter;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
    final BaseRecyclerAdapter adapter;
    final BaseViewHolder holder;

    ItemLongClickListener(BaseRecyclerAdapter adapter, BaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false, leaving the long press unconsumed, when no listener or holder is set;
        // otherwise returns the listener's own result.
        return adapter.getOnItemLongClickListener() != null && holder != null
                && adapter.getOnItemLongClickListener().onItemLongClick(adapter, v, holder.getLayoutPosition() - adapter.getHeaderCount());
    }
}
