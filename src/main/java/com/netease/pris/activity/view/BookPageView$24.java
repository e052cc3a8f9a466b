package com.netease.pris.activity.view;

/**
 * A redraw of the current page, posted to run later.
 */
class BookPageView$24 implements Runnable {
	final BookPageView bookPageView;

	BookPageView$24(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void run() {
		this.bookPageView.renderPage();
	}
}
