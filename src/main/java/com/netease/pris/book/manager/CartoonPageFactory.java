/*
 * Turns the chapters of an image book, read through a BookDataSource that is here a CartoonParser,
 * into screen pages and draws them. Each chapter is fetched, checked for access, laid out into
 * LineSegments and cached by its id. It is then spread over three PageInfo slots: previous,
 * current and next. A neighbour slot that still equals currentPosition has not been filled yet, so
 * drawNextPage and drawPreviousPage fill it on demand and turnTo* rotate the three slots. An image
 * page is either fitted to the view or drawn through a zoom/pan matrix clamped to scrollBounds.
 * Chapters that cannot be shown get a status-coded page, whose button rectangles the hit* methods
 * test.
 */
package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.netease.Log.Logger;
import com.netease.cache.SoftCache;
import com.netease.juvpris.R;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.LineSegment;
import com.netease.pris.book.model.Note;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.sync.ProgressData;
import com.netease.service.task.ServiceFacade;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartoonPageFactory {
	
	private Context context;
	
	private BookDataSource dataSource;
	/**
	 * View size in pixels. Both are 0 until setViewSize runs, and in that state fillPageRange can
	 * add no line of positive height.
	 */
	private float viewWidth, viewHeight;
	/**
	 * Text handed to the charge page; updateBuyHint rewrites it before every status-page draw.
	 */
	private String buyHint = "";
	
	/**
	 * The three page slots. When previousPosition or nextPosition equals currentPosition, that
	 * neighbour is not prepared, and drawPreviousPage/drawNextPage load and fill it before use.
	 */
	private PageInfo currentPosition;
	private PageInfo previousPosition;
	private PageInfo nextPosition;
	/**
	 * pageMatrix is rebuilt as the fit-to-view transform on each unzoomed draw; drawMatrix starts
	 * as a copy of it and then collects the zoom and pan steps while zoomed.
	 */
	private Matrix pageMatrix;
	private Matrix drawMatrix;
	/**
	 * pendingScale is a factor accepted by zoom but not yet applied to drawMatrix (0 means none);
	 * zoomScale is the running product of accepted factors, kept within 0.5 to 3.0.
	 */
	private float pendingScale;
	private float zoomScale;
	/**
	 * Screen rectangle covered by the scaled bitmap after the last draw of currentPosition;
	 * panning is clamped against it.
	 */
	private RectF scrollBounds;
	private PointF scaleCenter;
	/**
	 * startPoint is the touch position already applied to drawMatrix, touchPoint the newest one;
	 * their difference is the pan done on the next zoomed draw.
	 */
	private PointF startPoint, touchPoint;
	
	/**
	 * The hit* methods test touch points against these rectangles; most are also handed to
	 * SpecialPageRenderer together with the status page they belong to.
	 */
	private RectF typeOneRect;
	private RectF typeOneExtraRect;
	private RectF typeOneBuyRect;
	private RectF typeTwoRect;
	private RectF typeThreeRect;
	private RectF typeSevenRect;
	private RectF typeTwelveRect;
	private RectF typeOneAltRect;
	/**
	 * Pressed flags set through the set*ButtonPressed methods; most are passed to
	 * SpecialPageRenderer next to their rectangle.
	 */
	private boolean pageFlagOne, pageFlagTwo, pageFlagThree, pageFlagFour, 
			pageFlagFive, pageFlagSix, pageFlagSeven, pageFlagEight;
	
	private Paint linePaint;
	private Paint textPaint;
	
	/**
	 * Laid-out chapter contents keyed by chapter id, which is ChapterInfo.author; fetchPage copies
	 * that id into the content, so lookups and inserts use the same key.
	 */
	private SoftCache<String, BookContent> chapterCache;
	/**
	 * Chapter ids whose CartoonChapterLoadTask has been started; loadPage checks it so one chapter
	 * never gets two tasks at once.
	 */
	HashMap<String, CartoonChapterLoadTask> pendingLoads;
	/**
	 * In-memory annotations filled by flushRecord; hasBookmark consults only this, not the
	 * database.
	 */
	private AnnotationManager readingRecord;	
	
	private int backgroundColor;
	private float textSize;
	private float lineHeight;
	private int textColor;
	/**
	 * Added to every text line height built by layoutPage; a change affects only lines laid out
	 * afterwards.
	 */
	private float extraSpacing;
	
	HashMap<String, String> pageExtras = new HashMap<String, String>();
	
	/**
	 * Builds every mutable helper object; the data source stays null until openBook, so openBook
	 * must come before paging or drawing.
	 */
	public CartoonPageFactory(Context context) {
		this.context = context;
		
		viewWidth = viewHeight = 0.0f;
		
		buyHint = "";
		
		currentPosition = new PageInfo();
		previousPosition = new PageInfo();
		nextPosition = new PageInfo();
		pageMatrix = new Matrix();
		drawMatrix = new Matrix();
		pendingScale = 0.0f;
		zoomScale = 1.0f;
		scrollBounds = new RectF();
		scaleCenter = new PointF();
		startPoint = new PointF();
		touchPoint = new PointF();
		typeOneRect = new RectF();
		typeOneExtraRect = new RectF();
		typeOneBuyRect = new RectF();
		typeTwoRect = new RectF();
		typeThreeRect = new RectF();
		typeSevenRect = new RectF();
		typeTwelveRect = new RectF();
		typeOneAltRect = new RectF();
		pageFlagOne = pageFlagTwo = pageFlagThree = 
		pageFlagFour = pageFlagFive = pageFlagSix = pageFlagSeven = 
				pageFlagEight = false;
		
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		
		chapterCache = new SoftCache<String, BookContent>();
		pendingLoads = new HashMap<String, CartoonChapterLoadTask>();
		readingRecord = new AnnotationManager();
		
	}
	
	/**
	 * Closes the source, then drops most fields to null. Afterwards any method that reaches
	 * currentPosition, the matrices or the caches throws NullPointerException, so the instance is
	 * not reusable.
	 */
	public void reset() {
		close();
		dataSource = null;
		viewWidth = viewHeight = 0.0f;
		pendingScale = 0.0f;
		zoomScale = 1.0f;
		buyHint = "";
		currentPosition = null;
		previousPosition = null;
		nextPosition = null;
		pageMatrix = null;
		drawMatrix = null;
		scrollBounds = null;
		typeOneRect = null;
		typeOneExtraRect = null;
		typeOneBuyRect = null;
		typeTwoRect = null;
		typeThreeRect = null;
		typeSevenRect = null;
		typeTwelveRect = null;
		typeOneAltRect = null;
		pageFlagOne = pageFlagTwo = pageFlagThree =
				pageFlagFour = pageFlagFive = pageFlagSix = pageFlagSeven = 
				pageFlagEight = false;
		chapterCache = null;
		pendingLoads = null;
		readingRecord = null;
		context = null;
	}
	
	/**
	 * Empties the chapter cache and the in-flight set. Tasks already started are not stopped here,
	 * only forgotten.
	 */
	private void clearCaches() {
		chapterCache.clear();
		pendingLoads.clear();
		if (readingRecord != null)
			readingRecord.clear();
		
	}
	
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	/**
	 * Returns whether the value changed; an equal value leaves the state untouched. Already built
	 * segments keep their old height until layoutPage runs again.
	 */
	public boolean setExtraSpacing(float extraSpacing) {
		if (this.extraSpacing == extraSpacing)
			return false;
		this.extraSpacing = extraSpacing;
		return true;
	}
	
	/**
	 * Same contract as setExtraSpacing: true only when the size changes. The size feeds
	 * applyTextStyle on the next layout.
	 */
	public boolean setTextSize(float textSize) {
		if (this.textSize == textSize)
			return false;
		this.textSize = textSize;
		return true;
	}
	
	/**
	 * Both paints take the colour at once, so the next text draw uses it without a relayout.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		linePaint.setColor(textColor);
		textPaint.setColor(textColor);		
	}
	
	/**
	 * Accepts a factor only if the running zoom stays within 0.5 to 3.0. For example, with
	 * zoomScale 2.0, a factor of 1.6 gives 3.2, which is rejected and clears pendingScale. A
	 * factor of 1.25 gives 2.5, which is accepted, and drawPage applies 1.25 on the next zoomed
	 * draw.
	 */
	public void zoom(float scale) {
		float newScale = scale * zoomScale;
		if (newScale < 0.5f || newScale > 3.0f) {
			pendingScale = 0.0f;
		} else {
			pendingScale = scale;
			zoomScale = newScale;
		}
	}
	
	/**
	 * Exact float compare: any accepted factor that does not bring the product back to exactly 1.0
	 * keeps the page zoomed.
	 */
	public boolean isZoomed() {
		return zoomScale != 1.0f;
	}
	
	public boolean isZoomedOut() {
		return zoomScale < 1.0f;
	}
	
	/**
	 * The next unzoomed draw resets the centre to the middle of the view, so this only matters
	 * while zoomed.
	 */
	public void setScaleCenter(float x, float y) {
		scaleCenter.set(x, y);
	}
	
	/**
	 * Only the running zoom is reset; the next drawPage sees 1.0 and rebuilds the fit-to-view
	 * matrix, which also replaces drawMatrix.
	 */
	public void resetZoom() {
		zoomScale = 1.0f;
	}
	
	/**
	 * Both points are set equal, so the next zoomed draw sees no pan until onTouchMove moves
	 * touchPoint.
	 */
	public void onTouchDown(float x, float y) {
		startPoint.set(x, y);
		touchPoint.set(x, y);
	}
	
	public void onTouchMove(float x, float y) {
		touchPoint.set(x, y);
	}
	
	/**
	 * Returns a chapter's laid-out content, or null. Unless lazyLoad is set, the cache is checked
	 * first. On a miss with tryNetwork set, it starts a background CartoonChapterLoadTask (at most
	 * one per chapter id) and returns null. Without tryNetwork, it fetches, lays out and caches
	 * the chapter on the calling thread. For example, openBook passes (true, false): it skips the
	 * cache and loads at once. Any exception is logged and yields null.
	 */
	private BookContent loadPage(ChapterInfo chapter, 
			boolean lazyLoad, boolean tryNetwork) {
		if (chapter == null)
			return null;
		BookContent pageContent = null;
		if (!lazyLoad) {
			pageContent = getCachedPage(chapter.author);
		}
		if (pageContent == null) {
			try {
				if (tryNetwork) {
					if (!pendingLoads.containsKey(chapter.author)) {
						CartoonChapterLoadTask task = new CartoonChapterLoadTask(this);
						task.execute(chapter);
						pendingLoads.put(chapter.author, task);
					}
				} else {
					// allowSpecial is true, so a locked or missing section still comes back as a
					// placeholder page rather than null.
					pageContent = fetchPage(chapter, true);
					layoutPage(pageContent);
					cachePage(pageContent);
					// A synchronous load supersedes any earlier background request for the same
					// id.
					pendingLoads.remove(chapter.author);
				}
			} catch (Exception e) {
				pageContent = null;
				Logger.error("CartoonPageFactory", "loadChapter idref = " + chapter.author
						+ " error : " + e.getMessage());
				e.printStackTrace();
			}
		}
		return pageContent;
	}
	
	/**
	 * Resizes only when a dimension really changed. The current chapter is laid out again and
	 * refilled from the paragraph and offset of its first line, so the reader stays at the same
	 * spot. Both neighbour slots are reset to unprepared. Neighbour chapters are taken from the
	 * cache (and relaid out) or requested in the background.
	 */
	public void setViewSize(int width, int height) {
		if (viewWidth == width && viewHeight == height)
			return;
		viewWidth = width;
		viewHeight = height;		
		
		//adjust layout
		if (currentPosition.hasPages()) {
			// Collects the chapters to keep: current plus whichever neighbours are already in
			// memory.
			List<BookContent> chapters = new ArrayList<BookContent>();
			BookContent pageContent = currentPosition.getFirstChapter();
			//relayout
			layoutPage(pageContent);
			fillPageRange(pageContent, currentPosition,
					currentPosition.getFirstPage().paragraphIndex,
					currentPosition.getFirstPage().startOffset,
					viewHeight);
			// Equal neighbour slots mark them unprepared, forcing a refill at the new height
			// before they are shown.
			previousPosition.copyFrom(currentPosition);
			nextPosition.copyFrom(currentPosition);
			chapters.add(pageContent);
			
			//update caches
			BookContent nearContent = loadPage(dataSource.getPrevPage(pageContent.getCurrentChapter()), false, true);
			if (nearContent != null) {
				layoutPage(nearContent);
				chapters.add(nearContent);
			}
			nearContent = loadPage(dataSource.getNextPage(pageContent.getCurrentChapter()), false, true);
			if (nearContent != null) {
				layoutPage(nearContent);
				chapters.add(nearContent);
			}
			// cachePages clears first, so afterwards the cache holds only the current chapter and
			// its loaded neighbours.
			cachePages(chapters);
		}
	}
	
	/**
	 * Saves the current spot in the book record. The BookLayout fields are used as follows: text
	 * holds the chapter id, startPage the chapter index, endPage the paragraph, pageIndex the
	 * start offset and totalLength the save time. spacing and scale get index over total, e.g.
	 * chapter 5 of 20 gives 0.25. Nothing is saved without pages or a book id.
	 */
	public void saveReadingRecord() {
		if (!currentPosition.hasPages() || BookSession.getInstance().getBookId() == null)
			return;
		String accountUuid = ServiceFacade.getInstance().getUserName();
		String parentUuid = BookSession.getInstance().getBookId();		
		boolean bNewRecord = false;
		BookLayout bookRecord = BookDao.findBookRecord(context, accountUuid, parentUuid);
		if (bookRecord == null) {
			bookRecord = new BookLayout();
			// A new record starts with createTime 0; an existing one keeps its stored createTime.
			bookRecord.createTime = 0;
			bNewRecord = true;
		}
		bookRecord.text = currentPosition.getFirstChapter().getId();
		bookRecord.startPage = currentPosition.getFirstChapter().getCurrentChapter();
		bookRecord.endPage = currentPosition.getFirstPage().paragraphIndex;
		bookRecord.pageIndex = currentPosition.getFirstPage().startOffset;
		bookRecord.totalLength = System.currentTimeMillis();
		bookRecord.spacing = (float)bookRecord.startPage / dataSource.getPageTotal();
		bookRecord.scale = bookRecord.spacing;
		if (bNewRecord) {
			BookDao.insertBookRecord(context, accountUuid, parentUuid, bookRecord);
		}
		else
			BookDao.updateBookRecord(context, accountUuid, parentUuid, bookRecord, true);
	}	
	/**
	 * 关闭
	 */
	public void close() {
		// Releases the data source and empties both caches and the annotations; the factory itself
		// stays usable, since the fields are not nulled.
		if (dataSource != null)
			dataSource.close();
		clearCaches();
	}
	
	/**
	 * 打开文件
	 */
	public boolean openBook() {
		// Opens the session's book and places the reader. The start position comes from the
		// session's pending layout, which is consumed, or else from the stored record. A negative
		// chapter index means look the chapter up by id; an unknown chapter falls back to the
		// first page at offset 0. The chapter is loaded on this thread. Its neighbours are only
		// requested in the background. Annotations are loaded even when the open fails. Returns
		// true only if content was loaded and no exception occurred.
		boolean bSuccess = false;
		try {
			dataSource = new CartoonParser();
			String bookPath = BookSession.getInstance().getBookPath();
			Logger.info("CartoonPageFactory", "book path = " + bookPath
					+ " book name = " + BookSession.getInstance().getBookName());
			int chapterIndex = 0;
			int paragraphIndex = 0;
			String idref = null;
			int wordIndex = 0;
			BookLayout record = BookDao.findBookRecord(context, 
					ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getBookId());
			String token = null;
			// A decryption key exists only when the stored record carries both title and author;
			// otherwise the source gets null.
			if (record != null && record.title != null
					&& record.author != null) {
				token = BookDao.decrypt(record.title, BookSession.getInstance().getBookId(), record.author);
			}
			dataSource.openBook(bookPath, token, 
					BookSession.getInstance().getBookId(), false, false);
			BookSession.getInstance().setAltFileName(dataSource.getBookId());
			BookSession.getInstance().setBookInfo(dataSource.getCurrentBook());
			
			if (BookSession.getInstance().getLayout() != null) {
				idref = BookSession.getInstance().getLayout().text;
				chapterIndex = BookSession.getInstance().getLayout().startPage;
				paragraphIndex = BookSession.getInstance().getLayout().endPage;
				wordIndex = BookSession.getInstance().getLayout().pageIndex;
				BookSession.getInstance().clearLayout();
			} else if (record != null && record.text != null 
					&& record.text.length() > 0) {
				idref = record.text;
				chapterIndex = record.startPage;
				paragraphIndex = record.endPage;
				wordIndex = record.pageIndex;
			}
			
			ChapterInfo chapter = null;
			if (chapterIndex < 0)
				chapter = dataSource.getPageByName(idref);
			else 
				chapter = dataSource.getPageAt(chapterIndex);
			if (chapter == null) {
				chapter = dataSource.getPageAt(0);
				paragraphIndex = 0;
				wordIndex = 0;
			}
			// lazyLoad true skips the cache and tryNetwork false loads now, so the first page is
			// ready on return.
			BookContent pageContent = loadPage(chapter, true, false);
			if (pageContent != null) {
				fillPageRange(pageContent, currentPosition, paragraphIndex, wordIndex, viewHeight);
				previousPosition.copyFrom(currentPosition);
				nextPosition.copyFrom(currentPosition);
			
				//prefetch content
				loadPage(dataSource.getNextPage(pageContent.getCurrentChapter()), true, true);
				loadPage(dataSource.getPrevPage(pageContent.getCurrentChapter()), true, true);
				bSuccess = true;
			} 
			flushRecord();
		
		} catch (Exception e) {
			Logger.error("CartoonPageFactory", "openBook = " + e.toString());
			e.printStackTrace();
		}
		return bSuccess;
	}
	
	/**
	 * Loads a chapter's section if access rules allow it. For followed books, the stored catalog
	 * item overwrites the chapter's flags. A chapter with endLine 1 and endWord other than 2 is
	 * then shown only if the book record has width 2 and height 1. Example: vip 1, pay 0 with a
	 * record of width 2 and height 1 is shown; without the record it is blocked. A valid package
	 * entry can then unlock it, and so can a valid author entry for a non-guest user. A blocked or
	 * missing section becomes a placeholder when allowSpecial is set.
	 */
	BookContent fetchPage(ChapterInfo chapter, boolean allowSpecial) throws IOException{
		boolean bCanShow = true;		
		if (BookSession.getInstance().isFollowing()) {
			BookKeyInfo bookKey = BookDao.findCatalogItem(context, 
					ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getBookId(), 
					chapter.author);
			if (bookKey != null) {
				// the chapter's vip flag and pay state are held in its stored catalog item
				chapter.endLine = bookKey.vip;
				chapter.endWord = bookKey.payStatus;
			}
			BookLayout bookRecord = BookDao.findBookRecord(context, 
					ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getBookId());
			if (isSpecialChapter(chapter)) {
				 bCanShow = bookRecord != null 
					   && bookRecord.width == 2
					   && bookRecord.height == 1;				
			} else
				bCanShow = true;	
		}
		if (!bCanShow && BookSession.getInstance().hasBaoyueInfo()) {
			BaoyueInfo baoyueInfo = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(), 
					BookSession.getInstance().getBaoyueId());
			if (baoyueInfo != null && !baoyueInfo.isExpired())
				bCanShow = true;
		}		
		if (!bCanShow && BookSession.getInstance().hasAuthor()) {
			BaoyueInfo baoyueInfo = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(), 
					BookSession.getInstance().getAuthor());
			if (baoyueInfo != null && !baoyueInfo.isExpired())
				bCanShow = !ServiceFacade.getInstance().isGuest();
		}
		BookContent pageContent = null;
		if (bCanShow) {
		    pageContent = dataSource.findSection(chapter);
		}
		if (pageContent == null && allowSpecial) {
			pageContent = createSpecialPage(chapter);
		}
		if (pageContent != null) {
			// Stamping the id and index makes the content findable in chapterCache and lets
			// callers ask for its neighbours.
			pageContent.setId(chapter.author);
			pageContent.setCurrentChapter(chapter.chapterIndex);
		}
		return pageContent;
	}
	/**
	 * Full decode, sized by the data source from the given view bounds; may return null, which
	 * callers check.
	 */
	private Bitmap decodeBitmap(String path, float width, float height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;
		return dataSource.loadBitmap(path, width, height, opt);
	}	
	/**
	 * Locked means flagged with endLine 1 and not marked paid with endWord 2.
	 */
	private boolean isSpecialChapter(ChapterInfo chapter) {
		return chapter.endLine == 1 && chapter.endWord != 2;
	}
	
	/**
	 * Reads only the image bounds and shrinks them to fit the view, keeping the aspect ratio; a
	 * smaller image keeps its own size. Example: a 1600x1200 image in an 800x1000 view gives
	 * ratios 2.0 and 1.2. Width wins, giving 800x600. A 400x300 image stays 400x300.
	 */
	private LineSegment computePageSize(String path, float width, float height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		dataSource.loadBitmap(path, width, height, opt);
		float ratioWidth = opt.outWidth / width;
		float ratioHeight = opt.outHeight / height;
		float outWidth = opt.outWidth;
		float outHeight = opt.outHeight;
		if (ratioWidth > 1.0f || ratioHeight > 1.0f) {
			if (ratioWidth > ratioHeight) {
				outHeight /= ratioWidth;
				outWidth = width;
			} else {
				outWidth /= ratioHeight;
				outHeight = height;
			}
		}
		// The fitted size goes into the width and height slots of the segment, so fillPageRange
		// measures the image page by its fitted height.
		return new LineSegment(0, 0, 0, 0, 0, outWidth, outHeight, 0, 0, 0);
	}
	/**
	 * Splits content into LineSegments, replacing the old ones. Status 0 content is an image page:
	 * its first paragraph's title is the image path and gets one segment of fitted size. Other
	 * contents are text, wrapped within the view width minus 16dp side margins; paragraph types
	 * outside the listed cases get no segments. Null input is ignored.
	 */
	void layoutPage(BookContent item) {
		if (item == null)
			return;
		TextBlock para;
		int i, j;
		if (item.getStatus() == 0) {
			
			if (item.getChapterCount() > 0) {
				para = item.getChapter(0);
				para.clearSegments();
				LineSegment lineInfo = computePageSize(para.getTitle(), viewWidth, viewHeight);
				lineInfo.paragraphIndex = para.index;
				lineInfo.setContent(item);
				para.addSegment(lineInfo);				
			}
			
		} else {
			float startX, startY, w;
			startX = DensityUtil.dpToPx(context, 16);
			startY = DensityUtil.dpToPx(context ,42);
			float maxWidth = viewWidth - 2 * startX;
			int startPos = 0;
			LineSegment lineInfo;
			for (i = 0; i < item.getChapterCount(); i++) {
				para = item.getChapter(i);
				para.clearSegments();
				float wordWidth[] = null;
				// Sets the typeface and size for this paragraph type and refreshes lineHeight,
				// which the segments below read.
				applyTextStyle(para.getType());
				switch (para.getType()) {
				case 0:
				case 15:
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
					if (para.getText() != null && para.getText().length() > 0) {
						wordWidth = new float[para.getText().length()];
						textPaint.getTextWidths(para.getText(), wordWidth);
						
						startPos = 0;
						w = 0;
						
						// Greedy wrap by glyph width. With maxWidth 300 and five glyphs of 100,
						// glyphs 0 to 2 fill 300 and glyph 3 would make 400. So segment 0..2 is
						// closed, and glyph 3 starts a new line with w 100.
						for (j = 0; j < wordWidth.length; j++) {
							if (w + wordWidth[j] > maxWidth) {
								lineInfo = new LineSegment(startPos, j -1, i, startX, startY, w, lineHeight + extraSpacing, 0, 0, 0);
								if (startPos == 0)
									lineInfo.setParagraphStart(true);
								lineInfo.setContent(item);
								para.addSegment(lineInfo);
								startPos = j;
								w = wordWidth[j];
							} else {
								w += wordWidth[j];
							}
						}		
						// The tail left after the loop becomes the last line; only a line starting
						// at offset 0 is marked as a paragraph start.
						if (w > 0) {
							lineInfo = new LineSegment(startPos, wordWidth.length - 1, i, startX, startY, w, lineHeight + extraSpacing, 0, 0, 0);
							if (startPos == 0)
								lineInfo.setParagraphStart(true);
							lineInfo.setContent(item);
							para.addSegment(lineInfo);
						}
					} else {
						// An empty paragraph still takes one line height, keeping blank lines
						// visible in the page fill.
						lineInfo = new LineSegment(0, 0, i, startX, startY, 0, lineHeight + extraSpacing, 0, 0, 0);
						lineInfo.setContent(item);
						para.addSegment(lineInfo);
					}
					break;
				
				}
			}
		}
			
	}
	
	/**
	 * Keyed by the id set in fetchPage; null is ignored so failed loads leave no entry.
	 */
	void cachePage(BookContent content) {
		if (content == null)
			return;
		chapterCache.put(content.getId(), content);
	}
	
	/**
	 * A null id gives null without touching the cache.
	 */
	private BookContent getCachedPage(String idref) {
		return idref == null ? null : chapterCache.get(idref);
	}
	
	/**
	 * Replaces the whole cache with the given list; null leaves it empty.
	 */
	private void cachePages(List<BookContent> chapters) {
		chapterCache.clear();
		if (chapters != null) {
			for (BookContent chapter : chapters) {
				cachePage(chapter);
			}
		}
	}
	
	/**
	 * True when the current page shows status content (any status other than 0) rather than an
	 * image page; any exception gives false.
	 */
	public boolean isCurrentLoaded() {
		boolean bCurPrepared = false;
		try {
			if (currentPosition.hasPages()
					&& currentPosition.getChapterStatus() != 0) {
				bCurPrepared = true;
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bCurPrepared;
	}
	
	/**
	 * Looks up the current chapter by index and formats it; null when there are no pages or no
	 * formatted entry.
	 */
	public String getChapterName() {
		String chapterName = null;
		if (currentPosition.hasPages()) {
			ChapterInfo ref = dataSource.getPageAt(currentPosition.getFirstChapter().getCurrentChapter());
			ref = dataSource.formatPage(ref, new Object[0]);
			if (ref != null)
				chapterName = ref.title;
		}
		return chapterName;
	}
	
	/**
	 * Reads currentPosition without a hasPages check, so it expects a filled current page.
	 */
	public String getCurrentTocChapterId() {
		ChapterInfo ref = dataSource.getPageAt(currentPosition.getFirstChapter().getCurrentChapter());
		ref = dataSource.formatPage(ref, new Object[0]);
		if (ref != null)
			return ref.author;
		return null;
	}
	
	public int getChapterIndex() {
		ChapterInfo ref = dataSource.getPageAt(currentPosition.getFirstChapter().getCurrentChapter());
		ref = dataSource.formatPage(ref, new Object[0]);
		if (ref != null)
			return ref.chapterIndex;
		return -1;
	}
	
	/**
	 * Writes the current image page as PNG at quality 100, decoding the bitmap if it is missing or
	 * recycled and keeping it on the paragraph. Returns true only after flush and close succeed;
	 * when writing fails the finally block closes the stream, and after a clean close the null
	 * reference keeps it from being closed twice.
	 */
	public boolean saveCurrentPage(String path) {
		if (!currentPosition.hasPages())
			return false;
		boolean result = false;
		TextBlock textBlock = currentPosition.getFirstPage().content.getChapter(0);
		Bitmap curBitmap = textBlock.getBitmap();
		if (curBitmap ==  null || curBitmap.isRecycled()) {
			curBitmap = decodeBitmap(textBlock.getTitle(),
					viewWidth, viewHeight);
			if (curBitmap != null)
				textBlock.setBitmap(curBitmap);
		}
		if (curBitmap != null) {
			FileOutputStream bos = null;
			try {
				bos = new FileOutputStream(path, false);
				curBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
				result = true;
				bos = null;
			} catch (Exception e) {
				Logger.error("CartoonPageFactory", "saveCurrentPage error = " + e.getMessage());
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}	
			}
		}
		return result;
	}
	
	public void drawPage(Canvas c) {
		drawPage(c, currentPosition);
	}

	/**
	 * Fills the background, then draws either a status page or the image. When not zoomed, the
	 * image is fitted and centred. Example: a 800x1200 bitmap in a 1080x1920 view scales by 1.35
	 * (smaller than 1.6), giving height 1620. That leaves translateY 150. When zoomed, the pan
	 * since the last draw is applied, or else the pending scale. A null position means the current
	 * one.
	 */
	private void drawPage(Canvas c, PageInfo position) {
		if (c == null)
			return;
		if (position == null)
			position = currentPosition;
		c.drawColor(backgroundColor);
		if (!position.hasPages()) {
			return;
		}
		// Any status other than 0 is drawn as a status page; buyHint is refreshed first because
		// the charge page shows it.
		if (position.getChapterStatus() != 0) {
			updateBuyHint();
			drawSpecialPage(c, position);
		} else {
			TextBlock textBlock = position.getFirstPage().content.getChapter(0);
			Bitmap curBitmap = textBlock.getBitmap();
			if (curBitmap ==  null || curBitmap.isRecycled()) {
				curBitmap = decodeBitmap(textBlock.getTitle(),
						viewWidth, viewHeight);
				if (curBitmap != null)
					textBlock.setBitmap(curBitmap);
			}
			if (curBitmap == null)
				return;
			if (zoomScale == 1.0f) {
				pageMatrix.reset();
				float scaleWidth = viewWidth / curBitmap.getWidth();
				float scaleHeight = viewHeight / curBitmap.getHeight();
				float translateX = 0;
				float translateY = 0;
				if (scaleWidth < scaleHeight) {
					pageMatrix.postScale(scaleWidth, scaleWidth);
					translateY = (viewHeight - curBitmap.getHeight()
							* scaleWidth) / 2;
				} else {
					pageMatrix.postScale(scaleHeight, scaleHeight);
					translateX = (viewWidth - curBitmap.getWidth()
							* scaleHeight) / 2;
				}
				pageMatrix.postTranslate(translateX, translateY);
				c.drawBitmap(curBitmap, pageMatrix, null);

				// drawMatrix restarts from the fitted transform so later zoom steps build on this
				// layout.
				drawMatrix.set(pageMatrix);
				scaleCenter.set(viewWidth / 2, viewHeight / 2);
			} else {
				// Pan step: the drag delta is clamped so an image edge cannot enter the view.
				// Example: right edge at 1500 in a 1080 wide view, a drag of -600 becomes
				// 1080-1500 = -420. If the image already fits a direction, the pan there is 0.
				if (!startPoint.equals(touchPoint.x, touchPoint.y)) {
					float translateX = touchPoint.x - startPoint.x;
					float translateY = touchPoint.y - startPoint.y;
					if (translateX < 0) {
						if (viewWidth >= scrollBounds.right)
							translateX = 0;
						else if (translateX < viewWidth - scrollBounds.right)
							translateX = viewWidth - scrollBounds.right;
					} else {
						if (scrollBounds.left >= 0)
							translateX = 0;
						else if (translateX > 0 - scrollBounds.left)
							translateX = 0 - scrollBounds.left;
					}
					if (translateY < 0) {
						if (viewHeight >= scrollBounds.bottom)
							translateY = 0;
						else if (translateY < viewHeight - scrollBounds.bottom)
							translateY = viewHeight - scrollBounds.bottom;
					} else {
						if (scrollBounds.top >= 0)
							translateY = 0;
						else if (translateY > 0 - scrollBounds.top)
							translateY = 0 - scrollBounds.top;
					}
					drawMatrix.postTranslate(translateX, translateY);
					c.drawBitmap(curBitmap, drawMatrix, null);
					
				} else {
					// The pending factor is applied only on a draw without pan since the last one;
					// either way it is cleared below, so each factor is used at most once.
					if (pendingScale != 0.0f) {
						drawMatrix.postScale(pendingScale, pendingScale,
								scaleCenter.x, scaleCenter.y);
					}
					c.drawBitmap(curBitmap, drawMatrix, null);
				}
				pendingScale = 0.0f;
				// Marks the pan as consumed so the next draw moves only by new finger motion.
				startPoint.set(touchPoint.x, touchPoint.y);
			}
			// Only the current slot updates the pan limits, so drawing a neighbour during a turn
			// leaves them alone.
			if (position == currentPosition) {
				float[] values = new float[9];
				drawMatrix.getValues(values);
				scrollBounds.left = values[Matrix.MTRANS_X];
				scrollBounds.top = values[Matrix.MTRANS_Y];
				scrollBounds.right = scrollBounds.left
						+ curBitmap.getWidth() * values[Matrix.MSCALE_X];
				// the scale is uniform, so the x scale serves for the height as well
				scrollBounds.bottom = scrollBounds.top
						+ curBitmap.getHeight() * values[Matrix.MSCALE_X];
			}	
						
		}	
		
	}
	
	/**
	 * Type 31 gets size +4 and bold, types 32 to 36 get +2 and bold, types 0 and 15 the default
	 * face; other types keep the last typeface. Sets textPaint and lineHeight (descent minus
	 * ascent) as side effects.
	 */
	private float applyTextStyle(byte type) {
		float textSize = this.textSize;
		switch (type) {
		case 31:
			textSize += 4;
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);			
			break;
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
			textSize += 2;
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);			
			break;
		case 0:
		case 15:
			textPaint.setTypeface(Typeface.DEFAULT);			
			break;
		}
		textPaint.setTextSize(textSize);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		lineHeight = fontMetrics.descent
				- fontMetrics.ascent;
		
		return textSize;
	}
	
	/**
	 * Recreates the manager if needed and reloads annotations from storage; hasBookmark depends on
	 * this having run.
	 */
	public void flushRecord() {
		if (readingRecord == null)
			readingRecord = new AnnotationManager();
		readingRecord.load(context);
	}

	/**
	 * Builds, but does not store, a bookmark at the first line of the current page; percent is the
	 * page progress over the chapter count. Null when there are no pages or on any exception.
	 */
	public Note createBookmark() {
		Note bookmark = null;
		try {
			if (currentPosition.hasPages()) {
				bookmark = new Note();
				bookmark.chapterId = currentPosition.getFirstChapter().getId();
				bookmark.chapterIndex = currentPosition.getFirstChapter().getCurrentChapter();
				bookmark.paragraph = currentPosition.getFirstPage().paragraphIndex;
				bookmark.word = currentPosition.getFirstPage().startOffset;
				ChapterInfo noteInfo = dataSource.getPageAt(bookmark.chapterIndex);
				noteInfo = dataSource.formatPage(noteInfo, new Object[0]);
				if (noteInfo != null)
					bookmark.markText = noteInfo.title;
				else
					bookmark.markText = "";
				bookmark.createTime = System.currentTimeMillis();
				bookmark.modificationTime = System.currentTimeMillis();
				bookmark.percent = currentPosition.getProgress() / dataSource.getPageTotal();
			}
		} catch (Exception e) {
			e.printStackTrace();
			bookmark = null;
		}
		return bookmark;
	}
	
	/**
	 * Stores a progress note for an image page (status 0) only. The in-memory record gets the note
	 * only when the database insert succeeded, so the two stay in step.
	 */
	public boolean updateReadingProgress() {
		boolean bModified = false;
		if (currentPosition.hasPages()
				&& currentPosition.getChapterStatus() == 0) {
			Note readingInfo = new Note();
			readingInfo.remark = TocCache.createHighlightFileName();
			readingInfo.chapterId = currentPosition.getFirstChapter().getId();
			readingInfo.chapterIndex = currentPosition.getFirstChapter().getCurrentChapter();
			readingInfo.style = "update";
			readingInfo.paragraph = currentPosition.getFirstPage().paragraphIndex;
			readingInfo.word = currentPosition.getFirstPage().startOffset;
			ChapterInfo noteInfo = dataSource.getPageAt(readingInfo.chapterIndex);
			noteInfo = dataSource.formatPage(noteInfo, new Object[0]);
			if (noteInfo != null)
				readingInfo.markText = noteInfo.title;
			else
				readingInfo.markText = "";
			readingInfo.createTime = System.currentTimeMillis();
			readingInfo.modificationTime = System.currentTimeMillis();
			readingInfo.percent = currentPosition.getProgress() / dataSource.getPageTotal();
			bModified = BookDao.insertBookmark(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getBookId(), readingInfo);
			if (bModified)
				readingRecord.add(readingInfo);
		}
		return bModified;		
	}
	/**
	 * Deletes, first in the database and then in memory, every annotation from the first line's
	 * start to the last line's end of the current page.
	 */
	public boolean removeBookmark() {
		boolean bDeleted = false;
		if (currentPosition.hasPages()) {
			bDeleted = BookDao.removeBookmarksInRange(context, 
					ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getBookId(),
					currentPosition.getFirstChapter().getId(), currentPosition.getFirstChapter().getCurrentChapter(), 
					currentPosition.getFirstPage().paragraphIndex, currentPosition.getFirstPage().startOffset, 
					currentPosition.getLastPage().paragraphIndex, currentPosition.getLastPage().endOffset);
			if (bDeleted) {
				readingRecord.removeAnnotations(currentPosition.getFirstChapter().getId(), currentPosition.getFirstChapter().getCurrentChapter(), 
						currentPosition.getFirstPage().paragraphIndex, currentPosition.getFirstPage().startOffset, 
						currentPosition.getLastPage().paragraphIndex, currentPosition.getLastPage().endOffset);
			}
		}
		return bDeleted;
	}

	/**
	 * Checks only the in-memory annotations across the span of the current page; false when there
	 * are no pages.
	 */
	public boolean hasBookmark() {
		return currentPosition.hasPages() ? readingRecord.hasAnnotationAt(
				currentPosition.getFirstChapter().getId(), 
				currentPosition.getFirstChapter().getCurrentChapter(), 
				currentPosition.getFirstPage().paragraphIndex, 
				currentPosition.getFirstPage().startOffset,
				currentPosition.getLastPage().paragraphIndex,
				currentPosition.getLastPage().endOffset) : false;
	}
	
	/**
	 * Chapter index plus the position's own progress, both divided by the chapter count. Example:
	 * chapter 3 of 10 with progress 0.5 gives 0.3 + 0.05 = 0.35. No pages gives 0.
	 */
	public float getProgress(PageInfo position) {
		if (position == null)
			position = currentPosition;
		return position.hasPages() ? (float)position
				.getFirstChapter().getCurrentChapter()
				/ dataSource.getPageTotal() + position.getProgress()
				/ dataSource.getPageTotal() : 0.0f;
	}

	/**
	 * Having no pages counts as the first page, so callers stop paging backwards.
	 */
	public boolean isFirstPage() {
		boolean bFirst = !currentPosition.hasPages() || currentPosition.getFirstChapter()
				.getCurrentChapter() == 0;
		return bFirst;			
	}
	
	/**
	 * Likewise, no pages counts as the last page; otherwise the last chapter index is compared
	 * with count minus one.
	 */
	public boolean isLastPage() {
		return !currentPosition.hasPages() || currentPosition.getLastChapter().getCurrentChapter() == dataSource.getPageTotal() - 1;
	}
	
	/**
	 * Prepares and, with a canvas, draws the previous slot. An unprepared slot is filled from the
	 * start of the previous chapter, loaded on this thread; false when none exists. Content not
	 * marked finished is switched to status 8, which drawSpecialPage renders as the loading page.
	 * The chapter before it is then requested in the background.
	 */
	public boolean drawPreviousPage(Canvas c) {
		
		BookContent pageContent = null;
		
		if (previousPosition.equals(currentPosition)) {
			pageContent = loadPage(dataSource.getPrevPage(currentPosition.getFirstChapter().getCurrentChapter()), false, false);
			if (pageContent == null)
				return false;
			fillPageRange(pageContent, previousPosition, 0, 0, viewHeight);
			if (c != null) {
				if (!pageContent.isFinished()) {
					pageContent.setStatus(8);
				}
				drawPage(c, previousPosition);
			}
		} else {
			if (c != null) {
				pageContent = previousPosition.getFirstChapter();
				if (pageContent != null && !pageContent.isFinished()) {
					pageContent.setStatus(8);
				}
				drawPage(c, previousPosition);				
			}		
		}		
		loadPage(dataSource.getPrevPage(previousPosition.getFirstChapter().getCurrentChapter()), false, true);		
		return true;
	}
	
	/**
	 * Turns back one page: prepares the previous slot if needed, then moves current to next and
	 * previous to current. The second drawPreviousPage call finds previous equal to current and
	 * loads the new previous; its result is ignored.
	 */
	public boolean turnToPreviousPage() {
		if (currentPosition.equals(previousPosition)) {
			if (!drawPreviousPage(null))
				return false;
		}
		nextPosition.copyFrom(currentPosition);
		currentPosition.copyFrom(previousPosition);
		drawPreviousPage(null);
		
		// Tracking fires only when the turn entered a different chapter whose page is an image
		// page, status 0.
		if (!nextPosition.getFirstChapter().getId().equalsIgnoreCase(currentPosition.getFirstChapter().getId())
				&& !isCurrentLoaded()){
			
			ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(), BookSession.getInstance().getChapterTitle(currentPosition.getFirstChapter().getId()), String.valueOf(getProgress(currentPosition)));
			EventTracker.trackPoint("", BookSession.getInstance().getBookId(), "", String.valueOf((int)(getProgress(currentPosition)*100)), BookSession.getInstance().getChapterTitle(currentPosition.getFirstChapter().getId()), "");
			trackPageTurn();
		}
		
		return true;
	}
	
	/**
	 * Mirror of drawPreviousPage for the following chapter; any Throwable while loading it returns
	 * false.
	 */
	public boolean drawNextPage(Canvas c) {
		BookContent pageContent = null;
		if (nextPosition.equals(currentPosition)) {
			try {
				pageContent = loadPage(dataSource.getNextPage(currentPosition.getLastChapter().getCurrentChapter()), false, false);
			} catch (Throwable e) {
				return false;
			}
			if (pageContent == null)
				return false;
			fillPageRange(pageContent, nextPosition, 0, 0, viewHeight);
			if (c != null) {
				if (!pageContent.isFinished())
					pageContent.setStatus(8);
				drawPage(c, nextPosition);			
			}		 
		
		} else if (c != null) {
			pageContent = nextPosition.getFirstChapter();
			if (pageContent != null && !pageContent.isFinished()) {
				pageContent.setStatus(8);
			}
			drawPage(c, nextPosition);
		}
		try {
			loadPage(dataSource.getNextPage(nextPosition.getLastChapter().getCurrentChapter()), false, true);
		} catch (Exception e) {
			// prefetch failures are ignored
		}
		return true;
	}

	/**
	 * Logs the turn and sends an empty tracking point; the null check matters only after reset.
	 */
	private void trackPageTurn() {
		ActionTracker.logBookTurn();
		if (currentPosition != null)
		{
			EventTracker.trackPoint("", new String[] { });
		}
	}
	
	/**
	 * Turns forward one page in the same way as turnToPreviousPage, shifting current into previous
	 * and next into current, then preparing the new next.
	 */
	public boolean turnToNextPage() {
		if (currentPosition.equals(nextPosition)) {
			if (!drawNextPage(null))
				return false;
		}
		previousPosition.copyFrom(currentPosition);
		currentPosition.copyFrom(nextPosition);
		drawNextPage(null);	
		
		if (!previousPosition.getFirstChapter().getId().equalsIgnoreCase(currentPosition.getFirstChapter().getId())
				&& !isCurrentLoaded()){
			
			ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(), BookSession.getInstance().getChapterTitle(currentPosition.getFirstChapter().getId()), String.valueOf(getProgress(currentPosition)));
			EventTracker.trackPoint("", BookSession.getInstance().getBookId(), "", String.valueOf((int)(getProgress(currentPosition)*100)), BookSession.getInstance().getChapterTitle(currentPosition.getFirstChapter().getId()), "");
			trackPageTurn();
		}
		return true;
	}
	
	/**
	 * Opens the chapter at a table-of-contents index after resolving its link, at its first line.
	 * With bAsync set, the cache is skipped and then replaced by this chapter alone, and
	 * neighbours are requested without a cache check. Errors are logged and leave the position as
	 * it was.
	 */
	public void goToChapter(String baseUrl, int chapterIndex, boolean bAsync) {
		try {
			ChapterInfo ref = dataSource.getChapterAt(chapterIndex);
			if (ref == null)
				return;
			BookContent pageContent;
			
			ref = dataSource.resolveLink(ref);
			if (ref == null)
				return;
			pageContent = loadPage(ref, bAsync, false);
			if (pageContent != null) {
				if (bAsync) {
					List<BookContent> chapters = new ArrayList<BookContent>();
					chapters.add(pageContent);
					cachePages(chapters);
				}
				fillPageRange(pageContent, currentPosition, 0, 0, viewHeight);			
				previousPosition.copyFrom(currentPosition);
				nextPosition.copyFrom(currentPosition);
				//prefetch content
				loadPage(dataSource.getNextPage(pageContent.getCurrentChapter()), bAsync, true);
				loadPage(dataSource.getPrevPage(pageContent.getCurrentChapter()), bAsync, true);				
			} 
		} catch (Exception e) {
			Logger.error("CartoonPageFactory", "goToChapter error : " + e.getMessage());
		}
	}
	
	/**
	 * Opens a stored position: the page by index, or by id when the index is negative. Unlike
	 * openBook there is no fallback to the first page, so an unknown chapter leaves the position
	 * unchanged. Cache handling follows goToChapter.
	 */
	public void goToBookMark(String idref, int chapterIndex, int paragraphIndex,
			int wordIndex, boolean bAsync) {
		try {
			BookContent pageContent;
			
			ChapterInfo item = null;
			if (chapterIndex < 0)
				item = dataSource.getPageByName(idref);
			else
				item = dataSource.getPageAt(chapterIndex);
			pageContent = loadPage(item, bAsync, false);
			if (pageContent != null) {
				if (bAsync) {
					List<BookContent> chapters = new ArrayList<BookContent>();
					chapters.add(pageContent);
					cachePages(chapters);
				}
				fillPageRange(pageContent, currentPosition, paragraphIndex, wordIndex, viewHeight);			
				previousPosition.copyFrom(currentPosition);
				nextPosition.copyFrom(currentPosition);						
				//prefetch page
				loadPage(dataSource.getNextPage(pageContent.getCurrentChapter()), bAsync, true);
				//prefetch page
				loadPage(dataSource.getPrevPage(pageContent.getCurrentChapter()), bAsync, true);
			} 
		} catch (Exception e) {
			Logger.error("CartoonPageFactory", "goToBookMark error : " + e.getMessage());
		}
	}
	
	/** Goes to the start of the chapter with this id; false when the book has no such chapter. */
	public boolean jumpToChapterId(String chapterId) {
		// goToBookMark gets the found chapter's own index, so a negative index there makes it look
		// the chapter up by id again.
		ChapterInfo item = dataSource.getPageByName(chapterId);
		if (item == null)
			return false;
		goToBookMark(chapterId, item.chapterIndex, 0, 0, false);
		return true;
	}
	
	/**
	 * Maps a fraction to a chapter index. Example: with 40 chapters, 0.5 gives 20, and 1.0 gives
	 * 40, which is pulled back to 39. The chapter is loaded on this thread and the page starts at
	 * its first line. Neighbours are requested only when preloadNext is set.
	 */
	public void goToPercentage(float percent, boolean preloadNext) {
		try {
			int chapterIndex = (int)(dataSource.getPageTotal() * percent);
			
			if (chapterIndex == dataSource.getPageTotal()) 
				chapterIndex--;
			
			ChapterInfo item = dataSource.getPageAt(chapterIndex);
			
			if (item == null)
				return;
			BookContent pageContent = loadPage(item, false, false);
			if (pageContent != null) {
				fillPageRange(pageContent, currentPosition, 0, 0, viewHeight);			
				previousPosition.copyFrom(currentPosition);
				nextPosition.copyFrom(currentPosition);
		
				if (preloadNext) {
					//prefetch page
					loadPage(dataSource.getNextPage(pageContent.getCurrentChapter()), false, true);
					//prefetch page
					loadPage(dataSource.getPrevPage(pageContent.getCurrentChapter()), false, true);
				}

			} 
		} catch (Exception e) {
			Logger.error("CartoonPageFactory", "goToPercentage error : " + e.getMessage());
		}
	}

	/**
	 * Refills a slot with lines starting at the given paragraph and offset until the next line
	 * would pass freeSpace. Example: with 1000 free and lines of 400, two lines fit (800) and the
	 * third would make 1200. An image page has one segment no taller than the view, so it fits
	 * whole. A first line taller than freeSpace leaves the slot empty.
	 */
	private void fillPageRange(BookContent pageContent, PageInfo page,
			int paragraphIndex, int wordIndex, float freeSpace) {
		page.clear();	

		TextBlock para = pageContent.getChapter(paragraphIndex);		
		
		int i, j;
		float height = 0;
		
		// start at the line holding the start word, or at the first line
		for (j = 0; j < para.getSegmentCount(); j++) {			
			// An offset outside every line of the start paragraph falls back to its first line.
			LineSegment line = para.getSegment(j);
			if (wordIndex >= line.startOffset && wordIndex <= line.endOffset) {
				break;
			}
		}
		if (j >= para.getSegmentCount())
			j = 0;
		boolean bFull = false;	
		for (i = paragraphIndex; i < pageContent.getChapterCount(); i++) {		
			para = pageContent.getChapter(i);
			for (; j < para.getSegmentCount(); j++) {
				LineSegment line = para.getSegment(j);
				if (height + line.height > freeSpace) {
					bFull = true;
					break;
				} else {
					height += line.height;
					page.addPage(line);				
					
				}
			}			
			if (bFull)
				break;
			// Later paragraphs start at their first line.
			j = 0;			
		}
	}
	
	/**
	 * Turns synced progress into a record at the start of the synced chapter. Returns null unless
	 * the chapter id is known and its section loads. scale is (index + 1) over the total, e.g.
	 * index 4 of 10 gives 0.5.
	 */
	public BookLayout buildBookRecord(ProgressData info) {
		BookLayout syncData = null;
		BookLayout record = new BookLayout();
		record.path = info.bookId;
		record.text = info.chapterId;
		record.spacing = 0;
		record.totalLength = info.updated;
		record.endPage = 0;	
		record.pageIndex = 0;
		ChapterInfo chapter = dataSource.getPageByName(record.text);
		if (chapter != null && dataSource.findSection(chapter) != null) {
			record.startPage = chapter.chapterIndex;
			record.scale = record.spacing + (float)(record.startPage + 1) / dataSource.getPageTotal();
			syncData = record;
		}		
		return syncData;
	}
	
	/**
	 * Picks the status renderer for the first line's content; the chapter name is its first
	 * paragraph's text. A status without a case here, such as 3, leaves only the background.
	 * Errors are logged, not thrown.
	 */
	private void drawSpecialPage(Canvas c, PageInfo page) {
		try {
			LineSegment lineInfo = page.getPages().get(0);
			BookContent chapter = lineInfo.content;
			TextBlock para = chapter.getChapter(0);
			String chapterName = para.getText();
			switch (chapter.getStatus()) {
				case 8:
					SpecialPageRenderer.drawLoadingPage(context, c, (int)viewWidth, (int)viewHeight);
					break;
				case 11:
					SpecialPageRenderer.drawChapterNotExistPage(context, c, (int)viewWidth, (int)viewHeight);
					break;
				case 7:
					SpecialPageRenderer.drawNoNetPage(context, c, chapterName, (int)viewWidth, (int)viewHeight, pageFlagSix, typeSevenRect);
					break;
				case 2:
					SpecialPageRenderer.drawDownloadErrorPage(context, c, chapterName, (int)viewWidth, (int)viewHeight, pageFlagFour, typeTwoRect);
					break;
				case 12:
					SpecialPageRenderer.drawAddBookshelfPage(context, c, chapterName, (int)viewWidth, (int)viewHeight, pageFlagSeven, typeTwelveRect);
					break;
				case 1:
					SpecialPageRenderer.drawChargePage(context, c, chapterName, (int)viewWidth, (int)viewHeight, pageFlagOne, typeOneRect, pageFlagTwo, typeOneExtraRect, pageFlagThree, 
							typeOneBuyRect, buyHint, pageFlagEight, typeOneAltRect, null, null, null, false);
					break;
				case 5:
					SpecialPageRenderer.drawDownloadingPage(context, c, chapterName,
							chapter.getId(), (int)viewWidth, (int)viewHeight, pageExtras);
					break;
			}
		} catch (Exception e) {
			Logger.error("CartoonPageFactory", "drawSpecialPage err = " + e.getMessage());
		}		
	}

	/**
	 * Placeholder for a chapter that cannot be shown: one bold title paragraph of type 31, with a
	 * possibly null title. Status 3 when the session is loading or free, otherwise status 8, the
	 * loading page.
	 */
	private BookContent createSpecialPage(ChapterInfo chapter) {
		BookContent pageContent = null;
		ChapterInfo tmp = dataSource.formatPage(chapter, new Object[0]);
		pageContent = new BookContent();				
		TextBlock para = new TextBlock(tmp != null ? tmp.title : null);		
		para.setType((byte) 31);
		pageContent.addChapter(para);
		if (BookSession.getInstance().isLoading() || BookSession.getInstance().isFree()) {
			pageContent.setStatus(3);
		} else			
			pageContent.setStatus(8);
		return pageContent;
	}	
	/**
	 * Decides how an unfinished current chapter can be read, sets its status and returns a code.
	 * No content, finished content or an unknown page gives 0. No network gives status 7 and 0. A
	 * valid author entry for a non-guest, or a valid package entry, gives status 5 and 2. A locked
	 * followed chapter gives status 5 and 1 when encrypted, else status 1 and 4. Otherwise a book
	 * not free, not whole-book and not single-chapter gets status 12 and 5, and the rest status 5
	 * and 2.
	 */
	public int getBuyStatus() {
		BookContent article = null;
		try {
			article = currentPosition.pages.get(0).content;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (article == null) {
			return 0;
		}
		else if (article.isFinished()) {
			return 0;
		} else {
			int nApproch = 0;
			ChapterInfo ref = null;
			try {
				ref = dataSource.getPageAt(article.getCurrentChapter());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (ref == null) {
				return nApproch;
			}
			else if (!DeviceUtils.isNetworkAvailable(context)) {
				nApproch = 0;
				article.setStatus(7);
			} else {						
				if (BookSession.getInstance().hasAuthor()){
					BaoyueInfo baoyueInfo = BookDao.findBaoyueInfo(context, 
							ServiceFacade.getInstance().getUserName(), 
							BookSession.getInstance().getAuthor());
					if (baoyueInfo != null && !baoyueInfo.isExpired() &&
							!ServiceFacade.getInstance().isGuest()) {						
						nApproch = 2;
						article.setStatus(5);
						return nApproch;
					}
				}
				
				if (BookSession.getInstance().hasBaoyueInfo()){
					BaoyueInfo baoyueInfo = BookDao.findBaoyueInfo(context, 
							ServiceFacade.getInstance().getUserName(), 
							BookSession.getInstance().getBaoyueId());
					if (baoyueInfo != null && !baoyueInfo.isExpired()) {						
						nApproch = 2;
						article.setStatus(5);
						return nApproch;
					}
				}				
				
				if (BookSession.getInstance().isFollowing()) {
					
					BookKeyInfo bookKey = BookDao.findCatalogItem(context, 
							ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getBookId(), 
							ref.author);
					if (bookKey != null) {
						// the chapter's vip flag and pay state are held in its stored catalog item
						ref.endLine = bookKey.vip;
						ref.endWord = bookKey.payStatus;
					}
					BookLayout bookRecord = BookDao.findBookRecord(context, 
							ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getBookId());
					if (isSpecialChapter(ref) && (bookRecord == null
							|| bookRecord.width != 2
							|| bookRecord.height != 1)) {
						if (BookSession.getInstance().isEncrypted()) {
							article.setStatus(5);
							return 1;
						}
						article.setStatus(1);
						return 4;
					}
				}
				if (!BookSession.getInstance().isFree() && !BookSession.getInstance().isWholeBookCharge()
						&& !BookSession.getInstance().isSingleChapter()) {
					article.setStatus(12);
					nApproch = 5;
				} else {
					article.setStatus(5);
					nApproch = 2;
				}
			}
			return nApproch;
		}
	}
	
	/**
	 * Extras are handed to the downloading page on its next draw.
	 */
	public void putExtra(String key, String value) {
		pageExtras.put(key, value);
	}
	
	public void removeExtra(String key) {
		pageExtras.remove(key);
	}

	/**
	 * Changes only a current chapter that is not finished and has the given id; it reads
	 * currentPosition.pages without a hasPages check.
	 */
	public void setChapterTocStatus(String chapterId, int state) {
		BookContent article = currentPosition.pages.get(0).content;
		if (!article.isFinished() && article.getId().equals(chapterId))
			article.setStatus(state);		
	}
	
	public void setBuyButtonPressed(boolean flag) {
		pageFlagOne = flag;
	}
	
	public boolean isBuyButtonPressed() {
		return pageFlagOne;
	}
	
	/**
	 * True only when the current page has status 1 and the point lies in typeOneRect; the other
	 * hit* methods follow the same pattern with their own status and rectangle.
	 */
	public boolean hitBuyButton(float x, float y) {
		boolean result = true;
		if (!currentPosition.hasPages()) result = false;
		else if (currentPosition.getChapterStatus() != 1 || !typeOneRect.contains(x, y)) result = false;
		return result;
	}
	
	public void setBaoyueButtonPressed(boolean flag) {
		pageFlagEight = flag;
	}
	
	public boolean isBaoyueButtonPressed() {
		return pageFlagEight;
	}
	
	/**
	 * Status 1 and typeOneAltRect.
	 */
	public boolean hitBaoyueButton(float x, float y) {
		boolean result = true;
		if (!currentPosition.hasPages()) result = false;
		else if (currentPosition.getChapterStatus() != 1 || !typeOneAltRect.contains(x, y)) result = false;
		return result;
	}
	
	public void setNoticeButtonPressed(boolean flag) {
		pageFlagThree = flag;
	}
	
	public boolean isNoticeButtonPressed() {
		return pageFlagThree;
	}
	
	/**
	 * Status 1 and typeOneBuyRect.
	 */
	public boolean hitNoticeButton(float x, float y) {
		boolean result = true;
		if (!currentPosition.hasPages()) result = false;
		else if (currentPosition.getChapterStatus() != 1 || !typeOneBuyRect.contains(x, y)) result = false;
		return result;
	}
	
	public void setReloadButtonPressed(boolean flag) {
		pageFlagFour = flag;
	}
	
	public boolean isReloadButtonPressed() {
		return pageFlagFour;
	}	
	
	/**
	 * Status 2 and typeTwoRect.
	 */
	public boolean hitReloadButton(float x, float y) {
		boolean result = true;
		if (!currentPosition.hasPages()) result = false;
		else if (currentPosition.getChapterStatus() != 2 || !typeTwoRect.contains(x, y)) result = false;
		return result;
	}
	
	public void setTipButtonPressed(boolean flag) {
		pageFlagFive = flag;
	}
	
	public boolean isTipButtonPressed() {
		return pageFlagFive;
	}
	
	/**
	 * Accepts status 2 or 3, tested against typeThreeRect.
	 */
	public boolean hitTipButton(float x, float y) {
		boolean result = true;
		if (!currentPosition.hasPages()) result = false;
		else if ((currentPosition.getChapterStatus() != 2 && currentPosition.getChapterStatus() != 3) || !typeThreeRect.contains(x, y)) result = false;
		return result;
	}
	
	public void setRetryButtonPressed(boolean flag) {
		pageFlagSix = flag;
	}
	
	public boolean isRetryButtonPressed() {
		return pageFlagSix;
	}
	
	/**
	 * Status 7, the no-network page, and typeSevenRect.
	 */
	public boolean hitRetryButton(float x, float y) {
		boolean result = true;
		if (!currentPosition.hasPages()) result = false;
		else if (currentPosition.getChapterStatus() != 7 || !typeSevenRect.contains(x, y)) result = false;
		return result;
	}
	
	public void setRefreshButtonPressed(boolean flag) {
		pageFlagSeven = flag;
	}
	
	public boolean isRefreshButtonPressed() {
		return pageFlagSeven;
	}
	
	/**
	 * Status 12 and typeTwelveRect.
	 */
	public boolean hitRefreshButton(float x, float y) {
		boolean result = true;
		if (!currentPosition.hasPages()) result = false;
		else if (currentPosition.getChapterStatus() != 12 || !typeTwelveRect.contains(x, y)) result = false;
		return result;
	}
	

	/**
	 * Returns the current content's finished flag; when there is no current content the exception
	 * path gives true.
	 */
	public boolean isOnlineReading() {
		try {
			BookContent article = currentPosition.pages.get(0).content;
			return article.isFinished();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}	
	/**
	 * Picks the charge-page hint. Whole-book charging gives book_need_buy_all. Otherwise a VIP
	 * status of 1, or a single-chapter book with VIP status 0, gives book_special_page_need_buy,
	 * and everything else gives book_need_buy_all.
	 */
	public void updateBuyHint() {
		boolean bReaded = !((BookSession.getInstance().getVipChapterStatus() != 1
				&& (!BookSession.getInstance().isSingleChapter()
						|| BookSession.getInstance().getVipChapterStatus() != 0))
				|| BookSession.getInstance().isWholeBookCharge());
		if (bReaded) {
			buyHint = context.getString(R.string.book_special_page_need_buy);
		} else {
			buyHint = context.getString(R.string.book_need_buy_all);
		}
	}
}
