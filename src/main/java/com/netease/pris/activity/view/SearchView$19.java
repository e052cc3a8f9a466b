/*
 * Runnable that focuses the search box and then shows the keyboard for it; the focus comes first
 * so the keyboard has a target.
 */
package com.netease.pris.activity.view;

class SearchView$19 implements Runnable {
    final SearchView searchView;

    SearchView$19(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void run() {
        this.searchView.searchEditText.requestFocus();
        this.searchView.showKeyboard(this.searchView.searchEditText);
    }
}
