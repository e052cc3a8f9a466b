package com.netease.pris.activity.view;

import com.netease.pris.wxapi.WXSendCallback;

class BookPageView$14 implements WXSendCallback {
	final BookPageView bookPageView;

	BookPageView$14(BookPageView paramBookPageView) {
		this.bookPageView = paramBookPageView;
	}

	@Override
	public void onSendSuccess(String paramString) {
		if ((this.bookPageView.pendingShareText != null) && (paramString != null)
				&& (this.bookPageView.pendingShareText.equals(paramString)))
			this.bookPageView.recordShareEvent();
	}

	@Override
	public void onSendFailed(String errorCode, String errorMsg) {
	}
}
