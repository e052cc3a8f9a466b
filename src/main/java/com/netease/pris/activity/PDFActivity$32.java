/*
 * Share callback: on a success matching the pending shareTransaction, it shares the book body. A
 * null or mismatched string is ignored, and errors do nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.yxapi.ShareCallback;

class PDFActivity$32 implements ShareCallback {
	final PDFActivity this$0;

	PDFActivity$32(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public void onSuccess(String s) {
		if (this$0.shareTransaction != null && s != null
				&& this$0.shareTransaction.equals(s)) {
			this$0.shareBookBody();
		}
	}

	@Override
	public void onError(String s, String s1) {
	}
}
