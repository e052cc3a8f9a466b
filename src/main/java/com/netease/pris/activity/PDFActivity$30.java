/*
 * Send callback: on a success whose transaction string equals the pending shareTransaction, it
 * shares the book body. A null or different transaction is ignored, and failures do nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.wxapi.WXSendCallback;

class PDFActivity$30 implements WXSendCallback {
	final PDFActivity this$0;

	PDFActivity$30(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public void onSendSuccess(String s) {
		if (this$0.shareTransaction != null && s != null
				&& this$0.shareTransaction.equals(s)) {
			this$0.shareBookBody();
		}
	}

	@Override
	public void onSendFailed(String s, String s1) {
	}
}
