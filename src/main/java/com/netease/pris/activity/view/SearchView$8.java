/*
 * Closes the owning search view's sort filter whenever the view it listens on is clicked.
 */
package com.netease.pris.activity.view;

import android.view.View;

class SearchView$8 implements View.OnClickListener {
   final SearchView searchView;

   SearchView$8(SearchView searchView) {
      this.searchView = searchView;
   }

   @Override
   public void onClick(View view) {
      this.searchView.hideSortFilter();
   }
}
