package com.netease.pris.activity;

import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

class BookShortcutActivity$1 implements Runnable {
    final BookShortcutActivity activity;
    final String bookId;

    BookShortcutActivity$1(BookShortcutActivity paramBookShortcutActivity, String str) {
        activity = paramBookShortcutActivity;
        bookId = str;
    }

    @Override
    public void run() {
        ActionTracker.logEvent(4195, bookId);
        EventTracker.trackPoint("", new String[]{

        });
    }
}
