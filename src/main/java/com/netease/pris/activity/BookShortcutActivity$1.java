/*
 * Task that BookShortcutActivity posts two seconds after launch; it records tracking event 4195
 * with the book id through ActionTracker and then calls EventTracker.
 */
package com.netease.pris.activity;

import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

class BookShortcutActivity$1 implements Runnable {
    final BookShortcutActivity activity;
    final String bookId;

    BookShortcutActivity$1(BookShortcutActivity activity, String bookId) {
        this.activity = activity;
        this.bookId = bookId;
    }

    @Override
    public void run() {
        ActionTracker.logEvent(4195, bookId);
        EventTracker.trackPoint("", new String[]{

        });
    }
}
