/*
 * Runs when the mark-edit dialog closes. It drops the view's reference to the dialog, cancels the
 * page's text selection and redraws the page, so the cleared selection is no longer drawn.
 */
package com.netease.pris.activity.view;

import android.content.DialogInterface;

import com.netease.Log.Logger;

class BookPageView$10 implements DialogInterface.OnDismissListener {
	final BookPageView bookPageView;

	BookPageView$10(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		Logger.debug("BookPageView", "mMarkEditDialog dismiss");
		this.bookPageView.markEditDialog = null;
		this.bookPageView.pageFactory.cancelSelection();
		this.bookPageView.renderPage();
	}
}
