/*
 * Watches the comment list scroll in order to load more comments and to toggle the floating tab
 * bar.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.AbsListView;

class SubsInfoActivity$6 implements AbsListView.OnScrollListener {
    final SubsInfoActivity activity;

    SubsInfoActivity$6(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0) {
            // True when the last row is visible, e.g. first 10 plus 5 visible equals a total of
            // 15. Only then, with no load running and the comment tab checked, is the next page
            // requested; loadNextPage itself stops when nextPageUrl is null.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!activity.loadingMore && activity.commentRadio.isChecked()) {
                    activity.loadNextPage();
                }
            }
        }
        // Once the header row at position 0 has scrolled off, the floating bar is shown; while it
        // is still visible, updateFloatingRadio decides from screen positions.
        if (firstVisibleItem > 0) {
            if (activity.floatRadioGroup.getVisibility() == View.GONE) {
                activity.floatRadioGroup.setVisibility(View.VISIBLE);
            }
        } else {
            activity.updateFloatingRadio();
        }
    }
}
