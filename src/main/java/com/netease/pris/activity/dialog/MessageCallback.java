package com.netease.pris.activity.dialog;

import android.content.DialogInterface;

/**
 * A MessageDialogListener that reports only the button: code 1 for the positive button, 0 for any
 * other.
 */
public abstract class MessageCallback implements MessageDialogListener {

    public abstract void onMessageCallback(int code);

    @Override
    public void onResult(int which, int requestCode, boolean isChecked) {
        onMessageCallback(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
    }
}
