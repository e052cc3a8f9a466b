/*
 * Handler for the loading flow: on message 1 it dismisses and clears the activity's loading
 * dialog, and if a reflow exit is pending it finishes that exit; any other message is ignored.
 */
package com.netease.pris.activity;

import android.os.Handler;
import android.os.Message;

class PDFActivity$27 extends Handler {
	final PDFActivity this$0;

	PDFActivity$27(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			return;

		case 1:
			if (this$0.loadingDialog != null
					&& this$0.loadingDialog.isShowing()) {
				this$0.loadingDialog.dismiss();
				this$0.loadingDialog = null;
			}
			if (this$0.exitingReflow) {
				// The flag is cleared before exitReflowMode() runs, so one pending request leads
				// to one exit.
				this$0.exitingReflow = false;
				this$0.exitReflowMode();
			}
			break;
		}
	}
}
