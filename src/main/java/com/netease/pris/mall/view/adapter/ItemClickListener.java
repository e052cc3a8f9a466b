/*
 * Click handler for a row's right arrow: it reports that row's word text to the adapter's listener
 * through onWordClicked.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.SearchWord;

class ItemClickListener implements View.OnClickListener {
    final SearchSuggestAdapter outer;
    final SearchWord word;

    ItemClickListener(SearchSuggestAdapter outer, SearchWord word) {
        this.outer = outer;
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        outer.listener.onWordClicked(word.getSearchWord());
    }
}
