package com.netease.pris.activity;

import com.netease.pris.offline.ProcessListener;

class PDFActivity$39 implements ProcessListener {
	final PDFActivity this$0;

	PDFActivity$39(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public int onStatusChanged(int i, Object obj) {
		switch (i) {
		case 2: // '\002'
			this$0.showErrorMessage(obj);
			break;

		case 7: // '\007'
			this$0.showToastMessage(obj);
			break;
		}
		return 0;
	}
}
