/*
 * Reacts to a new choice in the search view's sort radio group. It closes the sort filter, stores
 * the chosen id and refreshes the filter label. It marks nav item 0 active when the chosen sort
 * value is nonzero, copies the button text onto the sort nav button and records the choice.
 */
package com.netease.pris.activity.view;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.stat.EventTracker;

class SearchView$7 implements RadioGroup.OnCheckedChangeListener {
   final SearchView searchView;

   SearchView$7(SearchView searchView) {
      this.searchView = searchView;
   }

   @Override
   public void onCheckedChanged(RadioGroup group, int checkedId) {
      // Checking the id that is already stored does nothing.
      if(this.searchView.sortId != checkedId) {
         this.searchView.hideSortFilter();
         this.searchView.sortId = checkedId;
         this.searchView.updateFilterLabel();
         this.searchView.navLayout.setItemActivated(0, this.searchView.getCheckedSortValue() != 0);
         RadioButton button = (RadioButton)group.findViewById(checkedId);
         ((TextView)this.searchView.navLayout.findViewById(R.id.nav_sort_button)).setText(button.getText());
         EventTracker.trackSearchOrderClick(button.getText().toString());
         this.searchView.statisticsSort(checkedId);
      }

   }
}
