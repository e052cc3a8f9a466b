/*
 * One click handler shared by the reader's toolbar and panel buttons. It compares the clicked view
 * with each button field of the outer activity and runs that button's action. Page stepping
 * branches on readMode: 0 drives pageListView, 2 drives readerView and 1 drives reflowView. Each
 * path moves pageSeekBar by one and passes the new index to access$18000. The bookmark buttons add
 * or remove a record keyed by page through BookDao and swap which of the two is visible.
 */
package com.netease.pris.activity;

import android.view.View;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.activity.view.BookShortcutCreator;
import com.netease.pris.book.formats.pdf.OutlineItem;
import com.netease.pris.book.formats.pdf.PdfOutlineHolder;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.service.request.ResultHolder;
import com.netease.settings.AppPrefs;

class PDFActivity$29 implements android.view.View.OnClickListener {
	final PDFActivity this$0;

	PDFActivity$29(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public void onClick(View view) {
		// The gold view is hidden on every click, before the button is identified.
		this$0.hideGoldView();
		if (view == this$0.prevPageButton) {
			this$0.hideBrightnessPanel();
			// In list mode the current page is the first visible row. Stepping back happens only
			// above index 0, so the seek bar and selection never go below zero.
			if (this$0.readMode == 0) {
				int j = this$0.pageListView.getFirstVisiblePosition();
				if (j > 0) {
					this$0.pageSeekBar.incrementProgressBy(-1);
					this$0.pageListView.setSelection(j - 1);
					// Both helpers get the target index; for example, first visible row 5 gives 4.
					PDFActivity.access$18400(this$0, j - 1);
					PDFActivity.access$18000(this$0, j - 1);
				}
			} else if (this$0.readMode == 2) {
				int k = this$0.readerView
						.getDisplayedViewIndex();
				if (k > 0) {
					this$0.pageSeekBar.incrementProgressBy(-1);
					this$0.readerView.setDisplayedViewIndex(
							k - 1);
					PDFActivity.access$18000(this$0, k - 1);
				}
			} else if (this$0.readMode == 1) {
				int l = this$0.reflowView.getCurrentIndex();
				if (l > 0) {
					this$0.pageSeekBar.incrementProgressBy(-1);
					this$0.reflowView.gotoPage(l - 1);
					PDFActivity.access$18000(this$0, l - 1);
				}
			}
		} else if (view == this$0.nextPageButton) {
			this$0.hideBrightnessPanel();
			if (this$0.readMode == 0) {
				int i = this$0.pageListView.getFirstVisiblePosition();
				// The upper guard is getPageCount() - 1: on a 10-page book the last step goes from
				// index 8 to 9, and pressing at index 9 does nothing.
				if (i < this$0.getPageCount() - 1) {
					this$0.pageSeekBar.incrementProgressBy(1);
					this$0.pageListView.setSelection(i + 1);
					PDFActivity.access$18400(this$0, i + 1);
					PDFActivity.access$18000(this$0, i + 1);
				}
			} else if (this$0.readMode == 2) {
				int j1 = this$0.readerView
						.getDisplayedViewIndex();
				if (j1 < this$0.getPageCount() - 1) {
					this$0.pageSeekBar.incrementProgressBy(1);
					this$0.readerView.setDisplayedViewIndex(
							j1 + 1);
					PDFActivity.access$18000(this$0, j1 + 1);
				}
			} else if (this$0.readMode == 1) {
				int k1 = this$0.reflowView.getCurrentIndex();
				if (k1 < this$0.getPageCount() - 1) {
					this$0.pageSeekBar.incrementProgressBy(1);
					this$0.reflowView.gotoPage(k1 + 1);
					PDFActivity.access$18000(this$0, k1 + 1);
				}
			}
		} else if (view == this$0.reflowButton) {
			this$0.hideAllPanels();
			// From mode 0 or 2 this button enters reflow; from mode 1 it leaves reflow.
			if (this$0.readMode == 0
					|| this$0.readMode == 2) {
				AppPrefs.setFirstPdfVerticalReflow(false);
				// If the PDF plugin version is below 4, the plugin download screen opens with
				// request code 103 instead of switching directly.
				if (PRISActivityBookSetting.getPdfPluginVersion(this$0) < 4) {
					PlugDownloadActivity.startForResult(this$0, this$0.book,
							this$0.filePath, this$0.fileName,
							this$0.filePassword, "pdf", false, true,
							103);
				} else {
					this$0.switchToReflowMode();
				}
				ActionTracker.logEvent(4165, "");
				EventTracker.trackPoint("", new String[0]);
			} else if (this$0.readMode == 1) {
				// Leaving reflow does not finish here. The dialog is shown and exitingReflow is
				// set before reflowView closes, and the handler for message 1 later dismisses this
				// dialog and, seeing the flag, calls exitReflowMode().
				this$0.loadingDialog = LoadingDialog
						.createBlackLoadingDialog(this$0, true);
				this$0.loadingDialog.setMessage(
						this$0.getString(R.string.book_setting_font_size));
				this$0.loadingDialog.show();
				this$0.exitingReflow = true;
				this$0.reflowView.close();
				ActionTracker.logEvent(4165, "");
				EventTracker.trackPoint("", new String[0]);
			}
		} else if (view == this$0.settingButton) {
			this$0.refreshBrightnessTheme();
			this$0.toggleBookSetting();
			EventTracker.trackPoint("", new String[0]);
		} else if (view == this$0.orientationButton) {
			this$0.hideAllPanels();
			this$0.toggleOrientation();
		} else if (view == this$0.navigationButton) {
			this$0.toggleNavigationBar();
		} else if (view == this$0.searchPrevButton) {
			this$0.startSearch(-1);
		} else if (view == this$0.searchNextButton) {
			this$0.startSearch(1);
		} else if (view == this$0.searchClearButton) {
			this$0.searchEditText.getText().clear();
		} else if (view == this$0.backButton) {
			ActionTracker.logEvent(
					4223,
					this$0.book.getId(),
					this$0.book.isBookOriginal() ? "" : "",
					"");
			EventTracker
					.trackPoint("", new String[0]);
			this$0.exitReader();
		} else if (view == this$0.brightnessMinusButton) {
			this$0.applyCustomBrightness();
			// At progress 0 the bar cannot move lower, so access$18700 gets the current progress
			// directly; otherwise the one-step change goes through the seek bar.
			if (this$0.brightnessSeekBar.getProgress() == 0) {
				PDFActivity.access$18700(this$0, this$0
						.brightnessSeekBar.getProgress());
			} else {
				this$0.brightnessSeekBar.incrementProgressBy(-1);
			}
		} else if (view == this$0.brightnessPlusButton) {
			this$0.applyCustomBrightness();
			// Same as minus, with 100 as the limit.
			if (this$0.brightnessSeekBar.getProgress() == 100) {
				PDFActivity.access$18700(this$0, this$0
						.brightnessSeekBar.getProgress());
			} else {
				this$0.brightnessSeekBar.incrementProgressBy(1);
			}
		} else if (view == this$0.removeBookmarkButton) {
			ActionTracker
					.logEvent(
							4217,
							BookSession.getInstance().getBookId(),
							this$0.book.isBookOriginal() ? ""
									: "");
			// Bookmark edits are refused while a cloud sync is running, and a toast asks the user
			// to try later.
			if (SocialTaskManager.isBookCloudSyncing()) {
				ToastUtils
						.showToast(
								this$0,
								R.string.book_synchronize_book_tag_and_mark_try_later);
			} else {
				this$0.hideAllPanels();
				// Bookmarks are removed by the current page, given both as a string id and as an
				// index. Then the remove button is hidden (8, GONE) and the add button is shown
				// (0, VISIBLE).
				int i1 = this$0.getCurrentPage();
				BookDao.removeBookmarksInRange(this$0, ServiceFacade
						.getInstance().getUserName(), BookSession
						.getInstance().getBookId(), String
						.valueOf(i1), i1, 0, 0, 0, 0);
				this$0.removeBookmarkButton.setVisibility(8);
				this$0.addBookmarkButton.setVisibility(0);
			}
		} else if (view == this$0.addBookmarkButton) {
			// Nothing happens unless checkBookshelf() returns true.
			if (this$0.checkBookshelf()) {
				ActionTracker
						.logEvent(
								4216,
								BookSession.getInstance().getBookId(),
								this$0.book
										.isBookOriginal() ? "" : "");
				EventTracker.trackPoint(
						"", new String[0]);
				if (SocialTaskManager.isBookCloudSyncing()) {
					ToastUtils
							.showToast(
									this$0,
									R.string.book_synchronize_book_tag_and_mark_try_later);
				} else {
					int j1 = this$0.getCurrentPage();
					// Any index the PDF core does not hold is rejected; for example, 12 is
					// rejected when countPages() is 12.
					if (j1 >= this$0.pdfCore.countPages()) {
						ToastUtils.showToast(this$0,
								R.string.pdf_buy_page_can_not_add_bookmark);
					} else if (SocialTaskManager.isBookCloudSyncing()) {
						ToastUtils
								.showToast(
										this$0,
										R.string.book_synchronize_book_tag_and_mark_try_later);
					} else {
						this$0.hideAllPanels();
						// With an outline, the mark text is the title of the first entry whose
						// page equals the current page, or stays empty if none matches. Without an
						// outline, the mark text is the book URL.
						String s2 = "";
						if (PdfOutlineHolder.getInstance().outlines != null) {
							for (int k2 = 0; k2 < PdfOutlineHolder.getInstance()
									.outlines.length; k2++) {
								OutlineItem outlineitem = PdfOutlineHolder
										.getInstance().outlines[k2];
								if (outlineitem.page != j1)
									continue;
								s2 = s2 + outlineitem.title;
								break;
							}

						} else {
							s2 = (new StringBuilder())
									.append(s2)
									.append(BookSession.getInstance()
											.getBookUrl()).toString();
						}
						Note note = new Note();
						note.chapterId = String.valueOf(j1);
						note.chapterIndex = j1;
						note.markText = s2;
						note.createTime = System.currentTimeMillis();
						note.modificationTime = note.createTime;
						// Percent is 1-based: index 4 of 10 pages gives 5/10 = 0.5, and the last
						// page gives 1.0.
						note.percent = (float) (j1 + 1)
								/ (float) this$0.getPageCount();
						note.style = "";
						note.remark = TocCache.createHighlightFileName();
						BookDao.insertBookmark(this$0, ServiceFacade
								.getInstance().getUserName(),
								BookSession.getInstance().getBookId(), note);
						// The buttons swap to show that this page is now bookmarked.
						this$0.removeBookmarkButton.setVisibility(0);
						this$0.addBookmarkButton.setVisibility(8);
						// The guide is shown only while isFirstAddBookMark() is true. The flag is
						// cleared first, so the guide appears once.
						if (AppPrefs.isFirstAddBookMark()) {
							AppPrefs.setFirstAddBookMark(false);
							this$0.showBookmarkGuide();
						}
					}
				}
			}
		} else if (view == this$0.catalogButton) {
			ActionTracker.logEvent(4218,
					BookSession.getInstance().getBookId(),
					this$0.book.isBookOriginal() ? "" : "");
			EventTracker
					.trackPoint("", new String[0]);
			this$0.hideAllPanels();
			this$0.hideToolbar();
			int j2 = this$0.getCurrentPage();
			this$0.catalogView.setChapterIndex(j2);
			// The catalog marks the current entry as a pay page only when getBookVip() is 2, the
			// book is unpaid, and the current page is the last one.
			if (this$0.book.getBookVip() == 2
					&& !this$0.book.isPayment()
					&& j2 == this$0.getPageCount() - 1) {
				this$0.catalogView.setIsPayPage(true);
			} else {
				this$0.catalogView.setIsPayPage(false);
			}
			this$0.catalogView.setTabType(
					this$0.catalogTabType);
			// Chapter index, pay flag and tab type are all set before loadData() and show().
			this$0.catalogView.loadData();
			this$0.catalogView.show();
		} else if (view == this$0.closeSearchButton) {
			this$0.hideSearchBar();
		} else if (view == this$0.moreButton) {
			this$0.toggleMorePanel();
			EventTracker.trackPoint("", new String[0]);
		} else if (view == this$0.brightnessButton) {
			this$0.refreshBrightnessTheme();
			this$0.toggleBrightnessPanel();
		} else if (view == this$0.syncButton) {
			this$0.showSyncPopup();
		} else if (view == this$0.subscribeButton) {
			ActionTracker.logEvent(4221, this$0.book
					.getId(),
					this$0.book.isBookOriginal() ? ""
							: "", "");
			// For an unsubscribed book, a request with code 22 is queued unless the book is local,
			// and the reader exits in both cases. For a subscribed book, the subscription info
			// screen opens.
			if (!this$0.book.isSubscribed()) {
				if (!this$0.book.isLocalSDCardBook()) {
					ResultHolder resultholder = new ResultHolder();
					resultholder.code = 22;
					PrisTaskManager.getInstance().queueServiceRequest(
							resultholder);
				}
				this$0.exitReader();
			} else if (this$0.readMode == 0
					|| this$0.readMode == 2) {
				if (this$0.book.isLocalSDCardBook()) {
					SubsInfoActivity.start(this$0,
							this$0.book);
				} else {
					SubsInfoActivity.startWithOptions(this$0,
							this$0.book, false, true, false);
				}
			} else if (this$0.readMode == 1) {
				// In reflow mode the reading position is saved before the info screen opens.
				this$0.reflowView.saveReadingPosition();
				if (this$0.book.isLocalSDCardBook()) {
					SubsInfoActivity.start(this$0,
							this$0.book);
				} else {
					SubsInfoActivity.startWithOptions(this$0,
							this$0.book, false, true, false);
				}
			}
		} else if (view == this$0.tailorButton) {
			this$0.hideAllPanels();
			// The preference is cleared before updateTailorDot(), so the dot reflects that the
			// panel has been opened.
			AppPrefs.setNeedShowPdfTailor(false);
			this$0.updateTailorDot();
			this$0.showTailorPanel();
		} else if (view == this$0.popupMenuButton) {
			this$0.showPopupMenu();
			EventTracker
					.trackPoint("", new String[0]);
		} else if (view == this$0.searchButton) {
			// Search works only in mode 2; modes 0 and 1 show a toast instead.
			if (this$0.readMode == 2) {
				this$0.hideAllPanels();
				this$0.showSearchBar();
				EventTracker
						.trackPoint("", new String[0]);
			} else if (this$0.readMode == 0
					|| this$0.readMode == 1) {
				ToastUtils.showToast(this$0,
						R.string.book_pdf_search_in_normal_mode);
			}
		} else if (view == this$0.fontIncreaseButton) {
			EventTracker
					.trackPoint("", new String[0]);
			this$0.increaseFontSize();
		} else if (view == this$0.fontDecreaseButton) {
			EventTracker
					.trackPoint("", new String[0]);
			this$0.decreaseFontSize();
		} else if (view == this$0.addShelfButton) {
			this$0.addToShelf();
		} else if (view == this$0.shortcutButton) {
			// The toolbar is hidden before the shortcut is created for the current book.
			this$0.hideToolbar();
			(new BookShortcutCreator(this$0.book))
					.createShortcut();
		}
	}
}
