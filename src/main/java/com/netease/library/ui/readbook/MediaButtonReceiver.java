/*
 * Turns media button broadcasts into EventBus Counter events. Only key-up events are handled;
 * play/pause and headset-hook keys post count 1, the same code as the lock screen's play button,
 * and every other key posts a Counter with no count set.
 */
package com.netease.library.ui.readbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.netease.library.ui.readbook.model.Counter;

public class MediaButtonReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent key = intent.getParcelableExtra(
                    Intent.EXTRA_KEY_EVENT);
            if (key == null || key.getAction() != KeyEvent.ACTION_UP) {
                return;
            }
            int keyCode = key.getKeyCode();
            long duration = key.getEventTime() - key.getDownTime();
            boolean isLongPress = duration > 2000;

            Counter counter = new Counter();
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    counter.setCount(1);
                    break;
                default:
                    break;
            }
            de.greenrobot.event.EventBus.getDefault().post(counter);
            // Stops an ordered broadcast from reaching lower-priority receivers, for every key-up
            // event that got this far.
            abortBroadcast();
        }
    }
}
