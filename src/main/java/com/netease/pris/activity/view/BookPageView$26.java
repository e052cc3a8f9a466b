package com.netease.pris.activity.view;

/**
 * Closes this book's reader once the next book of the series has been opened.
 */
class BookPageView$26 implements Runnable {
	final BookPageView bookPageView;

	BookPageView$26(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void run() {
		if (this.bookPageView.readActivity != null) {
			this.bookPageView.readActivity.finish();
		}
	}
}
