/*
 * Handler bound to a caller-supplied Looper, such as a LooperThread's, keeping Handler's default
 * message handling.
 */
package com.netease.pris.mall.view.adapter2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler {

	public MessageHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

}
