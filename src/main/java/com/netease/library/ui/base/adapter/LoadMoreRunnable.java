/*
 * Runnable that calls the adapter's load-more listener, which must already be set because run does
 * not check it for null.
 */
package com.netease.library.ui.base.adapter;

class LoadMoreRunnable implements Runnable {
    final BaseRecyclerAdapter adapter;

    LoadMoreRunnable(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.loadMoreListener.onLoadMore();
    }
}
