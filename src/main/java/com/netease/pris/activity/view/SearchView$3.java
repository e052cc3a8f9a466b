/*
 * Runnable that shows a tab's results in the list and then hides the loading indicator.
 */
package com.netease.pris.activity.view;

class SearchView$3 implements Runnable {
    final SearchView searchView;
    final SearchTab tab;

    SearchView$3(SearchView searchView, SearchTab searchTab) {
        this.searchView = searchView;
        this.tab = searchTab;
    }

    @Override
    public void run() {
        // Adding a footer before setAdapter makes the list wrap the adapter in one that supports
        // footers. Removing the footer right away leaves that wrapper in place without showing it.
        this.searchView.listView.addFooterView(this.searchView.associateContainer);
        this.searchView.listView.setAdapter(this.tab.resultView);
        this.searchView.listView.removeFooterView(this.searchView.associateContainer);
        this.searchView.hideLoading();
    }
}
