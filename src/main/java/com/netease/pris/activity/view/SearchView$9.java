/*
 * Reacts to a new choice in the search view's channel radio group. It closes the channel filter,
 * stores the chosen id and refreshes the filter label. It marks nav item 1 active when the chosen
 * channel value is nonzero, copies the button text onto the channel nav button and records the
 * choice.
 */
package com.netease.pris.activity.view;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.stat.EventTracker;

class SearchView$9 implements RadioGroup.OnCheckedChangeListener {
   final SearchView searchView;

   SearchView$9(SearchView searchView) {
      this.searchView = searchView;
   }

   @Override
   public void onCheckedChanged(RadioGroup group, int checkedId) {
      // Checking the id that is already stored does nothing.
      if(this.searchView.channelId != checkedId) {
         this.searchView.hideChannelFilter();
         this.searchView.channelId = checkedId;
         this.searchView.updateFilterLabel();
         this.searchView.navLayout.setItemActivated(1, this.searchView.getCheckedChannelValue() != 0);
         RadioButton button = (RadioButton)group.findViewById(checkedId);
         ((TextView)this.searchView.navLayout.findViewById(R.id.nav_channel_button)).setText(button.getText());
         EventTracker.trackSearchChannelClick(button.getText().toString());
         this.searchView.statisticsChannel(checkedId);
      }

   }
}
