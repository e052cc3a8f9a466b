/*
 * Receives the repeating alarm armed by StatAgent.setHeartBeat and forwards each tick to
 * StatAgent.heartbeat.
 */
package com.netease.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeartBeatAlarm extends BroadcastReceiver {
    public HeartBeatAlarm() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StatAgent.heartbeat();
    }

}
