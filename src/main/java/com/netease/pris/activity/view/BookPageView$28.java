package com.netease.pris.activity.view;

import com.netease.pris.activity.UrlCallback;

/**
 * Told by the buy page which book was bought: when it is this one, the pending login action is
 * dropped and the book is opened again with what was bought.
 */
class BookPageView$28 extends UrlCallback {
	final BookPageView bookPageView;

	BookPageView$28(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void report(String result, String userData) {
		if (this.bookPageView.subscribe != null && this.bookPageView.subscribe.getId().equals(result)) {
			this.bookPageView.pendingLoginAction = false;
			this.bookPageView.refreshBook();
		}
	}
}
