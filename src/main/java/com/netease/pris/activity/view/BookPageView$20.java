package com.netease.pris.activity.view;

import android.content.DialogInterface;

import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.book.model.BookLayout;

class BookPageView$20 implements MessageDialogListener {
	final BookPageView bookPageView;

	BookPageView$20(BookPageView paramBookPageView) {
		this.bookPageView = paramBookPageView;
	}

	@Override
	public void onResult(int which, int code, boolean checked) {
		if(which == DialogInterface.BUTTON_POSITIVE) {
			if(bookPageView.changedProgress != null) {	
				bookPageView.setPosition(bookPageView.changedProgress.text, 
				bookPageView.changedProgress.startPage, bookPageView.changedProgress.endPage, 
				bookPageView.changedProgress.pageIndex, false, false);
			}
			if (bookPageView.pendingChapter != null) {
				BookLayout layout = bookPageView.bookPageFactory.findLayout(bookPageView.pendingChapter);
				if (layout != null) {
					bookPageView.setPosition(layout.text, layout.startPage,
							layout.endPage, layout.pageIndex, false, false);
				} else {
					if(!bookPageView.subscribe.isLocalBook() && !bookPageView.subscribe.isBookUpload()) {
						bookPageView.requestChapterProgress(bookPageView.pendingChapter);
					}
				}
			}	
			
			bookPageView.skipProgressDialog = null;
		} else if(which == DialogInterface.BUTTON_NEGATIVE) {	
			bookPageView.skipProgressDialog = null;
		}
	}
}
