/*
 * Watches edits in the search box and switches between the suggestion list and the normal page. A
 * non-empty box shows the suggestions and the delete button. An emptied box restores the current
 * page. Each change normally re-filters suggestions for the active category, and a flag captured
 * before the edit can suppress that pass.
 */
package com.netease.pris.activity.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.netease.pris.atom.data.DataCategory;

class SearchView$2 implements TextWatcher {
    final SearchView searchView;
    /**
     * Whether the suggestion list was visible just before the current edit; it is read in
     * afterTextChanged.
     */
    private boolean wasFiltered;

    SearchView$2(SearchView searchView) {
        this.searchView = searchView;
        this.wasFiltered = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The snapshot is skipped while the box is applying a filter itself, so a filter-driven
        // change keeps the earlier value.
        if (!this.searchView.searchEditText.isFiltering()) {
            this.wasFiltered = this.searchView.isAssociateVisible();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (1 <= s.length()) {
            this.searchView.deleteView.setVisibility(View.VISIBLE);
        } else {
            this.searchView.deleteView.setVisibility(View.GONE);
            this.searchView.showPage(this.searchView.currentPage);
        }
        if (s.length() > 0) {
            this.searchView.associateView.setVisibility(View.VISIBLE);
            this.searchView.emptyView.setVisibility(View.GONE);
            this.searchView.viewAnimator.setVisibility(View.GONE);
            // A change made while filtering is already in progress must not start another filter
            // pass.
            if (this.searchView.searchEditText.isFiltering()) {
                return;
            }
            // If suggestions were open before the edit and have been closed since, they stay
            // closed instead of being reopened by this change.
            if (this.wasFiltered && !this.searchView.isAssociateVisible()) {
                return;
            }
        } else {
            this.searchView.associateView.setVisibility(View.GONE);
            this.searchView.viewAnimator.setVisibility(View.VISIBLE);
        }
        this.searchView.hintAdapter.setSubCenterCategory(this.searchView.subCategory);
        // Monthly-package searches filter by the view's category; every other search uses the
        // category of the current tab.
        if (this.searchView.searchCategory == DataCategory.Baoyue) {
            this.searchView.hintAdapter.setCategory(this.searchView.searchCategory);
        } else {
            SearchTab tab = this.searchView.tabInfos.get(this.searchView.currentTab);
            this.searchView.hintAdapter.setCategory(tab.getCategory());
        }
        // This line is also reached for empty text, so the adapter is re-filtered even after the
        // box is cleared.
        this.searchView.searchEditText.applyFilter();
    }
}
