/*
 * Share result listener: on a success whose string equals the pending shareTransaction, it shares
 * the book body. A null or different string is ignored, and failures do nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.apshare.ShareResultListener;

class PDFActivity$31 implements ShareResultListener {
	final PDFActivity this$0;

	PDFActivity$31(PDFActivity pdfactivity) {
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
	public void onFailure(String s, String s1) {
	}
}
