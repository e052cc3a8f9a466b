/*
 * Runnable that asks the owning search view to show the soft keyboard when run.
 */
package com.netease.pris.activity.view;

class SearchView$1 implements Runnable {
    final SearchView searchView;

    SearchView$1(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void run() {
        this.searchView.toggleSoftInput(true);
    }
}
