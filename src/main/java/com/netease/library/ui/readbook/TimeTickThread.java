/*
 * Background loop that sends message 1 to the activity's timeHandler once a second until the
 * activity starts finishing, driving the clock display.
 */
package com.netease.library.ui.readbook;

import android.os.Message;

class TimeTickThread extends Thread {
    final LockScreenActivity activity;

    TimeTickThread(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (!activity.isFinishing()) {
            try {
                Message m = new Message();
                m.what = 1;
                activity.timeHandler.sendMessage(m);
                Thread.sleep(1000); //sleep一秒钟
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
