package com.netease.pris.activity.view;

import android.content.DialogInterface;

/**
 * Forgets the note bubble once it closes and redraws the page.
 */
class BookPageView$9 implements DialogInterface.OnDismissListener {
	final BookPageView bookPageView;

	BookPageView$9(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		this.bookPageView.noteDialog = null;
		this.bookPageView.renderPage();
	}
}
