// Stand-in for the Xiaomi push SDK (not served): the receiver the SDK delivers messages and command results to.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_MESSAGE = "key_message";
    public static final String EXTRA_COMMAND = "key_command";

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        Object command = intent.getSerializableExtra(EXTRA_COMMAND);
        // Every message goes to onReceivePassThroughMessage; unlike the Xiaomi SDK, this stub
        // never calls onNotificationMessageClicked or onNotificationMessageArrived.
        if (message instanceof MiPushMessage) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        } else if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage cmd = (MiPushCommandMessage) command;
            if ("register".equals(cmd.getCommand())) {
                onReceiveRegisterResult(context, cmd);
            }
            onCommandResult(context, cmd);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
