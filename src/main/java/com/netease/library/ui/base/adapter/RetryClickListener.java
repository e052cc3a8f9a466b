/*
 * Click handler for the load-more row: when its status is 3 it sets status 1 and redraws that row.
 */
package com.netease.library.ui.base.adapter;

import android.view.View;

/**
 * 重试
 */
class RetryClickListener implements View.OnClickListener {
    final BaseRecyclerAdapter adapter;

    RetryClickListener(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.loadMoreView.getLoadMoreStatus() == 3) {
            adapter.loadMoreView.setLoadMoreStatus(1);
            // The load-more row sits after headers, data and footers: 2 headers, 10 items and 1
            // footer give position 13.
            int position = adapter.getHeaderCount() + adapter.data.size() + adapter.getFooterCount();
            adapter.notifyItemChanged(position);
        }
    }
}
