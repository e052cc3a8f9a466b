package com.netease.pris.activity.view;

import com.netease.juvpris.R;
import com.netease.pris.activity.dialog.ListDialogListener;

/**
 * Reports an error in the current chapter with the reason picked from the correction list and a
 * picture of the page.
 */
class BookPageView$7 implements ListDialogListener {
	final BookPageView bookPageView;
	final String filePath;

	BookPageView$7(BookPageView bookPageView, String filePath) {
		this.bookPageView = bookPageView;
		this.filePath = filePath;
	}

	@Override
	public void onItemSelected(int which) {
		String[] reasons = this.bookPageView.getResources().getStringArray(R.array.book_correction_selections);
		if (which < 0 || which >= reasons.length) {
			return;
		}
		BookPageView.access$10600(this.bookPageView, this.bookPageView.getCurrentTocChapterId(),
				this.bookPageView.getCurrentChapterTitle(), reasons[which], String.valueOf(which + 1), this.filePath);
	}
}
