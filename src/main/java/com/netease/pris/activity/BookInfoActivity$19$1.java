/*
 * Confirmation dialog result for removing a comment: only the positive result (what == -1) calls
 * addCommentShare and, when a book is loaded, records a tracking point; other results do nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.stat.EventTracker;

class BookInfoActivity$19$1 implements MessageDialogListener {
    final BookInfoActivity$19 menuListener;

    BookInfoActivity$19$1(BookInfoActivity$19 menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onResult(int what, int pos, boolean checked) {
        if (what == -1) {
            this.menuListener.activity.addCommentShare();
            if (this.menuListener.activity.book != null) {
                EventTracker.trackPoint("", new String[]{});
            }
        }
    }
}
