/*
 * Share panel listener for the book info activity: dismissing the panel does nothing, while
 * closing it records a tracking event, and only when the activity currently holds a book.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.view.SharePanelListener;
import com.netease.pris.stat.EventTracker;

class BookInfoActivity$3 implements SharePanelListener {
    final /* synthetic */ BookInfoActivity activity;

    BookInfoActivity$3(BookInfoActivity bookInfoActivity) {
        this.activity = bookInfoActivity;
    }

    @Override // com.netease.pris.activity.view.SharePanelListener
    public void onPanelDismissed(boolean state) {
    }

    @Override // com.netease.pris.activity.view.SharePanelListener
    public void onPanelClosed() {
        if (this.activity.book != null) {
            EventTracker.trackPoint("", new String[0]);
        }
    }
}
