/*
 * Receives the view's asynchronous server results. Most handlers check or clear the task id they
 * belong to, setting it to -1 so the finished request is no longer awaited. Cloud progress results
 * may prompt the reader to move to the server's reading position. Tag and mark results reload
 * highlights and bookmarks, and price and chapter-detail results update the special-page text.
 * Text-share results either start the image share or end it with a failure toast.
 */
package com.netease.pris.activity.view;

import android.text.TextUtils;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.BookChapterContent;
import com.netease.pris.atom.data.ChapterDetail;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.data.AppActivitiesInfo;
import com.netease.service.sync.ProgressData;

import java.util.List;

class BookPageView$19 extends SocialResponseHandler {
	final BookPageView bookPageView;

	BookPageView$19(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onBookCloudInfoDownloaded(int requestId, Object object) {
		// Only the response to the current progress request is used, and resetting the id makes a
		// later response with the same id ignored.
		if (requestId == this.bookPageView.progressTaskId) {
			this.bookPageView.progressTaskId = -1;
			// Accepts either form of progress. Anything else, including null, is dropped once the
			// id is cleared.
			if ((object != null)
					&& (object instanceof BookLayout)
					|| ((object != null)
							&& (object instanceof ProgressData))) {
				if (!this.bookPageView
						.getBookTagAndBookMarkFromServer()) {
				}
				
				// While a progress dialog is showing, the new result is not stored, so the open
				// dialog keeps the values it was opened with.
				if (this.bookPageView.progressDialog != null && this.bookPageView.progressDialog.isShowing())
					return;

				if (object instanceof BookLayout) {
					this.bookPageView.progressChange = ((BookLayout) object);
					// A server layout shorter than the local totalLength is ignored; for example,
					// a server length of 1200 against a local 1500 returns here.
					if(this.bookPageView.progressChange.totalLength < this.bookPageView.readProgress.totalLength)
						return;
				}
				if (object instanceof ProgressData) {
					this.bookPageView.progressChangeAf = ((ProgressData) object);
					// The ProgressData path compares its updated field against the same local
					// totalLength.
					if(this.bookPageView.progressChangeAf.updated < this.bookPageView.readProgress.totalLength)
						return;
				}
				// While paused, the prompt is deferred by setting pendingProgressDialog instead of
				// being shown.
				if (this.bookPageView.isProgressChanged()) {
					if (!this.bookPageView.paused)
						this.bookPageView.showProgressDialog();
					else
						this.bookPageView.pendingProgressDialog = true;
				}
			}
		}
		// The tag and mark response is recognised by its id and by not being a progress object.
		// The menu's bookmark state is refreshed only while the menu is showing.
		if ((requestId == this.bookPageView.tagMarkTaskId)
				&& (((object == null) || (!(object instanceof BookLayout)))
						&& ((object == null) || (!(object instanceof ProgressData))))) {
			this.bookPageView.tagMarkTaskId = -1;
			this.bookPageView.pageFactory.reloadHighlights();
			this.bookPageView.pageFactory.loadBookMarks();
			this.bookPageView.renderPage();
			if (bookPageView.readActivity.isMenuShowing())
				bookPageView.readActivity.updateMenuState(bookPageView.hasBookMark());
		}
	}

	@Override
	public void onBookCloudInfoDownloadFailed(final int requestId, final int code,
			final String errorMessage) {
		// A failed progress request still calls getBookTagAndBookMarkFromServer, as the success
		// path does.
		if (requestId == this.bookPageView.progressTaskId) {
			this.bookPageView.progressTaskId = -1;
			if (!this.bookPageView
					.getBookTagAndBookMarkFromServer()) {
			}
		}
		if (requestId == this.bookPageView.tagMarkTaskId)
			this.bookPageView.tagMarkTaskId = -1;
	}

	@Override
	public void onSectionPrice(final int requestId, final Object object) {
		this.bookPageView.previewTaskId = -1;
		// The object's string form must parse as an int, or parseInt throws NumberFormatException.
		// The price text is set only when getBookVip() is not 2; otherwise the page is only
		// redrawn.
		int price = Integer.parseInt(object.toString());

		if(bookPageView.subscribe.getBookVip() != 2) {
			if(bookPageView.subscribe.isBookCMRead()) {	
				// The CM path divides the price by 100 before formatting, so 250 becomes 2.5. The
				// other path passes the integer as it is.
				String priceSecond = String.format("", price / 100.0f); 
				bookPageView.pageFactory.setPriceInfo(bookPageView.context.getString(R.string.book_special_page_get_price_chapter_CM, priceSecond));
			} else {
				bookPageView.pageFactory.setPriceInfo(bookPageView.context.getString(R.string.book_special_page_get_price_chapter, price));
			}			
		}	
		bookPageView.renderPage();
	}

	@Override
	public void onSectionPriceFailed(final int requestId, final int code,
			final String errorMessage) {
		this.bookPageView.previewTaskId = -1;
		this.bookPageView.pageFactory
				.setPriceInfo(this.bookPageView.context
						.getString(R.string.book_special_page_get_price_failed));
		bookPageView.renderPage();
	}

	@Override
	public void onChapter(final int requestId, final BookChapterContent object) {
		this.bookPageView.chapterDetailTaskId = -1;
		BookChapterContent chapterList = object;
		List<ChapterDetail> chapterContent = chapterList.getChapterContent();

		String detail = "";
		// The loop scans every entry without stopping, so if two entries share the current TOC id,
		// the last one wins. No match leaves detail empty, and the failure text is shown.
		for (int i = 0; i < chapterContent.size(); i++) {
			if (bookPageView.pageFactory.getCurrentTocChapterId().equals(
					chapterContent.get(i).getId())) {
				detail = chapterContent.get(i).getDetail();
			}
		}

		if (TextUtils.isEmpty(detail)) {
			bookPageView.pageFactory
					.setChapterDetail(bookPageView.context
							.getString(R.string.book_special_page_get_chapter_detail_failed));
		} else {
			bookPageView.pageFactory.setChapterDetail(detail);
		}
		bookPageView.renderPage();
	}

	@Override
	public void onChapterFailed(final int requestId, final int code,
			final String errorMessage) {
		this.bookPageView.chapterDetailTaskId = -1;
		bookPageView.pageFactory
				.setChapterDetail(bookPageView.context
						.getString(R.string.book_special_page_get_chapter_detail_failed));
		bookPageView.renderPage();
	}

	@Override
	public void onActivities(final int requestId,
			final AppActivitiesInfo activitiesInfo) {
		// A null value clears any activities info stored earlier.
		if (activitiesInfo != null)
			PrisApp.getInstance().setActivitiesInfo(activitiesInfo);
		else
			PrisApp.getInstance().setActivitiesInfo(null);
	}
	
	@Override
	public void onTextShareUrl(int requestId, String url) {
		// Only the response to the current share request is used. An empty URL ends the share with
		// a failure toast; otherwise the image share starts from that URL.
		if (this.bookPageView.shareTimeoutTaskId == requestId) {
			this.bookPageView.shareTimeoutTaskId = -1;
			if (TextUtils.isEmpty(url)) {
				ToastUtils.showToast(bookPageView.context,
						R.string.forward_create_image_failed);
				bookPageView.tipShown = false;
				bookPageView.speechTipDialog.dismiss();
				return;
			}
			this.bookPageView.startImageShare(url);
		}
	}

	@Override
	public void onTextShareFailed(int requestId, int code, String errorMessage) {
		if (this.bookPageView.shareTimeoutTaskId == requestId) {
			this.bookPageView.shareTimeoutTaskId = -1;
			// On this failure path the timeout is removed here; on success it is removed later, in
			// the image callback of BookPageView$13.
			this.bookPageView.uiHandler.removeCallbacks(bookPageView.shareTimeoutRunnable);
			ToastUtils.showToast(bookPageView.context,
					R.string.forward_create_image_failed);
			bookPageView.tipShown = false;
			bookPageView.speechTipDialog.dismiss();
		}
	}
}
