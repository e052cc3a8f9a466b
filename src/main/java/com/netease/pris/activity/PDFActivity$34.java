/*
 * Dialog listener that exits the reader only when the result value is -1; any other result leaves
 * the reader open.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.dialog.MessageDialogListener;

class PDFActivity$34 implements MessageDialogListener {
	final PDFActivity this$0;

	PDFActivity$34(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public void onResult(int which, int requestCode, boolean isChecked) {
		if (which == -1) {
			this$0.exitReader();
		}
	}
}
