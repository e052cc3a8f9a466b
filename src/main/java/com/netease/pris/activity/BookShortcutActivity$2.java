/*
 * Delayed task from BookShortcutActivity that starts MainGridActivity with the subscription found
 * at launch and then finishes the shortcut activity.
 */
package com.netease.pris.activity;

class BookShortcutActivity$2 implements Runnable {
    final BookShortcutActivity activity;

    BookShortcutActivity$2(BookShortcutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainGridActivity.startMainGridWithSubscribe(activity, activity.subscribe);
        activity.finish();
    }
}
