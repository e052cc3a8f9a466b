package com.netease.pris.activity.view;

import com.netease.pris.yxapi.ShareCallback;

class BookPageView$16 implements ShareCallback {
	final BookPageView bookPageView;

	BookPageView$16(BookPageView paramBookPageView) {
		this.bookPageView = paramBookPageView;
	}

	@Override
	public void onSuccess(String paramString) {
		if ((this.bookPageView.pendingShareText != null) && (paramString != null)
				&& (this.bookPageView.pendingShareText.equals(paramString)))
			this.bookPageView.recordShareEvent();
	}

	@Override
	public void onError(String paramString1, String paramString2) {
	}
}
