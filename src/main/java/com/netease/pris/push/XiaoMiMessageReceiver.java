/*
 * Receiver for Xiaomi push SDK events: content from pass-through and arrived notification messages
 * goes to MsgCenterManager.handlePushJson, clicks are only logged, and a successful register
 * command reports the registration id and resets alias, topics and user account through
 * XiaomiPush. Results of other commands are only logged.
 */
package com.netease.pris.push;

import android.content.Context;
import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

    /**
     * Shares XiaomiPush's tag, so both classes log under one name.
     */
    private static String TAG = XiaomiPush.TAG;
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage xiaomiMessage) {
        Logger.info(TAG, "onReceivePassThroughMessage is called. " + xiaomiMessage.toString());
        // Pass-through and arrived messages are handled the same way; empty content is
        // skipped.
        String json = xiaomiMessage.getContent();
        if (!TextUtils.isEmpty(json)) {
            MsgCenterManager.getInstance().handlePushJson(json, 4);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage xiaomiMessage) {
        Logger.info(TAG, "onNotificationMessageClicked is called. " + xiaomiMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage xiaomiMessage) {
        Logger.info(TAG, "onNotificationMessageArrived is called. " + xiaomiMessage.toString());
        String json = xiaomiMessage.getContent();
        if (!TextUtils.isEmpty(json)) {
            MsgCenterManager.getInstance().handlePushJson(json, 4);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage xiaomiCommandMessage) {
        Logger.info(TAG, "onCommandResult is called. " + xiaomiCommandMessage.toString());
        String command = xiaomiCommandMessage.getCommand();
        // Register results are skipped here because onReceiveRegisterResult in this class handles
        // the register command.
        if (!("register".equals(command))) {
            // A result code of 0 is treated as success.
            if (xiaomiCommandMessage.getResultCode() == 0L) {
                Logger.info(TAG, command + " SUCCESS");
            } else {
                Logger.info(TAG, command + " FAIL, ErrorCode = " + xiaomiCommandMessage.getResultCode()
                        + ", reason = " + xiaomiCommandMessage.getReason());
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage xiaomiCommandMessage) {
        Logger.info(TAG, "onReceiveRegisterResult is called. " + xiaomiCommandMessage.toString());

        String command = xiaomiCommandMessage.getCommand();
        List<String> arguments = xiaomiCommandMessage.getCommandArguments();
        String regId = null;
        // regId stays null when the command has no arguments and is passed to reportRegId as null
        // in that case.
        if (arguments != null && arguments.size() > 0) {
            regId = arguments.get(0);
        }

        if (xiaomiCommandMessage.getResultCode() == 0L) {
            Logger.info(TAG, command + " SUCCESS");
            // Only the register command triggers these calls; other successful commands are just
            // logged.
            if ("register".equals(command)) {
                XiaomiPush.reportRegId(regId);
                XiaomiPush.resetAlias();
                XiaomiPush.resetTopics();
                XiaomiPush.resetUserAccount();
            }
        } else {
            // A failure only logs the result code and reason; nothing is retried here.
            Logger.info(TAG, command + " FAIL, ErrorCode = " + xiaomiCommandMessage.getResultCode() +
                    ", reason = " + xiaomiCommandMessage.getReason());
        }
    }
}
