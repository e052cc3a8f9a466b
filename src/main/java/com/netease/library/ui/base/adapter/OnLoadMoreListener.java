package com.netease.library.ui.base.adapter;

/**
 * Told when the list has scrolled to its end and the next page should be loaded.
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
