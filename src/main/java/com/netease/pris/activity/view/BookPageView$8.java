package com.netease.pris.activity.view;

import com.netease.juvpris.R;
import com.netease.pris.activity.dialog.ListDialogListener;

/**
 * Reports vulgar content in the current chapter with the reason picked from the list and a picture
 * of the page.
 */
class BookPageView$8 implements ListDialogListener {
	final BookPageView bookPageView;
	final String filePath;

	BookPageView$8(BookPageView bookPageView, String filePath) {
		this.bookPageView = bookPageView;
		this.filePath = filePath;
	}

	@Override
	public void onItemSelected(int which) {
		String[] reasons = this.bookPageView.getResources().getStringArray(R.array.book_vulgar_selections);
		if (which < 0 || which >= reasons.length) {
			return;
		}
		this.bookPageView.vulgarChapter(this.bookPageView.getCurrentTocChapterId(),
				this.bookPageView.getCurrentChapterTitle(), reasons[which], String.valueOf(which + 1), this.filePath);
	}
}
