/*
 * Click listener that closes all filters and, for tabs other than Article, reopens the suggestion
 * list for the text already in the box.
 */
package com.netease.pris.activity.view;

import android.view.View;

import com.netease.pris.atom.data.DataCategory;

class SearchView$24 implements View.OnClickListener {
    final SearchView searchView;

    SearchView$24(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onClick(View v) {
        this.searchView.hideAllFilters();
        SearchTab tab = this.searchView.tabInfos.get(this.searchView.currentTab);
        // On an Article tab, the click only hides the filters.
        if (tab.getCategory() != DataCategory.Article) {
            // A list that is already showing is left alone rather than cleared and re-filtered.
            if (this.searchView.isAssociateVisible()) {
                return;
            }
            // Old words are cleared first, so stale suggestions never show while the new filter
            // runs.
            this.searchView.hintAdapter.clearWords();
            // With an empty box, the list stays hidden after clearing.
            if (this.searchView.searchEditText.getText().length() > 0) {
                this.searchView.associateView.setVisibility(View.VISIBLE);
                this.searchView.emptyView.setVisibility(View.GONE);
                this.searchView.viewAnimator.setVisibility(View.GONE);
                this.searchView.hintAdapter.setCategory(tab.getCategory());
                this.searchView.searchEditText.applyFilter();
            }
        }
    }
}
