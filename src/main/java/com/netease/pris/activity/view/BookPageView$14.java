/*
 * Records a share event when a send succeeds and its transaction equals pendingShareText. A null
 * on either side, a different transaction, or a failure records nothing.
 */
package com.netease.pris.activity.view;

import com.netease.pris.wxapi.WXSendCallback;

class BookPageView$14 implements WXSendCallback {
	final BookPageView bookPageView;

	BookPageView$14(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onSendSuccess(String transaction) {
		if ((this.bookPageView.pendingShareText != null) && (transaction != null)
				&& (this.bookPageView.pendingShareText.equals(transaction)))
			this.bookPageView.recordShareEvent();
	}

	@Override
	public void onSendFailed(String errorCode, String errorMsg) {
	}
}
