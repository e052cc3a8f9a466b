/*
 * Process listener that shows data as an error for status 2 and as a toast for status 7. It
 * ignores other statuses and always returns 0.
 */
package com.netease.pris.activity;

import com.netease.pris.offline.ProcessListener;

class PDFActivity$39 implements ProcessListener {
	final PDFActivity this$0;

	PDFActivity$39(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public int onStatusChanged(int status, Object data) {
		switch (status) {
		case 2: // '\002'
			this$0.showErrorMessage(data);
			break;

		case 7: // '\007'
			this$0.showToastMessage(data);
			break;
		}
		return 0;
	}
}
