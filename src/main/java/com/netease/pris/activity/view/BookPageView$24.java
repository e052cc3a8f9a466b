package com.netease.pris.activity.view;

/**
 * A redraw of the current page, posted to run later.
 */
class BookPageView$24 implements Runnable {
	final BookPageView bookPageView;

	BookPageView$24(BookPageView paramBookPageView) {
		this.bookPageView = paramBookPageView;
	}

	@Override
	public void run() {
		this.bookPageView.renderPage();
	}
}
