/*
 * Click listener that closes the owning search view's channel filter whenever the view it is
 * attached to is tapped.
 */
package com.netease.pris.activity.view;

import android.view.View;

class SearchView$10 implements View.OnClickListener {
    final SearchView searchView;

    SearchView$10(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onClick(View v) {
        this.searchView.hideChannelFilter();
    }
}
