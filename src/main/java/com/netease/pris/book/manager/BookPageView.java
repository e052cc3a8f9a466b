/*
 * Defines the contract of a paged reader view, for an implementation to fill in. It covers drawing
 * the previous, current and next page onto a Canvas and moving by page, chapter, percentage, href
 * or saved position. It also covers text selection with handles, highlights, notes and bookmarks,
 * speech ranges, search, ad bitmaps, and hit tests for on-page buttons. Points arrive as x/y float
 * pairs, as hitSelectHandle and updateSelection name them. Styling comes through setters for
 * colors, sizes, paddings and drawables. The interface keeps no state of its own, so any order of
 * calls is for the implementation to enforce.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.netease.ad.document.AdItem;
import com.netease.pris.atom.data.BookNameSearch;
import com.netease.pris.book.model.BookSearchResult;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.Note;
import com.netease.pris.book.model.SelectHandleHit;
import com.netease.pris.book.model.SelectionState;
import com.netease.service.sync.ProgressData;

import java.util.List;

public interface BookPageView {
    boolean isLastPage();

    boolean turnToPrevPage();

    boolean turnToNextPage();

    String getCurrentTocChapterId();

    int getCurrentTocChapterIndex();

    String getCurrentTocChapterTitle();

    Rect getSelectionRect();

    Rect getMarkIconRect();

    int getSpecialPageType();

    int getSpeechLengthToPageEnd();

    int getSpeechLengthToParagraphEnd();

    int getSpeechParagraph();

    /**
     * Speech paragraph and speech offset each have a getter here and a matching setter further
     * down, so a caller can save both and restore them.
     */
    int getSpeechOffset();

    void clearSpeechRange();

    void clearSpeechHighlight();

    void resetSpeechParagraph();

    void cancelSelection();

    String getSelectionText();

    String getSelectionChapterId();

    String getNoteText();

    void saveHighlight();

    void deleteHighlight();

    void editHighlight();

    String getTouchedLinkUrl();

    String getTouchedImageCaption();

    int getDragMode();

    /**
     * computeProgress maps a BookLayout to a float, and toBookLayout builds a BookLayout from sync
     * ProgressData, so a position can pass between these forms.
     */
    float computeProgress(BookLayout bookLayout);

    int getTouchTypeAt(float f, float f2);

    BookLayout toBookLayout(ProgressData progressData);

    /**
     * search hands its list back directly. getSearchResults returns a list of the same element
     * type, and goToSearchResult takes an int.
     */
    List<BookSearchResult> search(String str);

    void invalidateRect(float f, float f2, float f3, float f4);

    /**
     * Returns void, so any outcome of the move can reach the caller only through the
     * SelectionState passed in or the view's own state.
     */
    void moveSelectionTo(float f, float f2, SelectionState selectionState);

    void goToPercentage(float f, boolean z);

    void setTextColor(int i);

    void setViewSize(int i, int i2);

    void setAdBitmap(int i, Bitmap bitmap, String str);

    void setTagIcon(Bitmap bitmap);

    void setBookMarkDrawable(Drawable drawable);

    void setBookMarkAd(AdItem adItem);

    void setSpecialPageType(String str, int i);

    /**
     * Takes a string, three ints and two flags by position alone. Callers and implementations must
     * agree on their order, because nothing here names them.
     */
    void goToPosition(String str, int i, int i2, int i3, boolean z, boolean z2);

    void goToHref(String str, int i, boolean z);

    void setDownloadProgress(String str, String str2);

    void goToChapter(String str, boolean z);

    void setNightMode(boolean z);

    /**
     * Unlike the color and drawable setters, the padding, font size, line space and title,
     * paragraph and change spacing setters return a boolean that the caller can test.
     */
    boolean setLeftPadding(float f);

    boolean isInAdRect(int i, float f, float f2);

    /**
     * drawPrevPage and drawNextPage return a boolean, while drawCurrentPage returns nothing, so
     * only the neighbour draws report a result.
     */
    boolean drawPrevPage(Canvas canvas);

    boolean matchBookNames(List<BookNameSearch> list, String str);

    int getSelectionState();

    int getLastVisibleIndex();

    /**
     * Each of the twelve on-page buttons has an is…Pressed getter, a set…Pressed setter and an
     * isIn…Rect test taking two floats. The buttons are Buy, BuySome, Baoyue, Comment, Recharge,
     * DownloadReload, Free, LocalReload, NoNetRetry, SubscribeRetry, AddBookshelf and AutoBuy, and
     * AutoBuy also has a checked state.
     */
    boolean isBuyPressed();

    boolean isBuySomePressed();

    boolean isBaoyuePressed();

    boolean isCommentPressed();

    boolean isRechargePressed();

    boolean isDownloadReloadPressed();

    boolean isFreePressed();

    boolean isLocalReloadPressed();

    boolean isNoNetRetryPressed();

    boolean isSubscribeRetryPressed();

    boolean isAddBookshelfPressed();

    boolean isAutoBuyPressed();

    boolean isAutoBuyChecked();

    Bitmap getOffscreenPageBitmap();

    boolean isDownloading();

    boolean isAtChapterEnd();

    boolean isLastChapter();

    boolean isFirstChapter();

    void recycle();

    void setTitleColor(int i);

    void setSpeechRange(int i, int i2);

    void setNoteIcon(Bitmap bitmap);

    void setWatermarkDrawable(Drawable drawable);

    void setSpeechChapterId(String str);

    void setDrawBookMark(boolean z);

    boolean setRightPadding(float f);

    boolean isSpecialPageAt(float f, float f2);

    boolean drawNextPage(Canvas canvas);

    void relayout();

    void setStatusTextColor(int i);

    void setCommentLinkColors(int i, int i2);

    void drawCurrentPage(Canvas canvas);

    void setLeftHandleDrawable(Drawable drawable);

    void setNoteText(String str);

    void setMagnifierVisible(boolean z);

    boolean setTopPadding(float f);

    boolean isInBookMarkRect(float f, float f2);

    String getSpeechText(boolean z);

    void saveProgress();

    void setLineWidth(int i);

    void setRightHandleDrawable(Drawable drawable);

    void removeDownloadProgress(String str);

    boolean setBottomPadding(float f);

    boolean isOnSelection(float f, float f2);

    void release();

    void setMarkIconDrawable(Drawable drawable);

    void setPriceInfo(String str);

    void setBold(boolean z);

    boolean isNearStart(float f);

    int hitTestHighlight(float f, float f2);

    void setTextSize(int i);

    /**
     * Takes no arguments and returns an int, unlike BookDataSource.openBook, which takes the id,
     * title and flags and returns a boolean.
     */
    int openBook();

    void setBatteryFrameDrawable(Drawable drawable);

    void setChapterDetail(String str);

    void setBuyPressed(boolean z);

    boolean setFontSize(float f);

    int startSelectionAt(float f, float f2);

    void setProgress(int i);

    void reloadHighlights();

    void setBatteryFillDrawable(Drawable drawable);

    void setCommentLinkText(String str);

    void setBuySomePressed(boolean z);

    void setStatusTextSize(float f);

    void captureSelectedText(float f, float f2);

    void setColumnCount(int i);

    void loadBookMarks();

    void setBaoyuePressed(boolean z);

    void setUnderlineHeight(float f);

    boolean isInBuyRect(float f, float f2);

    void setSearchHighlightColor(int i);

    void reloadPosition();

    void setCommentPressed(boolean z);

    boolean isAboveLine(float f);

    boolean isInBuySomeRect(float f, float f2);

    void setMaxLines(int i);

    void goToNextChapter();

    void setRechargePressed(boolean z);

    boolean isNearBottom(float f);

    boolean isInBaoyueRect(float f, float f2);

    void goToSearchResult(int i);

    void goToPrevChapter();

    void setDownloadReloadPressed(boolean z);

    boolean setLineSpace(float f);

    boolean isInCommentRect(float f, float f2);

    void setSpeechParagraph(int i);

    String getSearchKeyword();

    void setFreePressed(boolean z);

    void setBatteryLevel(float f);

    boolean isInRechargeRect(float f, float f2);

    void setSpeechOffset(int i);

    List<BookSearchResult> getSearchResults();

    void setLocalReloadPressed(boolean z);

    void setImageFrameWidth(float f);

    boolean isInDownloadReloadRect(float f, float f2);

    void setImageShadowColor(int i);

    Note getPageData();

    void setNoNetRetryPressed(boolean z);

    boolean isRightOf(float f);

    boolean isInFreeRect(float f, float f2);

    void setImageFrameColor(int i);

    boolean addBookMark();

    void setSubscribeRetryPressed(boolean z);

    void setTitlePageLineGap(float f);

    boolean isInLocalReloadRect(float f, float f2);

    void setBottom(int i);

    boolean removeBookMark();

    void setAddBookshelfPressed(boolean z);

    boolean isInTop(float f);

    boolean isInNoNetRetryRect(float f, float f2);

    void setDragMode(int i);

    boolean hasBookMark();

    void setAutoBuyPressed(boolean z);

    void setAlpha(float f);

    boolean isInSubscribeRetryRect(float f, float f2);

    Bitmap getAdBitmap(int i);

    String getTouchedNoteText();

    void setAutoBuyChecked(boolean z);

    void setRadius(float f);

    boolean isInAddBookshelfRect(float f, float f2);

    String getChapterName(int i);

    Rect getTouchedNoteRect();

    boolean isInAutoBuyRect(float f, float f2);

    /**
     * Returns whether a character was found on the adjacent page, so callers can check its
     * result.
     */
    boolean extendSelectionToAdjacentPage(boolean z);

    void reset();

    void setStartHandleVisible(boolean z);

    BookNameSearch findNameMatch(float f, float f2);

    Bitmap getTouchedImageBitmap();

    void setEndHandleVisible(boolean z);

    void clearTouchedImage();

    Rect getTouchedImageRect();

    boolean isEmpty();

    float getProgress();

    boolean isFirstPage();

    // the reader view's settings, selection and bookmark calls, by the names the view calls them

    boolean setTitleSize(float size);

    boolean setTitleSpace(float space);

    boolean setParagraphSpace(float space);

    boolean setChangeSpace(float offset);

    void setNoteTagColor(int color);

    void setHighlightColor(int color);

    void setMarkColor(int color);

    void setSelectedColor(int color);

    void setTitlePageBackgroundColor(int color);

    /**
     * The arguments run left, right, top, bottom, not in Rect's left, top, right, bottom order, so
     * passing a Rect's fields means reordering them.
     */
    void setTitlePagePadding(float left, float right, float top, float bottom);

    void setTitleDottedLineGap(float gap);

    void setCommentLinkTextSize(float size);

    void setShowStatusInfo(boolean show);

    Note getBookMark();

    /**
     * With no return value, the hit can be reported only by filling the SelectHandleHit passed in,
     * or through the view's state.
     */
    void hitSelectHandle(float x, float y, SelectHandleHit hit);

    void updateSelection(float x, float y);
}
