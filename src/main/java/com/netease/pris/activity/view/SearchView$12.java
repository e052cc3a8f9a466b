/*
 * Routes tab selection from the filter tab bar. Position -1 means no tab is selected, so every
 * filter is hidden. Any other position opens that tab's filter.
 */
package com.netease.pris.activity.view;

import com.netease.framework.ui.widget.OnTabSelectedListener;

class SearchView$12 implements OnTabSelectedListener {
    final SearchView searchView;

    SearchView$12(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onTabSelected(int position) {
        if (position == -1) {
            this.searchView.hideAllFilters();
        } else {
            this.searchView.onFilterTabSelected(position);
        }
    }
}
