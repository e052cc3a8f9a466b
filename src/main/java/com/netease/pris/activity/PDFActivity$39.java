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
			PDFActivity.access$16100(this$0, obj);
			break;

		case 7: // '\007'
			PDFActivity.access$10200(this$0, obj);
			break;
		}
		return 0;
	}
}
