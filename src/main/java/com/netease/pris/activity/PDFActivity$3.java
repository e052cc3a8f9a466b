/*
 * Buy-click listener: it sets browseFrom to 5, starts shareBookToBrowser(), and logs event 4162
 * with the subscription id and the BookBody source.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.adapter.PdfBuyListener;
import com.netease.pris.stat.ActionTracker;

class PDFActivity$3 implements PdfBuyListener {
	final PDFActivity this$0;

	PDFActivity$3(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public void onBuyClick() {
		this$0.browseFrom = 5;
		this$0.shareBookToBrowser();
		ActionTracker.logEvent(4162, this$0.subscribe.getId(),
				null, "BookBody", 0);
	}
}
