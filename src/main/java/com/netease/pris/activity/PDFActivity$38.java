/*
 * Repeat loop behind held brightness buttons: messages -1 and 1 step the seek bar, and message 0
 * removes the pending -1 and 1 messages to stop it.
 */
package com.netease.pris.activity;

import android.os.Handler;
import android.os.Message;

class PDFActivity$38 extends Handler {
	final PDFActivity this$0;

	PDFActivity$38(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			removeMessages(-1);
			removeMessages(1);
		} else {
			if (msg.what == -1) {
				this$0.brightnessSeekBar.incrementProgressBy(-1);
			} else if (msg.what == 1) {
				this$0.brightnessSeekBar.incrementProgressBy(1);
			}
			// Every non-zero message is posted again after 100 ms, so the loop keeps going until
			// message 0 clears it.
			sendEmptyMessageDelayed(msg.what, 100L);
		}
	}
}
