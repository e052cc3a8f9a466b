/*
 * Share callback that calls reportShare() on every success without checking any transaction
 * string; failures are ignored.
 */
package com.netease.pris.activity;

import com.netease.pris.qqshare.QQShareCallback;

class PDFActivity$33 implements QQShareCallback {
	final PDFActivity this$0;

	PDFActivity$33(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public void onSuccess() {
		this$0.reportShare();
	}

	@Override
	public void onFailure(String errorMessage) {
	}
}
