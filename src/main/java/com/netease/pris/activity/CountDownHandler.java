/*
 * Drives the start-screen countdown. Message 1 goes straight to proceedToMain. Message 2 is one
 * tick: it shows the seconds left, queues itself again a second later and lowers remainingTime,
 * until the count reaches zero.
 */
package com.netease.pris.activity;

import android.os.Handler;
import android.os.Message;

import com.netease.juvpris.R;

class CountDownHandler extends Handler {
    final PrisStartActivity activity;

    CountDownHandler(PrisStartActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.activity.proceedToMain();
                break;
            case 2:
                // The cast applies before the division, so whole seconds are truncated. With 2500
                // ms left, the label shows 2, then 1 at 1500 ms, and at 500 ms the count is 0 and
                // the handler proceeds to main.
                this.activity.adActionType = (int) this.activity.remainingTime / 1000;
                if (this.activity.adActionType > 0) {
                    this.activity.countDownView.setText(String.format(this.activity.getString(R.string.count_down), this.activity.adActionType));
                    this.activity.handler.sendEmptyMessageDelayed(2, 1000);
                    this.activity.remainingTime -= 1000;
                } else {
                    this.activity.proceedToMain();
                }
                break;
        }
    }

}
