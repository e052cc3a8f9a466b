/*
 * Opens a book with the first parser that accepts its type, turns each chapter into styled lines
 * and page-sized groups of lines, and draws the current page or two-column spread with marks,
 * search hits, speech and book-name highlights, note icons and a status bar. loadChapter runs the
 * pipeline for one chapter: loadChapterPages checks access and parses, layoutParagraph and
 * layoutLine break text into LineSegments, wrapParagraph cuts them into PageInfo pages, and the
 * result goes into a cache keyed by chapter title. Three spreads carry navigation: bookState is on
 * screen, leftModel holds the page before it and nextPage the page after, and a model equal to
 * bookState means that neighbour is not worked out yet. Touch methods build or pick a Highlight in
 * currentHighlight, move its ends as the finger drags, and saveHighlight or deleteHighlight write
 * it through BookDao. Line positions on a page are assigned by layoutParagraphs during drawing, so
 * the hit tests call it again before reading them.
 */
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
import com.netease.pris.book.formats.html2.TextStyle;
import com.netease.pris.book.model.BookSearchResult;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.MultiFormatPageSpread;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.cache.BookDao;
import com.netease.pris.font.FontManager;
import com.netease.service.task.ServiceFacade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.graphics.BitmapFactory;
import com.netease.pris.book.model.CharInfo;
import com.netease.pris.book.model.CharKind;
import com.netease.pris.book.model.CharType;
import com.netease.pris.book.model.LineSegment;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.TextRun;
import com.netease.pris.book.text.hyphenation.BreakChecker;
import com.netease.pris.book.text.hyphenation.BreakCheckerProvider;
import java.util.Vector;
import android.graphics.Canvas;
import android.util.Pair;
import com.netease.pris.book.formats.html2.CssValues;
import com.netease.pris.book.formats.html2.TextStyle;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.book.model.BookNameRange;
import com.netease.pris.stat.EventTracker;
import com.netease.juvpris.R;
import com.netease.pris.book.model.Note;
import com.netease.pris.stat.ActionTracker;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.image.DensityUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.os.Vibrator;
import java.util.Iterator;
import com.netease.pris.book.model.SelectHandleHit;
import com.netease.pris.book.model.SelectionState;
import com.netease.pris.atom.data.BookNameSearch;
import com.netease.pris.image.DeviceUtils;

/**
 * Page renderer and book opener for the reader view. Drawing sizes come from the setters below,
 * and the view size must be set before any page can be laid out. The most recently constructed
 * instance is published through getInstance().
 *
 * Lays out and draws book pages: text style and font resolution, chapter and bookmark navigation,
 * search hits, and drawing of search highlights and notes.
 *
 * 排版, 绘制类
 * 
 *
 * Page view that hit-tests touches against the laid-out line segments of the current page or
 * spread, builds and drags text highlights, and pulls text out of a selection or the current page.
 *
 * Page view that tracks the current text selection and highlight, keeps them in sync with BookDao,
 * maps stored reading progress to chapter positions, and draws the non-text status pages. Most
 * state lives in mutable fields, so methods depend on what earlier calls stored.
 */
@SuppressWarnings("unused")
public class MultiFormatPageFactory implements BookPageView {

	/**
	 * Set to the newest object by the constructor and cleared by recycle, so getInstance returns
	 * null after recycle until another object is built.
	 */
	private static MultiFormatPageFactory		instance				= null;

	/**
	 * Line height that layoutLine gives each line it builds. applyParagraphStyle stores the larger
	 * of descent minus ascent of the two measuring paints here, because one line can mix the
	 * English font and the book font.
	 */
	private float						scrollOffset;
	private float						pageProgress;
	private float						dragOffset;
	/**
	 * Last touch point recorded by moveSelectionTo; drawCurrentPage centres the magnifier lens on
	 * it together with lastTouchX.
	 */
	private float						lastTouchY;
	/**
	 * Height of the status text (descent minus ascent of headerPaint), set by setStatusTextSize;
	 * drawStatusBar uses it to centre the time and progress in the bottom band.
	 */
	private float						footerTextOffset;
	private float						titlePageTopPadding;
	/**
	 * Thickness of the underline drawSelection puts below each line of a saved mark; the note icon
	 * at the end of a mark is also centred on the underline's middle.
	 */
	private float						underlineThickness;
	private int							lineCount;
	/**
	 * Width of a hyphen in the English measuring paint. layoutLine reserves it when it splits a
	 * word at a line end, and every highlight and link box takes it back off when the line's last
	 * character carries lineBreak.
	 */
	private float						hyphenWidth;
	// / 字体颜色
	private int							textColor;
	private float						ascent;
	private float						titlePageBottomPadding;
	/**
	 * Vertical gap between lines on a title page; drawTitlePage also counts it once per gap in the
	 * height of the coloured band behind the lines.
	 */
	private float						itemSpacing;
	/**
	 * Tag colour that setNoteText gives a highlight with note text; set through setLineWidth.
	 */
	private int							noteTagColor;
	/**
	 * Fill colour of the speech range drawn by drawHighlights; set through setTextSize.
	 */
	private int							highlightColor;
	/**
	 * Underline colour of saved marks in drawSelection, and the tagColor a new selection or a
	 * note-less highlight gets; set through setProgress.
	 */
	private int							markColor;
	/**
	 * Fill colour of the boxes drawSelection draws for a selection being made or edited; set
	 * through setColumnCount.
	 */
	private int							selectionColor;
	private Drawable					batteryFrameDrawable;
	private AdItem						adItem;
	private int							searchHighlightColor;
	/**
	 * Half of the space between the two columns of a spread: each column is (contentWidth - 2 *
	 * columnGap) / 2 wide, and the right one starts at viewWidth / 2 + columnGap in the highlight
	 * and hit-test code.
	 */
	private float						columnGap;
	private float						columnWidth;
	/**
	 * Set by isOnSelection to record whether the last touch landed on the start handle (true) or
	 * on the end handle or the selected text (false).
	 */
	private boolean						leftHandleActive;
	/**
	 * Written by isOnSelection and by startSelectionAt; updateHandleDrag treats it, together with
	 * mLeftHandle, as the armed state of the end handle while a handle is dragged.
	 */
	private boolean						endHandlePressed;
	/**
	 * Carries titleOffset or lineOffset from applyParagraphStyle into the last line of each
	 * paragraph and into picture segments, depending on the block type.
	 */
	private float						baselineOffset;
	private boolean						selectionMode;
	/**
	 * First-line indent of the block being laid out, set per block type by applyParagraphStyle.
	 * layoutLine clears it for centred or right-aligned text and for chapters whose status is not
	 * 0, and the cleared value stays until applyParagraphStyle next sets it.
	 */
	private float						indentWidth;
	private float						lineHeight;
	private Drawable					batteryFillDrawable;
	/**
	 * Screen rectangle of the picture last hit by getTouchTypeAt; together with selectedBitmap it
	 * is handed out until clearTouchedImage drops both.
	 */
	private Rect						selectedImageRect;
	/**
	 * Bounds of the note icon last hit by getTouchTypeAt, horizontally at the marker character and
	 * vertically centred on its line.
	 */
	private Rect						selectedTextRect;
	private boolean						selectionVisible;
	private Bitmap						selectedBitmap;
	/**
	 * Chapter title of the paragraph being read aloud; getSpeechText resets its paragraph tracking
	 * when the page's lines belong to another chapter.
	 */
	private String						speechChapterId;
	private float						titleOffset;
	private PageCallback			listener;
	/**
	 * Label of the note marker hit by getTouchTypeAt, looked up through the marker character's
	 * commentIndex; reset clears it.
	 */
	private String						selectedText;
	/**
	 * Where the next speech slice starts in the same paragraph. getSpeechText continues from here,
	 * and a value at or past the paragraph's last index makes it treat the paragraph as used up
	 * and move on.
	 */
	private int							lastSliceEnd;
	/**
	 * Character count of the paragraph getSpeechText last read from; getSpeechLengthToParagraphEnd
	 * measures from the slice start up to it.
	 */
	private int							lastLineLength;
	/**
	 * Amount added to CSS px font sizes by both style methods, so the reader can scale books that
	 * give sizes in px; set through isRightOf and setChangeSpace.
	 */
	private float						pxOffset;
	/**
	 * Colour the whole canvas is filled with at the start of every page draw; set through
	 * setMaxLines.
	 */
	private int							backgroundColor;
	private int							bookmarkCount;
	/**
	 * Bitmap drawn in the indent before the first line of a type 38 paragraph. flagOffset holds
	 * its width, and applyParagraphStyle indents such paragraphs by twice that.
	 */
	private Bitmap						flagBitmap;
	private int							flagOffset;
	/**
	 * Icon drawn for non-displayable characters, which serve as note markers. layoutLine gives
	 * those characters this icon's width, so it has to be set before a chapter is laid out.
	 */
	private Bitmap						hotspotIcon;
	private String						hitWord;
	int									currentPageIndex;
	int									lastPageIndex;
	private float						headerPadding;
	private float						headerBarY;
	/**
	 * Height of the bottom band: drawStatusBar centres the battery, time and progress in it, and
	 * drawPageContent shortens pictures so they end above it. Set through setLineSpace.
	 */
	private float						bottomMargin;
	private float						textOffset;
	/**
	 * Y of the top of a page's first line. layoutParagraphs stacks lines from here, and
	 * drawStatusBar draws the chapter title 16dp above it. Set through isAboveLine.
	 */
	private float						contentTop;
	/**
	 * True once setViewSize has created the offscreen bitmap; drawCurrentPage draws the magnifier
	 * only when this and isLongPressed are both true.
	 */
	private boolean						loaded				= false;
	private int							chapterIndexState	= -1;
	/**
	 * Whether the end handle is drawn and hit-tested; cancelSelection turns it back on for the
	 * next selection.
	 */
	private boolean						showFooter			= true;
	private Path						clipPath			= new Path();
	private Matrix						drawMatrix			= new Matrix();
	/**
	 * Fraction of the battery fill to draw: drawStatusBar makes the fill 21dp times this value
	 * wide, so 0.5 gives a fill about 10dp wide.
	 */
	private float						batteryLevel		= 0.0F;
	/**
	 * Texts passed to the charge page renderer. setPriceInfo and setChapterDetail ignore empty
	 * values, so an earlier text stays until a non-empty one arrives.
	 */
	private String						priceInfo			= "";
	private String						chapterDetail			= "";
	private boolean						touchFlagE0			= true;
	private boolean						touchFlagF0			= true;
	private int							chapterCursor		= 0;
	boolean								hasPrevPage			= true;
	boolean								hasNextPage			= true;
	private int							currentAdIndex		= 0;
	private int							bookmarkLimit		= -1;
	private int							bookmarkIndex		= -1;
	/**
	 * Download progress strings by key, kept by setDownloadProgress at their largest numeric value
	 * and passed whole to the downloading page renderer.
	 */
	HashMap<String, String>				attributes			= new HashMap<>();

	private Context						context;
	/**
	 * Offscreen copy of the page at view size. While the magnifier is shown the page is drawn into
	 * it first so the lens can sample it; setViewSize recreates it on every size change.
	 */
	private Bitmap						cacheBitmap;
	/**
	 * Paint reused for the magnifier's ring; drawCurrentPage sets its colour, stroke and alpha on
	 * each magnified draw.
	 */
	private Paint						basePaint;

	/**
	 * Full view size in pixels, 0 until setViewSize. setViewSize is the only method that derives
	 * contentWidth and contentHeight from the size and the margins.
	 */
	private int							viewWidth;
	private int							pageHeight;
	// 左、右、上、下四边的空白
	private float						leftMargin;
	private float						rightMargin;
	/**
	 * headerHeight and footerHeight, set by setTopPadding and setBottomPadding, are taken off
	 * pageHeight to give contentHeight.
	 */
	private float						headerHeight;
	private float						footerHeight;
	/**
	 * Set through isNearStart; getTouchTypeAt cuts picture hit boxes off at pageHeight minus this
	 * value.
	 */
	private float						bottomInset;
	/**
	 * Width of a single page's text column; a spread column is (contentWidth - 2 * columnGap) / 2.
	 */
	private float						contentWidth;
	/**
	 * Height each page of lines may fill: wrapParagraph cuts chapters into pages against it, and
	 * layoutParagraphs spreads leftover space against it.
	 */
	private float						contentHeight;

	/**
	 * The four text paints form two pairs: narrowTextPaint and markerPaint measure characters
	 * during layout, bodyPaint and textPaint draw them, and in each pair the second is used for
	 * English characters. Both pairs follow the same size rules so drawn glyphs match measured
	 * widths.
	 */
	private Paint						textPaint;
	private Paint						narrowTextPaint;
	private Paint						bodyPaint;
	private Paint						markerPaint;

	// 开始选中的位置
	private Highlight					currentHighlight;
	// 结束选中的位置
	private Highlight					selectionEnd;
	/**
	 * Speech range filled with highlightColor on the page, set by setSpeechRange and cleared by
	 * clearSpeechHighlight.
	 */
	private Highlight					highlightModel;
	/**
	 * Search hit being shown; drawSearchHighlights drops it once pageDelta reaches two turns in
	 * either direction.
	 */
	private BookSearchResult					currentSearchResult;

	private Paint						borderPaint;
	private Paint						headerPaint;
	private Paint						imageShadowPaint;

	private boolean						nightMode;

	/**
	 * Keyword of the last search and its results. The same list object is cleared and refilled by
	 * each search and emptied by release, so callers holding it see those changes.
	 */
	private String						searchKeyword;
	private List<BookSearchResult>			searchResults;

	// 默认字符高度
	private float						fontHeight;

	/**
	 * Start handle drawable. drawSelection sets its bounds above the first selected box, and zero
	 * bounds both hide it and make isOnSelection miss it.
	 */
	private Drawable					leftHandle;
	/**
	 * End handle drawable, placed by drawSelection below the right end of the last selected box.
	 */
	private Drawable					bottomDrawable;
	/**
	 * Boxes of the current selection as drawSelection measured them on the last draw;
	 * isOnSelection, getSelectionRect and getMarkIconRect read them.
	 */
	private List<RectF>					lineRects;
	/**
	 * Note icon drawn after the last character of a mark with note text; highlightRects holds
	 * where drawSelection placed each icon on the current draw.
	 */
	private Drawable					highlightDrawable;
	private List<Rect>					highlightRects;
	/**
	 * Bounds of the bookmark ribbon as last drawn by drawStatusBar; isInBookMarkRect widens it for
	 * touch tests.
	 */
	private RectF						adMarkRect;
	private Drawable					backgroundDrawable;
	/**
	 * Watermark drawable that drawWatermark places at the top right, and only in wide-screen
	 * sessions.
	 */
	private Drawable					overlayDrawable;

	/**
	 * Button rectangles of the special pages. Each is passed to SpecialPageRenderer when its page
	 * is drawn, and the matching isIn...Rect method tests touches against it only while the left
	 * page has the status that page is drawn for.
	 */
	private RectF						buyRect;
	private RectF						buySomeRect;
	private RectF						commentRect;
	private RectF						rechargeRect;
	private RectF						downloadReloadRect;
	private RectF						freeRect;
	private RectF						localReloadRect;
	private RectF						noNetRetryRect;
	private RectF						subscribeRetryRect;
	private RectF						addBookshelfRect;
	private RectF						autoBuyRect;
	private RectF						baoyueRect;

	/**
	 * Pressed states passed to SpecialPageRenderer with the matching rectangle so a button can be
	 * drawn pressed; the set...Pressed methods change them.
	 */
	private boolean						buyPressed;
	private boolean						buySomePressed;
	private boolean						commentPressed;
	private boolean						rechargePressed;
	private boolean						downloadReloadPressed;
	private boolean						freePressed;
	private boolean						localReloadPressed;
	private boolean						noNetRetryPressed;
	private boolean						subscribeRetryPressed;
	private boolean						addBookshelfPressed;
	private boolean						autoBuyPressed;
	/**
	 * Check state of the auto-buy option on the charge page; true after construction and false
	 * after recycle.
	 */
	private boolean						autoBuyChecked;
	private boolean						baoyuePressed;
	private boolean						touchFlagN;

	/**
	 * Laid-out chapters keyed by BookContent.getBookTitle(); loadChapter looks here before parsing
	 * unless told to skip the cache.
	 */
	private SoftCache<String, BookContent>	chapterCache;
	/**
	 * Keys in the order cacheChapter added them, used by reloadHighlights to walk the cached
	 * chapters; a chapter cached twice is listed twice and is simply reloaded twice.
	 */
	private List<String>				chapterKeys;
	/**
	 * Background loads keyed by chapter id (ChapterInfo.author), so loadChapter starts at most one
	 * task for a chapter that is already loading.
	 */
	HashMap<String, LoadChapterTask>	loadingTasks;

	/**
	 * Pages turned since the current search hit was chosen: forward turns add one and backward
	 * turns take one off.
	 */
	private int							pageDelta;

	/**
	 * The page or spread on screen; every draw, hit test and bookmark query reads from it.
	 */
	private MultiFormatPageSpread		bookState;
	/**
	 * The page or spread before bookState. While it equals bookState, drawPrevPage treats the
	 * previous page as not yet worked out.
	 */
	private MultiFormatPageSpread		leftModel;
	/**
	 * The page or spread after bookState, with the same equal-means-not-ready rule used by
	 * drawNextPage.
	 */
	private MultiFormatPageSpread		nextPage;

	private Drawable					coverDrawable;
	private Drawable					titleDrawable;
	/**
	 * Shadow drawn centred on the fold of a spread by drawBackground.
	 */
	private Drawable					shadowDrawable;
	/**
	 * Day colour in slot 0 and night colour in slot 1 for the appended type 42 paragraph;
	 * applyInlineStyle picks by isNightMode.
	 */
	private int[]						linkColors;

	/**
	 * 2 selects the two-column spread and any other value a single page. relayout, updatePages and
	 * goToPercentage do nothing when it is 2.
	 */
	private int							layoutMode;

	/**
	 * Parser picked by createParser in openBook; every chapter lookup, parse and picture load goes
	 * through it.
	 */
	private BookDataSource				bitmapLoader;
	/**
	 * Typefaces already created, keyed by font file path or, for the bundled asset font, by its
	 * file name.
	 */
	private HashMap<String, Typeface>	typefaceCache;
	/**
	 * In-memory bookmarks loaded from storage, kept in step with database writes by addBookMark
	 * and removeBookMark and queried by checkBookmarked.
	 */
	private AnnotationManager			bookmarkStore;
	/**
	 * Book-name search results per chapter and the rectangles of the book-name links drawn on the
	 * current page, which findNameMatch tests.
	 */
	private BookNameSearchCache			bookNameCache;
	/**
	 * Advertising bitmaps and their info strings by slot position, with rectCache holding the
	 * rectangles isInAdRect tests; all three maps are handed to SpecialPageRenderer for the charge
	 * page.
	 */
	private HashMap<Integer, Bitmap>	bitmapCache;
	private HashMap<Integer, String>	bitmapPathCache;
	private HashMap<Integer, RectF>		rectCache;

	/**
	 * Leaves the view size, margins and content box at zero; setViewSize and the padding and paint
	 * setters have to run before a chapter can be laid out.
	 */
	public MultiFormatPageFactory(Context ctx) {
		// Published before anything else, so getInstance returns this object as soon as
		// construction starts.
		instance = this;
		context = ctx;
		cacheBitmap = null;
		basePaint = new Paint();
		viewWidth = 0;
		pageHeight = 0;
		leftMargin = 0.0F;
		rightMargin = 0.0F;
		headerHeight = 0.0F;
		footerHeight = 0.0F;
		bottomInset = 0.0F;
		// Both come out as 0 here, since every input is still 0.
		contentWidth = viewWidth - leftMargin - rightMargin;
		contentHeight = pageHeight - headerHeight - footerHeight;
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
		currentHighlight = null;
		selectionEnd = null;
		highlightModel = null;
		currentSearchResult = null;
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.FILL);
		headerPaint = new Paint();
		headerPaint.setAntiAlias(true);
		imageShadowPaint = new Paint();
		nightMode = true;
		searchKeyword = null;
		searchResults = null;
		fontHeight = 0.0F;
		leftHandle = null;
		bottomDrawable = null;
		lineRects = new ArrayList<>();
		highlightDrawable = null;
		highlightRects = new ArrayList<>();
		adMarkRect = new RectF();
		backgroundDrawable = null;
		overlayDrawable = null;
		buyRect = new RectF();
		buySomeRect = new RectF();
		commentRect = new RectF();
		rechargeRect = new RectF();
		downloadReloadRect = new RectF();
		freeRect = new RectF();
		localReloadRect = new RectF();
		noNetRetryRect = new RectF();
		subscribeRetryRect = new RectF();
		addBookshelfRect = new RectF();
		autoBuyRect = new RectF();
		baoyueRect = new RectF();
		buyPressed = false;
		buySomePressed = false;
		commentPressed = false;
		rechargePressed = false;
		downloadReloadPressed = false;
		freePressed = false;
		localReloadPressed = false;
		noNetRetryPressed = false;
		subscribeRetryPressed = false;
		addBookshelfPressed = false;
		autoBuyPressed = false;
		autoBuyChecked = true;
		baoyuePressed = false;
		touchFlagN = false;
		priceInfo = "";
		chapterDetail = "";
		chapterCache = new SoftCache<>();
		chapterKeys = new ArrayList<>();
		loadingTasks = new HashMap<>();
		pageDelta = 0;
		bookState = new MultiFormatPageSpread();
		leftModel = new MultiFormatPageSpread();
		nextPage = new MultiFormatPageSpread();
		coverDrawable = null;
		titleDrawable = null;
		shadowDrawable = null;
		// Two slots, day then night, filled by setCommentLinkColors.
		linkColors = new int[2];
		layoutMode = 1;
		bitmapLoader = null;
		typefaceCache = new HashMap<>();
		headerPaint.setTypeface(FontManager.getInstance().getTypeface());
		BreakCheckerProvider.getInstance().setLanguage("en");
		bookmarkStore = new AnnotationManager();
		bookNameCache = new BookNameSearchCache();
		bitmapCache = new HashMap<>();
		bitmapPathCache = new HashMap<>();
		rectCache = new HashMap<>();
	}

	public static MultiFormatPageFactory getInstance() {
		return instance;
	}

	/**
	 * 回收该动作产生的对象
	 */
	@Override
	public void recycle() {
		release();
		bitmapLoader = null;
		instance = null;
		viewWidth = 0;
		pageHeight = 0;
		leftMargin = 0.0F;
		rightMargin = 0.0F;
		headerHeight = 0.0F;
		footerHeight = 0.0F;
		contentWidth = viewWidth - leftMargin - rightMargin;
		contentHeight = pageHeight - headerHeight - footerHeight;
		bookState = null;
		leftModel = null;
		nextPage = null;
		currentHighlight = null;
		selectionEnd = null;
		highlightModel = null;
		currentSearchResult = null;
		searchKeyword = null;
		searchResults = null;
		nightMode = true;
		leftHandle = null;
		bottomDrawable = null;
		lineRects = null;
		highlightDrawable = null;
		adMarkRect = null;
		backgroundDrawable = null;
		overlayDrawable = null;
		buyRect = null;
		buySomeRect = null;
		commentRect = null;
		rechargeRect = null;
		downloadReloadRect = null;
		freeRect = null;
		localReloadRect = null;
		noNetRetryRect = null;
		subscribeRetryRect = null;
		addBookshelfRect = null;
		autoBuyRect = null;
		baoyueRect = null;
		buyPressed = false;
		buySomePressed = false;
		commentPressed = false;
		rechargePressed = false;
		downloadReloadPressed = false;
		freePressed = false;
		localReloadPressed = false;
		noNetRetryPressed = false;
		subscribeRetryPressed = false;
		addBookshelfPressed = false;
		autoBuyPressed = false;
		autoBuyChecked = false;
		baoyuePressed = false;
		touchFlagN = false;
		priceInfo = "";
		chapterDetail = "";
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
		imageShadowPaint = null;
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
		recycleCacheBitmap();
		BreakCheckerProvider.getInstance().release();
		this.bookmarkStore = null;
		if (bookNameCache != null) {
			this.bookNameCache.clear();
			this.bookNameCache = null;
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
		this.currentHighlight = null;
		this.selectionEnd = null;
		this.highlightModel = null;
		this.currentSearchResult = null;
		this.searchKeyword = null;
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
	public boolean setLeftPadding(float padding) {
		boolean isChange = false;
		if (leftMargin != padding) {
			leftMargin = padding;
			isChange = true;
		}
		return isChange;
	}

	@Override
	public boolean setRightPadding(float padding) {
		boolean isChange = false;
		if (rightMargin != padding) {
			rightMargin = padding;
			isChange = true;
		}
		return isChange;
	}

	@Override
	public boolean setTopPadding(float padding) {
		boolean isChange = false;
		if (headerHeight != padding) {
			headerHeight = padding;
			isChange = true;
		}
		return isChange;
	}

	@Override
	public boolean setBottomPadding(float padding) {
		boolean isChange = false;
		if (footerHeight != padding) {
			footerHeight = padding;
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
	public void setTextColor(int color) {
		// Applies to the four body text paints only. The header paint's colour comes from
		// setStatusTextColor.
		textColor = color;
		textPaint.setColor(textColor);
		narrowTextPaint.setColor(textColor);
		bodyPaint.setColor(textColor);
		markerPaint.setColor(textColor);
	}

	@Override
	public void setTitleColor(int color) {
		overrideColor = color;
	}

	@Override
	public boolean setFontSize(float size) {
		textPaint.setTextSize(size);
		narrowTextPaint.setTextSize(size);
		bodyPaint.setTextSize(size);
		markerPaint.setTextSize(size);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		fontHeight = fm.descent - fm.ascent;
		boolean isChange = false;
		if (baseTextSize != size) {
			baseTextSize = size;
			isChange = true;
		}
		return isChange;
	}

	@Override
	public void setStatusTextSize(float size) {
		headerPaint.setTextSize(size);
		Paint.FontMetrics fm = headerPaint.getFontMetrics();
		footerTextOffset = fm.descent - fm.ascent;
	}

	@Override
	public void setUnderlineHeight(float height) {
		underlineThickness = height;
	}

	@Override
	public void setStatusTextColor(int color) {
		headerPaint.setColor(color);
	}

	@Override
	public void setLineWidth(int color) {
		noteTagColor = color;
	}

	@Override
	public void setTextSize(int highlightcolor) {
		highlightColor = highlightcolor;
	}

	@Override
	public void setProgress(int color) {
		markColor = color;
	}

	@Override
	public void setColumnCount(int color) {
		selectionColor = color;
	}

	@Override
	public void setSearchHighlightColor(int color) {
		this.searchHighlightColor = color;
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
	public boolean setLineSpace(float space) {
		boolean isChange = false;
		if (bottomMargin == space) {
			isChange = false;
		} else {
			bottomMargin = space;
			isChange = true;
		}
		return isChange;
	}

	@Override
	public void relayout() {
		if (layoutMode == 2 || !bookState.hasLeftPage())
			return;
		List<BookContent> list = new ArrayList<BookContent>();
		BookContent chapter = bookState.leftPage.getFirstChapter();
		layoutParagraph(chapter);
		wrapParagraph(chapter);
		list.add(chapter);
		cacheChapters(list);
		findPageByCharOffset(chapter, bookState.leftPage, bookState.leftPage.getFirstPage().paragraphIndex,
				bookState.leftPage.getFirstPage().startOffset, contentHeight, bitmapLoader.getFormatVersion() == 0);
		leftModel.leftPage.copyFrom(bookState.leftPage);
		nextPage.leftPage.copyFrom(bookState.leftPage);
		loadChapter(bitmapLoader.getPrevPage(bookState.leftPage.getFirstChapter().getCurrentChapter()),
				false, true);
		loadChapter(bitmapLoader.getNextPage(bookState.leftPage.getFirstChapter().getCurrentChapter()),
				false, true);
	}

	@Override
	public void setTagIcon(Bitmap icon) {
		this.flagBitmap = icon;
		flagOffset = this.flagBitmap.getWidth();
	}

	@Override
	public void setMaxLines(int color) {
		backgroundColor = color;
	}

	@Override
	public void setBookMarkDrawable(Drawable back) {
		backgroundDrawable = back;
	}

	@Override
	public void setBookMarkAd(AdItem ad) {
		adItem = ad;
	}

	@Override
	public void setDrawBookMark(boolean b) {
		showAdMark = b;
	}

	@Override
	public void setNoteIcon(Bitmap icon) {
		hotspotIcon = icon;
	}

	@Override
	public void setMagnifierVisible(boolean show) {
		isLongPressed = show;
	}

	@Override
	public void setLeftHandleDrawable(Drawable drawable) {
		leftHandle = drawable;
	}

	@Override
	public void setRightHandleDrawable(Drawable drawable) {
		bottomDrawable = drawable;
	}

	@Override
	public void setMarkIconDrawable(Drawable drawable) {
		highlightDrawable = drawable;
	}

	@Override
	public void setWatermarkDrawable(Drawable drawable) {
		overlayDrawable = drawable;
	}

	@Override
	public void setViewSize(int width, int height) {
		if (viewWidth != width || pageHeight != height) {
			viewWidth = width;
			pageHeight = height;
			contentWidth = viewWidth - leftMargin - rightMargin;
			contentHeight = pageHeight - headerHeight - footerHeight;
			try {
				recycleCacheBitmap();
				cacheBitmap = Bitmap.createBitmap(viewWidth, pageHeight,
						Bitmap.Config.RGB_565);
				loaded = true;
			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (Exception e) {
			}

			relayout();
		}
	}

	/** 保存当前的阅读位置 */
	@Override
	public void saveProgress() {
		if (bookState.hasLeftPage() && BookSession.getInstance().getBookId() != null && bitmapLoader != null) {
			boolean isNew = false;
			String accountId = ServiceFacade.getInstance().getUserName();
			String bookUniqueId = BookSession.getInstance().getBookId();
			BookLayout layout = BookDao.findBookRecord(context, accountId, bookUniqueId);
			if (layout == null) {
				layout = new BookLayout();
				layout.createTime = 0L;
				isNew = true;
			}
			BookContent chapter = bookState.leftPage.getFirstChapter();
			if (bookState.leftPage.getFirstChapter().getChapter(bookState.leftPage.getFirstPage().paragraphIndex)
					.getType() == 42) {
				PageInfo page = chapter.getExtras().get(
						bookState.leftPage.chapterOffset - 1);
				layout.text = page.getFirstChapter().getId();
				layout.startPage = page.getFirstChapter().getCurrentChapter();
				layout.endPage = page.getFirstPage().paragraphIndex;
				layout.pageIndex = page.getFirstPage().startOffset;
				layout.totalLength = System.currentTimeMillis();
				// The stored scale is the page's progress in its chapter divided by the chapter count.
				layout.scale = page.getProgress() / bitmapLoader.getPageTotal();
				layout.spacing = getPageProgress(page);
			} else {
				layout.text = bookState.getLeftChapterId();
				layout.startPage = bookState.leftPage.getFirstChapter().getCurrentChapter();
				layout.endPage = bookState.leftPage.getFirstPage().paragraphIndex;
				layout.pageIndex = bookState.leftPage.getFirstPage().startOffset;
				layout.totalLength = System.currentTimeMillis();
				layout.scale = bookState.leftPage.getProgress() / bitmapLoader.getPageTotal();
				layout.spacing = getPageProgress(bookState.leftPage);
			}
			if (isNew) {
				BookDao.insertBookRecord(context, accountId, bookUniqueId, layout);
			} else {
				BookDao.updateBookRecord(context, accountId, bookUniqueId, layout, true);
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
		if (!loader.canConvert(mime, subMime, extName)) {
			loader = new TxtBookManager();
			if (!loader.canConvert(mime, subMime, extName)) {
				loader = new EpubFileParser();
				if (!loader.canConvert(mime, subMime, extName)) {
					loader = new HtmlParser();
					if (!loader.canConvert(mime, subMime, extName)) {
						loader = new ParsedBookManager();
						if (!loader.canConvert(mime, subMime, extName)) {
							loader = new XhtmlBookLoader();
							if (!loader.canConvert(mime, subMime, extName)) {
								loader = new DocParser();
								if (!loader.canConvert(mime, subMime, extName)) {
									loader = new EncryptedContainerParser();
									if (!loader.canConvert(mime, subMime, extName)) {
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
	public int openBook() {
		// This opens the book. It returns 1 when the start chapter loads and -1
		// otherwise. An exception thrown before ret is set also gives -1.
		int ret = -1;
		try {
			// 获取解析器
			bitmapLoader = createParser(BookSession.getInstance().getMimeType(),
					BookSession.getInstance().getFallbackMimeType(),
					BookSession.getInstance().getLanguage());
			if (bitmapLoader == null) {
				Logger.error("BookPageFactory",
						"do not find Parser!!! mime = "
								+ BookSession.getInstance().getMimeType().name
								+ "sub mime = "
								+ BookSession.getInstance().getFallbackMimeType()
								+ " ext = "
								+ BookSession.getInstance().getLanguage());
				return -1;
			}

			String path = BookSession.getInstance().getBookPath();
			Logger.debug("BookPageFactory", "book path = " + path + "book name = " + BookSession.getInstance().getBookName());
			BookLayout layout = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(),
					BookSession.getInstance().getBookId());
			// The book key is decrypted only when the saved record has both title (key data) and
			// author (key version). Otherwise the parser receives null.
			String bookKey = layout != null && layout.title != null && layout.author != null
					? BookDao.decrypt(layout.title, BookSession.getInstance().getBookId(), layout.author)
					: null;
			bitmapLoader.openBook(path, bookKey, BookSession.getInstance().getBookId(), false, false);
			BookSession.getInstance().setAltFileName(bitmapLoader.getBookId());
			BookSession.getInstance().setBookInfo(bitmapLoader.getCurrentBook());
			int chapterIndex = 0, pageIndex = 0, lineIndex = 0;
			String chapterId = null;

			if (BookSession.getInstance().getLayout() != null) {
				chapterId = BookSession.getInstance().getLayout().text;
				chapterIndex = BookSession.getInstance().getLayout().startPage;
				pageIndex = BookSession.getInstance().getLayout().endPage;
				lineIndex = BookSession.getInstance().getLayout().pageIndex;
				BookSession.getInstance().clearLayout();
			} else if (layout != null && layout.text != null && layout.text.length() > 0) {
				chapterId = layout.text;
				chapterIndex = layout.startPage;
				pageIndex = layout.endPage;
				lineIndex = layout.pageIndex;
			}
			ChapterInfo chapter;
			if (chapterIndex < 0) {
				chapter = bitmapLoader.getPageByName(chapterId);
			} else {
				chapter = bitmapLoader.getPageAt(chapterIndex);
			}
			if (chapter == null) {
				chapter = bitmapLoader.getPageAt(0);
				pageIndex = 0;
				lineIndex = 0;
			}
			// 加载
			BookContent chapterPage = loadChapter(chapter, true, false);
			if (chapterPage != null) {
				if (chapterPage.getStatus() != 0)
					lineIndex = pageIndex = 0;
				int paragraphCount = chapterPage.getChapterCount();
				// Clamps a saved position that now lies past the end of the chapter. For example,
				// paragraph 50 in a 40-paragraph chapter becomes 39. The element index is clamped
				// the same way, or set to 0 when the paragraph has no characters.
				if (pageIndex >= paragraphCount)
					pageIndex = paragraphCount - 1;
				int charTotal = chapterPage.getChapter(pageIndex).getCharListSize();
				if (lineIndex >= charTotal)
					lineIndex = charTotal > 0 ? charTotal - 1 : 0;
				updatePages(chapterPage, pageIndex, lineIndex, true);
				ret = 1;
			} else {
				ret = -1;
			}

			loadBookMarks();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("BookPageFactory", "openBook = " + e.toString());
		}
		return ret;
	}

	// 先检查章节的阅读权限，再解析章节内容
	BookContent loadChapterPages(ChapterInfo chapter, boolean isload)
			throws IOException {
		BookContent chapterPage = null;
		boolean canAccess = true;
		// For paid books, the stored pay state is attached to the chapter before parsing. Access
		// is denied only when isPlainItem(chapter) holds and there is no record with vip (width) 2
		// and payment (height) 1.
		if (BookSession.getInstance().isFollowing()) {
			BookKeyInfo bookKeyInfo = BookDao.findCatalogItem(context, ServiceFacade.getInstance()
					.getUserName(), BookSession.getInstance().getBookId(), chapter.author);
			if (bookKeyInfo != null) {
				chapter.endWord = bookKeyInfo.payStatus;
			}
			BookLayout bookLayout = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(),
					BookSession.getInstance().getBookId());
			canAccess = !(isPlainItem(chapter)
					&& (bookLayout == null || bookLayout.width != 2 || bookLayout.height != 1));
		}

		if (!canAccess && BookSession.getInstance().hasBaoyueInfo()) {
			BaoyueInfo info = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(),
					BookSession.getInstance().getBaoyueId());
			if (info != null && !info.isExpired()) {
				canAccess = true;
			}
		}

		if (!canAccess && BookSession.getInstance().hasAuthor()) {
			BaoyueInfo info = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(),
					BookSession.getInstance().getAuthor());
			if (info != null && !info.isExpired() && !BookSession.getInstance().isWideScreen()) {
				canAccess = !ServiceFacade.getInstance().isGuest();
			}
		}

		if (!canAccess && BookSession.getInstance().hasPublisher()) {
			BaoyueInfo info = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(),
					BookSession.getInstance().getPublisher());
			if (info != null && !info.isExpired() && !BookSession.getInstance().isWideScreen()) {
				canAccess = !ServiceFacade.getInstance().isGuest();
			}
		}

		if (canAccess) {
			chapterPage = bitmapLoader.findSection(chapter);
		}

		if (chapterPage == null && isload) {
			chapterPage = createEmptyBook(chapter);
		}

		if (chapterPage != null && chapterPage.getChapterCount() == 1 && chapterPage.getStatus() == 0) {
			byte kind = chapterPage.getChapter(0).getLayout().getKind();
			if (kind == 6 || kind == 7 || kind == 8 || kind == 9 || kind == 10 || kind == 11) {
				chapterPage.setStatus(4);
			}
		}
		if (chapterPage != null
				&& chapterPage.getStatus() == 0
				&& BookSession.getInstance().isPremium()) {
			TextBlock paragraph = new TextBlock(bookPath);
			paragraph.setType((byte) 42);
			TextStyle style = new TextStyle((byte) 0);
			style.set("text-align", "center");
			paragraph.setLayout(style);
			chapterPage.addChapter(paragraph);
		}
		if (chapterPage != null) {
			chapterPage.setId(chapter.author);
			chapterPage.setBookTitle(chapter.title);
			chapterPage.setCurrentChapter(chapter.chapterIndex);
		}
		return chapterPage;
	}

	private boolean isPlainItem( ChapterInfo c){
		return c.endLine == 1 && c.endWord != 2;
	}

	void wrapParagraph(BookContent content)
	{
		if (content == null) return;
		content.clearExtras();

		float partHeight = contentHeight;
		float currentTotalH = 0f;

		PageInfo part = new PageInfo();

		for (int i = 0; i < content.getChapterCount(); i++)
		{
			TextBlock block = content.getChapter(i);
			for (int j = 0; j < block.getSegmentCount(); ++j)
			{
				LineSegment seg = block.getSegment(j);

				if ((block.getType() == 10) && (block.isVisible()))
				{
					if (currentTotalH == 0f)	{
						part.addPage(seg);
						content.addExtra(part);
						part = new PageInfo();
						currentTotalH = 0f;
					}	else	{
						content.addExtra(part);
						part = new PageInfo();
						part.addPage(seg);
						content.addExtra(part);
						part = new PageInfo();
						currentTotalH = 0f;
					}
				}
				else if (currentTotalH + seg.height > partHeight)
				{
					// an image that still fits by two thirds stays on this part
					if (block.getType() == 10 && partHeight - currentTotalH > seg.height * 2.0F / 3.0F)	{
						part.addPage(seg);
						content.addExtra(part);
						part = new PageInfo();
						currentTotalH = 0f;
					}	else	{
						content.addExtra(part);
						part = new PageInfo();
						j--;
						currentTotalH = 0f;
					}
				}	else	 {
					currentTotalH += seg.spaceBefore + seg.height + seg.spaceAfter;
					part.addPage(seg);
				}
			}
		}
		if (part.getPages().size() > 0)
			content.addExtra(part);
	}

	void layoutParagraph(BookContent content)
	{
		float lineWidth;
		if (content.getStatus() == 4) {
			lineWidth = viewWidth - titlePageLeftPadding - titlePageRightPadding;
			TextBlock firstBlock = content.getChapter(0);
			firstBlock.clearSegments();
			applyParagraphStyle(firstBlock);
			layoutLine(1, firstBlock, content, 0, lineWidth);
		}else{
			if (layoutMode != 2){
				lineWidth = contentWidth;
			}else{
				lineWidth = (contentWidth - columnGap * 2) / 2;
			}

			if (content.getChapterCount() <= 0){
				content.addChapter(new TextBlock(null));
			}

			boolean followsImage = false;
			for (int i = 0; i < content.getChapterCount(); i++)
			{
				TextBlock block = content.getChapter(i);
				block.clearSegments();
				applyParagraphStyle(block);

				switch (block.getType())
				{
				default:
					break;
				case 0:
				case 15:
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
				case 38:
				case 42:
					LineSegment emptySegment;
					if ((block.getText() == null) || (block.getText().length() <= 0))
					{
						emptySegment = new LineSegment(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
						emptySegment.setContent(content);
						block.addSegment(emptySegment);
						followsImage = false;
					}else if ((isFigureCaption(block.getText())) && (followsImage) && (content.getStatus() == 0)){
						// a caption right after an image is centered
						layoutLine(1, block, content, i, lineWidth);
						followsImage = false;
					}	else	 {
						int align = block.getLayout().getLayoutMode();
						int type = block.getType();
						if ((type == 31) || (type == 32) || (type == 33) || (type == 34) || (type == 35) || (type == 36))
							align = 2;
						layoutLine(align, block, content, i, lineWidth);
						followsImage = false;
					}
					break;
				case 10:
					if (block.getTitle() == null)	{
						LineSegment emptyImageSegment = new LineSegment(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
						emptyImageSegment.setContent(content);
						block.addSegment(emptyImageSegment);
						followsImage = false;
					}	else	{
						followsImage = true;
						if (block.isVisible()){
							LineSegment fullSegment = new LineSegment(0, 0, 0, 0, 0, lineWidth, contentHeight, 0, 0, 0);
							fullSegment.paragraphIndex = i;
							fullSegment.setContent(content);
							block.addSegment(fullSegment);
						}	else	{
							LineSegment imgSeg = createImageSegment(block.getTitle(), lineWidth, contentHeight);
							imgSeg.paragraphIndex = i;
							imgSeg.setContent(content);
							block.addSegment(imgSeg);
						}
					}
					break;
				}
			}
		}
	}

	private void layoutLine(int align, TextBlock block, BookContent para, int blockIndex, float usableWidth)
	{
		if ( (align == 1) || (align == 4) || (para.getStatus() != 0))	indentWidth = 0f;

		float localF8 = indentWidth;
		float lastCharExtra = hotspotIcon.getWidth();
		int charCount = block.getCharListSize();

		Vector runs;
		TextRun newRun;
		TextRun currentRun = null;
		runs = new Vector();

		// group the characters into runs that must not be broken apart
		for (int k = 0; k < charCount; k++)
		{
			CharInfo ci = block.getChar(k);
			ci.spacing = 0;
			ci.lineBreak = false;
			if (ci.isDisplayable() == true)	{
					Paint p = ci.isEnglish() == true ? this.markerPaint :  this.narrowTextPaint ;
					ci.width = p.measureText( String.valueOf( ci.value ));
			}	else	{
					ci.width = lastCharExtra;
			}

			if (ci.kind == CharKind.ENGLISH) {
				if (currentRun == null)	{
						newRun = new TextRun();
						newRun.charType = CharType.ENGLISH;
						newRun.accumulate(ci, k);
						currentRun = newRun;
				}	else if(currentRun.charType == CharType.LEFT_PUNCTUATION){
						currentRun.charType = CharType.ENGLISH;
						currentRun.accumulate(ci, k);
				}	else if(currentRun.charType != CharType.ENGLISH){
						runs.add(currentRun);
						newRun = new TextRun();
						newRun.charType = CharType.ENGLISH;
						newRun.accumulate(ci, k);
						currentRun = newRun;
				}	else {
						float runWidth = currentRun.width;
						float limit = runs.size() == 0 ? (usableWidth - indentWidth) : usableWidth;

						if (runWidth + ci.width > limit)	{
								runs.add(currentRun);
								newRun = new TextRun();
								newRun.charType = CharType.ENGLISH;
								newRun.accumulate(ci, k);
								currentRun = newRun;
						}	else	{
								currentRun.accumulate(ci, k);
						}
				}
			}else if (ci.kind == CharKind.DIGIT)	{
				float limit;
				if (currentRun == null){
					newRun = new TextRun();
					newRun.charType = CharType.DIGIT ;
					newRun.accumulate(ci, k);
					currentRun = newRun;
				}	else if (currentRun.charType == CharType.LEFT_PUNCTUATION){
					currentRun.charType = CharType.DIGIT;
					currentRun.accumulate(ci, k);
				}	else if (currentRun.charType != CharType.DIGIT)	{
					runs.add(currentRun);
					newRun = new TextRun();
					newRun.charType = CharType.DIGIT;
					newRun.accumulate(ci, k);
					currentRun = newRun;
				}	else	{
					float runWidth = currentRun.width;
					if(runs.size() == 0)
						limit = usableWidth - indentWidth;
					else
						limit = usableWidth;
					if (runWidth + ci.width > limit){
						runs.add(currentRun);
						newRun = new TextRun();
						newRun.charType = CharType.DIGIT ;
						newRun.accumulate(ci, k);
						currentRun = newRun;
					}	else	{
						currentRun.accumulate(ci, k);
					}
				}
			}else if (ci.kind == CharKind.PUNCTUATION){
				if (currentRun == null) {
							newRun = new TextRun();
							newRun.charType = CharType.PUNCTUATION;
							newRun.accumulate(ci, k);
							currentRun = newRun;
				}	else	{
					float limit;
					if (currentRun.charType == CharType.DIGIT && (ci.value == '，' || ci.value == ',' || ci.value == '.') && k < charCount - 1 && block.getChar(k + 1).isDigit()){
						float runWidth = currentRun.width;
						if(runs.size() == 0)
							limit = usableWidth - indentWidth;
						else
							limit = usableWidth;
						if (runWidth + ci.width <=  limit){
							currentRun.accumulate(ci, k);
							continue;
						}
					}
					if (currentRun.charType == CharType.DIGIT && (k == charCount - 1 || k < charCount - 1 && !block.getChar(k + 1).isDigit())){
						float runWidth = currentRun.width;
						if(runs.size() == 0)
							limit = usableWidth - indentWidth;
						else
							limit = usableWidth;

						if (runWidth + ci.width <= limit){
							currentRun.accumulate(ci, k);
							continue;
						}
					}
					if (currentRun.charType == CharType.ENGLISH && (ci.value == '’' || ci.value == '.') && k < charCount - 1 && block.getChar(k + 1).isEnglish()){
						float runWidth = currentRun.width;
						if(runs.size() == 0)
							limit = usableWidth - indentWidth;
						else
							limit = usableWidth;

						if (runWidth + ci.width <= limit){
							currentRun.accumulate(ci, k);
							continue;
						}
					}
					if (currentRun.charType == CharType.ENGLISH && (k == charCount - 1 || k < charCount - 1 && !block.getChar(k + 1).isEnglish()))	{
						float runWidth = currentRun.width;
						if(runs.size() == 0)
							limit = usableWidth - indentWidth;
						else
							limit = usableWidth;
						if (runWidth + ci.width <= limit){
							currentRun.accumulate(ci, k);
							continue;
						}
					}
					if (currentRun.charType == CharType.NORMAL){
						float runWidth = currentRun.width;
						if(runs.size() == 0)
							limit = usableWidth - indentWidth;
						else
							limit = usableWidth;

						if (runWidth + ci.width <= limit){
							currentRun.accumulate(ci, k);
							continue;
						}
					}
					runs.add(currentRun);
					newRun = new TextRun();
					newRun.charType = CharType.PUNCTUATION;
					newRun.accumulate(ci, k);
					currentRun = newRun;
				}
			}else if (ci.kind == CharKind.LEFT_PUNCTUATION)	{
				if (currentRun == null){
						newRun = new TextRun();
						newRun.charType = CharType.LEFT_PUNCTUATION;
						newRun.accumulate(ci, k);
						currentRun = newRun;
				}	else	{
						runs.add(currentRun);
						newRun = new TextRun();
						newRun.charType = CharType.LEFT_PUNCTUATION;
						newRun.accumulate(ci, k);
						currentRun = newRun;
				}
			}else {
					if (currentRun != null)	{
						if (currentRun.charType == CharType.ENGLISH && (ci.value == '\'' || ci.value == '-') && k < charCount - 1 && block.getChar(k + 1).isEnglish() == true) {
								float runWidth = currentRun.width;
								float limit;
								if(runs.size() == 0)
									limit = usableWidth - indentWidth;
								else
									limit = usableWidth;

								if (runWidth + ci.width <=	limit){
										currentRun.accumulate(ci, k);
										continue;
								}
						}
						if (currentRun.charType == CharType.LEFT_PUNCTUATION){
								currentRun.charType = CharType.NORMAL;
								currentRun.accumulate(ci, k);
						}	else	{
								runs.add(currentRun);
								newRun = new TextRun();
								newRun.charType = CharType.NORMAL;
								newRun.accumulate(ci, k);
								currentRun = newRun;
						}
					}	else	{
						newRun = new TextRun();
						newRun.charType = CharType.NORMAL;
						newRun.accumulate(ci, k);
						currentRun = newRun;
					}
			}
		}
		if (currentRun != null)
			runs.add(currentRun);

		float usedWidth = localF8;
		int lineFirstRun = 0;
		int lineStartChar = 0;

		// fill the runs into lines, justifying every full line
		int runCount = runs.size();
		for (int run = 0; run < runCount; ++run){

			TextRun tr3 = (TextRun)runs.get(run);
			if (tr3.width + usedWidth > usableWidth){

					if (tr3.charType == CharType.PUNCTUATION){
							// move up to two punctuation runs together with the run before them to the next line
							int tempPunCount = 0;
							localF8 = usedWidth;
							int k = run - 1;
							float punWidth = 0f;
							boolean moveBack = false;
							while (k >= 0 && tempPunCount < 3)
							{
								TextRun currentTr = (TextRun)runs.get(k);
								punWidth += currentTr.width;

								if (currentTr.charType == CharType.PUNCTUATION)	{
									if (tempPunCount != 2)	{
										tempPunCount++;
										k--;
										continue;
									}
									localF8 = usedWidth - punWidth;
									moveBack = localF8 > 0f;
								}else if(run == 1) {
									localF8 = usedWidth;
								}	else if (tr3.width + punWidth > usableWidth)	{
									localF8 = usedWidth;
								}	else	{
									localF8 = usedWidth - punWidth;
									moveBack = localF8 > 0f;
								}
								break;
							}
							if (moveBack){
								usedWidth = localF8;
								run = k - 1;
							}	else	{
								run--;
							}
					}else if (tr3.charType == CharType.ENGLISH){
						// try to hyphenate the word at the end of the line
						int letterCount = 0;
						localF8 = usedWidth + hyphenWidth;
						int tmpLetterOnTextCount = 0;
						while(tmpLetterOnTextCount < tr3.endIndex - tr3.startIndex + 1) {
							CharInfo ci = block.getChar(tr3.startIndex + tmpLetterOnTextCount);
							if(ci.width + localF8 > usableWidth){
									letterCount = tmpLetterOnTextCount;
									break;
							}else
								localF8 += ci.width;
							tmpLetterOnTextCount ++;
						}
						if(letterCount == 0){
							run--;
						}else{
							StringBuffer mSb = new StringBuffer();
							for(tmpLetterOnTextCount = 0;tmpLetterOnTextCount < tr3.endIndex - tr3.startIndex + 1;tmpLetterOnTextCount++){
								CharInfo ci = block.getChar(tr3.startIndex + tmpLetterOnTextCount);
								mSb.append(ci.value);
							}
							BreakChecker mChecker = BreakCheckerProvider.getInstance().createChecker(mSb.toString());
							if(mChecker.canBreakAt(letterCount)){
								TextRun leftTr = new TextRun();
								leftTr.charType = CharType.ENGLISH;
								for(tmpLetterOnTextCount = 0;tmpLetterOnTextCount < letterCount;tmpLetterOnTextCount++){
									CharInfo ci = block.getChar(tr3.startIndex + tmpLetterOnTextCount);
									leftTr.accumulate(ci, tr3.startIndex + tmpLetterOnTextCount);
									if(tmpLetterOnTextCount == letterCount -1){
										if(ci.value != '-') ci.lineBreak = true;
										else localF8 -= hyphenWidth;

									}
								}
								TextRun rightTr = new TextRun();
								rightTr.charType = CharType.ENGLISH;
								for(;tmpLetterOnTextCount < tr3.endIndex - tr3.startIndex + 1;tmpLetterOnTextCount++){
									CharInfo ci = block.getChar(tr3.startIndex + tmpLetterOnTextCount);
									rightTr.accumulate(ci, tr3.startIndex + tmpLetterOnTextCount);
								}
								runs.remove(run);
								runs.add(run,leftTr);
								runs.add(run + 1,rightTr);
								usedWidth = localF8;

								runCount ++;
							}else{
								int safeLength = findBreakPoint(mChecker,letterCount);
								if(safeLength > 0){
									for(tmpLetterOnTextCount = safeLength;tmpLetterOnTextCount < letterCount;tmpLetterOnTextCount++)
										localF8 -= block.getChar(tr3.startIndex + tmpLetterOnTextCount).width;

									TextRun leftTr = new TextRun();
									leftTr.charType = CharType.ENGLISH;
									for(tmpLetterOnTextCount = 0;tmpLetterOnTextCount < safeLength;tmpLetterOnTextCount++){
										CharInfo ci = block.getChar(tr3.startIndex + tmpLetterOnTextCount);
										leftTr.accumulate(ci, tr3.startIndex + tmpLetterOnTextCount);
										if(tmpLetterOnTextCount == safeLength -1){
											if(ci.value != '-') ci.lineBreak = true;
											else localF8 -= hyphenWidth;

										}
									}
									TextRun rightTr = new TextRun();
									rightTr.charType = CharType.ENGLISH;
									for(;tmpLetterOnTextCount < tr3.endIndex - tr3.startIndex + 1;tmpLetterOnTextCount++){
										CharInfo ci = block.getChar(tr3.startIndex + tmpLetterOnTextCount);
										rightTr.accumulate(ci, tr3.startIndex + tmpLetterOnTextCount);
									}
									runs.remove(run);
									runs.add(run,leftTr);
									runs.add(run + 1,rightTr);
									usedWidth = localF8;

									runCount ++;
								}else run--;
							}
						}
					}else	{
						run--;
					}

					int endChar = ((TextRun)runs.get(run)).endIndex;
					float backup_scrollOffset = scrollOffset;
					float backup_descent = descent;
					float backup_ascent = ascent;
					LineSegment line = new LineSegment(lineStartChar, endChar, blockIndex, 0, 0, usedWidth, backup_scrollOffset, backup_descent, 0, backup_ascent);
					if (lineStartChar == 0)	{
						line.setParagraphStart(true);
						line.offsetX += indentWidth;
						line.width -= indentWidth;
						if ((block.getType() == 31) || (block.getType() == 32) || (block.getType() == 33) || (block.getType() == 34) || (block.getType() == 35) || (block.getType() == 36))
							if (blockIndex == 0)
								line.spaceBefore = contentBottom;
					}

					localF8 = usableWidth - usedWidth;
					CharInfo ci1 = block.getChar(line.startOffset);
					CharInfo ci2 = block.getChar(line.endOffset);
					if (ci1.value == ' '){
						lineFirstRun++;
						localF8 += ci1.width;
						ci1.width = 0;
					}
					int lastRun = run;
					if (ci2.value == ' '){
						localF8 += ci2.width;
						ci2.width = 0;
						lastRun--;
					}
					// spread the free space over the gaps between the runs of the line
					int gapCount = lastRun - lineFirstRun;
					if (gapCount > 0)
					{
						float extra = localF8 / gapCount;
						for (int gap = 0; gap < gapCount; ++gap)	{
							CharInfo gapChar = block.getChar(((TextRun)runs.get(gap + lineFirstRun)).endIndex);
							gapChar.spacing = extra;
						}
						line.width = line.width + (usableWidth - usedWidth);
					}
					line.setContent(para);
					block.addSegment(line);
					lineStartChar = ((TextRun)runs.get(run + 1)).startIndex;
					usedWidth = 0;
					lineFirstRun = run + 1;
			}else	{
					usedWidth += tr3.width;
			}
		}
		if (usedWidth > 0)
		{
			int k = charCount - 1;
			float backup_scrollOffset = scrollOffset;
			float backup_descent = descent;
			float backup_ascent = ascent;
			LineSegment lastLine = new LineSegment(lineStartChar, k, blockIndex, 0, 0, usedWidth, backup_scrollOffset, backup_descent, 0, baselineOffset + backup_ascent);
			if (lineStartChar == 0){
				lastLine.setParagraphStart(true);
				lastLine.offsetX += indentWidth;
				lastLine.width -= indentWidth;

				if ((block.getType() == 31) || (block.getType() == 32) || (block.getType() == 33) || (block.getType() == 34) ||(block.getType() == 35) || (block.getType() == 36))
					if (blockIndex == 0)
						lastLine.spaceBefore = contentBottom;
			}
			if ((block.getType() == 31) || (block.getType() == 32) || (block.getType() == 33) || (block.getType() == 34) || (block.getType() == 35) || (block.getType() == 36))
				if (blockIndex == 0)
					lastLine.spaceAfter = contentBottom;

			localF8 = usableWidth - usedWidth;
			CharInfo ci1 = block.getChar(lastLine.startOffset);
			CharInfo ci2 = block.getChar(lastLine.endOffset);
			if (ci1.value == ' '){
				localF8 += ci1.width;
				ci1.width = 0;
			}
			if (ci2.value == ' '){
				localF8 += ci2.width;
				ci2.width =0;
			}
			if (align == 4)
				lastLine.offsetX = localF8;
			else if (align == 1)
				lastLine.offsetX = (localF8 / 2);

			lastLine.setContent(para);
			block.addSegment(lastLine);
		}
	}

	private int findBreakPoint(BreakChecker mChecker, int safeLength) {
		for(int i = safeLength - 1;i > 0;i--){
			if(mChecker.canBreakAt(i)) return i;
		}
		return 0;
	}

	private boolean isFigureCaption(String text) {
		boolean bool = false;
		if (text == null)	{
		}	else if(text.startsWith("图"))	{
				bool = true;
		}	else if (text.length() < 6)	{
		}	else if(text.substring(0, 6).equalsIgnoreCase("figure"))	{
				bool = true;
		}
		return bool;
	}

	private LineSegment createImageSegment(String path, float maxWidth, float maxHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		bitmapLoader.loadBitmap(path,  maxWidth, maxHeight,options);

		float radioOfWidth = options.outWidth / maxWidth;
		float radioOfHeight = options.outHeight / maxHeight;//高度与原高的比率

		float width = options.outWidth;
		float height = options.outHeight;

		if (radioOfWidth > 1f || radioOfHeight > 1f)	{
			if (radioOfWidth > radioOfHeight)	{
				width = maxWidth;
				height = height / radioOfWidth;
			}	else	{
				height = maxHeight;
				width = width / radioOfHeight;
			}
		}

		return new LineSegment(0, 0, 0, 0, 0, width, height, 0, 0, baselineOffset);
	}

	private Bitmap loadBitmap(String path, float width, float height)	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		return bitmapLoader.loadBitmap(path, width, height, options);
	}
	private Paint extraPaint;
	private Paint auxiliaryPaint;
	private float titlePageRightPadding;
	private float contentBottom;
	private float descent;
	private int currentIndex = -1;
	boolean primaryEnabled = true;
	boolean secondaryEnabled = true;
	HashMap<String, String> properties = new HashMap<>();
	int pageIndex;
    private int overrideColor;
    private float baseTextSize;
    private float titleTextSize;
    private boolean isNightMode;
    private float lineOffset;
    private boolean colorOverride = true;
    private boolean sizeOverride = true;
    boolean showHeader = true;

    private float applyParagraphStyle(TextBlock chapter) {
        float textSize = baseTextSize;
        TextStyle style = chapter.getLayout();
        byte classId = style.getKind();
        
        Typeface typeface = resolveTypeface(style);
        Typeface loraTypeface = loadLoraTypeface();
        if (style.isBold() && style.isItalic()) {
            narrowTextPaint.setTypeface(Typeface.create(typeface,3));
             markerPaint.setTypeface(  Typeface.create(loraTypeface,3));
        }else{
            if (style.isBold()) {
                narrowTextPaint.setTypeface(Typeface.create(typeface,1));
                markerPaint.setTypeface(    Typeface.create(loraTypeface,1));
            }else if(style.isItalic()){
                narrowTextPaint.setTypeface(Typeface.create(typeface,2));
                markerPaint.setTypeface(    Typeface.create(loraTypeface,2));
            }else{
                narrowTextPaint.setTypeface(Typeface.create(typeface, 0));
                 markerPaint.setTypeface(   Typeface.create(loraTypeface,0)
);
            }
        }

        
        if(colorOverride&&(classId==6
                ||classId==7
                ||classId==8
                ||classId==9
                ||classId==10
                ||classId==11)) {
            narrowTextPaint.setColor(overrideColor);
            markerPaint.setColor(overrideColor);
        } else if (style.hasColor()) {
            narrowTextPaint.setColor(style.getColor());
            markerPaint.setColor(style.getColor());
        }else{
            narrowTextPaint.setColor(textColor);
            markerPaint.setColor(textColor);
        }

        if(sizeOverride&&(classId==6
                ||classId==7
                ||classId==8
                ||classId==9
                ||classId==10
                ||classId==11
                ||classId==5)) {
            switch(classId) {
            case 5:
                textSize = baseTextSize;
                break;
            case 6:
                textSize = titleTextSize;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                textSize = titleTextSize - 2;
                break;
            }
        }else{
            Pair<Float,String> sizeValue = style.getFontSizeValue();
            if (sizeValue != null && sizeValue.first > 0) {
                if (sizeValue.second.equals("px")) {
                    textSize = sizeValue.first + pxOffset;
                } else if (sizeValue.second.equals("rem")) {
                    textSize = sizeValue.first * baseTextSize;
                }
                if (textSize <= 0) {
                    textSize = 1;
                }
            } else {
                switch (style.getFontSizeLevel()) {
                case 1:
                    textSize = baseTextSize - 6;
                    if (textSize <= 0) {
                        textSize = 1;
                    }
                    break;
                case 2:
                    textSize = baseTextSize - 4;
                    if (textSize <= 0) {
                        textSize = 1;
                    }
                    break;
                case 4:
                    textSize = baseTextSize - 2;
                    if (textSize <= 0) {
                        textSize = 1;
                    }
                    break;
                case 8:
                    textSize = baseTextSize;
                    break;
                case 16:
                    textSize = baseTextSize + 2;
                    break;
                case 32:
                    textSize = baseTextSize + 4;
                    break;
                case 64:
                    textSize = baseTextSize + 6;
                    break;
                }
            }
        }  
        
        narrowTextPaint.setTextSize(textSize);
        markerPaint.setTextSize(textSize);
        
        switch (chapter.getType()) {
        case 0:
        case 15:
            indentWidth = narrowTextPaint.getTextSize() * 2;
            baselineOffset = lineOffset; 
            break;
        case 10:
            baselineOffset = lineOffset; 
            break;
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
            indentWidth = 0;
            baselineOffset = titleOffset; 
            break;
        case 38:
            indentWidth = flagOffset*2;
            baselineOffset = lineOffset; 
            break;
        case 42:
            indentWidth = narrowTextPaint.getTextSize() * 2;
            baselineOffset = lineOffset; 
            break;
        }
        
        Paint.FontMetrics fontMetrics = narrowTextPaint.getFontMetrics();
        float  paintLineHeight = fontMetrics.descent - fontMetrics.ascent;
        float  paintDescent = fontMetrics.descent;
        fontMetrics = markerPaint.getFontMetrics();
        float markerPaintLineHeight = fontMetrics.descent - fontMetrics.ascent;
        float markerPaintDecent =  fontMetrics.descent;
        scrollOffset =paintLineHeight>=markerPaintLineHeight?paintLineHeight:markerPaintLineHeight;
        descent =paintDescent>=markerPaintDecent?paintDescent:markerPaintDecent;
        
        hyphenWidth = markerPaint.measureText("-");
        return textSize;
        
       }

    private Typeface resolveTypeface(TextStyle style) {
        Typeface typeface;
        if(!style.hasFontFamily()) {
            typeface = FontManager.getInstance().getTypeface();
        }else {
            String fontFamily = style.getFontFamily();
            if(fontFamily.equals("monospace")) {
                typeface = Typeface.MONOSPACE;
            }else if(fontFamily.equals("sans-serif")) {
                typeface = Typeface.SANS_SERIF;
            }else if(fontFamily.equals("serif")) {
                typeface = Typeface.SERIF;
            }else {
                String path = CssValues.findFontPath(fontFamily);
                if(path==null) {
                    typeface = FontManager.getInstance().getTypeface();
                }else {
                    typeface = typefaceCache.get(path);
                    if(typeface==null) {
                        typeface = Typeface.createFromFile(path);
                        typefaceCache.put(path, typeface);
                    }
                }
            }
        }
        return typeface;
    }

    private Typeface loadLoraTypeface() {
        Typeface typeface = typefaceCache.get("Lora-Regular.ttf");
        if(typeface==null) {
            typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Lora-Regular.ttf");
            typefaceCache.put("Lora-Regular.ttf", typeface);
        }
        return typeface;
    }


    private float applyInlineStyle(TextBlock line) {
        float textSize = baseTextSize;
        TextStyle style = line.getLayout();
        byte classId = style.getKind();
        Typeface typeface = resolveTypeface(style);
        if (style.isBold() && style.isItalic()) {
            bodyPaint.setTypeface(Typeface.create(typeface,3));
        }else{
            if (style.isBold()) {
                bodyPaint.setTypeface(Typeface.create(typeface,1));
            }else if(style.isItalic()){
                bodyPaint.setTypeface(Typeface.create(typeface,2));
            }else{
                bodyPaint.setTypeface(Typeface.create(typeface, 0));
            }
        }
        textPaint.setTypeface(Typeface.create(loadLoraTypeface(), (style.isBold() ? 1 : 0) | (style.isItalic() ? 2 : 0)));
        
        if(colorOverride&&(classId==6
                ||classId==7
                ||classId==8
                ||classId==9
                ||classId==10
                ||classId==11)) {
            bodyPaint.setColor(overrideColor);
            textPaint.setColor(overrideColor);
        } else if(line.getType()==42) {
            if (isNightMode) {
                bodyPaint.setColor(linkColors[1]);
                textPaint.setColor(linkColors[1]);
            }else{
                bodyPaint.setColor(linkColors[0]);
                textPaint.setColor(linkColors[0]);
            }
        } else if (style.hasColor()) {
            bodyPaint.setColor(style.getColor());
            textPaint.setColor(style.getColor());
        }else{
            bodyPaint.setColor(textColor);
            textPaint.setColor(textColor);
        }
        
        if(sizeOverride&&(classId==6
                ||classId==7
                ||classId==8
                ||classId==9
                ||classId==10
                ||classId==11
                ||classId==5)) {
            switch(classId) {
            case 5:
                textSize = baseTextSize;
                break;
            case 6:
                textSize = titleTextSize;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                textSize = titleTextSize - 2;
                break;
            }
        }else{
            Pair<Float,String> sizeValue = style.getFontSizeValue();
            if (sizeValue != null && sizeValue.first > 0) {
                if (sizeValue.second.equals("px")) {
                    textSize = sizeValue.first + pxOffset;
                } else if (sizeValue.second.equals("rem")) {
                    textSize = sizeValue.first * baseTextSize;
                }
                if (textSize <= 0) {
                    textSize = 1;
                }
            } else {
                switch (style.getFontSizeLevel()) {
                case 1:
                    textSize = baseTextSize - 6;
                    if (textSize <= 0) {
                        textSize = 1;
                    }
                    break;
                case 2:
                    textSize = baseTextSize - 4;
                    if (textSize <= 0) {
                        textSize = 1;
                    }
                    break;
                case 4:
                    textSize = baseTextSize - 2;
                    if (textSize <= 0) {
                        textSize = 1;
                    }
                    break;
                case 8:
                    textSize = baseTextSize;
                    break;
                case 16:
                    textSize = baseTextSize + 2;
                    break;
                case 32:
                    textSize = baseTextSize + 4;
                    break;
                case 64:
                    textSize = baseTextSize + 6;
                    break;
                }
            }
        }  
        
        bodyPaint.setTextSize(textSize);
        textPaint.setTextSize(textSize);
        
        return textSize;
       }

    /**
     * Loads the stored marks of the chapter and attaches them to it.
     * @param bookContent
     */
    void attachMarksToChapter(BookContent bookContent) {
        Highlight[] marks = BookDao.resolveChapterHighlights(context,ServiceFacade.getInstance().getUserName(),BookSession.getInstance().getBookId(),bookContent.getBookTitle(),bookContent.getCurrentChapter());
        if(marks!=null) {
            for(Highlight mark:marks) {
                bookContent.addHighlight(mark);
            }
        }
    }

      @Override
      public void reloadHighlights() {
          
          for(int i=0;i<chapterKeys.size();i++) {
              String key = chapterKeys.get(i);
              BookContent content = chapterCache.get(key);
              if(content!=null) {
                  content.clearHighlights();
                  attachMarksToChapter(content);
              }
          }
          
          if(currentHighlight!=null) {
              Highlight relocated = bookState.leftPage.findMarkContaining(currentHighlight);
              if(relocated!=null) {
                  currentHighlight = relocated;
              }
          }
      }

    @Override
    public void loadBookMarks() {
        if (bookmarkStore == null) {
            bookmarkStore = new AnnotationManager();
        }
        bookmarkStore.load(context);
    }

    @Override
    public void reloadPosition() {
        if(this.bookState.hasLeftPage()) {
            String chapterFile = bookState.getLeftChapterId();
            int chapter = bookState.getLeftChapterIndex();
            int para = bookState.leftPage.getFirstPage().paragraphIndex;
            int offset = bookState.leftPage.getFirstPage().startOffset;
            this.chapterCache.clear();
            this.chapterKeys.clear();
            goToPosition(chapterFile,chapter, para, offset, false, true);
        }
    }

    @Override
    public void goToNextChapter() {
        ChapterInfo bookPage = bitmapLoader.getNextPage(bookState.getLeftEndChapterIndex());
        if(bookPage!=null) {
            goToPosition(bookPage.author,bookPage.chapterIndex, 0, 0, false, false);
        }
    }

    @Override
    public void goToPrevChapter() {
        ChapterInfo book = bitmapLoader.getPrevPage(bookState.getLeftChapterIndex());
        if(book!=null) {
            goToPosition(book.author,book.chapterIndex, 0, 0, false, false);
        }
    }

    /**
     * Jumps to the chapter of a link, and to the anchor after '#' if there is one.
     * @param href
     * @param unused
     * @param useCache
     */
    @Override
    public void goToHref(String href, int unused, boolean useCache) {
        try {
            ChapterInfo page = bitmapLoader.findPageByHref(href);
            if (page != null) {
                String id = null;
                int tmp = page.title.indexOf('#');
                if(tmp!=-1) {
                    id = page.title.substring(tmp+1);
                }
                page = bitmapLoader.resolveLink(page);
                if(page == null) {
                    return;
                }
                BookContent chapter = loadChapter(page, useCache, false);
                if (chapter != null) {
                    int pageIndex = 0;
                    if(useCache) {
                        List<BookContent> contentList = new ArrayList<BookContent>();
                        contentList.add(chapter);
                        cacheChapters(contentList);
                    }

                    if(chapter.getStatus()==0) {
                        if(id!=null) {
                            if(BookSession.getInstance().getMimeType().equals(MimeType.ID_ANCHORED)
                                   ||BookSession.getInstance().getMimeType().equals(MimeType.ID_ANCHORED_PRIMARY)
                                   ||BookSession.getInstance().getFallbackMimeType().equals(MimeType.ID_ANCHORED)
                                    ||BookSession.getInstance().getFallbackMimeType().equals(MimeType.ID_ANCHORED_FALLBACK)) {
                                  pageIndex = chapter.findChapterIndex(id);
                            }else if(BookSession.getInstance().getMimeType().equals(MimeType.INDEX_ANCHORED)
                                  || BookSession.getInstance().getFallbackMimeType().equals(MimeType.INDEX_ANCHORED)){
                                 int chapterIndex = Integer.parseInt(id);
                                 pageIndex = chapterIndex;
                            }
                        }
                    }
                    updatePages(chapter, pageIndex, 0, useCache);
                }
            }
        } catch (Exception e) {
            Logger.d("BookPageFactory", "goToChapter error : " + e.getMessage());
        }
    }
    
    /**
     * Jumps to a chapter and a position in it.
     * @param chapterFile
     * @param chapterIndex
     * @param para
     * @param offset
     * @param charMode
     * @param useCache
     */
    @Override
    public void goToPosition(String chapterFile, int chapterIndex, int para, int offset, boolean charMode, boolean useCache) {
         try {
             ChapterInfo page = null;
            if(chapterIndex<0) {
                page = bitmapLoader.getPageByName(chapterFile);
            }else {
                page = bitmapLoader.getPageAt(chapterIndex);
            }
            BookContent chapter = loadChapter(page, useCache, false);
            if (chapter != null) {
                if(useCache) {
                    List<BookContent> contentList = new ArrayList<BookContent>();
                    contentList.add(chapter);
                    cacheChapters(contentList);
                }
                
                if(chapter.getStatus()!=0) {
                    para = 0;
                    offset = 0;
                }
                if(charMode) {
                    // the offset is a source offset: map it to the index of the visible char
                    TextBlock paraInfo = chapter.getChapter(para);
                    int j;
                    offsetLoop :
                    for(j=0;j<paraInfo.getCharListSize();j++) {
                        CharInfo ch = paraInfo.getChar(j);
                        if(ch.isDisplayable()) {
                            if(ch.position==offset) {
                                offset = j;
                                break offsetLoop;
                            }
                        }
                    }
                }

                    updatePages(chapter, para, offset, useCache);
            }
        } catch (Exception e) {
            Logger.d("BookPageFactory", "goToBookMark error : " + e.getMessage());
        }
    }

    @Override
    public void goToPercentage(float percentage, boolean drawAfterSlide) {
         try {
             if(layoutMode==2) {
                 return;
             }
            int pageIndex = (int) (bitmapLoader.getPageTotal() * percentage);
            if(pageIndex == bitmapLoader.getPageTotal()) {
                pageIndex -= 1;
            }
            float pagePhase = bitmapLoader.getPageTotal() * percentage - pageIndex;
            ChapterInfo page = bitmapLoader.getPageAt(pageIndex);
            if (page != null) {
                BookContent chapter = loadChapter(page, false, false);
                if (chapter != null) {
                    int offset = (int) (pagePhase * (chapter.getTotalCharCount() - 1));

                    if (percentage == 1.0f) {
                        int lastChapterIndex = chapter.getChapterCount() - 1;
                        TextBlock lastChapter = chapter.getChapter(lastChapterIndex);
                        int lastPara = lastChapter.getSegmentCount() - 1;
                        findPageByLine(chapter, bookState.leftPage, lastChapterIndex, lastPara, contentHeight, bitmapLoader.getFormatVersion()==0);
                    } else {
                        if (offset > 0&&chapter.getStatus()==0) {
                            findPageByOffset(chapter, bookState.leftPage, offset, contentHeight, bitmapLoader.getFormatVersion()==0);
                        } else {
                            findPageByCharOffset(chapter, bookState.leftPage, 0, 0, contentHeight, bitmapLoader.getFormatVersion()==0);
                        }
                    }

                    leftModel.leftPage.copyFrom(bookState.leftPage);
                    nextPage.leftPage.copyFrom(bookState.leftPage);
                    
                    
                    if(drawAfterSlide) {
                        loadChapter(bitmapLoader.getNextPage(bookState.leftPage.getLastChapter().getCurrentChapter()), false, true);
                        loadChapter(bitmapLoader.getPrevPage(bookState.leftPage.getFirstChapter().getCurrentChapter()), false, true);
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("BookPageFactory", "goToPercentage error : " + e.getMessage());
        }
    }

    @Override
    public List<BookSearchResult> search(String keyword) {
        searchKeyword = keyword;
        if(searchResults == null) {
            searchResults = new ArrayList<BookSearchResult>();
        }else {
            searchResults.clear();
        }

        ChapterInfo page;
        BookContent chapter;
        for(int i=0;i<bitmapLoader.getPageTotal();i++) {
            page = bitmapLoader.getPageAt(i);
            if(page==null) continue;
            try {
                chapter = loadChapterPages(page,false);
                if(chapter != null) {
                    if(chapter.getStatus()==0) {
                        findSearchMatches(chapter,keyword);
                    }
                }
            }catch(Exception e) {
                Logger.d("BookPageFactory", "search chapter = " + page.author + " error = " + e.getMessage());
            }
        }
        return searchResults;
    }

    @Override
    public String getSearchKeyword() {
        return searchKeyword;
    }

    @Override
    public List<BookSearchResult> getSearchResults() {
        return searchResults;
    }

    @Override
    public void goToSearchResult(int currentItem) {
        // An index out of range clears the current search result. Either way, pageDelta restarts from 0.
        if(currentItem>=0&&currentItem<this.searchResults.size()) {
            currentSearchResult = searchResults.get(currentItem);
            pageDelta = 0;
            goToPosition(currentSearchResult.chapterTitle, currentSearchResult.chapterIndex, currentSearchResult.paragraphIndex, currentSearchResult.offset, false, false);
        }else {
            currentSearchResult = null;
            pageDelta = 0;
        }
    }

    private void findSearchMatches(BookContent content,String keyword) {
        for(int i=0;i<content.getChapterCount();i++) {
            TextBlock para = content.getChapter(i);
            if(para.getText() == null) {
                continue;
            }
            for(int j=0;j<para.getCharListSize();j++) {
                int start = j;
                int end = j;
                int matchI = 0;
                int matchJ = j;
                CharInfo ch = null;
                while(matchI<keyword.length()){
                    // skip to the next visible char
                    for(;matchJ<para.getCharListSize();matchJ++) {
                        ch = para.getChar(matchJ);
                        if(ch != null && ch.isDisplayable()) {
                            break;
                        }
                    }
                    if(ch == null || keyword.charAt(matchI)!=ch.value) {
                        break;
                    }
                        if(matchI==0) {
                            start = matchJ;
                            end = matchJ;
                        }
                        if(matchI==keyword.length()-1) {
                            end = matchJ;
                           BookSearchResult offset = new BookSearchResult();
                            offset.chapterTitle = content.getBookTitle();
                            offset.chapterIndex = content.getCurrentChapter();
                            offset.paragraphIndex = i;
                            offset.startOffset = start;
                            offset.endOffset = end;
                            int bound = 10;
                            int phase = 20;
                            
                            int startIndex = 0;
                            if(offset.startOffset>=bound) {
                                startIndex = offset.startOffset - bound;
                            }
                            int endIndex = 0;
                            if(para.getCharListSize() - offset.endOffset > phase) {
                                endIndex = offset.endOffset + phase;
                            }else {
                                endIndex = para.getCharListSize() - 1;
                            }
                            offset.content = para.getVisibleText(startIndex, endIndex);
                            offset.offset = startIndex;
                            offset.excerptEnd = endIndex;
                            offset.ratio = getChapterProgress(content,i,offset.offset);
                            searchResults.add(offset);
                            break;
                        }
                        matchI++;
                        matchJ++;
                }
            }
        }
    }
    
    private void drawSearchHighlights(Canvas canvas,PageInfo page,int compatMode) {
        if(currentSearchResult!=null) {
            // Once the page has moved two or more steps from the search hit, the current search result is
            // dropped.
            if(Math.abs(pageDelta)>=2) {
                currentSearchResult = null;
                pageDelta = 0;
                return;
            }
            List<LineSegment> boxes = page.getPagesInRange(currentSearchResult);
            if(boxes == null) {
                return;
            }
            float offset = 0;
            switch(compatMode) {
            case 0:
                offset = leftMargin; 
                break;
            case 1:
                offset = leftMargin; 
                break;
            case 2:
                offset = viewWidth/2 + columnGap; 
                break;
            }
            Path path = new Path();
            for(int i=0;i<boxes.size();i++) {
                LineSegment bound = boxes.get(i);
                TextBlock paraInfo = bound.content.getChapter(currentSearchResult.paragraphIndex);
                float left = offset + bound.offsetX;
                float right = left + bound.width;
                float top = 1 + bound.offsetY;
                float bottom = bound.height + top - 1;
                if(currentSearchResult.startOffset>bound.startOffset) {
                    for(int j=0;j<currentSearchResult.startOffset-bound.startOffset;j++) {
                        CharInfo ch = paraInfo.getChar(bound.startOffset+j);
                        left = left + ch.width + ch.spacing;
                    }
                }
                if(currentSearchResult.endOffset<bound.endOffset) {
                    for(int j=currentSearchResult.endOffset-bound.startOffset;j<=bound.endOffset-bound.startOffset;j++) {
                        CharInfo ch = paraInfo.getChar(bound.startOffset+j);
                        right-= ch.spacing;
                        if(j!=currentSearchResult.endOffset-bound.startOffset)
                            right-=ch.width;
                        if(j==bound.endOffset-bound.startOffset&&ch.lineBreak) {
                            right -= hyphenWidth;
                        }
                    }
                }
                path.moveTo(left, top);
                path.lineTo(right,top);
                path.lineTo(right,bottom);
                path.lineTo(left,bottom);
                path.close();
                borderPaint.setColor(searchHighlightColor);
                canvas.drawPath(path, borderPaint);
                path.reset();
            }
        }
    }

    private void drawBookNameLinks(Canvas canvas,PageInfo page,int compatMode) {
        // The rects are cleared on every draw, even when the page has no book names.
        bookNameCache.clearRects();
        List<BookNameRange> names = page.getBookNames();
        if (names == null) {
            return;
        }

        boolean hasNote = false;
        for(BookNameRange name:names) {
            if(name.hasTarget) {
                drawBookNameLink(canvas, page, name,compatMode);
                hasNote = true;
            }
        }
        
        if(hasNote) {
            EventTracker.trackBookTextLinksShow();
        }
    }
    private boolean editable;
    private float lineVerticalOffset;
    private float titleTopOffset;
    private float topMargin;
    private float fontSize;

    private void drawBookNameLink(Canvas canvas, PageInfo paragraph, BookNameRange name, int crossMode) {
        float xOffset;
        switch (crossMode) {
        case 0:
            xOffset = leftMargin;
            break;
        case 1:
            xOffset = leftMargin;
            break;
        case 2:
            xOffset = viewWidth / 2 + columnGap;
            break;
        default:
            xOffset = 0.0F;
            break;
        }
        boolean flag = true;
        List<LineSegment> lines = paragraph.getPagesInBookName(name);
        if(lines == null) {
            return;
        }
        for (int i = 0; i < lines.size(); ++i) {
            LineSegment one = lines.get(i);
            TextBlock contentCurrent = one.content.getChapter(one.paragraphIndex);
            if (contentCurrent.getType() == 10) {
                continue;
            }
            final float xBeg = xOffset + one.offsetX;
            float left1 = xBeg;
            float right1 = xBeg + one.width;
            float top = 1.0F + one.offsetY;
            float bottom = one.height + top - 1.0F;
            if (name.startOffset > one.startOffset) {
                int s = name.startOffset - one.startOffset;
                for (int j = 0; j < s; j++) {
                    CharInfo temp = contentCurrent.getChar(one.startOffset + j);
                    left1 += temp.width;
                    left1 += temp.spacing;
                }
            }
            if (name.endOffset < one.endOffset) {
                int s = name.endOffset - one.startOffset;
                s = one.endOffset - one.startOffset - s + 1;
                for (int j = 0; j < s; j++) {
                    CharInfo temp = contentCurrent.getChar(one.endOffset - j);
                    right1 -= temp.spacing;
                    if (j != s - 1) {
                        right1 -= temp.width;
                    }
                    if (j == 0 && temp.lineBreak) {
                        right1 -= hyphenWidth;
                    }
                }
            }
            if (flag) {
                int s = name.endOffset - name.startOffset;
                for (int j = 0; j <= s; j++) {
                	CharInfo temp = contentCurrent.getChar(name.startOffset + j);
                    if (temp != null) {
                		temp.inBookNameLink = true;
                	}
                }
                flag = false;
            }
            RectF rectF = new RectF(left1, top, right1, bottom);
            bookNameCache.putRectName(rectF, name.bookName);
        }
    }

    @Override
    public Note getPageData() {
        Note bookmark = null;
        try {
            if(bookState.hasLeftPage()) {
                bookmark = new Note();
                bookmark.chapterId = bookState.getLeftChapterId();
                bookmark.chapterIndex = bookState.getLeftChapterIndex();
                bookmark.paragraph = bookState.leftPage.getFirstPage().paragraphIndex;
                bookmark.word = bookState.leftPage.getFirstPage().startOffset;
                TextBlock bc = bookState.leftPage.getFirstChapter().getChapter(bookmark.paragraph);
                if (bc.getType() == 10 || bc.getText() == null) {
                    bookmark.markText = "";
                } else {
                    StringBuffer item = new StringBuffer();
                    for (int i = bookState.leftPage.getFirstPage().startOffset; i < bookState.leftPage.getFirstPage().endOffset + 1; i++) {
                        CharInfo model = bc.getChar(i);
                        if (model.isDisplayable()) {
                            item.append(model.value);
                        }
                    }
                    bookmark.markText = item.toString();
                }
                bookmark.createTime = System.currentTimeMillis();
                bookmark.modificationTime = System.currentTimeMillis();
                bookmark.percent = bookState.leftPage.getProgress() / bitmapLoader.getPageTotal();
            }
        } catch(Exception e) {
            e.printStackTrace();
            bookmark = null;
        }
        return bookmark;
    }

    @Override
    public boolean addBookMark() {
        final boolean kFalse = false;
        boolean result = kFalse;
        if(layoutMode != 2) {
            if(bookState.hasLeftPage() && bookState.leftPage.getChapterStatus() == 0) {
                Note bookmark = new Note();
                bookmark.remark = TocCache.createHighlightFileName();
                bookmark.style = "";
                bookmark.chapterId = bookState.leftPage.getFirstChapter().getBookTitle();
                bookmark.chapterIndex = bookState.leftPage.getFirstChapter().getCurrentChapter();
                bookmark.paragraph = bookState.leftPage.getFirstPage().paragraphIndex;
                bookmark.word = bookState.leftPage.getFirstPage().startOffset;
                TextBlock bc = bookState.leftPage.getFirstChapter().getChapter(bookState.leftPage.getFirstPage().paragraphIndex);
                if ((bc.getType() != 10 && bc.getType() != 41) && bc.getText() != null) {
                    StringBuffer item = new StringBuffer();
                    for (int i = bookState.leftPage.getFirstPage().startOffset; i < bookState.leftPage.getFirstPage().endOffset + 1; i++) {
                        CharInfo model = bc.getChar(i);
                        if (model.isDisplayable()) {
                            item.append(model.value);
                        }
                    }
                    bookmark.markText = item.toString();
                } else {
                    bookmark.markText = "";
                }
                bookmark.createTime = System.currentTimeMillis();
                bookmark.modificationTime = System.currentTimeMillis();
                bookmark.percent = bookState.leftPage.getProgress() / bitmapLoader.getPageTotal();
                result = BookDao.insertBookmark(context, ServiceFacade.getInstance().getUserName(),BookSession.getInstance().getBookId(), bookmark);
                if(result) {
                    bookmarkStore.add(bookmark);
                }
            }
        } else {
            if(bookState.hasLeftPage() && bookState.leftPage.getChapterStatus() == 0) {
            	Note bookmark = new Note();
                bookmark.remark = TocCache.createHighlightFileName();
                bookmark.style = "";
                bookmark.chapterId = bookState.getLeftChapterId();
                bookmark.chapterIndex = bookState.getLeftChapterIndex();
                bookmark.paragraph = bookState.leftPage.getFirstPage().paragraphIndex;
                bookmark.word = bookState.leftPage.getFirstPage().startOffset;
                TextBlock bc = bookState.leftPage.getFirstChapter().getChapter(bookState.leftPage.getFirstPage().paragraphIndex);
                if (bc.getType() == 10 || bc.getText() == null) {
                    bookmark.markText = "";
                } else {
                    StringBuffer item = new StringBuffer();
                    for (int i = bookState.leftPage.getFirstPage().startOffset; i < bookState.leftPage.getFirstPage().endOffset + 1; i++) {
                        CharInfo model = bc.getChar(i);
                        if (model.isDisplayable()) {
                            item.append(model.value);
                        }
                    }
                    bookmark.markText = item.toString();
                }
                bookmark.createTime = System.currentTimeMillis();
                bookmark.modificationTime = System.currentTimeMillis();
                bookmark.percent = bookState.leftPage.getProgress() / bitmapLoader.getPageTotal();
                result = BookDao.insertBookmark(context, ServiceFacade.getInstance().getUserName(),BookSession.getInstance().getBookId(), bookmark);
                if(result) {
                    bookmarkStore.add(bookmark);
                }
            }
        }
        return result;
    }

    @Override
    public boolean removeBookMark() {
        boolean resultL = false;
        boolean resultR = false;
        if(layoutMode != 2) {
            if(bookState.hasLeftPage()) {
                resultL = BookDao.removeBookmarksInRange(context, ServiceFacade.getInstance().getUserName(),BookSession.getInstance().getBookId(), bookState.leftPage.getFirstChapter().getBookTitle(), bookState.leftPage.getFirstChapter().getCurrentChapter(),
                        bookState.leftPage.getFirstPage().paragraphIndex, bookState.leftPage.getFirstPage().startOffset,
                        bookState.leftPage.getLastPage().paragraphIndex, bookState.leftPage.getLastPage().endOffset);
                if(resultL) {
                    bookmarkStore.removeAnnotations(bookState.leftPage.getFirstChapter().getBookTitle(), bookState.leftPage.getFirstChapter().getCurrentChapter(),
                            bookState.leftPage.getFirstPage().paragraphIndex, bookState.leftPage.getFirstPage().startOffset,
                            bookState.leftPage.getLastPage().paragraphIndex, bookState.leftPage.getLastPage().endOffset);
                }
            }
        } else {
            if(bookState.hasLeftPage()) {
                resultL = BookDao.removeBookmarksInRange(context, ServiceFacade.getInstance().getUserName(),BookSession.getInstance().getBookId(), bookState.getLeftChapterId(), bookState.getLeftChapterIndex(), bookState.leftPage.getFirstPage().paragraphIndex,
                        bookState.leftPage.getFirstPage().startOffset,
                        bookState.leftPage.getLastPage().paragraphIndex,
                        bookState.leftPage.getLastPage().endOffset);
                if(resultL) {
                    bookmarkStore.removeAnnotations(bookState.getLeftChapterId(), bookState.getLeftChapterIndex(),
                            bookState.leftPage.getFirstPage().paragraphIndex,
                            bookState.leftPage.getFirstPage().startOffset,
                            bookState.leftPage.getLastPage().paragraphIndex,
                            bookState.leftPage.getLastPage().endOffset);
                }
                if(bookState.rightPage.hasPages()) {
                    resultR = BookDao.removeBookmarksInRange(context, ServiceFacade.getInstance().getUserName(),BookSession.getInstance().getBookId(),
                            bookState.getRightChapterId(), bookState.getRightChapterIndex(),
                            bookState.rightPage.getFirstPage().paragraphIndex,
                            bookState.rightPage.getFirstPage().startOffset,
                            bookState.rightPage.getLastPage().paragraphIndex,
                            bookState.rightPage.getLastPage().endOffset);
                    if(resultR) {
                        bookmarkStore.removeAnnotations(bookState.getRightChapterId(),
                                bookState.getRightChapterIndex(),
                                bookState.rightPage.getFirstPage().paragraphIndex,
                                bookState.rightPage.getFirstPage().startOffset,
                                bookState.rightPage.getLastPage().paragraphIndex,
                                bookState.rightPage.getLastPage().endOffset);
                    }
                }
            }
        }
        return resultL || resultR;
    }

    @Override
    public boolean hasBookMark() {
        return checkBookmarked(bookState);
    }

    private boolean checkBookmarked(MultiFormatPageSpread m) {
        boolean result = false;
        if(layoutMode != 2) {
            if(m.hasLeftPage()) {
                result = bookmarkStore.hasAnnotationAt(m.leftPage.getFirstChapter()
                        .getBookTitle(), m.leftPage.getFirstChapter().getCurrentChapter(),
                        m.leftPage.getFirstPage().paragraphIndex, m.leftPage
                        .getFirstPage().startOffset, m.leftPage.getLastPage().paragraphIndex, m
                        .leftPage.getLastPage().endOffset);
            }
        } else {
            if(m.hasLeftPage()) {
                result = bookmarkStore.hasAnnotationAt(m.getLeftChapterId(), m.getLeftChapterIndex(), m.leftPage.getFirstPage().paragraphIndex, m.leftPage
                        .getFirstPage().startOffset, m.leftPage.getLastPage().paragraphIndex, m.leftPage.getLastPage().endOffset);
                if (!result && m.rightPage.hasPages()) {
                    result = bookmarkStore.hasAnnotationAt(m.getRightChapterId(), m.getRightChapterIndex(), m.rightPage.getFirstPage().paragraphIndex, m.rightPage
                            .getFirstPage().startOffset, m.rightPage.getLastPage().paragraphIndex, m.rightPage.getLastPage().endOffset);
                }
            }
        }
        return result;
    }

    /**
     * Hit test on the current page.
     *
     * @return 0 for a note mark, 1 for an image, 3 for a styled block, -1 for nothing
     */
    @Override
    public int getTouchTypeAt(float x, float y) {
        float startX;
        float reactWidth;
        List<LineSegment> pages;
        if(layoutMode != 2) {
            if(!bookState.leftPage.hasPages()) {
                return -1;
            }
            startX = leftMargin;
            reactWidth = contentWidth;
            pages = bookState.leftPage.getPages();
        } else {
            if(!bookState.hasLeftPage()) {
                return -1;
            }
            PageInfo page;
            if(x < viewWidth / 2) {
                page = bookState.leftPage;
                if(!page.hasPages()) {
                    return -1;
                }
                startX = leftMargin;
            } else {
                page = bookState.rightPage;
                if(!page.hasPages()) {
                    return -1;
                }
                startX = viewWidth / 2 + columnGap;
            }
            reactWidth = (contentWidth - columnGap * 2) / 2;
            pages = page.getPages();
        }

        layoutParagraphs(pages);
        for (int i = 0; i < pages.size(); ++i) {
            LineSegment one = pages.get(i);
            TextBlock contentCurrent = one.content.getChapter(one.paragraphIndex);
            int type = contentCurrent.getType();
            if (type == 10) {
                RectF imgRect = new RectF();
                if (contentCurrent.isVisible()) {
                    return -1;
                }
                float xOffset = one.offsetX + startX;
                float leftX = (reactWidth - one.imageWidth) / 2 + xOffset;
                float rightX = leftX + one.imageWidth;
                float topY = one.offsetY;
                float farLow;
                if ((one.offsetY + one.height) > (pageHeight - bottomInset)) {
                	farLow = pageHeight - bottomInset;
                } else {
                	farLow = one.height + topY;
                }
                imgRect.set(leftX, topY, rightX, farLow);

                // The picture hit test
                if (imgRect.contains(x, y)) {
                    selectedBitmap = bitmapLoader.loadCover(contentCurrent.getTitle());
                    selectedImageRect = new Rect((int)leftX, (int)topY, (int)rightX, (int)farLow);
                    editable = contentCurrent.isComplete();
                    return 1;
                }
            }
            if (type == 42) {
                RectF lineRegion = new RectF();
                float footLeftX = one.offsetX + startX;
                float viewRight = one.width + footLeftX;
                float lineTop = one.offsetY;
                lineRegion.set(footLeftX, lineTop, viewRight, one.height + lineTop);
                if (lineRegion.contains(x, y)) {
                    return 3;
                }
            }

            float width = startX + one.offsetX;
            int size = contentCurrent.getCharListSize();

            for (int j = one.startOffset; j <= one.endOffset; j++) {
                if (j >= size) {
                    break;
                }
                CharInfo ch = contentCurrent.getChar(j);

                if (ch.isDisplayable()) {
                    width = width + ch.width + ch.spacing;
                } else {
                    RectF rect = new RectF();
                    float clickAreaToAdd = context.getResources().getDimension(R.dimen.book__click_area_add);
                    rect.set(width - clickAreaToAdd, one.offsetY - clickAreaToAdd,
                            ch.width + width + clickAreaToAdd,
                            clickAreaToAdd + (one.offsetY + one.height));
                    if (rect.contains(x, y)) {
                        selectedText = contentCurrent.getLabel(ch.commentIndex);
                        selectedTextRect = new Rect();
                        float lineTop = one.offsetY;
                        int vertical = (int) ((one.height - hotspotIcon.getHeight()) / 2.0F + lineTop);
                        selectedTextRect.set((int) width, vertical, (int) (ch.width
                                + width), hotspotIcon.getHeight() + vertical);
                        return 0;
                    }
                    width = width + ch.width + ch.spacing;
                }
            }
        }
        return -1;
    }

    // Label of the last clicked note mark
    @Override
    public String getTouchedNoteText() {
        return selectedText;
    }

    @Override
    public Rect getTouchedNoteRect() {
		return selectedTextRect;
	}

    @Override
    public void reset() {
        selectedText = null;
        selectedTextRect = null;
        editable = false;
    }

    @Override
    public Bitmap getTouchedImageBitmap() {
        return selectedBitmap;
    }

    @Override
    public void clearTouchedImage() {
        selectedBitmap = null;
        selectedImageRect = null;
    }

    @Override
    public Rect getTouchedImageRect() {
        return selectedImageRect;
    }

    @Override
    public boolean isEmpty() {
        return editable;
    }

    /**
     * Page progress
     *
     * @return page progress
     */
    public float getPageProgress(PageInfo paragraph) {
        if (paragraph == null) {
            paragraph = bookState.leftPage;
        }
        float progress = 0f;
        if (paragraph.hasPages()) {
            if (paragraph.getFirstChapter().getCurrentChapter() == bitmapLoader.getPageTotal() - 1
                    && paragraph.isAtEnd()) {
                return 1.0f;
            }
            progress = (float) paragraph.getFirstChapter().getCurrentChapter()
                / bitmapLoader.getPageTotal() + paragraph.getProgress()
                / bitmapLoader.getPageTotal();
        }
        return progress;
    }

    @Override
    public float getProgress() {
        return getPageProgress((PageInfo) null);
    }

    public float getChapterProgress(BookContent chapter, int offsetStart, int offsetEnd) {
        return (float) chapter.getCurrentChapter() / bitmapLoader.getPageTotal()
                + chapter.getProgress(offsetStart, offsetEnd) / bitmapLoader.getPageTotal();
    }

    @Override
    public boolean isFirstPage() {
        boolean ret = false;
        if (!bookState.hasLeftPage()) {
            ret = true;
        } else {
            if (bookState.getLeftChapterIndex() == 0 && bookState.isLeftAtStart()) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean isLastPage() {
        boolean ret = true;
        if (bookState.hasLeftPage()) {
            if(layoutMode == 2) {
                ret = !bookState.rightPage.hasPages()
                        || bookState.getRightChapterIndex() == bitmapLoader.getPageTotal() - 1
                        && bookState.isRightAtEnd();
            } else {
                ret = bookState.leftPage.getLastChapter().getCurrentChapter() == bitmapLoader
                        .getPageTotal() - 1 && bookState.leftPage.isAtEnd();
            }
        }
        return ret;
    }

    private void updatePages(BookContent chapter, int offsetStart, int offsetEnd, boolean formatChanged) throws IOException {
        if (layoutMode != 2) {
            findPageByCharOffset(chapter, bookState.leftPage,
                    offsetStart, offsetEnd, contentHeight, bitmapLoader.getFormatVersion() == 0);
            leftModel.leftPage.copyFrom(bookState.leftPage);
            nextPage.leftPage.copyFrom(bookState.leftPage);
            loadChapter(bitmapLoader.getNextPage(bookState.leftPage.getLastChapter()
                    .getCurrentChapter()), formatChanged, true);
            loadChapter(bitmapLoader.getPrevPage(bookState.leftPage.getFirstChapter()
                    .getCurrentChapter()), formatChanged, true);
        }
    }

    @Override
    public boolean drawPrevPage(Canvas canvasdraw) {
        boolean result = true;
        if (layoutMode != 2) {
            if(!leftModel.leftPage.equals(bookState.leftPage)) {
                if (canvasdraw != null) {
                    BookContent chapter = leftModel.leftPage.getFirstChapter();
                    if (chapter != null && !chapter.isFinished()) {
                        chapter.setStatus(8);
                    }
                    drawPage(canvasdraw, leftModel.leftPage, leftModel);
                }
            } else {
                BookContent chapter = bookState.leftPage.getFirstChapter();
                if(bookState.leftPage.isAtStart()) {
                    chapter = loadChapter(bitmapLoader.getPrevPage(chapter.getCurrentChapter()), false, false);
                    if (chapter == null) {
                        return false;
                    }
                    PageInfo p = chapter.getExtras().get(chapter.getExtraCount() - 1);
                    leftModel.leftPage.copyFrom(p);
                } else {
                    leftModel.leftPage.copyFrom(chapter.getExtras().get(bookState.leftPage.chapterOffset - 1));
                }
                if (canvasdraw != null) {
                    if(chapter != null && !chapter.isFinished()) {
                        chapter.setStatus(8);
                    }
                    drawPage(canvasdraw, leftModel.leftPage, leftModel);
                }
            }
            loadChapter(bitmapLoader.getPrevPage(leftModel.leftPage.getFirstChapter().getCurrentChapter()), false, true);
            result = true;
        }
        return result;
    }

    @Override
    public boolean turnToPrevPage() {
        boolean result = false;
        if (layoutMode != 2) {
            // If loading is incomplete, the current page turning state is not updated
            if(!bookState.leftPage.equals(leftModel.leftPage) || drawPrevPage(null)) {
                nextPage.leftPage.copyFrom(bookState.leftPage);
                bookState.leftPage.copyFrom(leftModel.leftPage);
                if (currentSearchResult != null) {
                    pageDelta--;
                }
                drawPrevPage(null);
                if (nextPage.getLeftChapterIndex() != bookState.getLeftChapterIndex()) {
                    if (!isSpecialPageAt((float) (viewWidth / 2), (float) (pageHeight / 2))) {
                        ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(),
                                BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                                String.valueOf(getProgress()));
                        EventTracker.trackPoint(
                                "", BookSession.getInstance().getBookId(),
                                "",
                                String.valueOf((int)(getProgress() * 100)),
                                BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                                BookSession.getInstance().isLoading() ? "" :"");
                    }
                }
                flushStats();
                result = true;
            }
        } else if(!bookState.equals(leftModel) || drawPrevPage(null)) {
            // If loading is incomplete, the current page turning state is not updated
            nextPage.copyFrom(bookState);
            bookState.copyFrom(leftModel);
            if (currentSearchResult != null) {
                pageDelta--;
            }
            drawPrevPage(null);
            if (!nextPage.getLeftChapterId().equalsIgnoreCase(bookState.getRightChapterId())
                    && !isSpecialPageAt((float) (viewWidth * 3 / 4), (float) (pageHeight / 2))) {
                ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(),
                        BookSession.getInstance().buildChapterPath(bookState.getRightChapterId()),
                        String.valueOf(getProgress()));
                EventTracker.trackPoint(
                        "", BookSession.getInstance().getBookId(),
                        "",
                        String.valueOf((int)(getProgress() * 100)),
                        BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                        BookSession.getInstance().isLoading() ? "" :"");
            } else if(!bookState.isSameChapterRange() && !isSpecialPageAt((float) (viewWidth / 4), (float) (pageHeight / 2))) {
                ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(),
                        BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                        String.valueOf(getProgress()));
                EventTracker.trackPoint(
                        "", BookSession.getInstance().getBookId(),
                        "",
                        String.valueOf((int)(getProgress() * 100)),
                        BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                        BookSession.getInstance().isLoading() ? "" :"");
            }
            flushStats();
            result = true;
        }
        return result;
    }

    private void flushStats() {
        ActionTracker.logBookTurn();
        if (bookState != null) {
            EventTracker.trackPoint("", new String[] {});
        }
    }

    @Override
    public boolean drawNextPage(Canvas canvasoverlay) {
        boolean result = true;
        if (layoutMode != 2) {
            if(!nextPage.leftPage.equals(bookState.leftPage)) {
                if (canvasoverlay != null) {
                    BookContent chap = nextPage.leftPage.getFirstChapter();
                    if (chap != null && !chap.isFinished()) {
                        chap.setStatus(8);
                    }
                    drawPage(canvasoverlay, nextPage.leftPage, nextPage);
                }
            } else {
                BookContent chap = bookState.leftPage.getLastChapter();
                if(bookState.leftPage.isAtEnd()) {
                    chap = loadChapter(bitmapLoader.getNextPage(chap.getCurrentChapter()), false, false);
                    if (chap == null) {
                        return false;
                    }
                    PageInfo p = chap.getExtras().get(0);
                    nextPage.leftPage.copyFrom(p);
                } else {
                    nextPage.leftPage.copyFrom(chap.getExtras().get(bookState.leftPage.chapterOffset + 1));
                }
                if (canvasoverlay != null) {
                    if(chap != null && !chap.isFinished()) {
                        chap.setStatus(8);
                    }
                    drawPage(canvasoverlay, nextPage.leftPage, nextPage);
                }
            }
            loadChapter(bitmapLoader.getNextPage(nextPage.leftPage.getLastChapter().getCurrentChapter()), false, true);
            result = true;
        }
        return result;
    }

    @Override
    public boolean turnToNextPage() {
        boolean result = false;
        if (layoutMode != 2) {
            // If loading is incomplete, the current page turning state is not updated
            if(!bookState.leftPage.equals(nextPage.leftPage) || drawNextPage(null)) {
                leftModel.leftPage.copyFrom(bookState.leftPage);
                bookState.leftPage.copyFrom(nextPage.leftPage);

                if (currentSearchResult != null) {
                    pageDelta++;
                }
                drawNextPage(null);
                if(leftModel.getLeftChapterIndex() != bookState.getLeftChapterIndex()) {
	                if (!isSpecialPageAt((float) (viewWidth / 2), (float) (pageHeight / 2))) {
	                    ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(),
	                            BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
	                            String.valueOf(getProgress()));
	                    EventTracker.trackPoint(
                                "", BookSession.getInstance().getBookId(),
                                "",
                                String.valueOf((int)(getProgress() * 100)),
                                BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                                BookSession.getInstance().isLoading() ? "" :"");
	                }
                }
                flushStats();
                result = true;
            }
        } else if(!bookState.equals(nextPage) || drawNextPage(null)) {
            // If loading is incomplete, the current page turning state is not updated
            leftModel.copyFrom(bookState);
            bookState.copyFrom(nextPage);
            if (currentSearchResult != null) {
                pageDelta++;
            }
            drawNextPage(null);
            if (!leftModel.getRightChapterId().equalsIgnoreCase(bookState.getLeftChapterId())
                    && !isSpecialPageAt((float) (viewWidth / 4), (float) (pageHeight / 2))) {
                ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(),
                        BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                        String.valueOf(getProgress()));
                EventTracker.trackPoint(
                        "", BookSession.getInstance().getBookId(),
                        "",
                        String.valueOf((int)(getProgress() * 100)),
                        BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                        BookSession.getInstance().isLoading() ? "" :"");
            } else if(!bookState.isSameChapterRange() && bookState.getRightChapterId() != null && !isSpecialPageAt((float) (viewWidth * 3 / 4), (float) (pageHeight / 2))) {
                ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(),
                        BookSession.getInstance().buildChapterPath(bookState.getRightChapterId()),
                        String.valueOf(getProgress()));
                EventTracker.trackPoint(
                        "", BookSession.getInstance().getBookId(),
                        "",
                        String.valueOf((int)(getProgress() * 100)),
                        BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                        BookSession.getInstance().isLoading() ? "" :"");
            }
            flushStats();
            result = true;
        }
        return result;
    }

    void cacheChapter(BookContent chapter) {
        if(chapter != null) {
            chapterCache.put(chapter.getBookTitle(), chapter);
            chapterKeys.add(chapter.getBookTitle());
        }
    }

    private BookContent getCachedChapter(String chapter) {
        return chapter == null ? null : chapterCache.get(chapter);
    }

    private void cacheChapters(List<BookContent> chapters) {
        chapterCache.clear();
        chapterKeys.clear();
        if(chapters != null) {
            for(BookContent chapter: chapters) {
                cacheChapter(chapter);
            }
        }
    }

    private float lineSpacing;

    private int selectionState = -1;

    private Path magnifierPath = new Path();
    private Matrix magnifierMatrix = new Matrix();

    private float lastTouchX;
    private boolean isLongPressed = false;

    private int dragMode = 0;

    int status;

    private boolean showAdMark = true;


    private BookContent loadChapter(ChapterInfo chapter, boolean bBaseOnly, boolean isAsync) {
        BookContent chapterData = null;
        if (chapter != null) {
            if (!bBaseOnly)
                chapterData = getCachedChapter(chapter.author);

            if (chapterData == null) {
                try {
                    if (isAsync) {
                        if (!loadingTasks.containsKey(chapter.author)) {
                            LoadChapterTask task = new LoadChapterTask(this);
                            task.execute(chapter);
                            loadingTasks.put(chapter.author, task);
                        }
                    } else {
                        chapterData = loadChapterPages(chapter, true);
                        layoutParagraph(chapterData);
                        wrapParagraph(chapterData);
                        attachMarksToChapter(chapterData);
                        updateChapterSearch(chapterData);
                        cacheChapter(chapterData);
                        loadingTasks.remove(chapter.author);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.d("BookPageFactory", "loadChapter idref = " + chapter.author + " error : " + ex.getMessage());
                    chapterData = null;
                }
            }
        }

        return chapterData;
    }

    private void layoutParagraphs(List<LineSegment> pages) {
        float dis = 0.0f;
        float fH = 0;
        for(int i = 0; i < pages.size(); ++i) {
            LineSegment seg = pages.get(i);
            fH += seg.spaceBefore + seg.height;
            if(i != pages.size() - 1) {
                fH += seg.spaceAfter;
            }
        }
        // spread a small leftover height evenly between the lines
        if(contentHeight - fH > 0 && contentHeight - fH < lineSpacing + ascent) {
            dis = (contentHeight - fH) / (pages.size() - 1);
        }
        float acmH = contentTop;
        for(LineSegment seg :  pages) {
            float bottom = (seg.offsetY = acmH + seg.spaceBefore) + seg.height;
            acmH = seg.spaceAfter + bottom + dis;
        }
    }

    @Override
    public boolean isSpecialPageAt(float x, float y) {
        try {
            if (layoutMode != 2) {
                if (bookState.hasLeftPage()) {
                    return bookState.leftPage.getChapterStatus() != 0;
                }
            } else {
                if (bookState.hasLeftPage()) {
                    if (x < viewWidth / 2) { // left page
                        return bookState.leftPage.getChapterStatus() != 0;
                    }
                    else if (bookState.rightPage.hasPages()) // right page
                    {
                        return bookState.rightPage.getChapterStatus() != 0;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public String getCurrentTocChapterId() {
        try {
            // This resolves the chapter from the left page's first segment. getCurrentTocChapterIndex
            // and getCurrentTocChapterTitle repeat the same lookup.
            ChapterInfo chapter = bitmapLoader.getPageAt(bookState.getLeftChapterIndex());
            chapter = bitmapLoader.formatPage(chapter, bookState.leftPage.getFirstChapter(), bookState.leftPage.getFirstPage().paragraphIndex);
            if (chapter != null) {
                return chapter.author;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public int getCurrentTocChapterIndex() {
        try {
            ChapterInfo chapter = bitmapLoader.getPageAt(bookState.getLeftChapterIndex());
            chapter = bitmapLoader.formatPage(chapter, bookState.leftPage.getFirstChapter(), bookState.leftPage.getFirstPage().paragraphIndex);
            if (chapter != null) {
                return chapter.chapterIndex;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    @Override
    public String getCurrentTocChapterTitle() {
        try {
            ChapterInfo chapter = bitmapLoader.getPageAt(bookState.getLeftChapterIndex());
            chapter = bitmapLoader.formatPage(chapter, bookState.leftPage.getFirstChapter(), bookState.leftPage.getFirstPage().paragraphIndex);
            if (chapter != null) {
                return chapter.text;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void drawCurrentPage(Canvas canvas) {
        try {
            Canvas bookCanvas = null;
            if (isLongPressed && loaded) {
                bookCanvas = new Canvas(cacheBitmap);
                bookCanvas.setDrawFilter(canvas.getDrawFilter());
            } else {
                canvas.setDrawFilter(canvas.getDrawFilter());
                bookCanvas = canvas;
            }
            if (layoutMode != 2) {
                drawPage(bookCanvas, bookState.leftPage, bookState);
            } else {
                drawSpread(bookCanvas, bookState);
            }
            if (isLongPressed && loaded) {
                // magnifier: the cached page, scaled up, clipped to a circle near the touch point
                int circleRadius = DensityUtil.dpToPx(context, 56);
                magnifierPath.addCircle(circleRadius, circleRadius, circleRadius, Path.Direction.CW);
                float scale = 1.1F;
                magnifierMatrix.setScale(scale, scale);
                basePaint.setColor(context.getResources().getColor(R.color.book_magnify_edge_color));
                basePaint.setAntiAlias(true);
                basePaint.setStyle(Paint.Style.STROKE);
                basePaint.setStrokeWidth(3F);
                basePaint.setAlpha(80);
                canvas.drawBitmap(cacheBitmap, 0, 0, null);
                float top = lastTouchY - (float) circleRadius - context.getResources().getDimension(R.dimen.book_magnify_margin_top);
                if (top <= 0.0F) {
                    top = lastTouchY - (float) circleRadius + context.getResources().getDimension(R.dimen.book_magnify_margin_top);
                }
                canvas.translate(lastTouchX - (float) circleRadius - context.getResources().getDimension(R.dimen.book_magnify_margin_left), top);
                canvas.drawCircle(circleRadius, circleRadius, circleRadius + 2, basePaint);
                canvas.clipPath(magnifierPath);
                canvas.translate((float) circleRadius - scale * lastTouchX, (float) circleRadius - scale * lastTouchY);
                canvas.drawBitmap(cacheBitmap, magnifierMatrix, null);
            }
        } catch (Exception ex) {
            Logger.d("BookPageFactory", "onDraw err = " + ex.getMessage());
        }
    }

    private void drawPage(Canvas canvas, PageInfo page, MultiFormatPageSpread pages) {
        if(canvas != null) {
            if(page == null) {
                page = bookState.leftPage;
                pages = bookState;
            }
            drawBackground(canvas);
            float startX = leftMargin;
            drawPageContent(canvas, page, 0, startX, contentWidth, pages);
            drawHandles(canvas);
        }
    }


    private void drawSpread(Canvas canvas, MultiFormatPageSpread pages) {
        if(canvas != null) {
            if(pages == null) {
                pages = bookState;
            }

            drawBackground(canvas);

            // check left page
            if(pages.hasLeftPage()) {
                float w = (contentWidth - columnGap * 2) / 2;
                float startX = leftMargin;
                drawPageContent(canvas, pages.leftPage, 1, startX, w, pages);
                startX = leftMargin + w + columnGap * 2;
                drawPageContent(canvas, pages.rightPage, 2, startX, w, pages);
                drawHandles(canvas);
            }
        }
    }

    private void drawBackground(Canvas canvas) {
        if(canvas != null) {
            canvas.drawColor(backgroundColor);
            if(layoutMode == 2) {
                if(coverDrawable != null && shadowDrawable != null) {
                    int w = shadowDrawable.getIntrinsicWidth();
                    int h = shadowDrawable.getIntrinsicHeight();
                    w /= 2;
                    h /= 2;
                    if(w == 0) {
                        w = 1;
                    }
                    shadowDrawable.setBounds(viewWidth / 2 - w, pageHeight / 2 - h, viewWidth / 2 + w, pageHeight / 2 + h);
                    shadowDrawable.draw(canvas);
                }
            }

        }
    }

    private void drawPageContent(Canvas canvas, PageInfo page, int type, float startX, float spanW, MultiFormatPageSpread pages) {
        if(page.hasPages()) {
            if(page.getChapterStatus() == 0) {
                List<LineSegment> pgs = page.getPages();
                if(pgs != null && pgs.size() > 0) {
                    // paint each paragraph
                    layoutParagraphs(pgs);
                    drawColorBands(canvas, pgs, type);
                    drawAnnotations(canvas, page, type);
                    drawHighlights(canvas, page, type);
                    drawSearchHighlights(canvas, page, type);
                    drawBookNameLinks(canvas, page, type);
                    for(int i = 0; i < pgs.size(); ++i) {
                        LineSegment seg = pgs.get(i);
                        BookContent chapter = seg.content;
                        TextBlock pagra = chapter.getChapter(seg.paragraphIndex);
                        applyInlineStyle(pagra);
                        switch(pagra.getType()) {
                            case 0:
                            case 15:
                            case 31:
                            case 32:
                            case 33:
                            case 34:
                            case 35:
                            case 36:
                            case 38:
                            case 42:
                            {
                                if(seg.height > 0) {
                                    float x = startX + seg.offsetX;
                                    float y = seg.offsetY + seg.height;

                                    for(int n = 0; n < seg.endOffset - seg.startOffset + 1; ++n) {
                                        CharInfo charInfo = pagra.getChar(seg.startOffset + n);
                                        if(charInfo.isDisplayable()) {
                                            Paint p = charInfo.isEnglish()?textPaint:bodyPaint;
                                            int color = p.getColor();
                                            // Book-name link characters borrow a different colour on
                                            // the shared paint. The original colour is restored
                                            // after the character so later text is not tinted.
                                            if (charInfo.inBookNameLink) {
                                                p.setColor(isNightMode ? context.getResources().getColor(R.color.book_search_bookname_text_color_black) : context.getResources().getColor(R.color.book_search_bookname_text_color));
                                            }
                                            if (charInfo.width != 0) {
                                                canvas.drawText(String.valueOf(charInfo.value), x, y - seg.descent, p);
                                                x = charInfo.width + x + charInfo.spacing;
                                                if(charInfo.lineBreak) {
                                                    canvas.drawText("-", x, y - seg.descent, textPaint);
                                                }
                                            }
                                            if (charInfo.inBookNameLink) {
                                                p.setColor(color);
                                            }
                                        } else {
                                            float y0 = seg.offsetY + (seg.height - hotspotIcon.getHeight()) / 2;
                                            canvas.drawBitmap(hotspotIcon, x, y0, null);
                                            x += charInfo.width + charInfo.spacing;
                                        }
                                    }
                                    int lineType = pagra.getLayout().getTextDecoration();
                                    float y1 = 0;
                                    float y2 = 0;
                                    if(lineType == 2) {
                                        y1 = seg.offsetY + seg.height;
                                        y2 = seg.offsetY + seg.height;
                                    } else if(lineType == 4) {
                                        y1 = seg.offsetY;
                                        y2 = seg.offsetY;
                                    } else if(lineType == 8) {
                                        y1 = seg.offsetY + seg.height / 2;
                                        y2 = seg.offsetY + seg.height / 2;
                                    }
                                    if(lineType == 2 || lineType == 4 || lineType == 8) {
                                        float startX1 = startX + seg.offsetX;
                                        float endX1 = startX + seg.offsetX + seg.width;
                                        Paint paint = new Paint();
                                        paint.setColor(Color.BLACK);
                                        canvas.drawLine(startX1, y1, endX1, y2, paint);
                                    }
                                    if(pagra.getType() == 38) {
                                        if(seg.isParagraphStart()) {
                                            float flagX = startX + seg.offsetX - flagOffset * 2;
                                            float flagY = seg.offsetY + (seg.height - flagBitmap.getHeight()) / 2;
                                            canvas.drawBitmap(flagBitmap, flagX, flagY, null);
                                        }
                                    }
                                }
                                break;
                            }
                            case 10:
                            {
                                if(seg.height > 0) {
                                    boolean b      = pagra.isVisible();
                                    if(!b) {
                                        Matrix matrix = new Matrix();
                                        float y = seg.offsetY;
                                        float startX2 = startX + seg.offsetX;
                                        float scaleH = seg.height;
                                        // keep the image above the bottom margin
                                        if (y + scaleH >pageHeight-bottomMargin) scaleH = pageHeight-bottomMargin-y;
                                        Bitmap    bm     = pagra.getBitmap();
                                        if ((bm == null || bm.isRecycled()) ) {
                                            bm = loadBitmap(pagra.getTitle(), seg.width, seg.height);
                                            if (bm != null)
                                                pagra.setBitmap(bm);
                                        }
                                        if(bm != null){
                                            // calc the scale factor
                                            float s = scaleH / bm.getHeight();
                                            seg.imageWidth = bm.getWidth() * s;
                                            matrix.postScale(s, s);
                                            float adjustX = startX2 + (spanW - seg.imageWidth)/2;
                                            matrix.postTranslate(adjustX, y);
                                            canvas.drawBitmap(bm, matrix, null);
                                            canvas.drawRect(new RectF(adjustX, y, seg.imageWidth + adjustX + 1, scaleH + y + 1), imageShadowPaint);
                                        }

                                    }else{
                                        Bitmap bm = pagra.getBitmap();
                                        if(bm == null || bm.isRecycled()){
                                            Bitmap cover = bitmapLoader.loadCover(pagra.getTitle());
                                            if(cover != null) {
                                                // to scale bitmap
                                                // scale width first
                                                float h = cover.getHeight() * viewWidth / cover.getWidth();
                                                float w;
                                                if (h == pageHeight) {
                                                    w = viewWidth;
                                                } else if (h > pageHeight) {
                                                    w = cover.getWidth() * pageHeight / cover.getHeight();
                                                    h = pageHeight;
                                                } else {
                                                    w = viewWidth;
                                                }
                                                bm = BitmapUtils.centerCropBitmap(cover, (int) w, (int) h);
                                                if(bm != null){
                                                    pagra.setBitmap(bm);
                                                    seg.imageWidth = w;
                                                    seg.imageHeight = h;
                                                }
                                            }
                                        }
                                        if(bm != null) {
                                            Matrix matrix = new Matrix();
                                            float px = (viewWidth - seg.imageWidth) / 2;
                                            float py = (pageHeight - seg.imageHeight) / 2;
                                            matrix.postTranslate(px, py);
                                            canvas.drawBitmap(bm, matrix, null);
                                            canvas.drawRect(new RectF(px, py, seg.imageWidth + px + 1, seg.imageHeight + py + 1), imageShadowPaint);
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    drawHighlightsOnCanvas(canvas);
                    LineSegment seg = pgs.get(0);
                    String title = "";
                    try {
                        ChapterInfo chapter = bitmapLoader.getPageAt(seg.content.getCurrentChapter());
                        if (chapter != null) {
                            chapter = bitmapLoader.formatPage(chapter, seg.content, seg.paragraphIndex);
                            if (chapter != null) {
                                title = chapter.text;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        title = "";
                    }
                    if(showStatusInfo && !seg.content.getChapter(seg.paragraphIndex).isVisible()) {
                        drawStatusBar(canvas, title, page, type, pages);
                    }
                }
            } else if(page.getChapterStatus() == 4) {
                drawTitlePage(canvas, page, type);
            } else {
                drawSpecialPage(canvas, page, type);
            }
        }
    }

    private void drawHighlightsOnCanvas(Canvas canvas) {
        int size = highlightRects.size();
        for (int i = 0; i < size; i++) {
            Rect rect = highlightRects.get(i);
            highlightDrawable.setBounds(rect);
            highlightDrawable.draw(canvas);
        }
    }



    private void drawWatermark(Canvas canvas) {
        if(BookSession.getInstance().isWideScreen()){
            int w = overlayDrawable.getIntrinsicWidth();
            int h = overlayDrawable.getIntrinsicHeight();
            int top = (int) context.getResources().getDimension(R.dimen.book_pageview_watermark_margin_top);
            int right = (int) context.getResources().getDimension(R.dimen.book_pageview_watermark_margin_right);
            int left = viewWidth - w - right;
            overlayDrawable.setBounds(left, top, left + w, top + h);
            overlayDrawable.draw(canvas);
        }
    }

    private int titlePageBackgroundColor;
    private float titlePageLeftPadding;

    private void drawTitlePage(Canvas canvas, PageInfo page, int type)
    {
        // add background drawable
        List<LineSegment> pgs = page.getPages();
        float top = (pageHeight / 4);
        float left = 0;
        float right = left + viewWidth;
        float bottom = titlePageBottomPadding + (titlePageTopPadding + (pgs.size()-1) * itemSpacing);
        for(int i = 0; i < pgs.size(); ++i) {
            LineSegment seg = pgs.get(i);
            bottom += seg.height;
        }
        Paint backPaint = new Paint();
        backPaint.setColor(titlePageBackgroundColor);
        canvas.drawRect(left, top, right, bottom + top, backPaint);
        top += titlePageTopPadding;
        for(int i = 0; i < pgs.size(); ++i) {
            LineSegment seg = pgs.get(i);
            BookContent chapter = seg.content;
            TextBlock pagra = chapter.getChapter(seg.paragraphIndex);
            applyInlineStyle(pagra);
            if(seg.height > 0) {
                float x = titlePageLeftPadding + seg.offsetX;
                float y = top + seg.height;

                for(int n = 0; n < seg.endOffset - seg.startOffset + 1; ++n)
                {
                    CharInfo charInfo = pagra.getChar(seg.startOffset + n);
                    if(charInfo.isDisplayable()) {
                        Paint p  = charInfo.isEnglish() ? textPaint : bodyPaint;
                        if (charInfo.width != 0) {
                            canvas.drawText(String.valueOf(charInfo.value), x, y - seg.descent, p);
                            x += charInfo.width + charInfo.spacing;
                            if(charInfo.lineBreak) {
                                canvas.drawText("-", x, y - seg.descent, bodyPaint);
                            }
                        }
                    } else {
                        float y0 = y - seg.height + (seg.height - hotspotIcon.getHeight()) / 2;
                        canvas.drawBitmap(hotspotIcon, x, y0, null);
                        x += charInfo.width + charInfo.spacing;
                    }
                }

                top = y + itemSpacing;
            }
        }
    }

    private void drawStatusBar(Canvas canvas, String chapterTitle, PageInfo page, int type, MultiFormatPageSpread pages) {
        //-------------------------------------------------------------------------------------------
        //-- draw battery line
        int w = batteryFrameDrawable.getIntrinsicWidth();
        int h = batteryFrameDrawable.getIntrinsicHeight();
        int left = (int) leftMargin;
        int top = (int) (pageHeight - (bottomMargin + h) / 2.0f);
        int right = left + w;
        int bottom = top + h;
        batteryFrameDrawable.setBounds(left, top, right, bottom);
        batteryFrameDrawable.draw(canvas);

        left += DensityUtil.dpToPx(context,1);
        right = left + (int)(DensityUtil.dpToPx(context, 21) * batteryLevel);
        top += DensityUtil.dpToPx(context,1);
        bottom = h - DensityUtil.dpToPx(context,2);
        batteryFillDrawable.setBounds(left, top, right, top + bottom);
        batteryFillDrawable.draw(canvas);
        //-------------------------------------------------------------------------------------------
        //-- draw time
        left += w + DensityUtil.dpToPx(context,5);

        headerPaint.setTextAlign(Paint.Align.LEFT);

        float tm = bottomMargin - footerTextOffset;
        float y = pageHeight - tm / 2.0f - headerPaint.descent();
        String timeString = new SimpleDateFormat("HH:mm").format(new Date());
        canvas.drawText(timeString, left, y, headerPaint);
        //-------------------------------------------------------------------------------------------
        //-- progress
        headerPaint.setTextAlign(Paint.Align.RIGHT);
        left = (int) (viewWidth - rightMargin);
        String progress = String.format("%.2f%%", getPageProgress(page) * 100.0f);
        canvas.drawText(progress, left, y, headerPaint);
        //-------------------------------------------------------------------------------------------
        //-- chapter title
        if(!page.isAtStart()) {
            left = (int) leftMargin;
            if(chapterTitle == null || chapterTitle.trim().length() <= 0) {
                if(BookSession.getInstance().getBookUrl() != null) {
                    chapterTitle = BookSession.getInstance().getBookUrl();
                } else {
                    chapterTitle = null;
                }
            }
            if(chapterTitle != null) {
                headerPaint.setTextAlign(Paint.Align.LEFT);
                float progressWidth = headerPaint.measureText(progress);
                float maxWidth = contentWidth - progressWidth - DensityUtil.dpToPx(context, 2);
                chapterTitle = (String) TextUtils.ellipsize(chapterTitle, new TextPaint(headerPaint), maxWidth, TextUtils.TruncateAt.END);
                canvas.drawText(chapterTitle, leftMargin, contentTop - DensityUtil.dpToPx(context, 16), headerPaint);
            }
        }
        //-------------------------------------------------------------------------------------------
        //-- 书签
        boolean bookmarked = false;
        if(showAdMark){
            bookmarked = checkBookmarked(pages);
            if (bookmarked)
            {
                int adWidth = backgroundDrawable.getIntrinsicWidth();
                int adHeight = backgroundDrawable.getIntrinsicHeight();
                int padding_right = (int) context.getResources().getDimension(R.dimen.book_mark_ad_little_draw_right_padding);
                left = viewWidth - adWidth - padding_right;
                top = 0;
                int adRight = left + adWidth;
                int adBottom = top + adHeight;
                Rect rectBounds = new Rect(left, top, adRight, adBottom);
                backgroundDrawable.setBounds(rectBounds);
                adMarkRect.set(left, top, adRight , adBottom );
                backgroundDrawable.draw(canvas);
                if(adItem != null)
                    EventTracker.trackAdBookmarkS(adItem.getMainTitle(), false);
            }
        }

        drawWatermark(canvas);
    }

    private void drawAnnotations(Canvas canvas, PageInfo page, int type) {
        // draw the marks of the page, the current one last
        highlightRects.clear();
        List<Highlight> hts = page.getMarks();
        if(hts != null) {
            for (Highlight mark : hts) {
                if(mark != currentHighlight) {
                    drawSelection(canvas, page, mark, false, false, type);
                }
            }
        }
        if(currentHighlight != null) {
            if(selectionState == 1) {
                drawSelection(canvas, page, currentHighlight, false, true, type);
            } else if(selectionState == 0 || selectionState == 2) {
                if(dragMode == 1) {
                    drawSelection(canvas, page, currentHighlight, false, true, type);
                } else if (dragMode == 2 || dragMode == 0) {

                    if (dragMode == 0 && !isLongPressed) {
                        vibrate();
                    }
                    drawSelection(canvas, page, currentHighlight, true, true, type);
                }
            }
        }
    }

    private float adMarkTop;


    private void drawHighlights(Canvas c, PageInfo pageInfo, int columnIndex) {
        if (highlightModel == null) {
            return;
        }

        if (pageInfo == null) {
            return;
        }

        Highlight highlight = highlightModel;
        List<LineSegment> pages = pageInfo.getPagesOverlapping(highlight);

        if (pages == null) {
            return;
        }

        if (pages.size() <= 0) {
            return;
        }

        // border info
        float left, right, top, bottom, pageStartX;

        switch (columnIndex) {
        case 0:
        case 1:
            pageStartX = leftMargin;
            break;
        case 2:
            pageStartX = viewWidth / 2 + columnGap;
            break;
        default:
            pageStartX = 0;
            break;
        }

        for (int i = 0; i < pages.size(); i++) {
            LineSegment page = pages.get(i);
            BookContent book = page.content;
            TextBlock paragraph = book.getChapter(page.paragraphIndex);
            // blocks of type 10 are skipped
            if (paragraph.getType() == 10) {
                continue;
            }
            left = pageStartX + page.offsetX;
            right = left + page.width;
            top = page.offsetY;
            bottom = top + page.height;

            if (highlight.beginParagraph == page.paragraphIndex && highlight.beginOffset > page.startOffset) {
                for (int j = 0; j < (highlight.beginOffset - page.startOffset); j++) {
                    CharInfo charInfo = paragraph.getChar(page.startOffset + j);
                    left = left + charInfo.width + charInfo.spacing;
                }
            }

            if (highlight.endParagraph == page.paragraphIndex && highlight.endOffset < page.endOffset) {
                for (int j = highlight.endOffset - page.startOffset; j <= page.endOffset - page.startOffset; j++) {
                    CharInfo charInfo = paragraph.getChar(page.startOffset + j);
                    right -= charInfo.spacing;
                    if (j != (highlight.endOffset - page.startOffset)) {
                        right -= charInfo.width;
                    }
                    if (j == page.endOffset - page.startOffset && charInfo.lineBreak) {
                        right -= hyphenWidth;
                    }
                }
            }
            borderPaint.setColor(highlightColor);
            c.drawRect(left, top, right, bottom, borderPaint);
        }

    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(20L);
    }

    private void drawSelection(Canvas c, PageInfo pageInfo, Highlight highlight, boolean line,
            boolean collect, int columnIndex) {
        if (highlight == null) {
            return;
        }

        if (pageInfo == null) {
            return;
        }

        // offset
        float pageStartX;
        int handleStartX;
        switch (columnIndex) {
        case 0:
            if (line)
                lineRects.clear();
            pageStartX = leftMargin;
            handleStartX = (int) (viewWidth - rightMargin / 2f - highlightDrawable.getIntrinsicWidth() / 2);
            break;
        case 1:
            if (line)
                lineRects.clear();
            pageStartX = leftMargin;
            handleStartX = (int) (viewWidth / 2 - columnGap / 2f - highlightDrawable.getIntrinsicWidth() / 2);
            break;
        case 2:
            pageStartX = viewWidth / 2 + columnGap;
            handleStartX = (int) (viewWidth - rightMargin / 2f - highlightDrawable.getIntrinsicHeight() / 2);
            break;
        default:
            pageStartX = 0;
            break;
        }

        List<LineSegment> pages = pageInfo.getPagesOverlapping(highlight);

        if (pages != null && pages.size() > 0) {
            Path path = new Path();

            // border info
            float left, right, top, bottom;

            int intrinsicWidth;
            int intrinsicHeight;
            for (int i = 0; i < pages.size(); i++) {
                LineSegment page = pages.get(i);
                BookContent book = page.content;
                TextBlock paragraph = book.getChapter(page.paragraphIndex);
                // blocks of type 10 are skipped
                if (paragraph.getType() == 10) {
                    continue;
                }
                left = pageStartX + page.offsetX;
                right = left + page.width;
                top = page.offsetY + 1;
                bottom = page.height + top - 1;

                if (highlight.beginParagraph == page.paragraphIndex && highlight.beginOffset > page.startOffset) {
                    for (int j = 0; j < (highlight.beginOffset - page.startOffset); j++) {
                        CharInfo charInfo = paragraph.getChar(page.startOffset + j);
                        if (charInfo != null) {
                            left = left + charInfo.width + charInfo.spacing;
                        }
                    }
                }

                if (highlight.endParagraph == page.paragraphIndex && highlight.endOffset < page.endOffset) {
                    for (int j = highlight.endOffset - page.startOffset; j <= page.endOffset - page.startOffset; j++) {
                        CharInfo charInfo = paragraph.getChar(page.startOffset + j);
                        if (charInfo == null) {
                            continue;
                        }
                        right -= charInfo.spacing;
                        if (j != (highlight.endOffset - page.startOffset)) {
                            right -= charInfo.width;
                        }
                        if (j == page.endOffset - page.startOffset && charInfo.lineBreak) {
                            right -= hyphenWidth;
                        }
                    }
                }
                // When line is true, each segment is filled as a box in selectionColor.
                if (line) {
                    // Line Rects
                    borderPaint.setColor(selectionColor);
                    path.moveTo(left, top);
                    path.lineTo(right, top);
                    path.lineTo(right, bottom);
                    path.lineTo(left, bottom);
                    path.close();
                    c.drawPath(path, borderPaint);
                    path.reset();
                } else {
                    // Line segment
                    borderPaint.setColor(markColor);
                    c.drawRect(left, bottom, right, bottom + underlineThickness, borderPaint);
                }
                if (collect) {
                    RectF segment = new RectF(left, top, right, bottom);
                    lineRects.add(segment);
                }
                boolean isLastMark = false;
                if (i == pages.size() - 1) {
                    if (page.paragraphIndex == highlight.endParagraph) {
                        if (page.endOffset >= highlight.endOffset) {
                            isLastMark = true;
                        }
                    }
                }
                if (isLastMark) {
                    if (highlight.markText != null && highlight.markText.length() > 0) {
                        Rect rect = new Rect((int) right, (int) (bottom + underlineThickness / 2f
                                - highlightDrawable.getIntrinsicHeight() / 2), (int) (right + highlightDrawable
                                .getIntrinsicWidth()), (int) (bottom + 2 + highlightDrawable.getIntrinsicHeight() / 2));
                        highlightRects.add(rect);
                    }
                }

            }

            if (line && lineRects.size() > 0) {
                RectF topRect = lineRects.get(0);
                RectF bottomRect = lineRects.get(lineRects.size() - 1);
                if (topRect.left != bottomRect.right || topRect.top != bottomRect.top) {

                    intrinsicWidth = leftHandle.getIntrinsicWidth();
                    intrinsicHeight = leftHandle.getIntrinsicHeight();

                    // Header
                    leftHandle.setBounds((int) topRect.left - intrinsicWidth / 2, (int) topRect.top - intrinsicHeight,
                            (int) topRect.left + intrinsicWidth / 2, (int) topRect.top);

                    bottomDrawable.setBounds((int) bottomRect.right - intrinsicWidth / 2,
                            (int) bottomRect.bottom, (int) bottomRect.right + intrinsicWidth / 2,
                            (int) bottomRect.bottom + intrinsicHeight);
                }
            }
        } else {
            // Zero bounds make both handles draw nothing. They also make the handle hit tests in
            // isOnSelection miss, because the widened rect stays empty.
            leftHandle.setBounds(0, 0, 0, 0);
            bottomDrawable.setBounds(0, 0, 0, 0);
        }
    }

    /**
     * Draw left and bottom handles
     * 
     * @param c
     */
    private void drawHandles(Canvas c) {
        if (currentHighlight == null) {
            return;
        }

        if (selectionState != 0 && selectionState != 2) {
            return;
        }

        if (dragMode == 1) {
            return;
        }

        if (showHeader) {
            leftHandle.draw(c);
        }
        if (showFooter) {
            bottomDrawable.draw(c);
        }
    }

    private void drawColorBands(Canvas c, List<LineSegment> pages, int columnIndex) {
        // page abscissa
        float pageStartX, deltaX;

        switch (columnIndex) {
        case 0:
            pageStartX = leftMargin;
            deltaX = contentWidth;
            break;
        case 1:
            pageStartX = leftMargin;
            deltaX = (contentWidth - 2 * columnGap) / 2f;
            break;
        case 2:
            pageStartX = viewWidth / 2 + columnGap;
            deltaX = (contentWidth - 2 * columnGap) / 2f;
            break;
        default:
            deltaX = 0;
            pageStartX = 0;
            break;
        }

        Paint paint = new Paint();
        LineSegment last = null;
        LineSegment first = null;
        TextBlock prevParagraph = null;

        for (int i = 0; i < pages.size(); i++) {
            LineSegment page = pages.get(i);
            BookContent book = page.content;
            TextBlock paragraph = book.getChapter(page.paragraphIndex);

            if (prevParagraph == null) {
                first = page;
            } else if (prevParagraph != paragraph) {
                // Draw color band behind paragraph
                paint.setColor(prevParagraph.getLayout().getBackgroundColor());
                c.drawRect(pageStartX, first.offsetY, pageStartX + deltaX, last.offsetY + last.height, paint);
                first = page;
            }

            last = page;
            prevParagraph = paragraph;
        }
        // Paint the last band
        paint.setColor(prevParagraph.getLayout().getBackgroundColor());
        c.drawRect(pageStartX, first.offsetY, pageStartX + deltaX, last.offsetY + last.height, paint);
    }

    @Override
    public boolean isInBookMarkRect(float x, float y) {
        boolean flag = false;
        if(this.hasBookMark()) {
            float deltaEdge = context.getResources().getDimension(R.dimen.book_mark_ad_little_click_add);
            RectF pageAdClickMaxEdge = new RectF();
            pageAdClickMaxEdge.top = adMarkRect.top - 2;
            pageAdClickMaxEdge.bottom = adMarkRect.bottom + deltaEdge;
            pageAdClickMaxEdge.left = adMarkRect.left - deltaEdge;
            pageAdClickMaxEdge.right = adMarkRect.right + deltaEdge;
            if(pageAdClickMaxEdge.contains(x, y)) {
                flag = true;
            } 
        }
        return flag;
    }
    
    @Override
    public boolean isOnSelection(float x, float y) {
        if (lineRects.size() <= 0) {
            return false;
        }
        // Left handle
        Rect rect = new Rect();
        if (showHeader) {
            rect.set(leftHandle.getBounds().left, leftHandle.getBounds().top, leftHandle.getBounds().right,
                    leftHandle.getBounds().bottom);
            int dw = rect.width();
            int dh = rect.height();
            rect.left -= (dw / 2);
            rect.right += (dw / 2);
            rect.top -= (dh / 2);

            if (rect.contains((int) x, (int) y)) {
                leftHandleActive = true;
                endHandlePressed = false;
                return true;
            }
        }

        if (showFooter) {
            rect.set(bottomDrawable.getBounds().left, bottomDrawable.getBounds().top,
                    bottomDrawable.getBounds().right, bottomDrawable.getBounds().bottom);
            int dw = rect.width();
            int dh = rect.height();
            rect.left -= (dw / 2);
            rect.right += (dw / 2);
            rect.bottom += (dh / 2);

            if (rect.contains((int) x, (int) y)) {
                leftHandleActive = false;
                endHandlePressed = true;
                return true;
            }
        }

        RectF bound = new RectF();
        Iterator<RectF> iter = lineRects.iterator();
        while (iter.hasNext()) {
            RectF selectedRect = iter.next();
            bound.set(selectedRect.left, selectedRect.top, selectedRect.right, selectedRect.bottom);
            bound.top -= 2;
            bound.bottom += 2;
            bound.bottom += ascent;
            if (bound.contains(x, y)) {
                leftHandleActive = false;
                endHandlePressed = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public Rect getSelectionRect() {
        Rect rv = new Rect();
        if (lineRects.size() > 0) {
            for (int i = 0; i < lineRects.size(); i++) {
                RectF tempRectF = lineRects.get(i);

                if (i == 0) {
                    rv.left = (int) tempRectF.left;
                    rv.top = (int) tempRectF.top;
                    rv.right = (int) tempRectF.right;
                    rv.bottom = (int) tempRectF.bottom;
                } else {
                    if (rv.top > tempRectF.top) {
                        rv.top = (int) tempRectF.top;
                    }
                    if (rv.left > tempRectF.left) {
                        rv.left = (int) tempRectF.left;
                    }
                    if (rv.right < tempRectF.right) {
                        rv.right = (int) tempRectF.right;
                    }
                    if (rv.bottom < tempRectF.bottom) {
                        rv.bottom = (int) tempRectF.bottom;
                    }
                }
            }

            if ((dragMode != 1) && (selectionState == 0)) {
                if (leftHandle.getBounds().top < rv.top) {
                    rv.top = leftHandle.getBounds().top;
                }
                if (bottomDrawable.getBounds().bottom > rv.bottom) {
                    rv.bottom = bottomDrawable.getBounds().bottom;
                }
            }
        }
        return rv;
    }

    @Override
    public Rect getMarkIconRect() {
        Rect rv = new Rect();

        int size = lineRects.size();
        if (size <= 0) {
            return rv;
        }

        for (int i = 0; i < size; i++) {
            RectF tempRectF = null;
            if (i == size - 1) {
                tempRectF = lineRects.get(i);
                rv.left = (int) tempRectF.right;
                rv.top = (int) (tempRectF.bottom + 2 - highlightDrawable
                        .getIntrinsicHeight() / 2);
                rv.right = (int) (tempRectF.right + highlightDrawable.getIntrinsicWidth());
                rv.bottom = (int) (tempRectF.bottom + 2 + highlightDrawable
                        .getIntrinsicHeight() / 2);
            }
        }
        return rv;
    }

    /**
     * 查找该位置最近的划线
     * @param x
     * @param y
     * @return 0 if nothing was hit, 2 if a marked line was hit, 3 if the mark icon was hit
     */
    @Override
    public int hitTestHighlight(float x, float y) {
        int result = 0;
        if (layoutMode != 2) {
            if (bookState.leftPage.hasPages()) {
                PageInfo pageInfo = bookState.leftPage;
                float pageStartX = leftMargin;                
                RectF lineRect = new RectF();
                RectF rect = new RectF();
                List<Highlight> leftMarks = bookState.leftPage.getMarks();
                layoutParagraphs(bookState.leftPage.getPages());
                for (Highlight highlight : leftMarks) {

                    List<LineSegment> pages = pageInfo.getPagesOverlapping(highlight);

                    for (int i = 0; i < pages.size(); i++) {
                        LineSegment page = pages.get(i);
                        BookContent book = page.content;
                        TextBlock paragraph = book.getChapter(page.paragraphIndex);

                        lineRect.left = pageStartX + page.offsetX;
                        lineRect.right = lineRect.left + page.width;
                        lineRect.top = page.offsetY;
                        lineRect.bottom = lineRect.top + page.height + ascent;

                        if (highlight.beginParagraph == page.paragraphIndex && highlight.beginOffset > page.startOffset) {
                            for (int j = 0; j < (highlight.beginOffset - page.startOffset); j++) {
                                CharInfo charInfo = paragraph.getChar(page.startOffset + j);

                                lineRect.left += charInfo.width;
                                lineRect.left += charInfo.spacing;
                            }
                        }

                        if (highlight.endParagraph == page.paragraphIndex && highlight.endOffset < page.endOffset) {
                            for (int j = highlight.endOffset - page.startOffset; j <= page.endOffset - page.startOffset; j++) {
                                CharInfo charInfo = paragraph.getChar(page.startOffset + j);
                                lineRect.right -= charInfo.spacing;
                                if (j != (highlight.endOffset - page.startOffset)) {
                                    lineRect.right -= charInfo.width;
                                }
                                if (j == page.endOffset - page.startOffset && charInfo.lineBreak) {
                                    lineRect.right -= hyphenWidth;
                                }
                            }
                        }
                        
                        boolean isLastMark = false;
                        if (i == pages.size() - 1) {
                            if (highlight.markText != null && highlight.markText.length() > 0) {
                                isLastMark = true;
                            }
                        }
                        if (isLastMark) {
                            rect
                                    .set(
                                            lineRect.right - highlightDrawable.getIntrinsicWidth(),
                                            lineRect.bottom + 2 - highlightDrawable.getIntrinsicHeight() * 3 / 2,
                                            lineRect.right + highlightDrawable.getIntrinsicWidth() * 2,
                                            lineRect.bottom + 2 + highlightDrawable.getIntrinsicHeight() * 3 / 2);
                            if (rect.contains(x, y)) {
                                this.currentHighlight = highlight;
                                this.selectionState = 1;
                                result = 3;
                                break;
                            }
                        }
                        
                        if (lineRect.contains(x, y)) {
                            this.currentHighlight = highlight;
                            this.selectionState = 1;
                            result = 2;
                            break;
                        }
                    }
                    if (result != 0) {
                        // 找到选择的标注,跳出循环
                        break;
                    }
                }
            }
        } else {
            if (bookState.hasLeftPage()) {
                PageInfo pageInfo = null;
                float pageStartX = 0.0f;
                List<Highlight> leftMarks = null;
                int leftX = 0;
                int leftWidth = 0;

                if (x < this.viewWidth / 2) {
                    pageInfo = bookState.leftPage;
                    if (!pageInfo.hasPages()) {
                        return result;
                    }
                    pageStartX = leftMargin;
                    leftX = this.viewWidth / 2 - (int) columnGap;
                    leftWidth = (int) columnGap;
                } else {
                    pageInfo = bookState.rightPage;
                    if (!pageInfo.hasPages()) {
                        return result;
                    }
                    pageStartX = this.viewWidth / 2 + columnGap;
                    leftX = this.viewWidth - (int) rightMargin;
                    leftWidth = (int) rightMargin;
                }
                
                RectF lineRect = new RectF();
                RectF rect = new RectF();
                List<LineSegment> pages = null;
                leftMarks = pageInfo.getMarks();
                layoutParagraphs(pageInfo.getPages());
                for (Highlight highlight : leftMarks) {

                    pages = pageInfo.getPagesOverlapping(highlight);

                    for (int i = 0; i < pages.size(); i++) {
                        LineSegment page = pages.get(i);
                        BookContent book = page.content;
                        TextBlock paragraph = book.getChapter(page.paragraphIndex);

                        lineRect.left = pageStartX + page.offsetX;
                        lineRect.right = lineRect.left + page.width;
                        lineRect.top = page.offsetY;
                        lineRect.bottom = lineRect.top + page.height + ascent;

                        if (highlight.beginParagraph == page.paragraphIndex && highlight.beginOffset > page.startOffset) {
                            for (int j = 0; j < (highlight.beginOffset - page.startOffset); j++) {
                                CharInfo charInfo = paragraph.getChar(page.startOffset + j);

                                lineRect.left += charInfo.width;
                                lineRect.left += charInfo.spacing;
                            }
                        }

                        if (highlight.endParagraph == page.paragraphIndex && highlight.endOffset < page.endOffset) {
                            for (int j = highlight.endOffset - page.startOffset; j <= page.endOffset - page.startOffset; j++) {
                                CharInfo charInfo = paragraph.getChar(page.startOffset + j);
                                lineRect.right -= charInfo.spacing;
                                if (j != (highlight.endOffset - page.startOffset)) {
                                    lineRect.right -= charInfo.width;
                                }
                                if (j == page.endOffset - page.startOffset && charInfo.lineBreak) {
                                    lineRect.right -= hyphenWidth;
                                }
                            }
                        }
                        // the mark icon sits in the margin next to the first line
                        boolean isLastRow = false;
                        if (i == 0) {
                            if (highlight.markText != null && highlight.markText.length() > 0) {
                                isLastRow = true;
                            }
                        }
                        if (isLastRow) {
                            rect.set(leftX, lineRect.top - lineRect.height() / 2, leftX + leftWidth, lineRect.bottom
                                    + lineRect.height() / 2);

                            if (rect.contains(x, y)) {
                                this.currentHighlight = highlight;
                                this.selectionState = 1;
                                result = 3;
                                break;
                            }
                        }

                        if (lineRect.contains(x, y)) {
                            this.currentHighlight = highlight;
                            this.selectionState = 1;
                            result = 2;
                            break;
                        }
                    }
                    if (result != 0) {
                        // 找到选择的标注,跳出循环
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int startSelectionAt(float x, float y) {
        dragMode = 0;
        // layout mode 2 shows two pages side by side
        if (layoutMode == 2) {
            if (bookState.hasLeftPage()) {
                float offsetX;
                List<LineSegment> segs;
                PageInfo page;
                if (x < (viewWidth / 2)) {
                    page = bookState.leftPage;
                    offsetX = leftMargin;
                } else {
                    page = bookState.rightPage;
                    offsetX = (viewWidth / 2) + columnGap;
                }
                if (page.hasPages()) {
                    segs = page.getPages();
                    RectF segRect = new RectF();
                    layoutParagraphs(segs);
                    int numseg = segs.size();
                    for (int segi = 0; segi < numseg; segi++) {
                        LineSegment segment = segs.get(segi);
                        TextBlock para = segment.content
                                .getChapter(segment.paragraphIndex);
                        // blocks of type 10 are not selectable
                        if (para.getType() == 10) {
                            continue;
                        }
                        segRect.set(segment.offsetX + offsetX, segment.offsetY,
                                segment.offsetX + offsetX + segment.width,
                                segment.offsetY + segment.height + ascent);
                        if (segRect.contains(x, y)) {
                            float p3 = offsetX;
                            p3 += segment.offsetX;
                            int ch = 0;
                            int nch = segment.endOffset - segment.startOffset + 1;
                            CharInfo charInfo = null;
                            for (; ch < nch; ch++) {
                                charInfo = para.getChar(segment.startOffset
                                        + ch);
                                if (x < (p3 + charInfo.width + charInfo.height)) {
                                    break;
                                }
                                p3 += charInfo.width;
                                p3 += charInfo.height;
                            }
                            if (ch == nch) {
                                ch = segment.endOffset - segment.startOffset;
                                charInfo = para.getChar(segment.endOffset);
                            }
                            if (!charInfo.isDisplayable()) {
                                continue;
                            }
                            currentHighlight = new Highlight();
                            currentHighlight.tagColor = markColor;
                            currentHighlight.beginChapterId = segment.content
                                    .getBookTitle();
                            currentHighlight.beginChapterIndex = segment.content
                                    .getCurrentChapter();
                            currentHighlight.endChapterId = currentHighlight.beginChapterId;
                            currentHighlight.endChapterIndex = currentHighlight.beginChapterIndex;

                            currentHighlight.beginParagraph = segment.paragraphIndex;
                            currentHighlight.beginWord = charInfo.position;
                            currentHighlight.endParagraph = segment.paragraphIndex;
                            currentHighlight.endWord = charInfo.position;

                            currentHighlight.beginOffset = segment.startOffset + ch;
                            currentHighlight.endOffset = segment.startOffset + ch;
                            Highlight highlight = page
                                    .findMarkContaining(currentHighlight);
                            if (highlight == null) {
                                selectionState = 0;
                                mLeftHandle = true;
                                endHandlePressed = true;
                                return 1;
                            } else {
                                currentHighlight = highlight;
                                selectionState = 1;
                                return 2;
                            }
                        }
                    }
                }
            }
        } else {
            if (bookState.leftPage.hasPages()) {
                float offsetX = leftMargin;
                List<LineSegment> segs = bookState.leftPage.getPages();
                RectF segRect = new RectF();
                layoutParagraphs(segs);
                int numseg = segs.size();
                for (int segi = 0; segi < numseg; segi++) {
                    LineSegment segment = segs.get(segi);
                    TextBlock para = segment.content
                            .getChapter(segment.paragraphIndex);
                    // blocks of type 10 and 42 are not selectable
                    if (para.getType() == 10 || para.getType() == 42) {
                        continue;
                    }
                    segRect.set(segment.offsetX + offsetX, segment.offsetY, segment.offsetX
                                    + offsetX + segment.width, segment.offsetY
                                    + segment.height + ascent);
                    if (segRect.contains(x, y)) {
                        float p3 = offsetX;
                        p3 += segment.offsetX;
                        int ch = 0;
                        int nch = segment.endOffset - segment.startOffset + 1;
                        CharInfo charInfo = null;
                        for (; ch < nch; ch++) {
                            charInfo = para.getChar(segment.startOffset
                                    + ch);
                            if (x < (p3 + charInfo.width + charInfo.height)) {
                                break;
                            }
                            p3 += charInfo.width;
                            p3 += charInfo.height;
                        }
                        if (ch == nch) {
                            ch = segment.endOffset - segment.startOffset;
                            charInfo = para.getChar(segment.endOffset);
                        }
                        if (!charInfo.isDisplayable()) {
                            continue;
                        }
                        int beginWord = charInfo.position;
                        int endWord = charInfo.position;
                        int beginOffset = ch + segment.startOffset;
                        int endOffset = ch + segment.startOffset;
                        if (charInfo.kind == CharKind.ENGLISH) {
                            ChapterPosition start = findPrevEnglishRun(
                                    segs, segi, ch, segment.paragraphIndex);
                            ChapterPosition end = findNextEnglishRun(segs,
                                    segi, ch, segment.paragraphIndex);
                            if (start != null && end == null) {
                                beginWord = start.start;
                                beginOffset = start.end;
                            } else if (start == null && end != null) {
                                endWord = end.start;
                                endOffset = end.end;
                            } else if (start != null && end != null) {
                                beginWord = start.start;
                                beginOffset = start.end;
                                endWord = end.start;
                                endOffset = end.end;

                            }
                        }
                        currentHighlight = new Highlight();
                        currentHighlight.tagColor = markColor;
                        currentHighlight.beginChapterId = segment.content
                                .getBookTitle();
                        currentHighlight.beginChapterIndex = segment.content
                                .getCurrentChapter();
                        currentHighlight.endChapterId = currentHighlight.beginChapterId;
                        currentHighlight.endChapterIndex = currentHighlight.beginChapterIndex;

                        currentHighlight.beginParagraph = segment.paragraphIndex;
                        currentHighlight.beginWord = beginWord;
                        currentHighlight.endParagraph = segment.paragraphIndex;
                        currentHighlight.endWord = endWord;

                        currentHighlight.beginOffset = beginOffset;
                        currentHighlight.endOffset = endOffset;
                        hitPoint = new PageCursor(this);
                        hitPoint.lineIndex = currentHighlight.beginChapterIndex;
                        hitPoint.wordIndex = segment.paragraphIndex;
                        hitPoint.charIndex = charInfo.position;
                        Highlight highlight = bookState.leftPage
                                .findMarkContaining(currentHighlight);
                        if (highlight == null) {
                            selectionState = 0;
                            mLeftHandle = true;
                            endHandlePressed = true;
                            return 1;
                        } else {
                            currentHighlight = highlight;
                            selectionState = 1;
                            return 2;
                        }
                    }
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * 调整高亮区间
     */
    private void adjustSelectionEnd(float x, float y) {
        if (selectionState == 1) {
            return;
        }
        if (layoutMode != 2 && bookState.leftPage.hasPages()) {
            float offsetX = leftMargin;
            List<LineSegment> segs = bookState.leftPage.getPages();
            int numseg = segs.size();
            CharInfo charInfo;
            for (int segi = 0; segi < numseg; segi++) {
                LineSegment segment = segs.get(segi);
                TextBlock para = segment.content
                        .getChapter(segment.paragraphIndex);
                if (para.getType() == 10 || para.getType() == 42) {
                    continue;
                }
                if (y < segment.offsetY
                        || y >= (segment.offsetY + segment.height)) {
                    continue;
                }
                // we have found the segment. now check chars
                float p3 = offsetX;
                p3 += segment.offsetX;
                int ch = 0;
                int beginOffset = segment.startOffset;
                int selectionLineIndex = segment.content
                        .getCurrentChapter();
                int selectionWordIndex = segment.paragraphIndex;
                int beginWord = segment.startOffset;
                charInfo = null;
                for (; ch < segment.endOffset - segment.startOffset + 1; ch++) {
                    charInfo = para.getChar(segment.startOffset + ch);

                    if (x < (p3 + charInfo.width + charInfo.height)) {
                        beginWord = segment.startOffset + ch;
                        break;
                    }
                    p3 += charInfo.width;
                    p3 += charInfo.height;
                }
                if (ch == segment.endOffset - segment.startOffset + 1) {
                    beginWord = segment.endOffset;
                    charInfo = para.getChar(beginWord);
                }
                if (charInfo.isDisplayable()) {
                    int selectionParaIndex = charInfo.position;
                    // adjust highlight as we drag
                    if (selectionLineIndex <= currentPage.length
                            && !(selectionLineIndex == currentPage.length && selectionWordIndex > currentPage.type)
                            && !(selectionLineIndex == currentPage.length && selectionWordIndex == currentPage.type && selectionParaIndex > currentPage.pageIndex)) {
                        if (selectionLineIndex >= currentPage.length
                                && !(selectionLineIndex == currentPage.length && selectionWordIndex < currentPage.type)
                                && !(selectionLineIndex == currentPage.length
                                && selectionWordIndex == currentPage.type && selectionParaIndex < currentPage.pageIndex)) {
                            // at the pivot
                            if (selectionLineIndex == currentPage.length
                                    && selectionWordIndex == currentPage.type
                                    && selectionParaIndex > currentPage.pageIndex) {
                                currentHighlight.beginChapterId = currentPage.text;
                                currentHighlight.beginChapterIndex = currentPage.length;
                                currentHighlight.beginParagraph = currentPage.type;
                                currentHighlight.beginWord = currentPage.pageIndex;
                                currentHighlight.beginOffset = currentPage.offset;
                                currentHighlight.endChapterId = currentPage.text;
                                currentHighlight.endChapterIndex = currentPage.length;
                                currentHighlight.endParagraph = currentPage.type;
                                currentHighlight.endWord = currentPage.pageIndex;
                                currentHighlight.endOffset = currentPage.offset;
                            }
                            continue;
                        }
                        // drag before the pivot
                        // drag beginning
                        currentHighlight.beginChapterId = segment.content
                                .getBookTitle();
                        currentHighlight.beginChapterIndex = selectionLineIndex;
                        currentHighlight.beginParagraph = selectionWordIndex;
                        currentHighlight.beginWord = selectionParaIndex;
                        currentHighlight.beginOffset = beginWord;
                        currentHighlight.endChapterId = currentPage.text;
                        currentHighlight.endChapterIndex = currentPage.length;
                        currentHighlight.endParagraph = currentPage.type;
                        currentHighlight.endWord = currentPage.pageIndex;
                        currentHighlight.endOffset = currentPage.offset;
                        continue;
                    }
                    // drag after the pivot
                    // drag end
                    currentHighlight.beginChapterId = currentPage.text;
                    currentHighlight.beginChapterIndex = currentPage.length;
                    currentHighlight.beginParagraph = currentPage.type;
                    currentHighlight.beginWord = currentPage.pageIndex;
                    currentHighlight.beginOffset = currentPage.offset;
                    currentHighlight.endChapterId = segment.content
                            .getBookTitle();
                    currentHighlight.endChapterIndex = selectionLineIndex;
                    currentHighlight.endParagraph = selectionWordIndex;
                    currentHighlight.endWord = selectionParaIndex;
                    currentHighlight.endOffset = beginWord;
                }
            }
        }

    }

    private void updateHandleDrag(float x, float y, SelectionState s) {
        if (selectionState == 1) {
            return;
        }
        if (layoutMode == 2) {
            if (bookState.hasLeftPage()) {
                if (mLeftHandle || endHandlePressed) {
                    if (mLeftHandle) {
                        y += leftHandle.getIntrinsicHeight();
                    }
                    if (endHandlePressed) {
                        y -= bottomDrawable.getIntrinsicHeight();
                    }
                    float offsetX;
                    List<LineSegment> segs;
                    PageInfo page;
                    if (x < (viewWidth / 2)) {
                        page = bookState.leftPage;
                        if (!page.hasPages()) {
                            return;
                        }
                        offsetX = leftMargin;
                    } else {
                        page = bookState.rightPage;
                        if (!page.hasPages()) {
                            return;
                        }
                        offsetX = (viewWidth / 2) + columnGap;
                    }
                    segs = page.getPages();
                    boolean checkForLeft = mLeftHandle;
                    boolean checkForRight = endHandlePressed;
                    int numseg = segs.size();
                    CharInfo charInfo;
                    for (int segi = 0; segi < numseg; segi++) {
                        LineSegment segment = segs.get(segi);
                        TextBlock para = segment.content
                                .getChapter(segment.paragraphIndex);
                        if (para.getType() == 10) {
                            continue;
                        }
                        if (y < segment.offsetY
                                || y >= (segment.offsetY + segment.height)) {
                            continue;
                        }
                        // we have found the segment. now check chars
                        float p3 = offsetX;
                        p3 += segment.offsetX;
                        int ch = 0;
                        int beginOffset = segment.startOffset;
                        int selectionLineIndex = segment.content
                                .getCurrentChapter();
                        int selectionWordIndex = segment.paragraphIndex;
                        int beginWord = segment.startOffset;
                        charInfo = null;
                        for (; ch < segment.endOffset - segment.startOffset + 1; ch++) {
                            charInfo = para.getChar(segment.startOffset + ch);

                            if (x < (p3 + charInfo.width + charInfo.height)) {
                                beginWord = segment.startOffset + ch;
                                break;
                            }
                            p3 += charInfo.width;
                            p3 += charInfo.height;
                        }
                        if (ch == segment.endOffset - segment.startOffset + 1) {
                            beginWord = segment.endOffset;
                            charInfo = para.getChar(beginWord);
                        }
                        if (!charInfo.isDisplayable()) {
                            continue;
                        }
                        int selectionParaIndex = charInfo.position;
                        // adjust highlight as we drag

                        if (checkForLeft && checkForRight) {
                            if (selectionLineIndex <= currentHighlight.beginChapterIndex
                                    && !(selectionLineIndex == currentHighlight.beginChapterIndex && selectionWordIndex > currentHighlight.beginParagraph)
                                    && !(selectionLineIndex == currentHighlight.beginChapterIndex
                                    && selectionWordIndex == currentHighlight.beginParagraph && selectionParaIndex > currentHighlight.beginWord)) {
                                if (selectionLineIndex >= currentHighlight.beginChapterIndex
                                        && !(selectionLineIndex == currentHighlight.beginChapterIndex && selectionWordIndex < currentHighlight.beginParagraph)
                                        && !(selectionLineIndex == currentHighlight.beginChapterIndex
                                        && selectionWordIndex == currentHighlight.beginParagraph && selectionParaIndex < currentHighlight.beginWord)) {
                                    // still at the beginning
                                    break;
                                }
                                endHandlePressed = false;
                                // before the beginning of selection
                                // drag beginning
                                currentHighlight.beginChapterId = segment.content
                                        .getBookTitle();
                                currentHighlight.beginChapterIndex = selectionLineIndex;
                                currentHighlight.beginParagraph = selectionWordIndex;
                                currentHighlight.beginWord = selectionParaIndex;
                                currentHighlight.beginOffset = beginWord;
                                break;
                            }
                            mLeftHandle = false;
                            // after the beginning of selection
                            // drag end
                            currentHighlight.endChapterId = segment.content
                                    .getBookTitle();
                            currentHighlight.endChapterIndex = selectionLineIndex;
                            currentHighlight.endParagraph = selectionWordIndex;
                            currentHighlight.endWord = selectionParaIndex;
                            currentHighlight.endOffset = beginWord;
                            break;

                        } else if (checkForLeft) {

                            if (selectionLineIndex >= currentHighlight.endChapterIndex
                                    && !(selectionLineIndex == currentHighlight.endChapterIndex && selectionWordIndex < currentHighlight.endParagraph)
                                    && !(selectionLineIndex == currentHighlight.endChapterIndex
                                    && selectionWordIndex == currentHighlight.endParagraph && selectionParaIndex <= currentHighlight.endWord)) {
                                // after end of selection
                                // ignore
                                break;
                            }
                            // left end drag
                            currentHighlight.beginChapterId = segment.content
                                    .getBookTitle();
                            currentHighlight.beginChapterIndex = selectionLineIndex;
                            currentHighlight.beginParagraph = selectionWordIndex;
                            currentHighlight.beginWord = selectionParaIndex;
                            currentHighlight.beginOffset = beginWord;
                            break;

                        } else if (checkForRight) {

                            if (selectionLineIndex < currentHighlight.beginChapterIndex
                                    || selectionLineIndex == currentHighlight.beginChapterIndex && selectionWordIndex < currentHighlight.beginParagraph
                                    || selectionLineIndex == currentHighlight.beginChapterIndex && selectionWordIndex == currentHighlight.beginParagraph && selectionParaIndex < currentHighlight.beginWord) {
                                // before beginning of selection
                                // ignore
                                break;
                            }
                            // right end drag
                            currentHighlight.endChapterId = segment.content
                                    .getBookTitle();
                            currentHighlight.endChapterIndex = selectionLineIndex;
                            currentHighlight.endParagraph = selectionWordIndex;
                            currentHighlight.endWord = selectionParaIndex;
                            currentHighlight.endOffset = beginWord;
                            break;
                        }

                    }
                } else {
                    Rect bound = leftHandle.getBounds();
                    Rect eBound = bottomDrawable.getBounds();
                    if (bound.contains((int) x, (int) y)) {
                        mLeftHandle = true;
                    } else if (eBound.contains((int) x, (int) y)) {
                        endHandlePressed = true;
                    }
                }
            }
        } else {
            if (bookState.leftPage.hasPages()) {
                if (mLeftHandle || endHandlePressed) {
                    if (mLeftHandle) {
                        y += leftHandle.getIntrinsicHeight();
                    }
                    if (endHandlePressed) {
                        y -= bottomDrawable.getIntrinsicHeight();
                    }
                    float offsetX = leftMargin;
                    List<LineSegment> segs = bookState.leftPage.getPages();
                    boolean checkForLeft = mLeftHandle;
                    boolean checkForRight = endHandlePressed;
                    int numseg = segs.size();
                    for (int segi = 0; segi < numseg; segi++) {
                        LineSegment segment = segs.get(segi);
                        TextBlock para = segment.content
                                .getChapter(segment.paragraphIndex);
                        if (para.getType() == 10 || para.getType() == 42) {
                            continue;
                        }
                        if (y < segment.offsetY
                                || y >= (segment.offsetY + segment.height)) {
                            continue;
                        }
                        // we have found the segment. now check chars
                        float p3 = offsetX;
                        p3 += segment.offsetX;
                        int ch = 0;
                        int beginOffset = segment.startOffset;
                        int selectionLineIndex = segment.content
                                .getCurrentChapter();
                        int selectionWordIndex = segment.paragraphIndex;
                        int beginWord = segment.startOffset;
                        CharInfo charInfo = null;
                        for (; ch < segment.endOffset - segment.startOffset + 1; ch++) {
                            charInfo = para.getChar(segment.startOffset + ch);

                            if (x < (p3 + charInfo.width + charInfo.height)) {
                                beginWord = segment.startOffset + ch;
                                break;
                            }
                            p3 += charInfo.width;
                            p3 += charInfo.height;
                        }
                        if (ch == segment.endOffset - segment.startOffset + 1) {
                            beginWord = segment.endOffset;
                            charInfo = para.getChar(beginWord);
                        }
                        if (!charInfo.isDisplayable()) {
                            continue;
                        }
                        int selectionParaIndex = charInfo.position;
                        // adjust highlight as we drag

                        if (checkForLeft && checkForRight) {
                            if (selectionLineIndex <= currentHighlight.beginChapterIndex
                                    && !(selectionLineIndex == currentHighlight.beginChapterIndex && selectionWordIndex > currentHighlight.beginParagraph)
                                    && !(selectionLineIndex == currentHighlight.beginChapterIndex
                                    && selectionWordIndex == currentHighlight.beginParagraph && selectionParaIndex > currentHighlight.beginWord)) {
                                if (selectionLineIndex >= currentHighlight.beginChapterIndex
                                        && !(selectionLineIndex == currentHighlight.beginChapterIndex && selectionWordIndex < currentHighlight.beginParagraph)
                                        && !(selectionLineIndex == currentHighlight.beginChapterIndex
                                        && selectionWordIndex == currentHighlight.beginParagraph && selectionParaIndex < currentHighlight.beginWord)) {
                                    // still at the beginning
                                    break;
                                }
                                endHandlePressed = false;
                                // before the beginning of selection
                                // drag beginning
                                currentHighlight.beginChapterId = segment.content
                                        .getBookTitle();
                                currentHighlight.beginChapterIndex = selectionLineIndex;
                                currentHighlight.beginParagraph = selectionWordIndex;
                                currentHighlight.beginWord = selectionParaIndex;
                                currentHighlight.beginOffset = beginWord;
                                break;
                            }
                            mLeftHandle = false;
                            // after the beginning of selection
                            // drag end
                            currentHighlight.endChapterId = segment.content
                                    .getBookTitle();
                            currentHighlight.endChapterIndex = selectionLineIndex;
                            currentHighlight.endParagraph = selectionWordIndex;
                            currentHighlight.endWord = selectionParaIndex;
                            currentHighlight.endOffset = beginWord;
                            break;

                        } else if (checkForLeft) {

                            if (selectionLineIndex >= currentHighlight.endChapterIndex
                                    && !(selectionLineIndex == currentHighlight.endChapterIndex && selectionWordIndex < currentHighlight.endParagraph)
                                    && !(selectionLineIndex == currentHighlight.endChapterIndex
                                    && selectionWordIndex == currentHighlight.endParagraph && selectionParaIndex <= currentHighlight.endWord)) {
                                // after end of selection
                                // ignore
                                break;
                            }
                            // left end drag
                            currentHighlight.beginChapterId = segment.content
                                    .getBookTitle();
                            currentHighlight.beginChapterIndex = selectionLineIndex;
                            currentHighlight.beginParagraph = selectionWordIndex;
                            currentHighlight.beginWord = selectionParaIndex;
                            currentHighlight.beginOffset = beginWord;
                            break;

                        } else if (checkForRight) {

                            if (selectionLineIndex < currentHighlight.beginChapterIndex
                                    || selectionLineIndex == currentHighlight.beginChapterIndex && selectionWordIndex < currentHighlight.beginParagraph
                                    || selectionLineIndex == currentHighlight.beginChapterIndex && selectionWordIndex == currentHighlight.beginParagraph && selectionParaIndex < currentHighlight.beginWord) {
                                // before beginning of selection
                                // ignore
                                break;
                            }
                            // right end drag
                            currentHighlight.endChapterId = segment.content
                                    .getBookTitle();
                            currentHighlight.endChapterIndex = selectionLineIndex;
                            currentHighlight.endParagraph = selectionWordIndex;
                            currentHighlight.endWord = selectionParaIndex;
                            currentHighlight.endOffset = beginWord;
                            break;
                        }

                    }

                    if (mLeftHandle) {
                        // first segment that holds characters
                        LineSegment segment = null;
                        for (int segi = 0; segi < numseg; segi++) {
                            LineSegment candidate = segs.get(segi);
                            TextBlock para = candidate.content
                                    .getChapter(candidate.paragraphIndex);
                            if (para.getCharListSize() <= 0) {
                                continue;
                            }
                            segment = candidate;
                            break;
                        }
                        if (segment != null
                                && !bookState.leftPage.isAtStart()
                                && (y > segment.offsetY && y < (segment.offsetY + segment.height))
                                && x < segment.offsetX + offsetX) {
                            // request previous page
                            s.selected = true;
                            s.highlighted = false;
                        }

                    }
                    if (endHandlePressed) {
                        // last segment that holds characters
                        LineSegment segment = null;
                        for (int segi = numseg - 1; segi >= 0; segi--) {
                            LineSegment candidate = segs.get(segi);
                            TextBlock para = candidate.content
                                    .getChapter(candidate.paragraphIndex);
                            if (para.getCharListSize() <= 0) {
                                continue;
                            }
                            segment = candidate;
                            break;
                        }
                        if (segment != null
                                && !bookState.leftPage.isAtEnd()
                                && (y > segment.offsetY && y < (segment.offsetY + segment.height))
                                && (x > segment.width + (segment.offsetX + offsetX))) {
                            // request next page
                            s.selected = true;
                            s.highlighted = true;
                        }
                    }

                } else {
                    Rect bound = leftHandle.getBounds();
                    Rect eBound = bottomDrawable.getBounds();
                    if (showHeader && bound.contains((int) x, (int) y)) {
                        mLeftHandle = true;
                    } else if (showFooter && eBound.contains((int) x, (int) y)) {
                        endHandlePressed = true;
                    }
                }
            }
        }

    }

    @Override
    public void moveSelectionTo(float x, float y, SelectionState s) {
        lastTouchX = x;
        lastTouchY = y;
        if (dragMode == 0 && isNewHitPoint(x, y)) {
            dragMode = 1;
            // The pivot is copied from currentHighlight, so startSelectionAt must have set it before
            // any move arrives.
            currentPage = new PageLayout(this);
            currentPage.text = currentHighlight.beginChapterId;
            currentPage.length = currentHighlight.beginChapterIndex;
            currentPage.type = currentHighlight.beginParagraph;
            currentPage.pageIndex = currentHighlight.beginWord;
            currentPage.offset = currentHighlight.beginOffset;
        }
        if (dragMode == 1) {
            adjustSelectionEnd(x, y);
        } else if (dragMode == 2) {
            updateHandleDrag(x, y, s);
        }
    }

    private boolean isNewHitPoint(float x, float y) {
        if (selectionState == 1) {
            return false;
        }
        if (layoutMode != 2 && bookState.leftPage.hasPages()) {
            float offsetX = leftMargin;
            List<LineSegment> segs = bookState.leftPage.getPages();
            int numseg = segs.size();
            for (int segi = 0; segi < numseg; segi++) {
                LineSegment segment = segs.get(segi);
                TextBlock para = segment.content
                        .getChapter(segment.paragraphIndex);
                if (para.getType() == 10 || para.getType() == 42) {
                    continue;
                }
                if (y < segment.offsetY
                        || y >= (segment.offsetY + segment.height)) {
                    continue;
                }
                // we have found the segment. now check chars
                float p3 = offsetX;
                p3 += segment.offsetX;
                int ch = 0;
                int beginOffset = segment.startOffset;
                int selectionLineIndex = segment.content
                        .getCurrentChapter();
                int selectionWordIndex = segment.paragraphIndex;
                int beginWord = segment.startOffset;
                CharInfo charInfo = null;
                for (; ch < segment.endOffset - segment.startOffset + 1; ch++) {
                    charInfo = para.getChar(segment.startOffset + ch);

                    if (x < (p3 + charInfo.width + charInfo.height)) {
                        beginWord = segment.startOffset + ch;
                        break;
                    }
                    p3 += charInfo.width;
                    p3 += charInfo.height;
                }
                if (ch == segment.endOffset - segment.startOffset + 1) {
                    beginWord = segment.endOffset;
                    charInfo = para.getChar(beginWord);
                }
                if (!charInfo.isDisplayable()) {
                    continue;
                }
                int selectionParaIndex = charInfo.position;
                // check if position has changed
                if (selectionLineIndex == hitPoint.lineIndex
                        && selectionWordIndex == hitPoint.wordIndex
                        && Math.abs(selectionParaIndex
                        - hitPoint.charIndex) <= 1) {
                    continue;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void captureSelectedText(float x, float y) {
        if (selectionState == 0
                || selectionState == 2) {
            if (currentHighlight != null) {
                currentHighlight.selectText = extractSelectedText(currentHighlight);
            }
        }

    }

    public String extractSelectedText(Highlight page) {
        String text = "";
        try {
            StringBuffer buf = new StringBuffer();
            BookContent content = bookState.leftPage.pages
                    .getFirst().content;
            if (currentHighlight.beginParagraph == currentHighlight.endParagraph) {
                TextBlock block = content
                        .getChapter(currentHighlight.beginParagraph);
                buf.append(block.getVisibleText(currentHighlight.beginOffset,
                        currentHighlight.endOffset));
            } else {
                for (int wallParaIndex = currentHighlight.beginParagraph; wallParaIndex <= currentHighlight.endParagraph; wallParaIndex++) {
                    TextBlock block = content.getChapter(wallParaIndex);
                    if (wallParaIndex == currentHighlight.beginParagraph) {
                        buf.append(block.getVisibleText(
                                currentHighlight.beginOffset,
                                block.getCharListSize() - 1));
                    } else if (wallParaIndex == currentHighlight.endParagraph) {
                        buf.append(block.getVisibleText(0,
                                currentHighlight.endOffset));
                    } else {
                        buf.append(block.getText());
                    }
                }
            }
            text = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
    PageLayout currentPage;

    private Highlight book;
    private PageCursor hitPoint;
    private boolean mLeftHandle;
    /**
     * Start index of the slice getSpeechText returns. It is set to the paragraph length once that
     * paragraph is used up.
     */
    private int lastSliceStart = 0;

    private int lastSectionIndex = -1;
    private int lastParagraphIndex = -1;
    HashMap<String, String> valueMap = new HashMap<>();

    @Override
    public String getSpeechText(boolean restore) {
        if (bookState != null && bookState.leftPage != null
                && bookState.leftPage.hasPages()) {
            List<LineSegment> segs = bookState.leftPage.getPages();
            for (LineSegment segment : segs) {
                if (!segment.content.getBookTitle().equals(speechChapterId)) {
                    lastSectionIndex = -1;
                }
                if (segment.paragraphIndex < lastSectionIndex)
                    continue;
                TextBlock para = segment.content
                        .getChapter(segment.paragraphIndex);
                {
                    lastLineLength = para.getCharListSize();
                    if (segment.paragraphIndex == lastSectionIndex) {
                        if (book != null
                                && book.beginWord < lastLineLength) {
                            if (book.beginWord > segment.startOffset) {
                                lastSliceStart = book.beginWord;
                            } else {
                                lastSliceStart = segment.startOffset;
                            }
                        } else if (restore && lastSliceStart >= 0
                                && lastSliceStart < lastLineLength) {
                            // keep the current start
                        } else if (lastSliceEnd >= lastLineLength - 1) {
                            // fast forward to the end
                            lastSliceStart = lastLineLength;
                            continue;
                        } else {
                            // new start from the end of last
                            lastSliceStart = lastSliceEnd;
                        }
                    } else {
                        lastSliceStart = segment.startOffset;

                    }
                    speechChapterId = segment.content.getBookTitle();
                    lastParagraphIndex = segment.content
                            .getCurrentChapter();
                    lastSectionIndex = segment.paragraphIndex;
                    String text;
                    if (lastLineLength - lastSliceStart > 1000) {
                        text = para.getVisibleText(lastSliceStart,
                                lastSliceStart + 1000);
                        int atIndex = text.lastIndexOf("\u3002");
                        int commaIndex = text.lastIndexOf("\uff0c");
                        int endIndex = Math.max(atIndex, commaIndex);
                        endIndex = Math.max(endIndex, text.lastIndexOf("\uff1b"));
                        endIndex = Math.max(endIndex, text.lastIndexOf("\u201d"));
                        if (endIndex > 0) {
                            lastSliceEnd = lastSliceStart + endIndex + 1;
                            text = text.substring(0, endIndex + 1);
                        } else {
                            lastSliceEnd = lastSliceStart + text.length();
                        }
                    } else {
                        lastSliceEnd = lastLineLength - 1;
                        text = para.getVisibleText(lastSliceStart,
                                lastSliceEnd);
                    }

                    if (!TextUtils.isEmpty(text)) {
                        return text;
                    }
                }
            }
        }

        return "";
    }
    private int columnCount;
    private int imageShadowColor;
    PageLayout currentPage4Draw;
    int lineIndex;
    private Paint selectionPaint;

    @Override
    public void setSpeechRange(int start, int end) {
        // A reversed range is ignored and leaves the previous pending range untouched. An empty
        // range (start equal to end) is still accepted.
        if (end < start) {
            return;
        }
        if (book == null) {
            book = new com.netease.pris.book.model.Highlight();
        }
        // Both ends are stored as absolute positions in the current slice. For example, with
        // lastSliceStart 100, start 3 and end 7, beginWord and beginOffset become 103, and endWord and
        // endOffset become 107. Chapter and paragraph fields get the same value at both ends, so
        // the range never spans paragraphs.
        book.tagColor = markColor;
        book.beginChapterId = speechChapterId;
        book.endChapterId = speechChapterId;
        book.beginChapterIndex = lastParagraphIndex;
        book.endChapterIndex = lastParagraphIndex;
        book.beginParagraph = lastSectionIndex;
        book.endParagraph = lastSectionIndex;
        book.beginWord = lastSliceStart + start;
        book.endWord = lastSliceStart + end;
        book.beginOffset = lastSliceStart + start;
        book.endOffset = lastSliceStart + end;
        highlightModel = book;
    }

    @Override
    public int getSpecialPageType() {
        if (bookState != null && bookState.leftPage != null && bookState.leftPage.hasPages()) {
            return bookState.leftPage.getChapterStatus();
        }
        return 0;
    }

    @Override
    public int getSpeechLengthToPageEnd() {
        if (bookState != null && bookState.leftPage != null && bookState.leftPage.hasPages()) {
            List<com.netease.pris.book.model.LineSegment> list = bookState.leftPage.getPages();
            if (list != null && list.size() > 0) {
                com.netease.pris.book.model.LineSegment p = list.get(list.size() - 1);
                if (p.paragraphIndex == lastSectionIndex) {
                    return p.endOffset - lastSliceStart;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSpeechLengthToParagraphEnd() {
        // This is relative to the slice start, like getSpeechLengthToPageEnd.
        return lastLineLength - lastSliceStart;
    }

    @Override
    public int getSpeechParagraph() {
        return lastSectionIndex;
    }

    @Override
    public void setSpeechParagraph(int sectionIndex) {
        lastSectionIndex = sectionIndex;
    }

    @Override
    public int getSpeechOffset() {
        // While a pending range exists this is its absolute start; once clearSpeechRange clears it, this
        // falls back to the slice start.
        return book != null ? book.beginWord : lastSliceStart;
    }

    @Override
    public void setSpeechOffset(int innerIndex) {
        lastSliceStart = innerIndex;
    }

    @Override
    public void setSpeechChapterId(String chapterId) {
        speechChapterId = chapterId;
    }

    @Override
    public void clearSpeechRange() {
        book = null;
    }

    @Override
    public void clearSpeechHighlight() {
        highlightModel = null;
    }

    @Override
    public void resetSpeechParagraph() {
        // With -1 stored, getSpeechLengthToPageEnd returns 0 unless a segment carries chapterIndex -1.
        lastSectionIndex = -1;
    }

    @Override
    public void cancelSelection() {
        currentHighlight = null;
        selectionState = -1;
        currentPage4Draw = null;
        dragMode = 0;
        lineRects.clear();
        leftHandle.setBounds(0, 0, 0, 0);
        bottomDrawable.setBounds(0, 0, 0, 0);
        showHeader = true;
        showFooter = true;
    }

    @Override
    public String getSelectionText() {
        return currentHighlight != null ? currentHighlight.selectText : null;
    }

    @Override
    public String getSelectionChapterId() {
        return currentHighlight != null ? currentHighlight.beginChapterId : null;
    }

    @Override
    public String getNoteText() {
        return currentHighlight != null ? currentHighlight.markText : null;
    }

    @Override
    public void setNoteText(String text) {
        if (currentHighlight != null) {
            currentHighlight.markText = text;
            // A non-empty note gives the note tag colour. A null or empty note falls back to
            // markColor as the tag colour.
            if (text != null && text.length() > 0) {
                currentHighlight.tagColor = noteTagColor;
            } else {
                currentHighlight.tagColor = markColor;
            }
        }
    }

    @Override
    public void saveHighlight() {
        try {
            if (selectionState == 2) {
                if (layoutMode != 2) {
                    com.netease.pris.book.model.BookContent textSource = bookState.leftPage.pages
                            .getFirst().content;
                    List<com.netease.pris.book.model.Highlight> list = textSource
                            .findHighlights(currentHighlight);
                    if (list != null) {
                        for (com.netease.pris.book.model.Highlight item : list) {
                            if (item != currentHighlight) {
                                com.netease.pris.book.model.Highlight.tryMerge(currentHighlight, item);
                                currentHighlight.selectText = extractSelectedText(currentHighlight);
                                textSource.removeHighlight(item);
                                BookDao.removeHighlight(context, item.recordId);
                            }
                        }
                    }
                    currentHighlight.action = "update";
                    currentHighlight.modificationTime = System.currentTimeMillis();
                    currentHighlight.scale = bookState.leftPage
                            .getPositionOf(currentHighlight) / bitmapLoader.getPageTotal();
                    BookDao.updateHighlight(context, ServiceFacade.getInstance()
                            .getUserName(), BookSession.getInstance()
                            .getBookId(), currentHighlight);
                }
            } else if (selectionState == 1) {
                currentHighlight.action = "update";
                currentHighlight.modificationTime = System.currentTimeMillis();
                BookDao.updateHighlight(context, ServiceFacade.getInstance()
                        .getUserName(), BookSession.getInstance().getBookId(),
                        currentHighlight);
            } else if (selectionState == 0) {
                if (layoutMode != 2) {
                    com.netease.pris.book.model.BookContent textSource = bookState.leftPage.pages
                            .getFirst().content;
                    List<com.netease.pris.book.model.Highlight> list = textSource
                            .findHighlights(currentHighlight);
                    if (list != null) {
                        for (com.netease.pris.book.model.Highlight item : list) {
                            com.netease.pris.book.model.Highlight.tryMerge(currentHighlight, item);
                            currentHighlight.selectText = extractSelectedText(currentHighlight);
                            textSource.removeHighlight(item);
                            BookDao.removeHighlight(context, item.recordId);
                        }
                    }
                    currentHighlight.serviceId = TocCache.createHighlightFileName();
                    currentHighlight.action = "update";
                    currentHighlight.createTime = System.currentTimeMillis();
                    currentHighlight.modificationTime = currentHighlight.createTime;
                    currentHighlight.scale = bookState.leftPage
                            .getPositionOf(currentHighlight) / bitmapLoader.getPageTotal();
                    // The merged highlight is added to the page's chapters before it is
                    // inserted.
                    bookState.leftPage.addMarkToChapters(currentHighlight);
                    currentHighlight.recordId = BookDao.insertHighlight(context,
                            ServiceFacade.getInstance().getUserName(),
                            BookSession.getInstance().getBookId(),
                            currentHighlight);
                } else {
                    List<com.netease.pris.book.model.Highlight> list = bookState.leftPage
                            .findMarksContaining(currentHighlight);
                    if (list != null) {
                        for (com.netease.pris.book.model.Highlight item : list) {
                            com.netease.pris.book.model.Highlight.tryMerge(currentHighlight, item);
                            currentHighlight.selectText = getSelectedText(
                                    bookState, currentHighlight);
                            bookState.leftPage.removeMarkFromChapters(item);
                            BookDao.removeHighlight(context, item.recordId);
                        }
                    }
                    // The right page is searched only when it has pages. Its matches are removed
                    // through the left page.
                    if (bookState.rightPage.hasPages()) {
                        List<com.netease.pris.book.model.Highlight> rightMarks = bookState.rightPage
                                .findMarksContaining(currentHighlight);
                        if (rightMarks != null) {
                            for (com.netease.pris.book.model.Highlight item : rightMarks) {
                                com.netease.pris.book.model.Highlight.tryMerge(currentHighlight,
                                        item);
                                currentHighlight.selectText = getSelectedText(
                                        bookState, currentHighlight);
                                bookState.leftPage.removeMarkFromChapters(item);
                                BookDao.removeHighlight(context, item.recordId);
                            }
                        }
                    }
                    PageInfo p = bookState.leftPage;
                    if (p.getFirstChapter().getCurrentChapter() <= currentHighlight.beginChapterIndex
                            && p.getLastChapter().getCurrentChapter() >= currentHighlight.beginChapterIndex) {
                        currentHighlight.scale = bookState.leftPage
                                .getPositionOf(currentHighlight) / bitmapLoader.getPageTotal();
                        bookState.leftPage.addMarkToChapters(currentHighlight);
                    } else {
                        currentHighlight.scale = bookState.rightPage
                                .getPositionOf(currentHighlight) / bitmapLoader.getPageTotal();
                        bookState.rightPage
                                .addMarkToChapters(currentHighlight);
                    }
                    currentHighlight.serviceId = TocCache
                            .createHighlightFileName();
                    currentHighlight.action = "update";
                    currentHighlight.createTime = System.currentTimeMillis();
                    currentHighlight.modificationTime = currentHighlight.createTime;
                    currentHighlight.recordId = BookDao.insertHighlight(
                            context,
                            ServiceFacade.getInstance().getUserName(),
                            BookSession.getInstance().getBookId(),
                            currentHighlight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteHighlight() {
        if (currentHighlight != null) {
            // The mark is taken off the page in both layouts, and also off the right page of a
            // spread when it has pages.
            if (layoutMode != 2) {
                bookState.leftPage.removeMarkFromChapters(currentHighlight);
            } else {
                bookState.leftPage.removeMarkFromChapters(currentHighlight);
                if (bookState.rightPage.hasPages()) {
                    bookState.rightPage.removeMarkFromChapters(currentHighlight);
                }
            }
            // An uploadTime of 0 sends the record id to BookDao.removeHighlight. Any other value
            // keeps the row but rewrites it with action "delete" through updateTag.
            if (currentHighlight.uploadTime == 0L) {
                BookDao.removeHighlight(context, currentHighlight.recordId);
            } else {
                currentHighlight.action = "delete";
                BookDao.updateHighlight(context, ServiceFacade.getInstance()
                        .getUserName(), BookSession.getInstance().getBookId(),
                        currentHighlight);
            }
        }
    }

    @Override
    public void editHighlight() {
        // With state 2 set here, the next saveHighlight call takes the path that merges and
        // updates an existing highlight.
        selectionState = 2;
        dragMode = 2;
    }

    // Collects the visible characters covered by the highlight on both pages of the spread.
    private String getSelectedText(com.netease.pris.book.model.MultiFormatPageSpread spread,
            com.netease.pris.book.model.Highlight highlight) {
        String text = "";
        try {
            StringBuilder builder = new StringBuilder();
            if (highlight == null || spread.hasLeftPage()) {
                PageInfo leftPage = spread.leftPage;
                if (leftPage.hasPages()) {
                    List<com.netease.pris.book.model.LineSegment> list = leftPage.getPagesOverlapping(highlight);
                    if (list != null && list.size() > 0) {
                        for (int k = 0; k < list.size(); k++) {
                            com.netease.pris.book.model.LineSegment segment = list.get(k);
                            com.netease.pris.book.model.TextBlock chapter = segment.content
                                    .getChapter(segment.paragraphIndex);
                            if (chapter.getText() != null && chapter.getText().length() > 0) {
                                int start = segment.content.getCurrentChapter() == highlight.beginChapterIndex
                                        && segment.paragraphIndex == highlight.beginParagraph
                                        && segment.startOffset < highlight.beginOffset ? highlight.beginOffset
                                                : segment.startOffset;
                                int end = segment.content.getCurrentChapter() == highlight.endChapterIndex
                                        && segment.paragraphIndex == highlight.endParagraph
                                        && segment.endOffset > highlight.endOffset ? highlight.endOffset
                                                : segment.endOffset;
                                if (builder.length() > 0 && segment.isParagraphStart()) {
                                    builder.append('\n');
                                }
                                for (; start < end + 1; start++) {
                                    com.netease.pris.book.model.CharInfo tc = chapter.getChar(start);
                                    if (tc.isDisplayable()) {
                                        builder.append(tc.value);
                                    }
                                }
                            }
                        }
                    }
                }
                PageInfo rightPage = spread.rightPage;
                if (rightPage.hasPages()) {
                    List<com.netease.pris.book.model.LineSegment> list = rightPage.getPagesOverlapping(highlight);
                    if (list != null && list.size() > 0) {
                        for (int k = 0; k < list.size(); k++) {
                            com.netease.pris.book.model.LineSegment segment = list.get(k);
                            com.netease.pris.book.model.TextBlock chapter = segment.content
                                    .getChapter(segment.paragraphIndex);
                            if (chapter.getText() != null && chapter.getText().length() > 0) {
                                int start = segment.content.getCurrentChapter() == highlight.beginChapterIndex
                                        && segment.paragraphIndex == highlight.beginParagraph
                                        && segment.startOffset < highlight.beginOffset ? highlight.beginOffset
                                                : segment.startOffset;
                                int end = segment.content.getCurrentChapter() == highlight.endChapterIndex
                                        && segment.paragraphIndex == highlight.endParagraph
                                        && segment.endOffset > highlight.endOffset ? highlight.endOffset
                                                : segment.endOffset;
                                if (builder.length() > 0 && segment.isParagraphStart()) {
                                    builder.append('\n');
                                }
                                for (; start < end + 1; start++) {
                                    com.netease.pris.book.model.CharInfo tc = chapter.getChar(start);
                                    if (tc.isDisplayable()) {
                                        builder.append(tc.value);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            text = builder.toString();
        } catch (Exception e) {
            // the text stays empty on failure
        }
        return text;
    }

    // Copies into target the page that holds the given character of the given chapter.
    private void findPageByCharOffset(com.netease.pris.book.model.BookContent content,
            PageInfo target, int chapterIndex, int charOffset, float scale,
            boolean flag) {
        List<PageInfo> pages = content.getExtras();
        boolean found = false;
        for (int k = 0; k < pages.size(); k++) {
            PageInfo page = pages.get(k);
            List<com.netease.pris.book.model.LineSegment> segments = page.getPages();
            for (int n = 0; n < segments.size(); n++) {
                com.netease.pris.book.model.LineSegment segment = segments.get(n);
                if (segment.paragraphIndex == chapterIndex && charOffset >= segment.startOffset
                        && charOffset <= segment.endOffset) {
                    target.copyFrom(page);
                    found = true;
                    break;
                }
            }
            if (found) {
                return;
            }
        }
    }

    // Copies into target the page that holds the given line of the given chapter.
    private void findPageByLine(com.netease.pris.book.model.BookContent content,
            PageInfo target, int chapterIndex, int line, float scale,
            boolean flag) {
        List<PageInfo> pages = content.getExtras();
        boolean found = false;
        for (int k = 0; k < pages.size(); k++) {
            PageInfo page = pages.get(k);
            List<com.netease.pris.book.model.LineSegment> segments = page.getPages();
            for (int n = 0; n < segments.size(); n++) {
                com.netease.pris.book.model.LineSegment segment = segments.get(n);
                if (segment.paragraphIndex == chapterIndex && segment.index == line) {
                    target.copyFrom(page);
                    found = true;
                    break;
                }
            }
            if (found) {
                return;
            }
        }
    }

    // Turns an offset into the whole content into a chapter and an offset inside it.
    private void findPageByOffset(com.netease.pris.book.model.BookContent content,
            PageInfo target, int offset, float scale, boolean flag) {
        int start = 0;
        for (int i = 0; i < content.getChapterCount(); i++) {
            if (content.getChapter(i).getLength() + start > offset) {
                findPageByCharOffset(content, target, i, offset - start, scale, flag);
                break;
            }
            start += content.getChapter(i).getLength();
        }
    }

    @Override
    public String getTouchedLinkUrl() {
        return null;
    }

    @Override
    public String getTouchedImageCaption() {
        return null;
    }

    @Override
    public void goToChapter(String chapterId, boolean f) {
    }

    @Override
    public void setBatteryLevel(float level) {
        if (batteryLevel != level) {
            batteryLevel = level;
        }
    }

    @Override
    public void setBold(boolean f) {
        isNightMode = f;
    }

    @Override
    public void setImageFrameWidth(float width) {
    }

    @Override
    public void setImageShadowColor(int color) {
        imageShadowColor = color;
        imageShadowPaint.setColor(imageShadowColor);
    }

    @Override
    public void setImageFrameColor(int color) {
    }

    @Override
    public boolean isRightOf(float offset) {
        if (pxOffset != offset) {
            pxOffset = offset;
            return true;
        }
        return false;
    }

    @Override
    public void invalidateRect(float left, float right, float top, float bottom) {
        titlePageLeftPadding = left;
        titlePageRightPadding = right;
        titlePageTopPadding = top;
        titlePageBottomPadding = bottom;
    }

    @Override
    public void setBottom(int i) {
        titlePageBackgroundColor = i;
    }

    @Override
    public void setTitlePageLineGap(float gap) {
        itemSpacing = gap;
    }

    @Override
    public boolean isInTop(float f) {
        if (titleTextSize != f) {
            titleTextSize = f;
            return true;
        }
        return false;
    }

    @Override
    public com.netease.pris.book.model.BookLayout toBookLayout(com.netease.service.sync.ProgressData record) {
        com.netease.pris.book.model.ChapterInfo info = bitmapLoader
                .getPageByName(record.chapterId);
        if (info != null) {
            com.netease.pris.book.model.BookContent content = bitmapLoader.findSection(info);
            if (content != null) {
                content.setBookTitle(info.author);
                content.setCurrentChapter(info.chapterIndex);
                com.netease.pris.book.model.BookLayout pageInfo = new com.netease.pris.book.model.BookLayout();
                pageInfo.path = record.bookId;
                pageInfo.text = record.chapterId;
                pageInfo.startPage = content.getCurrentChapter();
                int charIndex = (int) (content.getTotalCharCount() * record.percent);
                pageInfo.scale = record.percent / bitmapLoader.getPageTotal();
                pageInfo.spacing = pageInfo.scale
                        + (float) content.getCurrentChapter()
                        / bitmapLoader.getPageTotal();
                if (locateLine(content, charIndex)) {
                    pageInfo.endPage = pageIndex;
                    pageInfo.pageIndex = lineIndex;
                    return pageInfo;
                }
            }
        }
        return null;
    }

    private boolean locateLine(com.netease.pris.book.model.BookContent content, int charIndex) {
        int end = 0;
        int length = content.getChapterCount();
        for (int i = 0; i < length; i++) {
            com.netease.pris.book.model.TextBlock chapter = content.getChapter(i);
            int chapterLength = chapter.getLength();
            int start = end;
            end += chapterLength;
            if (end == charIndex) {
                // the position starts the next chapter that has any text
                int next = 0;
                while (next == 0 && i + 1 < length) {
                    next = content.getChapter(i + 1).getLength();
                    ++i;
                }
                if (next > 0) {
                    pageIndex = i;
                    lineIndex = 0;
                    return true;
                } else {
                    return false;
                }
            } else if (end > charIndex) {
                pageIndex = i;
                lineIndex = charIndex - start;
                return true;
            }
        }
        return false;
    }

    @Override
    public float computeProgress(com.netease.pris.book.model.BookLayout pageInfo) {
        float progress;
        try {
            int pageLength = 0;
            com.netease.pris.book.model.ChapterInfo info;
            if (pageInfo.startPage < 0) {
                info = bitmapLoader.getPageByName(pageInfo.text);
            } else {
                info = bitmapLoader.getPageAt(pageInfo.startPage);
            }
            if (info == null) {
                progress = 0.0F;
            } else {
                com.netease.pris.book.model.BookContent content = bitmapLoader.findSection(info);
                if (content == null) {
                    progress = 0.0F;
                } else {
                    int total = 0;
                    for (int n = 0; n < pageInfo.endPage; n++) {
                        com.netease.pris.book.model.TextBlock chapter = content.getChapter(n);
                        if (chapter.getLength() == 0) {
                            pageLength++;
                            total++;
                        } else {
                            pageLength = chapter.getLength() + pageLength;
                            total = chapter.getLength() + total;
                        }
                    }
                    int position = pageLength + pageInfo.pageIndex;
                    for (int i = pageInfo.endPage; i < content.getChapterCount(); i++) {
                        com.netease.pris.book.model.TextBlock chapter = content.getChapter(i);
                        if (chapter.getLength() == 0) {
                            total++;
                        } else {
                            total += chapter.getLength();
                        }
                    }
                    progress = (float) (position + 1) / total;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            progress = 0.0F;
        }
        return progress;
    }

    @Override
    public void setAlpha(float prg) {
        pageProgress = prg;
    }

    // Walks back from the given character while the characters are English letters.
    private ChapterPosition findPrevEnglishRun(List<com.netease.pris.book.model.LineSegment> pages, int currentIndex, int column, int chapterIndex) {
        ChapterPosition result = null;
        for (int k = currentIndex; k >= 0; --k) {
            com.netease.pris.book.model.LineSegment p = pages.get(k);
            if (p.paragraphIndex != chapterIndex) {
                break;
            }
            com.netease.pris.book.model.TextBlock chapter = p.content.getChapter(p.paragraphIndex);
            int length = k == currentIndex ? column - 1 : p.endOffset - p.startOffset;
            for (int i = length; i >= 0; i--) {
                com.netease.pris.book.model.CharInfo tc = chapter.getChar(p.startOffset + i);
                if (tc.kind != com.netease.pris.book.model.CharKind.ENGLISH) {
                    return result;
                }
                if (result == null) {
                    result = new ChapterPosition(this);
                }
                result.start = tc.position;
                result.end = p.startOffset + i;
            }
        }
        return result;
    }

    // Walks forward from the given character while the characters are English letters.
    private ChapterPosition findNextEnglishRun(List<com.netease.pris.book.model.LineSegment> pages, int currentIndex, int column, int chapterIndex) {
        ChapterPosition result = null;
        int size = pages.size();
        for (int k = currentIndex; k < size; k++) {
            com.netease.pris.book.model.LineSegment p = pages.get(k);
            if (p.paragraphIndex != chapterIndex) {
                break;
            }
            com.netease.pris.book.model.TextBlock chapter = p.content.getChapter(p.paragraphIndex);
            int length = p.endOffset - p.startOffset + 1;
            for (int i = k == currentIndex ? column + 1 : 0; i < length; i++) {
                com.netease.pris.book.model.CharInfo tc = chapter.getChar(p.startOffset + i);
                if (tc.kind != com.netease.pris.book.model.CharKind.ENGLISH) {
                    return result;
                }
                if (result == null) {
                    result = new ChapterPosition(this);
                }
                result.start = tc.position;
                result.end = p.startOffset + i;
            }
        }
        return result;
    }

    @Override
    public void setDragMode(int mode) {
        dragMode = mode;
    }

    @Override
    public int getDragMode() {
        return dragMode;
    }

    @Override
    public int getSelectionState() {
        return selectionState;
    }

    private void drawSpecialPage(Canvas canvas,
                                 PageInfo page, int index) {
        try {
            com.netease.pris.book.model.BookContent layout = page.getPages().get(0).content;
            String pageId = layout.getChapter(0).getText();
            switch (layout.getStatus()) {
                case 1:
                    if (BookSession.getInstance().getDisplayMode() != 2
                            && !BookSession.getInstance().isWideScreen()) {
                        SpecialPageRenderer.drawChargePageWithContent(context, canvas, pageId,
                                viewWidth, pageHeight, buyPressed, buyRect, buySomePressed, buySomeRect, autoBuyChecked, autoBuyRect,
                                priceInfo, baoyuePressed, baoyueRect, chapterDetail,
                                bitmapCache, bitmapPathCache, rectCache, isNightMode);
                        break;
                    }
                    SpecialPageRenderer.drawChargePage(context, canvas, pageId,
                            viewWidth, pageHeight, buyPressed, buyRect, buySomePressed, buySomeRect, autoBuyChecked, autoBuyRect,
                            priceInfo, baoyuePressed, baoyueRect,
                            bitmapCache, bitmapPathCache, rectCache, isNightMode);
                    break;
                case 2:
                    SpecialPageRenderer.drawDownloadErrorPage(context, canvas, pageId,
                            viewWidth, pageHeight, downloadReloadPressed, downloadReloadRect);
                    break;
                case 3:
                    SpecialPageRenderer.drawLocalErrorPage(context, canvas, pageId,
                            viewWidth, pageHeight, localReloadPressed, localReloadRect);
                    break;
                case 5:
                    SpecialPageRenderer.drawDownloadingPage(context, canvas, pageId,
                            layout.getBookTitle(), viewWidth, pageHeight, attributes);
                    break;
                case 6:
                    SpecialPageRenderer.drawLackMoneyPage(context, canvas, pageId,
                            viewWidth, pageHeight, rechargePressed, rechargeRect);
                    break;
                case 7:
                    SpecialPageRenderer.drawNoNetPage(context, canvas, pageId,
                            viewWidth, pageHeight, noNetRetryPressed, noNetRetryRect);
                    break;
                case 8:
                    SpecialPageRenderer.drawLoadingPage(context, canvas,
                            viewWidth, pageHeight);
                    break;
                case 9:
                    SpecialPageRenderer.drawSubscribeFailPage(context, canvas, pageId,
                            context.getString(com.netease.juvpris.R.string.net_connect_time_out_subscribe_book_fail),
                            viewWidth, pageHeight, subscribeRetryPressed, subscribeRetryRect);
                    break;
                case 10:
                    SpecialPageRenderer.drawSubscribeFailPage(context, canvas, pageId,
                            context.getString(com.netease.juvpris.R.string.subscribe_book_fail_try_again),
                            viewWidth, pageHeight, subscribeRetryPressed, subscribeRetryRect);
                    break;
                case 11:
                    SpecialPageRenderer.drawChapterNotExistPage(context, canvas, viewWidth, pageHeight);
                    break;
                case 12:
                    SpecialPageRenderer.drawAddBookshelfPage(context, canvas, pageId,
                            viewWidth, pageHeight, addBookshelfPressed, addBookshelfRect);
                    break;
                case 13:
                    SpecialPageRenderer.drawSubscribeFailPage(context, canvas, pageId,
                            context.getString(com.netease.juvpris.R.string.str_error_have_exception),
                            viewWidth, pageHeight, subscribeRetryPressed, subscribeRetryRect);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.d("BookPageFactory", "drawSpecialPage err = " + e.getMessage());
        }
    }

    private com.netease.pris.book.model.BookContent createEmptyBook(com.netease.pris.book.model.ChapterInfo page) {
        com.netease.pris.book.model.ChapterInfo str = bitmapLoader.formatPage(page, new Object[0]);
        com.netease.pris.book.model.BookContent newBook = new com.netease.pris.book.model.BookContent();
        com.netease.pris.book.model.TextBlock block = new com.netease.pris.book.model.TextBlock(str != null ? str.text
                : null);
        block.setType((byte) 31);
        newBook.addChapter(block);
        if (!BookSession.getInstance().isLoading()
                && !BookSession.getInstance().isFree()) {
            newBook.setStatus(8);
        } else {
            newBook.setStatus(3);
        }
        return newBook;
    }
    private String                     bookPath;
    private boolean                    dirtyFlag         = false;
    private float                      cornerRadius;
    private List<com.netease.pris.book.model.Highlight> highlights;
    
    private int   pageWidth;
    private Drawable bitmapHeader;
    private Paint titlePaint;
    private boolean showAd;
    
    @Override
    public int getLastVisibleIndex()
    {
        com.netease.pris.book.model.ChapterInfo chapterData = null;
        BookContent chapter = null;
        
        int tag = 0;
        try
        {
            chapter = bookState.leftPage.pages.get(0).content;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (chapter != null && !chapter.isFinished())
        {
            try
            {
                chapterData = this.bitmapLoader.getPageAt(chapter.getCurrentChapter());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            if (chapterData != null)
            {
                if (chapterData.selected)
                {
                    tag = 3;
                }
                else
                {
                    if (!DeviceUtils.isConnected(context))
                    {
                        chapter.setStatus(7);
                        return tag;
                    }
                    
                    if (BookSession.getInstance().hasAuthor())
                    {
                        BaoyueInfo baoyue = BookDao.findBaoyueInfo(
                                this.context, ServiceFacade.getInstance()
                                        .getUserName(), BookSession.getInstance().getAuthor());
                        if (baoyue != null && !baoyue.isExpired()
                                && !ServiceFacade.getInstance().isGuest() && !BookSession.getInstance().isWideScreen())
                        {
                            chapter.setStatus(5);
                            tag = 2;
                            return tag;
                        }
                    }
                    
                    if (BookSession.getInstance().hasPublisher())
                    {
                        BaoyueInfo baoyue = BookDao.findBaoyueInfo(
                                this.context, ServiceFacade.getInstance()
                                        .getUserName(), BookSession.getInstance().getPublisher());
                        if (baoyue != null && !baoyue.isExpired()
                                && !ServiceFacade.getInstance().isGuest() && !BookSession.getInstance().isWideScreen())
                        {
                            chapter.setStatus(5);
                            tag = 2;
                            return tag;
                        }
                    }
                    Logger.debug("BookPageFactory","is book bao yue:" + BookSession.getInstance().hasCoverPath());
                    if (BookSession.getInstance().hasCoverPath())
                    {
                        BaoyueInfo baoyue = BookDao.findBaoyueInfo(
                                this.context, ServiceFacade.getInstance()
                                        .getUserName(), BookSession.getInstance().getCoverPath());
                        Logger.debug("BookPageFactory","baoyue is not null:" + (baoyue != null));
                        if (baoyue != null && !baoyue.isExpired())
                        {
                            chapter.setStatus(5);
                            tag = 2;
                            return tag;
                        }
                    }
                    
                    if (BookSession.getInstance().isFollowing())
                    {
                        BookKeyInfo item = BookDao.findCatalogItem(
                                this.context,
                                ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getBookId(),
                                chapterData.author);
                        if (item != null)
                        {
                            // Replaces chapterData.endWord in place whenever a catalog entry exists,
                            // even if a later check decides nothing is required.
                            chapterData.endWord = item.payStatus;
                        }
                        BookLayout record = BookDao.findBookRecord(
                                this.context,
                                ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getBookId());                        
                        // A purchase is required for a plain item unless a record exists with vip
                        // (width) 2 and payment (height) 1. A null record counts as no such record. The encrypted
                        // flag then picks status 5 with tag 1, or status 1 with tag 4.
                        if (isPlainItem(chapterData) && (record == null || record.width != 2 || record.height != 1))
                        {   
                            if(BookSession.getInstance().isEncrypted())
                            {
                                chapter.setStatus(5);
                                tag = 1;
                            }
                            else
                            {
                                chapter.setStatus(1);
                                tag = 4;
                            }
                            return tag;
                        }
                    }
                    chapter.setStatus(5);
                    tag = 2;
                }
            }
        }
        
        return tag;
    }
    
    @Override
    public void setDownloadProgress(String key, String value)
    {
        try
        {
            String previousValue = this.attributes.get(key);
            if ((previousValue == null)
                    || (Float.parseFloat(value) >= Float.parseFloat(previousValue)))
            {
                this.attributes.put(key, value);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void removeDownloadProgress(String key)
    {
        this.attributes.remove(key);
    }
    
    @Override
    public void setSpecialPageType(String chapterId, int status)
    {
        
        PageInfo leftPage = this.bookState.leftPage;
        if (leftPage != null && leftPage.pages != null && leftPage.pages.size() > 0)
        {
            LineSegment firstHead = leftPage.pages.get(0);
            if (firstHead != null)
            {
                BookContent firstPiece = firstHead.content;
                if (!firstPiece.isFinished() && firstPiece.getBookTitle().equals(chapterId))
                {
                    firstPiece.setStatus(status);
                }
            }
        }
    }
    
    @Override
    public void setBuyPressed(boolean pressed)
    {
        if (pressed != buyPressed)
        {
            buyPressed = pressed;
        }
    }
    
    @Override
    public boolean isBuyPressed()
    {
        return buyPressed;
    }
    
    /**
     * Each rectangle is hit-tested only when the left page's getChapterStatus() has a set
     * value: buy, subscribe, tail, free and exception need 1; login needs 2; vip needs 2 or 3;
     * notice needs 3; retry needs 6; connect needs 7; pay needs 9 or 10; month needs 12. Because
     * && short-circuits, a rectangle is never read unless its count matches and a left page
     * exists.
     */
    
    @Override
    public boolean isInBuyRect(float x, float y)
    {
        boolean bInside = bookState.hasLeftPage() && (bookState.leftPage.getChapterStatus() == 1)
                && buyRect.contains(x, y);
        return bInside;
    }
    
    @Override
    public void setBuySomePressed(boolean pressed)
    {
        if (pressed != buySomePressed)
        {
            buySomePressed = pressed;
        }
    }
    
    @Override
    public boolean isBuySomePressed()
    {
        return buySomePressed;
    }
    
    @Override
    public boolean isInBuySomeRect(float x, float y)
    {
        boolean bInside = bookState.hasLeftPage() && (bookState.leftPage.getChapterStatus() == 1)
                && buySomeRect.contains(x, y);
        return bInside;
    }
    
    @Override
    public void setBaoyuePressed(boolean pressed)
    {
        if (pressed != baoyuePressed)
        {
            baoyuePressed = pressed;
        }
    }
    
    @Override
    public boolean isBaoyuePressed()
    {
        return baoyuePressed;
    }
    
    @Override
    public boolean isInBaoyueRect(float x, float y)
    {
        boolean bInside = bookState.hasLeftPage() && (bookState.leftPage.getChapterStatus() == 1)
                && baoyueRect.contains(x, y);
        return bInside;
    }
    
    @Override
    public void setCommentPressed(boolean pressed)
    {
        if (pressed != commentPressed)
        {
            commentPressed = pressed;
        }
    }
    
    @Override
    public boolean isCommentPressed()
    {
        return commentPressed;
    }
    
    @Override
    public boolean isInCommentRect(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getChapterStatus() == 1)
                && commentRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setRechargePressed(boolean pressed)
    {
        if (pressed != rechargePressed)
        {
            this.rechargePressed = pressed;
        }
    }
    
    @Override
    public boolean isRechargePressed()
    {
        return rechargePressed;
    }
    
    @Override
    public boolean isInRechargeRect(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getChapterStatus() == 6)
                && rechargeRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setDownloadReloadPressed(boolean pressed)
    {
        if (pressed != downloadReloadPressed)
        {
            downloadReloadPressed = pressed;
        }
    }
    
    @Override
    public boolean isDownloadReloadPressed()
    {
        return downloadReloadPressed;
    }
    
    @Override
    public boolean isInDownloadReloadRect(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getChapterStatus() == 2)
                && downloadReloadRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setFreePressed(boolean pressed)
    {
        if (pressed != freePressed)
        {
            freePressed = pressed;
        }
    }
    
    @Override
    public boolean isFreePressed()
    {
        return freePressed;
    }
    
    @Override
    public boolean isInFreeRect(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getChapterStatus() == 2 || bookState.leftPage.getChapterStatus() == 3)
                && freeRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setLocalReloadPressed(boolean pressed)
    {
        if (pressed != this.localReloadPressed)
        {
            this.localReloadPressed = pressed;
        }
    }
    
    @Override
    public boolean isLocalReloadPressed()
    {
        return this.localReloadPressed;
    }
    
    @Override
    public boolean isInLocalReloadRect(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getChapterStatus() == 3)
                && localReloadRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setNoNetRetryPressed(boolean pressed)
    {
        if (pressed != this.noNetRetryPressed)
        {
            this.noNetRetryPressed = pressed;
        }
    }
    
    @Override
    public boolean isNoNetRetryPressed()
    {
        return this.noNetRetryPressed;
    }
    
    @Override
    public boolean isInNoNetRetryRect(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getChapterStatus() == 7)
                && noNetRetryRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setSubscribeRetryPressed(boolean pressed)
    {
        if (pressed != this.subscribeRetryPressed)
        {
            this.subscribeRetryPressed = pressed;
        }
    }
    
    @Override
    public boolean isSubscribeRetryPressed()
    {
        return this.subscribeRetryPressed;
    }
    
    @Override
    public boolean isInSubscribeRetryRect(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && ((bookState.leftPage.getChapterStatus() == 9) || (bookState.leftPage.getChapterStatus() == 10))
                && subscribeRetryRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setAddBookshelfPressed(boolean pressed)
    {
        if (pressed != this.addBookshelfPressed)
        {
            this.addBookshelfPressed = pressed;
        }
    }
    
    @Override
    public boolean isAddBookshelfPressed()
    {
        return this.addBookshelfPressed;
    }
    
    @Override
    public boolean isInAddBookshelfRect(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getChapterStatus() == 12)
                && addBookshelfRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public boolean isInAutoBuyRect(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getChapterStatus() == 1)
                && autoBuyRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setAutoBuyPressed(boolean pressed)
    {
        if (pressed != this.autoBuyPressed)
        {
            this.autoBuyPressed = pressed;
        }
    }
    
    @Override
    public void setAutoBuyChecked(boolean checked)
    {
        if (checked != this.autoBuyChecked)
        {
            this.autoBuyChecked = checked;
        }
    }
    
    @Override
    public boolean isAutoBuyPressed()
    {
        return this.autoBuyPressed;
    }
    
    @Override
    public boolean isAutoBuyChecked()
    {
        return this.autoBuyChecked;
    }
    
    @Override
    public void setPriceInfo(String priceInfo)
    {
        if (!TextUtils.isEmpty(priceInfo))
        {
            this.priceInfo = priceInfo;
        }
    }
    
    @Override
    public void setChapterDetail(String chapterDetail)
    {
        if (!TextUtils.isEmpty(chapterDetail))
        {
            this.chapterDetail = chapterDetail;
        }
        
    }
    
    @Override
    public void setBatteryFrameDrawable(Drawable batteryDrawable)
    {
        this.batteryFrameDrawable = batteryDrawable;
    }
    
    @Override
    public void setBatteryFillDrawable(Drawable iconDrawable)
    {
        this.batteryFillDrawable = iconDrawable;
    }
    
    @Override
    public Bitmap getOffscreenPageBitmap()
    {
        return cacheBitmap;
    }
    
    /**
     * Searches the neighbouring page for the first (forward) or last (backward)
     * displayable element and moves the selection's end or begin onto it.
     */
    @Override
    public boolean extendSelectionToAdjacentPage(boolean forward)
    {
        boolean nRet = false;
        if (forward)
        {
            searchtb: for (LineSegment head : this.bookState.leftPage.getLastChapter().getExtras()
                    .get(this.bookState.leftPage.chapterOffset + 1).pages)
            {
                TextBlock label = head.content.getChapter(head.paragraphIndex);
                if (label.getCharListSize() == 0)
                {
                    continue;
                }
                else
                {
                    for (int nIndex = head.startOffset; nIndex <= head.endOffset; nIndex++)
                    {
                        CharInfo nDisplay = label.getChar(nIndex);
                        if (nDisplay.isDisplayable())
                        {
                            currentHighlight.endParagraph = head.paragraphIndex;
                            currentHighlight.endWord = nDisplay.position;
                            currentHighlight.endOffset = nIndex;
                            nRet = true;
                            break searchtb;
                        }
                    }
                }
            }
        }
        else
        {
            LineSegment head = null;
            TextBlock label = null;
            int nIndex = 0;
            List pages = this.bookState.leftPage.getLastChapter().getExtras()
                    .get(this.bookState.leftPage.chapterOffset - 1).pages;
            searchtf: for (int nPage = pages.size() - 1; nPage >= 0; nPage--)
            {
                head = (LineSegment) pages.get(nPage);
                label = head.content.getChapter(head.paragraphIndex);
                if (label.getCharListSize() == 0)
                {
                    continue;
                }
                else
                {
                    for (nIndex = head.endOffset; nIndex >= head.startOffset; nIndex--)
                    {
                        CharInfo nDisplay = label.getChar(nIndex);
                        if (nDisplay.isDisplayable())
                        {
                            currentHighlight.beginParagraph = head.paragraphIndex;
                            currentHighlight.beginWord = nDisplay.position;
                            currentHighlight.beginOffset = nIndex;
                            nRet = true;
                            break searchtf;
                        }
                    }
                }
            }
        }
        
        return nRet;
    }

    @Override
    public void setStartHandleVisible(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    public void setEndHandleVisible(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public void setCommentLinkText(String text) {
        this.bookPath = text;
    }

    @Override
    public void setRadius(float value) {
        cornerRadius = value;
    }

    @Override
    public void setCommentLinkColors(int dayColor, int nightColor) {
        linkColors[0] = dayColor;
        linkColors[1] = nightColor;
    }

    @Override
    public void setAdBitmap(int position, Bitmap bitmap, String adInfo) {
        if(bitmapCache != null)
        {
            if(bitmap == null)
            {
            	bitmapCache.remove(position);
            	bitmapPathCache.remove(position);
            }
        	else
        	{
	            bitmapCache.put(position, bitmap);
	            bitmapPathCache.put(position, adInfo);
        	}
        }
    }

    @Override
    public Bitmap getAdBitmap(int position) {
        if(bitmapCache != null)
        {
            if(bitmapCache.containsKey(position))
            {
                return bitmapCache.get(position);
            }
        }
        
        return null;
    }

    @Override
    public boolean isInAdRect(int position, float curX, float curY) {
        boolean bRet = false;
        if (bookState.hasLeftPage() && (bookState.leftPage.getChapterStatus() == 1))
        {
        	if(rectCache != null)
        	{
	        	if(rectCache.containsKey(position))
	        	{
	                RectF rc = rectCache.get(position);
	                if(rc != null)
	                {
	                	bRet = rc.contains(curX, curY);
	                }
	        	}
        	}
        }
        
        return bRet;
    }

    @Override
    public boolean isDownloading()
    {
        BookContent chapter = null;
        PageInfo leftPage = null;
        try
        {
        	leftPage = this.bookState.leftPage;
            chapter = leftPage.pages.get(0).content;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return chapter == null ? false : (chapter.getStatus() == 0 && leftPage.hasPages());
    }

    @Override
    public boolean isAtChapterEnd()
    {
        BookContent chapter = null;
        PageInfo leftPage = null;
        try
        {
        	leftPage = this.bookState.leftPage;
            chapter = leftPage.pages.get(0).content;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return chapter == null ? false : (chapter.getStatus() == 0 && leftPage.isAtEnd());
    }
    
    void updateChapterSearch(BookContent chapter)
    {
        List<BookNameRange> names;
        if(chapter != null)
        {
        	if((names = chapter.getBookNames()) != null && names.size() > 0)
               {
                if(this.bookNameCache.isSearched(chapter.getBookTitle()))
                {
                	this.bookNameCache.fillBookNames(names);
                }
                else
                {
                	this.bookNameCache.requestSearch(names, chapter.getBookTitle());
                }
               }
        }
    }

    @Override
    public boolean matchBookNames(List<BookNameSearch> result, String bookTitle) {
        boolean bRet = false;
        
    	if(result != null && bookTitle != null)
    	{
    		this.bookNameCache.cacheSearchResults(result, bookTitle);
    		if (bookState.hasLeftPage())
            {
                BookContent currentChapter = this.bookState.leftPage.getFirstChapter();
                if(bookTitle.equals(currentChapter.getBookTitle()))
                {
                	this.bookNameCache.fillBookNames(currentChapter.getBookNames());
                	bRet = true;
                }
            }
    		
    		if(!bRet)
    		{
    			BookContent chapter = this.getCachedChapter(bookTitle);
    			if(chapter != null)
    			{
    				this.bookNameCache.fillBookNames(chapter.getBookNames());
    			}
    		}
    	}
        return bRet;
    }
	
	@Override
	public BookNameSearch findNameMatch(float curX, float curY) {
		return this.bookNameCache.findSearchAt(curX, curY);
	}

    @Override
    public String getChapterName(int pageCount)
    {
    	com.netease.pris.book.model.ChapterInfo chapter = null;
    	try
        {
    		chapter = this.bitmapLoader.getNextPage(pageCount);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    	
        String bookName = "false";
        if(chapter == null)
        {
        	return bookName;
        }
        else if(chapter.selected)
        {
        	bookName = "false";
        }
        else if(!DeviceUtils.isConnected(this.context))
        {
        	bookName = "false";
        }
        else
        {
            if (BookSession.getInstance().hasAuthor())
            {
                BaoyueInfo baoyue = BookDao.findBaoyueInfo(this.context,
                        ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getAuthor());
                if (baoyue != null && !baoyue.isExpired() && !ServiceFacade.getInstance().isGuest()
                        && !BookSession.getInstance().isWideScreen())
                {
                	bookName = "false";
                	return bookName;
                }
            }
            
            if (BookSession.getInstance().hasPublisher())
            {
                BaoyueInfo baoyue = BookDao.findBaoyueInfo(this.context,
                        ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getPublisher());
                if (baoyue != null && !baoyue.isExpired() && !ServiceFacade.getInstance().isGuest()
                        && !BookSession.getInstance().isWideScreen())
                {
                	bookName = "false";
                	return bookName;
                }
            }
            if (BookSession.getInstance().hasCoverPath())
            {
                BaoyueInfo baoyue = BookDao.findBaoyueInfo(this.context,
                        ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getCoverPath());
                if (baoyue != null && !baoyue.isExpired())
                {
                	bookName = "false";
                	return bookName;
                }
            }
            
            if (BookSession.getInstance().isFollowing())
            {
                BookKeyInfo item = BookDao.findCatalogItem(this.context,
                		ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getBookId(),
                        chapter.author);
                if (item != null)
                {
                    // The chapter info's endWord is overwritten here as a side effect of the check.
                    chapter.endWord = item.payStatus;
                }
                BookLayout record = BookDao.findBookRecord(
                        this.context, ServiceFacade.getInstance().getUserName(),
                        BookSession.getInstance().getBookId());
                if (isPlainItem(chapter)
                        && (record == null || record.width != 2 || record.height != 1))
                {
                	bookName = BookSession.getInstance().isEncrypted() ? chapter.author : "false";
                	return bookName;
                }
            }
            bookName = "false";
        }
        
        return bookName;
    }

    @Override
    public boolean isLastChapter()
    {
        return this.bitmapLoader.getNextPage(this.bookState.getLeftEndChapterIndex()) == null;
    }

    @Override
    public boolean isFirstChapter()
    {
        return this.bitmapLoader.getPrevPage(this.bookState.getLeftChapterIndex()) == null;
    }



	// ------------------------------------------------------------------ the reader view's settings

	/** Title size (style kinds 6 to 11); true when it changed, so the caller lays the pages out again. */
	public boolean setTitleSize(float size) {
		return isInTop(size);
	}

	/** Space below chapter titles (paragraph kinds 31 to 36). */
	public boolean setTitleSpace(float space) {
		boolean changed = titleOffset != space;
		titleOffset = space;
		return changed;
	}

	/** Space below body paragraphs. */
	public boolean setParagraphSpace(float space) {
		boolean changed = lineOffset != space;
		lineOffset = space;
		return changed;
	}

	/** Offset added to the book's px font sizes. */
	public boolean setChangeSpace(float offset) {
		return isRightOf(offset);
	}

	/** Tag colour of a note with text. */
	public void setNoteTagColor(int color) {
		setLineWidth(color);
	}

	public void setHighlightColor(int color) {
		setTextSize(color);
	}

	/** Colour of marked (underlined) text, also the tag colour new marks are saved with. */
	public void setMarkColor(int color) {
		setProgress(color);
	}

	public void setSelectedColor(int color) {
		setColumnCount(color);
	}

	public void setTitlePageBackgroundColor(int color) {
		setBottom(color);
	}

	public void setTitlePagePadding(float left, float right, float top, float bottom) {
		invalidateRect(left, right, top, bottom);
	}

	/** The title page draws no dotted line here. */
	public void setTitleDottedLineGap(float gap) {
	}

	/** The comment link keeps the size of its style here. */
	public void setCommentLinkTextSize(float size) {
	}

	/** Whether the status bar (chapter, progress, time, battery) is drawn. */
	public void setShowStatusInfo(boolean show) {
		showStatusInfo = show;
	}

	private boolean showStatusInfo = true;

	/** The bookmark on the current page or spread, or null. */
	public Note getBookMark() {
		if (!bookState.hasLeftPage()) {
			return null;
		}
		PageInfo left = bookState.leftPage;
		Note note = bookmarkStore.findAnnotationAt(
				layoutMode != 2 ? left.getFirstChapter().getBookTitle() : bookState.getLeftChapterId(),
				layoutMode != 2 ? left.getFirstChapter().getCurrentChapter() : bookState.getLeftChapterIndex(),
				left.getFirstPage().paragraphIndex, left.getFirstPage().startOffset,
				left.getLastPage().paragraphIndex, left.getLastPage().endOffset);
		if (note == null && layoutMode == 2 && bookState.rightPage.hasPages()) {
			PageInfo right = bookState.rightPage;
			note = bookmarkStore.findAnnotationAt(bookState.getRightChapterId(), bookState.getRightChapterIndex(),
					right.getFirstPage().paragraphIndex, right.getFirstPage().startOffset,
					right.getLastPage().paragraphIndex, right.getLastPage().endOffset);
		}
		return note;
	}

	/**
	 * Moves the selection end or handle to the touch; hit tells whether the drag reached the edge
	 * of the page, and forward whether it asks for the next page.
	 */
	public void hitSelectHandle(float x, float y, SelectHandleHit hit) {
		SelectionState selection = new SelectionState();
		moveSelectionTo(x, y, selection);
		hit.hit = selection.selected;
		hit.forward = selection.highlighted;
	}

	/** Moves the selection to the touch and captures its text for getSelectionText. */
	public void updateSelection(float x, float y) {
		moveSelectionTo(x, y, new SelectionState());
		captureSelectedText(x, y);
	}
}
