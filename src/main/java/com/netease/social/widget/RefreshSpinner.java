/*
 * Drives the pull-list refresh icon: start flags the list as refreshing and posts this runnable
 * after 100 ms, then each run turns the icon 10 degrees, redraws and reposts every 50 ms until
 * stop.
 */
package com.netease.social.widget;

/**
 * 旋转小图标的管理类
 */
class RefreshSpinner implements Runnable {
    final SocialPullListView listView;

    RefreshSpinner(SocialPullListView listView) {
        this.listView = listView;

    }

    private boolean stopped;
    public void start() {
        listView.refreshing = true;

        // Removing first keeps repeated start calls from queuing parallel loops.
        listView.removeCallbacks(this);

        this.stopped = false;
        listView.postDelayed(this, 100L);
    }

    public void stop() {
        listView.refreshing = false;

        this.stopped = true;

        listView.removeCallbacks(this);
    }

    @Override
    public void run() {
        listView.advanceRotation(10);

        listView.invalidate();

        if (!this.stopped)
            this.listView.postDelayed(this, 50L);
    }
}
