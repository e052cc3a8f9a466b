/*
 * Counts down the reading-screen ad. Every interval it writes the remaining time into the
 * activity's countDownText, and at the end it tells the activity the countdown finished before
 * hiding the ad view.
 */
package com.netease.pris.activity;

import android.os.CountDownTimer;

import com.netease.b.subscribe.DateTimeUtils;

class ReadBookCountDownTimer extends CountDownTimer {
    final ReadBookActivity activity;

    public ReadBookCountDownTimer(ReadBookActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        this.activity.onAdCountDownFinish();
        this.activity.hideAdView();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The label is optional; while it is absent, ticks change nothing.
        if (this.activity.countDownText != null) {
            this.activity.countDownText.setText("" + DateTimeUtils.formatDuration(millisUntilFinished));
        }
    }
}
