/*
 * Delayed task that closes the daily sign dialog activity it holds when run.
 */
package com.netease.library.ui.home;

class DailySignDailogActivity$1 implements Runnable {
    final DailySignDailogActivity activity;

    DailySignDailogActivity$1(DailySignDailogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
