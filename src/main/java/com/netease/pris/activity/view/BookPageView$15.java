/*
 * Records a share only when the reported share string equals pendingShareText, so results that
 * match no pending share are not counted. Failures are ignored.
 */
package com.netease.pris.activity.view;

import com.netease.pris.apshare.ShareResultListener;

class BookPageView$15 implements ShareResultListener {
	final BookPageView bookPageView;

	BookPageView$15(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onSuccess(String share) {
		if ((this.bookPageView.pendingShareText != null)
				&& (share != null)
				&& (this.bookPageView.pendingShareText
						.equals(share)))
			this.bookPageView.recordShareEvent();
	}

	@Override
	public void onFailure(final String share, final String errorMsg) {
	}
}
