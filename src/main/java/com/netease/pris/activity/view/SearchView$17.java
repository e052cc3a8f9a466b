/*
 * Runs a search when a suggestion item is picked. The item's text goes into the search box with
 * the cursor at its end, and the current tab is searched for it. The search is also logged.
 */
package com.netease.pris.activity.view;

import com.netease.pris.mall.widget.OnItemClickListener;
import com.netease.pris.stat.ActionTracker;

class SearchView$17 implements OnItemClickListener {
    final SearchView searchView;

    SearchView$17(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onItemClick(String text) {
        // Setting the text below fires the box's text watcher, which applies the suggestion
        // filter. This flag asks the hint adapter to skip that next pass.
        this.searchView.hintAdapter.setSkipNextFilter(true);
        this.searchView.searchEditText.setText(text);
        this.searchView.searchEditText.setSelection(text.length());
        this.searchView.searchTabByKeyword(this.searchView.tabInfos.get(this.searchView.currentTab), text);
        ActionTracker.logEvent(4111, "MainSearch", text);
    }
}
