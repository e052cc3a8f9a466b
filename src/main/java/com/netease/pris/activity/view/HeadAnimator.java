/*
 * Drives the head's height frame by frame on its UI thread. start stamps the time and posts the
 * first frame. Each run sets the height for the elapsed fraction and reposts on the next animation
 * frame until the fraction reaches 1. cancel stops further frames.
 */
package com.netease.pris.activity.view;

import android.os.SystemClock;

/**
 * Moves the home book refresh head from its target height down by its scroll distance, one frame
 * at a time, easing out.
 */
class HeadAnimator implements Runnable {
    final HomeBookRefreshableHeadView headView;
    final int duration;
    final HeadInterpolator interpolator = new HeadInterpolator();
    long startTime;
    boolean cancelled;

    HeadAnimator(HomeBookRefreshableHeadView headView, int duration) {
        this.headView = headView;
        this.duration = duration;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        headView.post(this);
    }

    public void cancel() {
        cancelled = true;
        headView.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        // For example, a duration of 300 with 150 ms elapsed gives t = 0.5. A duration of zero or
        // less jumps straight to the last frame.
        float t = duration <= 0 ? 1f : (SystemClock.uptimeMillis() - startTime) / (float) duration;
        if (t > 1f) {
            t = 1f;
        }
        int height = headView.targetHeight - (int) (headView.scrollDistance * interpolator.getInterpolation(t));
        headView.setHeaderHeight(height);
        if (t < 1f) {
            headView.postOnAnimation(this);
        }
    }
}
