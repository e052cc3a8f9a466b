package com.netease.pris.activity.view;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.netease.pris.stat.EventTracker;

class SearchView$22 implements TextView.OnEditorActionListener {
    final SearchView searchView;

    SearchView$22(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != 6 && actionId != 3 && ((event == null || event.getKeyCode() != 84) && (event == null || event.getKeyCode() != 66))) {
            return false;
        }
        this.searchView.pageIndex = 0;
        if (!TextUtils.isEmpty(this.searchView.searchEditText.getText().toString().trim())) {
            this.searchView.hintAdapter.setSkipNextFilter(true);
            SearchTab tab = (SearchTab)this.searchView.tabInfos.get(this.searchView.currentTab);
            SearchView.access$9800(this.searchView, tab);
        } else if (this.searchView.searchWord != null && !TextUtils.isEmpty(this.searchView.searchWord.getSearchWord())) {
            String word = this.searchView.searchWord.getSearchWord();
            this.searchView.searchEditText.setText(word);
            this.searchView.searchEditText.setSelection(word.length());
            int newTab = SearchView.access$8900(this.searchView, this.searchView.searchWord.getDataCategory());
            if (this.searchView.currentTab != newTab) {
                SearchView.access$11600(this.searchView, newTab);
            } else {
                this.searchView.hintAdapter.setSkipNextFilter(true);
                SearchTab tab = (SearchTab)this.searchView.tabInfos.get(this.searchView.currentTab);
                SearchView.access$9800(this.searchView, tab);
            }
        }
        EventTracker.trackSearch(this.searchView.getStatisticType());
        EventTracker.trackQueryClick();
        return true;
    }
}
