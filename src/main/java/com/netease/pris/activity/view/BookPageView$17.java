/*
 * Records a share event on every reported success, with no check against pendingShareText.
 * Failures are ignored.
 */
package com.netease.pris.activity.view;

import com.netease.pris.qqshare.QQShareCallback;

class BookPageView$17 implements QQShareCallback {
	final BookPageView bookPageView;

	BookPageView$17(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onSuccess() {
		this.bookPageView.recordShareEvent();
	}

	@Override
	public void onFailure(String failMsg) {

	}

}
