/*
 * Handler bound to the given Looper that unpacks TaskResult messages and forwards them to a
 * MessageDispatcher. what 1 goes to dispatchImmediate and what 2 goes to dispatchMessage, with
 * arg1 and arg2 passed through as the first two ints.
 */
package com.netease.pris;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainHandler extends Handler {
    public MainHandler(MessageDispatcher dispatcher, Looper looper) {
        super(looper);
        this.dispatcher = dispatcher;
    }

    final MessageDispatcher dispatcher;

    @Override
    public void handleMessage(Message message) {
        // Any exception is caught and printed so the looper thread keeps running, including a
        // ClassCastException when obj is not a TaskResult. Other what values are ignored.
        try {
            switch (message.what) {
            case 1:
                dispatcher.dispatchImmediate(message.arg1, message.arg2,
                        ((TaskResult) message.obj).code,
                        ((TaskResult) message.obj).data);
                break;
            case 2:
                dispatcher.dispatchMessage(message.arg1, message.arg2,
                        ((TaskResult) message.obj).code,
                        ((TaskResult) message.obj).data);
                break;
            default:
                break;
            }
        } catch (Exception exception) {
            // 防止主线程挂掉
            exception.printStackTrace();
        }
    }

}
