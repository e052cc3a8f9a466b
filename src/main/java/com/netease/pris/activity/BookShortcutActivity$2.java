package com.netease.pris.activity;

class BookShortcutActivity$2 implements Runnable {
    final BookShortcutActivity activity;

    BookShortcutActivity$2(BookShortcutActivity paramBookShortcutActivity) {
        activity = paramBookShortcutActivity;
    }

    @Override
    public void run() {
        MainGridActivity.startMainGridWithSubscribe(activity, activity.subscribe);
        activity.finish();
    }
}
