/*
 * Runnable that smoothly scrolls the result list back to a tab's saved position. The tab's
 * leftCount is used as the item position, and its rightCount as the offset from the top.
 */
package com.netease.pris.activity.view;

class SearchView$4 implements Runnable {
    final SearchView searchView;
    final SearchTab tab;

    SearchView$4(SearchView searchView, SearchTab searchTab) {
        this.searchView = searchView;
        this.tab = searchTab;
    }

    @Override
    public void run() {
        this.searchView.listView.smoothScrollToPositionFromTop(this.tab.leftCount, this.tab.rightCount);
    }
}
