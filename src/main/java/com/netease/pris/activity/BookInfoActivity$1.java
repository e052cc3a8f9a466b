/*
 * Listens for the expand or collapse of a text view on the book info screen, and records a
 * tracking point only while the activity has a book loaded.
 */
package com.netease.pris.activity;

import android.widget.TextView;

import com.netease.library.ui.base.view.OnExpandStateChangeListener;
import com.netease.pris.stat.EventTracker;

class BookInfoActivity$1 implements OnExpandStateChangeListener {
    final BookInfoActivity activity;

    BookInfoActivity$1(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExpandStateChanged(TextView tv, boolean isExpanded) {
        if (this.activity.book != null) {
            EventTracker.trackPoint("", new String[]{});
        }
    }
}
