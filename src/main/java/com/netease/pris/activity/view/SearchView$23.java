/*
 * Adapter listener that reacts only to word clicks: the clicked word replaces the search box text,
 * and the cursor moves to its end. Change and clear events are ignored.
 */
package com.netease.pris.activity.view;

import com.netease.pris.mall.view.adapter.AdapterListener;

class SearchView$23 implements AdapterListener {
    final SearchView searchView;

    SearchView$23(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onWordsChanged() {
    }

    @Override
    public void onWordClicked(String word) {
        this.searchView.searchEditText.setText(word);
        this.searchView.searchEditText.setSelection(word.length());
    }

    @Override
    public void onWordsCleared() {
    }
}
