package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.ad.document.AdItem;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.BookNameSearch;
import com.netease.pris.book.model.Annotation2;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.CharInfo2;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.LineInfo;
import com.netease.pris.book.model.PageInfo2;
import com.netease.pris.book.model.PageInfoPair;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.book.model.SearchHit;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.DeviceUtils;
import com.netease.service.task.ServiceFacade;
import java.util.HashMap;
import java.util.List;

public class BookPageFactory implements BookPageView {
	private static final String TAG = "PrisBookPageFactory";

	private static BookPageFactory instance = null;
	private Highlight bookState2;
	private List<Annotation2> pageItems;
	private Annotation2 currentAnnotation;
	private BookDataSource bookData;
	private Paint textPaint;
	private Paint backgroundPaint;
	private AdItem adItem;

	private float lineSpacing3;
	private float firstLineIndent;
	private float brightness;
	private float lineHeight;
	private boolean nightMode;
	private boolean autoFlip;

	private Drawable leftHandle;
	private Drawable rightHandle;
	private boolean endHandleActive;
	private List<RectF> selectionRects;
	private RectF selectionBounds;
	private boolean hasSelection;

	// Page bitmaps with their urls and touch bounds, keyed by index
	private HashMap<Integer, Bitmap> bitmapMap;
	private HashMap<Integer, RectF> bitmapCache;
	private HashMap<Integer, String> labelMap;
	private int currentStyle;
	private int currentMode;
	private float hyphenWidth;

	// Touch bounds for interactive elements
	private RectF buyRect, monthRect, subscribeRect;
	private RectF loginRect, errorRect, freeRect;
	private RectF payRect, vipRect, noticeRect;
	private RectF connectRect, retryRect, exceptionRect;

	// Visibility flags for interactive elements
	private boolean isBuyShown;
	private boolean isMonthShown;
	private boolean isSubscribeShown;
	private boolean isLoginShown;
	private boolean isErrorShown;
	private boolean isFreeShown;
	private boolean isPayShown;
	private boolean isVipShown;
	private boolean isNoticeShown;
	private boolean isConnectShown;
	private boolean isRetryShown;
	private boolean isExceptionShown;
	private boolean isSelectionShown;

	private Bitmap magnifierBitmap;
	private Drawable batteryFrame;
	private Drawable batteryFill;
	private Drawable bookmarkDrawable;
	private Drawable backgroundDrawable;
	private Drawable markerDrawable;

	private boolean isEnabled = false;

	private boolean adEnabled = true;
	private boolean layoutDirty = false;
	private PageInfoPair bookState;
	int pageNumber;

	private void drawSpecialPage(Canvas canvas, PageInfo2
			currentPage, int pageType) {
		try {
			LineInfo firstLine = (LineInfo) currentPage.getLines().get(0);
			Chapter chapter = firstLine.chapter;
			String chapterId = chapter.getParagraph(0).getText();
			switch (chapter.getSpecialType()) {
			case 1:
				// Type 1 uses the buy page in display mode 2 or on a wide screen, and the detail
				// page (which also takes highlightKeyword) otherwise.
				if(BookSession.getInstance().getDisplayMode() == 2 || BookSession.getInstance().isWideScreen()){
					SpecialPageRenderer.drawChargeBuyPage(
							context, canvas, chapterId, viewWidth, viewHeight,
							isBuyShown, buyRect, isSubscribeShown, subscribeRect,
							isMonthShown, payRect, searchKeyword, isSelectionShown, monthRect, bitmapMap, labelMap, bitmapCache, nightMode);
				}else {
					SpecialPageRenderer.drawChargeDetailPage(
							context, canvas, chapterId, viewWidth, viewHeight,
							isBuyShown, buyRect, isSubscribeShown, subscribeRect,
							isMonthShown, payRect, searchKeyword, isSelectionShown, monthRect, highlightKeyword, bitmapMap, labelMap, bitmapCache, nightMode);
				}
				break;
			case 2:
				SpecialPageRenderer.drawReloadErrorPage(
						context, canvas, chapterId, viewWidth, viewHeight, isFreeShown, loginRect);
				break;
			case 3:
				SpecialPageRenderer.drawLocalErrorPage(
						context, canvas, chapterId, viewWidth, viewHeight, isNoticeShown, vipRect);
				break;
			case 5:
				SpecialPageRenderer.drawDownloadingPage(
						context, canvas, chapterId, chapter.getId(), viewWidth, viewHeight, cache);
				break;
			case 6:
				SpecialPageRenderer.drawLackMoneyPage(
						context, canvas, chapterId, viewWidth, viewHeight,
						isLoginShown, errorRect);
				break;
			case 7:
				SpecialPageRenderer.drawNoNetPage(
						context, canvas, chapterId, viewWidth, viewHeight,
						isConnectShown, noticeRect);
				break;
			case 8:
				SpecialPageRenderer.drawLoadingPage(
						context, canvas, viewWidth, viewHeight);
				break;
			case 9:
				SpecialPageRenderer.drawSubscribeFailPage(
						context, canvas, chapterId,
						context.getString(R.string.net_connect_time_out_subscribe_book_fail),
						viewWidth, viewHeight, isErrorShown, connectRect);
				break;
			case 10:
				SpecialPageRenderer.drawSubscribeFailPage(
						context, canvas, chapterId,
						context.getString(R.string.subscribe_book_fail_try_again),
						viewWidth, viewHeight, isErrorShown, connectRect);
				break;
			case 11:
				SpecialPageRenderer.drawChapterNotExistPage(
						context, canvas, viewWidth, viewHeight);
				break;
			case 12:
				SpecialPageRenderer.drawAddBookshelfPage(
						context, canvas, chapterId, viewWidth, viewHeight,
						isExceptionShown, exceptionRect);
				break;
			case 13:
				SpecialPageRenderer.drawSubscribeFailPage(
						context, canvas, chapterId,
						context.getString(R.string.str_error_have_exception),
						viewWidth, viewHeight, isErrorShown, connectRect);
				break;
			default:
				break;
			}

		} catch (Exception ex) {
			Logger.d(TAG, "drawSpecialPage err = " + ex.getMessage());
		}
	}

	private int viewWidth, viewHeight;

	private int[] indentSizes;
	private Context context;
	private HashMap<String, String> cache = new HashMap<String, String>();
	private float contentHeight;
	private float scrollY;
	private BookNameSearchCache noteRenderer;
	private String searchKeyword = "";
	private String highlightKeyword = "";

	private Chapter createPageItem(ChapterInfo page) {
		// Builds a one-paragraph placeholder chapter. Its text is null when formatPage returns
		// null. The type is 3 while loading or free, else 8.
		ChapterInfo info = bookData.formatPage(
				page, new Object[0]);
		Chapter item = new Chapter();
		Paragraph text = new Paragraph(info != null ? info.text
				: null);
		text.setKind((byte) 31);
		item.addParagraph(text);
		if (BookSession.getInstance().isLoading()
				|| BookSession.getInstance().isFree()) {
			item.setSpecialType(3);
		} else {
			item.setSpecialType(8);
		}

		return item;

	}

	@Override
	public int getLastVisibleIndex() {
		Chapter catalogItem = null;
		try {
			// Get the first line from the left page
			LineInfo firstLine = bookState.leftPage.lines.get(0);
			
			catalogItem = firstLine.chapter;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (catalogItem == null) {
			return 0;
		}
		if (catalogItem.isLoaded()) {
			return 0;
		}
		ChapterInfo m = null;
		try {
			m = bookData.getPageAt(
					catalogItem.getIndex());

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (m == null) {
			return 0;
		}
		if (m.selected) {
			return 3;
		}

		if(!DeviceUtils.isConnected(context)){
			catalogItem.setSpecialType(7);
			return 0 ;
		}

		// Three subscription sources are checked in turn: author, publisher, then cover path. The
		// first two also need a non-guest user and a non-wide screen; the cover-path check needs
		// only an unexpired record. Any match marks the chapter type 5 and returns 2.
		if(BookSession.getInstance().hasAuthor()){
			BaoyueInfo bInfo = BookDao.getBaoYue(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getAuthor());
			if(bInfo != null && !bInfo.isExpired() && !ServiceFacade.getInstance().isGuest()
					&& !BookSession.getInstance().isWideScreen()){
				catalogItem.setSpecialType(5);
				return 2;
			}
		}

		if(BookSession.getInstance().hasPublisher()){
			BaoyueInfo bInfo = BookDao.getBaoYue(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getPublisher());
			if(bInfo != null && !bInfo.isExpired() && !ServiceFacade.getInstance().isGuest()
					&& !BookSession.getInstance().isWideScreen()){
				catalogItem.setSpecialType(5);
				return 2;
			}
		}

		Logger.info(TAG,"is book bao yue:"+BookSession.getInstance().hasCoverPath());
		if(BookSession.getInstance().hasCoverPath()){
			BaoyueInfo bInfo = BookDao.getBaoYue(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getCoverPath());
			Logger.info(TAG,"baoyue is not null:"+(bInfo != null));
			if(bInfo != null && !bInfo.isExpired()){
				catalogItem.setSpecialType(5);
				return 2;
			}
		}

		if (BookSession.getInstance().isFollowing()) {
			BookKeyInfo book = BookDao.findCatalogItemByChapter(context,
					ServiceFacade.getInstance().getUserName(),
					BookSession.getInstance().getBookId(), m.author);
			if (book != null) {
				m.endWord = book.endWord;
			}

			BookLayout record = BookDao.findBookRecord(context,
					ServiceFacade.getInstance().getUserName(),
					BookSession.getInstance().getBookId());
			// m.endWord is overwritten from the stored catalog record before isLocked(m) runs, so
			// the lock check sees the stored value, not the one bookData returned.
			if (isLocked(m)
					&& (record == null || record.width != 2 || record.height != 1)) {
				if(BookSession.getInstance().isEncrypted()){
					catalogItem.setSpecialType(5);
					return 1;
				}

				catalogItem.setSpecialType(1);
				return 4;
			}
		}
		catalogItem.setSpecialType(5);
		return 2;

	}

	@Override
	public void saveNote(String title2, String value) {
		try{
			String old = cache.get(title2);
			if(old == null){
				cache.put(title2, value);
				return  ;
			}

			float value2 = Float.parseFloat(value);
			float old2 = Float.parseFloat(old);
			if(value2 >= old2){
				cache.put(title2, value);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void setHeaderText(String chapterId) {
		cache.remove(chapterId);
	}

	@Override
	public void setFontByName(String chapterIndex, int newSelection) {

		PageInfo2 leftPage = bookState.leftPage;
		if(leftPage != null && leftPage.lines != null && leftPage.lines.size() > 0 && leftPage.lines.get(0) != null){
			Chapter item = leftPage.lines.get(0).chapter;
			if(!item.isLoaded() && item.getId().equals(chapterIndex)){
				item.setSpecialType(newSelection);
			}

		}

	}

	@Override
	public void setIndent(boolean indentBuy) {
		isBuyShown = indentBuy;
	}

	@Override
	public boolean isVerticalMode() {
		return isBuyShown;
	}

	@Override
	public boolean isInRange(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getFirstLineOffset() != 1) {
			return false;
		}
		return  buyRect.contains(x, y);
	}

	@Override
	public void setShowTitle(boolean titleSubscribe) {
		isSubscribeShown = titleSubscribe;
	}

	@Override
	public boolean isPageCurlEnabled() {
		return isSubscribeShown;
	}

	@Override
	public boolean isInBounds(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getFirstLineOffset() != 1) {
			return false;
		}
		return  subscribeRect.contains(x, y);
	}

	@Override
	public void setInteractive(boolean interactionEnabled) {
		isSelectionShown = interactionEnabled;
	}

	@Override
	public boolean isAutoScroll() {
		return isSelectionShown;
	}

	@Override
	public boolean isWithinArea(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getFirstLineOffset() != 1) {
			return false;
		}
		return  monthRect.contains(x, y);
	}

	@Override
	public void setVisible(boolean textLoaded) {
		isRetryShown = textLoaded;
	}

	@Override
	public boolean isBookLoaded() {
		return isRetryShown;
	}

	@Override
	public boolean isOnPath(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getFirstLineOffset() != 1) {
			return false;
		}
		return  retryRect.contains(x, y);
	}

	@Override
	public void setTouchEnabled(boolean isLoaded) {
		isLoginShown = isLoaded;
	}

	@Override
	public boolean isChapterLoaded() {
		return isLoginShown;
	}

	@Override
	public boolean isOverlapping(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getFirstLineOffset() != 6) {
			return false;
		}
		return  errorRect.contains(x, y);
	}

	@Override
	public void setReadMode(boolean viewMode3) {
		isFreeShown = viewMode3;
	}

	@Override
	public boolean isPaginated() {
		return isFreeShown;
	}

	@Override
	public boolean containsPoint(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getFirstLineOffset() != 2) {
			return false;
		}
		return  loginRect.contains(x, y);
	}

	@Override
	public void setWrap(boolean subscrption) {
		isVipShown = subscrption;
	}

	@Override
	public boolean isTextSelectable() {
		return isVipShown;
	}

	@Override
	public boolean isVertical(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getFirstLineOffset() != 2 && bookState.leftPage.getFirstLineOffset() != 3) {
			// freeRect is accepted on both offset 2 and 3, unlike the single-offset checks around
			// it.
			return false;
		}
		return  freeRect.contains(x, y);
	}

	@Override
	public void setCenter(boolean b) {
		isNoticeShown = b;
	}

	@Override
	public boolean isHighlightEnabled() {
		return isNoticeShown;
	}

	@Override
	public boolean isBetween(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getFirstLineOffset() != 3) {
			return false;
		}
		return  vipRect.contains(x, y);
	}

	@Override
	public void setJustify(boolean b) {
		isConnectShown = b;
	}

	@Override
	public boolean isNoteVisible() {
		return isConnectShown;
	}

	@Override
	public boolean isInsideRegion(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getFirstLineOffset() != 7) {
			return false;
		}
		return  noticeRect.contains(x, y);
	}

	@Override
	public void setTopVisible(boolean aBoolean) {
		isErrorShown = aBoolean;
	}

	@Override
	public boolean isBookmarked() {
		return isErrorShown;
	}

	@Override
	public boolean isInBox(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		// Only 9 and 10 are accepted, although case 13 in drawSpecialPage draws with connectRect
		// too.
		if (bookState.leftPage.getFirstLineOffset() != 9 && bookState.leftPage.getFirstLineOffset() != 10) {
			return false;
		}
		return  connectRect.contains(x, y);
	}

	@Override
	public void setSelectable(boolean aBoolean) {
		isExceptionShown = aBoolean;
	}

	@Override
	public boolean isLandscape() {
		return isExceptionShown;
	}

	@Override
	public boolean isInCircle(float x, float y) {
		if (!bookState.hasLeft()){
		return	false;
		}
		if (bookState.leftPage.getFirstLineOffset() != 12) {
			return false;
		}
		return  exceptionRect.contains(x, y);
	}

	@Override
	public boolean isPointValid(float offsetX, float touchX) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getFirstLineOffset() != 1) {
			return false;
		}
		return  payRect.contains(offsetX, touchX);
	}

	@Override
	public void setShadow(boolean paid) {
		isPayShown = paid;
	}

	@Override
	public void setRounded(boolean monthToCharge) {
		isMonthShown = monthToCharge;
	}

	@Override
	public void setFontFamily(String keyword) {
		if(!TextUtils.isEmpty(keyword)){
			searchKeyword = keyword;
		}
	}

	@Override
	public void setUrl(String keyword) {
		if(!TextUtils.isEmpty(keyword)){
			highlightKeyword = keyword;
		}
	}


	@Override
	public boolean isFullScreen() {
		return isPayShown;
	}

	@Override
	public boolean isTwoPage() {
		return isMonthShown;
	}

	@Override
	public void setProgressDrawable(Drawable drawable) {
		batteryFrame = drawable;
	}

	@Override
	public void setCoverDrawable(Drawable drawable) {
		batteryFill = drawable;
	}

	@Override
	public Bitmap getThumbnail() {
		return magnifierBitmap;

	}

	@Override
	public boolean setSaved(boolean savedBookmark) {
		if (savedBookmark) {
			List<LineInfo> lineItems = ((PageInfo2) bookState.leftPage
					.getLastChapter().getPages().get(
							bookState.leftPage.index + 1)).lines;
			boolean isFound = false;
			for (LineInfo li : lineItems) {
				Paragraph item = li.chapter.getParagraph(li.paragraphIndex);
				int count = item.getCharCountTotal();
				// Paragraphs with no characters are skipped, so the match can fall on a later
				// line.
				if (count == 0) {
					continue;

				}
				int j = li.charStart;
				while (j <= li.charEnd) {

					final CharInfo2 ci = item.getChar(j);
					if (!ci.isPrintable()) {
						j++;
						continue;
					}
					bookState2.endParagraph = li.paragraphIndex;
					bookState2.endWord = ci.index;
					bookState2.endOffset = j;
					isFound = true;
					break;
				}
				if (isFound) {
					break;

				}

			}

			return isFound;
		}
		List<LineInfo> lineItems = ((PageInfo2) bookState.leftPage
				.getLastChapter().getPages().get(
						bookState.leftPage.index - 1)).lines;
		boolean isFound = false;
		for (int i = lineItems.size() - 1; i >= 0; i--) {
			LineInfo lineInfo = lineItems.get(i);
			Paragraph item = lineInfo.chapter
					.getParagraph(lineInfo.paragraphIndex);
			int count = item.getCharCountTotal();
			if (count == 0) {
				continue;
			}
			int j = lineInfo.charEnd;
			while (j >= lineInfo.charStart) {
				final CharInfo2 ci = item.getChar(j);
				if (!ci.isPrintable()) {
					j--;
					continue;
				}
				bookState2.beginParagraph = lineInfo.paragraphIndex;
				bookState2.beginWord = ci.index;
				bookState2.beginOffset = j;
				isFound = true;
				break;
			}
			if (isFound) {
				break;

			}

		}
		return isFound;

	}

	

	@Override
	public void setDirty(boolean addBookMark) {
		showHeader = addBookMark;

	}

	@Override
	public void setLocked(boolean bLock) {
		showEndHandle = bLock;
	}

	@Override
	public void setTitle(String bookId) {
		this.bookId = bookId;
	}

	@Override
	public void setRadius(float brightness) {
		this.brightness = brightness;

	}

	@Override
	public void setMargins(int leftHorizontal, int topVertical) {
		indentSizes[0] = leftHorizontal;
		indentSizes[1] = topVertical;
	}

	private String bookId;
	boolean showHeader = true;
	boolean showEndHandle = true;

	@Override
	public void drawPageImage(int pageIndex, Bitmap bmp, String url) {
		// A null bitmap removes the entry from both bitmapMap and labelMap, so the two maps keep
		// the same keys. Nothing is stored while bitmapMap is null.
		if (bitmapMap != null) {
			if (bmp == null) {
				bitmapMap.remove(pageIndex);
				labelMap.remove(pageIndex);
			}else{
				bitmapMap.put(pageIndex, bmp);
				labelMap.put(pageIndex, url);
			}
		}
	}

	@Override
	public boolean isDownloading() {
		Chapter item = null;
		PageInfo2 leftPage = null;
		try {
			leftPage = bookState.leftPage;
			item = leftPage.lines.get(0).chapter;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (item == null) {
			return false;
		}
		if (item.getSpecialType() == 0) {
			if (leftPage.isAtStart()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isOffline() {
		Chapter item = null;
		PageInfo2 leftPage = null;
		try {
			leftPage = bookState.leftPage;
			item = leftPage.lines.get(0).chapter;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (item == null) {
			return false;
		}
		if (item.getSpecialType() == 0) {
			if (leftPage.isAtEnd()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Bitmap getPageBitmap(int pageIndex) {
		if (bitmapMap != null && bitmapMap.containsKey(pageIndex)) {
			return bitmapMap.get(pageIndex);
		}

		return null;
	}

	@Override
	public boolean onTouchEvent(int pageIndex, float x, float y) {
		boolean find = false;
		do {
			if (!bookState.hasLeft()){
				break;
			}
			if (bookState.leftPage.getFirstLineOffset() != 1) {
				break;
			}

			find = true;
		} while (false);

		boolean hit = false;
		if (find) {
			if (bitmapCache != null
					&& bitmapCache.containsKey(pageIndex)) {
				RectF rect = bitmapCache
						.get(pageIndex);
				if (rect != null) {
					hit = rect.contains(x, y);
				}
			}
		}
		return hit;

	}

	void updateChapterSearch(Chapter book) {
		if (book == null) {
			return;
		}
		List<SearchHit> hits = book.getSearchHits();
		// A chapter with no search hits starts no search.
		if (hits == null || hits.size() <= 0) {
			return;
		}
		// Reuses results already searched for this chapter instead of starting a new search.
		if(noteRenderer.isSearched(book.getId())){
			noteRenderer.fillBookNames(hits);
		}else{
			noteRenderer.requestSearch(hits, book.getId());
		}
	}


	@Override
	public boolean matchBookNames(
			List<BookNameSearch> result, String chapterIndex) {
		boolean searched = false;
		do {
			if (result == null || chapterIndex == null) {
				break;
			}

			noteRenderer.cacheSearchResults(result, chapterIndex);
			if (bookState.hasLeft()) {
				Chapter item = bookState.leftPage
						.getFirstChapter();
				if (chapterIndex.equals(item.getId())) {
					noteRenderer.fillBookNames(item.getSearchHits());
					return true;
				}

			}
			Chapter rightItem = findCachedChapter(chapterIndex);
			if (rightItem != null) {
				noteRenderer.fillBookNames(rightItem.getSearchHits());
			}
		} while (false);

		return searched;

	}

	@Override
	public BookNameSearch findNameMatch(float x, float y) {

		return noteRenderer.findSearchAt(x, y);
	}

	@Override
	public String getChapterName(int chapterIndex) {
		ChapterInfo m = null;
		try {
			m = bookData.getNextPage(chapterIndex);
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
		if (m == null) {
			return "false";
		}
		if (m.selected) {
			return "false";
		}

		if(!DeviceUtils.isConnected(context)){
			return "false";
		}

		if(BookSession.getInstance().hasAuthor()){
			BaoyueInfo bInfo = BookDao.getBaoYue(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getAuthor());
			if(bInfo != null && !bInfo.isExpired() && !ServiceFacade.getInstance().isGuest()
					&& !BookSession.getInstance().isWideScreen()){
				return "false";
			}
		}

		if(BookSession.getInstance().hasPublisher()){
			BaoyueInfo bInfo = BookDao.getBaoYue(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getPublisher());
			if(bInfo != null && !bInfo.isExpired() && !ServiceFacade.getInstance().isGuest()
					&& !BookSession.getInstance().isWideScreen()){
				return "false";
			}
		}

		if(BookSession.getInstance().hasCoverPath()){
			BaoyueInfo bInfo = BookDao.getBaoYue(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getCoverPath());
			if(bInfo != null && !bInfo.isExpired()){
				return "false";
			}
		}

		if (BookSession.getInstance().isFollowing()) {
			BookKeyInfo book = BookDao.findCatalogItemByChapter(context,
					ServiceFacade.getInstance().getUserName(),
					BookSession.getInstance().getBookId(), m.author);
			if (book != null) {
				m.endWord = book.endWord;
			}

			BookLayout record = BookDao.findBookRecord(context,
					ServiceFacade.getInstance().getUserName(),
					BookSession.getInstance().getBookId());
			if (isLocked(m)
					&& (record == null || record.width != 2 || record.height != 1)) {
				return BookSession.getInstance().isEncrypted() ? m.author : "false";
			}
		}

		return "false";
	}

	@Override
	public boolean isPlaying() {
		return bookData.getNextPage(bookState.getLeftLastChapterIndex()) == null;
	}

	@Override
	public boolean isMenuShown() {
		return bookData.getPrevPage(bookState.getLeftChapterIndex()) == null;
	}
}
