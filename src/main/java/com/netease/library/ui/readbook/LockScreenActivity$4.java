/*
 * Handler for the lock screen: message 1, sent every second by TimeTickThread, refreshes the time
 * text and the date text with the weekday name appended; message 1000 closes the activity.
 */
package com.netease.library.ui.readbook;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

import com.netease.b.subscribe.DateTimeUtils;

class LockScreenActivity$4 extends Handler {
    final LockScreenActivity activity;

    LockScreenActivity$4(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                long sysTime = System.currentTimeMillis();
                CharSequence sysTimeStr = DateFormat.format("", sysTime);
                activity.timeView.setText(sysTimeStr);
                activity.dateView.setText(DateFormat.format("", sysTime) + DateTimeUtils.getWeekdayName());
                break;
            // This handler is also handed to UnderView through setMainHandler.
            case 1000:
                activity.finish();
                break;
            default:
                break;
        }
    }
}
