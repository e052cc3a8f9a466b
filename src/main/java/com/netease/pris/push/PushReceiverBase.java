package com.netease.pris.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts PushManagerService when the system broadcasts that the receivers declared for it listen
 * to (boot, network change, user present).
 */
public class PushReceiverBase extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PushSettings.isPushEnabled()) {
            return;
        }
        Intent service = new Intent(context, PushManagerService.class);
        service.setAction(context.getPackageName() + ".ACTION");
        context.startService(service);
    }
}
