/*
 * Handles the answer to a dialog. The value -1 records a note through recordVflyNote and -2 does
 * nothing more; each sends a tracking point only when a subscription is loaded.
 */
package com.netease.pris.activity.view;

import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.stat.EventTracker;

class BookPageView$12 implements MessageDialogListener {
	final BookPageView bookPageView;

	BookPageView$12(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onResult(final int which, final int code,
			final boolean isCheckBoxChecked) {
		if (which == -1) {
			if (this.bookPageView.subscribe != null)
				EventTracker.trackPoint("", new String[0]);
			this.bookPageView.recordVflyNote();
		} else if (which == -2) {
			if (this.bookPageView.subscribe != null)
				EventTracker.trackPoint("", new String[0]);
		}
	}
}
