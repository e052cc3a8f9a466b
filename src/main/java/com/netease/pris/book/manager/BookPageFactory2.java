package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.netease.Log.Logger;
import com.netease.ad.document.AdItem;
import com.netease.cache.SoftCache;
import com.netease.pris.book.formats.style.TextStyle;
import com.netease.pris.book.model.Annotation2;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.PageSpread2;
import com.netease.pris.book.model.ShpanPage;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.book.text.linebreak.BreakCheckerProvider;
import com.netease.pris.cache.BookDao;
import com.netease.pris.font.FontManager;
import com.netease.service.task.ServiceFacade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page renderer and book opener for the reader view. Drawing sizes come from the setters below,
 * and the view size must be set before any page can be laid out. The most recently constructed
 * instance is published through getInstance().
 */
public class BookPageFactory2 implements BookPageView {

	/**
	 * Holds the last constructed factory, and with it the Context, until recycle() sets it back to
	 * null. getInstance() returns null before construction and after recycle.
	 */
	private static BookPageFactory2		instance				= null;

	private float						scrollOffset;
	private float						pageProgress;
	private float						dragOffset;
	private float						lastTouchY;
	private float						footerTextOffset;
	private float						listPaddingTop;
	private float						underlineThickness;
	private int							lineCount;
	private float						hyphenWidth;
	private int							selectionColor;
	// / 字体颜色
	private int							textColor;
	private float						ascent;
	private float						listPaddingBottom;
	private float						itemSpacing;
	private int							footerColor;
	private int							highlightColor;
	private int							bookId;
	private int							fillColor;
	private Drawable					batteryFrameDrawable;
	private AdItem						adItem;
	private int							searchHighlightColor;
	private float						columnGap;
	private float						columnWidth;
	private boolean						leftHandleActive;
	private boolean						endHandlePressed;
	private float						baselineOffset;
	private boolean						selectionMode;
	private float						indentWidth;
	private float						lineHeight;
	private Drawable					batteryFillDrawable;
	private Rect						selectedImageRect;
	private Rect						selectedTextRect;
	private boolean						selectionVisible;
	private Bitmap						selectedBitmap;
	private String						bookName;
	private float						titleOffset;
	private BookPageListener			listener;
	private String						selectedText;
	private int							lastSliceEnd;
	private int							lastLineLength;
	private float						pxOffset;
	private int							backgroundColor;
	private int							bookmarkCount;
	private Bitmap						flagBitmap;
	private int							flagOffset;
	private Bitmap						hotspotIcon;
	private String						hitWord;
	BookPageHandler						handler;
	int									currentPageIndex;
	int									lastPageIndex;
	private float						headerPadding;
	private float						headerBarY;
	private float						bottomMargin;
	private float						textOffset;
	private float						contentTop;
	/**
	 * Becomes true only after the page cache bitmap has been allocated in setViewSize. A failed
	 * allocation leaves it unchanged.
	 */
	private boolean						loaded				= false;
	private int							chapterIndexState	= -1;
	private boolean						showFooter			= false;
	private Path						clipPath			= new Path();
	private Matrix						drawMatrix			= new Matrix();
	private float						batteryLevel		= 0.0F;
	private boolean						showAdMargin		= true;
	private String						bookName2			= "";
	private String						bookAuthor			= "";
	private boolean						touchFlagE0			= true;
	private boolean						touchFlagF0			= true;
	private int							chapterCursor		= 0;
	boolean								hasPrevPage			= true;
	boolean								hasNextPage			= true;
	private int							currentAdIndex		= 0;
	private int							bookmarkLimit		= -1;
	private int							bookmarkIndex		= -1;
	HashMap<String, String>				attributes			= new HashMap<>();

	private Context						context;
	private Bitmap						cacheBitmap;
	private Paint						basePaint;

	private int							viewWidth;
	private int							viewHeight;
	// 左、右、上、下四边的空白
	private float						leftMargin;
	private float						rightMargin;
	private float						headerHeight;
	private float						footerHeight;
	private float						bottomInset;
	private float						contentWidth;
	private float						contentHeight;

	private Paint						textPaint;
	private Paint						narrowTextPaint;
	private Paint						bodyPaint;
	private Paint						markerPaint;

	// 开始选中的位置
	private Highlight					selectionStart;
	// 结束选中的位置
	private Highlight					selectionEnd;
	private Highlight					highlightModel;
	private Annotation2					currentAnnotation;

	private Paint						borderPaint;
	private Paint						headerPaint;
	private Paint						highlightPaint;

	private boolean						nightMode;

	private String						searchKeyword;
	private List<Annotation2>			searchResults;

	// 默认字符高度
	private float						fontHeight;

	private Drawable					footerDrawable;
	private Drawable					headerDrawable;
	private List<RectF>					lineRects;
	private Drawable					borderDrawable;
	private List<Rect>					highlightRects;
	private RectF						adMarkRect;
	private Drawable					backgroundDrawable;
	private Drawable					overlayDrawable;

	private RectF						rectA;
	private RectF						rectB;
	private RectF						rectC;
	private RectF						rectD;
	private RectF						rectE;
	private RectF						rectF;
	private RectF						rectG;
	private RectF						rectH;
	private RectF						rectI;
	private RectF						rectJ;
	private RectF						rectK;
	private RectF						rectL;

	private boolean						touchFlagA;
	private boolean						touchFlagB;
	private boolean						touchFlagC;
	private boolean						touchFlagD;
	private boolean						touchFlagE;
	private boolean						touchFlagF;
	private boolean						touchFlagG;
	private boolean						touchFlagH;
	private boolean						touchFlagI;
	private boolean						touchFlagJ;
	private boolean						touchFlagK;
	private boolean						touchFlagL;
	private boolean						touchFlagM;
	private boolean						touchFlagN;

	private SoftCache<String, BookContent>	chapterCache;
	private List<String>				chapterKeys;
	HashMap<String, ChapterLoadTask>	loadingTasks;

	private int							pageDelta;

	private PageSpread2					currentSpread;
	private PageSpread2					leftPageSpread;
	private PageSpread2					rightPageSpread;

	private Drawable					coverDrawable;
	private Drawable					titleDrawable;
	private Drawable					shadowDrawable;
	private int[]						linkColors;

	private int							layoutMode;

	private BookDataSource				bitmapLoader;
	private HashMap<String, Typeface>	typefaceCache;
	private AnnotationManager			bookmarkStore;
	private BookNameSearchCache			bookmarkCache;
	private HashMap<Integer, Bitmap>	bitmapCache;
	private HashMap<Integer, String>	bitmapPathCache;
	private HashMap<Integer, RectF>		rectCache;

	public BookPageFactory2(Context ctx) {
		// Published first, so getInstance() returns this object while the constructor is still
		// running.
		instance = this;
		context = ctx;
		cacheBitmap = null;
		basePaint = new Paint();
		viewWidth = 0;
		viewHeight = 0;
		leftMargin = 0.0F;
		rightMargin = 0.0F;
		headerHeight = 0.0F;
		footerHeight = 0.0F;
		bottomInset = 0.0F;
		// Both content sizes start at 0 because the view size and margins are still 0. setViewSize
		// recomputes them.
		contentWidth = viewWidth - leftMargin - rightMargin;
		contentHeight = viewHeight - headerHeight - footerHeight;
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		narrowTextPaint = new Paint();
		narrowTextPaint.setAntiAlias(true);
		narrowTextPaint.setTextAlign(Paint.Align.LEFT);
		bodyPaint = new Paint();
		bodyPaint.setAntiAlias(true);
		bodyPaint.setTextAlign(Paint.Align.LEFT);
		markerPaint = new Paint();
		markerPaint.setAntiAlias(true);
		markerPaint.setTextAlign(Paint.Align.LEFT);
		selectionStart = null;
		selectionEnd = null;
		highlightModel = null;
		currentAnnotation = null;
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.FILL);
		headerPaint = new Paint();
		headerPaint.setAntiAlias(true);
		highlightPaint = new Paint();
		nightMode = true;
		searchKeyword = null;
		searchResults = null;
		fontHeight = 0.0F;
		footerDrawable = null;
		headerDrawable = null;
		lineRects = new ArrayList<>();
		borderDrawable = null;
		highlightRects = new ArrayList<>();
		adMarkRect = new RectF();
		backgroundDrawable = null;
		overlayDrawable = null;
		rectA = new RectF();
		rectB = new RectF();
		rectC = new RectF();
		rectD = new RectF();
		rectE = new RectF();
		rectF = new RectF();
		rectG = new RectF();
		rectH = new RectF();
		rectI = new RectF();
		rectJ = new RectF();
		rectK = new RectF();
		rectL = new RectF();
		touchFlagA = false;
		touchFlagB = false;
		touchFlagC = false;
		touchFlagD = false;
		touchFlagE = false;
		touchFlagF = false;
		touchFlagG = false;
		touchFlagH = false;
		touchFlagI = false;
		touchFlagJ = false;
		touchFlagK = false;
		touchFlagL = true;
		touchFlagM = false;
		touchFlagN = false;
		bookName2 = "";
		bookAuthor = "";
		chapterCache = new SoftCache<>();
		chapterKeys = new ArrayList<>();
		loadingTasks = new HashMap<>();
		pageDelta = 0;
		currentSpread = new PageSpread2();
		leftPageSpread = new PageSpread2();
		rightPageSpread = new PageSpread2();
		coverDrawable = null;
		titleDrawable = null;
		shadowDrawable = null;
		linkColors = new int[2];
		layoutMode = 1;
		bitmapLoader = null;
		typefaceCache = new HashMap<>();
		headerPaint.setTypeface(FontManager.getInstance().getDefaultTypeface());
		// Line breaking is loaded for "en" here and released in recycle(), so the two calls must
		// stay paired.
		BreakCheckerProvider.getInstance().load("en");
		bookmarkStore = new AnnotationManager();
		bookmarkCache = new BookNameSearchCache();
		bitmapCache = new HashMap<>();
		bitmapPathCache = new HashMap<>();
		rectCache = new HashMap<>();
	}

	public static BookPageFactory2 getInstance() {
		return instance;
	}

	/**
	 * 回收该动作产生的对象
	 */
	@Override
	public void recycle() {
		// release() must run before the caches are set to null below. clearState() calls clear()
		// on chapterCache, chapterKeys and loadingTasks without checking them for null.
		release();
		bitmapLoader = null;
		instance = null;
		viewWidth = 0;
		viewHeight = 0;
		leftMargin = 0.0F;
		rightMargin = 0.0F;
		headerHeight = 0.0F;
		footerHeight = 0.0F;
		contentWidth = viewWidth - leftMargin - rightMargin;
		contentHeight = viewHeight - headerHeight - footerHeight;
		currentSpread = null;
		leftPageSpread = null;
		rightPageSpread = null;
		selectionStart = null;
		selectionEnd = null;
		highlightModel = null;
		currentAnnotation = null;
		searchKeyword = null;
		searchResults = null;
		nightMode = true;
		footerDrawable = null;
		headerDrawable = null;
		lineRects = null;
		borderDrawable = null;
		adMarkRect = null;
		backgroundDrawable = null;
		overlayDrawable = null;
		rectA = null;
		rectB = null;
		rectC = null;
		rectD = null;
		rectE = null;
		rectF = null;
		rectG = null;
		rectH = null;
		rectI = null;
		rectJ = null;
		rectK = null;
		rectL = null;
		touchFlagA = false;
		touchFlagB = false;
		touchFlagC = false;
		touchFlagD = false;
		touchFlagE = false;
		touchFlagF = false;
		touchFlagG = false;
		touchFlagH = false;
		touchFlagI = false;
		touchFlagJ = false;
		touchFlagK = false;
		touchFlagL = false;
		touchFlagM = false;
		touchFlagN = false;
		bookName2 = "";
		bookAuthor = "";
		coverDrawable = null;
		titleDrawable = null;
		shadowDrawable = null;
		chapterCache = null;
		chapterKeys = null;
		loadingTasks = null;
		textPaint = null;
		narrowTextPaint = null;
		bodyPaint = null;
		markerPaint = null;
		headerPaint = null;
		borderPaint = null;
		highlightPaint = null;
		basePaint = null;
		layoutMode = 1;
		context = null;
		flagBitmap = null;
		this.typefaceCache.clear();
		this.typefaceCache = null;
		this.attributes.clear();
		this.attributes = null;
		this.highlightRects.clear();
		this.highlightRects = null;
		// Frees the bitmap's pixels immediately instead of waiting for garbage collection.
		recycleCacheBitmap();
		BreakCheckerProvider.getInstance().release();
		this.bookmarkStore = null;
		if (bookmarkCache != null) {
			this.bookmarkCache.clear();
			this.bookmarkCache = null;
		}
		if (bitmapCache != null) {
			bitmapCache.clear();
			bitmapCache = null;
		}
		if (bitmapPathCache != null) {
			bitmapPathCache.clear();
			bitmapPathCache = null;
		}
		if (rectCache != null) {
			rectCache.clear();
			rectCache = null;
		}
	}

	private void clearState() {
		this.selectionStart = null;
		this.selectionEnd = null;
		this.highlightModel = null;
		this.currentAnnotation = null;
		this.searchKeyword = null;
		// The search result list is emptied in place rather than dropped, so holders of the same
		// list also see it empty.
		if (this.searchResults != null) {
			this.searchResults.clear();
		}
		this.chapterCache.clear();
		this.chapterKeys.clear();
		this.loadingTasks.clear();
		if (this.bookmarkStore != null) {
			bookmarkStore.clear();
		}
	}

	private void recycleCacheBitmap() {
		// Sets the field to null after recycling so a recycled bitmap is never drawn again.
		// Calling this twice is harmless.
		if (cacheBitmap != null) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
	}

	@Override
	public void setNightMode(boolean night) {
		this.nightMode = night;
	}

	@Override
	public boolean canScrollBy(float mark) {
		// Each of these margin setters returns true only when the value actually changes, which
		// lets the caller skip a relayout. None of them recomputes contentWidth or contentHeight;
		// only setViewSize does that, and only when the view size changes.
		boolean isChange = false;
		if (leftMargin != mark) {
			leftMargin = mark;
			isChange = true;
		}
		return isChange;
	}

	@Override
	public boolean checkWidthFit(float viewAreaWidth) {
		boolean isChange = false;
		if (rightMargin != viewAreaWidth) {
			rightMargin = viewAreaWidth;
			isChange = true;
		}
		return isChange;
	}

	@Override
	public boolean checkHeightFit(float viewAreaHeight) {
		boolean isChange = false;
		if (headerHeight != viewAreaHeight) {
			headerHeight = viewAreaHeight;
			isChange = true;
		}
		return isChange;
	}

	@Override
	public boolean isWithinHeight(float startheight) {
		boolean isChange = false;
		if (footerHeight != startheight) {
			footerHeight = startheight;
			isChange = true;
		}
		return isChange;
	}

	@Override
	public boolean isNearStart(float startWidth) {
		boolean isChange = false;
		if (bottomInset != startWidth) {
			bottomInset = startWidth;
			isChange = true;
		}
		return isChange;
	}

	/**
	 * 设置前景字体色
	 */
	@Override
	public void setChapterIndex(int mark) {
		// Applies to the four body text paints only. The header paint's colour comes from
		// setFontColor.
		textColor = mark;
		textPaint.setColor(textColor);
		narrowTextPaint.setColor(textColor);
		bodyPaint.setColor(textColor);
		markerPaint.setColor(textColor);
	}

	@Override
	public void setBrightness(int mark) {
		selectionColor = mark;
	}

	@Override
	public boolean isScaleValid(float mark) {
		// All four body paints share one text size, so a line can be measured with any of them.
		textPaint.setTextSize(mark);
		narrowTextPaint.setTextSize(mark);
		bodyPaint.setTextSize(mark);
		markerPaint.setTextSize(mark);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Android reports ascent as a negative number, so this is the full line height. For
		// example, ascent -28 and descent 7 give 35.
		fontHeight = fm.descent - fm.ascent;
		boolean isChange = false;
		// The paints are resized even when the size has not changed. The return value only reports
		// whether the stored size differs.
		if (ascent != mark) {
			ascent = mark;
			isChange = true;
		}
		return isChange;
	}

	@Override
	public void setScale(float mark) {
		headerPaint.setTextSize(mark);
		Paint.FontMetrics fm = headerPaint.getFontMetrics();
		hyphenWidth = fm.descent - fm.ascent;
	}

	@Override
	public void setSpacing(float itemIndex) {
		underlineThickness = itemIndex;
	}

	@Override
	public void setFontColor(int color) {
		headerPaint.setColor(color);
	}

	@Override
	public void setFooterColor(int color) {
		footerColor = color;
	}

	@Override
	public void setHighlightColor(int highlightcolor) {
		highlightColor = highlightcolor;
	}

	@Override
	public void setBookId(int id) {
		bookId = id;
	}

	@Override
	public void setFillColor(int mark) {
		fillColor = mark;
	}

	@Override
	public void setDuration(int mark) {
		// Stores the colour used for search hits.
		this.searchHighlightColor = mark;
	}

	@Override
	public boolean isAboveLine(float marginTop) {
		boolean isChange = false;
		if (contentTop == marginTop) {
			isChange = false;
		} else {
			contentTop = marginTop;
			isChange = true;
		}
		return isChange;
	}

	@Override
	public boolean isNearBottom(float marginHeight) {
		boolean isChange = false;
		if (textOffset == marginHeight) {
			isChange = false;
		} else {
			textOffset = marginHeight;
			isChange = true;
		}
		return isChange;
	}

	@Override
	public boolean isFullWidth(float marginWidth) {
		boolean isChange = false;
		if (bottomMargin == marginWidth) {
			isChange = false;
		} else {
			bottomMargin = marginWidth;
			isChange = true;
		}
		return isChange;
	}

	@Override
	public void clearCache() {
		// Nothing is rebuilt in layout mode 2 or before a page is showing. Once a page is showing,
		// bitmapLoader is expected to be non-null.
		if (layoutMode == 2 || !currentSpread.isReady())
			return;
		// Re-lays out the current chapter and repaginates from the current page's start paragraph
		// and element, so the reader keeps their place after a size or style change.
		List<BookContent> list = new ArrayList<BookContent>();
		BookContent chapter = currentSpread.page.getChapter();
		layoutParagraph(chapter);
		wrapParagraph(chapter);
		list.add(chapter);
		cacheChapters(list);
		updatePages(chapter, currentSpread.page, currentSpread.page.getStartPosition().paragraphIndex,
				currentSpread.page.getStartPosition().elementIndex, contentHeight, bitmapLoader.getBookModel() == 0);
		// Both neighbouring spreads restart from copies of the new current page.
		leftPageSpread.page.copyFrom(currentSpread.page);
		rightPageSpread.page.copyFrom(currentSpread.page);
		// Prefetches the chapters on either side of the current one after the layout change.
		requestChapter(bitmapLoader.getPreviousChapter(currentSpread.page.getStartChapter().getChapterIndex()),
				false, true);
		requestChapter(bitmapLoader.getNextChapter(currentSpread.page.getChapter().getChapterIndex()),
				false, true);
	}

	@Override
	public void setPageBitmap(Bitmap watemarkBitmap) {
		this.flagBitmap = watemarkBitmap;
		// Requires a non-null bitmap, because its width is cached in flagOffset right away.
		flagOffset = this.flagBitmap.getWidth();
	}

	@Override
	public void setMaxLines(int num) {
		backgroundColor = num;
	}

	@Override
	public void setPageBackground(Drawable back) {
		backgroundDrawable = back;
	}

	@Override
	public void showAd(AdItem ad) {
		adItem = ad;
	}

	@Override
	public void setAutoFlip(boolean b) {
		showAdMargin = b;
	}

	@Override
	public void setOverlayBitmap(Bitmap overlayBitmap) {
		hotspotIcon = overlayBitmap;
	}

	@Override
	public void setShowFooter(boolean show) {
		showFooter = show;
	}

	@Override
	public void setFooterDrawable(Drawable drawable) {
		footerDrawable = drawable;
	}

	@Override
	public void setHeaderDrawable(Drawable drawable) {
		headerDrawable = drawable;
	}

	@Override
	public void setBorderDrawable(Drawable drawable) {
		borderDrawable = drawable;
	}

	@Override
	public void setOverlayDrawable(Drawable drawable) {
		overlayDrawable = drawable;
	}

	@Override
	public void setViewSize(int width, int height) {
		// Does nothing unless the size really changes. This keeps the bitmap from being
		// reallocated on every layout pass.
		if (viewWidth != width || viewHeight != height) {
			viewWidth = width;
			viewHeight = height;
			contentWidth = viewWidth - leftMargin - rightMargin;
			contentHeight = viewHeight - headerHeight - footerHeight;
			try {
				// The old bitmap is freed before the new one is allocated, so the two never occupy
				// memory together.
				recycleCacheBitmap();
				// RGB_565 uses 2 bytes per pixel with no alpha. For example, 1080 x 1920 needs
				// about 4 MB.
				cacheBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
						Bitmap.Config.RGB_565);
				loaded = true;
			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (Exception e) {
			}

			clearCache();
		}
	}

	/** 保存当前的阅读位置 */
	@Override
	public void resetScroll() {
		// Saves nothing unless a page is showing, the session has a book id, and a parser is open.
		if (currentSpread.isReady() && BookSession.getInstance().getBookId() != null && bitmapLoader != null) {
			boolean isNew = false;
			String accountId = ServiceFacade.getInstance().getAccountId();
			String bookUniqueId = BookSession.getInstance().getBookId();
			BookLayout layout = BookDao.getReadRecord(context, accountId, bookUniqueId);
			// Creates a new record with syncTime 0 when none exists. It is inserted rather than
			// updated further down.
			if (layout == null) {
				layout = new BookLayout();
				layout.syncTime = 0L;
				isNew = true;
			}
			BookContent chapter = currentSpread.page.getChapter();
			// The current page starts on the end-of-book paragraph of type 42 that
			// loadChapterPages appends. In that case the saved position is taken from the
			// chapter's page list at index pageNumber - 1 instead of from the spread.
			if (currentSpread.page.getChapter().getParagraph(currentSpread.page.getStartPosition().paragraphIndex)
					.getType() == 42) {
				ShpanPage page = (ShpanPage) chapter.getPages().get(
						currentSpread.page.pageNumber - 1);
				layout.chapterId = page.getChapter().getChapterId();
				layout.chapterIndex = page.getChapter().getChapterIndex();
				layout.paragraphIndex = page.getStartPosition().paragraphIndex;
				layout.elementIndex = page.getStartPosition().elementIndex;
				layout.lastReadTime = System.currentTimeMillis();
				// The stored position is the page offset divided by the book's total length.
				layout.position = page.getOffset() / bitmapLoader.getTotalLength();
				layout.progress = getPageProgress(page);
			} else {
				layout.chapterId = currentSpread.getChapterId();
				layout.chapterIndex = currentSpread.page.getChapter().getChapterIndex();
				layout.paragraphIndex = currentSpread.page.getStartPosition().paragraphIndex;
				layout.elementIndex = currentSpread.page.getStartPosition().elementIndex;
				layout.lastReadTime = System.currentTimeMillis();
				layout.position = currentSpread.page.getOffset() / bitmapLoader.getTotalLength();
				layout.progress = getPageProgress(currentSpread.page);
			}
			if (isNew) {
				BookDao.insertReadRecord(context, accountId, bookUniqueId, layout);
			} else {
				BookDao.updateReadRecord(context, accountId, bookUniqueId, layout, true);
			}
		}
	}

	@Override
	public void release() {
		if (bitmapLoader != null)
			bitmapLoader.close();
		clearState();
	}

	// 依次尝试各解析器，返回第一个支持该格式的，都不支持时返回 null
	public BookDataSource createParser(final MimeType mime, final MimeType subMime,
			final String extName) {
		BookDataSource loader = new EpubBookParser();
		if (!loader.canParse(mime, subMime, extName)) {
			loader = new TxtBookManager();
			if (!loader.canParse(mime, subMime, extName)) {
				loader = new EpubParser2();
				if (!loader.canParse(mime, subMime, extName)) {
					loader = new HtmlParser();
					if (!loader.canParse(mime, subMime, extName)) {
						loader = new ParsedBookManager();
						if (!loader.canParse(mime, subMime, extName)) {
							loader = new XhtmlBookLoader();
							if (!loader.canParse(mime, subMime, extName)) {
								loader = new DocParser();
								if (!loader.canParse(mime, subMime, extName)) {
									loader = new EncryptedContainerParser();
									if (!loader.canParse(mime, subMime, extName)) {
										loader = null;
									}
								}
							}
						}
					}
				}
			}
		}

		return loader;
	}

	/** 打开文件 */
	@Override
	public int getPageCount() {
		// Despite its name, this opens the book. It returns 1 when the start chapter loads and -1
		// otherwise. An exception thrown before ret is set also gives -1.
		int ret = -1;
		try {
			// 获取解析器
			bitmapLoader = createParser(BookSession.getInstance().getMimeType(),
					BookSession.getInstance().getSubMimeType(),
					BookSession.getInstance().getExtension());
			if (bitmapLoader == null) {
				Logger.error("BookPageFactory",
						"do not find Parser!!! mime = "
								+ BookSession.getInstance().getMimeType().name
								+ "sub mime = "
								+ BookSession.getInstance().getSubMimeType()
								+ " ext = "
								+ BookSession.getInstance().getExtension());
				return -1;
			}

			String path = BookSession.getInstance().getBookPath();
			Logger.debug("BookPageFactory", "book path = " + path + "book name = " + BookSession.getInstance().getBookName());
			BookLayout layout = BookDao.getReadRecord(context, ServiceFacade.getInstance().getAccountId(),
					BookSession.getInstance().getBookId());
			// The book key is decrypted only when the saved record has both keyData and
			// keyVersion. Otherwise the parser receives null.
			String bookKey = layout != null && layout.keyData != null && layout.keyVersion != null
					? BookDao.decryptKey(layout.keyData, BookSession.getInstance().getBookId(), layout.keyVersion)
					: null;
			bitmapLoader.open(path, bookKey, BookSession.getInstance().getBookId(), false, false);
			BookSession.getInstance().setCatalog(bitmapLoader.getCatalog());
			BookSession.getInstance().setBookInfo(bitmapLoader.getBookInfo());
			int chapterIndex = 0, pageIndex = 0, lineIndex = 0;
			String chapterId = null;

			// A position requested through the session takes precedence over the saved reading
			// record. It is cleared once used, so it applies to one open only.
			if (BookSession.getInstance().getOpenPosition() != null) {
				chapterId = BookSession.getInstance().getOpenPosition().chapterId;
				chapterIndex = BookSession.getInstance().getOpenPosition().chapterIndex;
				pageIndex = BookSession.getInstance().getOpenPosition().paragraphIndex;
				lineIndex = BookSession.getInstance().getOpenPosition().elementIndex;
				BookSession.getInstance().clearOpenPosition();
			} else if (layout != null && layout.chapterId != null && layout.chapterId.length() > 0) {
				chapterId = layout.chapterId;
				chapterIndex = layout.chapterIndex;
				pageIndex = layout.paragraphIndex;
				lineIndex = layout.elementIndex;
			}
			ChapterInfo chapter;
			// A negative chapter index means the chapter has to be looked up by its id.
			if (chapterIndex < 0) {
				chapter = bitmapLoader.getChapterById(chapterId);
			} else {
				chapter = bitmapLoader.getChapter(chapterIndex);
			}
			// An unknown chapter falls back to chapter 0, and the position is reset to its start.
			if (chapter == null) {
				chapter = bitmapLoader.getChapter(0);
				pageIndex = 0;
				lineIndex = 0;
			}
			// 加载
			BookContent chapterPage = requestChapter(chapter, true, false);
			if (chapterPage != null) {
				// Any content type other than 0 is always opened at its start.
				if (chapterPage.getContentType() != 0)
					lineIndex = pageIndex = 0;
				int paragraphCount = chapterPage.getParagraphCount();
				// Clamps a saved position that now lies past the end of the chapter. For example,
				// paragraph 50 in a 40-paragraph chapter becomes 39. The element index is clamped
				// the same way, or set to 0 when the paragraph has no lines.
				if (pageIndex >= paragraphCount)
					pageIndex = paragraphCount - 1;
				int lineTotal = chapterPage.getParagraph(pageIndex).getLineCount();
				if (lineIndex >= lineTotal)
					lineIndex = lineTotal > 0 ? lineTotal - 1 : 0;
				gotoPosition(chapterPage, pageIndex, lineIndex, true);
				ret = 1;
			} else {
				ret = -1;
			}

			// Runs whether or not the chapter loaded.
			flipPage();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("BookPageFactory", "openBook = " + e.toString());
		}
		return ret;
	}

	// 先检查章节的阅读权限，再解析章节内容
	private BookContent loadChapterPages(ChapterInfo chapter, boolean isload)
			throws IOException {
		BookContent chapterPage = null;
		boolean canAccess = true;
		// For paid books, the stored chapter key is attached to the chapter before parsing. Access
		// is denied only when isPlainItem(chapter) holds and there is no record with chargeType 2
		// and purchaseState 1.
		if (BookSession.getInstance().isPaidBook()) {
			BookKeyInfo bookKeyInfo = BookDao.getChapterKey(context, ServiceFacade.getInstance()
					.getAccountId(), BookSession.getInstance().getBookId(), chapter.id);
			if (bookKeyInfo != null) {
				chapter.key = bookKeyInfo.key;
			}
			BookLayout bookLayout = BookDao.getReadRecord(context, ServiceFacade.getInstance().getAccountId(),
					BookSession.getInstance().getBookId());
			canAccess = !(isPlainItem(chapter)
					&& (bookLayout == null || bookLayout.chargeType != 2 || bookLayout.purchaseState != 1));
		}

		// A denied chapter is unlocked by an unexpired baoyue package.
		if (!canAccess && BookSession.getInstance().hasBaoyue()) {
			BaoyueInfo info = BookDao.getBaoyueInfo(context, ServiceFacade.getInstance().getAccountId(),
					BookSession.getInstance().getBaoyueId());
			if (info != null && !info.isExpired()) {
				canAccess = true;
			}
		}

		// The VIP and plot packages unlock a chapter only when they are unexpired, the session is
		// not free-read, and the user is not anonymous.
		if (!canAccess && BookSession.getInstance().hasVipPackage()) {
			BaoyueInfo info = BookDao.getBaoyueInfo(context, ServiceFacade.getInstance().getAccountId(),
					BookSession.getInstance().getVipPackageId());
			if (info != null && !info.isExpired() && !BookSession.getInstance().isFreeRead()) {
				canAccess = !ServiceFacade.getInstance().isAnonymous();
			}
		}

		if (!canAccess && BookSession.getInstance().hasPlotPackage()) {
			BaoyueInfo info = BookDao.getBaoyueInfo(context, ServiceFacade.getInstance().getAccountId(),
					BookSession.getInstance().getPlotPackageId());
			if (info != null && !info.isExpired() && !BookSession.getInstance().isFreeRead()) {
				canAccess = !ServiceFacade.getInstance().isAnonymous();
			}
		}

		// Without access the chapter is not parsed, and only the loadChapter fallback below can
		// still produce content.
		if (canAccess) {
			chapterPage = bitmapLoader.parseChapter(chapter);
		}

		if (chapterPage == null && isload) {
			chapterPage = loadChapter(chapter);
		}

		// A text chapter whose single paragraph has style kind 6 through 11 is reclassified as
		// content type 4.
		if (chapterPage != null && chapterPage.getParagraphCount() == 1 && chapterPage.getContentType() == 0) {
			byte kind = chapterPage.getParagraph(0).getStyle().getKind();
			if (kind == 6 || kind == 7 || kind == 8 || kind == 9 || kind == 10 || kind == 11) {
				chapterPage.setContentType(4);
			}
		}
		// This check runs after the reclassification above, so a reclassified chapter never gets
		// the type 42 end page appended.
		if (chapterPage != null
				&& chapterPage.getContentType() == 0
				&& BookSession.getInstance().needsEndPage()) {
			TextBlock paragraph = new TextBlock(bookName);
			paragraph.setType((byte) 42);
			TextStyle style = new TextStyle((byte) 0);
			style.setFlags(1);
			paragraph.setStyle(style);
			chapterPage.addParagraph(paragraph);
		}
		if (chapterPage != null) {
			chapterPage.setChapterId(chapter.id);
			chapterPage.setChapterTitle(chapter.title);
		}
		return chapterPage;
	}

}
