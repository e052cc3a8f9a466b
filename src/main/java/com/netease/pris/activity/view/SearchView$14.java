/*
 * Handles a change in the book-count radio group. A new checked id is stored, the filtered search
 * reruns, and the label refreshes.
 */
package com.netease.pris.activity.view;

import android.widget.RadioGroup;

import com.netease.pris.stat.EventTracker;

class SearchView$14 implements RadioGroup.OnCheckedChangeListener {
    final SearchView searchView;

    SearchView$14(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (this.searchView.numberId != checkedId) {
            this.searchView.numberId = checkedId;
            this.searchView.searchBookWithFilters();
            this.searchView.updateFilterLabel();
            // Unlike the status and price groups, the tracked label comes from the search view
            // rather than from the button text.
            EventTracker.trackSearchCountClick(this.searchView.getCheckedBookNumberStatisticLabel());
            EventTracker.trackPoint("", new String[0]);
        }
    }
}
