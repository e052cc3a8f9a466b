/*
 * Handles a change in the status radio group. A newly checked id is stored on the search view, the
 * search is rerun with the current filters, and the filter label is refreshed. The click is then
 * tracked with the checked button's text.
 */
package com.netease.pris.activity.view;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.netease.pris.stat.EventTracker;

class SearchView$11 implements RadioGroup.OnCheckedChangeListener {
    final SearchView searchView;

    SearchView$11(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reporting the already stored id leaves everything untouched, so no duplicate search or
        // tracking event fires.
        if (this.searchView.statusId != checkedId) {
            this.searchView.statusId = checkedId;
            this.searchView.searchBookWithFilters();
            this.searchView.updateFilterLabel();
            EventTracker.trackSearchStatusClick(((RadioButton)group.findViewById(checkedId)).getText().toString());
            EventTracker.trackPoint("", new String[0]);
        }
    }
}
