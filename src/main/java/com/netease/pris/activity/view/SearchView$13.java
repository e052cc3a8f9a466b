/*
 * Handles a change in the price radio group. A newly checked id is stored on the search view, the
 * search is rerun with the filters, and the label is updated. The click is tracked with the
 * checked button's text.
 */
package com.netease.pris.activity.view;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.netease.pris.stat.EventTracker;

class SearchView$13 implements RadioGroup.OnCheckedChangeListener {
    final SearchView searchView;

    SearchView$13(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reporting the id that is already stored does nothing, which avoids a repeated search and
        // a duplicate tracking event.
        if (this.searchView.priceId != checkedId) {
            this.searchView.priceId = checkedId;
            this.searchView.searchBookWithFilters();
            this.searchView.updateFilterLabel();
            EventTracker.trackSearchPaymentClick(((RadioButton)group.findViewById(checkedId)).getText().toString());
            EventTracker.trackPoint("", new String[0]);
        }
    }
}
