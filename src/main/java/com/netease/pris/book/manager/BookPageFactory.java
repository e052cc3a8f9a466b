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

import com.netease.ad.document.AdItem;
import com.netease.cache.SoftCache;
import com.netease.pris.book.formats.css.CssValues;
import com.netease.pris.book.formats.css.TextStyle;
import com.netease.pris.book.model.Annotation2;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.ComicPageInfo;
import com.netease.pris.book.model.PageInfoPair;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.text.linebreak.BreakCheckerProvider;
import com.netease.pris.cache.BookDao;
import com.netease.pris.font.FontManager;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class BookPageFactory implements BookPageView {

    private static BookPageFactory instance = null;

    private Context context;

    private Bitmap magnifierBitmap;
    private Paint magnifierEdgePaint;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private float contentLeft = 0;
    private float bottomOffset = 0;
    private float contentTop = 0;
    private float bottomInset = 0;

    private float contentHeight = viewWidth - contentLeft - bottomOffset;
    private float contentHeight2;

    private HashMap<String, Typeface> typefaceCache;

    private Paint hyphenPaint;
    private Paint textPaint;
    private Paint headerPaint;
    private Paint highlightPaint;
    private Paint backgroundPaint;

    private BookDataSource bookData;

    private Highlight bookState2;
    private Highlight draftNote;
    private Highlight highlightMark;
    private Annotation2 currentAnnotation;

    private int backgroundColor;
    private int fontColor;

    private int defaultTextColor;
    private int highlightColor2;

    private int backgroundColor4;

    private Bitmap commentIcon;

    private Drawable leftHandle;
    private Drawable rightHandle;

    private Drawable bookmarkDrawable;

    private Drawable batteryFrame;
    private Drawable batteryFill;

    private Drawable adIcon;
    private Drawable adDrawable;

    private String bookId;
    private String chapterId;

    private String pageTitle;
    private List<Annotation2> pageItems;

    private Drawable leftEdgeDrawable;
    private Drawable rightIcon;
    private Drawable bottomIcon;

    private RectF adBounds = new RectF();

    private RectF buyRect = new RectF();
    private RectF subscribeRect =  new RectF();
    private RectF retryRect = new RectF();
    private RectF errorRect = new RectF();
    private RectF loginRect = new RectF();
    private RectF freeRect = new RectF();
    private RectF vipRect = new RectF();
    private RectF noticeRect = new RectF();
    private RectF connectRect = new RectF();
    private RectF exceptionRect = new RectF();
    private RectF payRect = new RectF();
    private RectF monthRect = new RectF();

    private Bitmap coverBitmap;

    private boolean isBuyShown = false;
    private boolean isSubscribeShown  = false;
    private boolean isRetryShown = false;
    private boolean isLoginShown = false;
    private boolean isFreeShown = false;
    private boolean isVipShown = false;
    private boolean isNoticeShown = false;
    private boolean isConnectShown = false;
    private boolean isErrorShown = false;
    private boolean isExceptionShown = false;
    private boolean isPayShown = false;
    private boolean isMonthShown = false;

    private boolean hasSelection;
    private Rect commentRect;

    private boolean dirty = false;

    private String searchKeyword;
    private String highlightKeyword;

    private SoftCache<String, Chapter> chapterCache;
    private List<String> cachedChapterIds;
    HashMap<String, ChapterLoadTask> loadingTasks;

    private int currentColorIndex = -1;

    private boolean adEnabled = true;

    private AdItem adItem;

    private boolean isEnabled = true;

    private int pageNumber = 0;

    private boolean isSelected = false;
    private Path clipPath = new Path();
    private Rect selectedRect;
    private boolean selectedIsCover;

    private Matrix magnifierMatrix = new Matrix();

    private PageCallback pageCallback;

    private PageInfoPair bookState = new PageInfoPair();
    private PageInfoPair leftPageInfo = new PageInfoPair();
    private PageInfoPair endPosition = new PageInfoPair();

    private float brightness;
    private float columnGap;

    private float firstLineIndent;
    private float bodyIndent;

    private float lineSpacing;
    private float lineSpacing2;
    private float lineSpacing3;

    private float padding;

    private float paddingTop;
    private float bottomMargin;

    boolean showEndHandle = true;

    private int segmentStart = 0;
    private int segmentEnd;

    private Bitmap noteIcon;

    private int chapterLength;
    private int chapterIndex = -1;
    private int chapterPart = -1;

    private float footerHeight;
    private float fontSize;

    private int backgroundColor2;
    private int highlightColor;

    private int progress;
    private int maxLength;

    private int currentStyle;

    private float hyphenWidth;
    private float firstLineIndent2;

    private float touchX;
    private float touchY;

    private int bookType = 1;

    private int[] indentSizes = new int[2];

    private float lineHeightScale;

    private float lineHeight;

    AnnotationManager paragraphCache;

    private String footerText;
    private List<RectF> selectionRects = new ArrayList<RectF>();
    private List<Rect> bookmarkBounds = new ArrayList<Rect>();

    private int backgroundColor3;

    private boolean isSelectionShown = false;

    private float leftMargin;

    private int maxCacheSize = 5;
    private Vector<TextStyle> cachedStyles = new Vector<TextStyle>();
    private Hashtable<TextStyle, Paint> cachedPaints = new Hashtable<TextStyle, Paint>();

    private Vector<TextStyle> recentStyles = new Vector<TextStyle>();
    private Hashtable<TextStyle, Paint> recentPaints = new Hashtable<TextStyle, Paint>();

    int pageIndex;
    LineBuffer pageHelper;
    int lineOffset;

    HashMap<String, String> cache = new HashMap<String, String>();

    boolean showHeader = true;
    private String commentText;
    private String selectedText;

    private int actionState = 0;
    private float batteryLevel = 0;

    private boolean selectedIsEnd;
    private boolean selectedIsImage;

    /**
     * The newest factory replaces the static instance. getInstance returns null after release
     * until another factory is built.
     */
    public BookPageFactory(Context context) {
        instance = this;

        this.context = context;
        magnifierBitmap = null;

        magnifierEdgePaint = new Paint();
        viewWidth = 0;
        viewHeight = 0;

        contentLeft = 0;
        bottomOffset = 0;
        contentTop = 0;
        bottomInset = 0;

        // contentHeight is view width less left and right padding. contentHeight2 is view height
        // less top and bottom padding. Both are 0 here because the view size is not yet known.
        contentHeight = viewWidth - contentLeft - bottomOffset;
        contentHeight2 = viewHeight - contentTop - bottomInset;

        typefaceCache = new HashMap<String, Typeface>();

        hyphenPaint = new Paint();
        hyphenPaint.setAntiAlias(true);
        hyphenPaint.setTextAlign(Paint.Align.LEFT);
        hyphenPaint.setTypeface(loadLoraTypeface());

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(loadLoraTypeface());

        bookState2 = null;
        draftNote = null;
        highlightMark = null;
        currentAnnotation = null;

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);

        headerPaint = new Paint();
        headerPaint.setAntiAlias(true);

        backgroundPaint = new Paint();

        isEnabled = true;
        pageTitle = null;
        pageItems = null;

        lineHeight = 0;

        leftHandle = null;
        rightHandle = null;

        selectionRects = new ArrayList<RectF>();

        bookmarkDrawable = null;
        bookmarkBounds = new ArrayList<Rect>();

        adBounds = new RectF();
        adIcon = null;

        buyRect = new RectF();
        subscribeRect = new RectF();
        retryRect = new RectF();
        errorRect = new RectF();
        loginRect = new RectF();
        freeRect = new RectF();
        vipRect = new RectF();
        noticeRect = new RectF();
        connectRect = new RectF();
        exceptionRect = new RectF();
        payRect = new RectF();
        monthRect = new RectF();

        isBuyShown = false;
        isSubscribeShown = false;
        isRetryShown = false;
        isLoginShown = false;
        isFreeShown = false;
        isVipShown = false;
        isNoticeShown = false;
        isConnectShown = false;
        isErrorShown = false;
        isExceptionShown = false;
        isPayShown = false;
        isMonthShown = true;

        isSelectionShown = false;
        isBuyShown = false;

        searchKeyword = "";
        highlightKeyword = "";

        chapterCache = new SoftCache<String, Chapter>();
        cachedChapterIds = new ArrayList<String>();
        loadingTasks = new HashMap<String, ChapterLoadTask>();

        pageNumber = 0;

        bookState = new PageInfoPair();
        leftPageInfo = new PageInfoPair();
        endPosition = new PageInfoPair();

        leftEdgeDrawable = null;
        rightIcon = null;
        bottomIcon = null;

        indentSizes = new int[2];

        bookType = 1;

        bookData = null;

        headerPaint.setTypeface(FontManager.getInstance().getDefaultTypeface());

        BreakCheckerProvider.getInstance().setLanguage("en");

        paragraphCache = new AnnotationManager();

        noteRenderer = new BookNameSearchCache();

        bitmapMap = new HashMap<Integer, Bitmap>();
        labelMap = new HashMap<Integer, String>();
        bitmapCache = new HashMap<Integer, RectF>();
    }

    public static BookPageFactory getInstance() {
        return instance;
    }

    /**
     * Two pools of at most maxCacheSize (5) paints each: one for the bundled Lora face and one for
     * faces resolved from the style. New styles go in at the front and the last entry is evicted.
     * A hit does not move its style forward, so eviction follows insertion order, not last use.
     */
    private synchronized Paint getCachedPaint(TextStyle style, boolean lora) {
        Vector<TextStyle> styles;
        Hashtable<TextStyle, Paint> paints;

        if (lora) {
            styles = recentStyles;
            paints = recentPaints;
        } else {
            styles = cachedStyles;
            paints = cachedPaints;
        }

        Paint result = paints.get(style);
        if (result == null) {
            result = createPaint(style, lora);
            // The evicted style is dropped from both the vector and the table, so the two stay the
            // same size.
            if (styles.size() >= maxCacheSize) {
                TextStyle eliminateStyle = styles.get(styles.size() - 1);
                paints.remove(eliminateStyle);
                styles.removeElement(eliminateStyle);
            }
            styles.insertElementAt(style, 0);
            paints.put(style, result);
        } else if (!style.hasColor()) {
            byte type = style.getKind();
            // style kinds 6 to 11 take the accent colour instead of the text colour
            if (type == 6 || type == 7 || type == 8
                    || type == 9 || type == 10 || type == 11) {
                result.setColor(highlightColor2);
            } else {
                result.setColor(defaultTextColor);
            }
        }
        return result;
    }

    private Paint createPaint(TextStyle style, boolean lora) {
        Paint paint = new Paint();
        Typeface font = null;

        if (lora)
            font = loadLoraTypeface();
        else
            font = resolveTypeface(style);

        // Bold always adds fake bold and italic always adds a -0.3 skew on top of the typeface
        // style, so the look does not depend on the font having those faces.
        if (style.isBold() && style.isItalic()) {
            paint.setTypeface(Typeface.create(font, Typeface.BOLD_ITALIC));
            paint.setFakeBoldText(true);
            paint.setTextSkewX(-0.3f);
        } else if (style.isBold()) {
            paint.setTypeface(Typeface.create(font, Typeface.BOLD));
            paint.setFakeBoldText(true);
        } else if (style.isItalic()) {
            paint.setTypeface(Typeface.create(font, Typeface.ITALIC));
            paint.setTextSkewX(-0.3f);
        } else {
            paint.setTypeface(Typeface.create(font, Typeface.NORMAL));
        }
        if (style.hasColor()) {
            paint.setColor(style.getColor());
        } else {
            byte type = style.getKind();
            switch (type) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                {
                    paint.setColor(highlightColor2);
                }

                break;
                default: {
                    paint.setColor(defaultTextColor);
                }
            }
        }
        paint.setTextSize(resolveFontSize(style));
        return paint;
    }

    /**
     * The generic CSS families map to platform faces. Any other name is looked up through
     * CssValues.findFontFile, and an unknown name falls back to the default face.
     */
    private Typeface resolveTypeface(TextStyle style) {
        Typeface result = null;
        if (!style.hasFontFamily()) {
            result = FontManager.getInstance().getDefaultTypeface();
        } else {
            String typefaceName = style.getFontFamily();
            if (typefaceName.equals("monospace")) {
                result = Typeface.MONOSPACE;
            } else if (typefaceName.equals("sans-serif")) {
                result = Typeface.SANS_SERIF;
            } else if (typefaceName.equals("serif")) {
                result = Typeface.SERIF;
            } else {
                String resolvedTypefaceName = CssValues.findFontFile(typefaceName);
                if (resolvedTypefaceName == null) {
                    result = FontManager.getInstance().getDefaultTypeface();
                } else {
                    // Faces loaded from files are cached by resolved path, so each font file is
                    // read only once per factory.
                    result = typefaceCache.get(resolvedTypefaceName);
                    if (result == null) {
                        result = Typeface.createFromFile(resolvedTypefaceName);
                        typefaceCache.put(resolvedTypefaceName, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Lora is cached under its bare file name in the same map as file paths. Both the text and
     * hyphen paints share one instance.
     */
    private Typeface loadLoraTypeface() {
        Typeface result = typefaceCache.get("Lora-Regular.ttf");
         if (result == null) {
             result = Typeface.createFromAsset(context.getAssets(), "fonts/Lora-Regular.ttf");
             typefaceCache.put("Lora-Regular.ttf", result);
         }

        return result;
    }

    /**
     * reset runs first, while bookData and the caches still exist, because clearCaches uses
     * chapterCache and friends, which are nulled further down. Call this at most once: a second
     * call dereferences the already nulled maps.
     */
    @Override
    public void release() {

        reset();
        bookData = null;
        instance = null;

        viewWidth = 0;
        viewHeight = 0;

        contentLeft = 0;
        bottomOffset = 0;
        contentTop = 0;
        bottomInset = 0;

        contentHeight = viewWidth - contentLeft - bottomOffset;
        contentHeight2 = viewHeight - contentTop - bottomInset;

        bookState = null;
        leftPageInfo = null;
        endPosition = null;

        bookState2 = null;
        draftNote = null;
        highlightMark = null;
        currentAnnotation = null;

        pageTitle = null;
        pageItems = null;
        isEnabled = true;

        leftHandle = null;
        rightHandle = null;

        selectionRects = null;

        bookmarkDrawable = null;

        adBounds = null;
        adIcon = null;

        buyRect = null;
        subscribeRect = null;
        retryRect = null;
        errorRect = null;
        loginRect = null;
        freeRect = null;
        vipRect = null;
        noticeRect = null;
        connectRect = null;
        exceptionRect = null;
        payRect = null;
        monthRect = null;

        isBuyShown = false;
        isSubscribeShown = false;
        isRetryShown = false;
        isLoginShown = false;
        isFreeShown = false;
        isVipShown = false;
        isNoticeShown = false;
        isConnectShown = false;
        isErrorShown = false;
        isExceptionShown = false;
        isPayShown = false;
        isMonthShown = false;

        isSelectionShown = false;
        isBuyShown = false;

        searchKeyword = "";
        highlightKeyword = "";

        leftEdgeDrawable = null;
        rightIcon = null;
        bottomIcon = null;

        chapterCache = null;
        cachedChapterIds = null;
        loadingTasks = null;

        hyphenPaint = null;
        textPaint = null;
        headerPaint = null;
        highlightPaint = null;
        magnifierEdgePaint = null;
        backgroundPaint = null;
        bookType = 1;

        context = null;
        noteIcon = null;

        typefaceCache.clear();
        typefaceCache = null;
        cache.clear();
        cache = null;
        bookmarkBounds.clear();
        bookmarkBounds = null;
        cachedStyles.removeAllElements();
        cachedStyles = null;
        cachedPaints.clear();
        cachedPaints = null;

        recentStyles.removeAllElements();
        recentStyles = null;
        recentPaints.clear();
        recentPaints = null;

        paragraphCache = null;

        recycleOffscreenBitmap();

        BreakCheckerProvider.getInstance().release();

        if (noteRenderer != null) {
            noteRenderer.clear();
            noteRenderer = null;
        }

        if (bitmapMap != null) {
            bitmapMap.clear();
            bitmapMap = null;
        }

        if (labelMap != null) {
            labelMap.clear();
            labelMap = null;
        }

        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }
    }

    /**
     * pageItems is emptied in place, so any holder of that list sees it empty too.
     */
    private void clearCaches() {
        bookState2 = null;
        draftNote = null;
        highlightMark = null;
        currentAnnotation = null;

        pageTitle = null;

        if (pageItems != null) {
            pageItems.clear();
        }

        chapterCache.clear();
        cachedChapterIds.clear();
        loadingTasks.clear();

        if (paragraphCache != null) {
            paragraphCache.clear();
        }
    }

    private void recycleOffscreenBitmap() {
        if (magnifierBitmap != null) {
            magnifierBitmap.recycle();
            magnifierBitmap = null;
        }

    }

    @Override
    public boolean setDpi(float dpi) {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * The padding setters return true only when the value changes. They do not recompute
     * contentHeight or contentHeight2; that happens only in setViewSize when the size changes.
     */
    @Override
    public boolean setLeftPadding(float left) {
        if (contentLeft != left) {
            contentLeft = left;
            return true;
        }

        return false;
    }

    @Override
    public boolean setRightPadding(float right) {
        if (bottomOffset != right) {
            bottomOffset = right;
            return true;
        }

        return false;
    }

    @Override
    public boolean setTopPadding(float top) {
        if (contentTop != top) {
            contentTop = top;
            return true;
        }

        return false;
    }

    @Override
    public boolean setBottomPadding(float bottom) {
        if (bottomInset != bottom) {
            bottomInset = bottom;
            return true;
        }

        return false;
    }

    @Override
    public boolean setScreenWidth(float screenWidth) {
        return false;
    }

    @Override
    public void setTextColor(int textColor) {
        this.defaultTextColor = textColor;
        hyphenPaint.setColor(this.defaultTextColor);
        textPaint.setColor(this.defaultTextColor);
    }

    /**
     * Metrics and hyphen width are refreshed on every call, even with an unchanged size. The
     * return value only reports whether the stored size changed.
     */
    @Override
    public boolean setFontSize(float fontSize) {
        hyphenPaint.setTextSize(fontSize);
        textPaint.setTextSize(fontSize);

        Paint.FontMetrics fm = hyphenPaint.getFontMetrics();
        // ascent is negative, so this is the full glyph height. For example, ascent -30 and
        // descent 8 give 38.
        lineHeight = fm.descent - fm.ascent;

        hyphenWidth = textPaint.measureText("-");

        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            return true;
        }

        return false;
    }

    @Override
    public void setFooterTextSize(float footerSize) {
        headerPaint.setTextSize(footerSize);

        Paint.FontMetrics fm = headerPaint.getFontMetrics();
        // Same height rule as the body text: descent - ascent of the footer paint.
        footerHeight = fm.descent - fm.ascent;
    }

    @Override
    public void setLineHeightScale(float scale) {
        lineHeightScale = scale;
    }

    @Override
    public void setFooterColor(int headerColor) {
        headerPaint.setColor(headerColor);

    }

    @Override
    public void setBackgroundColor2(int lineWidth2) {
        backgroundColor2 = lineWidth2;
    }

    @Override
    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    @Override
    public void setProgress(int radius) {
        this.progress = radius;
    }

    @Override
    public void setMaxLength(int overlapLength) {
        this.maxLength = overlapLength;
    }

    @Override
    public void setStyle(int style) {
        currentStyle = style;
    }

    /**
     * Only half of the value is stored, so 12 becomes 6. It returns true only when that half
     * changes.
     */
    @Override
    public boolean setLineSpacing(float leftMargin) {
        if (lineSpacing3 != leftMargin / 2) {
            lineSpacing3 = leftMargin / 2;
            return true;
        }

        return false;
    }

    /**
     * This does nothing for bookType 2 or when there is no valid current page. Otherwise only the
     * current chapter is measured, paginated and cached before the page is located again.
     */
    @Override
    public void relayout() {
        if (bookType != 2 && bookState.isValid()) {
            List<Chapter> chapterArray = new ArrayList<>();
            Chapter chapter1 = bookState.leftPage.getChapter();

            measureItems(chapter1);
            paginate(chapter1);

            chapterArray.add(chapter1);

            cacheChapters(chapterArray);

            // The page is found again from its old paragraph and element index, so the reader
            // stays at the same text after a layout change.
            findSectionByPosition(chapter1, bookState.leftPage, bookState.leftPage.getStartPosition().paragraphIndex, bookState.leftPage.getStartPosition().elementIndex, contentHeight2, bookData.getReadMode() == 0);

            // Both copies are taken after the position is settled, so all three page pairs start
            // from the same page.
            leftPageInfo.leftPage.copyFrom(bookState.leftPage);
            endPosition.leftPage.copyFrom(bookState.leftPage);

            // preload the chapters next to the current page
            loadChapter(bookData.getNextChapter(bookState.leftPage.getEndChapter().getIndex()), false, true);
            // The next chapter is found from the page's end chapter and the previous one from its
            // start chapter, since one page can run across a chapter boundary.
            loadChapter(bookData.getPreviousChapter(bookState.leftPage.getChapter().getIndex()), false, true);

        }
    }

    @Override
    public void setNoteIcon(Bitmap noteIcon) {
        this.noteIcon = noteIcon;
        // iconPadding follows the icon width, so a null icon throws here.
        iconPadding = this.noteIcon.getWidth();
    }

    private int iconPadding;

    @Override
    public void setBackgroundColor4(int bgColor4) {
        backgroundColor4 = bgColor4;
    }

    @Override
    public void setAdIcon(Drawable adIcon) {
        this.adIcon = adIcon;
    }

    @Override
    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }

    @Override
    public void setAdEnabled(boolean enable) {
        adEnabled = enable;
    }

    @Override
    public void setCommentIcon(Bitmap commentIcon) {
        this.commentIcon = commentIcon;
    }

    @Override
    public void setSelecting(boolean selecting) {
        isSelected = selecting;
    }

    @Override
    public void setLeftHandle(Drawable leftHandle) {
        this.leftHandle = leftHandle;
    }

    @Override
    public void setRightHandle(Drawable rightHandle) {
        this.rightHandle = rightHandle;

    }

    @Override
    public void setBookmarkDrawable(Drawable bookmarkIcon) {
        bookmarkDrawable = bookmarkIcon;
    }

    @Override
    public void setAdDrawable(Drawable bar) {
        adDrawable = bar;
    }

    /**
     * Work is done only when the size really changes. Content sizes are recomputed with the
     * current padding, and the page is laid out again.
     */
    @Override
    public void setViewSize(int w, int h) {

        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            viewHeight = h;

            contentHeight = viewWidth - contentLeft - bottomOffset;
            contentHeight2 = viewHeight - contentTop - bottomInset;

            try {
                // The old bitmap is recycled before the new full-view one is made, so two never
                // exist at once.
                recycleOffscreenBitmap();
                magnifierBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
                dirty = true;
            } catch (OutOfMemoryError e) {
                System.gc();
            } catch (Exception ignored) {
            }

            relayout();
        }
    }

    /**
     * Nothing is saved without a valid page and a book id. Positions are stored per user name and
     * book id.
     */
    @Override
    public void saveReadingPosition() {
        if (bookState.isValid()) {
            if (BookSession.getInstance().getBookId() != null) {
                String ownerId = ServiceFacade.getInstance().getUserName();
                String bookId = BookSession.getInstance().getBookId();


                boolean isAdd = false;
                BookLayout layoutData = BookDao.queryLayout(context, ownerId, bookId);
                // When no stored record exists, a new one is made with syncTime 0 and inserted.
                // Otherwise the existing record is updated.
                if (layoutData == null) {
                    isAdd = true;
                    layoutData = new BookLayout();
                    layoutData.syncTime = 0L;
                }

                Chapter chapter = bookState.leftPage.getChapter();
                // comic pages store the position of the picture page itself
                if (bookState.leftPage.getChapter().getParagraph(bookState.leftPage.getStartPosition().paragraphIndex).getType() == 42) {
                    // The page list is indexed from 0 while pageIndex is used from 1 here, hence
                    // pageIndex - 1.
                    ComicPageInfo pageInfo = (ComicPageInfo) chapter.getPages().get(bookState.leftPage.pageIndex - 1);
                    layoutData.chapterId = pageInfo.getChapter().getChapterId();
                    layoutData.chapterIndex = pageInfo.getChapter().getIndex();
                    layoutData.paragraphIndex = pageInfo.getStartPosition().paragraphIndex;
                    layoutData.elementIndex = pageInfo.getStartPosition().elementIndex;
                    layoutData.updateTime = System.currentTimeMillis();
                    layoutData.percent = pageInfo.getCharOffset() / bookData.getTotalLength();
                    layoutData.progress = getProgressOf(pageInfo);
                } else {
                    layoutData.chapterId = bookState.getChapterId();
                    layoutData.chapterIndex = bookState.leftPage.getChapter().getIndex();
                    layoutData.paragraphIndex = bookState.leftPage.getStartPosition().paragraphIndex;
                    layoutData.elementIndex = bookState.leftPage.getStartPosition().elementIndex;
                    layoutData.updateTime = System.currentTimeMillis();
                    layoutData.percent = bookState.leftPage.getCharOffset() / bookData.getTotalLength();
                    layoutData.progress = getProgressOf(bookState.leftPage);
                }

                if (isAdd) {
                    BookDao.insertLayout(context, ownerId, bookId, layoutData);
                } else {
                    BookDao.updateLayout(context, ownerId, bookId, layoutData, true);
                }
            }
        }
    }

    /**
     * Loading is stopped before the caches are emptied, so loads already running do not fill them
     * again.
     */
    @Override
    public void reset() {
        if (bookData != null) {
            bookData.stopLoading();
        }
        clearCaches();
    }

    /**
     * Created in the constructor and cleared and nulled in release.
     */
    private BookNameSearchCache noteRenderer;

    private HashMap<Integer, Bitmap> bitmapMap;
    private HashMap<Integer, String> labelMap;
    private HashMap<Integer, RectF> bitmapCache;
}
