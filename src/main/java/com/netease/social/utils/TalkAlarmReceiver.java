/*
 * Forwards an alarm broadcast to the TalkActivity instance, if there is one, by calling its
 * onAlarm; with no instance the broadcast is ignored.
 */
package com.netease.social.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.social.activity.TalkActivity;

public class TalkAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TalkActivity activity = TalkActivity.getInstance();
        if(activity != null){
            activity.onAlarm();
        }
    }

}
