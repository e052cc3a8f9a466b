/*
 * Records a share event when the success action equals pendingShareText. A null action or null
 * pending text records nothing, and errors are ignored.
 */
package com.netease.pris.activity.view;

import com.netease.pris.yxapi.ShareCallback;

class BookPageView$16 implements ShareCallback {
	final BookPageView bookPageView;

	BookPageView$16(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onSuccess(String action) {
		if ((this.bookPageView.pendingShareText != null) && (action != null)
				&& (this.bookPageView.pendingShareText.equals(action)))
			this.bookPageView.recordShareEvent();
	}

	@Override
	public void onError(String action, String error) {
	}
}
