/*
 * Handles the reader's answer to the progress-sync prompt. On the positive button it jumps to the
 * stored server position. A BookLayout is applied directly. A ProgressData is first converted with
 * toBookLayout; if that yields null, jumpToResult runs only for books that are neither local nor
 * uploaded. Both buttons clear progressDialog, so BookPageView$19 can show the prompt again for a
 * later result.
 */
package com.netease.pris.activity.view;

import android.content.DialogInterface;

import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.book.model.BookLayout;

class BookPageView$20 implements MessageDialogListener {
	final BookPageView bookPageView;

	BookPageView$20(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onResult(int which, int code, boolean checked) {
		if(which == DialogInterface.BUTTON_POSITIVE) {
			if(bookPageView.progressChange != null) {	
				bookPageView.setChapterDetail(bookPageView.progressChange.text, 
				bookPageView.progressChange.startPage, bookPageView.progressChange.endPage, 
				bookPageView.progressChange.pageIndex, false, false);
			}
			// This runs even after the BookLayout branch, so when both fields are set the
			// ProgressData position is applied last.
			if (bookPageView.progressChangeAf != null) {
				BookLayout layout = bookPageView.pageFactory.toBookLayout(bookPageView.progressChangeAf);
				if (layout != null) {
					bookPageView.setChapterDetail(layout.text, layout.startPage,
							layout.endPage, layout.pageIndex, false, false);
				} else {
					if(!bookPageView.subscribe.isLocalBook() && !bookPageView.subscribe.isBookUpload()) {
						bookPageView.jumpToResult(bookPageView.progressChangeAf);
					}
				}
			}	
			
			bookPageView.progressDialog = null;
		} else if(which == DialogInterface.BUTTON_NEGATIVE) {	
			bookPageView.progressDialog = null;
		}
	}
}
