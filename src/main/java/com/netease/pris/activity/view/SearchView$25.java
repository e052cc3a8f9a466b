/*
 * Runnable that attaches the shared hint adapter to both the search box and the suggestion list
 * view, so both show the same suggestions.
 */
package com.netease.pris.activity.view;

class SearchView$25 implements Runnable {
    final SearchView searchView;

    SearchView$25(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void run() {
        this.searchView.searchEditText.setAdapter(this.searchView.hintAdapter);
        this.searchView.hintListView.setAdapter(this.searchView.hintAdapter);
    }
}
