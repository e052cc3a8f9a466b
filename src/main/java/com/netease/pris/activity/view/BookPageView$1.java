/*
 * Handles the answer to a message dialog: only the result value -2 finishes the attached reading
 * activity. Any other value, or a missing activity, does nothing.
 */
package com.netease.pris.activity.view;

import com.netease.pris.activity.dialog.MessageDialogListener;

class BookPageView$1 implements MessageDialogListener {
	final BookPageView bookPageView;

	BookPageView$1(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onResult(final int which, final int code,
			final boolean isCheckBoxChecked) {
		if (which != -2)
			return;
		if (this.bookPageView.readActivity != null)
			this.bookPageView.readActivity.finish();
	}
}
