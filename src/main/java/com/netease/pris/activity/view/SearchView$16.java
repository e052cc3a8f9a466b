/*
 * Clears the view's channel popup reference when that popup is dismissed, so a closed popup is no
 * longer held.
 */
package com.netease.pris.activity.view;

import android.widget.PopupWindow;

class SearchView$16 implements PopupWindow.OnDismissListener {
    final SearchView searchView;

    SearchView$16(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onDismiss() {
        this.searchView.channelPopup = null;
    }
}
