/*
 * Turns touch gestures on the book page into reading actions. A long press starts a text
 * selection, or in speech mode only cancels a page turn. Scrolls, and long presses that select
 * nothing, set forceTouchMove; onDown clears it at the start of each gesture. A single tap is
 * tested against page regions in a fixed order: bookmark rect, book names, notes, images, links,
 * comment entry, selection or mark icon, the two ad slots, and finally the page rect, which
 * toggles the reading menu. Every matched branch cancels the pending page turn, and onSingleTapUp
 * returns true on every path.
 */
package com.netease.pris.activity.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.ad.document.AdItem;
import com.netease.b.subscribe.ToastUtils;
import com.netease.Log.Logger;
import com.netease.net.cache.CacheManager;
import com.netease.image.BitmapUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.BookTopicListActivity;
import com.netease.pris.activity.SearchActivity;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.BookNameSearch;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.stat.EventTracker;

class BookPageView$11 extends GestureDetector.SimpleOnGestureListener {
	final BookPageView bookPageView;

	BookPageView$11(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onLongPress(final MotionEvent e) {
		// In speech mode a long press never starts a selection; it only cancels the pending page
		// turn.
		if (this.bookPageView.isSpeechMode())
			this.bookPageView.pageAnimation.cancelTurn();
		else {
			// Selection is tried only outside special-page areas. startSelectionAt returns 1 on
			// success; if it throws, res stays 0 and the press is handled as a drag below.
			if (!this.bookPageView.pageFactory.isSpecialPageAt(e.getX(), e.getY())) {
				int res = 0;
				try {
					res = this.bookPageView.pageFactory.startSelectionAt(e.getX(), e.getY());
				} catch (Exception ex) {
					Logger.logException(ex);
				}
				
				// The page is redrawn even when the selection failed or threw.
				this.bookPageView.renderPage();
				
				if (res == 1) {
					this.bookPageView.selectionActive = true;
					this.bookPageView.pageAnimation.cancelTurn();
				}
			}
			// Without an active selection, the long press flags the gesture as a touch move.
			// onDown resets the flag for the next gesture.
			if (!this.bookPageView.selectionActive)
				this.bookPageView.forceTouchMove = true;
	
		}
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2,
			final float velocityX, final float velocityY) {
		// Flings are consumed here without any action.
		return true;
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
			final float distanceX, final float distanceY) {
		// Any scroll marks the gesture as a move, the same flag a failed long press sets.
		this.bookPageView.forceTouchMove = true;
		return true;
	}

	@Override
	public void onShowPress(final MotionEvent e) {
	}

	@Override
	public boolean onDown(final MotionEvent e) {
		// Clearing the flag at the start of every gesture keeps an earlier scroll or long press
		// from carrying over.
		this.bookPageView.forceTouchMove = false;
		return true;
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		// Taps that arrive while a page turn is running are swallowed, so they cannot open dialogs
		// or links mid-turn.
		if (this.bookPageView.turnInProgress)
			return true;
		
		// Content hit tests run only when the tap is outside a special-page area. The ad and menu
		// checks after this block run in either case.
		if (!bookPageView.pageFactory.isSpecialPageAt(e.getX(), e.getY())) {
			if (this.bookPageView.pageFactory.isInBookMarkRect(e.getX(), e.getY())) {
				this.bookPageView.pageAnimation.cancelTurn();
				if(this.bookPageView.pageAdItem != null) {
					EventTracker.trackAdBookText(this.bookPageView.pageAdItem.getMainTitle(), true);		
				}
				this.bookPageView.readActivity.openBookmarkAd();
				return true;
			}
			
			// A tap on a recognised book name opens search when the name has several matches,
			// otherwise the book's info page. Either way, reading is left only if a reading
			// activity is attached.
			final BookNameSearch search = this.bookPageView.pageFactory.findNameMatch(e.getX(), e.getY());
			if (search != null) {
				bookPageView.pageAnimation.cancelTurn();		
				EventTracker.trackBookNameClick();
				if (search.hasMulti()) {
					SearchActivity.startWithKeyword(bookPageView.context, search.getBookName());
					if (this.bookPageView.readActivity != null)
						this.bookPageView.readActivity.leaveReading();
				} else {
					final String targetBookId = search.getTargetId();
					EventTracker.trackPoint("", new String[]{});
					// With no target id nothing opens, but the tap is still consumed.
					if (targetBookId != null) {
						Subscribe subscribe = new Subscribe(targetBookId, search.getBookName(), 8);
						SubsInfoActivity.start(bookPageView.context, subscribe);
						if (this.bookPageView.readActivity != null)
							this.bookPageView.readActivity.leaveReading();
					}
					
					return true;
				}
								
				return true;
			}
			
			//Bookmark Note
			// touch types: 0 note, 1 image, 2 link, 3 comment
			int touchType = this.bookPageView.pageFactory.getTouchTypeAt(e.getX(), e.getY());
			// noteRect is set before showNoteDialog is called, so the dialog sees the rect of the
			// touched note.
			if (touchType == 0)
			{
				this.bookPageView.pageAnimation.cancelTurn();
				this.bookPageView.noteRect = this.bookPageView.pageFactory.getTouchedNoteRect();
				this.bookPageView.showNoteDialog();
				return true;
			}
			if (touchType == 1) {
				bookPageView.pageAnimation.cancelTurn();
				Bitmap bitmap = bookPageView.pageFactory.getTouchedImageBitmap();
				// When no bitmap is available, the touched-image state is still cleared before the
				// failure toast.
				if (bitmap == null) {
					bookPageView.pageFactory.clearTouchedImage();
					ToastUtils.showToast(bookPageView.context, R.string.image_load_fail_text);
					return true;
				}
				Rect rect = bookPageView.pageFactory.getTouchedImageRect();
				String imageCaption = bookPageView.pageFactory.getTouchedImageCaption();
				boolean isGif = bookPageView.pageFactory.isEmpty();				
				// The rect, caption and flag are read first, because the touched-image state is
				// cleared here.
				bookPageView.pageFactory.clearTouchedImage();
				
				// Every image tap writes to the same cache path, so each one overwrites the
				// previous file before the path is handed to the listener.
				final String path = CacheManager.getSdBookDir()
						+ "cs_currentpage";
				boolean fileCreated = BitmapUtils.saveBitmap(bitmap, path,
						Bitmap.CompressFormat.JPEG, bookPageView.context);
				if (!fileCreated) {
					ToastUtils.showToast(bookPageView.context, R.string.image_load_fail_text);
					return true;
				}

				if (bookPageView.imageClickListener != null) {
					bookPageView.imageClickListener.onSelection(rect, path, imageCaption, isGif);
				}
				
				return true;
			} else if (touchType == 2) {
				bookPageView.pageAnimation.cancelTurn();
				String linkURL = bookPageView.pageFactory.getTouchedLinkUrl();
				// Only http and https links open an external viewer, which also stops speech and
				// hides its panel. Any other link text is passed to setChapter as an in-book
				// target.
				if (linkURL.startsWith("http://") || linkURL.startsWith("https://")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(linkURL);
					intent.setData(content_url);
					bookPageView.context.startActivity(intent);	
					bookPageView.closeSpeech(false);
					bookPageView.hideSpeechPanel();
					return true;
				} else {
					bookPageView.setChapter(linkURL, true);
					return true;
				}	
					
			} else if (touchType == 3) {
				int commentCount = bookPageView.pageFactory.getCurrentTocChapterIndex();
				EventTracker.trackBookCommentClick();
				bookPageView.pageAnimation.cancelTurn();
				// Opens the comment list for the current book and TOC chapter, then stops speech
				// and hides its panel.
				BookTopicListActivity.start(bookPageView.readActivity, bookPageView.subscribe.getId(),
						bookPageView.subscribe.getTitle(), bookPageView.pageFactory.getCurrentTocChapterId(),
						commentCount, bookPageView.pageFactory.getCurrentTocChapterTitle(),
						113);
				bookPageView.closeSpeech(false);
				bookPageView.hideSpeechPanel();
				return true;
			}
				

			// A result of 3 means a mark icon was hit, which opens the mark-edit dialog. Results
			// other than 2 and 3 fall through to the ad checks.
			int result = bookPageView.pageFactory.hitTestHighlight(e.getX(), e.getY());
			// 点击区域处于选中状态
			if (result == 2) {
				bookPageView.renderPage();
				bookPageView.selectRect = bookPageView.pageFactory
						.getSelectionRect();
				if (!this.bookPageView.isSpeechMode()) {
					bookPageView.selectionActive = true;
					bookPageView.showSelectMenu();
				}
				bookPageView.pageAnimation.cancelTurn();
				return true;
			} else if (result == 3) {
				this.bookPageView.pageAnimation.cancelTurn();
				this.bookPageView.renderPage();
				this.bookPageView.markRect = this.bookPageView.pageFactory
						.getMarkIconRect();
				this.bookPageView.showMarkEditDialog();
				return true;
			}
		}
		
		//点击广告 (position=44)
		if ((this.bookPageView.adItemsShown != null)
				&& (!this.bookPageView.adItemsShown.isEmpty())) {
			// Slot 44 is checked before slot 42. A slot is clickable only once its AdItem is in
			// adItemsShown, which BookPageView$22 fills when the ad bitmap loads, and only when
			// the tap is inside the slot's rect.
			if (this.bookPageView.adItemsShown.containsKey(44)) {
				AdItem ad = this.bookPageView.adItemsShown.get(44);
				if (((ad != null) && (this.bookPageView.pageFactory.isInAdRect(
						44, e.getX(), e.getY())))) {
					CategoryRouter.handleCategoryClick(
							bookPageView.readActivity, new SubCenterCategory(
									ad));
					bookPageView.pageAnimation.cancelTurn();
					bookPageView.closeSpeech(false);
					bookPageView.hideSpeechPanel();
					return true;
				}
			}
			
			//点击书页广告(position=42)
			if (this.bookPageView.adItemsShown.containsKey(42)) {
				AdItem ad = this.bookPageView.adItemsShown.get(42);
				if (((ad != null) && (this.bookPageView.pageFactory.isInAdRect(
						42, e.getX(), e.getY())))) {
					CategoryRouter.handleCategoryClick(
							bookPageView.readActivity, new SubCenterCategory(
									ad));
					bookPageView.pageAnimation.cancelTurn();
					bookPageView.closeSpeech(false);
					bookPageView.hideSpeechPanel();
					return true;
				}
			}
		}
		
		// A tap that nothing above claimed toggles the reading menu if it lies inside the page
		// rect. Taps outside the rect are still consumed.
		if (this.bookPageView.pageRect.contains(e.getX(), e.getY()))
        {
            this.bookPageView.readActivity.toggleMenu();
            if (this.bookPageView.touchToggleDown)
            {
                this.bookPageView.readActivity.resetTouchState();
            }
            this.bookPageView.pageAnimation.cancelTurn();
        }
		return true;
	}

	@Override
	public boolean onDoubleTap(final MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(final MotionEvent e) {
		// Every event of a double tap cancels the pending page turn.
		this.bookPageView.pageAnimation.cancelTurn();
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e) {
		return true;
	}
}
