/*
 * Mirrors the eye-protection app's on and off broadcasts onto the controller's switch.
 */
package com.netease.pris.activity.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the eye-protection app's state broadcasts and shows them on the switch.
 */
class CompletionListener extends BroadcastReceiver {
    final EasyEyeController controller;

    CompletionListener(EasyEyeController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Start turns the switch on and close turns it off; any other action leaves it unchanged.
        if ("android.com.netease.protecteyes.action.send.start".equals(action)) {
            controller.setChecked(true);
        } else if ("android.com.netease.protecteyes.action.send.close".equals(action)) {
            controller.setChecked(false);
        }
    }
}
