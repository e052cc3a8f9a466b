/*
 * Main-looper Handler that forwards ImageLoader's posted messages back to it: MSG_NO_CACHE reports
 * a failed load with a null bitmap, and MSG_DATA_LOADED hands a PendingRequest to handleResult.
 */
package com.netease.image;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CallbackHandler extends Handler {
	final ImageLoader owner;

	public CallbackHandler(ImageLoader imageLoader, Looper mainLooper) {
		super(mainLooper);
		owner = imageLoader;
	}

	public static final int MSG_DATA_LOADED = 2;
	public static final int MSG_NO_CACHE = 1;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_NO_CACHE:
			owner.notifyCallback(msg.arg1, (ImageCallback) msg.obj);
			break;
		case MSG_DATA_LOADED:
			owner.handleResult(msg.arg1, msg.obj);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
