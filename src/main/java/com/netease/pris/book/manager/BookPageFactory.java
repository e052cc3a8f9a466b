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
import com.netease.pris.book.formats.html2.CssValues;
import com.netease.pris.book.formats.html2.TextStyle;
import com.netease.pris.book.model.BookSearchResult;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.EpubPageSpread;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.cache.BookDao;
import com.netease.pris.font.FontManager;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import android.util.Pair;
import com.netease.Log.Logger;
import com.netease.pris.book.formats.html2.TextStyle;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.LineInfo;
import com.netease.pris.book.model.EpubPageInfo;
import com.netease.pris.book.model.Paragraph;
import java.io.IOException;
import android.graphics.BitmapFactory;
import com.netease.pris.book.model.EpubCharInfo;
import com.netease.pris.book.model.EpubCharType;
import com.netease.pris.book.model.ElementKind;
import com.netease.pris.book.model.Segment;
import com.netease.pris.book.text.hyphenation.BreakChecker;
import com.netease.pris.book.text.hyphenation.BreakCheckerProvider;
import android.graphics.Canvas;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.BookNameRange;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.stat.EventTracker;
import com.netease.juvpris.R;
import com.netease.pris.book.model.CharInfo;
import com.netease.pris.book.model.Note;
import com.netease.pris.stat.ActionTracker;
import android.graphics.Color;
import com.netease.pris.image.DensityUtil;
import android.os.Vibrator;
import android.text.TextPaint;
import android.text.TextUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.DashPathEffect;
import com.netease.pris.book.model.SelectionState;
import com.netease.pris.book.model.SelectHandleHit;
import com.netease.service.sync.ProgressData;
import com.netease.pris.atom.data.BookNameSearch;
import com.netease.pris.image.DeviceUtils;

/**
 * Opens the book through an EpubParser, picks the chapter and position to start from, and lays a
 * chapter's paragraphs out into lines and then pages.
 *
 * Draws a book page onto a canvas: line backgrounds, text, highlight and selection layers,
 * bookmark markers, selection handles and the status bar.
 *
 * Draws paragraph borders and backgrounds for laid-out lines, and hit-tests taps against the
 * selection handles, the selection and the highlights of the current page or spread.
 *
 * Turns touches into a text selection on the displayed page(s). currentHighlight holds the selection
 * being built or edited, and the handle flags decide which end a drag moves.
 *
 * Page view: current highlight and note selection, reading the selected text, saving or
 * removing highlights, reading progress and locating sections and words on the page.
 */
public class BookPageFactory implements BookPageView {

    private static BookPageFactory instance = null;

    private Context context;

    private Bitmap magnifierBitmap;
    private Paint magnifierEdgePaint;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private float contentLeft = 0;
    private float rightPadding = 0;
    private float contentTop = 0;
    private float bottomInset = 0;

    private float contentWidth = viewWidth - contentLeft - rightPadding;
    private float contentHeight;

    private HashMap<String, Typeface> typefaceCache;

    private Paint hyphenPaint;
    private Paint textPaint;
    private Paint headerPaint;
    private Paint highlightPaint;
    private Paint imageShadowPaint;

    private BookDataSource bookData;

    private Highlight currentHighlight;
    private Highlight draftNote;
    private Highlight highlightMark;
    private BookSearchResult currentSearchResult;

    private int backgroundColor;
    private int imageShadowColor;

    private int defaultTextColor;
    private int titleColor;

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

    private String searchKeyword;
    private List<BookSearchResult> searchResults;

    private Drawable leftEdgeDrawable;
    private Drawable rightIcon;
    private Drawable bottomIcon;

    private RectF adBounds = new RectF();

    private RectF buyRect = new RectF();
    private RectF buySomeRect =  new RectF();
    private RectF commentButtonRect = new RectF();
    private RectF rechargeRect = new RectF();
    private RectF downloadReloadRect = new RectF();
    private RectF freeRect = new RectF();
    private RectF localReloadRect = new RectF();
    private RectF noNetRetryRect = new RectF();
    private RectF subscribeRetryRect = new RectF();
    private RectF addBookshelfRect = new RectF();
    private RectF autoBuyRect = new RectF();
    private RectF baoyueRect = new RectF();

    private Bitmap coverBitmap;

    private boolean buyPressed = false;
    private boolean buySomePressed  = false;
    private boolean commentPressed = false;
    private boolean rechargePressed = false;
    private boolean downloadReloadPressed = false;
    private boolean freePressed = false;
    private boolean localReloadPressed = false;
    private boolean noNetRetryPressed = false;
    private boolean subscribeRetryPressed = false;
    private boolean addBookshelfPressed = false;
    private boolean autoBuyPressed = false;
    private boolean autoBuyChecked = false;

    private boolean hasSelection;
    private Rect commentRect;

    private boolean dirty = false;

    private String priceInfo;
    private String chapterDetail;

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

    private EpubPageSpread bookState = new EpubPageSpread();
    private EpubPageSpread leftPageInfo = new EpubPageSpread();
    private EpubPageSpread endPosition = new EpubPageSpread();

    private float brightness;
    private float columnGap;

    private float firstLineIndent;
    private float paragraphBottomSpace;

    private float lineSpacing;
    private float titleBottomSpace;
    private float halfLineSpace;

    private float padding;

    private float paddingTop;
    private float bottomMargin;

    boolean showEndHandle = true;

    private int segmentStart = 0;
    private int segmentEnd;

    private Bitmap noteIcon;

    private int paragraphLength;
    private int speechParagraph = -1;
    private int chapterPart = -1;

    private float footerHeight;
    private float fontSize;

    private int noteTagColor;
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

    private int imageFrameColor;

    private boolean baoyuePressed = false;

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
        rightPadding = 0;
        contentTop = 0;
        bottomInset = 0;

        // contentWidth is view width less left and right padding. contentHeight is view height
        // less top and bottom padding. Both are 0 here because the view size is not yet known.
        contentWidth = viewWidth - contentLeft - rightPadding;
        contentHeight = viewHeight - contentTop - bottomInset;

        typefaceCache = new HashMap<String, Typeface>();

        hyphenPaint = new Paint();
        hyphenPaint.setAntiAlias(true);
        hyphenPaint.setTextAlign(Paint.Align.LEFT);
        hyphenPaint.setTypeface(loadLoraTypeface());

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(loadLoraTypeface());

        currentHighlight = null;
        draftNote = null;
        highlightMark = null;
        currentSearchResult = null;

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);

        headerPaint = new Paint();
        headerPaint.setAntiAlias(true);

        imageShadowPaint = new Paint();

        isEnabled = true;
        searchKeyword = null;
        searchResults = null;

        lineHeight = 0;

        leftHandle = null;
        rightHandle = null;

        selectionRects = new ArrayList<RectF>();

        bookmarkDrawable = null;
        bookmarkBounds = new ArrayList<Rect>();

        adBounds = new RectF();
        adIcon = null;

        buyRect = new RectF();
        buySomeRect = new RectF();
        commentButtonRect = new RectF();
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
        buyPressed = false;

        priceInfo = "";
        chapterDetail = "";

        chapterCache = new SoftCache<String, Chapter>();
        cachedChapterIds = new ArrayList<String>();
        loadingTasks = new HashMap<String, ChapterLoadTask>();

        pageNumber = 0;

        bookState = new EpubPageSpread();
        leftPageInfo = new EpubPageSpread();
        endPosition = new EpubPageSpread();

        leftEdgeDrawable = null;
        rightIcon = null;
        bottomIcon = null;

        indentSizes = new int[2];

        bookType = 1;

        bookData = null;

        headerPaint.setTypeface(FontManager.getInstance().getTypeface());

        BreakCheckerProvider.getInstance().setLanguage("en");

        paragraphCache = new AnnotationManager();

        bookNameCache = new BookNameSearchCache();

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
            // style kinds 6 to 11 take the title colour instead of the text colour
            if (type == 6 || type == 7 || type == 8
                    || type == 9 || type == 10 || type == 11) {
                result.setColor(titleColor);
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
                    paint.setColor(titleColor);
                }

                break;
                default: {
                    paint.setColor(defaultTextColor);
                }
            }
        }
        paint.setTextSize(getFontSize(style));
        return paint;
    }

    /**
     * The generic CSS families map to platform faces. Any other name is looked up through
     * CssValues.findFontFile, and an unknown name falls back to the default face.
     */
    private Typeface resolveTypeface(TextStyle style) {
        Typeface result = null;
        if (!style.hasFontFamily()) {
            result = FontManager.getInstance().getTypeface();
        } else {
            String typefaceName = style.getFontFamily();
            if (typefaceName.equals("monospace")) {
                result = Typeface.MONOSPACE;
            } else if (typefaceName.equals("sans-serif")) {
                result = Typeface.SANS_SERIF;
            } else if (typefaceName.equals("serif")) {
                result = Typeface.SERIF;
            } else {
                String resolvedTypefaceName = CssValues.findFontPath(typefaceName);
                if (resolvedTypefaceName == null) {
                    result = FontManager.getInstance().getTypeface();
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
     * release runs first, while bookData and the caches still exist, because clearCaches uses
     * chapterCache and friends, which are nulled further down. Call this at most once: a second
     * call dereferences the already nulled maps.
     */
    @Override
    public void recycle() {

        release();
        bookData = null;
        instance = null;

        viewWidth = 0;
        viewHeight = 0;

        contentLeft = 0;
        rightPadding = 0;
        contentTop = 0;
        bottomInset = 0;

        contentWidth = viewWidth - contentLeft - rightPadding;
        contentHeight = viewHeight - contentTop - bottomInset;

        bookState = null;
        leftPageInfo = null;
        endPosition = null;

        currentHighlight = null;
        draftNote = null;
        highlightMark = null;
        currentSearchResult = null;

        searchKeyword = null;
        searchResults = null;
        isEnabled = true;

        leftHandle = null;
        rightHandle = null;

        selectionRects = null;

        bookmarkDrawable = null;

        adBounds = null;
        adIcon = null;

        buyRect = null;
        buySomeRect = null;
        commentButtonRect = null;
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
        buyPressed = false;

        priceInfo = "";
        chapterDetail = "";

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
        imageShadowPaint = null;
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

        if (bookNameCache != null) {
            bookNameCache.clear();
            bookNameCache = null;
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
     * searchResults is emptied in place, so any holder of that list sees it empty too.
     */
    private void clearCaches() {
        currentHighlight = null;
        draftNote = null;
        highlightMark = null;
        currentSearchResult = null;

        searchKeyword = null;

        if (searchResults != null) {
            searchResults.clear();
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

    public boolean setDpi(float dpi) {
        return true;
    }

    @Override
    public void setBold(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * The padding setters return true only when the value changes. They do not recompute
     * contentWidth or contentHeight; that happens only in setViewSize when the size changes.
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
        if (rightPadding != right) {
            rightPadding = right;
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
    public boolean isNearStart(float screenWidth) {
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
    public void setStatusTextSize(float footerSize) {
        headerPaint.setTextSize(footerSize);

        Paint.FontMetrics fm = headerPaint.getFontMetrics();
        // Same height rule as the body text: descent - ascent of the footer paint.
        footerHeight = fm.descent - fm.ascent;
    }

    @Override
    public void setUnderlineHeight(float height) {
        lineHeightScale = height;
    }

    @Override
    public void setStatusTextColor(int headerColor) {
        headerPaint.setColor(headerColor);

    }

    public void setNoteTagColor(int color) {
        noteTagColor = color;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    @Override
    public void setProgress(int radius) {
        this.progress = radius;
    }

    public void setMaxLength(int overlapLength) {
        this.maxLength = overlapLength;
    }

    @Override
    public void setSearchHighlightColor(int color) {
        currentStyle = color;
    }

    /**
     * Only half of the value is stored, so 12 becomes 6. It returns true only when that half
     * changes.
     */
    @Override
    public boolean setLineSpace(float space) {
        if (halfLineSpace != space / 2) {
            halfLineSpace = space / 2;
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
        if (bookType != 2 && bookState.hasLeft()) {
            List<Chapter> chapterArray = new ArrayList<>();
            Chapter chapter1 = bookState.leftPage.getFirstChapter();

            measureItems(chapter1);
            paginate(chapter1);

            chapterArray.add(chapter1);

            cacheChapters(chapterArray);

            // The page is found again from its old paragraph and element index, so the reader
            // stays at the same text after a layout change.
            findSectionByPosition(chapter1, bookState.leftPage, bookState.leftPage.getFirstLine().paragraphIndex, bookState.leftPage.getFirstLine().charStart, contentHeight, bookData.getFormatVersion() == 0);

            // Both copies are taken after the position is settled, so all three page pairs start
            // from the same page.
            leftPageInfo.leftPage.copyFrom(bookState.leftPage);
            endPosition.leftPage.copyFrom(bookState.leftPage);

            // preload the chapters next to the current page
            loadChapter(bookData.getNextPage(bookState.leftPage.getLastChapter().getChapterIndex()), false, true);
            // The next chapter is found from the page's end chapter and the previous one from its
            // start chapter, since one page can run across a chapter boundary.
            loadChapter(bookData.getPrevPage(bookState.leftPage.getFirstChapter().getChapterIndex()), false, true);

        }
    }

    @Override
    public void setTagIcon(Bitmap noteIcon) {
        this.noteIcon = noteIcon;
        // iconPadding follows the icon width, so a null icon throws here.
        iconPadding = this.noteIcon.getWidth();
    }

    private int iconPadding;

    @Override
    public void setMaxLines(int bgColor4) {
        backgroundColor4 = bgColor4;
    }

    @Override
    public void setBookMarkDrawable(Drawable adIcon) {
        this.adIcon = adIcon;
    }

    @Override
    public void setBookMarkAd(AdItem adItem) {
        this.adItem = adItem;
    }

    @Override
    public void setDrawBookMark(boolean enable) {
        adEnabled = enable;
    }

    @Override
    public void setNoteIcon(Bitmap commentIcon) {
        this.commentIcon = commentIcon;
    }

    @Override
    public void setMagnifierVisible(boolean selecting) {
        isSelected = selecting;
    }

    @Override
    public void setLeftHandleDrawable(Drawable leftHandle) {
        this.leftHandle = leftHandle;
    }

    @Override
    public void setRightHandleDrawable(Drawable rightHandle) {
        this.rightHandle = rightHandle;

    }

    @Override
    public void setMarkIconDrawable(Drawable bookmarkIcon) {
        bookmarkDrawable = bookmarkIcon;
    }

    @Override
    public void setWatermarkDrawable(Drawable bar) {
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

            contentWidth = viewWidth - contentLeft - rightPadding;
            contentHeight = viewHeight - contentTop - bottomInset;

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
    public void saveProgress() {
        if (bookState.hasLeft()) {
            if (BookSession.getInstance().getBookId() != null) {
                String ownerId = ServiceFacade.getInstance().getUserName();
                String bookId = BookSession.getInstance().getBookId();


                boolean isAdd = false;
                BookLayout layoutData = BookDao.findBookRecord(context, ownerId, bookId);
                // When no stored record exists, a new one is made with syncTime 0 and inserted.
                // Otherwise the existing record is updated.
                if (layoutData == null) {
                    isAdd = true;
                    layoutData = new BookLayout();
                    layoutData.createTime = 0L;
                }

                Chapter chapter = bookState.leftPage.getFirstChapter();
                // comic pages store the position of the picture page itself
                if (bookState.leftPage.getFirstChapter().getParagraph(bookState.leftPage.getFirstLine().paragraphIndex).getKind() == 42) {
                    // The page list is indexed from 0 while pageIndex is used from 1 here, hence
                    // pageIndex - 1.
                    EpubPageInfo pageInfo = chapter.getPages().get(bookState.leftPage.index - 1);
                    layoutData.text = pageInfo.getFirstChapter().getTitle();
                    layoutData.startPage = pageInfo.getFirstChapter().getChapterIndex();
                    layoutData.endPage = pageInfo.getFirstLine().paragraphIndex;
                    layoutData.pageIndex = pageInfo.getFirstLine().charStart;
                    layoutData.updateTime = System.currentTimeMillis();
                    layoutData.scale = pageInfo.getFirstProgress() / bookData.getPageTotal();
                    layoutData.spacing = getProgressOf(pageInfo);
                } else {
                    layoutData.text = bookState.getLeftChapterTitle();
                    layoutData.startPage = bookState.leftPage.getFirstChapter().getChapterIndex();
                    layoutData.endPage = bookState.leftPage.getFirstLine().paragraphIndex;
                    layoutData.pageIndex = bookState.leftPage.getFirstLine().charStart;
                    layoutData.updateTime = System.currentTimeMillis();
                    layoutData.scale = bookState.leftPage.getFirstProgress() / bookData.getPageTotal();
                    layoutData.spacing = getProgressOf(bookState.leftPage);
                }

                if (isAdd) {
                    BookDao.insertBookRecord(context, ownerId, bookId, layoutData);
                } else {
                    BookDao.updateBookRecord(context, ownerId, bookId, layoutData, true);
                }
            }
        }
    }

    /**
     * Loading is stopped before the caches are emptied, so loads already running do not fill them
     * again.
     */
    @Override
    public void release() {
        if (bookData != null) {
            bookData.close();
        }
        clearCaches();
    }

	@Override
	public void reset() {
		this.commentText = null;
		this.commentRect = null;
	}

    /**
     * Created in the constructor and cleared and nulled in recycle.
     */
    private BookNameSearchCache bookNameCache;

    private HashMap<Integer, Bitmap> bitmapMap;
    private HashMap<Integer, String> labelMap;
    private HashMap<Integer, RectF> bitmapCache;

    private float rightMargin;

    private boolean nightMode;

    private Drawable pageDrawable;


    @Override
    public int openBook() {
        // Stays -1 unless a chapter loads; any exception is logged and also returns -1.
        int result = -1;
        try {
            bookData = new EpubParser();
            String bookPath = BookSession.getInstance().getBookPath();
            Logger.info("PrisBookPageFactory", "book path = " + bookPath + "book name = "
                    + BookSession.getInstance().getBookUrl());
            BookLayout layout = BookDao.findBookRecord(context,
                    ServiceFacade.getInstance().getUserName(), BookSession
                            .getInstance().getBookId());
            // Stays null unless a stored record has both title and author, and is passed to
            // openBook as is.
            String decryptedKey = null;
            if (null != layout) {
                if (null != layout.title && null != layout.author) {
                    decryptedKey = BookDao.decrypt(layout.title, BookSession
                            .getInstance().getBookId(), layout.author);
                }
            }
            bookData.openBook(bookPath, decryptedKey, BookSession
                    .getInstance().getBookId(), false, false);
            BookSession.getInstance().setAltFileName(bookData.getBookId());
            BookSession.getInstance().setBookInfo(bookData.getCurrentBook());
            String page;
            int pageStart;
            int paraStart;
            int charStart;
            // A position held in the session wins over the stored record and is cleared once read,
            // so it applies to this one open only.
            if (BookSession.getInstance().getLayout() != null) {
                page = BookSession.getInstance().getLayout().text;
                pageStart = BookSession.getInstance().getLayout().startPage;
                paraStart = BookSession.getInstance().getLayout().endPage;
                charStart = BookSession.getInstance().getLayout().pageIndex;
                BookSession.getInstance().clearLayout();
            } else if (layout != null && layout.text != null && layout.text.length() > 0) {
                page = layout.text;
                pageStart = layout.startPage;
                paraStart = layout.endPage;
                charStart = layout.pageIndex;
            } else {
                charStart = 0;
                paraStart = 0;
                pageStart = 0;
                page = null;
            }
            ChapterInfo desc = null;
            // A negative pageStart selects the chapter by the stored text instead of by index.
            if (pageStart < 0) {
                desc = bookData.getPageByName(page);
            } else {
                desc = bookData.getPageAt(pageStart);
            }
            // If no chapter is found, fall back to the first one and drop the offsets, which
            // belonged to another chapter.
            if (null == desc) {
                desc = bookData.getPageAt(0);
                paraStart = 0;
                charStart = 0;
            }

            Chapter pageItem = loadChapter(desc, true, false);
            if (null != pageItem) {
                // Only type 0 chapters keep a saved offset; other types start from their first
                // paragraph.
                if (pageItem.getStatus() != 0) {
                    charStart = 0;
                    paraStart = 0;
                }
                int pgCount = pageItem.getParagraphCount();
                // Clamp to the last paragraph, e.g. paraStart 12 with 10 paragraphs becomes 9.
                if (paraStart >= pgCount) {
                    paraStart = pgCount - 1;
                }
                Paragraph pg = pageItem.getParagraph(paraStart);
                pgCount = pg.getCharCountTotal();
                // Clamp into the paragraph: with 50 chars an offset of 80 becomes 49, and a
                // paragraph with no chars gives 0.
                if (charStart >= pgCount) {
                    if (pgCount > 0) {
                        charStart = pgCount - 1;
                    } else charStart = 0;
                }
                updateSpread(pageItem, paraStart, charStart, true);
                result = 1;
            } else {
                result = -1;
            }
            // Runs whether or not the chapter loaded.
            loadBookMarks();
        } catch (Exception e) {
            e.printStackTrace();
            Logger
                    .error("PrisBookPageFactory", "openBook = " + e.toString());
        }
        return result;
    }

    /**
     * Returns the chapter's content when access passes, otherwise createPageItem's result if
     * canStore is set, otherwise null.
     */
    Chapter loadChapter(ChapterInfo chapter, boolean canStore) throws IOException {
        boolean readerCheck = true;
        // Access is only checked while following; otherwise readerCheck stays true.
        if (BookSession.getInstance().isFollowing()) {
            BookKeyInfo book = BookDao.findCatalogItem(context, ServiceFacade.getInstance().getUserName(),
                    BookSession.getInstance().getBookId(), chapter.author);
            if (null != book) {
                // The catalog's pay status replaces the chapter's endWord before isLocked reads it.
                chapter.endWord = book.payStatus;
            }
            BookLayout layout = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(),
                    BookSession.getInstance().getBookId());
            // A locked chapter passes here only when the stored record has width 2 and height 1.
            if (isLocked(chapter)) {
                if (null == layout) {
                    readerCheck = false;
                } else if (layout.width != 2 || layout.height != 1) {
                    readerCheck = false;
                }
            }
        }
        // A locked chapter may still be opened through one of the book's package subscriptions.
        if (!readerCheck && BookSession.getInstance().hasCoverPath()) {
            BaoyueInfo vac = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance()
                    .getUserName(), BookSession.getInstance().getCoverPath());
            if (null != vac && !vac.isExpired()) {
                readerCheck = true;
            }
        }
        // Unlike the cover path check, author and publisher subscriptions also require a non-wide
        // screen and a non-guest user.
        if (!readerCheck && BookSession.getInstance().hasAuthor()) {
            BaoyueInfo vac = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance()
                    .getUserName(), BookSession.getInstance().getAuthor());
            if (null != vac && !vac.isExpired() && !BookSession.getInstance().isWideScreen()) {
                if (ServiceFacade.getInstance().isGuest()) {
                    readerCheck = false;
                } else {
                    readerCheck = true;
                }
            }
        }
        if (!readerCheck && BookSession.getInstance().hasPublisher()) {
            BaoyueInfo vac = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance()
                    .getUserName(), BookSession.getInstance().getPublisher());
            if (null != vac && !vac.isExpired() && !BookSession.getInstance().isWideScreen()) {
                if (ServiceFacade.getInstance().isGuest()) {
                    readerCheck = false;
                } else {
                    readerCheck = true;
                }
            }
        }

        Chapter pageItem = null;
        if (readerCheck) {
            pageItem = bookData.getPageStyle(chapter);
        }

        if (null == pageItem && canStore) {
            pageItem = createPageItem(chapter);
        }

        if (null != pageItem) {
            // A single-paragraph type 0 chapter whose style kind is 6 to 11 becomes type 4, which
            // measureItems lays out as one paragraph over the full view width.
            if (pageItem.getParagraphCount() == 1
                    && pageItem.getStatus() == 0) {
                byte kind = pageItem.getParagraph(0).getStartEndStyle(nightMode).getStyleKind();
                if (kind == 6 || kind == 7 || kind == 8 || kind == 9 || kind == 10 || kind == 11) {
                    pageItem.setStatus(4);
                }
            }

            // Premium type 0 chapters get an extra kind 42 paragraph, the comment link (its text
            // from setCommentLinkText, its day and night colours from setCommentLinkColors), appended last.
            if (pageItem.getStatus() == 0
                    && BookSession.getInstance().isPremium()) {
                Paragraph paraItem = new Paragraph(null);
                paraItem.setKind((byte) 42);
                TextStyle startStyle = new TextStyle((byte) 0);
                startStyle.set("color", String.format("#%06x", indentSizes[0] & 0xFFFFFF));
                startStyle.set("text-align", "center");
                setCommentLinkSize(startStyle);
                TextStyle endStyle = new TextStyle((byte) 0);
                endStyle.set("color", String.format("#%06x", indentSizes[1] & 0xFFFFFF));
                endStyle.set("text-align", "center");
                setCommentLinkSize(endStyle);
                paraItem.setStartEndStyles(startStyle, endStyle);
                paraItem.appendText(bookId, startStyle, endStyle);
                pageItem.addParagraph(paraItem);
            }

            pageItem.setTitle(chapter.author);
            pageItem.setChapterIndex(chapter.chapterIndex);
        }
        return pageItem;
    }

    /**
     * Locked when endLine is 1 and endWord is anything but 2.
     */
    private boolean isLocked(ChapterInfo chapter) {
        if (chapter.endLine == 1 && chapter.endWord != 2) {
            return true;
        }
        return false;
    }

    // Splits the laid-out lines of every paragraph into pages no taller than contentHeight.
    void paginate(Chapter item) {
        if (null == item) {
            return;
        }
        item.clearPages();
        // The page limit is contentHeight; this local hides the field of the same name.
        float contentHeight = this.contentHeight - firstPageTopPadding;
        EpubPageInfo pageItem = new EpubPageInfo();
        float height = 0.0f;
        for (int i = 0; i < item.getParagraphCount(); i++) {
            Paragraph pformer = item.getParagraph(i);
            // A kind 40 paragraph only forces a break when the page already has lines, and its own
            // lines are not added then; on an empty page it falls to the else branch.
            if (pageItem.getLines().size() > 0
                    && pformer.getKind() == 40) {
                item.addPage(pageItem);
                contentHeight = this.contentHeight;
                pageItem = new EpubPageInfo();
                height = 0.0f;
            } else {
                for (int j = 0; j < pformer.getLineCount(); j++) {
                    LineInfo lineItem = pformer.getLine(j);
                    // A kind 10 heading line always closes a page: it joins the current page when
                    // height is still zero, otherwise the current page is flushed and the line
                    // gets a page of its own.
                    if (pformer.getKind() == 10
                            && pformer.isHeading()) {
                        if (height == 0.0f) {
                            pageItem.addLine(lineItem);
                            item.addPage(pageItem);
                            contentHeight = this.contentHeight;
                            pageItem = new EpubPageInfo();
                            height = 0.0f;
                        } else {
                            item.addPage(pageItem);
                            EpubPageInfo tmpPage = new EpubPageInfo();
                            tmpPage.addLine(lineItem);
                            item.addPage(tmpPage);
                            contentHeight = this.contentHeight;
                            pageItem = new EpubPageInfo();
                            height = 0.0f;
                        }
                    } else if (pformer.getKind() == 41) {
                        // Kind 41 lines add only bottomPos, and only once height is above zero.
                        if ((height > 0 ? lineItem.bottomPos : 0.0f) + height > (contentHeight)) {
                            item.addPage(pageItem);
                            contentHeight = this.contentHeight;
                            pageItem = new EpubPageInfo();
                            // Stepping j back repeats this line on the new page.
                            j = j - 1;
                            height = 0.0f;
                        } else {
                            height = height + (height > 0 ? lineItem.bottomPos : 0.0f);
                            pageItem.addLine(lineItem);
                        }
                    } else if (lineItem.isTopLine && pformer.getMaxSize() > 0
                            && pformer.getMaxSize() + height > contentHeight) {
                        item.addPage(pageItem);
                        contentHeight = this.contentHeight;
                        pageItem = new EpubPageInfo();
                        j = j - 1;
                        height = 0.0f;
                    } else if ((height > 0 ? lineItem.getTopHeight() : lineItem
                            .getTopExtent())
                            + height
                            + lineItem.bottomPos
                            + lineItem.getBottomExtent() > contentHeight) {
                        // An overflowing kind 10 line stays when more than two thirds of its
                        // bottomPos fits, e.g. bottomPos 300 with 250 left: 250 > 200, so it stays
                        // and the page closes.
                        if (pformer.getKind() == 10 && contentHeight - height > lineItem.bottomPos * 2.0f / 3.0f) {
                            pageItem.addLine(lineItem);
                            item.addPage(pageItem);
                            contentHeight = this.contentHeight;
                            pageItem = new EpubPageInfo();
                            height = 0.0f;
                        } else {
                            item.addPage(pageItem);
                            contentHeight = this.contentHeight;
                            pageItem = new EpubPageInfo();
                            j = j - 1;
                            height = 0.0f;
                        }
                    } else {
                        height = height
                                + (height > 0 ? lineItem.getTopHeight()
                                        : lineItem.getTopExtent()) + lineItem.bottomPos
                                + lineItem.getBottomHeight();
                        pageItem.addLine(lineItem);
                    }
                }
            }
        }
        // Flush the last partial page; an empty trailing page is never added.
        if (pageItem.getLines().size() > 0) {
            item.addPage(pageItem);
        }
    }

    /**
     * Clears and rebuilds the lines of every paragraph; paginate reads these lines.
     */
    void measureItems(Chapter item) {
        if (item.getStatus() != 4) {
            float contentWidth;
            // Orientation 2 splits into two columns, e.g. 1000 with gap 20 gives (1000 - 40) / 2 =
            // 480 each.
            if (this.bookType != 2) {
                contentWidth = this.contentWidth;
            } else {
                contentWidth = (this.contentWidth - this.columnGap * 2.0f) / 2.0f;
            }
            // An empty chapter gets a single-space paragraph, so it has at least one line.
            if (item.getParagraphCount() <= 0) {
                Paragraph paraItem = new Paragraph(null);
                paraItem.appendText(" ", new TextStyle((byte) 0), new TextStyle(
                        (byte) 0));
                item.addParagraph(paraItem);
            }
            // Set after a kind 10 paragraph with a caption; a following text that isFigureCaption
            // accepts in a type 0 chapter is laid out in mode 1.
            boolean afterImg = false;
            for (int i = 0; i < item.getParagraphCount(); i++) {
                Paragraph paraItem = item.getParagraph(i);
                paraItem.clearLines();
                adjustParagraphMargin(paraItem);
                switch (paraItem.getKind()) {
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
                        // A char count of -1 gets one empty line instead of layout.
                        if (paraItem.getCharCountTotal() == -1) {
                            LineInfo lineItem = new LineInfo(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
                            lineItem.setChapter(item);
                            paraItem.addLine(lineItem);
                        } else if (isFigureCaption(paraItem.getText()) && afterImg
                                && item.getStatus() == 0) {
                            layoutParagraph(1, paraItem,
                                    item, i, contentWidth);
                        } else {
                            layoutParagraph(
                                paraItem.getStartEndStyle(nightMode)
                                        .getLayoutMode(), paraItem, item, i, contentWidth);
                        }
                        afterImg = false;
                        break;
                    case 10: {
                        // Without a caption, a kind 10 paragraph gets an empty placeholder line
                        // and clears afterImg.
                        if (paraItem.getCaption() == null) {
                            LineInfo lineItem = new LineInfo(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
                            lineItem.setChapter(item);
                            paraItem.addLine(lineItem);
                            afterImg = false;
                            break;
                        }
                        afterImg = true;
                        LineInfo lineItem;
                        // A heading image gets a contentWidth by contentHeight box; others fit
                        // inside the content area less padding on each side.
                        if (paraItem.isHeading()) {
                            lineItem = new LineInfo(0, 0, 0, 0, 0, this.contentWidth,
                                    this.contentHeight, 0, 0, 0);
                        } else {
                            lineItem = createImageLine(paraItem, contentWidth
                                    - 2 * padding, contentHeight - 2 * padding);
                        }
                        lineItem.paragraphIndex = i;
                        lineItem.setChapter(item);
                        paraItem.addLine(lineItem);
                        break;
                    }
                    case 39:
                        layoutImage(paraItem, item, contentWidth, i);
                        break;
                    case 41: {
                        // Kind 41 lines are as tall as the font's ascent-to-descent span at
                        // fontSize.
                        Paint paint = new Paint();
                        paint.setTextSize(this.fontSize);
                        Paint.FontMetrics metrics = paint.getFontMetrics();
                        float lineHeight = metrics.descent - metrics.ascent;
                        LineInfo lineItem = new LineInfo(0, 0, i, 0, 0, 0,
                                lineHeight, 0, 0, 0);
                        lineItem.setChapter(item);
                        paraItem.addLine(lineItem);
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            // A type 4 chapter holds one paragraph laid out across the view width less both side margins.
            float contentWidth = this.viewWidth - this.leftMargin - this.rightMargin;
            // Type 4 chapters are expected to hold at least one paragraph.
            Paragraph paraItem = item.getParagraph(0);
            paraItem.clearLines();
            layoutParagraph(1, paraItem, item, 0, contentWidth);
        }
    }

    private void layoutImage(Paragraph paraItem, Chapter item,
            float contentWidth, int paraIndex) {
        // An explicit width wins; a width of 0 means a ratio of contentWidth, e.g. 0.5 of 600
        // gives 300; no width at all uses the full contentWidth.
        float width = 0;
        float height = 0;
        if (paraItem.getStartEndStyle(nightMode).hasWidth()) {
            width = paraItem.getStartEndStyle(nightMode).getWidth();
            if (width == 0) {
                width = contentWidth
                        * paraItem.getStartEndStyle(nightMode).getWidthRatio();
            }
        }
        if (width == 0) {
            width = contentWidth;
        }
        if (paraItem.getStartEndStyle(nightMode).hasHeight()) {
            height = paraItem.getStartEndStyle(nightMode).getHeight();
            if (height == 0) {
                height = contentHeight
                        * paraItem.getStartEndStyle(nightMode).getHeightRatio();
            }
        }
        // A missing or zero height becomes 1, so the line never has zero height.
        if (height == 0) {
            height = 1;
        }

        LineInfo lineItem = new LineInfo(0, 0, paraIndex, 0, 0, width, height,
                0, 0, halfLineSpace);
        lineItem.setTopLine(true);
        lineItem.setBottomLine(true);
        if (paraItem.getStartEndStyle(nightMode).hasTopExtra()) {
            lineItem.topExtra = paraItem.getStartEndStyle(nightMode).getTopExtra();
        }
        if (paraItem.getStartEndStyle(nightMode).hasBottomExtra()) {
            lineItem.bottomExtra = paraItem.getStartEndStyle(nightMode)
                    .getBottomExtra();
        } else {
            // Without a bottom extra, paragraphBottomSpace is used.
            lineItem.bottomExtra = this.paragraphBottomSpace;
        }
        if (paraItem.getStartEndStyle(nightMode).hasTopMargin()) {
            lineItem.topMargin = paraItem.getStartEndStyle(nightMode).getTopMargin();
        }
        if (paraItem.getStartEndStyle(nightMode).hasTopSpacing()) {
            lineItem.topSpacing = paraItem.getStartEndStyle(nightMode).getTopSpacing();
        }
        if (paraItem.getStartEndStyle(nightMode).hasBottomMargin()) {
            lineItem.bottomMargin = paraItem.getStartEndStyle(nightMode)
                    .getBottomMargin();
        }
        if (paraItem.getStartEndStyle(nightMode).hasBottomSpacing()) {
            lineItem.bottomSpacing = paraItem.getStartEndStyle(nightMode)
                    .getBottomSpacing();
        }

        // Align 1 pins to the left, 2 shifts by the whole free space and 4 by half of it, measured
        // against this.contentWidth.
        switch (paraItem.getStartEndStyle(nightMode).getAlign()) {
            case 1:
                lineItem.leftPos = 0;
                break;
            case 2:
                lineItem.leftPos += (this.contentWidth - width);
                break;
            case 4:
                lineItem.leftPos += (this.contentWidth - width) / 2;
                break;
            default:
                break;
        }
        lineItem.setChapter(item);
        paraItem.addLine(lineItem);
    }

    private void adjustParagraphMargin(Paragraph paraItem) {
        // Each listed kind passes its own multipliers; other kinds keep their style untouched.
        switch (paraItem.getKind()) {
            case 0:
            case 15:
            case 38:
            case 42:
                scaleStyle(paraItem, 1, 1.9f, 0, 1.8f);
                break;
            case 31:
                scaleStyle(paraItem, 1.6f, 1.3f, 1.2f, 2.6f);
                break;
            case 32:
                scaleStyle(paraItem, 1.3f, 1.3f, 0, 1.0f);
                break;
            case 33:
                scaleStyle(paraItem, 1.1f, 1.3f, 0, 1.0f);
                break;
            case 34:
                scaleStyle(paraItem, 1.1f, 1.3f, 0, 1.0f);
                break;
            case 35:
                scaleStyle(paraItem, 1.1f, 1.3f, 0, 1.0f);
                break;
            case 36:
                scaleStyle(paraItem, 1.1f, 1.3f, 0, 1.0f);
                break;
            default:
                break;
        }
    }

    /**
     * Converts the style's px and em values to pixels against base, then fills defaults. base is
     * the paragraph's own font size (px as is, em times fontSize), else fontSize times
     * indentCount. E.g. fontSize 40, kind 31: base 64, left margin 83.2, top spacing 76.8, bottom
     * extra 166.4.
     */
    private void scaleStyle(Paragraph paraItem, float indentCount, float gap, float gap2,
            float gap3) {
        float base = 0;
        TextStyle startStyle = paraItem.getStartEndStyle(nightMode);
        if (startStyle.hasFontSize()) {
            Pair<Float, String> size = startStyle.getFontSizePair();
            if (null != size && size.first > 0) {
                if (size.second.equals("px")) {
                    base = size.first;
                } else if (size.second.equals("em")) {
                    base = size.first * this.fontSize;
                }
            }
        }
        if (base <= 0) {
            base = this.fontSize * indentCount;
        }
        if (startStyle.hasMarginLeft()) {
            startStyle.setMarginLeft(toPix(startStyle.getMarginLeftPair(), base));
        }
        if (startStyle.hasMarginRight()) {
            startStyle.setMarginRight(toPix(startStyle.getMarginRightPair(), base));
        }
        if (startStyle.hasMarginTop()) {
            startStyle.setMarginTop(toPix(startStyle.getMarginTopPair(), base));
        }
        if (startStyle.hasMarginBottom()) {
            startStyle.setMarginBottom(toPix(startStyle.getMarginBottomPair(), base));
        }
        if (startStyle.hasTopExtra()) {
            startStyle.setTopExtra(toPix(startStyle.getTopExtraPair(), base));
        }
        if (startStyle.hasBottomExtra()) {
            startStyle.setBottomExtra(toPix(startStyle.getBottomExtraPair(), base));
        }
        if (startStyle.hasPaddingLeft()) {
            startStyle.setPaddingLeft(toPix(startStyle.getPaddingLeftPair(), base));
        }
        if (startStyle.hasPaddingRight()) {
            startStyle.setPaddingRight(toPix(startStyle.getPaddingRightPair(), base));
        }
        if (startStyle.hasTopSpacing()) {
            startStyle.setTopSpacing(toPix(startStyle.getTopSpacingPair(), base));
        }
        if (startStyle.hasBottomSpacing()) {
            startStyle.setBottomSpacing(toPix(startStyle.getBottomSpacingPair(), base));
        }
        // Defaults go only where the has check is false at this point; the top spacing default
        // applies to kind 31 only.
        if (!startStyle.hasMarginLeft()) {
            startStyle.setMarginLeft(base * gap);
        }
        if (paraItem.getKind() == 31
                && !startStyle.hasTopSpacing()) {
            startStyle.setTopSpacing(base * gap2);
        }
        if (!startStyle.hasBottomExtra()) {
            startStyle.setBottomExtra(base * gap3);
        }
    }

    /**
     * px is kept, em is multiplied by base, and a null pair, another unit or a value of zero or
     * below gives 0, e.g. 1.5em with base 40 gives 60.
     */
    private float toPix(Pair<Float, String> fp, float base) {
        float result = 0;
        if (null != fp && fp.first > 0) {
            if (fp.second.equals("px")) {
                result = fp.first;
            } else if (fp.second.equals("em")) {
                result = fp.first * base;
            }
        }
        return result;
    }

    /**
     * Lays out one paragraph in two passes. It groups characters into segments that must not be
     * split, then packs the segments into LineInfo lines no wider than n. Full lines are
     * justified; the last line is aligned by align, where 4 shifts it by all leftover width and 1
     * by half. While a paragraph image is present, lines are narrowed to flow beside it.
     */
    private void layoutParagraph(int align, Paragraph paragraph,
                                 Chapter chapter, int parIndex, float contentW) {
        updateFirstLineIndent(paragraph);

        // This overwrites the field itself, not a local, and every later use of firstLineIndent in
        // this call sees the zero.
        if (chapter.getStatus() != 0 || align == 1
                || align == 4) {
            firstLineIndent = 0;
        }

        // 段落插图
        String picUrl = paragraph.getSourceName();
        boolean picAlone = false;
        float picW = 0;
        float picH = 0;
        float picHorizontal = 0;
        if (picUrl != null) {

            TextStyle s = paragraph.getStyle(nightMode);
            picAlone = s.getImageAlign() == 1 ? true : false;
            float picRate = s.getImageWidthRatio();
            // With inJustDecodeBounds set, the decoder fills only outWidth and outHeight and
            // allocates no pixels. These are read below to scale the image.
            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            imageOptions.inJustDecodeBounds = true;
            bookData.loadBitmap(picUrl, 0, 0, imageOptions);
            // The image width is a fraction of contentWidth. For example, 800 × 0.4 = 320.
            picW = contentWidth * picRate;
            picHorizontal = s.getMarginRight() + picW + s.getMarginLeft() + s.getPaddingLeft()
                    + s.getPaddingRight();
            // The height keeps the image's aspect ratio at width picW, plus vertical margins and
            // padding. For example, a 400×300 image at picW 320 gives 240 before the margins.
            picH = imageOptions.outHeight * picW
                    / (float) imageOptions.outWidth
                    + s.getMarginTop() + s.getMarginBottom() + s.getPaddingTop();
            picH = s.getPaddingBottom() + picH;
        }

        float firstLineSpace = 0;
        boolean isParagraphStart = (paragraph.getStartEndStyle(nightMode).hasLineHeight()) ? true
                : false;
        if (isParagraphStart) {
            firstLineSpace = paragraph.getStartEndStyle(nightMode).getLineHeight();
        }
        boolean isParagraphEnd = (paragraph.getStartEndStyle(nightMode).hasMarginLeft()) ? true
                : false;
        float paragraphEndSpace = 0;

        float paddingTop = 0;
        if (isParagraphEnd) {
            paragraphEndSpace = paragraph.getStartEndStyle(nightMode).getMarginLeft();
        }
        if (paragraph.getStartEndStyle(nightMode).hasMarginRight()) {
            paddingTop = paragraph.getStartEndStyle(nightMode).getMarginRight();
        }
        float paddingBottom = 0;
        boolean isParagraphBottom = (paragraph.getStartEndStyle(nightMode).hasPaddingLeft()) ? true
                : false;
        if (isParagraphBottom) {
            paddingBottom = paragraph.getStartEndStyle(nightMode).getPaddingLeft();
        }
        float paddingRight = 0;
        if (paragraph.getStartEndStyle(nightMode).hasPaddingRight()) {
            paddingRight = paragraph.getStartEndStyle(nightMode).getPaddingRight();
        }
        float parFixSpace = 0;
        boolean isEmptyPar = (paragraph.getStartEndStyle(nightMode).hasBorderLeft()) ? true
                : false;
        if (isEmptyPar) {
            parFixSpace = paragraph.getStartEndStyle(nightMode).getBorderLeft();
        }

        float illustrationPadding = 0;
        boolean hasIllustration = (paragraph.getStartEndStyle(nightMode).hasBorderRight()) ? true
                : false;
        if (hasIllustration) {
            illustrationPadding = paragraph.getStartEndStyle(nightMode).getBorderRight();
        }

        // This is the width available to every line once the start/end style insets are removed.
        // For example, 480 - 20 - 10 = 450 if only two insets are set.
        float n = contentW - paragraphEndSpace - paddingTop - paddingBottom
                - paddingRight - parFixSpace - illustrationPadding;

        // 评论图标
        float commentIconW = commentIcon.getWidth();
        float commentIconH = commentIcon.getHeight();
        int startCharIndex, endCharIndex;
        startCharIndex = 0;
        endCharIndex = paragraph.getCharCountTotal() - 1;
        EpubCharInfo ch;
        float alw = firstLineIndent;
        float maxA = 0;
        float maxD = 0;
        Segment segment = null;
        Vector<Segment> list = new Vector<Segment>();
        // 将字符分组为不可拆分的片段
        for (int i = 0; i < paragraph.getCharCountTotal(); ++i) {
            ch = paragraph.getChar(i);
            // spacing and isSpaced are written later in this method, so they are cleared first.
            // This keeps values from an earlier layout of the same paragraph from leaking into
            // this one.
            ch.isSpaced = false;
            ch.spacing = 0;
            float charDescent = 0;
            float charHeight = 0;
            if (ch.isPrintable()) {
                Paint paint = getCachedPaint(ch.getStyle(nightMode), ch
                        .isEnglish());
                ch.charWidth = paint.measureText(String.valueOf(ch.ch));
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                charDescent = fontMetrics.descent;
                ch.descent = fontMetrics.descent;
                // Android reports ascent as negative, so the baseline sits -ascent below the top.
                // ch.ascent, by contrast, stores the full glyph height, descent minus ascent.
                ch.baselineOffset = -fontMetrics.ascent;
                charHeight = fontMetrics.descent - fontMetrics.ascent;
                ch.ascent = charHeight;
            } else if (ch.kind == ElementKind.COMMENT) {
                ch.charWidth = commentIconW;
                ch.ascent = commentIconH;
                charHeight = commentIconH;
            } else if (ch.kind == ElementKind.IMAGE) {
                // An inline image must fit within the line width after the indent and within the
                // content height minus the spacing above and below a line.
                float[] imageWH = getImageSize(ch.imageUrl,
                        contentW - firstLineIndent, contentHeight - halfLineSpace
                                * 2);
                ch.charWidth = imageWH[0];
                ch.ascent = imageWH[1];
                charHeight = imageWH[1];
            }
            // Segments of the same type merge. A LEFT_PUNCTUATION segment absorbs the next
            // character and takes on its type, so an opening mark stays with what follows it.
            if (ch.kind == ElementKind.ENGLISH) {
                if (segment == null) {
                    segment = new Segment();
                    segment.type = EpubCharType.ENGLISH;
                    segment.addChar(ch, i);
                    segment.bottom = charDescent;
                    segment.top = charHeight;

                } else if (segment.type == EpubCharType.LEFT_PUNCTUATION) {
                    segment.type = EpubCharType.ENGLISH;
                    segment.addChar(ch, i);
                    if (charDescent > segment.bottom) {
                        segment.bottom = charDescent;
                    }
                    if (charHeight > segment.top) {
                        segment.top = charHeight;
                    }
                } else {
                    if (segment.type != EpubCharType.ENGLISH) {
                        list.add(segment);
                        segment = new Segment();
                        segment.type = EpubCharType.ENGLISH;
                        segment.addChar(ch, i);
                        segment.bottom = charDescent;
                        segment.top = charHeight;

                    } else {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        // While the list is still empty, this segment will begin the first line,
                        // which loses firstLineIndent of width. The width cap splits a run longer
                        // than one line.
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth > maxWidth) {
                            list.add(segment);
                            segment = new Segment();
                            segment.type = EpubCharType.ENGLISH;
                            segment.addChar(ch, i);
                            segment.bottom = charDescent;
                            segment.top = charHeight;

                        } else {
                            segment.addChar(ch, i);
                            if (charDescent > segment.bottom) {
                                segment.bottom = charDescent;
                            }
                            if (charHeight > segment.top) {
                                segment.top = charHeight;
                            }
                        }
                    }
                }

            } else if (ch.kind == ElementKind.DIGIT) {
                if (segment == null) {
                    segment = new Segment();
                    segment.type = EpubCharType.DIGIT;
                    segment.addChar(ch, i);
                    segment.bottom = charDescent;
                    segment.top = charHeight;
                } else if (segment.type == EpubCharType.LEFT_PUNCTUATION) {
                    segment.type = EpubCharType.DIGIT;
                    segment.addChar(ch, i);
                    if (charDescent > segment.bottom) {
                        segment.bottom = charDescent;
                    }
                    if (charHeight > segment.top) {
                        segment.top = charHeight;
                    }
                } else {
                    if (segment.type != EpubCharType.DIGIT) {
                        list.add(segment);
                        segment = new Segment();
                        segment.type = EpubCharType.DIGIT;
                        segment.addChar(ch, i);
                        segment.bottom = charDescent;
                        segment.top = charHeight;

                    } else {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth > maxWidth) {
                            list.add(segment);
                            segment = new Segment();
                            segment.type = EpubCharType.DIGIT;
                            segment.addChar(ch, i);
                            segment.bottom = charDescent;
                            segment.top = charHeight;

                        } else {
                            segment.addChar(ch, i);
                            if (charDescent > segment.bottom) {
                                segment.bottom = charDescent;
                            }
                            if (charHeight > segment.top) {
                                segment.top = charHeight;
                            }
                        }
                    }
                }
            } else if (ch.kind == ElementKind.PUNCTUATION) {
                if (segment == null) {
                    segment = new Segment();
                    segment.type = EpubCharType.PUNCTUATION;
                    segment.addChar(ch, i);
                    segment.bottom = charDescent;
                    segment.top = charHeight;
                } else {
                    // A comma or period between two digits joins the number, as in 1,000 or 3.14.
                    // This must be tested before the trailing case below, or the number would
                    // close early.
                    boolean append = false;
                    if (segment.type == EpubCharType.DIGIT
                            && (ch.ch == '，' || ch.ch == ',' || ch.ch == '.')
                            && i < endCharIndex
                            && paragraph.getChar(i + 1).isDigit()) {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth <= maxWidth) {
                            segment.addChar(ch, i);
                            if (charDescent > segment.bottom) {
                                segment.bottom = charDescent;
                            }
                            if (charHeight > segment.top) {
                                segment.top = charHeight;
                            }
                            append = true;
                        }
                    }
                    if (!append) {
                        // Punctuation right after the last digit of a number attaches to it, so it
                        // cannot be left to start a line.
                        if (segment.type == EpubCharType.DIGIT
                                && (i == endCharIndex || (i < endCharIndex && !paragraph
                                .getChar(i + 1).isDigit()))) {
                            float segWidth = segment.width;
                            float maxWidth = 0;
                            if (list.size() == 0) {
                                maxWidth = n - firstLineIndent;
                            } else {
                                maxWidth = n;
                            }
                            if (segWidth + ch.charWidth <= maxWidth) {
                                segment.addChar(ch, i);
                                if (charDescent > segment.bottom) {
                                    segment.bottom = charDescent;
                                }
                                if (charHeight > segment.top) {
                                    segment.top = charHeight;
                                }
                                append = true;
                            }
                        }
                    }
                    if (append) {
                        continue;
                    }
                    // A right single quote or period followed by a letter stays inside the English
                    // word.
                    if (segment.type == EpubCharType.ENGLISH
                            && (ch.ch == '\u2019' || ch.ch == '.') && i < endCharIndex
                            && paragraph.getChar(i + 1).isEnglish()) {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth <= maxWidth) {
                            segment.addChar(ch, i);
                            if (charDescent > segment.bottom) {
                                segment.bottom = charDescent;
                            }
                            if (charHeight > segment.top) {
                                segment.top = charHeight;
                            }
                            append = true;
                        }
                    }

                    if (append) {
                        continue;
                    }
                    // Punctuation after the last letter of a word trails that word.
                    if (segment.type == EpubCharType.ENGLISH
                            && (i == endCharIndex || (i < endCharIndex && !paragraph
                            .getChar(i + 1).isEnglish()))) {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth <= maxWidth) {
                            segment.addChar(ch, i);
                            if (charDescent > segment.bottom) {
                                segment.bottom = charDescent;
                            }
                            if (charHeight > segment.top) {
                                segment.top = charHeight;
                            }
                            append = true;
                        }
                    }
                    if (append) {
                        continue;
                    }
                    // Punctuation after ordinary text joins that segment as long as the segment
                    // fits in one line.
                    if (segment.type == EpubCharType.NORMAL) {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth <= maxWidth) {
                            segment.addChar(ch, i);
                            if (charDescent > segment.bottom) {
                                segment.bottom = charDescent;
                            }
                            if (charHeight > segment.top) {
                                segment.top = charHeight;
                            }
                            append = true;
                        }
                    }
                    if (append) {
                        continue;
                    }

                    // Otherwise the punctuation starts its own segment. This happens after another
                    // punctuation or an opening mark, or when the width cap is reached.
                    list.add(segment);
                    segment = new Segment();
                    segment.type = EpubCharType.PUNCTUATION;
                    segment.addChar(ch, i);
                    segment.bottom = charDescent;
                    segment.top = charHeight;

                }
            } else if (ch.kind == ElementKind.LEFT_PUNCTUATION) {
                // An opening mark always starts a new segment so that it can bind to the character
                // after it.
                if (segment == null) {
                    segment = new Segment();
                    segment.type = EpubCharType.LEFT_PUNCTUATION;
                    segment.addChar(ch, i);
                    segment.bottom = charDescent;
                    segment.top = charHeight;
                } else {
                    list.add(segment);
                    segment = new Segment();
                    segment.type = EpubCharType.LEFT_PUNCTUATION;
                    segment.addChar(ch, i);
                    segment.bottom = charDescent;
                    segment.top = charHeight;
                }
            } else {
                if (segment == null) {
                    segment = new Segment();
                    segment.type = EpubCharType.NORMAL;
                    segment.addChar(ch, i);
                    segment.bottom = charDescent;
                    segment.top = charHeight;
                } else {
                    boolean append = false;
                    // An apostrophe or hyphen with a letter after it stays inside the English
                    // word.
                    if (segment.type == EpubCharType.ENGLISH
                            && (ch.ch == '\'' || ch.ch == '-') && i < endCharIndex
                            && paragraph.getChar(i + 1).isEnglish()) {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth <= maxWidth) {
                            segment.addChar(ch, i);
                            if (charDescent > segment.bottom) {
                                segment.bottom = charDescent;
                            }
                            if (charHeight > segment.top) {
                                segment.top = charHeight;
                            }
                            append = true;
                        }
                    }

                    if (append) {
                        continue;
                    }

                    if (segment.type == EpubCharType.LEFT_PUNCTUATION) {
                        segment.type = EpubCharType.NORMAL;
                        segment.addChar(ch, i);
                        if (charDescent > segment.bottom) {
                            segment.bottom = charDescent;
                        }
                        if (charHeight > segment.top) {
                            segment.top = charHeight;
                        }
                    } else {
                        list.add(segment);
                        segment = new Segment();
                        segment.type = EpubCharType.NORMAL;
                        segment.addChar(ch, i);
                        segment.bottom = charDescent;
                        segment.top = charHeight;

                    }
                }
            }
        }
        // The last segment is still open when the loop ends and must be added here.
        if (segment != null) {
            list.add(segment);
        }

        // 按可用宽度将片段排成行
        int segmentsCount = list.size();
        int startSegIndex = 0, endSegIndex;
        float addedImageHeight = 0;
        for (int ki = 0; ki < segmentsCount; ++ki) {
            segment = list.get(ki);
            float maxWidth = 0;

            // While the lines placed so far are shorter than the image, each line gives up
            // picHorizontal of width to it.
            if (picW > 0
                    && addedImageHeight < picH) {
                maxWidth = n - picHorizontal;
            } else {
                maxWidth = n;
            }

            // alw starts at firstLineIndent, so the first line's overflow test already counts the
            // indent.
            if ((alw + segment.width) > maxWidth) {
                // A punctuation segment that overflows would start the next line. Up to three
                // preceding segments are pulled down with it so the line break falls before them
                // instead.
                if (segment.type == EpubCharType.PUNCTUATION) {
                    // 避免标点出现在行首：把前面的片段一起移到下一行
                    float pw = 0;
                    float returnedAlw = alw;
                    boolean returned = false;
                    int pi = ki - 1;
                    int count = 0;
                    while (pi >= 0 && count < 3) {
                        Segment previous = list.get(pi);
                        pw += previous.width;
                        if (previous.type != EpubCharType.PUNCTUATION) {
                            // With ki == 1 the only earlier segment is index 0. Moving it would
                            // leave the current line empty and endSegIndex at -1, so nothing is
                            // pulled back.
                            if (ki != 1) {
                                maxWidth = 0;
                                if (picW > 0
                                        && addedImageHeight < picH) {
                                    maxWidth = n - picHorizontal;
                                } else {
                                    maxWidth = n;
                                }
                                // Pull back only if the moved segments plus the punctuation fit on
                                // one line. Otherwise the punctuation alone starts the next line.
                                if ((pw + segment.width) > maxWidth) {
                                    break;
                                }

                                returnedAlw = alw - pw;
                                returned = returnedAlw > 0 ? true : false;
                            }
                            break;
                        } else {
                            // After three consecutive punctuation segments the search stops and
                            // those three are moved regardless.
                            if (count == 2) {
                                returnedAlw = alw - pw;
                                returned = returnedAlw > 0 ? true : false;
                                break;
                            }
                            ++count;
                            --pi;
                        }
                    }
                    // When segments were pulled back, the line ends just before the first moved
                    // one at pi. alw drops by their width pw.
                    if (returned) {
                        endSegIndex = pi - 1;
                        alw = returnedAlw;
                    } else {
                        endSegIndex = ki - 1;
                    }
                } else if (segment.type == EpubCharType.ENGLISH) {
                    // 英文单词在允许的位置断开
                    float sw = 0;
                    // Room for a hyphen is reserved before measuring how many letters still fit on
                    // this line.
                    sw += hyphenWidth;
                    float tempAlw = alw + sw;
                    int l = 0;
                    int pos = 0;
                    for (l = 0; l < segment.endIndex
                            - segment.startIndex + 1; ++l) {
                        ch = paragraph.getChar(segment.startIndex
                                + l);
                        if (tempAlw + ch.charWidth > maxWidth) {
                            pos = l;
                            break;
                        } else {
                            tempAlw += ch.charWidth;
                        }
                    }
                    // pos stays 0 only if not even the first letter fits with the hyphen reserved.
                    // The whole word then moves to the next line.
                    if (pos == 0) {
                        endSegIndex = ki - 1;
                    } else {
                        StringBuffer sb = new StringBuffer();
                        for (int m = 0; m < segment.endIndex
                                - segment.startIndex + 1; ++m) {
                            sb.append(paragraph.getChar(
                                    segment.startIndex + m).ch);
                        }
                        BreakChecker checker = BreakCheckerProvider.getInstance()
                                .createChecker(sb.toString());
                        // segment1 keeps the first pos letters on this line and segment2 carries
                        // the rest down.
                        if (checker.canBreakAt(pos)) {
                            Segment segment1 = new Segment();
                            segment1.type = EpubCharType.ENGLISH;
                            for (int m = 0; m < pos; ++m) {
                                ch = paragraph.getChar(
                                        segment.startIndex + m);
                                segment1.addChar(ch, segment.startIndex + m);
                                if (ch.descent > segment1.bottom) {
                                    segment1.bottom = ch.descent;
                                }
                                if (ch.ascent > segment1.top) {
                                    segment1.top = ch.ascent;
                                }
                                if (m == pos - 1) {
                                    // If the break letter is already '-', no extra hyphen is
                                    // needed and its reserved width is given back. Otherwise the
                                    // letter is marked isSpaced and the reserved hyphenWidth stays
                                    // in the line width.
                                    if (ch.ch == '-') {
                                        tempAlw -= hyphenWidth;
                                    } else {
                                        ch.isSpaced = true;
                                    }
                                }
                            }
                            if (segment1.bottom > maxD) {
                                maxD = segment1.bottom;
                            }
                            if (segment1.top > maxA) {
                                maxA = segment1.top;
                            }

                            Segment segment2 = new Segment();
                            segment2.type = EpubCharType.ENGLISH;

                            for (int m = pos; m < segment.endIndex
                                    - segment.startIndex + 1; ++m) {
                                ch = paragraph.getChar(
                                        segment.startIndex + m);
                                segment2.addChar(ch, segment.startIndex + m);

                                if (ch.descent > segment2.bottom) {
                                    segment2.bottom = ch.descent;
                                }
                                if (ch.ascent > segment2.top) {
                                    segment2.top = ch.ascent;
                                }
                            }

                            // The list grows by one here, so segmentsCount must grow too or the
                            // last segment would never be placed. endSegIndex = ki makes segment2
                            // the first segment of the next line.
                            list.remove(ki);
                            list.add(ki, segment1);
                            list.add(ki + 1,
                                    segment2);
                            alw = tempAlw;
                            ++segmentsCount;
                            endSegIndex = ki;

                        } else {
                            // The break at pos is not allowed, so an earlier permitted position is
                            // used. The widths of the letters from that position up to l are
                            // removed from tempAlw because they move down as well.
                            pos = findPreviousBreak(checker, pos);
                            if (pos > 0) {
                                int kk = pos;
                                while (kk < l) {
                                    ch = paragraph.getChar(
                                            segment.startIndex + kk);
                                    tempAlw -= ch.charWidth;
                                    ++kk;
                                }
                                Segment segment1 = new Segment();
                                segment1.type = EpubCharType.ENGLISH;
                                for (kk = 0; kk < pos; ++kk) {
                                    ch = paragraph.getChar(
                                            segment.startIndex + kk);
                                    segment1.addChar(ch, segment.startIndex + kk);
                                    if (ch.descent > segment1.bottom) {
                                        segment1.bottom = ch.descent;
                                    }
                                    if (ch.ascent > segment1.top) {
                                        segment1.top = ch.ascent;
                                    }
                                    if (kk == pos - 1) {
                                        if (ch.ch == '-') {
                                            tempAlw -= hyphenWidth;
                                        } else {
                                            ch.isSpaced = true;
                                        }
                                    }
                                }
                                if (segment1.bottom > maxD) {
                                    maxD = segment1.bottom;
                                }
                                if (segment1.top > maxA) {
                                    maxA = segment1.top;
                                }

                                Segment segment2 = new Segment();
                                segment2.type = EpubCharType.ENGLISH;

                                for (kk = pos; kk < segment.endIndex
                                        - segment.startIndex + 1; ++kk) {
                                    ch = paragraph.getChar(
                                            segment.startIndex + kk);
                                    segment2.addChar(ch, segment.startIndex + kk);
                                    if (ch.descent > segment2.bottom) {
                                        segment2.bottom = ch.descent;
                                    }
                                    if (ch.ascent > segment2.top) {
                                        segment2.top = ch.ascent;
                                    }
                                }

                                list.remove(ki);
                                list.add(ki, segment1);
                                list.add(ki + 1,
                                        segment2);
                                alw = tempAlw;
                                ++segmentsCount;
                                endSegIndex = ki;
                            } else {
                                endSegIndex = ki - 1;
                            }

                        }
                    }
                } else {
                    endSegIndex = ki - 1;
                }
                // If the paragraph's line height exceeds the tallest segment, the difference is
                // split evenly above and below. For example, 40 and 30 give 5 each. Otherwise
                // halfLineSpace goes on each side.
                float above = 0, below = 0;
                if (firstLineSpace > maxA) {
                    above = below = (firstLineSpace - maxA) / 2;
                } else {
                    above = below = halfLineSpace;
                }

                LineInfo line = new LineInfo(
                        startCharIndex,
                        list.get(endSegIndex).endIndex,
                        parIndex,
                        paragraphEndSpace + paddingBottom + parFixSpace,
                        0, alw, maxA, maxD, below, above);
                // startCharIndex 0 marks the paragraph's first line, which alone gets the indent
                // and the top margin, padding and border.
                if (startCharIndex == 0) {
                    line.setTopLine(true);
                    line.leftPos += firstLineIndent;
                    line.rightPos -= firstLineIndent;
                    if (paragraph.getStartEndStyle(nightMode).hasMarginTop()) {
                        line.topExtra = paragraph.getStartEndStyle(nightMode)
                                .getMarginTop();
                    }
                    if (paragraph.getStartEndStyle(nightMode).hasPaddingTop()) {
                        line.topSpacing = paragraph.getStartEndStyle(nightMode)
                                .getPaddingTop();
                    }
                    if (paragraph.getStartEndStyle(nightMode).hasBorderTop()) {
                        line.topMargin = paragraph.getStartEndStyle(nightMode)
                                .getBorderTop();
                    }
                }
                if (picW > 0
                        && addedImageHeight < picH) {
                    maxWidth = n - picHorizontal;
                } else {
                    maxWidth = n;
                }

                // 两端对齐：把剩余宽度分配到各片段之后
                float extra = maxWidth - alw;
                EpubCharInfo firstChar = paragraph
                        .getChar(line.charStart);
                EpubCharInfo lastChar = paragraph
                        .getChar(line.charEnd);
                if (firstChar.ch == ' ') {
                    ++startSegIndex;
                    extra += firstChar.charWidth;
                    firstChar.charWidth = 0;
                }
                int lastSegmentIndex = endSegIndex;
                if (lastChar.ch == ' ') {
                    extra += lastChar.charWidth;
                    lastChar.charWidth = 0;
                    lastSegmentIndex = endSegIndex - 1;
                }

                // This is the number of gaps, not segments. For example, maxWidth 300, alw 280 and
                // five segments give 20 / 4 = 5 of spacing on the last char of each of the first
                // four segments.
                int segmentNumberWithoutBlank = lastSegmentIndex
                        - startSegIndex;
                if (segmentNumberWithoutBlank > 0) {
                    extra = extra / segmentNumberWithoutBlank;
                    for (int k = 0; k < segmentNumberWithoutBlank; ++k) {
                        segment = list.get(k + startSegIndex);
                        paragraph.getChar(segment.endIndex).spacing = extra;
                    }
                    line.rightPos += maxWidth - alw;
                }
                line.setChapter(chapter);
                paragraph.addLine(line);
                // Only lines that fall beside the image count toward its height. With picAlone
                // they are shifted right past the image.
                if (addedImageHeight < picH) {
                    if (picAlone) {
                        line.leftPos += picHorizontal;
                    }
                    addedImageHeight += (line.getTopHeight() + line.bottomPos
                            + line.getBottomHeight());
                }
                // Reset for the next line. ki = endSegIndex makes the loop's ++ki resume at the
                // first segment not yet placed, so pulled-back or split segments are measured
                // again.
                maxA = maxD = 0;
                segment = list.get(endSegIndex + 1);
                startCharIndex = segment.startIndex;
                startSegIndex = endSegIndex + 1;
                alw = 0;
                ki = endSegIndex;
            } else {
                if (segment.bottom > maxD) {
                    maxD = segment.bottom;
                }
                if (segment.top > maxA) {
                    maxA = segment.top;
                }
                alw += segment.width;
            }
        }
        // Whatever remains forms the paragraph's last line. It is never justified; only align 4 or
        // 1 moves it.
        if (alw > 0) {
            float above = 0, below = 0;
            if (firstLineSpace > maxA) {
                above = below = (firstLineSpace - maxA) / 2;
            } else {
                above = below = halfLineSpace;
            }

            LineInfo line = new LineInfo(startCharIndex,
                    endCharIndex, parIndex, paragraphEndSpace
                    + paddingBottom + parFixSpace, 0,
                    alw, maxA, maxD, below, above);

            line.setBottomLine(true);
            if (paragraph.getStartEndStyle(nightMode)
                    .hasMarginBottom()) {
                line.bottomExtra = paragraph.getStartEndStyle(nightMode)
                        .getMarginBottom();
            } else {
                // With no explicit bottom margin, paragraph kinds 31 to 36 fall back to
                // titleBottomSpace and all other kinds to paragraphBottomSpace.
                byte paragraphKind = paragraph.getKind();
                if (paragraphKind == 31
                        || paragraphKind == 32
                        || paragraphKind == 33
                        || paragraphKind == 34
                        || paragraphKind == 35
                        || paragraphKind == 36) {
                    line.bottomExtra = titleBottomSpace;
                } else {
                    line.bottomExtra = paragraphBottomSpace;
                }
            }

            if (paragraph.getStartEndStyle(nightMode)
                    .hasPaddingBottom()) {
                line.bottomSpacing = paragraph.getStartEndStyle(nightMode)
                        .getPaddingBottom();
            }
            if (paragraph.getStartEndStyle(nightMode).hasBorderBottom()) {
                line.bottomMargin = paragraph.getStartEndStyle(nightMode)
                        .getBorderBottom();
            }
            if (startCharIndex == 0) {
                line.setTopLine(true);
                line.leftPos += firstLineIndent;
                line.rightPos -= firstLineIndent;
                if (paragraph.getStartEndStyle(nightMode).hasMarginTop()) {
                    line.topExtra = paragraph.getStartEndStyle(nightMode)
                            .getMarginTop();
                }
                if (paragraph.getStartEndStyle(nightMode).hasPaddingTop()) {
                    line.topSpacing = paragraph.getStartEndStyle(nightMode)
                            .getPaddingTop();
                }
                if (paragraph.getStartEndStyle(nightMode).hasBorderTop()) {
                    line.topMargin = paragraph.getStartEndStyle(nightMode)
                            .getBorderTop();
                }
            }

            float maxWidth = 0;
            if (picW > 0
                    && addedImageHeight < picH) {
                maxWidth = n - picHorizontal;
            } else {
                maxWidth = n;
            }

            float extra = maxWidth - alw;
            EpubCharInfo firstChar = paragraph
                    .getChar(line.charStart);
            EpubCharInfo lastChar = paragraph
                    .getChar(line.charEnd);
            if (firstChar.ch == ' ') {
                extra += firstChar.charWidth;
                firstChar.charWidth = 0;
            }
            if (lastChar.ch == ' ') {
                extra += lastChar.charWidth;
                lastChar.charWidth = 0;
            }

            if (align == 4) {
                line.leftPos += extra;
            } else if (align == 1) {
                line.leftPos += extra / 2;
            }
            line.setChapter(chapter);
            paragraph.addLine(line);
            if (addedImageHeight < picH) {
                if (picAlone) {
                    line.leftPos += picHorizontal;
                }
                addedImageHeight += (line.getTopHeight() + line.bottomPos
                        + line.getBottomHeight());
            }
        }

        // 段落文字不足插图高度时，补足最后一行的下边距
        if (picW > 0
                && addedImageHeight < picH) {
            LineInfo lastLine = paragraph
                    .getLine(paragraph.getLineCount() - 1);
            lastLine.bottomExtra += picH - addedImageHeight;
        }
        // This records the image's horizontal footprint, its height, and how much of that height
        // the text lines covered.
        paragraph.setMetrics(picHorizontal, picH, addedImageHeight);
    }
	private static final String TAG = "PrisBookPageFactory";

	private int findPreviousBreak(BreakChecker checker, int index) {
		// Walks back from index - 1 and never tests position 0; returns 0 when no break is found.
		for (int i = index - 1; i > 0; i--) {
			if (checker.canBreakAt(i)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * True for text that starts with that one char or with "figure" in any case. Null gives false,
	 * and text shorter than six chars matches only by its first char.
	 */
	private boolean isFigureCaption(String text) {
		boolean result = false;
		if (text != null) {
			if (text.startsWith("\u56fe")) {
				result = true;
			} else if (text.length() >= 6 && text.substring(0, 6).equalsIgnoreCase("figure")) {
				result = true;
			}
		}
		return result;
	}

	private LineInfo createImageLine(Paragraph paragraph, float maxWidth, float maxHeight) {
		float[] size = getImageSize(paragraph.getSourceName(), maxWidth, maxHeight);
		float spaceAfter = paragraph.getStyle(nightMode).hasSpaceAfter() ? 0.0F + paragraph
			.getStyle(nightMode).getSpaceAfter() : 0.0F;
		float spaceBefore;
		if (paragraph.getStyle(nightMode).hasSpaceBefore()) {
			spaceBefore = paragraph.getStyle(nightMode).getSpaceBefore() + 0.0F;
		} else {
			spaceBefore = halfLineSpace + 0.0F;
		}
		// Space above the image comes from the style, then the line spacing; if that is zero, one
		// line height is used.
		float topSpace = spaceBefore == 0.0F ? lineHeight : spaceBefore;
		// an image that fills the whole page height gets no space above it
		float top = size[1] + padding * 2.0F == contentHeight ? 0.0F : topSpace;
		// The line's width and height include the padding on both sides.
		return new LineInfo(0, 0, 0, 0.0F, 0.0F, size[0] + padding * 2.0F, size[1] + padding
				* 2.0F, 0.0F, spaceAfter, top);
	}

	private float[] getImageSize(String path, float maxWidth, float maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bookData.loadBitmap(path, maxWidth, maxHeight, options);
		// Image pixels are scaled by screen density relative to 240 dpi. For example, at 480 dpi a
		// 300x200 image becomes 600x400.
		float density = context.getResources().getDisplayMetrics().densityDpi * 1.0F / 240.0F;
		float width = options.outWidth * density;
		float height = options.outHeight * density;
		float scaleX = width / maxWidth;
		float scaleY = height / maxHeight;
		// shrink to fit while keeping the aspect ratio
		if (!(scaleX > 1.0F) && !(scaleY > 1.0F)) {
			maxHeight = height;
			maxWidth = width;
		} else if (scaleX > scaleY) {
			maxHeight = height / scaleX;
		} else {
			maxWidth = width / scaleY;
		}
		return new float[] { maxWidth, maxHeight };
	}

	private Bitmap loadImage(String path, float maxWidth, float maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		return bookData.loadBitmap(path, maxWidth, maxHeight, options);
	}

	private Bitmap loadScaledImage(String path) {
		Bitmap bitmap = loadImage(path, viewWidth, viewHeight);
		// Returns null when the image cannot be decoded.
		return bitmap != null ? BitmapUtils.scaleDownBitmap(bitmap, viewWidth, viewHeight) : null;
	}

	private float getFontSize(TextStyle style) {
		float size;
		if (style.hasFontSize()) {
			Pair pair = style.getFontSizeValue();
			// px is absolute and em is relative to the base size; any other unit yields 0 and
			// falls through to the kind-based size. For example, with base 20, level 1 gives 14
			// and kind 6 gives 32.
			if (pair != null && (Float) pair.first > 0.0F) {
				if (((String) pair.second).equals("px")) {
					size = (Float) pair.first + fontSizeOffset;
				} else if (((String) pair.second).equals("em")) {
					size = (Float) pair.first * fontSize;
				} else {
					size = 0.0F;
				}
			} else {
				switch (style.getFontSizeLevel()) {
				case 1:
					size = fontSize - 6.0F;
					// Small levels never go below 1.
					if (size <= 0.0F) {
						size = 1.0F;
					}
					break;
				case 2:
					size = fontSize - 4.0F;
					if (size <= 0.0F) {
						size = 1.0F;
					}
					break;
				case 4:
					size = fontSize - 2.0F;
					if (size <= 0.0F) {
						size = 1.0F;
					}
					break;
				case 8:
					size = fontSize;
					break;
				case 16:
					size = fontSize + 2.0F;
					break;
				case 32:
					size = fontSize + 4.0F;
					break;
				case 64:
					size = fontSize + 6.0F;
					break;
				default:
					size = 0.0F;
					break;
				}
			}
		} else {
			size = 0.0F;
		}
		// no explicit size: derive it from the kind of the style
		if (size <= 0.0F) {
			switch (style.getKind()) {
			case 6:
				size = titleFontSize > 0 ? titleFontSize : fontSize * 1.6F;
				break;
			case 7:
				size = titleFontSize > 0 ? titleFontSize - 2.0F : fontSize * 1.3F;
				break;
			case 8:
				size = titleFontSize > 0 ? titleFontSize - 2.0F : fontSize * 1.1F;
				break;
			case 9:
			case 10:
			case 11:
				size = titleFontSize > 0 ? titleFontSize - 2.0F : fontSize * 1.1F;
				break;
			default:
				size = fontSize * 1.0F;
				break;
			}
		}
		return size;
	}

	private void updateFirstLineIndent(Paragraph paragraph) {
		// Kinds 0 and 15 with indent use the style's text indent, otherwise two widths of the
		// first char's font, otherwise two base font sizes. Kinds 31 to 36 only use an explicit
		// indent.
		switch (paragraph.getKind()) {
		case 0:
		case 15:
			if (paragraph.isVisible()) {
				TextStyle style = paragraph.getStyle(nightMode);
				if (style.hasTextIndent()) {
					firstLineIndent = style.getTextIndent();
					break;
				}
				EpubCharInfo firstChar = paragraph.getChar(0);
				if (firstChar != null && firstChar.getStyle(nightMode) != null) {
					firstLineIndent = getFontSize(firstChar.getStyle(nightMode)) * 2.0F;
					break;
				}
				firstLineIndent = fontSize * 2.0F;
				break;
			}
			firstLineIndent = 0.0F;
			break;
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36: {
			TextStyle style = paragraph.getStyle(nightMode);
			if (style.hasTextIndent()) {
				firstLineIndent = style.getTextIndent();
				break;
			}
			firstLineIndent = 0.0F;
			break;
		}
		case 38:
			firstLineIndent = 0.0F;
			break;
		default:
			firstLineIndent = 0.0F;
			break;
		}
	}

	@Override
	public void loadBookMarks() {
		// Created once, but loaded again on every call.
		if (paragraphCache == null) {
			paragraphCache = new AnnotationManager();
		}
		paragraphCache.load(context);
	}

	@Override
	public void reloadHighlights() {
		// Marks are cleared and fetched again for every chapter still in the cache.
		for (int i = 0; i < cachedChapterIds.size(); i++) {
			String title = cachedChapterIds.get(i);
			Chapter chapter = chapterCache.get(title);
			if (chapter != null) {
				chapter.clearHighlights();
				attachMarks(chapter);
			}
		}

		// Highlights were just rebuilt as new objects, so the selected one is rebound to its copy
		// on the left page. If no copy is found, the old object is kept.
		if (currentHighlight != null) {
			Highlight item = bookState.leftPage.findHighlight(currentHighlight);
			if (item != null) {
				currentHighlight = item;
			}
		}
	}

	/**
	 * 设置当前的阅读的位置
	 */
	@Override
	public void reloadPosition() {
		if (bookState.hasLeft()) {
			String chapterId = bookState.getLeftChapterTitle();
			// Read the position before the caches are cleared. The chapter is then loaded and laid
			// out again from scratch with the current parameters.
			int chapterIndex = bookState.getLeftChapterIndex();
			int paragraphIndex = bookState.leftPage.getFirstLine().paragraphIndex;
			int charIndex = bookState.leftPage.getFirstLine().charStart;

			chapterCache.clear();
			cachedChapterIds.clear();
			goToPosition(chapterId, chapterIndex, paragraphIndex, charIndex, false, true);
		}
	}

	void attachMarks(Chapter chapter) {
		final Highlight[] items = BookDao.resolveChapterHighlights(context, ServiceFacade
			.getInstance().getUserName(), BookSession.getInstance().getBookId(), chapter
			.getTitle(), chapter.getChapterIndex());
		if (items != null) {
			for (Highlight item : items) {
				chapter.addHighlight(item);
			}
		}
	}

	@Override
	public void goToNextChapter() {
		// Opens the chapter after the last one on the left page, at its start.
		final ChapterInfo page = bookData.getNextPage(bookState.getLeftLastChapterIndex());
		if (page != null) {
			goToPosition(page.author, page.chapterIndex, 0, 0, false, false);
		}
	}

	@Override
	public void goToPrevChapter() {
		// Opens the chapter before the first one on the left page, at its start.
		final ChapterInfo page = bookData.getPrevPage(bookState.getLeftChapterIndex());
		if (page != null) {
			goToPosition(page.author, page.chapterIndex, 0, 0, false, false);
		}
	}

	@Override
	public void goToHref(String href, int marker, boolean prefetch) {
		try {
			final ChapterInfo page = bookData.findPageByHref(href);
			if (page != null) {
				final String pTitle;
				// A '#' in the href splits off a fragment. For HTML, XHTML and XML books it is an
				// anchor resolved to a paragraph. For TXT it is parsed as a paragraph number, and
				// a non-number throws into the catch below, so nothing is shown.
				final int prefPos = page.title.indexOf('#');
				if (prefPos != -1)
					pTitle = page.title.substring(prefPos + 1);
				else
					pTitle = null;
				ChapterInfo page2 = bookData.resolveLink(page);
				if (page2 != null) {
					Chapter chapter = loadChapter(page2, prefetch, false);
					if (chapter != null) {
						if (prefetch) {
							List<Chapter> chapters = new ArrayList<Chapter>();
							chapters.add(chapter);
							cacheChapters(chapters);
						}
						int paragraphIndex = 0;
						// Non-text chapters always open at paragraph 0.
						if (chapter.getStatus() != 0) {
						} else if (pTitle != null) {
							if (BookSession.getInstance().getMimeType().equals(MimeType.HTML)
									|| BookSession.getInstance().getMimeType().equals(MimeType.XHTML)
									|| BookSession.getInstance().getFallbackMimeType()
											.equals(MimeType.HTML)
									|| BookSession.getInstance().getFallbackMimeType()
											.equals(MimeType.XML)) {
								paragraphIndex = chapter.findParagraphIndex(pTitle);
							} else if (BookSession.getInstance().getMimeType()
									.equals(MimeType.TXT)
									|| BookSession.getInstance().getFallbackMimeType()
											.equals(MimeType.TXT)) {
								paragraphIndex = Integer.parseInt(pTitle);
							}
						}
						updateSpread(chapter, paragraphIndex, 0, prefetch);
					}
				}
			}
		} catch (Exception e) {
			Logger.d(TAG, "goToChapter error : " + e.getMessage());
		}
	}

	@Override
	public void goToChapter(String pageId, boolean prefetch) {
		try {
			final ChapterInfo pageInfo = bookData.getPageByName(pageId);
			if (pageInfo != null) {
				Chapter chapter = loadChapter(pageInfo, prefetch, false);
				if (chapter != null) {
					if (prefetch) {
						List<Chapter> chapters = new ArrayList<Chapter>();
						chapters.add(chapter);
						cacheChapters(chapters);
					}
					int paragraphIndex = 0;
					if (chapter.getStatus() != 0) {
					}
					updateSpread(chapter, paragraphIndex, 0, prefetch);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "goToChapter error : " + e.getMessage());
		}
	}

	@Override
	public void goToPosition(String chapterTitle, int chapterIndex, int paragraphIndex,
			int charIndex, boolean adjustChar, boolean prefetch) {
		try {
			final ChapterInfo page;
			// A negative chapterIndex means the chapter is looked up by its name instead.
			if (chapterIndex < 0) {
				page = bookData.getPageByName(chapterTitle);
			} else {
				page = bookData.getPageAt(chapterIndex);
			}
			Chapter chapter = loadChapter(page, prefetch, false);
			if (chapter != null) {
				if (prefetch) {
					List<Chapter> chapters = new ArrayList<Chapter>();
					chapters.add(chapter);
					cacheChapters(chapters);
				}

				if (chapter.getStatus() != 0) {
					paragraphIndex = 0;
					charIndex = 0;
				}
				// Here charIndex is a EpubCharInfo.index value. It is turned into the position of the
				// printable char carrying that index, and it stays as given if no such char
				// exists.
				if (adjustChar) {
					final Paragraph paragraph2 = chapter.getParagraph(paragraphIndex);
					for (int i = 0; i < paragraph2.getCharCountTotal(); i++) {
						EpubCharInfo charInfo = paragraph2.getChar(i);
						if (charInfo.isPrintable()) {
							if (charInfo.index == charIndex) {
								charIndex = i;
								break;
							}
						}
					}
				}
				updateSpread(chapter, paragraphIndex, charIndex, prefetch);
			}
		} catch (Exception e) {
			Logger.d(TAG, "goToBookMark error : " + e.getMessage());
		}
	}

	@Override
	public void goToPercentage(float percent, boolean preFetch) {
		try {
			if (bookType != 2) {
				// Map percent to a chapter and a fraction inside it. For example, 10 chapters at
				// 0.37 give chapter 3 at 0.7, so charIndex is 0.7 * (charCount - 1). At exactly
				// 1.0 the product equals the total, so it is pulled back to the last chapter.
				int pageIndex = (int) (bookData.getPageTotal() * percent);
				if (pageIndex == bookData.getPageTotal())
					--pageIndex;
				float pagePosition = bookData.getPageTotal() * percent - pageIndex;
				ChapterInfo page = bookData.getPageAt(pageIndex);
				if (page != null) {
					Chapter chapter = loadChapter(page, false, false);
					if (chapter != null) {
						int charIndex = (int) (pagePosition * (chapter.getCharCount() - 1));
						// At 100% the page is laid out to end on the last line of the last
						// paragraph, not at a char offset.
						if (percent == 1.0F) {
							int paragraphIndex = chapter.getParagraphCount() - 1;
							int lineIndex = chapter.getParagraph(paragraphIndex).getLineCount() - 1;
							findSectionByChapter(chapter, bookState.leftPage, paragraphIndex,
								lineIndex, contentHeight, bookData.getFormatVersion() == 0);
						} else if (charIndex > 0 && chapter.getStatus() == 0) {
							findSectionByOffset(chapter, bookState.leftPage, charIndex,
								contentHeight, bookData.getFormatVersion() == 0);
						} else {
							findSectionByPosition(chapter, bookState.leftPage, 0, 0,
								contentHeight, bookData.getFormatVersion() == 0);
						}

						// Both saved positions start from the newly laid out left page.
						leftPageInfo.leftPage.copyFrom(bookState.leftPage);
						endPosition.leftPage.copyFrom(bookState.leftPage);
						if (preFetch) {
							loadChapter(
								bookData.getNextPage(bookState.leftPage.getLastChapter()
										.getChapterIndex()), false, true);
							loadChapter(
								bookData.getPrevPage(bookState.leftPage.getFirstChapter()
										.getChapterIndex()), false, true);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.d(TAG, "goToPercentage error : " + e.getMessage());
		}
	}

	@Override
	public List<BookSearchResult> search(String term) {
		// The same list instance is cleared and refilled on each search, so a list returned
		// earlier changes too. Only text chapters are searched, and a chapter that fails is logged
		// and skipped.
		searchKeyword = term;
		if (searchResults == null)
			searchResults = new ArrayList<BookSearchResult>();
		else
			searchResults.clear();

		for (int i = 0; i < bookData.getPageTotal(); i++) {
			ChapterInfo pageInfo = bookData.getPageAt(i);
			if (pageInfo != null) {
				try {
					Chapter chapter = loadChapter(pageInfo, false);
					if (chapter != null && chapter.getStatus() == 0) {
						collectSearchHits(chapter, term);
					}
				} catch (Exception e) {
					Logger.d(TAG, "search chapter = " + pageInfo.author + " error = "
							+ e.getMessage());
				}
			}
		}
		return searchResults;
	}

	@Override
	public String getSearchKeyword() {
		return searchKeyword;
	}

    @Override
    public String getCurrentTocChapterId() {
        String id = null;
        try {
            ChapterInfo item = bookData.getPageByName(bookState.getLeftChapterTitle());
            // The chapter is resolved from the section that contains the first paragraph of the
            // left page. Any failure returns null here, -1 in getCurrentTocChapterIndex, and null in
            // getCurrentTocChapterTitle.
            ChapterInfo info = bookData.formatPage(item, bookState.leftPage.getFirstChapter(),
                    Integer.valueOf(bookState.leftPage.getFirstLine().paragraphIndex));
            if (info != null) {
                id = info.author;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

	@Override
	public List<BookSearchResult> getSearchResults() {
		return searchResults;
	}

	@Override
	public void goToSearchResult(int index) {
		// An out-of-range index clears the selected hit. The page opens at the excerpt start, so
		// the hit appears with its leading context.
		if (index >= 0 && index < searchResults.size()) {
			currentSearchResult = searchResults.get(index);
			pageNumber = 0;
			goToPosition(currentSearchResult.chapterTitle, currentSearchResult.chapterIndex,
				currentSearchResult.paragraphIndex, currentSearchResult.offset, false, false);
		} else {
			currentSearchResult = null;
			pageNumber = 0;
		}
	}

	private void collectSearchHits(Chapter chapter, String term) {
		for (int i = 0; i < chapter.getParagraphCount(); i++) {
			Paragraph paragraph = chapter.getParagraph(i);
			if (paragraph.getText() == null)
				continue;
			int idx1, idx2 = 0, idx3 = 0;
			EpubCharInfo charinfo = null;
			for (int j = 0; j < paragraph.getCharCountTotal(); j++) {
				idx1 = 0;
				idx2 = idx3 = j;
				// Match the term char by char and skip non-printable chars in the paragraph, so a
				// hit can span hidden chars. idx3 keeps the first matched position and idx2 the
				// last, both inclusive.
				while (idx1 < term.length()) {
					while (idx2 < paragraph.getCharCountTotal()) {
						charinfo = paragraph.getChar(idx2);
						if (charinfo != null) {
							if (charinfo.isPrintable()) {
								break;
							}
						}
						idx2++;
					}
					if ((charinfo != null) && (term.charAt(idx1) == charinfo.ch)) {
						if (idx1 == 0) {
							idx3 = idx2;
						}
						if (idx1 == term.length() - 1) {
							BookSearchResult item = new BookSearchResult();
							item.chapterTitle = chapter.getTitle();
							item.chapterIndex = chapter.getChapterIndex();
							item.paragraphIndex = i;
							item.startOffset = idx3;
							item.endOffset = idx2;
							// The excerpt runs about 10 chars before and 20 after the hit, clamped
							// to the paragraph. For example, startChar 4 gives excerptStart 0, and
							// endChar 50 in a 60-char paragraph gives excerptEnd 59.
							item.offset = item.startOffset >= 10 ? (item.startOffset - 10) : 0;
							item.excerptEnd = paragraph.getCharCountTotal() - item.endOffset > 20 ? (item.endOffset + 20) : (paragraph
								.getCharCountTotal() - 1);
							item.content = paragraph.getTextRange(item.offset, item.excerptEnd);
							item.ratio = getPageProgress(chapter, i, item.offset);
							searchResults.add(item);
							break;
						}
					} else {
						break;
					}
					++idx1;
					++idx2;
				}
			}
		}
	}

	private void drawSearchHighlight(Canvas canvas, EpubPageInfo page,
			int pageType) {
		if (currentSearchResult != null) {
			float offsetX = 0.0F;
			// The search highlight is dropped once pageNumber reaches 2 in either direction.
			if (Math.abs(pageNumber) >= 2) {
				currentSearchResult = null;
				pageNumber = 0;
				return;
			}
			List<LineInfo> list = page.getLinesAt(currentSearchResult);
			if (list != null) {
				switch (pageType) {
				case 0:
					offsetX = contentLeft;
					break;
				case 1:
					offsetX = contentLeft;
					break;
				case 2:
					// pageType 2 is the right column, which starts past half the view plus the
					// gap.
					offsetX = viewWidth / 2 + columnGap;
					break;
				}
				Path path = new Path();
				for (int i = 0; i < list.size(); i++) {
					LineInfo lineInfo = list.get(i);
					final Paragraph paragraph = lineInfo.chapter
						.getParagraph(currentSearchResult.paragraphIndex);
					float left = offsetX + lineInfo.leftPos;
					float right = left + lineInfo.rightPos;
					float top = 1 + lineInfo.topPos;
					float bottom = top + lineInfo.bottomPos - 1;
					// 左端调整
					if (currentSearchResult.startOffset > lineInfo.charStart) {
						for (int k = 0; k < currentSearchResult.startOffset
								- lineInfo.charStart; k++) {
							EpubCharInfo charInfo = paragraph
								.getChar(lineInfo.charStart + k);
							left += charInfo.charWidth + charInfo.spacing;
						}
					}
					// 右端调整
					if (currentSearchResult.endOffset < lineInfo.charEnd) {
						// Trim the right edge back from the line's last char to endChar. Each
						// char's spacing is removed, the width of every char after endChar is
						// removed, and if the line's last char is marked isSpaced the hyphen width
						// is removed as well.
						for (int k = currentSearchResult.endOffset - lineInfo.charStart; k <= lineInfo.charEnd
								- lineInfo.charStart; k++) {
							EpubCharInfo charInfo = paragraph
								.getChar(lineInfo.charStart + k);
							right -= charInfo.spacing;
							if (k != currentSearchResult.endOffset - lineInfo.charStart) {
								right -= charInfo.charWidth;
							}
							if (k == lineInfo.charEnd - lineInfo.charStart
									&& charInfo.isSpaced) {
								right -= hyphenWidth;
							}
						}
					}

					path.moveTo(left, top);
					path.lineTo(right, top);
					path.lineTo(right, bottom);
					path.lineTo(left, bottom);
					path.close();
					highlightPaint.setColor(currentStyle);
					canvas.drawPath(path, highlightPaint);
					path.reset();
				}
			}
		}
	}

	private void drawBookNameLinks(Canvas canvas, EpubPageInfo page,
			int pageType) {
		// Rects are cleared on every draw, so only book names on the current page stay registered.
		bookNameCache.clearRects();
		List<BookNameRange> list = page.getBookNames();
		if (list != null) {
			boolean hadNote = false;
			for (BookNameRange name : list) {
				if (name.hasTarget) {
					drawBookNameLink(canvas, page, name,
						pageType);
					hadNote = true;
				}
			}
			// The show event fires at most once per draw.
			if (hadNote) {
				EventTracker.trackBookTextLinksShow();
			}
		}
	}

	private void drawBookNameLink(Canvas canvas, EpubPageInfo page, BookNameRange name,
			int pageType) {
		float offsetX = 0.0F;
		switch (pageType) {
		case 0:
			offsetX = contentLeft;
			break;
		case 1:
			offsetX = contentLeft;
			break;
		case 2:
			offsetX = viewWidth / 2 + columnGap;
			break;
		}
		List<LineInfo> list = page.getLinesInBookName(name);
		boolean first = true;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				LineInfo lineInfo = list.get(i);
				final Paragraph paragraph = lineInfo.chapter
					.getParagraph(lineInfo.paragraphIndex);
				// Paragraphs of kind 10 get no note rect.
				if (paragraph.getKind() == 10) {
					continue;
				}
				float left = offsetX + lineInfo.leftPos;
				float right = left + lineInfo.rightPos;
				float top = 1 + lineInfo.topPos;
				float bottom = top + lineInfo.bottomPos - 1;
				// 左端调整
				if (name.startOffset > lineInfo.charStart) {
					for (int k = 0; k < name.startOffset - lineInfo.charStart; k++) {
						EpubCharInfo charInfo = paragraph.getChar(lineInfo.charStart + k);
						left += charInfo.charWidth + charInfo.spacing;
					}
				}
				// 右端调整
				if (name.endOffset < lineInfo.charEnd) {
					for (int k = name.endOffset - lineInfo.charStart; k <= lineInfo.charEnd
							- lineInfo.charStart; k++) {
						EpubCharInfo charInfo = paragraph.getChar(lineInfo.charStart + k);
						right -= charInfo.spacing;
						if (k != name.endOffset - lineInfo.charStart) {
							right -= charInfo.charWidth;
						}
						if (k == lineInfo.charEnd - lineInfo.charStart && charInfo.isSpaced) {
							right -= hyphenWidth;
						}
					}
				}
				// Only on the first line, the chars from startOffset to endOffset are marked as
				// a book-name link.
				if (first) {
					first = false;
					for (int k = name.startOffset; k <= name.endOffset; ++k) {
						EpubCharInfo charInfo = paragraph.getChar(k);
						if (charInfo != null)
							charInfo.inBookNameLink = true;
					}
				}
				RectF rect = new RectF(left, top, right, bottom);
				// Each line of a note gets its own rect under the same id.
				bookNameCache.putRectName(rect, name.bookName);
			}
		}
	}
	private String chapterName;
	private float topMargin;
	private List<Highlight> highlightItem;
	// 2 means a two-page spread layout

	@Override
	public Note getPageData() {
		Note note = null;
		try {
			if (bookState.hasLeft()) {
				note = new Note();
				note.chapterId = bookState.getLeftChapterTitle();
				note.chapterIndex = bookState.getLeftChapterIndex();
				note.paragraph = bookState.leftPage.getFirstLine().paragraphIndex;
				note.word = bookState.leftPage.getFirstLine().charStart;
				Paragraph para = bookState.leftPage.getFirstChapter()
						.getParagraph(note.paragraph);
				if (para.getKind() == 10
						|| para.getText() == null) {
					note.markText = "";
				} else {
					StringBuffer buffer = new StringBuffer();
					for (int i = bookState.leftPage.getFirstLine().charStart; i < bookState
							.leftPage.getFirstLine().charEnd + 1; i++) {
						EpubCharInfo info = para.getChar(i);
						if (info.isPrintable()) {
							buffer.append(info.ch);
						}
					}
					note.markText = buffer.toString();
				}
				note.createTime = System.currentTimeMillis();
				note.modificationTime = System.currentTimeMillis();
				note.percent = bookState.leftPage.getFirstProgress()
						/ bookData.getPageTotal();
			}
		} catch (Exception e) {
			note = null;
			e.printStackTrace();
		}
		return note;
	}

	@Override
	public boolean addBookMark() {
		if (bookType != 2) {
			if (bookState.hasLeft() && bookState.leftPage.getChapterStatus() == 0) {
				Note note = new Note();
				note.remark = TocCache.createHighlightFileName();
				note.style = "";
				note.chapterId = bookState.leftPage.getFirstChapter().getTitle();
				note.chapterIndex = bookState.leftPage.getFirstChapter()
						.getChapterIndex();
				note.paragraph = bookState.leftPage.getFirstLine().paragraphIndex;
				note.word = bookState.leftPage.getFirstLine().charStart;
				Paragraph para = bookState.leftPage.getFirstChapter()
						.getParagraph(bookState.leftPage.getFirstLine().paragraphIndex);
				if (para.getKind() == 10
						|| para.getKind() == 41
						|| para.getText() == null) {
					note.markText = "";
				} else {
					StringBuffer buffer = new StringBuffer();
					for (int i = bookState.leftPage.getFirstLine().charStart; i < bookState
							.leftPage.getFirstLine().charEnd + 1; i++) {
						EpubCharInfo info = para.getChar(i);
						if (info.isPrintable()) {
							buffer.append(info.ch);
						}
					}
					note.markText = buffer.toString();
				}
				note.createTime = System.currentTimeMillis();
				note.modificationTime = System.currentTimeMillis();
				note.percent = bookState.leftPage.getFirstProgress()
						/ bookData.getPageTotal();
				boolean isInsertSuccess = BookDao.insertBookmark(context,
						ServiceFacade.getInstance().getUserName(),
						BookSession.getInstance().getBookId(), note);
				if (isInsertSuccess) {
					this.paragraphCache.add(note);
				}
				return isInsertSuccess;
			}
		} else {
			if (bookState.hasLeft() && bookState.leftPage.getChapterStatus() == 0) {
				Note note = new Note();
				note.remark = TocCache.createHighlightFileName();
				note.style = "";
				note.chapterId = bookState.getLeftChapterTitle();
				note.chapterIndex = bookState.getLeftChapterIndex();
				note.paragraph = bookState.leftPage.getFirstLine().paragraphIndex;
				note.word = bookState.leftPage.getFirstLine().charStart;
				Paragraph para = bookState.leftPage.getFirstChapter()
						.getParagraph(bookState.leftPage.getFirstLine().paragraphIndex);
				if (para.getKind() == 10
						|| para.getText() == null) {
					note.markText = "";
				} else {
					StringBuffer buffer = new StringBuffer();
					for (int i = bookState.leftPage.getFirstLine().charStart; i < bookState
							.leftPage.getFirstLine().charEnd + 1; i++) {
						EpubCharInfo info = para.getChar(i);
						if (info.isPrintable()) {
							buffer.append(info.ch);
						}
					}
					note.markText = buffer.toString();
				}
				note.createTime = System.currentTimeMillis();
				note.modificationTime = System.currentTimeMillis();
				note.percent = bookState.leftPage.getFirstProgress()
						/ bookData.getPageTotal();
				boolean isInsertSuccess = BookDao.insertBookmark(context,
						ServiceFacade.getInstance().getUserName(),
						BookSession.getInstance().getBookId(), note);
				if (isInsertSuccess) {
					this.paragraphCache.add(note);
				}
				return isInsertSuccess;
			}
		}
		return false;
	}

	@Override
	public boolean removeBookMark() {
		boolean isRemoveSuccess1 = false;
		boolean isRemoveSuccess2 = false;
		if (bookType != 2) {
			if (bookState.hasLeft()) {
				isRemoveSuccess1 = BookDao.removeBookmarksInRange(context,
						ServiceFacade.getInstance().getUserName(), BookSession
								.getInstance().getBookId(), bookState.leftPage
								.getFirstChapter().getTitle(),
						bookState.leftPage.getFirstChapter().getChapterIndex(),
						bookState.leftPage.getFirstLine().paragraphIndex,
						bookState.leftPage.getFirstLine().charStart, bookState.leftPage.getLastLine().paragraphIndex,
						bookState.leftPage.getLastLine().charEnd);
				if (isRemoveSuccess1) {
					this.paragraphCache.removeAnnotations(bookState.leftPage.getFirstChapter().getTitle(),
							bookState.leftPage.getFirstChapter().getChapterIndex(),
							bookState.leftPage.getFirstLine().paragraphIndex, bookState.leftPage.getFirstLine().charStart,
							bookState.leftPage.getLastLine().paragraphIndex, bookState.leftPage.getLastLine().charEnd);
				}
			}
		} else {
			if (bookState.hasLeft()) {
				isRemoveSuccess1 = BookDao.removeBookmarksInRange(context,
						ServiceFacade.getInstance().getUserName(), BookSession
								.getInstance().getBookId(), bookState.getLeftChapterTitle(),
						bookState.getLeftChapterIndex(), bookState.leftPage.getFirstLine().paragraphIndex,
						bookState.leftPage.getFirstLine().charStart, bookState.leftPage.getLastLine().paragraphIndex,
						bookState.leftPage.getLastLine().charEnd);
				if (isRemoveSuccess1) {
					this.paragraphCache.removeAnnotations(bookState.getLeftChapterTitle(), bookState.getLeftChapterIndex(),
							bookState.leftPage.getFirstLine().paragraphIndex, bookState.leftPage.getFirstLine().charStart,
							bookState.leftPage.getLastLine().paragraphIndex, bookState.leftPage.getLastLine().charEnd);
				}
				if (bookState.rightPage.hasLines()) {
					isRemoveSuccess2 = BookDao
							.removeBookmarksInRange(
									context,
									ServiceFacade.getInstance()
											.getUserName(),
									BookSession.getInstance()
											.getBookId(),
									bookState.getRightChapterTitle(),
									bookState.getRightChapterIndex(),
									bookState.rightPage.getFirstLine().paragraphIndex,
									bookState.rightPage.getFirstLine().charStart,
									bookState.rightPage.getLastLine().paragraphIndex,
									bookState.rightPage.getLastLine().charEnd);
					if (isRemoveSuccess2) {
						this.paragraphCache.removeAnnotations(bookState.getRightChapterTitle(),
								bookState.getRightChapterIndex(), bookState.rightPage.getFirstLine().paragraphIndex,
								bookState.rightPage.getFirstLine().charStart, bookState.rightPage
										.getLastLine().paragraphIndex,
								bookState.rightPage.getLastLine().charEnd);
					}
				}
			}
		}
		return isRemoveSuccess1 || isRemoveSuccess2;

	}

	@Override
	public boolean hasBookMark() {
		return checkBookmarked(this.bookState);
	}

	private boolean checkBookmarked(EpubPageSpread spread) {
		boolean hasNote = false;
		if (bookType != 2) {
			if (spread.hasLeft()) {
				hasNote = this.paragraphCache.hasAnnotationAt(
						spread.leftPage.getFirstChapter().getTitle(),
						spread.leftPage.getFirstChapter().getChapterIndex(),
						spread.leftPage.getFirstLine().paragraphIndex,
						spread.leftPage.getFirstLine().charStart,
						spread.leftPage.getLastLine().paragraphIndex,
						spread.leftPage.getLastLine().charEnd);
			}
		} else {
			if (spread.hasLeft()) {
				hasNote = this.paragraphCache.hasAnnotationAt(spread.getLeftChapterTitle(), spread.getLeftChapterIndex(),
						spread.leftPage.getFirstLine().paragraphIndex,
						spread.leftPage.getFirstLine().charStart,
						spread.leftPage.getLastLine().paragraphIndex,
						spread.leftPage.getLastLine().charEnd);
				if (!hasNote && spread.rightPage.hasLines()) {
					hasNote = this.paragraphCache.hasAnnotationAt(spread.getRightChapterTitle(),
							spread.getRightChapterIndex(),
							spread.rightPage.getFirstLine().paragraphIndex,
							spread.rightPage.getFirstLine().charStart,
							spread.rightPage.getLastLine().paragraphIndex,
							spread.rightPage.getLastLine().charEnd);
				}
			}
		}
		return hasNote;
	}

	// Returns what was hit at (x, y): 0 comment mark, 1 picture, 2 embedded
	// reference, 3 kind-42 element, -1 nothing.
	@Override
	public int getTouchTypeAt(float x, float y) {
		int hitType = -1;
		float column = 0.0F;
		float height = 0.0F;
		List<LineInfo> lines = null;
		if (bookType != 2) {
			if (!bookState.leftPage.hasLines())
				return hitType;
			column = this.contentLeft;
			height = this.contentWidth;
			lines = bookState.leftPage.getLines();
		} else {
			if (!bookState.hasLeft())
				return hitType;
			EpubPageInfo prag = null;
			if (x < viewWidth / 2) {
				prag = bookState.leftPage;
				if (!prag.hasLines())
					return hitType;
				column = this.contentLeft;
			} else {
				prag = bookState.rightPage;
				if (!prag.hasLines())
					return hitType;
				column = viewWidth / 2 + columnGap;
			}
			height = (contentWidth - 2.0F * columnGap) / 2.0F;
			lines = prag.getLines();
		}
		layoutLines(lines);
		for (int i = 0; i < lines.size(); i++) {
			LineInfo pos = lines.get(i);
			Paragraph para = pos.chapter.getParagraph(pos.paragraphIndex);
			if (para.getKind() == 10) {
				RectF rect = new RectF();
				if (para.isHeading()) {
					return hitType;
				}
				float x0 = (height - pos.lineSpacing) / 2.0F
						+ (pos.leftPos + column);
				float y0 = pos.topPos;
				float x1 = x0 + pos.lineSpacing;
				float y1 = pos.topPos + pos.bottomPos > viewHeight - bottomInset ? viewHeight
						- bottomInset
						: pos.bottomPos + y0;
				rect.set(x0, y0, x1, y1);
				if (rect.contains(x, y)) {
					this.coverBitmap = bookData.loadCover(para.getCaption());
					selectedRect = new Rect((int) x0, (int) (padding + y0),
							(int) x1, (int) (y1 - padding));
					this.chapterName = para.getAnchor();
					this.selectedIsCover = para.isSelectedFlag();
					return 1;
				}
			}
			// picture attached to the paragraph, drawn on its top line
			if (para.getSourceName() != null && pos.isTopLine) {
				RectF rect = new RectF();
				float x0 = 0.0F;
				float y0 = 0.0F;
				TextStyle style = para.getStyle(nightMode);
				float w = para.getSpacing() - style.getLeftMargin()
						- style.getRightMargin() - style.getPaddingLeft()
						- style.getPaddingRight();
				float h = para.getHeight() - style.getTopMargin()
						- style.getBottomMargin() - style.getPaddingTop()
						- style.getPaddingBottom();
				if (style.getAlignment() == 1) {
					x0 = column + style.getLeftMargin() + style.getPaddingLeft();
					y0 = pos.topPos + style.getTopMargin()
							+ style.getPaddingTop();
				} else if (style.getAlignment() == 2) {
					x0 = column + pos.leftPos + pos.rightPos
							+ style.getLeftMargin() + style.getPaddingLeft();
					y0 = pos.topPos + style.getTopMargin()
							+ style.getPaddingTop();
				}
				float x1 = x0 + w;
				float y1 = y0 + h;
				rect.set(x0, y0, x1, y1);
				if (rect.contains(x, y)) {
					this.coverBitmap = bookData.loadCover(para.getSourceName());
					selectedRect = new Rect((int) x0, (int) y0, (int) x1,
							(int) y1);
					this.chapterName = "";
					this.selectedIsCover = false;
					return 1;
				}
			}
			if (para.getKind() == 42) {
				RectF rect = new RectF();
				float x0 = column + pos.leftPos;
				float x1 = x0 + pos.rightPos;
				float y0 = pos.topPos;
				float y1 = y0 + pos.bottomPos;
				rect.set(x0, y0, x1, y1);
				if (rect.contains(x, y)) {
					return 3;
				}
			}
			float xtmp = column + pos.leftPos;
			int cc = para.getCharCountTotal();
			for (int charIndex = pos.charStart; charIndex <= pos.charEnd
					&& charIndex < cc; charIndex++) {
				EpubCharInfo info = para.getChar(charIndex);
				if (info.isPrintable()) {
					if (info.isEmbedded) {
						RectF rect = new RectF();
						float x0 = xtmp;
						float x1 = x0 + info.charWidth;
						float y0 = pos.topPos;
						float y1 = pos.topPos + pos.bottomPos;
						rect.set(x0, y0, x1, y1);
						if (rect.contains(x, y)) {
							this.footerText = para.getImageRef(info.imageIndex);
							return 2;
						}
					}
					xtmp = xtmp + info.charWidth + info.spacing;
				} else {
					if (info.kind == ElementKind.COMMENT) {
						RectF rect = new RectF();
						float x0 = xtmp;
						float x1 = x0 + info.charWidth;
						float y0 = pos.topPos;
						float y1 = pos.topPos + pos.bottomPos;
						float add = context.getResources().getDimension(
								R.dimen.book__click_area_add);
						rect.set(x0 - add, y0 - add, x1 + add, y1 + add);
						if (rect.contains(x, y)) {
							commentText = para
									.getCommentAt(info.segmentIndex);
							commentRect = new Rect();
							int rectY = (int) ((pos.bottomPos - this.commentIcon
									.getHeight()) / 2.0F + y0);
							commentRect.set((int) x0, rectY, (int) x1, rectY
									+ this.commentIcon.getHeight());
							return 0;
						}
						xtmp = xtmp + info.charWidth + info.spacing;
					} else if (info.kind == ElementKind.IMAGE) {
						xtmp = xtmp + info.charWidth + info.spacing;
					}
				}
			}
		}
		return hitType;
	}

	@Override
	public String getTouchedNoteText() {
		return this.commentText;
	}

	@Override
	public String getTouchedLinkUrl() {
		return this.footerText;
	}

	@Override
	public Rect getTouchedNoteRect() {
		return this.commentRect;
	}

	@Override
	public Bitmap getTouchedImageBitmap() {
		return this.coverBitmap;
	}

	@Override
	public void clearTouchedImage() {
		this.coverBitmap = null;
		this.selectedRect = null;
		this.chapterName = null;
		this.selectedIsCover = false;
	}

	@Override
	public Rect getTouchedImageRect() {
		return this.selectedRect;
	}

	@Override
	public String getTouchedImageCaption() {
		return this.chapterName;
	}

	@Override
	public boolean isEmpty() {
		return this.selectedIsCover;
	}

	public float getProgressOf(EpubPageInfo page) {
		EpubPageInfo page2;
		if (page != null) {
			page2 = page;
		} else {
			page2 = bookState.leftPage;
		}
		if (!page2.hasLines()) {
			return 0.0F;
		}
		if (page2.getFirstChapter().getChapterIndex() == (bookData
				.getPageTotal() - 1) && page2.isAtEnd()) {
			return 1.0F;
		}
		float prog1 = 0.0F;
		float prog2 = page2.getFirstProgress();
		prog1 = (float) page2.getFirstChapter().getChapterIndex()
				/ bookData.getPageTotal();
		prog2 /= bookData.getPageTotal();
		return prog1 + prog2;
	}

	@Override
	public float getProgress() {
		return getProgressOf(null);
	}

	public float getPageProgress(Chapter chapter, int start, int end) {
		return ((float) chapter.getChapterIndex() / bookData.getPageTotal())
				+ (chapter.getProgress(start, end) / bookData.getPageTotal());
	}

	@Override
	public boolean isFirstPage() {
		return !bookState.hasLeft() || bookState.getLeftChapterIndex() == 0 && bookState.isLeftAtStart();
	}

	@Override
	public boolean isLastPage() {
		boolean flag = true;
		if (bookState.hasLeft()) {
			if (bookType != 2) {
				if (bookState.leftPage.getLastChapter().getChapterIndex() != (bookData
						.getPageTotal() - 1) || !bookState.leftPage.isAtEnd()) {
					flag = false;
				}
			} else {
				if (bookState.rightPage.hasLines()) {
					flag = bookState.getRightChapterIndex() == (bookData.getPageTotal() - 1)
							&& (bookState.isRightAtEnd());
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	private void updateSpread(Chapter chap, int page, int para, boolean keepPos)
			throws IOException {
		if (bookType != 2) {
			findSectionByPosition(chap, bookState.leftPage, page, para,
					contentHeight, bookData.getFormatVersion() == 0);
			leftPageInfo.leftPage.copyFrom(bookState.leftPage);
			endPosition.leftPage.copyFrom(bookState.leftPage);

			loadChapter(bookData.getNextPage(bookState.leftPage
					.getLastChapter().getChapterIndex()), keepPos, true);
			loadChapter(bookData.getPrevPage(bookState.leftPage
					.getFirstChapter().getChapterIndex()), keepPos, true);
		}
	}

	@Override
	public boolean drawPrevPage(Canvas canvas) {
		if (bookType != 2) {
			if (!leftPageInfo.leftPage.equals(bookState.leftPage)) {
				if (canvas != null) {
					Chapter chapter = leftPageInfo.leftPage.getFirstChapter();
					if (chapter != null && !chapter.isFinished()) {
						chapter.setStatus(8);
					}
					drawPageContent(canvas, leftPageInfo.leftPage, leftPageInfo);
				}
			} else {
				Chapter chapter = bookState.leftPage.getFirstChapter();
				if (bookState.leftPage.isAtStart()) {
					chapter = loadChapter(
							bookData.getPrevPage(chapter.getChapterIndex()),
							false, false);
					if (chapter == null) {
						return false;
					}
					leftPageInfo.leftPage.copyFrom(
							chapter.getPages().get(chapter.getPageCount() - 1));
				} else {
					leftPageInfo.leftPage.copyFrom(
							chapter.getPages()
									.get(bookState.leftPage.index - 1));
				}
				if (canvas != null) {
					if (chapter != null && !chapter.isFinished()) {
						chapter.setStatus(8);
					}
					drawPageContent(canvas, leftPageInfo.leftPage, leftPageInfo);
				}
			}
			loadChapter(
					bookData.getPrevPage(leftPageInfo.leftPage.getFirstChapter()
							.getChapterIndex()), false, true);
			return true;
		} else {
			return true;
		}
	}

	@Override
	public boolean turnToPrevPage() {
		if (bookType != 2) {
			if (bookState.leftPage.equals(leftPageInfo.leftPage)) {
				if (!drawPrevPage(null)) {
					return false;
				}
			}
			endPosition.leftPage.copyFrom(bookState.leftPage);
			bookState.leftPage.copyFrom(leftPageInfo.leftPage);
			if (currentSearchResult != null) {
				pageNumber--;
			}
			drawPrevPage(null);
			// chapter changed
			if (endPosition.getLeftChapterIndex() != bookState.getLeftChapterIndex()
					&& !isSpecialPageAt((float) (viewWidth / 2), (float) (viewHeight / 2))) {
				ActionTracker.logEvent(4107, BookSession.getInstance()
						.getBookId(), BookSession.getInstance()
						.buildChapterPath(bookState.getLeftChapterTitle()), String.valueOf(getProgress()));
				EventTracker.trackPoint("", BookSession.getInstance()
						.getBookId(), "", String.valueOf((int) (getProgress() * 100.0F)),
						BookSession.getInstance().buildChapterPath(bookState.getLeftChapterTitle()),
						BookSession.getInstance().isLoading() ? "" : "");
			}
			reportPageView();
			return true;
		} else {
			if (bookState.equals(leftPageInfo)) {
				if (!drawPrevPage(null)) {
					return false;
				}
			}
			endPosition.copyFrom(bookState);
			bookState.copyFrom(leftPageInfo);
			if (currentSearchResult != null) {
				pageNumber--;
			}
			drawPrevPage(null);
			if (!(endPosition.getLeftChapterTitle()
					.equalsIgnoreCase(bookState.getRightChapterTitle()))
					&& !isSpecialPageAt((float) (viewWidth * 3 / 4), (float) (viewHeight / 2))) {
				ActionTracker.logEvent(4107, BookSession.getInstance()
						.getBookId(), BookSession.getInstance()
						.buildChapterPath(bookState.getRightChapterTitle()), String.valueOf(getProgress()));
				EventTracker.trackPoint("", BookSession.getInstance()
						.getBookId(), "", String.valueOf((int) (getProgress() * 100.0F)),
						BookSession.getInstance().buildChapterPath(bookState.getLeftChapterTitle()),
						BookSession.getInstance().isLoading() ? "" : "");
			} else if (!bookState.isSameChapterAsRight()
					&& !isSpecialPageAt((float) (viewWidth / 4), (float) (viewHeight / 2))) {
				ActionTracker.logEvent(4107, BookSession.getInstance()
						.getBookId(), BookSession.getInstance()
						.buildChapterPath(bookState.getLeftChapterTitle()), String.valueOf(getProgress()));
				EventTracker.trackPoint("", BookSession.getInstance()
						.getBookId(), "", String.valueOf((int) (getProgress() * 100.0F)),
						BookSession.getInstance().buildChapterPath(bookState.getLeftChapterTitle()),
						BookSession.getInstance().isLoading() ? "" : "");
			}
			reportPageView();
			return true;
		}
	}

	private void reportPageView() {
		ActionTracker.logBookTurn();
		if (bookState != null) {
			EventTracker.trackPoint("", new String[]{});
		}
	}

	@Override
	public boolean drawNextPage(Canvas canvas) {
		if (bookType != 2) {
			if (!endPosition.leftPage.equals(bookState.leftPage)) {
				if (canvas != null) {
					Chapter chapter = endPosition.leftPage.getFirstChapter();
					if (chapter != null && !chapter.isFinished()) {
						chapter.setStatus(8);
					}
					drawPageContent(canvas, endPosition.leftPage, endPosition);
				}
			} else {
				Chapter chapter = bookState.leftPage.getLastChapter();
				if (bookState.leftPage.isAtEnd()) {
					chapter = loadChapter(
							bookData.getNextPage(chapter.getChapterIndex()),
							false, false);
					if (chapter == null) {
						return false;
					}
					endPosition.leftPage.copyFrom(
							chapter.getPages().get(0));
				} else {
					endPosition.leftPage.copyFrom(
							chapter.getPages()
									.get(bookState.leftPage.index + 1));
				}
				if (canvas != null) {
					if (chapter != null && !chapter.isFinished()) {
						chapter.setStatus(8);
					}
					drawPageContent(canvas, endPosition.leftPage, endPosition);
				}
			}
			loadChapter(
					bookData.getNextPage(endPosition.leftPage.getLastChapter()
							.getChapterIndex()), false, true);
			return true;
		} else {
			return true;
		}
	}

	@Override
	public boolean turnToNextPage() {
		if (bookType != 2) {
			if (bookState.leftPage.equals(endPosition.leftPage)) {
				if (!drawNextPage(null)) {
					return false;
				}
			}
			leftPageInfo.leftPage.copyFrom(bookState.leftPage);
			bookState.leftPage.copyFrom(endPosition.leftPage);
			if (currentSearchResult != null) {
				pageNumber++;
			}
			this.drawNextPage(null);
			// chapter changed
			if (leftPageInfo.getLeftChapterIndex() != bookState.getLeftChapterIndex()
					&& !isSpecialPageAt((float) (viewWidth / 2), (float) (viewHeight / 2))) {
				ActionTracker.logEvent(4107, BookSession.getInstance()
						.getBookId(), BookSession.getInstance()
						.buildChapterPath(bookState.getLeftChapterTitle()), String.valueOf(getProgress()));
				EventTracker.trackPoint("", BookSession.getInstance()
						.getBookId(), "", String.valueOf((int) (getProgress() * 100.0F)),
						BookSession.getInstance().buildChapterPath(bookState.getLeftChapterTitle()),
						BookSession.getInstance().isLoading() ? "" : "");
			}
			reportPageView();
			return true;
		} else {
			if (bookState.equals(endPosition)) {
				if (!drawNextPage(null)) {
					return false;
				}
			}
			leftPageInfo.copyFrom(bookState);
			bookState.copyFrom(endPosition);
			if (currentSearchResult != null) {
				pageNumber++;
			}
			this.drawNextPage(null);
			if (!(leftPageInfo.getRightChapterTitle()
					.equalsIgnoreCase(bookState.getLeftChapterTitle()))
					&& !isSpecialPageAt((float) (viewWidth / 4), (float) (viewHeight / 2))) {
				ActionTracker.logEvent(4107, BookSession.getInstance()
						.getBookId(), BookSession.getInstance()
						.buildChapterPath(bookState.getLeftChapterTitle()), String.valueOf(getProgress()));
				EventTracker.trackPoint("", BookSession.getInstance()
						.getBookId(), "", String.valueOf((int) (getProgress() * 100.0F)),
						BookSession.getInstance().buildChapterPath(bookState.getLeftChapterTitle()),
						BookSession.getInstance().isLoading() ? "" : "");
			} else if (!bookState.isSameChapterAsRight() && this.bookState.getRightChapterTitle() != null
					&& !isSpecialPageAt((float) (viewWidth * 3 / 4), (float) (viewHeight / 2))) {
				// 右侧指向不为空，使用右侧取值
				ActionTracker.logEvent(4107, BookSession.getInstance()
						.getBookId(), BookSession.getInstance()
						.buildChapterPath(bookState.getRightChapterTitle()), String.valueOf(getProgress()));
				EventTracker.trackPoint("", BookSession.getInstance()
						.getBookId(), "", String.valueOf((int) (getProgress() * 100.0F)),
						BookSession.getInstance().buildChapterPath(bookState.getLeftChapterTitle()),
						BookSession.getInstance().isLoading() ? "" : "");
			}
			reportPageView();
			return true;
		}
	}
    private float paragraphSpacing;
    private int currentTheme;
    private float textSize;

    void cacheChapter(Chapter chapter) {
        if (chapter != null) {
            chapterCache.put(chapter.getTitle(), chapter);
            cachedChapterIds.add(chapter.getTitle());
        }
    }

    private Chapter findCachedChapter(String idref) {
        if (idref == null) {
            return null;
        }
        return chapterCache.get(idref);
    }

    private void cacheChapters(List<Chapter> chapterList) {
        // The cache and the id list are both cleared first, so a null list leaves both empty.
        chapterCache.clear();
        cachedChapterIds.clear();

        if (chapterList != null) {
            for (Chapter chapter : chapterList) {
                cacheChapter(chapter);
            }
        }
    }

    /**
     * 根据章节引用加载章节，缓存中没有时同步加载，或交给异步任务加载
     *
     * @param item      章节引用
     * @param forceLoad 是否忽略缓存
     * @param async     是否异步加载
     * @return 已加载的章节，异步加载或出错时返回null
     */
    private Chapter loadChapter(ChapterInfo item, boolean forceLoad, boolean async) {
        if (item == null) {
            return null;
        }

        // forceLoad skips the cache lookup, so the chapter is always rebuilt or queued.
        Chapter chapter = forceLoad ? null : findCachedChapter(item.author);
        if (chapter == null) {
            try {
                if (async) {
                    // Keying the task by idref keeps repeated async requests for the same chapter
                    // from starting a second task while one is registered. The async path returns
                    // null.
                    if (!loadingTasks.containsKey(item.author)) {
                        final ChapterLoadTask task = new ChapterLoadTask(this);
                        task.execute(new ChapterInfo[]{item});
                        loadingTasks.put(item.author, task);
                    }
                } else {
                    // The steps must run in this order. Pagination relies on measured items, and
                    // marks and search results are attached to the paginated chapter before it is
                    // cached.
                    chapter = loadChapter(item, true);
                    measureItems(chapter);
                    paginate(chapter);
                    attachMarks(chapter);
                    updateChapterSearch(chapter);
                    cacheChapter(chapter);
                    loadingTasks.remove(item.author);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d("PrisBookPageFactory",
                        "loadChapter idref = " + item.author + " error : " + e.getMessage());
                chapter = null;
            }
        }
        return chapter;
    }

    /**
     * 根据上边距、行间距、段间距计算每行的起始纵坐标
     *
     * @param lines
     */
    private void layoutLines(List<LineInfo> lines) {
        int lineCount = lines.size();
        float curPos = 0.0f;
        for (int i = 0; i < lineCount; ++i) {
            LineInfo line = lines.get(i);
            // Lines of type-41 paragraphs get no spacing before or after, only their height.
            if (line.chapter.getParagraph(line.paragraphIndex).getKind() == 41) {
                float y = curPos > 0 ? line.bottomPos : 0.0f;
                curPos = y + curPos;
            } else {
                float y = (curPos > 0 ? line.getTopHeight() : line.getTopExtent()) + line.bottomPos;
                curPos = (i < lineCount - 1 ? line.getBottomHeight() : line.getBottomExtent()) + y + curPos;
            }
        }

        // 对齐上边距
        curPos = contentTop;
        // the first page of a chapter keeps firstPageTopPadding free above its first line
        if (lineCount > 0 && lines.get(0).paragraphIndex == 0 && lines.get(0).isTopLine) {
            curPos += firstPageTopPadding;
        }
        final float pageTop = curPos;
        for (int i = 0; i < lineCount; ++i) {
            LineInfo line = lines.get(i);
            if (line.chapter.getParagraph(line.paragraphIndex).getKind() == 41) {
                line.topPos = curPos;
                // A type-41 line placed while the position is still at contentTop does not advance
                // it, so such a line at the top of a page takes no height.
                curPos = curPos - pageTop > 0 ? line.bottomPos + 0.0f + curPos : curPos;
            } else {
                // Only the first line placed on the page, where the position still equals
                // contentTop, uses firstSpaceBefore. For example, with contentTop 40,
                // firstSpaceBefore 0, height 30 and spaceAfter 10, the first line gets top 40, and
                // a next line with spaceBefore 5 gets top 85.
                float y = curPos - pageTop == 0 ? curPos + line.getTopExtent() : curPos + line.getTopHeight();
                line.topPos = y;
                y += line.bottomPos;
                curPos = line.getBottomHeight() + y + 0.0f;
            }
        }
    }

    @Override
    public boolean isSpecialPageAt(float x, float y) {
        try {
            if (bookType != 2) {// 竖屏
                if (bookState.hasLeft()) {
                    return bookState.leftPage.getChapterStatus() != 0;
                }
            } else if (bookState.hasLeft()) {// 横屏
                // For bookType 2, the left half of the view belongs to the left page. A tap on the
                // right half reports false when the right page is empty.
                if (x < viewWidth / 2) {
                    return bookState.leftPage.getChapterStatus() != 0;
                }
                if (bookState.rightPage.hasLines()) {
                    return bookState.rightPage.getChapterStatus() != 0;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getCurrentTocChapterIndex() {
        int index = -1;
        try {
            ChapterInfo item = bookData.getPageByName(bookState.getLeftChapterTitle());
            ChapterInfo info = bookData.formatPage(item, bookState.leftPage.getFirstChapter(),
                    Integer.valueOf(bookState.leftPage.getFirstLine().paragraphIndex));
            if (info != null) {
                index = info.chapterIndex;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    @Override
    public String getCurrentTocChapterTitle() {
        String title = null;
        try {
            ChapterInfo item = bookData.getPageByName(bookState.getLeftChapterTitle());
            ChapterInfo info = bookData.formatPage(item, bookState.leftPage.getFirstChapter(),
                    Integer.valueOf(bookState.leftPage.getFirstLine().paragraphIndex));
            if (info != null) {
                title = info.title;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    public void drawCurrentPage(Canvas canvs) {
        try {
            Canvas c;
            // While selecting, the page is rendered offscreen into magnifierBitmap. That bitmap is
            // then copied to the screen and reused, scaled, inside the lens.
            if (isSelected && dirty) {
                c = new Canvas(magnifierBitmap);
                c.setDrawFilter(canvs.getDrawFilter());
            } else {
                canvs.setDrawFilter(canvs.getDrawFilter());
                c = canvs;
            }
            if (bookType != 2) {// 竖屏
                drawPageContent(c, bookState.leftPage, bookState);
            } else {// 横屏
                drawSpreadPage(c, bookState);
            }
            if (isSelected && dirty) {
                // 放大镜
                int radius = DensityUtil.dpToPx(context, 56.0f);
                clipPath.addCircle(radius, radius, radius, Path.Direction.CW);
                magnifierMatrix.setScale(1.1f, 1.1f);
                magnifierEdgePaint.setColor(context.getResources().getColor(
                        R.color.book_magnify_edge_color));
                magnifierEdgePaint.setAntiAlias(true);
                magnifierEdgePaint.setStyle(Paint.Style.STROKE);
                magnifierEdgePaint.setStrokeWidth(3.0f);
                magnifierEdgePaint.setAlpha(80);
                canvs.drawBitmap(magnifierBitmap, 0.0f, 0.0f, null);
                float topY = touchY - radius
                        - context.getResources().getDimension(R.dimen.book_magnify_margin_top);

                // If the lens would go past the top edge, it is moved down by twice the top margin
                // instead.
                if (topY <= 0) {
                    topY = touchY
                            - radius
                            + context.getResources().getDimension(
                            R.dimen.book_magnify_margin_top);
                }

                canvs.translate(touchX - radius
                                - context.getResources().getDimension(
                                R.dimen.book_magnify_margin_left),
                        topY);
                // The edge ring is drawn before clipping so it stays visible outside the clipped
                // lens area.
                canvs.drawCircle(radius, radius, radius + 2, magnifierEdgePaint);
                canvs.clipPath(clipPath);
                // This maps the touch point, scaled by 1.1, onto the lens centre (radius, radius).
                // For example, with touchX = 200 and radius = 150 the shift is 150 - 220 = -70, so
                // the scaled point 220 lands at 150. Without it the lens would show the wrong
                // area.
                canvs.translate(radius - touchX * 1.1f, radius - touchY * 1.1f);
                canvs.drawBitmap(magnifierBitmap, magnifierMatrix, null);
            }
        } catch (Exception e) {
            Logger.d("PrisBookPageFactory", "onDraw err = " + e.getMessage());
        }
    }

    // 绘制一页
    private void drawPageContent(Canvas c, EpubPageInfo page, EpubPageSpread pages) {
        if (c == null) {
            return;
        }
        // A null page falls back to the current left page and its pair.
        if (page == null) {
            page = bookState.leftPage;
            pages = bookState;
        }
        drawBackground(c);
        drawChapterLines(c, page, 0, contentLeft, contentWidth, pages);
        drawBookmarks(c);
    }

    // 横屏一屏绘制左右两页
    private void drawSpreadPage(Canvas c, EpubPageSpread pages) {
        if (c == null) {
            return;
        }
        if (pages == null) {
            pages = bookState;
        }
        drawBackground(c);
        // If the pair is not ready, only the background is drawn.
        if (pages.hasLeft()) {
            // Each column gets half of what remains after the gap. For example, contentWidth 1000
            // and columnGap 20 give columns of 480, with the right column starting at
            // contentLeft + 520.
            float columnWidth = (contentWidth - columnGap * 2.0f) / 2.0f;
            float critX = contentLeft;// 左列绘制的开始横坐标
            // Column index 1 is the left page and 2 is the right page. A single-page layout uses
            // 0.
            drawChapterLines(c, pages.leftPage, 1, critX, columnWidth, pages);// 绘制左边一列
            critX = contentLeft + columnWidth + columnGap * 2.0f;
            drawChapterLines(c, pages.rightPage, 2, critX, columnWidth, pages);// 绘制右边一列

            drawBookmarks(c);
        }
    }

    private void drawBackground(Canvas c) {
        if (c == null) {
            return;
        }
        c.drawColor(backgroundColor);// 绘制背景色

        // This draws only for bookType 2, and only when both drawables are present.
        if (bookType == 2 && leftEdgeDrawable != null && bottomIcon != null) { // 横屏时才绘制
            // The bounds extend half the intrinsic size each way from the view centre, so the icon
            // is drawn at its intrinsic size, centred. The width is kept at least 1 so the bounds
            // never collapse horizontally.
            int bookIconWidth = bottomIcon.getIntrinsicWidth() / 2;
            int bookIconHeight = bottomIcon.getIntrinsicHeight() / 2;
            if (bookIconWidth == 0) {
                bookIconWidth = 1;
            }
            // 在屏幕中间绘制图标
            bottomIcon.setBounds(viewWidth / 2 - bookIconWidth, viewHeight / 2 - bookIconHeight,
                    bookIconWidth + viewWidth / 2, bookIconHeight + viewHeight / 2);
            bottomIcon.draw(c);
        }
    }

    private void drawChapterLines(Canvas c, EpubPageInfo page, int columnIndex, float critX, float columnWidth,
                          EpubPageSpread pages) {
        if (!page.hasLines()) { // 若本页无数据，则直接返回
            return;
        }
        // Type 0 is a body page, type 4 goes to drawParagraphLines, and every other type is drawn
        // as a special page.
        if (page.getChapterStatus() == 0) { // 正文页
            final List<LineInfo> lines = page.getLines();
            if (lines == null || lines.size() <= 0) {
                return;
            }
            layoutLines(lines);
            // These layers are drawn before the glyph loop, so marks, highlights and notes end up
            // underneath the text.
            drawLineList(c, lines, columnIndex);
            drawLineList(c, lines, columnIndex, columnWidth, critX);
            drawMarkLayers(c, page, columnIndex);
            drawHighlightSpans(c, page, columnIndex);
            drawSearchHighlight(c, page, columnIndex);
            drawBookNameLinks(c, page, columnIndex);

            for (int lineIdx = 0; lineIdx < lines.size(); lineIdx++) {
                LineInfo line = lines.get(lineIdx);
                Paragraph p = line.chapter.getParagraph(line.paragraphIndex);
                switch (p.getKind()) {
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
                        if (line.bottomPos > 0) {
                            float startX = critX + line.leftPos;
                            float baseLine = line.topPos + line.bottomPos;
                            if (p.getBitmap() != null && line.isTopLine) {
                                drawBitmapBlock(c, critX, p, line);
                            }
                            // endChar is inclusive, hence the +1.
                            for (int i = 0; i < line.charEnd - line.charStart + 1; ++i) {
                                EpubCharInfo info = p.getChar(line.charStart + i);
                                if (info.isPrintable() && info.charWidth != 0) {
                                    // Marked characters are always underlined in blue. Overline
                                    // and strike-through are added only for flags 4 and 8.
                                    if (info.isEmbedded) {// 标记字符
                                        Paint textPaint = createPaint(info.getStyle(nightMode), info.isEnglish());
                                        textPaint.setColor(Color.BLUE);
                                        c.drawText(String.valueOf(info.ch), startX, baseLine - line.ascent,
                                                textPaint);
                                        if (info.isSpaced) {// 行尾连字符
                                            hyphenPaint.setColor(Color.BLUE);
                                            c.drawText("-", info.charWidth + startX, baseLine - line.ascent,
                                                    hyphenPaint);
                                            hyphenPaint.setColor(defaultTextColor);
                                        }
                                        float underlineY = line.topPos + line.bottomPos;
                                        // 下一个字符也是标记字符时，下划线连到下一个字符
                                        EpubCharInfo next = p.getChar(line.charStart + i + 1);
                                        // The line extends over the gap when the next character is
                                        // also marked, so a marked run shows one continuous
                                        // underline.
                                        if (next != null && next.isEmbedded) {
                                            c.drawLine(startX, underlineY, startX + info.charWidth + info.spacing, underlineY,
                                                    textPaint);// 画下划线
                                        } else {
                                            c.drawLine(startX, underlineY, startX + info.charWidth, underlineY,
                                                    textPaint);// 画下划线
                                        }
                                        // 4 上划线，8 删除线
                                        int flag = info.getStyle(nightMode).getTextDecoration();
                                        if (flag == 4) {
                                            underlineY = line.topPos;
                                        } else if (flag == 8) {
                                            underlineY = line.topPos + line.bottomPos / 2.0f;
                                        }
                                        if (flag == 4 || flag == 8) {
                                            Paint udlPaint = new Paint();
                                            udlPaint.setColor(Color.BLACK);
                                            EpubCharInfo nextCharInfo = p.getChar(line.charStart + i + 1);
                                            if (nextCharInfo != null
                                                    && nextCharInfo.getStyle(nightMode) != null
                                                    && nextCharInfo.getStyle(nightMode).getTextDecoration() == flag) {
                                                c.drawLine(startX, underlineY, startX + info.charWidth + info.spacing,
                                                        underlineY, udlPaint);
                                            } else {
                                                c.drawLine(startX, underlineY, startX + info.charWidth, underlineY,
                                                        udlPaint);
                                            }
                                        }
                                    } else {// 普通字符
                                        // The paint is shared through the cache. That is why a
                                        // book-name colour is applied temporarily and the old
                                        // colour is restored after the glyph is drawn.
                                        Paint textPaint = getCachedPaint(info.getStyle(nightMode), info.isEnglish());
                                        int oldColor = textPaint.getColor();
                                        // 搜索命中的字符换色
                                        if (info.inBookNameLink) {
                                            textPaint.setColor(nightMode ? context.getResources().getColor(
                                                    R.color.book_search_bookname_text_color_black) : context
                                                    .getResources().getColor(
                                                            R.color.book_search_bookname_text_color));
                                        }
                                        float charBottom = baseLine - line.ascent;
                                        // 上标、下标
                                        if (info.getStyle(nightMode).isSuperscript()) {
                                            // A superscript glyph sits on a baseline taken from
                                            // the top of the line plus its own height. A subscript
                                            // glyph is lowered by 20% of its height.
                                            charBottom = line.topPos + info.ascent - info.descent;
                                        } else if (info.getStyle(nightMode).isSubscript()) {
                                            charBottom += info.ascent * 0.2f;
                                        }
                                        c.drawText(String.valueOf(info.ch), startX, charBottom, textPaint);
                                        if (info.isSpaced) {// 行尾连字符
                                            c.drawText("-", info.charWidth + startX, charBottom, hyphenPaint);
                                        }
                                        if (info.inBookNameLink) {
                                            textPaint.setColor(oldColor);
                                        }

                                        // 2 下划线，4 上划线，8 删除线
                                        int flag = info.getStyle(nightMode).getTextDecoration();
                                        float lineY = 0.0f;
                                        if (flag == 2) {
                                            lineY = line.topPos + line.bottomPos;
                                        } else if (flag == 4) {
                                            lineY = line.topPos;
                                        } else if (flag == 8) {
                                            lineY = line.topPos + line.bottomPos / 2.0f;
                                        }
                                        if (flag == 2 || flag == 4 || flag == 8) {
                                            Paint udlPaint = new Paint();
                                            udlPaint.setColor(Color.BLACK);
                                            EpubCharInfo nextCharInfo = p.getChar(line.charStart + i + 1);
                                            if (nextCharInfo != null
                                                    && nextCharInfo.getStyle(nightMode) != null
                                                    && nextCharInfo.getStyle(nightMode).getTextDecoration() == flag) {
                                                c.drawLine(startX, lineY, startX + info.charWidth + info.spacing,
                                                        lineY, udlPaint);
                                            } else {
                                                c.drawLine(startX, lineY, startX + info.charWidth,
                                                        lineY, udlPaint);
                                            }
                                        }
                                    }
                                } else if (info.kind == ElementKind.COMMENT) {
                                    float y = line.topPos + (line.bottomPos - commentIcon.getHeight()) / 2.0f;
                                    c.drawBitmap(commentIcon, startX, y, null);
                                } else if (info.kind == ElementKind.IMAGE) {
                                    Bitmap b = loadImage(info.imageUrl, info.charWidth, info.ascent);
                                    TextStyle s = info.getStyle(false);
                                    float drawOffSetX = (s != null ? s.getMarginLeft() : 0.0f) + startX;
                                    // Centred images in layout mode 1 are centred across the whole
                                    // view, ignoring the left margin and the column start.
                                    if (s != null && s.isCentered() && p.getStartEndStyle(nightMode).getLayoutMode() == 1) {
                                        drawOffSetX = (viewWidth - info.charWidth) / 2.0f;
                                    }
                                    // Inline images are bottom-aligned to the line box.
                                    float drawOffSetY = line.topPos + line.bottomPos - info.ascent;
                                    if (b != null) {
                                        c.drawBitmap(b, drawOffSetX, drawOffSetY, null);
                                        c.drawRect(new RectF(drawOffSetX, drawOffSetY, b.getWidth() + drawOffSetX,
                                                        b.getHeight() + drawOffSetY),
                                                imageShadowPaint);
                                    }
                                }

                                // The position advances for every element, including zero-width
                                // and non-text ones. This keeps later characters aligned with the
                                // measured layout.
                                startX = startX + info.charWidth + info.spacing;
                            }

                            // 段首图标
                            if (p.getKind() == 38 && line.isTopLine) {
                                // The note icon sits two iconPadding widths left of where the line
                                // starts, centred vertically on the line.
                                float x = line.leftPos + critX - iconPadding * 2;
                                float y = (line.bottomPos - noteIcon.getHeight()) / 2.0f + line.topPos;
                                c.drawBitmap(noteIcon, x, y, null);
                            }
                        }
                        break;
                    case 10:
                        if (line.bottomPos > 0) {
                            if (!p.isHeading()) {// 普通图片
                                Matrix m = new Matrix();
                                float startY = line.topPos;
                                float startX = critX + line.leftPos;
                                float h = line.bottomPos;
                                // The drawable height is clipped so the image does not run into
                                // the bottom inset.
                                if (startY + h > viewHeight - bottomInset) {
                                    h = viewHeight - bottomInset - startY;
                                }
                                Bitmap bitmap = p.getBitmap();
                                // The bitmap is decoded lazily and stored on the paragraph, so
                                // later frames reuse it unless it has been recycled.
                                if (bitmap == null || bitmap.isRecycled()) { // 在画布绘制前加载并设置bitmap
                                    bitmap = loadImage(p.getSourceName(), line.rightPos - 2.0f * padding,
                                            line.bottomPos - 2.0f * padding);
                                    if (bitmap != null) {
                                        p.setBitmap(bitmap);
                                    }
                                }
                                if (bitmap != null) {
                                    // The image is scaled to fit the clipped height minus padding
                                    // on both sides, and its width follows the aspect ratio. For
                                    // example, with h = 400 and padding = 10, imageHeight is 380,
                                    // and a 760x1000 bitmap gets ratio 0.38 and width 288.8,
                                    // centred in the column.
                                    float imageHeight = h - 2.0f * padding;
                                    float ratio = imageHeight / bitmap.getHeight();
                                    line.imageWidth = bitmap.getWidth() * ratio;
                                    m.postScale(ratio, ratio);
                                    float imageX = startX + (columnWidth - line.imageWidth) / 2.0f;
                                    m.postTranslate(imageX, padding + startY);
                                    c.drawBitmap(bitmap, m, null);
                                    c.drawRect(new RectF(imageX, padding + startY, line.imageWidth + imageX + 1.0f,
                                            padding + startY + imageHeight + 1.0f), imageShadowPaint);
                                    // 图片边框
                                    drawRectFrame(c, imageX - padding, startY, line.imageWidth + 2.0f * padding,
                                            imageHeight + 2.0f * padding, padding + 1.0f);
                                }
                                break;
                            }
                            if (p.isFooter()) {// 铺满整屏的图
                                Bitmap bitmap = p.getBitmap();
                                if (bitmap == null || bitmap.isRecycled()) {
                                    Bitmap srcBitmap = bookData.loadCover(p.getSourceName());
                                    if (srcBitmap != null) {
                                        // A stretched full-page image is cropped to the view's
                                        // aspect ratio and then scaled to fill the view exactly.
                                        // Its size is kept on the line for later frames.
                                        bitmap = BitmapUtils.cropToRatio(srcBitmap, viewWidth, viewHeight, true);
                                        if (bitmap != null) {
                                            p.setBitmap(bitmap);
                                            // imageWidth and imageHeight are set only when the
                                            // bitmap is freshly built here. The scale below
                                            // divides by them.
                                            line.imageWidth = bitmap.getWidth();
                                            line.imageHeight = bitmap.getHeight();
                                        }
                                    }
                                }

                                if (bitmap != null) {
                                    Matrix m = new Matrix();
                                    m.postScale(viewWidth * 1.0f / line.imageWidth, viewHeight * 1.0f
                                            / line.imageHeight);
                                    c.drawBitmap(bitmap, m, null);
                                    c.drawRect(new RectF(0.0f, 0.0f, viewWidth + 1, viewHeight + 1),
                                            imageShadowPaint);
                                }
                                break;
                            }
                            // 按比例缩放后居中的整页图
                            Bitmap bitmap = p.getBitmap();
                            if (bitmap == null || bitmap.isRecycled()) {
                                Bitmap srcBitmap = bookData.loadCover(p.getSourceName());
                                if (srcBitmap != null) {
                                    // The scaling is integer arithmetic, truncated before it
                                    // becomes a float. For a 600x900 source on a 1080x1920 view,
                                    // dstHeight = 900*1080/600 = 1620, which is shorter than the
                                    // view, so the width fills and py later centres it at
                                    // (1920-1620)/2 = 150. For a 600x1200 source the result is
                                    // 2160, taller than the view, so the height is capped at 1920
                                    // and the width becomes 600*1920/1200 = 960, centred at px =
                                    // 60.
                                    float dstHeight = srcBitmap.getHeight() * viewWidth / srcBitmap.getWidth();
                                    float dstWidth;
                                    if (dstHeight == viewHeight) {
                                        dstWidth = viewWidth;
                                    } else if (dstHeight > viewHeight) {
                                        dstWidth = srcBitmap.getWidth() * viewHeight / srcBitmap.getHeight();
                                        dstHeight = viewHeight;
                                    } else {
                                        dstWidth = viewWidth;
                                    }

                                    bitmap = BitmapUtils.centerCropBitmap(srcBitmap, (int) dstWidth, (int) dstHeight);
                                    if (bitmap != null) {
                                        p.setBitmap(bitmap);
                                        line.imageWidth = dstWidth;
                                        line.imageHeight = dstHeight;
                                    }
                                }
                            }

                            if (bitmap != null) {
                                Matrix m = new Matrix();
                                float px = (viewWidth - line.imageWidth) / 2.0f;
                                float py = (viewHeight - line.imageHeight) / 2.0f;
                                m.postTranslate(px, py);
                                c.drawBitmap(bitmap, m, null);
                                c.drawRect(new RectF(px, py, line.imageWidth + px + 1.0f, line.imageHeight + py
                                        + 1.0f), imageShadowPaint);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            drawCursorHandles(c);
            // 状态栏信息
            LineInfo firstLine = lines.get(0);
            // The chapter name falls back to an empty string when the section cannot be resolved.
            String chapterName = "";
            try {
                ChapterInfo item = bookData.getPageByName(firstLine.chapter.getTitle());
                if (item != null) {
                    ChapterInfo info = bookData.formatPage(item, firstLine.chapter,
                            Integer.valueOf(firstLine.paragraphIndex));
                    if (info != null) {
                        chapterName = info.title;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                chapterName = "";
            }

            // 整页图片不绘制状态栏
            if (showStatusInfo && !firstLine.chapter.getParagraph(firstLine.paragraphIndex).isHeading()) {
                drawStatusBar(c, chapterName, page, columnIndex, pages);
            }
        } else if (page.getChapterStatus() == 4) {
            drawParagraphLines(c, page, columnIndex);
        } else { // 所有特殊页
            drawSpecialPage(c, page, columnIndex);
        }
    }
	/**
	 * left offset of the lines in the scroll layout
	 */
	
	/**
	 * selection color
	 */
	private int selectionColor;
	/**
	 * underline color
	 */
	private int underlineColor;
	
	/**
	 * draw paragraph of image block 
	 * @param startVal
	 * @param p
	 * @param item
	 */
	private void drawBitmapBlock(Canvas canvas, float startVal, Paragraph p, LineInfo item) {
		String url = p.getSourceName();
		TextStyle style = p.getStyle(this.nightMode);
		float textWidth = p.getSpacing()
			- style.getPaddingLeft() - style.getPaddingRight()
			- style.getMarginLeft() - style.getMarginRight();
		float textHeight = p.getHeight()
			- style.getPaddingTop() - style.getPaddingBottom()
			- style.getMarginTop() - style.getMarginBottom();
		Bitmap image = p.getBitmap();
		// The loaded bitmap is stored on the paragraph so later draws reuse it. A recycled one is
		// loaded again.
		if(null == image || image.isRecycled())
		{
		    image = loadImage(url, textWidth, textHeight);
	        if(image != null)
	            p.setBitmap(image);
		}
		
		if(image != null)
		{
		    Matrix m = new Matrix();
		    // The scale comes from height alone and is applied to both axes, so the image keeps
		    // its aspect ratio and fills the content height. Example: a 100-pixel-high image in a
		    // 250-high box scales by 2.5.
		    float scale = textHeight / image.getHeight();
		    m.postScale(scale, scale);
		    
			float imageY, imageX;
			switch(style.getAlignment())
			{
				// Alignment 1 anchors at the line start; alignment 2 shifts right by the line's
				// leftPos plus rightPos. Any other value draws at the canvas origin.
				case 1:
					imageX = startVal + style.getPaddingLeft() + style.getMarginLeft();
					imageY = item.topPos + style.getPaddingTop() + style.getMarginTop();
					break;
				case 2:
					imageX = startVal + item.leftPos + item.rightPos + style.getPaddingLeft() + style.getMarginLeft();
					imageY = item.topPos + style.getPaddingTop() + style.getMarginTop();
					break;
				default:
					imageY = 0.0f;
					imageX = 0.0f;
					break;
			}
			m.postTranslate(imageX, imageY);
			canvas.drawBitmap(image, m, null);
			canvas.drawRect(new RectF(imageX, imageY, 
		                    imageX + textWidth + 1, imageY + textHeight + 1), imageShadowPaint);
			// Frame thickness follows the top margin, falling back to padding when that is zero,
			// and the frame sits outside the image box. Example: stroke 4 around a 200 by 100 box
			// gives a 208 by 108 frame with bars 5 thick.
			float stroke = style.getMarginTop();
			if(stroke == 0)
			    stroke = padding;
			drawRectFrame(canvas, imageX - stroke, imageY - stroke, textWidth + 2*stroke, textHeight + 2*stroke, 1 + stroke);
		}
	}
	
	private void drawBookmarks(Canvas canvas)
    {
        final int len = bookmarkBounds.size();
        for(int i = 0; i < len; i++)
        {
            Rect bounds = bookmarkBounds.get(i);
            bookmarkDrawable.setBounds(bounds);
            bookmarkDrawable.draw(canvas);
        }
    }
	
	/**
	 * draw rectangle frame
	 * @param canvas
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param stroke
	 */
	private void drawRectFrame(Canvas canvas, float x, float y, float width, float height, float stroke) {
		Paint style = new Paint();
		style.setColor(imageFrameColor);
		canvas.drawRect(x, y, x + width, y + stroke, style);
		// Top and bottom bars span the full width, while the side bars run only between them, so
		// each corner is painted once. Example: height 100 and stroke 5 give side bars from y+5 to
		// y+95.
		canvas.drawRect(x, y + stroke, x + stroke, y + height - stroke, style);
		canvas.drawRect(x, y + height - stroke, x + width, y + height, style);
		canvas.drawRect(x + width - stroke, y + stroke, x + width, y + height - stroke, style);
	}
	
	
	/**
	 * draw watermark
	 * @param canvas
	 */
	private void drawWatermark(Canvas canvas) {
		// The watermark is drawn only on wide screens, in the top-right corner, inset by the
		// dimension margins.
		if ( BookSession.getInstance().isWideScreen() ) {
			int iconWidth = adDrawable.getIntrinsicWidth();
			int iconHeight = adDrawable.getIntrinsicHeight();
			int iconMarginTop = (int) context.getResources()
					.getDimension(R.dimen.book_pageview_watermark_margin_top);
			int iconMarginRight = (int) context.getResources().getDimension(
					R.dimen.book_pageview_watermark_margin_right);
			int cornerX = viewWidth - iconWidth - iconMarginRight;
			int cornerY = iconMarginTop;
			adDrawable.setBounds(cornerX, cornerY, cornerX + iconWidth , cornerY + iconHeight);
			adDrawable.draw(canvas);
		}
	}
	
	private void drawParagraphLines(Canvas canvas, EpubPageInfo page, int lineStyle)
	{
	    
        List<LineInfo> items = page.getLines();
        // The scroll band starts a quarter of the way down. viewHeight/4 is integer division, so
        // 1001 gives 250.
        float scollHeight = viewHeight/4;
        float ScrollWidth = viewWidth;
        // Band height is the top padding, one lineSpacing per gap, the bottom margin and all line
        // heights. Example: three 20-high lines with spacing 4, paddingTop 10 and bottomMargin 6
        // give 84.
        float textHeight = paddingTop + (items.size() - 1) * lineSpacing + bottomMargin;
        for(int i = 0; i < items.size(); i++)
            textHeight += items.get(i).bottomPos;
        
        Paint fill = new Paint();
        fill.setColor(titlePageBackgroundColor);
        canvas.drawRect(0, scollHeight, 0 + ScrollWidth, scollHeight + textHeight, fill);
        
        float startY = scollHeight + paddingTop;
        for(int i = 0; i < items.size(); i++)
        {
            LineInfo item = items.get(i);
            Paragraph paragraph = item.chapter.getParagraph(item.paragraphIndex);
            // Lines with no height are skipped and do not advance startY.
            if(item.bottomPos > 0)
            {
                float startVal = leftMargin + item.leftPos;
                float nextY = startY +item.bottomPos;
                // charStart is the line's first character index and charEnd its last, both
                // inclusive, so the line holds charEnd - charStart + 1 elements.
                for(int j = 0; j < item.charEnd - item.charStart + 1; j++)
                {
  
                    EpubCharInfo info = paragraph.getChar(item.charStart + j); 
                    if (info.isPrintable()) {
                    	Paint mTextPaint = getCachedPaint(info.getStyle(nightMode), info.isEnglish());
                        canvas.drawText(String.valueOf(info.ch), startVal, nextY - item.ascent, mTextPaint);
                        if(info.isSpaced)
                        {
                            // The hyphen is drawn directly after the character's glyph width.
                            canvas.drawText("-", info.charWidth + startVal, nextY - item.ascent, hyphenPaint);
                        }
                    } else if (info.kind == ElementKind.COMMENT) {
                        // Centres the comment icon in the line. Example: a 30-high line and a
                        // 20-high icon put it 5 below the line top.
                        float offsetY = nextY - item.bottomPos + (item.bottomPos - commentIcon.getHeight())/2;
                        canvas.drawBitmap(commentIcon, startVal, offsetY, null);
                    } else if (info.kind == ElementKind.IMAGE) {
                        Bitmap bitmap = loadImage(info.imageUrl, info.charWidth, info.ascent);
                        float imageY = nextY - info.ascent;
                        if (bitmap != null) {
                        	canvas.drawBitmap(bitmap, startVal, imageY, null);
                        }
                    }
                    // The pen advances by width plus spacing for every element, including comment
                    // markers and images.
                    startVal += info.charWidth + info.spacing;
                }
                startY = nextY + lineSpacing;
            }
        }   
    }
	
	/**
	 * draw status bar header
	 * @param canvas
	 * @param chapter
	 * @param position
	 * @param pageIndex
	 * @param pair
	 */
	private void drawStatusBar(Canvas canvas, String chapter,
            EpubPageInfo position, int pageIndex,
			EpubPageSpread pair) {
	    
        // draw battery
		int batteryFrameWidth = batteryFrame.getIntrinsicWidth();
		int batteryFrameHeight = batteryFrame.getIntrinsicHeight();
		int batteryFrameLeft = (int) (contentLeft);
		// Centres the battery frame in the bottom bar. Example: viewHeight 800, bottomInset 40 and
		// a 20-high frame give a top of 770, inside the 760-800 bar.
		int batteryFrameTop = (int) (viewHeight
				- (bottomInset + batteryFrameHeight) / 2);
		batteryFrame.setBounds(batteryFrameLeft, batteryFrameTop,
				batteryFrameLeft + batteryFrameWidth, batteryFrameTop
						+ batteryFrameHeight);
		batteryFrame.draw(canvas);

		int batteryFillLeft = batteryFrameLeft + DensityUtil.dpToPx(context, 1.0F);
		// Fill width is 21dp scaled by batteryLevel, so the fill stays empty until a level is set.
		// Example: level 0.5 at density 2 gives 21 pixels. The fill is inset 1dp from the frame's
		// left and top and is 2dp shorter than the frame.
		int batteryFillMaxWidth = (int)(DensityUtil.dpToPx(context, 21.0F) * this.batteryLevel);
		int batteryFillHeight = batteryFrameHeight;
		int batteryFillTop = batteryFrameTop + DensityUtil.dpToPx(context, 1.0F);
		batteryFillHeight = batteryFillHeight - DensityUtil.dpToPx(context, 2.0F);
		batteryFill.setBounds(batteryFillLeft, batteryFillTop, batteryFillLeft
				+ batteryFillMaxWidth, batteryFillTop + batteryFillHeight);
		batteryFill.draw(canvas);

		// Measured from the fill's 1dp-inset left edge, so the clock starts 6dp past the frame's
		// right edge.
		final int x0 = batteryFillLeft + batteryFrameWidth
				+ DensityUtil.dpToPx(context, 5.0F);
		this.headerPaint.setTextAlign(Paint.Align.LEFT);
		float y = viewHeight - (bottomInset - this.footerHeight)/2 - headerPaint.descent();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String time = format.format(new Date());
		canvas.drawText(time, x0, y, headerPaint);
		
		final int rightMargin = (int)(viewWidth - rightPadding);
		this.headerPaint.setTextAlign(Paint.Align.RIGHT);
		// The progress value is read as a fraction, so 0.1234 prints as "12.34%".
		String progress = String.format("%.2f%%", getProgressOf(position) * 100);
	    canvas.drawText(progress, rightMargin, y, headerPaint);
	  
	    // draw chapterName
		if(!position.isAtStart()) {
		    int startPos = (int)contentLeft;
			
			// A blank chapter name falls back to the book URL. With neither, no title is drawn,
			// and none is drawn while the position is at its start.
			if(chapter == null || chapter.trim().length() <= 0)
			{
			    if(BookSession.getInstance().getBookUrl() != null)
			        chapter = BookSession.getInstance().getBookUrl();
			    else
			        chapter = null;
			}
			if(chapter != null)
			{
			    headerPaint.setTextAlign(Paint.Align.LEFT);
			    float strLen = headerPaint.measureText(progress);
			    // The title is ellipsized to the width left after the progress text and a 2dp gap.
			    float width = this.contentWidth - strLen - DensityUtil.dpToPx(context, 2.0F);
			    chapter = (String)TextUtils.ellipsize(chapter, new TextPaint(headerPaint), width, TextUtils.TruncateAt.END);
			    canvas.drawText(chapter, contentLeft, this.contentTop - DensityUtil.dpToPx(context, 27.0F), headerPaint);
			}
		}
		
		// draw AD
        boolean showAd = adEnabled;
        if(showAd && checkBookmarked(pair))
        {
            int adItemWidth = adIcon.getIntrinsicWidth();
            int adItemHeight = adIcon.getIntrinsicHeight();
            int adItemRightPadding = (int) context.getResources().getDimension(R.dimen.book_mark_ad_little_draw_right_padding);
            int cornerX = viewWidth - adItemWidth - adItemRightPadding;
            int cornerY = 0 ;
            adIcon.setBounds(cornerX, cornerY, cornerX + adItemWidth, cornerY + adItemHeight);
            // adBounds keeps the icon's rectangle from the last draw.
            adBounds.set(cornerX, cornerY, cornerX + adItemWidth, cornerY + adItemHeight);
            adIcon.draw(canvas);

            // The ad event is sent on every status-bar draw that shows the icon while an ad item
            // is set.
            if (null != this.adItem) {
            	EventTracker.trackAdBookmarkS(adItem.getMainTitle(), false);	
            }
        }
        
        // draw watermark
        drawWatermark(canvas);
	}
	
	/**
	 * draw annotation layers, include highlight, underline, selection
	 * @param canvas
	 * @param position
	 * @param lineType
	 */
	private void drawMarkLayers(Canvas canvas, EpubPageInfo position, int lineType)
	{
	    // drawSpanRange only appends marker bounds, so the list is emptied before this page's
	    // spans are walked.
	    bookmarkBounds.clear();
		List<Highlight> marks = position.getHighlights();
		if(null != marks)
		{
			for(Highlight s: marks)
			{
				// The active highlight is skipped here. It is drawn once below, in the style
				// chosen by currentColorIndex and actionState.
				if(s != this.currentHighlight)
					drawSpanRange(canvas, position, s, false, false, lineType);
			}
		}
		if(this.currentHighlight != null)
		{
		    if(currentColorIndex == 1)
		    {
		        drawSpanRange(canvas, position, this.currentHighlight, false, true, lineType);
		    }
		    else if(currentColorIndex == 0 || currentColorIndex == 2)
		    {
                if(actionState == 1)
                    drawSpanRange(canvas, position, this.currentHighlight, false, true, lineType);
                else if(actionState == 2 || actionState == 0)
                {
                    // This method never changes isSelected, so the short vibration repeats on
                    // every draw while actionState is 0 and isSelected is false.
                    if(actionState == 0 && !isSelected)
                    {
                        vibrate();
                    }
                    drawSpanRange(canvas, position, this.currentHighlight, true, true, lineType);
                }
		    }
		}
	}

	private void drawHighlightSpans(Canvas canvas, EpubPageInfo position, int lineType)
    {
        if(null != this.highlightMark && position != null)
        {
            // draw highlight
            Highlight s = this.highlightMark;
            float startVal = 0;
            List<LineInfo> items = position.getLinesIn(s);
            if(null != items && items.size() > 0)
            {
                switch(lineType)
                {
                    case 0:
                        startVal = contentLeft;
                        break;
                    case 1:
                        startVal = contentLeft;
                        break;
                    case 2:
                        // lineTypes 0 and 1 start at the left content edge. lineType 2 is the
                        // right column of a two-column spread and starts columnGap past the
                        // middle.
                        startVal = viewWidth/2 + columnGap;
                        break;
                }
                for(int i = 0; i < items.size(); i++)
                {
                    LineInfo item = items.get(i);
                    Paragraph paragraph = item.chapter.getParagraph(item.paragraphIndex);

                    // Paragraphs of kind 10 get no highlight.
                    if(paragraph.getKind() != 10)
                    {
                        float leftPosition = startVal + item.leftPos;
                        float rightPosition = leftPosition + item.rightPos;
                        float upPosition = item.topPos;
                        float bottomPosition = upPosition + item.bottomPos;

                        if(s.beginParagraph == item.paragraphIndex && s.beginOffset > item.charStart)
                        {
                            for(int j = 0; j < s.beginOffset - item.charStart; j++)
                            {
                                EpubCharInfo ch = paragraph.getChar(item.charStart + j);
                                leftPosition += ch.charWidth + ch.spacing;
                            }
                        }
                        if(s.endParagraph == item.paragraphIndex && s.endOffset < item.charEnd)
                        {
                            // Trims the end of the bar. Every character from endOffset to the
                            // line's last one gives up its spacing, and all but the endOffset
                            // character also give up their width, so the bar stops right after the
                            // glyph at endOffset. Example: for line characters 0..9 and endOffset
                            // 6, the spacing of 6..9 and the widths of 7..9 are removed.
                            for(int j = s.endOffset - item.charStart; j <= item.charEnd - item.charStart; j++)
                            {
                                EpubCharInfo ch = paragraph.getChar(item.charStart + j);
                                rightPosition -= ch.spacing;
                                if(j != s.endOffset-item.charStart)
                                {
                                    rightPosition -= ch.charWidth;
                                }
                                if(j == item.charEnd-item.charStart && ch.isSpaced)
                                    rightPosition -= hyphenWidth;
                            }
                        }
                        this.highlightPaint.setColor(highlightColor);
                        canvas.drawRect(leftPosition, upPosition, rightPosition, bottomPosition, this.highlightPaint);
                    }
                }
            }
        }
    }
	
	/**
	 * vibrator controller method
	 */
	private void vibrate()
	{
		Vibrator vibator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		vibator.vibrate(20);
	}
	
	/**
	 * draw the span of Highlight object of current position
	 * @param canvas
	 * @param position
	 * @param s
	 * @param fill
	 * @param legencyMode
	 * @param lineType
	 */
	private void drawSpanRange(Canvas canvas, EpubPageInfo position, Highlight s, boolean fill, boolean legencyMode, int lineType)
	{
		if(null == s || position == null) return;
		float startVal = 0;
		int left = 0, right = 0;
		switch(lineType)
		{
			case 0:
			    if(fill)
			        selectionRects.clear();
			    startVal = contentLeft;
			    left = (int) (viewWidth - rightPadding/2 - bookmarkDrawable.getIntrinsicWidth()/2);
			    break;
			case 1:
			    if(fill)
		            selectionRects.clear();
				startVal = contentLeft;
				left = (int)(viewWidth/2 - columnGap/2 - bookmarkDrawable.getIntrinsicWidth()/2);
				break;
			// The right column does not clear selectionRects. On a two-column spread its
			// rectangles are appended after those collected for the left column (lineType 1).
			case 2:
				startVal = viewWidth/2 + columnGap;
				right = (int)(viewWidth - rightPadding/2 - bookmarkDrawable.getIntrinsicHeight()/2);
				break;
		}
		List<LineInfo> items = position.getLinesIn(s);
		if(null != items && items.size() > 0)
		{
		    Path path = new Path();
    		for(int i = 0; i < items.size(); i++)
    		{
    			LineInfo item = items.get(i);
    			Paragraph paragraph = item.chapter.getParagraph(item.paragraphIndex);
    			if(paragraph.getKind() != 10)
    			{
        			float leftPosition = startVal + item.leftPos;
        			float rightPosition = leftPosition + item.rightPos;
        			// The +1 and -1 cancel at the bottom. Example: topPos 100 and bottomPos 30
        			// give a box from 101 to 130, inset only at the top.
        			float topPosition = item.topPos + 1;
        			float bottomPosition = topPosition + item.bottomPos - 1;
        			
                    if(s.beginParagraph == item.paragraphIndex && s.beginOffset > item.charStart)
                    {
                        for(int j = 0; j < s.beginOffset - item.charStart; j++)
                        {
                            EpubCharInfo ch = paragraph.getChar(item.charStart + j);
                            leftPosition += ch.charWidth + ch.spacing;
                        }
                    }
                    if(s.endParagraph == item.paragraphIndex && s.endOffset < item.charEnd)
                    {
                        // Same end trim as in drawHighlightSpans. The character at endOffset keeps
                        // its glyph width, later ones lose width and spacing, and a trailing
                        // hyphen is dropped when the last character is hyphenated.
                        for(int j = s.endOffset - item.charStart; j <= item.charEnd - item.charStart; j++)
                        {
                            EpubCharInfo ch = paragraph.getChar(item.charStart + j);
                            rightPosition -= ch.spacing;
                            if(j != s.endOffset-item.charStart)
                                rightPosition -= ch.charWidth;
                            if(j == item.charEnd-item.charStart && ch.isSpaced)
                                rightPosition -= hyphenWidth;
                        }
                    }
                    
        			if(fill)
        			{
        			    this.highlightPaint.setColor(selectionColor);
        			    path.moveTo(leftPosition, topPosition);
        			    path.lineTo(rightPosition, topPosition);
        			    path.lineTo(rightPosition, bottomPosition);
        			    path.lineTo(leftPosition, bottomPosition);
                        path.close();
                        canvas.drawPath(path, this.highlightPaint);
                        // The path is reset after each line, so every line is filled as its own
                        // closed rectangle instead of accumulating into one path.
                        path.reset();
        			}
        			else
        			{
        			    byte kind = paragraph.getKind();
        			    // Underlines sit just below the line box and are lineHeightScale thick.
        			    // Paragraph kinds 41 and 39 get none.
        			    if(kind != 41 && kind != 39)
                        {
                            this.highlightPaint.setColor(underlineColor);
                            canvas.drawRect(leftPosition, bottomPosition, rightPosition, bottomPosition + lineHeightScale, this.highlightPaint);
                        }
        			}
        			if(legencyMode)
        			{
        			    RectF frame = new RectF(leftPosition, topPosition, rightPosition, bottomPosition);
        			    selectionRects.add(frame);
        			}
        			// The bookmark marker goes only after the last line, and only when that line
        			// reaches the span's end offset and the span carries mark text.
        			if(i == items.size() - 1 && item.paragraphIndex == s.endParagraph && item.charEnd >= s.endOffset)
			        {
        			    if(s.markText != null && s.markText.length() > 0)
		                {
		                    int xPos = (int) rightPosition;
		                    // The marker is vertically centred on the underline. Its rectangle
		                    // starts at the span's right edge and is one bookmark icon wide.
		                    int yPos = (int) (lineHeightScale/2 + bottomPosition - bookmarkDrawable.getIntrinsicHeight()/2);
		                    Rect frame = new Rect(xPos, yPos, (int)(rightPosition + bookmarkDrawable.getIntrinsicWidth()), (int)(bottomPosition + 2 + bookmarkDrawable.getIntrinsicHeight()/2));
		                    bookmarkBounds.add(frame);
		                }
			        }
    			}
    		}
    		if(fill && selectionRects.size() > 0)
    		{
    		    RectF firstRect = selectionRects.get(0);
    		    RectF lastRect = selectionRects.get(selectionRects.size() - 1);
    		    // Handles are placed only when the selection does not collapse: the first
    		    // rectangle's left edge must differ from the last one's right edge, or the two
    		    // must lie on different rows.
    		    if(firstRect.left != lastRect.right || firstRect.top != lastRect.top)
    		    {
    		        int width = leftHandle.getIntrinsicWidth();
    	            int height = leftHandle.getIntrinsicHeight();
    	            
    	            // The left handle is centred on the first rectangle's top-left corner, above
    	            // the text. The right handle hangs below the last rectangle's bottom-right
    	            // corner.
    	            leftHandle.setBounds((int)firstRect.left - width/2,(int)firstRect.top - height,(int)firstRect.left + width/2, (int)firstRect.top);
    	            rightHandle.setBounds((int)lastRect.right - width/2,(int)lastRect.bottom,(int)lastRect.right + width/2, (int)lastRect.bottom + height);
    		    }
    		}
		}
		else
		{
		    // When none of the span's lines are on this page, the handles get empty bounds, so
		    // drawCursorHandles paints nothing for them.
		    leftHandle.setBounds(0, 0, 0, 0);
		    rightHandle.setBounds(0, 0, 0, 0);
		}
	}

	private void drawCursorHandles(Canvas canvas)
    {
        // This is the same condition under which drawMarkLayers fills the active highlight, so
        // handles show only for a filled selection.
        if(this.currentHighlight != null && (currentColorIndex == 0 || currentColorIndex ==2) && actionState != 1)
        {
            if(showHeader)
                leftHandle.draw(canvas);
            if(showEndHandle)
                rightHandle.draw(canvas);
        }
    }
	
	/**
	 * draw line backgrounds and the page background image
	 * @param canvas
	 * @param items
	 * @param lineType
	 */
	private void drawLineList(Canvas canvas, List<LineInfo> items, int lineType)
	{
	    float startVal = 0;
        switch(lineType)
        {
            case 0:
                startVal = contentLeft;
                break;
            case 1:
                startVal = contentLeft;
                break;
            case 2:
                startVal = viewWidth/2 + columnGap;
                break;
        }
	    Paint fill = new Paint();
	    Vector<LineInfo> indexs = new Vector<LineInfo>();
	    Paragraph bgDrawer = null;
	    Bitmap bitmap = null;
	    for(int i = 0; i < items.size(); i++)
	    {
	        LineInfo item = items.get(i);
            Paragraph paragraph = item.chapter.getParagraph(item.paragraphIndex);
            // The page background image comes from the first paragraph with a non-empty label
            // whose image loads. It is cached on the paragraph and loaded again once recycled.
            if(bitmap == null && !TextUtils.isEmpty(paragraph.getLabel()))
            {
                Bitmap img = paragraph.getBackBitmap();
                if(null == img || img.isRecycled())
                {
                    img = loadScaledImage(paragraph.getLabel());
                    if(img != null)
                        paragraph.setBackBitmap(img);
                }
                if(img != null)
                    bitmap = img;
            }
            switch(paragraph.getKind())
            {
            case 0: 
            case 15: 
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36: 
            case 38:
                {
                    if(item.bottomPos > 0)
                    {
                        // Consecutive lines of one paragraph whose start/end style has a non-zero
                        // background are collected, so the block is drawn once. Other paragraphs
                        // get only their per-character backgrounds, drawn at once.
                        if(bgDrawer == null)
                        {
                            if(paragraph.getStartEndStyle(nightMode).hasBackground() && paragraph.getStartEndStyle(nightMode).getBackgroundColor() != 0)
                            {
                                indexs.add(item);
                                bgDrawer = paragraph;
                            }
                            else
                                drawElementBackground(startVal, paragraph, item, canvas, fill);
                        }
                        else if(paragraph != bgDrawer)
                        {
                            // A different paragraph ends the current group. The group's block
                            // background is drawn first, then the per-character backgrounds of its
                            // lines on top.
                            drawLineGroup(startVal, bgDrawer, items, indexs, canvas, fill);
                            for(int j = 0; j < indexs.size(); j++)
                            {
                                drawElementBackground(startVal, bgDrawer, indexs.get(j), canvas, fill);
                            }
                            bgDrawer = null;
                            indexs.removeAllElements();
                            if(paragraph.getStartEndStyle(nightMode).hasBackground() && paragraph.getStartEndStyle(nightMode).getBackgroundColor() != 0)
                            {
                                indexs.add(item);
                                bgDrawer = paragraph;
                            }
                            else
                                drawElementBackground(startVal, paragraph, item, canvas, fill);
                        }
                        else
                            indexs.add(item);
                    }
                }
                break;
            default : 
                break;
            }
	    }
	    // Flushes the group still open after the last line.
	    if(bgDrawer != null)
        {
            drawLineGroup(startVal, bgDrawer, items, indexs, canvas ,fill);
            for(int j = 0; j < indexs.size(); j++)
            {
                drawElementBackground(startVal, bgDrawer, indexs.get(j), canvas, fill);
            }
            indexs.removeAllElements();
        }
	    // Drawn after all line backgrounds, so it covers them wherever it is opaque.
	    if(bitmap != null)
        {
            Matrix m = new Matrix();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if(width > 0 && height > 0)
            {
                // Stretched to the whole view on each axis independently, so the aspect ratio is
                // not kept. Example: 400x300 on a 1080x1920 view scales by 2.7 and 6.4.
                float scalex = viewWidth * 1.f / width;
                float scaley = viewHeight * 1.f / height;
                m.postScale(scalex, scaley);
                canvas.drawBitmap(bitmap, m, null);
            }
        }
	}
	
	private void drawElementBackground(float startX, Paragraph p, LineInfo item, Canvas canvas, Paint fill)
    {
        float startVal = startX + item.leftPos;
        for(int i = 0; i < item.charEnd - item.charStart + 1; i++)
        {
            EpubCharInfo ch = p.getChar(item.charStart + i);
            if(ch.isPrintable())
            {
                int bg = ch.getStyle(nightMode).getBackgroundColor();
                if(bg != 0)
                {
                    fill.setColor(bg);
                    EpubCharInfo next = p.getChar(item.charStart + i + 1);
                    // A background run continues over the spacing only when the next character
                    // also has a background. Adjacent coloured characters join without gaps, and a
                    // run ends at the glyph edge. The next lookup can pass the line end, hence the
                    // null checks.
                    if(next == null || next.getStyle(nightMode) == null || next.getStyle(nightMode).getBackgroundColor() == 0)
                    {
                        float right = startVal + ch.charWidth;
                        canvas.drawRect(startVal, item.topPos, right, item.topPos + item.bottomPos, fill);
                    }
                    else
                    {
                        float right = startVal + ch.charWidth + ch.spacing;
                        canvas.drawRect(startVal, item.topPos, right, item.topPos + item.bottomPos, fill);
                    }
                }
            }
            // Every element advances the pen, printable or not, to stay in step with the layout
            // widths.
            startVal += ch.charWidth + ch.spacing;
        }
    }
    private float headerHeight;
    private boolean endHandleActive;
    
    /**
     * Fills the background behind a group of lines. The top edge takes in the padding only when
     * the first line starts the paragraph, and the bottom edge only when the last line ends it.
     * The left inset comes from the top spacing, as in drawLineList.
     */
    private void drawLineGroup(float contentLeft, Paragraph paragraph, List<LineInfo> lines, Vector<LineInfo> currentLineGroup, Canvas g, Paint paint) {
        LineInfo beginLine = currentLineGroup.firstElement();
        LineInfo endLine = currentLineGroup.lastElement();
        float left = contentLeft + (paragraph.getStartEndStyle(nightMode).hasTopSpacing()?paragraph.getStartEndStyle(nightMode).getTopSpacing():0);
        
        left += paragraph.getStartEndStyle(nightMode).hasLeftBorder()?paragraph.getStartEndStyle(nightMode).getLeftBorderWidth():0;
        float top = beginLine.isTopLine?lines.indexOf(beginLine)==0?paragraph.getStartEndStyle(nightMode).hasTopBorder()?beginLine.topPos - beginLine.bottomHeight - beginLine.topSpacing:beginLine.topPos - beginLine.bottomHeight - beginLine.topSpacing:beginLine.topPos - beginLine.bottomHeight - beginLine.topSpacing:lines.indexOf(beginLine)==0?beginLine.topPos - beginLine.bottomHeight:beginLine.topPos - beginLine.bottomHeight;
        float right = contentLeft+ contentWidth - (paragraph.getStartEndStyle(nightMode).hasBottomSpacing()?paragraph.getStartEndStyle(nightMode).getBottomSpacing():0) - (paragraph.getStartEndStyle(nightMode).hasRightBorder()?paragraph.getStartEndStyle(nightMode).getRightBorderWidth():0);
        float bottom = endLine.isBottomLine?lines.indexOf(endLine)==lines.size()-1?paragraph.getStartEndStyle(nightMode).hasTopBorder()?endLine.topPos + endLine.bottomPos + endLine.topHeight + endLine.bottomSpacing:endLine.topPos + endLine.bottomPos + endLine.topHeight + endLine.bottomSpacing:endLine.topPos + endLine.bottomPos + endLine.topHeight + endLine.bottomSpacing:lines.indexOf(endLine)==lines.size()-1?endLine.topPos + endLine.bottomPos + endLine.topHeight:endLine.topPos + endLine.bottomPos + endLine.topHeight;        
        paint.setColor(paragraph.getStartEndStyle(nightMode).getBackgroundColor());
        g.drawRect(left, top, right, bottom, paint);
    }
    
    private void drawLineList(Canvas g, List<LineInfo> lineList, int pageWidthState,
            float width, float left) {
        float contentLeft = 0;
        // 0 and 1 use the configured left margin. 2 puts the lines in the right column, columnGap
        // past the integer half of the view. Any other value leaves the origin at 0.
        switch (pageWidthState) {
        case 0:
            contentLeft = this.contentLeft;
            break;
        case 1:
            contentLeft = this.contentLeft;
            break;
        case 2:
            contentLeft = this.viewWidth / 2 + columnGap;
            break;
        }
        Paint paint = new Paint();
        Paragraph beginP = null;
        LineInfo beginLine = null;
        LineInfo endLine = null;
        Paragraph endP = null;
        LineInfo beginLine2 = null;
        LineInfo endLine2 = null;
        for (int i = 0; i < lineList.size(); i++) {
            LineInfo line = lineList.get(i);
            Paragraph paragraph = line.chapter.getParagraph(line.paragraphIndex);
            switch (paragraph.getKind()) {
            // paragraphs whose borders span the whole column width
            case 0:
            case 15:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
                if (line.bottomPos > 0) {
                    // The style's top and bottom spacing serve here as left and right insets. With
                    // contentLeft 20, width 600 and insets 10 and 15, a horizontal border runs
                    // from x 30 to x 615.
                    float leftSpacing = paragraph.getStartEndStyle(nightMode).hasTopSpacing()?paragraph.getStartEndStyle(nightMode).getTopSpacing():0;
                    float rightSpacing = paragraph.getStartEndStyle(nightMode).hasBottomSpacing()?paragraph.getStartEndStyle(nightMode).getBottomSpacing():0;
                    
                    if (line.isTopLine && paragraph.getStartEndStyle(nightMode).hasTopBorder()) {
                        float left2 = contentLeft + leftSpacing;
                        // The top border sits directly above the first line's top padding and
                        // space above.
                        float top = line.topPos - line.bottomHeight - line.topSpacing - line.topMargin;
                        float heigth = line.topMargin;
                        paint.setColor(paragraph.getStartEndStyle(nightMode).getTopBorderColor());
                        this.drawStyledBorder(g, paint, new RectF(left2, top, left2 + width - leftSpacing - rightSpacing, top + heigth), 0, paragraph.getStartEndStyle(nightMode).getTopBorderStyle());
                        // drawStyledBorder may leave the paint in dashed stroke mode, so it is
                        // reset before the next colour is set.
                        paint.reset();
                    }

                    if (line.isBottomLine && paragraph.getStartEndStyle(nightMode).hasBottomBorder()) {
                        float left2 = contentLeft + leftSpacing;
                        // The bottom border starts right below the last line's space below and
                        // bottom padding.
                        float top = line.topPos + line.bottomPos + line.topHeight + line.bottomSpacing;
                        float heigth = line.bottomMargin;
                        paint.setColor(paragraph.getStartEndStyle(nightMode).getBottomBorderColor());;
                        this.drawStyledBorder(g, paint, new RectF(left2, top, left2 + width - leftSpacing - rightSpacing, top + heigth), 0, paragraph.getStartEndStyle(nightMode).getBottomBorderStyle());
                        paint.reset();
                    }
                    
                    // A left border is drawn as one bar per run of consecutive lines from the same
                    // paragraph, so it covers the whole visible part rather than one strip per
                    // line. The run is flushed when a line from a different paragraph of these
                    // kinds arrives; lines of other kinds or of zero height do not break it.
                    if (beginP == null) {
                        if (paragraph.getStartEndStyle(nightMode).hasLeftBorder()) {
                            beginP = paragraph;
                            beginLine = line;
                            endLine = line;
                        }
                    } else if (paragraph == beginP) {
                        endLine = line;
                    } else {
                        this.drawStartDecoration(beginP, beginLine, endLine, g, paint, contentLeft);
                        paint.reset();
                        if (paragraph.getStartEndStyle(nightMode).hasLeftBorder()) {
                            beginP = paragraph;
                            beginLine = line;
                            endLine = line;
                        } else {
                            beginP = null;
                            beginLine = null;
                            endLine = null;
                        }
                    }
                    
                    // Same run tracking for right borders, kept apart because a paragraph may have
                    // a border on only one side.
                    if (endP == null) {
                        if (paragraph.getStartEndStyle(nightMode).hasRightBorder()) {
                            endP = paragraph;
                            beginLine2 = line;
                            endLine2 = line;
                        }
                    } else if (paragraph == endP) {
                        endLine2 = line;
                    } else {
                        this.drawEndDecoration(endP, beginLine2, endLine2, g, paint, contentLeft, width);
                        paint.reset();
                        if (paragraph.getStartEndStyle(nightMode).hasRightBorder()) {
                            endP = paragraph;
                            beginLine2 = line;
                            endLine2 = line;
                        } else {
                            endP = null;
                            beginLine2 = null;
                            endLine2 = null;
                        }
                    }
                }
                break;
            // paragraphs whose borders follow the line's own width
            case 39:
                // Kind 39 checks neither isFirstLine nor isLastLine, so every line of such a
                // paragraph gets its own top and bottom border. The border starts at line.x plus
                // the left argument and spans line.width.
                if (line.bottomPos > 0) {
                    if (paragraph.getStartEndStyle(nightMode).hasTopBorder()) {
                        float left2 = line.leftPos + left;
                        float top = line.topPos - line.bottomHeight - line.topSpacing - line.topMargin;
                        float right = line.rightPos;
                        float heigth = line.topMargin;
                        paint.setColor(paragraph.getStartEndStyle(nightMode).getTopBorderColor());;
                        this.drawStyledBorder(g, paint, new RectF(left2, top, left2 + right, top + heigth), 0, paragraph.getStartEndStyle(nightMode).getTopBorderStyle());
                        paint.reset();
                    }

                    if (paragraph.getStartEndStyle(nightMode).hasBottomBorder()) {
                        float left2 = line.leftPos + left;
                        float top = line.topPos + line.bottomPos + line.topHeight + line.bottomSpacing;
                        float right = line.rightPos;
                        float heigth = line.bottomMargin;
                        paint.setColor(paragraph.getStartEndStyle(nightMode).getBottomBorderColor());;
                        this.drawStyledBorder(g, paint, new RectF(left2, top, left2 + right, top + heigth), 0, paragraph.getStartEndStyle(nightMode).getBottomBorderStyle());
                        paint.reset();
                    }
                }
                break;
            }
        }
        
        // Flushes runs still open at the end of the list, so a paragraph that runs off the page
        // still gets its side bars.
        if (beginP != null) {
            this.drawStartDecoration(beginP, beginLine, endLine, g, paint, contentLeft);
            paint.reset();
        }
        if (endP != null) {
            this.drawEndDecoration(endP, beginLine2, endLine2, g, paint, contentLeft, width);
            paint.reset();
        }
        
    }
    
    /**
     * Draws one vertical left-border bar for a run of lines. It reaches up through the first
     * line's space, padding and top border only when that line starts the paragraph, and down
     * through the bottom border only when the last line ends it. Otherwise it stops at the line
     * box.
     */
    private void drawStartDecoration(Paragraph paragraph, LineInfo beginLine, LineInfo endLine, Canvas g, Paint paint, float contentLeft) {
        float left2 = contentLeft + (paragraph.getStartEndStyle(nightMode).hasTopSpacing()?paragraph.getStartEndStyle(nightMode).getTopSpacing():0);
        float top = beginLine.isTopLine?beginLine.topPos - beginLine.bottomHeight - beginLine.topSpacing - beginLine.topMargin:beginLine.topPos;
        float right = paragraph.getStartEndStyle(nightMode).getLeftBorderWidth();
        // Absolute bottom coordinate, not a height.
        float heigth = endLine.isBottomLine?endLine.topPos + endLine.bottomPos + endLine.topHeight + endLine.bottomSpacing + endLine.bottomMargin:endLine.topPos + endLine.bottomPos;
        paint.setColor(paragraph.getStartEndStyle(nightMode).getLeftBorderColor());
        this.drawStyledBorder(g, paint, new RectF(left2, top, left2 + right, heigth), 1, paragraph.getStartEndStyle(nightMode).getLeftBorderStyle());
    }
    
    /**
     * Mirror of drawStartDecoration. The bar ends at the right inset, so its left edge is
     * contentLeft + width - inset - border width.
     */
    private void drawEndDecoration(Paragraph paragraph, LineInfo beginLine, LineInfo endLine, Canvas g, Paint paint, float contentLeft, float width) {
        float right = paragraph.getStartEndStyle(nightMode).getRightBorderWidth();
        float left2 = contentLeft + width - (paragraph.getStartEndStyle(nightMode).hasBottomSpacing()?paragraph.getStartEndStyle(nightMode).getBottomSpacing():0) - right;
        float top = beginLine.isTopLine?beginLine.topPos - beginLine.bottomHeight - beginLine.topSpacing - beginLine.topMargin:beginLine.topPos;
        float heigth = endLine.isBottomLine?endLine.topPos + endLine.bottomPos + endLine.topHeight + endLine.bottomSpacing + endLine.bottomMargin:endLine.topPos + endLine.bottomPos;
        paint.setColor(paragraph.getStartEndStyle(nightMode).getRightBorderColor());
        this.drawStyledBorder(g, paint, new RectF(left2, top, left2 + right, heigth), 1, paragraph.getStartEndStyle(nightMode).getRightBorderStyle());
    }
    
    // type 0 draws a horizontal border, type 1 a vertical one
    private void drawStyledBorder(Canvas g, Paint paint, RectF rect, int type, int style) {
        // Style values other than 16, 32 and 8 draw nothing.
        switch (style) {
        case 16: // solid
            g.drawRect(rect, paint);
            break;
        case 32: // double
            if (type == 0) {
                // The thickness is split into thirds: a 6 px border becomes two 2 px bands with a
                // 2 px gap.
                float h = (rect.bottom - rect.top) / 3.0f;
                g.drawRect(rect.left, rect.top, rect.right, rect.top + h, paint);
                g.drawRect(rect.left, rect.bottom - h, rect.right, rect.bottom, paint);
            } else if (type == 1) {
                float w = (rect.right - rect.left) / 3.0f;
                g.drawRect(rect.left, rect.top, rect.left + w, rect.bottom, paint);
                g.drawRect(rect.right - w, rect.top, rect.right, rect.bottom, paint);
            }
            break;
        case 8: // dashed
            // The style and path effect stay on the paint after return, which is why each caller
            // resets it.
            paint.setStyle(Paint.Style.STROKE);
            // 10 on, 5 off, starting 1 unit into the pattern; the stroke width below equals the
            // border thickness.
            DashPathEffect pe = new DashPathEffect(new float[]{10,5,10,5}, 1);
            paint.setPathEffect(pe);
            if (type == 0) {
                paint.setStrokeWidth(rect.bottom - rect.top);
                g.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
            } else if (type == 1) {
                paint.setStrokeWidth(rect.right - rect.left);
                g.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
            }
            break;
        }
    }

    @Override
    public boolean isInBookMarkRect(float mx, float my) {
        boolean res = false;
        if (hasBookMark()) {
            RectF rct = new RectF();
            // adBounds must be set whenever hasBookMark() is true. The tap area grows by 2 px above
            // and by the dimen below and on both sides.
            rct.top = adBounds.top - 2;
            rct.bottom = adBounds.bottom + context.getResources().getDimension(R.dimen.book_mark_ad_little_click_add);
            rct.left = adBounds.left - context.getResources().getDimension(R.dimen.book_mark_ad_little_click_add);
            rct.right = adBounds.right + context.getResources().getDimension(R.dimen.book_mark_ad_little_click_add);
            res = (rct.contains(mx, my) ? true : false);
        }
        return res;
    }
    
    @Override
    public boolean isOnSelection(float mx, float my) {
        if (selectionRects.size() > 0) {
            Rect r = new Rect();
            if (this.showHeader) {
                r.set(this.leftHandle.getBounds().left, this.leftHandle.getBounds().top, 
                        this.leftHandle.getBounds().right, this.leftHandle.getBounds().bottom);
                int w = r.width();
                int h = r.height();
                // The start handle grows by half its width on each side and by half its height
                // upward only. A 40x60 handle at (100,200)-(140,260) takes taps in
                // (80,170)-(160,260). It is checked first, so it wins where it overlaps the end
                // handle.
                r.left -= w / 2;
                r.right += w / 2;
                r.top -= h / 2;
                // Touch coordinates are cut to ints for Rect.contains.
                if (r.contains((int) mx, (int) my)) {
                    // The flags record what was hit: the start handle sets hasSelection, the end
                    // handle sets endHandleActive, and the text body clears both.
                    this.hasSelection = true;
                    this.endHandleActive = false;
                    return true;
                }
            }
            if (this.showEndHandle) {
                r.set(this.rightHandle.getBounds().left, this.rightHandle.getBounds().top, 
                        this.rightHandle.getBounds().right, this.rightHandle.getBounds().bottom);
                int w = r.width();
                int h = r.height();
                // The end handle grows sideways and by half its height downward only.
                r.left -= w / 2;
                r.right += w / 2;
                r.bottom += h / 2; 
                if (r.contains((int) mx, (int) my)) {
                    this.hasSelection = false;
                    this.endHandleActive = true;
                    return true;
                }
            }
            RectF rect = new RectF();
            for (RectF selectionRect : selectionRects) {
                rect.set(selectionRect.left, selectionRect.top, selectionRect.right, selectionRect.bottom);
                // Selection rects accept taps 2 px above and 2 px plus the line spacing below,
                // covering the gap to the next line.
                rect.top -= 2;
                rect.bottom += 2;
                rect.bottom += this.lineSpacing;
                if (rect.contains(mx, my)) {
                    this.hasSelection = false;
                    this.endHandleActive = false;
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    @Override
    public Rect getSelectionRect() {
        // Union of the selection rects with each edge cut to int; with no selection the rect stays
        // all zeros.
        Rect r = new Rect();
        if (this.selectionRects.size() > 0) {
            for (int i=0; i<this.selectionRects.size(); i++) {
                RectF br = this.selectionRects.get(i);
                if (i == 0) {
                    r.left = (int) br.left;
                    r.top = (int) br.top;
                    r.right = (int) br.right;
                    r.bottom =(int) br.bottom;
                } else {
                    if (r.top > br.top) {
                        r.top = (int) br.top;
                    }
                    if (r.left > br.left) {
                        r.left = (int) br.left;
                    }
                    if (r.right < br.right) {
                        r.right = (int) br.right;
                    }
                    if (r.bottom < br.bottom) {
                        r.bottom = (int) br.bottom;
                    }
                }
            }
            // The handles are included only outside actionState 1 and while currentColorIndex is
            // 0; a highlight hit in hitTestHighlight sets it to 1.
            if (this.actionState != 1 && this.currentColorIndex == 0) {
                if (this.leftHandle.getBounds().top < r.top) {
                    r.top = this.leftHandle.getBounds().top;
                }
                if (this.rightHandle.getBounds().bottom > r.bottom) {
                    r.bottom = this.rightHandle.getBounds().bottom;
                }
            }
        }
        return r;
    }
    
    @Override
    public Rect getMarkIconRect() {
        Rect r = new Rect();
        int s = selectionRects.size();
        if (s > 0) {
            // Only the last selection rect is used. The icon box starts at its right edge and is
            // centred 2 px below its bottom. With bottom 300 and a 30 px icon, it spans y
            // 287..317.
            for (int i=0; i<s; i++) {
                if (i == s - 1) {
                    RectF br = selectionRects.get(i);
                    r.left = (int) br.right;
                    r.top = (int) (br.bottom + 2 - this.bookmarkDrawable.getIntrinsicHeight() / 2);
                    r.right = (int) (br.right + this.bookmarkDrawable.getIntrinsicWidth());
                    r.bottom = (int) (br.bottom + 2 + this.bookmarkDrawable.getIntrinsicHeight() / 2);
                }
            }
        }
        return r;
    }

    // returns 3 when the note icon of a highlight was hit, 2 for the highlight itself, 0 otherwise
    @Override
    public int hitTestHighlight(float prex, float prey) {
        int res = 0;
        float left;
        RectF rect, tmpRect;
        EpubPageInfo pi;
        LineInfo line;
        Paragraph paragraph;
        EpubCharInfo ci;
        List<Highlight> highlights2;
        List<LineInfo> lines;
        // Any book type other than 2 searches only the left page, with its lines starting at
        // contentLeft.
        if (this.bookType != 2) {
            if (bookState.leftPage.hasLines()) {
                left = contentLeft;
                rect = new RectF();
                tmpRect = new RectF();
                pi = bookState.leftPage;
                highlights2 = pi.getHighlights();
                layoutLines(pi.getLines());
                for (Highlight highlight : highlights2) {
                    lines = pi.getLinesIn(highlight);
                    for (int j=0; j<lines.size(); j++) {
                        line = lines.get(j);
                        paragraph = line.chapter.getParagraph(line.paragraphIndex);
                        rect.left = line.leftPos + left;
                        rect.right = rect.left + line.rightPos;
                        rect.top = line.topPos;
                        rect.bottom = rect.top + line.bottomPos + lineSpacing;
                        if (highlight.beginParagraph == line.paragraphIndex && highlight.beginWord > line.charStart) {
                            // Moves the left edge past every char before startChar on the
                            // highlight's first line, counting both width and spacing, so
                            // startChar is the first covered char.
                            for (int k=0; k<highlight.beginWord-line.charStart; k++) {
                                ci = paragraph.getChar(line.charStart + k);
                                rect.left += ci.charWidth;
                                rect.left += ci.spacing;
                            }
                        }
                        if (highlight.endParagraph == line.paragraphIndex && highlight.endWord < line.charEnd) {
                            // Trims the right edge back to the end of endChar, which stays inside
                            // the highlight. Every char from endChar to the line end gives back
                            // its spacing, but only those after endChar give back their width.
                            // With startIndex 0, endIndex 9 and endChar 7, the spacing of chars 7,
                            // 8 and 9 and the widths of 8 and 9 come off, plus the hyphen width
                            // when char 9 is hyphenated.
                            for (int k=highlight.endWord-line.charStart; k<=line.charEnd-line.charStart; k++) {
                                ci = paragraph.getChar(line.charStart + k);
                                rect.right -= ci.spacing;
                                if (k != highlight.endWord - line.charStart) {
                                    rect.right -= ci.charWidth;
                                }
                                if (k == line.charEnd - line.charStart && ci.isSpaced) {
                                    rect.right -= hyphenWidth;
                                }
                            }
                        }
                        if (j == lines.size() - 1) {
                            if (highlight.markText != null && highlight.markText.length() > 0) {
                                // Note icon hit box on the highlight's last line, in whole pixels
                                // because the intrinsic sizes are ints. With a 20x20 icon, right
                                // 300 and bottom 400, it spans x 280..340 and y 372..432. It is
                                // tested before the text rect, so a tap on the overlap reports 3.
                                tmpRect.set(rect.right - this.bookmarkDrawable.getIntrinsicWidth(), rect.bottom + 2 - this.bookmarkDrawable.getIntrinsicHeight() * 3 / 2, rect.right + this.bookmarkDrawable.getIntrinsicWidth() * 2, rect.bottom + 2 + this.bookmarkDrawable.getIntrinsicHeight() * 3 / 2);
                                if (tmpRect.contains(prex, prey)) {
                                    res = 3;
                                    // A hit stores the highlight and sets currentColorIndex to 1,
                                    // which also keeps getSelectionRect from stretching to the
                                    // selection handles.
                                    this.currentHighlight = highlight;
                                    this.currentColorIndex = 1;
                                    // Leaves only the line loop; the res check below ends the
                                    // highlight loop, so the first highlight in list order that is
                                    // hit wins.
                                    break;
                                }
                            }
                        }
                        if (rect.contains(prex, prey)) {
                            res = 2;
                            this.currentHighlight = highlight;
                            this.currentColorIndex = 1;
                            break;
                        }
                    }
                    if (res != 0) {
                        break;
                    }
                }
            }
        } else {
            // Books of type 2 are hit-tested only in dual-page mode; otherwise this method returns
            // 0.
            if (this.bookState.hasLeft()) {
                // The integer half of the view picks the page: with viewWidth 1081, x below 540
                // goes to the left page.
                if (prex < this.viewWidth / 2) {
                    pi = bookState.leftPage;
                    if (pi.hasLines()) {
                        left = contentLeft;
                        int startX, width;
                        startX = this.viewWidth / 2 - (int) this.columnGap;
                        width = (int) (this.columnGap);
                        rect = new RectF();
                        tmpRect = new RectF();
                        highlights2 = pi.getHighlights();
                        layoutLines(pi.getLines());
                        for (Highlight highlight : highlights2) {
                            lines = pi.getLinesIn(highlight);
                            for (int j=0; j<lines.size(); j++) {
                                line = lines.get(j);
                                paragraph = line.chapter.getParagraph(line.paragraphIndex);
                                rect.left = line.leftPos + left;
                                rect.right = rect.left + line.rightPos;
                                rect.top = line.topPos;
                                rect.bottom = rect.top + line.bottomPos + lineSpacing;
                                if (highlight.beginParagraph == line.paragraphIndex && highlight.beginWord > line.charStart) {
                                    for (int k=0; k<highlight.beginWord-line.charStart; k++) {
                                        ci = paragraph.getChar(line.charStart + k);
                                        rect.left += ci.charWidth;
                                        rect.left += ci.spacing;
                                    }
                                }
                                if (highlight.endParagraph == line.paragraphIndex && highlight.endWord < line.charEnd) {
                                    for (int k=highlight.endWord-line.charStart; k<=line.charEnd-line.charStart; k++) {
                                        ci = paragraph.getChar(line.charStart + k);
                                        rect.right -= ci.spacing;
                                        if (k != highlight.endWord - line.charStart) {
                                            rect.right -= ci.charWidth;
                                        }
                                        if (k == line.charEnd - line.charStart && ci.isSpaced) {
                                            rect.right -= hyphenWidth;
                                        }
                                    }
                                }
                                // On two-page layouts the note marker is looked for on the
                                // highlight's first line. It sits in the column gap left of the
                                // centre and is taller than the line by half its height above and
                                // below.
                                if (j == 0) {
                                    if (highlight.markText != null && highlight.markText.length() > 0) {
                                        tmpRect.set(startX, rect.top - rect.height() / 2, startX + width, rect.bottom + rect.height() / 2);
                                        if (tmpRect.contains(prex, prey)) {
                                            res = 3;
                                            this.currentHighlight = highlight;
                                            this.currentColorIndex = 1;
                                            break;
                                        }
                                    }
                                }
                                if (rect.contains(prex, prey)) {
                                    res = 2;
                                    this.currentHighlight = highlight;
                                    this.currentColorIndex = 1;
                                    break;
                                }
                            }
                            if (res != 0) {
                                break;
                            }
                        }
                    }
                } else {
                    pi = bookState.rightPage;
                    if (pi.hasLines()) {
                        // Same origin the right column gets in drawLineList with pageWidthState 2,
                        // so hits line up with what was drawn there.
                        left = this.viewWidth / 2 + this.columnGap;
                        int startX, width;
                        // The right page's note strip is the outer margin, rightPadding wide, at
                        // the right edge of the view.
                        startX = this.viewWidth - (int) this.rightPadding;
                        width = (int) this.rightPadding;
                        rect = new RectF();
                        tmpRect = new RectF();
                        highlights2 = pi.getHighlights();
                        layoutLines(pi.getLines());
                        for (Highlight highlight : highlights2) {
                            lines = pi.getLinesIn(highlight);
                            for (int j=0; j<lines.size(); j++) {
                                line = lines.get(j);
                                paragraph = line.chapter.getParagraph(line.paragraphIndex);
                                rect.left = line.leftPos + left;
                                rect.right = rect.left + line.rightPos;
                                rect.top = line.topPos;
                                rect.bottom = rect.top + line.bottomPos + lineSpacing;
                                if (highlight.beginParagraph == line.paragraphIndex && highlight.beginWord > line.charStart) {
                                    for (int k=0; k<highlight.beginWord-line.charStart; k++) {
                                        ci = paragraph.getChar(line.charStart + k);
                                        rect.left += ci.charWidth;
                                        rect.left += ci.spacing;
                                    }
                                }
                                if (highlight.endParagraph == line.paragraphIndex && highlight.endWord < line.charEnd) {
                                    for (int k=highlight.endWord-line.charStart; k<=line.charEnd-line.charStart; k++) {
                                        ci = paragraph.getChar(line.charStart + k);
                                        rect.right -= ci.spacing;
                                        if (k != highlight.endWord - line.charStart) {
                                            rect.right -= ci.charWidth;
                                        }
                                        if (k == line.charEnd - line.charStart && ci.isSpaced) {
                                            rect.right -= hyphenWidth;
                                        }
                                    }
                                }
                                if (j == 0) {
                                    if (highlight.markText != null && highlight.markText.length() > 0) {
                                        tmpRect.set(startX, rect.top - rect.height() / 2, startX + width, rect.bottom + rect.height() / 2);
                                        if (tmpRect.contains(prex, prey)) {
                                            res = 3;
                                            this.currentHighlight = highlight;
                                            this.currentColorIndex = 1;
                                            break;
                                        }
                                    }
                                }
                                if (rect.contains(prex, prey)) {
                                    res = 2;
                                    this.currentHighlight = highlight;
                                    this.currentColorIndex = 1;
                                    break;
                                }
                            }
                            if (res != 0) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

	private int tagColor;

	private float extraSpacing;

	/**
	 * Fields hold the chapter index, paragraph index and character index of the first touched
	 * character. Only the single-page path sets it.
	 */
	private ChapterSlot anchor;

	/**
	 * 2 selects the side-by-side two-page layout; any other value uses the single-page paths.
	 */

	/**
	 * Starts a selection at the touched character. Returns 1 for a new
	 * selection, 2 when the character lies in an existing highlight and 0
	 * when nothing selectable was hit.
	 */
	@Override
	public int startSelectionAt(float x, float y) {
		int points = 0;
		boolean singlePage = bookType != 2;
		EpubPageInfo pageInfo;
		float offsetX;

		if (singlePage) {
			if (bookState.leftPage.hasLines()) {
				pageInfo = bookState.leftPage;
				offsetX = contentLeft;
			} else {
				return points;
			}
		} else {
			// two-page layout: pick the page under the touch
			if (bookState.hasLeft()) {
				// Integer half of the width. For viewWidth 1081 the split is at 540 and the right
				// page starts at 540 + columnGap.
				if (x < viewWidth / 2) {
					pageInfo = bookState.leftPage;
					offsetX = contentLeft;
				} else {
					pageInfo = bookState.rightPage;
					offsetX = viewWidth / 2 + columnGap;
				}
				if (!pageInfo.hasLines()) {
					return points;
				}
			} else {
				return points;
			}
		}

		List<LineInfo> lines = pageInfo.getLines();

		RectF rect = new RectF();

		layoutLines(lines);

		for (int i = 0; i < lines.size(); i++) {
			LineInfo line = lines.get(i);
			Paragraph paragraph = line.chapter
					.getParagraph(line.paragraphIndex);
			// These paragraph kinds never take a selection. Kind 42 is skipped only in single-page
			// layout, as in dragHandle's two-page branch.
			if (paragraph.getKind() == 10 || paragraph.getKind() == 39
					|| paragraph.getKind() == 41
					|| (singlePage && paragraph.getKind() == 42)) {
				continue;
			}

			// rightPos and bottomPos serve as width and height. Adding halfLineSpace makes the gap
			// below a line hit that line; the drag methods test only topPos..topPos+bottomPos.
			rect.set(offsetX + line.leftPos, line.topPos, offsetX + line.leftPos
					+ line.rightPos, line.topPos + line.bottomPos
					+ halfLineSpace);

			if (rect.contains(x, y)) {
				float wordX = offsetX + line.leftPos;
				EpubCharInfo charInfo = null;
				int j = 0;
				// Walks the characters, adding width plus spacing, and stops at the first whose
				// right edge passes x. With left edge 30 and widths 12 plus spacing 2, x = 45
				// passes 44 and stops at 58, so j = 1.
				for (j = 0; j < line.charEnd - line.charStart + 1; j++) {

					charInfo = paragraph.getChar(line.charStart + j);

					if (x < wordX + charInfo.charWidth + charInfo.spacing) {
						break;
					}

					wordX = wordX + charInfo.charWidth + charInfo.spacing;
				}

				// A touch right of the last character is clamped to the line's last character.
				if (j == line.charEnd - line.charStart + 1) {
					j = line.charEnd - line.charStart;
					charInfo = paragraph.getChar(line.charEnd);
				}

				if (!charInfo.isPrintable()) {
					// Moves on to the next line rather than failing, so 0 is returned only if no
					// later line yields a printable hit.
					continue;
				}

				// charLeft/charRight are CharInfo indexes (stored as beginWord/endWord);
				// startPos/endPos are character offsets in the paragraph (stored as
				// beginOffset/endOffset). Both pairs must be kept in step.
				int charLeft = charInfo.index;
				int charRight = charInfo.index;
				int startPos = j + line.charStart;
				int endPos = line.charStart + j;

				// an English word is selected as a whole
				if (singlePage && charInfo.kind == ElementKind.ENGLISH) {
					PageSlot pageLeft = findPrevWord(lines, i, j,
							line.paragraphIndex);
					PageSlot pageRight = findNextWord(lines, i, j,
							line.paragraphIndex);
					// When a neighbour bound is null, that side stays on the touched character;
					// when both are null the selection is the single character.
					if (pageLeft != null && pageRight == null) {
						charLeft = pageLeft.start;
						startPos = pageLeft.end;
					} else if (pageLeft == null && pageRight != null) {
						charRight = pageRight.start;
						endPos = pageRight.end;
					} else if (pageLeft != null && pageRight != null) {
						charLeft = pageLeft.start;
						startPos = pageLeft.end;
						charRight = pageRight.start;
						endPos = pageRight.end;
					}
				}
				currentHighlight = new Highlight();
				currentHighlight.tagColor = tagColor;
				currentHighlight.beginChapterId = line.chapter.getTitle();
				currentHighlight.beginChapterIndex = line.chapter.getChapterIndex();
				currentHighlight.endChapterId = currentHighlight.beginChapterId;
				currentHighlight.endChapterIndex = currentHighlight.beginChapterIndex;
				currentHighlight.beginParagraph = line.paragraphIndex;
				currentHighlight.beginWord = charLeft;
				currentHighlight.endParagraph = line.paragraphIndex;
				currentHighlight.endWord = charRight;
				currentHighlight.beginOffset = startPos;
				currentHighlight.endOffset = endPos;

				if (singlePage) {
					anchor = new ChapterSlot(this);
					anchor.start = currentHighlight.beginChapterIndex;
					anchor.end = line.paragraphIndex;
					anchor.count = charInfo.index;
				}

				// On a match the stored highlight replaces the new one, and index 1 blocks later
				// drags from changing it.
				Highlight found = pageInfo.findHighlight(currentHighlight);
				if (found == null) {
					points = 1;
					currentColorIndex = 0;
					// Both handle flags on means the first drag decides which end moves.
					hasSelection = true;
					endHandleActive = true;
					return points;
				}

				points = 2;
				currentHighlight = found;
				currentColorIndex = 1;
				return points;
			}
		}

		return points;
	}

	@Override
	public void moveSelectionTo(float x, float y, SelectionState selection) {
		touchX = x;
		touchY = y;

		// If no action is started, check for text selection
		if (actionState == 0 && hasSelectableAt(x, y)) {
			actionState = 1;
			// Snapshots the selection start as the fixed end the selection grows from. It must be
			// taken before extendSelectionTo rewrites currentHighlight.
			pageHelper = new LineBuffer(this);
			pageHelper.text = currentHighlight.beginChapterId;
			pageHelper.type = currentHighlight.beginChapterIndex;
			pageHelper.start = currentHighlight.beginParagraph;
			pageHelper.length = currentHighlight.beginWord;
			pageHelper.flags = currentHighlight.beginOffset;
		}

		if (actionState == 1) {
			extendSelectionTo(x, y);
		} else if (actionState == 2) {
			dragHandle(x, y, selection);
		}
	}

	/** Whether the touch has moved to a printable character other than the anchor. */
	private boolean hasSelectableAt(float x, float y) {
		if (currentColorIndex == 1) {
			return false;
		}

		EpubPageInfo pageInfo;
		if (bookType != 2) {
			if (!bookState.leftPage.hasLines()) {
				return false;
			}
			pageInfo = bookState.leftPage;
		} else {
			return false;
		}

		float offsetX = contentLeft;

		List<LineInfo> lines = pageInfo.getLines();
		for (int i = 0; i < lines.size(); i++) {
			LineInfo line = lines.get(i);
			Paragraph paragraph = line.chapter
					.getParagraph(line.paragraphIndex);

			if (paragraph.getKind() == 10 || paragraph.getKind() == 39
					|| paragraph.getKind() == 41 || paragraph.getKind() == 42) {
				continue;
			}

			if (y < line.topPos || y >= line.topPos + line.bottomPos) {
				continue;
			}

			int chapterIndex = line.chapter.getChapterIndex();
			int paragraphIndex = line.paragraphIndex;

			float wordX = offsetX + line.leftPos;
			EpubCharInfo charInfo = null;
			int j = 0;
			for (j = 0; j < line.charEnd - line.charStart + 1; j++) {

				charInfo = paragraph.getChar(line.charStart + j);

				if (x < wordX + charInfo.charWidth + charInfo.spacing) {
					break;
				}

				wordX = wordX + charInfo.charWidth + charInfo.spacing;
			}

			if (j == line.charEnd - line.charStart + 1) {
				charInfo = paragraph.getChar(line.charEnd);
			}

			if (!charInfo.isPrintable()) {
				continue;
			}

			int charPos = charInfo.index;

			// A touch within one character of the anchor counts as not moved, so jitter does not
			// start a drag. With anchor.count 7, indexes 6 to 8 in the same paragraph return
			// false.
			if (!(chapterIndex == anchor.start
					&& paragraphIndex == anchor.end && Math.abs(charPos
					- anchor.count) <= 1)) {
				return true;
			}
		}

		return false;
	}

	private void extendSelectionTo(float x, float y) {
		if (currentColorIndex == 1) {
			return;
		}

		EpubPageInfo pageInfo;
		if (bookType != 2) {
			if (!bookState.leftPage.hasLines()) {
				return;
			}
			pageInfo = bookState.leftPage;
		} else {
			return;
		}

		float offsetX = contentLeft;

		List<LineInfo> lines = pageInfo.getLines();
		for (int i = 0; i < lines.size(); i++) {
			LineInfo line = lines.get(i);
			Paragraph paragraph = line.chapter
					.getParagraph(line.paragraphIndex);

			if (paragraph.getKind() == 10 || paragraph.getKind() == 39
					|| paragraph.getKind() == 41 || paragraph.getKind() == 42) {
				continue;
			}

			if (y < line.topPos || y >= line.topPos + line.bottomPos) {
				continue;
			}

			int chapterIndex = line.chapter.getChapterIndex();
			int paragraphIndex = line.paragraphIndex;
			int position = line.charStart;

			float wordX = offsetX + line.leftPos;
			EpubCharInfo charInfo = null;
			int j = 0;
			for (j = 0; j < line.charEnd - line.charStart + 1; j++) {

				charInfo = paragraph.getChar(line.charStart + j);

				if (x < wordX + charInfo.charWidth + charInfo.spacing) {
					position = line.charStart + j;
					break;
				}

				wordX = wordX + charInfo.charWidth + charInfo.spacing;
			}

			if (j == line.charEnd - line.charStart + 1) {
				position = line.charEnd;
				charInfo = paragraph.getChar(position);
			}

			if (!charInfo.isPrintable()) {
				continue;
			}

			int charPos = charInfo.index;

			// Compares (chapter, paragraph, word index) in that order against the fixed point.
			// Here the touched position is at or before it.
			if (chapterIndex <= pageHelper.type
					&& (chapterIndex != pageHelper.type || paragraphIndex <= pageHelper.start)
					&& (chapterIndex != pageHelper.type
							|| paragraphIndex != pageHelper.start || charPos <= pageHelper.length)) {
				// At or after as well means the touch is on the fixed point itself, and the
				// selection is left as it was.
				if (chapterIndex >= pageHelper.type
						&& (chapterIndex != pageHelper.type || paragraphIndex >= pageHelper.start)
						&& (chapterIndex != pageHelper.type
								|| paragraphIndex != pageHelper.start || charPos >= pageHelper.length)) {
					if (chapterIndex == pageHelper.type
							&& paragraphIndex == pageHelper.start
							&& charPos > pageHelper.length) {
						currentHighlight.beginChapterId = pageHelper.text;
						currentHighlight.beginChapterIndex = pageHelper.type;
						currentHighlight.beginParagraph = pageHelper.start;
						currentHighlight.beginWord = pageHelper.length;
						currentHighlight.beginOffset = pageHelper.flags;

						currentHighlight.endChapterId = pageHelper.text;
						currentHighlight.endChapterIndex = pageHelper.type;
						currentHighlight.endParagraph = pageHelper.start;
						currentHighlight.endWord = pageHelper.length;
						currentHighlight.endOffset = pageHelper.flags;
					}
					// The loop does not stop at a hit, so if several lines contain y the last one
					// decides.
					continue;
				}
				// touched character lies before the anchor
				currentHighlight.beginChapterId = line.chapter.getTitle();
				currentHighlight.beginChapterIndex = chapterIndex;
				currentHighlight.beginParagraph = paragraphIndex;
				currentHighlight.beginWord = charPos;
				currentHighlight.beginOffset = position;

				currentHighlight.endChapterId = pageHelper.text;
				currentHighlight.endChapterIndex = pageHelper.type;
				currentHighlight.endParagraph = pageHelper.start;
				currentHighlight.endWord = pageHelper.length;
				currentHighlight.endOffset = pageHelper.flags;
				continue;
			}
			// touched character lies after the anchor
			currentHighlight.beginChapterId = pageHelper.text;
			currentHighlight.beginChapterIndex = pageHelper.type;
			currentHighlight.beginParagraph = pageHelper.start;
			currentHighlight.beginWord = pageHelper.length;
			currentHighlight.beginOffset = pageHelper.flags;

			currentHighlight.endChapterId = line.chapter.getTitle();
			currentHighlight.endChapterIndex = chapterIndex;
			currentHighlight.endParagraph = paragraphIndex;
			currentHighlight.endWord = charPos;
			currentHighlight.endOffset = position;
		}
	}

	public void dragHandle(float x, float y, SelectionState selection) {
		if (currentColorIndex == 1) {
			return;
		}

		if (bookType != 2) {
			if (!bookState.leftPage.hasLines()) {
				return;
			}

			// With neither handle held, a touch only tests the handle bounds and grabs one; the
			// selection moves on later calls. In single-page layout showHeader and showEndHandle
			// can disable a handle.
			if (!hasSelection && !endHandleActive) {
				Rect boundsLeft = leftHandle.getBounds();
				Rect boundsRight = rightHandle.getBounds();

				if (showHeader && boundsLeft.contains((int) x, (int) y)) {
					hasSelection = true;
				} else if (showEndHandle && boundsRight.contains((int) x, (int) y)) {
					endHandleActive = true;
				}

				return;
			}

			if (hasSelection) {
				// Shifts y by the handle's height so the text row hit is the one the handle marks,
				// not the one under the finger. With both flags set and equal heights the shifts
				// cancel.
				y += leftHandle.getIntrinsicHeight();
			}
			if (endHandleActive) {
				y -= rightHandle.getIntrinsicHeight();
			}

			float offsetX = contentLeft;

			List<LineInfo> lines = bookState.leftPage.getLines();
			int lineCount = lines.size();

			for (int i = 0; i < lines.size(); i++) {
				LineInfo line = lines.get(i);
				Paragraph paragraph = line.chapter
						.getParagraph(line.paragraphIndex);

				if (paragraph.getKind() == 10 || paragraph.getKind() == 39
						|| paragraph.getKind() == 41
						|| paragraph.getKind() == 42) {
					continue;
				}

				if (y < line.topPos || y >= line.topPos + line.bottomPos) {
					continue;
				}

				int chapterIndex = line.chapter.getChapterIndex();
				int paragraphIndex = line.paragraphIndex;
				int position = line.charStart;

				float wordX = offsetX + line.leftPos;
				EpubCharInfo charInfo = null;
				int j = 0;
				for (j = 0; j < line.charEnd - line.charStart + 1; j++) {

					charInfo = paragraph.getChar(line.charStart + j);

					if (x < wordX + charInfo.charWidth + charInfo.spacing) {
						position = line.charStart + j;
						break;
					}

					wordX = wordX + charInfo.charWidth + charInfo.spacing;
				}

				if (j == line.charEnd - line.charStart + 1) {
					position = line.charEnd;
					charInfo = paragraph.getChar(position);
				}

				if (!charInfo.isPrintable()) {
					continue;
				}

				int charPos = charInfo.index;

				// On the first drag after a new selection, moving before the start makes this the
				// start handle and drops the end flag. Moving after it makes this the end handle
				// and drops the start flag. A touch exactly on the start changes nothing.
				if (hasSelection && endHandleActive) {
					if (chapterIndex <= currentHighlight.beginChapterIndex
							&& (chapterIndex != currentHighlight.beginChapterIndex || paragraphIndex <= currentHighlight.beginParagraph)
							&& (chapterIndex != currentHighlight.beginChapterIndex
									|| paragraphIndex != currentHighlight.beginParagraph || charPos <= currentHighlight.beginWord)) {
						if (chapterIndex >= currentHighlight.beginChapterIndex
								&& (chapterIndex != currentHighlight.beginChapterIndex || paragraphIndex >= currentHighlight.beginParagraph)
								&& (chapterIndex != currentHighlight.beginChapterIndex
										|| paragraphIndex != currentHighlight.beginParagraph || charPos >= currentHighlight.beginWord)) {
							break;
						}
						currentHighlight.beginChapterId = line.chapter.getTitle();
						currentHighlight.beginChapterIndex = chapterIndex;
						currentHighlight.beginParagraph = paragraphIndex;
						currentHighlight.beginWord = charPos;
						currentHighlight.beginOffset = position;

						endHandleActive = false;
						break;
					}
					currentHighlight.endChapterId = line.chapter.getTitle();
					currentHighlight.endChapterIndex = chapterIndex;
					currentHighlight.endParagraph = paragraphIndex;
					currentHighlight.endWord = charPos;
					currentHighlight.endOffset = position;

					hasSelection = false;
					break;
				}

				if (hasSelection) {
					// The start may reach the end but not pass it, so a selection can shrink to
					// one character.
					if (chapterIndex >= currentHighlight.endChapterIndex
							&& (chapterIndex != currentHighlight.endChapterIndex || paragraphIndex >= currentHighlight.endParagraph)
							&& (chapterIndex != currentHighlight.endChapterIndex
									|| paragraphIndex != currentHighlight.endParagraph || charPos > currentHighlight.endWord)) {
						break;
					}

					currentHighlight.beginChapterId = line.chapter.getTitle();
					currentHighlight.beginChapterIndex = chapterIndex;
					currentHighlight.beginParagraph = paragraphIndex;
					currentHighlight.beginWord = charPos;
					currentHighlight.beginOffset = position;

					break;
				}

				// The end only follows touches at or after the start.
				if (endHandleActive
						&& (chapterIndex > currentHighlight.beginChapterIndex
								|| chapterIndex == currentHighlight.beginChapterIndex && paragraphIndex > currentHighlight.beginParagraph
								|| chapterIndex == currentHighlight.beginChapterIndex
										&& paragraphIndex == currentHighlight.beginParagraph && charPos >= currentHighlight.beginWord)) {
					currentHighlight.endChapterId = line.chapter.getTitle();
					currentHighlight.endChapterIndex = chapterIndex;
					currentHighlight.endParagraph = paragraphIndex;
					currentHighlight.endWord = charPos;
					currentHighlight.endOffset = position;
				}

				break;
			}

			// dragging the start handle left of the first text line asks for the previous page
			if (hasSelection) {
				LineInfo line = null;

				int k;
				for (k = 0; k < lineCount; k++) {
					line = lines.get(k);
					if (line.chapter.getParagraph(line.paragraphIndex)
							.getCharCountTotal() > 0) {
						break;
					}
				}

				// With no line holding text, line would still point at the last line checked, so
				// it is reset.
				if (k == lineCount) {
					line = null;
				}

				if (line != null && !bookState.leftPage.isAtStart()
						&& y > line.topPos
						&& y < line.topPos + line.bottomPos) {
					// selected marks a request to change page; highlighted false here and true
					// below tells the two directions apart. Neither is sent on the first or last
					// page.
					if (x < line.leftPos + offsetX) {
						selection.selected = true;
						selection.highlighted = false;
					}
				}
			}

			// dragging the end handle right of the last text line asks for the next page
			if (endHandleActive) {
				LineInfo line = null;

				int k;
				for (k = lineCount - 1; k >= 0; k--) {
					line = lines.get(k);
					if (line.chapter.getParagraph(line.paragraphIndex)
							.getCharCountTotal() > 0) {
						break;
					}
				}

				if (k == -1) {
					line = null;
				}

				if (line != null && !bookState.leftPage.isAtEnd()
						&& y > line.topPos
						&& y < line.topPos + line.bottomPos) {
					if (x > line.leftPos + offsetX + line.rightPos) {
						selection.selected = true;
						selection.highlighted = true;
					}
				}
			}
		} else if (bookState.hasLeft()) {
			// The two-page branch has no showHeader/showEndHandle gating, no kind-42 skip and no
			// page-turn requests.
			if (!hasSelection && !endHandleActive) {
				Rect boundsLeft = leftHandle.getBounds();
				Rect boundsRight = rightHandle.getBounds();

				if (boundsLeft.contains((int) x, (int) y)) {
					hasSelection = true;
				} else if (boundsRight.contains((int) x, (int) y)) {
					endHandleActive = true;
				}
				return;
			}

			if (hasSelection) {
				y += leftHandle.getIntrinsicHeight();
			}
			if (endHandleActive) {
				y -= rightHandle.getIntrinsicHeight();
			}

			EpubPageInfo pageInfo;
			float offsetX;
			if (x < viewWidth / 2) {
				pageInfo = bookState.leftPage;
				if (!pageInfo.hasLines()) {
					return;
				}
				offsetX = contentLeft;
			} else {
				pageInfo = bookState.rightPage;
				if (!pageInfo.hasLines()) {
					return;
				}
				offsetX = viewWidth / 2 + columnGap;
			}

			List<LineInfo> lines = pageInfo.getLines();
			for (int i = 0; i < lines.size(); i++) {
				LineInfo line = lines.get(i);
				Paragraph paragraph = line.chapter
						.getParagraph(line.paragraphIndex);

				if (paragraph.getKind() == 10 || paragraph.getKind() == 39
						|| paragraph.getKind() == 41) {
					continue;
				}

				if (y < line.topPos || y >= line.topPos + line.bottomPos) {
					continue;
				}

				int chapterIndex = line.chapter.getChapterIndex();
				int paragraphIndex = line.paragraphIndex;
				int position = line.charStart;

				float wordX = offsetX + line.leftPos;
				EpubCharInfo charInfo = null;
				int j = 0;
				for (j = 0; j < line.charEnd - line.charStart + 1; j++) {

					charInfo = paragraph.getChar(line.charStart + j);

					if (x < wordX + charInfo.charWidth + charInfo.spacing) {
						position = line.charStart + j;
						break;
					}

					wordX = wordX + charInfo.charWidth + charInfo.spacing;
				}

				if (j == line.charEnd - line.charStart + 1) {
					position = line.charEnd;
					charInfo = paragraph.getChar(position);
				}

				if (!charInfo.isPrintable()) {
					continue;
				}

				int charPos = charInfo.index;

				if (hasSelection && endHandleActive) {
					if (chapterIndex <= currentHighlight.beginChapterIndex
							&& (chapterIndex != currentHighlight.beginChapterIndex || paragraphIndex <= currentHighlight.beginParagraph)
							&& (chapterIndex != currentHighlight.beginChapterIndex
									|| paragraphIndex != currentHighlight.beginParagraph || charPos <= currentHighlight.beginWord)) {
						if (chapterIndex >= currentHighlight.beginChapterIndex
								&& (chapterIndex != currentHighlight.beginChapterIndex || paragraphIndex >= currentHighlight.beginParagraph)
								&& (chapterIndex != currentHighlight.beginChapterIndex
										|| paragraphIndex != currentHighlight.beginParagraph || charPos >= currentHighlight.beginWord)) {
							return;
						}
						currentHighlight.beginChapterId = line.chapter.getTitle();
						currentHighlight.beginChapterIndex = chapterIndex;
						currentHighlight.beginParagraph = paragraphIndex;
						currentHighlight.beginWord = charPos;
						currentHighlight.beginOffset = position;

						endHandleActive = false;
						return;
					}
					currentHighlight.endChapterId = line.chapter.getTitle();
					currentHighlight.endChapterIndex = chapterIndex;
					currentHighlight.endParagraph = paragraphIndex;
					currentHighlight.endWord = charPos;
					currentHighlight.endOffset = position;

					hasSelection = false;
					return;
				}

				if (hasSelection) {
					if (chapterIndex >= currentHighlight.endChapterIndex
							&& (chapterIndex != currentHighlight.endChapterIndex || paragraphIndex >= currentHighlight.endParagraph)
							&& (chapterIndex != currentHighlight.endChapterIndex
									|| paragraphIndex != currentHighlight.endParagraph || charPos > currentHighlight.endWord)) {
						return;
					}

					currentHighlight.beginChapterId = line.chapter.getTitle();
					currentHighlight.beginChapterIndex = chapterIndex;
					currentHighlight.beginParagraph = paragraphIndex;
					currentHighlight.beginWord = charPos;
					currentHighlight.beginOffset = position;
					return;
				}

				if (endHandleActive
						&& (chapterIndex > currentHighlight.beginChapterIndex
								|| chapterIndex == currentHighlight.beginChapterIndex && paragraphIndex > currentHighlight.beginParagraph
								|| chapterIndex == currentHighlight.beginChapterIndex
										&& paragraphIndex == currentHighlight.beginParagraph && charPos >= currentHighlight.beginWord)) {
					currentHighlight.endChapterId = line.chapter.getTitle();
					currentHighlight.endChapterIndex = chapterIndex;
					currentHighlight.endParagraph = paragraphIndex;
					currentHighlight.endWord = charPos;
					currentHighlight.endOffset = position;
				}
				return;
			}
		}
	}

	@Override
	public void captureSelectedText(float x, float y) {
		// Text is captured only for indexes 0 and 2, so a tapped existing highlight keeps its own
		// selectText.
		if ((currentColorIndex == 0 || currentColorIndex == 2) && currentHighlight != null) {
			currentHighlight.selectText = getSelectedText(currentHighlight);
		}
	}

	/** Text of the current selection; empty when it cannot be read. */
	public String getSelectedText(Highlight highlight) {
		String selectedText;
		try {
			StringBuffer stringBuffer = new StringBuffer();
			// Paragraph indexes are resolved in the chapter of the left page's first line.
			Chapter tocChapter = bookState.leftPage.lines.getFirst().chapter;
			if (currentHighlight.beginParagraph == currentHighlight.endParagraph) {
				stringBuffer.append(tocChapter.getParagraph(currentHighlight.beginParagraph)
						.getTextRange(currentHighlight.beginOffset, currentHighlight.endOffset));
			} else {
				for (int i = currentHighlight.beginParagraph; i <= currentHighlight.endParagraph; i++) {
					Paragraph paragraph = tocChapter.getParagraph(i);
					if (i == currentHighlight.beginParagraph) {
						// The first paragraph is read from beginOffset to its last character
						// (count - 1), the same inclusive form as endOffset.
						stringBuffer.append(paragraph.getTextRange(
								currentHighlight.beginOffset, paragraph.getCharCountTotal() - 1));
					} else if (i == currentHighlight.endParagraph) {
						stringBuffer.append(paragraph.getTextRange(0,
								currentHighlight.endOffset));
					} else {
						stringBuffer.append(paragraph.getText());
					}
				}
			}
			selectedText = stringBuffer.toString();
		} catch (Exception e) {
			// Any failure, such as a paragraph index outside the chapter or no lines, yields an
			// empty string instead of an exception.
			e.printStackTrace();
			selectedText = "";
		}

		return selectedText;
	}
    private int defaultTagColor;
    private int textColor;

    /**
     * Copies into section the page whose line covers the given character of the given paragraph.
     */
    private void findSectionByPosition(Chapter chapter, EpubPageInfo section, int paragraphIndex,
            int charOffset, float textSize, boolean forward) {
        List<EpubPageInfo> pages = chapter.getPages();
        boolean found = false;
        for (int i = 0; i < pages.size(); i++) {
            EpubPageInfo page = pages.get(i);
            List<LineInfo> lines = page.getLines();
            for (int j = 0; j < lines.size(); j++) {
                LineInfo line = lines.get(j);
                if (line.paragraphIndex == paragraphIndex) {
                    // Within a line, charStart is the first character index and charEnd the last,
                    // both inclusive. The first page holding the offset is copied, and section is
                    // left untouched if no page holds it.
                    if (charOffset >= line.charStart && charOffset <= line.charEnd) {
                        section.copyFrom(page);
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                break;
            }
        }
    }

    /**
     * Copies into section the first page holding the given line of the given paragraph, and leaves
     * it untouched if none does.
     */
    private void findSectionByChapter(Chapter chapter, EpubPageInfo section, int paragraphIndex,
            int lineIndex,
            float textSize, boolean forward) {
        List<EpubPageInfo> pages = chapter.getPages();
        boolean found = false;
        for (int i = 0; i < pages.size(); i++) {
            EpubPageInfo page = pages.get(i);
            List<LineInfo> lines = page.getLines();
            for (int j = 0; j < lines.size(); j++) {
                LineInfo line = lines.get(j);
                if (line.paragraphIndex == paragraphIndex) {
                    if (line.lineIndex == lineIndex) {
                        section.copyFrom(page);
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                break;
            }
        }
    }

    /**
     * Turns a chapter-wide offset into a paragraph and an offset inside it. Example: with
     * paragraphs of 5 and 3 characters, offset 6 gives paragraph 1, offset 1. An offset past the
     * chapter end copies nothing.
     */
    private void findSectionByOffset(Chapter chapter, EpubPageInfo section, int offset, float textSize,
            boolean forward) {
        int temp = 0;
        for (int i = 0; i < chapter.getParagraphCount(); i++) {
            if (chapter.getParagraph(i).getCharCountTotal() + temp > offset) {
                findSectionByPosition(chapter, section, i, offset - temp, textSize, forward);
                break;
            } else {
                temp += chapter.getParagraph(i).getCharCountTotal();
            }
        }
    }

    @Override
    public BookLayout toBookLayout(ProgressData progress) {
        BookLayout layout = null;
        ChapterInfo chapterInfo = bookData.getPageByName(progress.chapterId);
        if (null != chapterInfo) {
            Chapter chapter = bookData.getPageStyle(chapterInfo);
            if (chapter != null) {
                chapter.setTitle(chapterInfo.author);
                chapter.setChapterIndex(chapterInfo.chapterIndex);
                layout = new BookLayout();
                layout.path = progress.bookId;
                layout.text = progress.chapterId;
                layout.startPage = chapter.getChapterIndex();
                // Example: 2000 characters at percent 0.25 give offset 500.
                int index = (int) (chapter.getCharCount() * progress.percent);
                // scale is this chapter's share of whole-book progress, and spacing adds the
                // chapters before it. Example: chapter 3 of 10 at percent 0.5 gives 0.05 + 0.3 =
                // 0.35.
                layout.scale = progress.percent / bookData.getPageTotal();
                layout.spacing = layout.scale + (float) chapter.getChapterIndex()
                        / bookData.getPageTotal();
                if (locateInChapter(chapter, index)) {
                    // endPage receives the paragraph index and pageIndex the offset inside it.
                    // computeProgress reads them back the same way.
                    layout.endPage = pageIndex;
                    layout.pageIndex = lineOffset;
                } else {
                    // A null result means the chapter or the position could not be found.
                    layout = null;
                }
            }
        }
        return layout;
    }

    /**
     * Sets pageIndex to the paragraph and lineOffset to the offset inside it. Returns false when
     * the offset lies past the chapter's text.
     */
    public boolean locateInChapter(Chapter chapter, int offset) {
        boolean good = true;
        int paragraphCount = chapter.getParagraphCount();
        int totalChars = 0;
        for (int i = 0; i < paragraphCount; i++) {
            Paragraph p = chapter.getParagraph(i);
            if (p.getCharTotal() + totalChars == offset) {
                // offset falls on the end of a paragraph: move to the next non-empty one
                int next;
                // Example: with paragraphs of 10, 0 and 7 characters, offset 10 skips the empty
                // paragraph and lands on paragraph 2, offset 0. If only empty paragraphs follow,
                // the position is reported as not found.
                for (next = 0; next == 0 && ++i < paragraphCount; next = chapter.getParagraph(i)
                        .getCharTotal()) {
                }
                if (next > 0) {
                    pageIndex = i;
                    lineOffset = 0;
                } else {
                    good = false;
                }
                return good;
            }
            if (p.getCharTotal() + totalChars > offset) {
                pageIndex = i;
                lineOffset = offset - totalChars;
                return good;
            }
            totalChars += p.getCharTotal();
        }
        good = false;
        return good;
    }

    @Override
    public float computeProgress(BookLayout pageInfo) {
        float progress = 0;
        try {
            ChapterInfo chapterInfo = null;
            // A negative startPage means the chapter is looked up by the name in text instead of
            // by index.
            if (pageInfo.startPage < 0) {
                chapterInfo = bookData.getPageByName(pageInfo.text);
            } else {
                chapterInfo = bookData.getPageAt(pageInfo.startPage);
            }
            if (chapterInfo == null) {
                return progress;
            }

            Chapter chapter = bookData.getPageStyle(chapterInfo);
            if (chapter == null) {
                return progress;
            }

            int totalChars = 0;
            int currentChars = 0;
            for (int i = 0; i < pageInfo.endPage; i++) {
                Paragraph p = chapter.getParagraph(i);
                // Empty paragraphs count as one character, so they still move progress.
                if (0 == p.getCharTotal()) {
                    totalChars++;
                    currentChars++;
                } else {
                    totalChars += p.getCharTotal();
                    currentChars += p.getCharTotal();
                }
            }
            currentChars += pageInfo.pageIndex;
            for (int i = pageInfo.endPage; i < chapter.getParagraphCount(); i++) {
                Paragraph p = chapter.getParagraph(i);
                if (0 == p.getCharTotal()) {
                    totalChars++;
                } else {
                    totalChars += p.getCharTotal();
                }
            }

            // The +1 makes the first character give non-zero progress. Example: with paragraphs of
            // 4, 0 and 6 characters and a position of paragraph 2, offset 2, progress is
            // (4+1+2+1)/11, about 0.73.
            progress = (float) (currentChars + 1) / totalChars;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reports progress 0.
            progress = 0;
        }
        return progress;
    }

    @Override
    public boolean isNearBottom(float top) {
        return true;
    }

    @Override
    public void setBatteryLevel(float level) {
        this.batteryLevel = level;
    }

    @Override
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public boolean isRightOf(float left) {
        return true;
    }

    @Override
    public void setImageFrameWidth(float width) {
        this.padding = width;
    }

    @Override
    public void setImageFrameColor(int color) {
        imageFrameColor = color;
    }

    @Override
    public void setImageShadowColor(int color) {
        imageShadowColor = color;
        // The paint is recolored right away so it matches the new color.
        imageShadowPaint.setColor(imageShadowColor);
    }

    @Override
    public void invalidateRect(float leftMargin, float top, float right, float bottom) {
        this.leftMargin = leftMargin;
        paddingTop = top;
        rightMargin = right;
        bottomMargin = bottom;
    }

    @Override
    public void setTitlePageLineGap(float gap) {
        lineSpacing = gap;

    }

    @Override
    public boolean isInTop(float top) {
        return true;
    }

    @Override
    public void setBottom(int bottom) {
        backgroundColor = bottom;
    }

    @Override
    public void setTitleColor(int color) {
        titleColor = color;
    }

    @Override
    public int getSpeechLengthToParagraphEnd() {
        // Characters left in the current paragraph after the segment start.
        return paragraphLength - segmentStart;
    }

    @Override
    public int getSpeechParagraph() {
        return speechParagraph;
    }

    @Override
    public void setSpeechOffset(int offset) {
        segmentStart = offset;
    }

    @Override
    public void setSpeechParagraph(int paragraphIndex) {
        speechParagraph = paragraphIndex;
    }

    @Override
    public int getSpeechOffset() {
        // A pending note's start overrides the segment start.
        if (draftNote != null) {
            return draftNote.beginWord;
        }
        return this.segmentStart;
    }

    @Override
    public void setSpeechChapterId(String temp) {
        chapterId = temp;
    }

    /**
     * Returns the chapter status of the left page, or 0 when there is no page or it has no
     * lines.
     */
    @Override
    public int getSpecialPageType() {
        int temp = 0;
        if (bookState != null && bookState.leftPage != null) {
            if (bookState.leftPage.hasLines()) {
                temp = bookState.leftPage.getChapterStatus();
            }
        }
        return temp;
    }

    // characters left in the current paragraph up to the end of the page's last line
    @Override
    public int getSpeechLengthToPageEnd() {
        if (bookState != null && bookState.leftPage != null && bookState.leftPage.hasLines()) {
            List<LineInfo> list = bookState.leftPage.getLines();
            if (list != null && list.size() > 0) {
                LineInfo line = list.get(list.size() - 1);
                if (line.paragraphIndex == speechParagraph) {
                    // Example: a last line ending at 480 with segmentStart 300 gives 180.
                    return line.charEnd - segmentStart;
                }
            }
        }
        return 0;
    }

    @Override
    public String getSelectionText() {
        if (currentHighlight != null) {
            return currentHighlight.selectText;
        }
        return null;
    }

    @Override
    public String getSelectionChapterId() {
        if (currentHighlight != null) {
            return currentHighlight.beginChapterId;
        }
        return null;
    }

    @Override
    public String getNoteText() {
        if (currentHighlight != null) {
            return currentHighlight.markText;
        }
        return null;
    }

    @Override
    public void setNoteText(String temp) {
        // Does nothing without a selected highlight.
        if (currentHighlight == null) {
            return;
        }
        currentHighlight.markText = temp;
        if (temp != null && temp.length() > 0) {
            // A note with text takes noteTagColor as tag color. Clearing the text restores the
            // default color.
            currentHighlight.tagColor = noteTagColor;
        } else {
            currentHighlight.tagColor = defaultTagColor;
        }
    }

    /**
     * Saves the selected highlight according to currentColorIndex: 2 updates an existing one, 1
     * updates only its note, 0 creates a new one. Exceptions are printed and swallowed, so steps
     * already done stay done.
     */
    @Override
    public void saveHighlight() {
        try {
            if (currentColorIndex == 2) {
                if (bookType != 2) {
                    Chapter chapter = bookState.leftPage.lines.getFirst().chapter;
                    List<Highlight> list = chapter.getHighlightsOverlapping(currentHighlight);
                    if (null != list) {
                        for (Highlight sub : list) {
                            // The highlight being edited overlaps itself and must not be merged
                            // with or deleted as itself.
                            if (sub != currentHighlight) {
                                Highlight.tryMerge(currentHighlight, sub);
                                // Text is rebuilt after every merge so it covers the widened
                                // range.
                                currentHighlight.selectText = getSelectedText(currentHighlight);
                                chapter.removeHighlight(sub);
                                // The merged highlight's row is deleted because its range now
                                // lives in currentHighlight.
                                BookDao.removeHighlight(context, sub.recordId);
                            }
                        }
                    }
                    currentHighlight.action = "update";
                    // 本机修改时间更改
                    currentHighlight.modificationTime = System.currentTimeMillis();
                    // The highlight's progress within its chapter, divided by the chapter count,
                    // gives whole-book progress.
                    currentHighlight.scale = bookState.leftPage.getProgressFor(currentHighlight)
                            / bookData.getPageTotal();
                    BookDao.updateHighlight(context, ServiceFacade.getInstance().getUserName(),
                            BookSession.getInstance().getBookId(), currentHighlight);
                }
            } else if (currentColorIndex == 1) {
                currentHighlight.modificationTime = System.currentTimeMillis();
                currentHighlight.action = "update";
                BookDao.updateHighlight(context, ServiceFacade.getInstance().getUserName(),
                        BookSession.getInstance().getBookId(), currentHighlight);
            } else if (currentColorIndex == 0) {
                if (bookType != 2) {
                    Chapter chapter = bookState.leftPage.lines.getFirst().chapter;
                    List<Highlight> list = chapter.getHighlightsOverlapping(currentHighlight);
                    if (list != null) {
                        for (Highlight sub : list) {
                            Highlight.tryMerge(currentHighlight, sub);
                            currentHighlight.selectText = getSelectedText(currentHighlight);
                            chapter.removeHighlight(sub);
                            BookDao.removeHighlight(context, sub.recordId);
                        }
                    }
                    // A new highlight gets a fresh service id and equal create and modify times
                    // before its row is inserted. The returned row id is kept for later updates
                    // and deletes.
                    currentHighlight.serviceId = TocCache.createHighlightFileName();
                    currentHighlight.action = "update";
                    currentHighlight.createTime = System.currentTimeMillis();
                    currentHighlight.modificationTime = currentHighlight.createTime;
                    currentHighlight.scale = bookState.leftPage.getProgressFor(currentHighlight)
                            / bookData.getPageTotal();
                    bookState.leftPage.addHighlight(currentHighlight);
                    currentHighlight.recordId = BookDao.insertHighlight(context,
                            ServiceFacade.getInstance().getUserName(),
                            BookSession.getInstance().getBookId(), currentHighlight);
                } else {
                    List<Highlight> list = bookState.leftPage.getHighlightsIn(currentHighlight);
                    if (list != null) {
                        for (Highlight sub : list) {
                            Highlight.tryMerge(currentHighlight, sub);
                            currentHighlight.selectText = buildSelectedText(bookState, currentHighlight);
                            bookState.leftPage.removeHighlight(sub);
                            BookDao.removeHighlight(context, sub.recordId);
                        }
                    }
                    if (bookState.rightPage.hasLines()) {
                        list = bookState.rightPage.getHighlightsIn(currentHighlight);
                        if (null != list) {
                            for (Highlight sub : list) {
                                Highlight.tryMerge(currentHighlight, sub);
                                currentHighlight.selectText = buildSelectedText(bookState, currentHighlight);
                                bookState.leftPage.removeHighlight(sub);
                                BookDao.removeHighlight(context, sub.recordId);
                            }
                        }
                    }
                    // 根据选择页，选择左或右页
                    EpubPageInfo page = bookState.leftPage;
                    // In two-page mode the highlight belongs to the left page when its starting
                    // chapter falls among the left page's chapters, and to the right page
                    // otherwise.
                    if (page.getFirstChapter().getChapterIndex() <= currentHighlight.beginChapterIndex
                            && page.getLastChapter().getChapterIndex() >= currentHighlight.beginChapterIndex) {
                        currentHighlight.scale = bookState.leftPage.getProgressFor(currentHighlight)
                                / bookData.getPageTotal();
                        bookState.leftPage.addHighlight(currentHighlight);
                    } else {
                        currentHighlight.scale = bookState.rightPage.getProgressFor(currentHighlight)
                                / bookData.getPageTotal();
                        bookState.rightPage.addHighlight(currentHighlight);
                    }
                    currentHighlight.serviceId = TocCache.createHighlightFileName();
                    currentHighlight.action = "update";
                    currentHighlight.createTime = System.currentTimeMillis();
                    currentHighlight.modificationTime = currentHighlight.createTime;
                    currentHighlight.recordId = BookDao.insertHighlight(context,
                            ServiceFacade.getInstance().getUserName(),
                            BookSession.getInstance().getBookId(), currentHighlight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteHighlight() {
        // Does nothing without a selected highlight.
        if (currentHighlight == null) {
            return;
        }
        // In two-page mode the highlight may sit on either page, so both pages are cleared.
        if (bookType != 2) {
            bookState.leftPage.removeHighlight(currentHighlight);
        } else {
            bookState.leftPage.removeHighlight(currentHighlight);
            if (bookState.rightPage.hasLines()) {
                bookState.rightPage.removeHighlight(currentHighlight);
            }

        }
        // 若为新建批注未上传时
        if (currentHighlight.uploadTime == 0L) {
            BookDao.removeHighlight(context, currentHighlight.recordId);
        } else {// 若为已在云端批注
            // The row is kept and marked "delete" rather than removed.
            currentHighlight.action = "delete";
            BookDao.updateHighlight(context, ServiceFacade.getInstance().getUserName(),
                    BookSession.getInstance().getBookId(), currentHighlight);
        }

    }

    /**
     * Returns the next piece of text from the left page, at most 1000 characters. It updates
     * chapterId, chapterPart, chapterIndex, segmentStart and segmentEnd as the current position.
     */
    @Override
    public String getSpeechText(boolean loop) {
        if (null == bookState) {
            return "";
        }
        if ((null == bookState.leftPage) || !bookState.leftPage.hasLines()) {
            return "";
        }

        List<LineInfo> list = bookState.leftPage.getLines();
        for (LineInfo line : list) {
            // Paragraph numbers only carry over within the same chapter. A line from another
            // chapter resets the current paragraph, so reading restarts at that line.
            if (!line.chapter.getTitle().equals(chapterId)) {
                speechParagraph = -1;
            }
            if (line.paragraphIndex >= speechParagraph) {
                Paragraph p = line.chapter.getParagraph(line.paragraphIndex);
                paragraphLength = p.getCharCountTotal();
                if (line.paragraphIndex == speechParagraph) {
                    // A pending note that begins inside this paragraph takes priority, but reading
                    // never starts before the line's first character.
                    if (null != draftNote && draftNote.beginWord < paragraphLength) {
                        if (draftNote.beginWord > line.charStart) {
                            segmentStart = draftNote.beginWord;
                        } else {
                            segmentStart = line.charStart;
                        }
                    } else if (!loop || segmentStart < 0 || segmentStart >= paragraphLength) {
                        // The previous segment reached the paragraph end, so this paragraph is
                        // marked done and the scan moves to the next line.
                        if (segmentEnd >= paragraphLength - 1) {
                            segmentStart = paragraphLength;
                            continue;
                        }
                        segmentStart = segmentEnd;
                    }
                } else {
                    segmentStart = line.charStart;
                }
                chapterId = line.chapter.getTitle();
                chapterPart = line.chapter.getChapterIndex();
                speechParagraph = line.paragraphIndex;

                String label;
                // Long remainders are cut to 1000 characters, then back to the last 。，； or ” so a
                // segment ends on punctuation. Example: start 0 with the last 。 at 850 gives
                // segmentEnd 851 and a label of 851 characters.
                if (paragraphLength - segmentStart > 1000) {
                    label = p.getTextRange(segmentStart, segmentStart + 1000);
                    int index = Math.max(label.lastIndexOf("。"), label.lastIndexOf("，"));
                    index = Math.max(index, label.lastIndexOf("；"));
                    index = Math.max(index, label.lastIndexOf("”"));
                    if (index > 0) {
                        segmentEnd = segmentStart + index + 1;
                        label = label.substring(0, index + 1);
                    } else {
                        segmentEnd = segmentStart + label.length();
                    }
                } else {
                    segmentEnd = paragraphLength - 1;
                    label = p.getTextRange(segmentStart, segmentEnd);
                }
                // An empty label keeps the scan going on later lines. "" is returned when nothing
                // is left on the page.
                if (!TextUtils.isEmpty(label)) {
                    return label;
                }
            }
        }

        return "";
    }

    @Override
    public void setSpeechRange(int start, int end) {
        int ch = defaultTagColor;
        // The same draft object is reused and overwritten on each call.
        if (draftNote == null) {
            draftNote = new Highlight();
        }
        draftNote.tagColor = ch;
        draftNote.beginChapterId = chapterId;
        draftNote.endChapterId = chapterId;
        draftNote.beginChapterIndex = chapterPart;
        draftNote.endChapterIndex = chapterPart;
        draftNote.beginParagraph = speechParagraph;
        draftNote.endParagraph = speechParagraph;
        // start and end are offsets inside the current segment. Example: segmentStart 120 with start 5 and end
        // 9 gives words 125 to 129.
        draftNote.beginWord = segmentStart + start;
        draftNote.endWord = segmentStart + end;
        draftNote.beginOffset = segmentStart + start;
        draftNote.endOffset = segmentStart + end;
        // highlightMark shares this object, so clearSpeechRange clearing draftNote leaves highlightMark
        // set.
        highlightMark = draftNote;
    }

    /**
     * Collects the printable characters covered by info, from the left page and then the right.
     * Each line runs from charStart to charEnd inclusive, clipped to beginOffset in the first
     * paragraph and endOffset in the last. Any exception yields "".
     */
    private String buildSelectedText(EpubPageSpread box, Highlight info) {
        String text = "";
        try {
            StringBuilder sb = new StringBuilder();
            if (null == info || box.hasLeft()) {
                EpubPageInfo page = box.leftPage;
                if (page.hasLines()) {
                    List<LineInfo> list = page.getLinesIn(info);
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            LineInfo line = list.get(i);
                            Paragraph p = line.chapter.getParagraph(line.paragraphIndex);
                            if (p.getText() != null && p.getText().length() > 0) {
                                int startIndex = line.charStart;
                                int endIndex = line.charEnd;
                                if (line.chapter.getChapterIndex() == info.beginChapterIndex
                                        && line.paragraphIndex == info.beginParagraph) {
                                    if (line.charStart < info.beginOffset) {
                                        startIndex = info.beginOffset;
                                    }
                                }
                                if (line.chapter.getChapterIndex() == info.endChapterIndex
                                        && line.paragraphIndex == info.endParagraph) {
                                    if (line.charEnd > info.endOffset) {
                                        endIndex = info.endOffset;
                                    }
                                }

                                // A paragraph's top line starts a new line of text, except at the
                                // very beginning.
                                if (sb.length() > 0 && line.isTopLine) {
                                    sb.append('\n');
                                }
                                for (int j = startIndex; j < endIndex + 1; j++) {
                                    EpubCharInfo ch = p.getChar(j);
                                    if (ch.isPrintable()) {
                                        sb.append(ch.ch);
                                    }
                                }
                            }
                        }
                    }
                }
                EpubPageInfo cur = box.rightPage;
                if (cur.hasLines()) {
                    List<LineInfo> list = cur.getLinesIn(info);
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            LineInfo line = list.get(i);
                            Paragraph p = line.chapter.getParagraph(line.paragraphIndex);
                            if (p.getText() != null && p.getText().length() > 0) {
                                int startIndex = line.charStart;
                                int endIndex = line.charEnd;
                                if (line.chapter.getChapterIndex() == info.beginChapterIndex
                                        && line.paragraphIndex == info.beginParagraph) {
                                    if (line.charStart < info.beginOffset) {
                                        startIndex = info.beginOffset;
                                    }
                                }
                                if (line.chapter.getChapterIndex() == info.endChapterIndex
                                        && line.paragraphIndex == info.endParagraph) {
                                    if (line.charEnd > info.endOffset) {
                                        endIndex = info.endOffset;
                                    }
                                }

                                if (sb.length() > 0 && line.isTopLine) {
                                    sb.append('\n');
                                }
                                for (int j = startIndex; j < endIndex + 1; j++) {
                                    EpubCharInfo ch = p.getChar(j);
                                    if (ch.isPrintable()) {
                                        sb.append(ch.ch);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            text = sb.toString();
        } catch (Exception e) {
        }
        return text;
    }

    @Override
    public void setDragMode(int mode) {
        actionState = mode;
    }

    @Override
    public int getDragMode() {
        return actionState;
    }

    @Override
    public int getSelectionState() {
        return currentColorIndex;
    }

    @Override
    public void editHighlight() {
        this.currentColorIndex = 2;
        // Mode 2 makes saveHighlight update the existing highlight instead of inserting a new
        // one.
        actionState = 2;
    }

    // walks backwards from the given line and column while the characters are English,
    // staying inside the given paragraph
    private PageSlot findPrevWord(List<LineInfo> lines, int index, int bufferPosition, int paragraphIndex) {
        PageSlot p = null;
        for (int j = index; j >= 0; j--) {
            LineInfo lineInfo = lines.get(j);
            if (lineInfo.paragraphIndex != paragraphIndex) {
                break;
            }
            Paragraph p2 = lineInfo.chapter.getParagraph(lineInfo.paragraphIndex);
            int k;
            if (j == index) {
                k = bufferPosition - 1;
            } else {
                // Earlier lines are scanned from their last character.
                k = lineInfo.charEnd - lineInfo.charStart;
            }
            for (; k >= 0; k--) {
                EpubCharInfo ch = p2.getChar(lineInfo.charStart + k);
                if (ch.kind != ElementKind.ENGLISH) {
                    return p;
                }
                if (null == p) {
                    p = new PageSlot(this);
                }
                // start and end are overwritten on every step, so the result marks the farthest
                // English character reached. Null means the character next to the position is not
                // English.
                p.start = ch.index;
                p.end = lineInfo.charStart + k;
            }
        }

        return p;
    }

    // walks forwards from the given line and column while the characters are English,
    // staying inside the given paragraph
    private PageSlot findNextWord(List<LineInfo> lines, int index, int bufferPosition, int paragraphIndex) {
        PageSlot p = null;
        int lineCount = lines.size();
        for (int j = index; j < lineCount; j++) {
            LineInfo lineInfo = lines.get(j);
            if (lineInfo.paragraphIndex != paragraphIndex) {
                break;
            }
            Paragraph p2 = lineInfo.chapter.getParagraph(lineInfo.paragraphIndex);
            int charCount = lineInfo.charEnd - lineInfo.charStart + 1;
            // Only the starting line begins after bufferPosition; later lines start at column 0.
            for (int k = j == index ? bufferPosition + 1 : 0; k < charCount; k++) {
                EpubCharInfo c = p2.getChar(lineInfo.charStart + k);
                if (c.kind != ElementKind.ENGLISH) {
                    return p;
                }
                if (null == p) {
                    p = new PageSlot(this);
                }
                p.start = c.index;
                p.end = lineInfo.charStart + k;
            }
        }
        return p;
    }

    @Override
    public void clearSpeechRange() {
        draftNote = null;
    }

    @Override
    public void clearSpeechHighlight() {
        highlightMark = null;
    }

    @Override
    public void resetSpeechParagraph() {
        // With the paragraph reset, the next getSpeechText starts at the first line of the page.
        speechParagraph = -1;
    }

    @Override
    public void cancelSelection() {
        currentHighlight = null;
        currentColorIndex = -1;
        pageHelper = null;
        actionState = 0;
        // selectionRects and both handles must already exist. Zero bounds collapse the handles to
        // nothing.
        selectionRects.clear();
        leftHandle.setBounds(0, 0, 0, 0);
        rightHandle.setBounds(0, 0, 0, 0);
        showHeader = true;
        showEndHandle = true;

    }

    @Override
    public void setAlpha(float alpha) {
    }
	private boolean autoFlip;
	private RectF selectionBounds;
	private int currentMode;
	private Drawable backgroundDrawable;
	private Drawable markerDrawable;
	private boolean layoutDirty = false;

	private void drawSpecialPage(Canvas canvas, EpubPageInfo
			currentPage, int pageType) {
		try {
			LineInfo firstLine = currentPage.getLines().get(0);
			Chapter chapter = firstLine.chapter;
			String chapterId = chapter.getParagraph(0).getText();
			switch (chapter.getStatus()) {
			case 1:
				// Type 1 uses the buy page in display mode 2 or on a wide screen, and the detail
				// page (which also takes chapterDetail) otherwise.
				if(BookSession.getInstance().getDisplayMode() == 2 || BookSession.getInstance().isWideScreen()){
					SpecialPageRenderer.drawChargePage(
							context, canvas, chapterId, viewWidth, viewHeight,
							buyPressed, buyRect, buySomePressed, buySomeRect,
							autoBuyChecked, autoBuyRect, priceInfo, baoyuePressed, baoyueRect, bitmapMap, labelMap, bitmapCache, nightMode);
				}else {
					SpecialPageRenderer.drawChargePageWithContent(
							context, canvas, chapterId, viewWidth, viewHeight,
							buyPressed, buyRect, buySomePressed, buySomeRect,
							autoBuyChecked, autoBuyRect, priceInfo, baoyuePressed, baoyueRect, chapterDetail, bitmapMap, labelMap, bitmapCache, nightMode);
				}
				break;
			case 2:
				SpecialPageRenderer.drawDownloadErrorPage(
						context, canvas, chapterId, viewWidth, viewHeight, downloadReloadPressed, downloadReloadRect);
				break;
			case 3:
				SpecialPageRenderer.drawLocalErrorPage(
						context, canvas, chapterId, viewWidth, viewHeight, localReloadPressed, localReloadRect);
				break;
			case 5:
				SpecialPageRenderer.drawDownloadingPage(
						context, canvas, chapterId, chapter.getTitle(), viewWidth, viewHeight, cache);
				break;
			case 6:
				SpecialPageRenderer.drawLackMoneyPage(
						context, canvas, chapterId, viewWidth, viewHeight,
						rechargePressed, rechargeRect);
				break;
			case 7:
				SpecialPageRenderer.drawNoNetPage(
						context, canvas, chapterId, viewWidth, viewHeight,
						noNetRetryPressed, noNetRetryRect);
				break;
			case 8:
				SpecialPageRenderer.drawLoadingPage(
						context, canvas, viewWidth, viewHeight);
				break;
			case 9:
				SpecialPageRenderer.drawSubscribeFailPage(
						context, canvas, chapterId,
						context.getString(R.string.net_connect_time_out_subscribe_book_fail),
						viewWidth, viewHeight, subscribeRetryPressed, subscribeRetryRect);
				break;
			case 10:
				SpecialPageRenderer.drawSubscribeFailPage(
						context, canvas, chapterId,
						context.getString(R.string.subscribe_book_fail_try_again),
						viewWidth, viewHeight, subscribeRetryPressed, subscribeRetryRect);
				break;
			case 11:
				SpecialPageRenderer.drawChapterNotExistPage(
						context, canvas, viewWidth, viewHeight);
				break;
			case 12:
				SpecialPageRenderer.drawAddBookshelfPage(
						context, canvas, chapterId, viewWidth, viewHeight,
						addBookshelfPressed, addBookshelfRect);
				break;
			case 13:
				SpecialPageRenderer.drawSubscribeFailPage(
						context, canvas, chapterId,
						context.getString(R.string.str_error_have_exception),
						viewWidth, viewHeight, subscribeRetryPressed, subscribeRetryRect);
				break;
			default:
				break;
			}

		} catch (Exception ex) {
			Logger.d(TAG, "drawSpecialPage err = " + ex.getMessage());
		}
	}
	private float scrollY;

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
			item.setStatus(3);
		} else {
			item.setStatus(8);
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
		if (catalogItem.isFinished()) {
			return 0;
		}
		ChapterInfo m = null;
		try {
			m = bookData.getPageAt(
					catalogItem.getChapterIndex());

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
			catalogItem.setStatus(7);
			return 0 ;
		}

		// Three subscription sources are checked in turn: author, publisher, then cover path. The
		// first two also need a non-guest user and a non-wide screen; the cover-path check needs
		// only an unexpired record. Any match marks the chapter type 5 and returns 2.
		if(BookSession.getInstance().hasAuthor()){
			BaoyueInfo bInfo = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getAuthor());
			if(bInfo != null && !bInfo.isExpired() && !ServiceFacade.getInstance().isGuest()
					&& !BookSession.getInstance().isWideScreen()){
				catalogItem.setStatus(5);
				return 2;
			}
		}

		if(BookSession.getInstance().hasPublisher()){
			BaoyueInfo bInfo = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getPublisher());
			if(bInfo != null && !bInfo.isExpired() && !ServiceFacade.getInstance().isGuest()
					&& !BookSession.getInstance().isWideScreen()){
				catalogItem.setStatus(5);
				return 2;
			}
		}

		Logger.info(TAG,"is book bao yue:"+BookSession.getInstance().hasCoverPath());
		if(BookSession.getInstance().hasCoverPath()){
			BaoyueInfo bInfo = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getCoverPath());
			Logger.info(TAG,"baoyue is not null:"+(bInfo != null));
			if(bInfo != null && !bInfo.isExpired()){
				catalogItem.setStatus(5);
				return 2;
			}
		}

		if (BookSession.getInstance().isFollowing()) {
			BookKeyInfo book = BookDao.findCatalogItem(context,
					ServiceFacade.getInstance().getUserName(),
					BookSession.getInstance().getBookId(), m.author);
			if (book != null) {
				m.endWord = book.payStatus;
			}

			BookLayout record = BookDao.findBookRecord(context,
					ServiceFacade.getInstance().getUserName(),
					BookSession.getInstance().getBookId());
			// m.endWord is overwritten from the stored catalog record before isLocked(m) runs, so
			// the lock check sees the stored value, not the one bookData returned.
			if (isLocked(m)
					&& (record == null || record.width != 2 || record.height != 1)) {
				if(BookSession.getInstance().isEncrypted()){
					catalogItem.setStatus(5);
					return 1;
				}

				catalogItem.setStatus(1);
				return 4;
			}
		}
		catalogItem.setStatus(5);
		return 2;

	}

	@Override
	public void setDownloadProgress(String chapterId, String progress) {
		try{
			String old = cache.get(chapterId);
			if(old == null){
				cache.put(chapterId, progress);
				return  ;
			}

			float value2 = Float.parseFloat(progress);
			float old2 = Float.parseFloat(old);
			if(value2 >= old2){
				cache.put(chapterId, progress);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void removeDownloadProgress(String chapterId) {
		cache.remove(chapterId);
	}

	@Override
	public void setSpecialPageType(String chapterId, int type) {

		EpubPageInfo leftPage = bookState.leftPage;
		if(leftPage != null && leftPage.lines != null && leftPage.lines.size() > 0 && leftPage.lines.get(0) != null){
			Chapter item = leftPage.lines.get(0).chapter;
			if(!item.isFinished() && item.getTitle().equals(chapterId)){
				item.setStatus(type);
			}

		}

	}

	@Override
	public void setBuyPressed(boolean pressed) {
		buyPressed = pressed;
	}

	@Override
	public boolean isBuyPressed() {
		return buyPressed;
	}

	@Override
	public boolean isInBuyRect(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getChapterStatus() != 1) {
			return false;
		}
		return  buyRect.contains(x, y);
	}

	@Override
	public void setBuySomePressed(boolean pressed) {
		buySomePressed = pressed;
	}

	@Override
	public boolean isBuySomePressed() {
		return buySomePressed;
	}

	@Override
	public boolean isInBuySomeRect(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getChapterStatus() != 1) {
			return false;
		}
		return  buySomeRect.contains(x, y);
	}

	@Override
	public void setBaoyuePressed(boolean pressed) {
		baoyuePressed = pressed;
	}

	@Override
	public boolean isBaoyuePressed() {
		return baoyuePressed;
	}

	@Override
	public boolean isInBaoyueRect(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getChapterStatus() != 1) {
			return false;
		}
		return  baoyueRect.contains(x, y);
	}

	@Override
	public void setCommentPressed(boolean pressed) {
		commentPressed = pressed;
	}

	@Override
	public boolean isCommentPressed() {
		return commentPressed;
	}

	@Override
	public boolean isInCommentRect(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getChapterStatus() != 1) {
			return false;
		}
		return  commentButtonRect.contains(x, y);
	}

	@Override
	public void setRechargePressed(boolean pressed) {
		rechargePressed = pressed;
	}

	@Override
	public boolean isRechargePressed() {
		return rechargePressed;
	}

	@Override
	public boolean isInRechargeRect(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getChapterStatus() != 6) {
			return false;
		}
		return  rechargeRect.contains(x, y);
	}

	@Override
	public void setDownloadReloadPressed(boolean pressed) {
		downloadReloadPressed = pressed;
	}

	@Override
	public boolean isDownloadReloadPressed() {
		return downloadReloadPressed;
	}

	@Override
	public boolean isInDownloadReloadRect(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getChapterStatus() != 2) {
			return false;
		}
		return  downloadReloadRect.contains(x, y);
	}

	@Override
	public void setFreePressed(boolean pressed) {
		freePressed = pressed;
	}

	@Override
	public boolean isFreePressed() {
		return freePressed;
	}

	@Override
	public boolean isInFreeRect(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getChapterStatus() != 2 && bookState.leftPage.getChapterStatus() != 3) {
			// freeRect is accepted on both status 2 and 3, unlike the single-status checks around
			// it.
			return false;
		}
		return  freeRect.contains(x, y);
	}

	@Override
	public void setLocalReloadPressed(boolean pressed) {
		localReloadPressed = pressed;
	}

	@Override
	public boolean isLocalReloadPressed() {
		return localReloadPressed;
	}

	@Override
	public boolean isInLocalReloadRect(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getChapterStatus() != 3) {
			return false;
		}
		return  localReloadRect.contains(x, y);
	}

	@Override
	public void setNoNetRetryPressed(boolean pressed) {
		noNetRetryPressed = pressed;
	}

	@Override
	public boolean isNoNetRetryPressed() {
		return noNetRetryPressed;
	}

	@Override
	public boolean isInNoNetRetryRect(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getChapterStatus() != 7) {
			return false;
		}
		return  noNetRetryRect.contains(x, y);
	}

	@Override
	public void setSubscribeRetryPressed(boolean pressed) {
		subscribeRetryPressed = pressed;
	}

	@Override
	public boolean isSubscribeRetryPressed() {
		return subscribeRetryPressed;
	}

	@Override
	public boolean isInSubscribeRetryRect(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		// Only 9 and 10 are accepted, although case 13 in drawSpecialPage draws with subscribeRetryRect
		// too.
		if (bookState.leftPage.getChapterStatus() != 9 && bookState.leftPage.getChapterStatus() != 10) {
			return false;
		}
		return  subscribeRetryRect.contains(x, y);
	}

	@Override
	public void setAddBookshelfPressed(boolean pressed) {
		addBookshelfPressed = pressed;
	}

	@Override
	public boolean isAddBookshelfPressed() {
		return addBookshelfPressed;
	}

	@Override
	public boolean isInAddBookshelfRect(float x, float y) {
		if (!bookState.hasLeft()){
		return	false;
		}
		if (bookState.leftPage.getChapterStatus() != 12) {
			return false;
		}
		return  addBookshelfRect.contains(x, y);
	}

	@Override
	public boolean isInAutoBuyRect(float x, float y) {
		if (!bookState.hasLeft()){
			return false;
		}
		if (bookState.leftPage.getChapterStatus() != 1) {
			return false;
		}
		return  autoBuyRect.contains(x, y);
	}

	@Override
	public void setAutoBuyPressed(boolean pressed) {
		autoBuyPressed = pressed;
	}

	@Override
	public void setAutoBuyChecked(boolean checked) {
		autoBuyChecked = checked;
	}

	@Override
	public void setPriceInfo(String priceInfo) {
		if(!TextUtils.isEmpty(priceInfo)){
			this.priceInfo = priceInfo;
		}
	}

	@Override
	public void setChapterDetail(String chapterDetail) {
		if(!TextUtils.isEmpty(chapterDetail)){
			this.chapterDetail = chapterDetail;
		}
	}


	@Override
	public boolean isAutoBuyPressed() {
		return autoBuyPressed;
	}

	@Override
	public boolean isAutoBuyChecked() {
		return autoBuyChecked;
	}

	@Override
	public void setBatteryFrameDrawable(Drawable drawable) {
		batteryFrame = drawable;
	}

	@Override
	public void setBatteryFillDrawable(Drawable drawable) {
		batteryFill = drawable;
	}

	@Override
	public Bitmap getOffscreenPageBitmap() {
		return magnifierBitmap;

	}

	@Override
	public boolean extendSelectionToAdjacentPage(boolean forward) {
		if (forward) {
			List<LineInfo> lineItems = bookState.leftPage
					.getLastChapter().getPages().get(
							bookState.leftPage.index + 1).lines;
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

					final EpubCharInfo ci = item.getChar(j);
					if (!ci.isPrintable()) {
						j++;
						continue;
					}
					currentHighlight.endParagraph = li.paragraphIndex;
					currentHighlight.endWord = ci.index;
					currentHighlight.endOffset = j;
					isFound = true;
					break;
				}
				if (isFound) {
					break;

				}

			}

			return isFound;
		}
		List<LineInfo> lineItems = bookState.leftPage
				.getLastChapter().getPages().get(
						bookState.leftPage.index - 1).lines;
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
				final EpubCharInfo ci = item.getChar(j);
				if (!ci.isPrintable()) {
					j--;
					continue;
				}
				currentHighlight.beginParagraph = lineInfo.paragraphIndex;
				currentHighlight.beginWord = ci.index;
				currentHighlight.beginOffset = j;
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
	public void setStartHandleVisible(boolean visible) {
		showHeader = visible;

	}

	@Override
	public void setEndHandleVisible(boolean visible) {
		showEndHandle = visible;
	}

	@Override
	public void setCommentLinkText(String text) {
		this.bookId = text;
	}

	@Override
	public void setRadius(float brightness) {
		this.brightness = brightness;

	}

	@Override
	public void setCommentLinkColors(int dayColor, int nightColor) {
		indentSizes[0] = dayColor;
		indentSizes[1] = nightColor;
	}

	@Override
	public void setAdBitmap(int position, Bitmap bmp, String adInfo) {
		// A null bitmap removes the entry from both bitmapMap and labelMap, so the two maps keep
		// the same keys. Nothing is stored while bitmapMap is null.
		if (bitmapMap != null) {
			if (bmp == null) {
				bitmapMap.remove(position);
				labelMap.remove(position);
			}else{
				bitmapMap.put(position, bmp);
				labelMap.put(position, adInfo);
			}
		}
	}

	@Override
	public boolean isDownloading() {
		Chapter item = null;
		EpubPageInfo leftPage = null;
		try {
			leftPage = bookState.leftPage;
			item = leftPage.lines.get(0).chapter;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (item == null) {
			return false;
		}
		if (item.getStatus() == 0) {
			if (leftPage.isAtStart()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isAtChapterEnd() {
		Chapter item = null;
		EpubPageInfo leftPage = null;
		try {
			leftPage = bookState.leftPage;
			item = leftPage.lines.get(0).chapter;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (item == null) {
			return false;
		}
		if (item.getStatus() == 0) {
			if (leftPage.isAtEnd()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Bitmap getAdBitmap(int position) {
		if (bitmapMap != null && bitmapMap.containsKey(position)) {
			return bitmapMap.get(position);
		}

		return null;
	}

	@Override
	public boolean isInAdRect(int position, float x, float y) {
		boolean find = false;
		do {
			if (!bookState.hasLeft()){
				break;
			}
			if (bookState.leftPage.getChapterStatus() != 1) {
				break;
			}

			find = true;
		} while (false);

		boolean hit = false;
		if (find) {
			if (bitmapCache != null
					&& bitmapCache.containsKey(position)) {
				RectF rect = bitmapCache
						.get(position);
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
		List<BookNameRange> names = book.getBookNames();
		// A chapter with no book names starts no search.
		if (names == null || names.size() <= 0) {
			return;
		}
		// Reuses results already searched for this chapter instead of starting a new search.
		if(bookNameCache.isSearched(book.getTitle())){
			bookNameCache.fillBookNames(names);
		}else{
			bookNameCache.requestSearch(names, book.getTitle());
		}
	}


	@Override
	public boolean matchBookNames(
			List<BookNameSearch> result, String chapterTitle) {
		boolean searched = false;
		do {
			if (result == null || chapterTitle == null) {
				break;
			}

			bookNameCache.cacheSearchResults(result, chapterTitle);
			if (bookState.hasLeft()) {
				Chapter item = bookState.leftPage
						.getFirstChapter();
				if (chapterTitle.equals(item.getTitle())) {
					bookNameCache.fillBookNames(item.getBookNames());
					return true;
				}

			}
			Chapter rightItem = findCachedChapter(chapterTitle);
			if (rightItem != null) {
				bookNameCache.fillBookNames(rightItem.getBookNames());
			}
		} while (false);

		return searched;

	}

	@Override
	public BookNameSearch findNameMatch(float x, float y) {

		return bookNameCache.findSearchAt(x, y);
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
			BaoyueInfo bInfo = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getAuthor());
			if(bInfo != null && !bInfo.isExpired() && !ServiceFacade.getInstance().isGuest()
					&& !BookSession.getInstance().isWideScreen()){
				return "false";
			}
		}

		if(BookSession.getInstance().hasPublisher()){
			BaoyueInfo bInfo = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getPublisher());
			if(bInfo != null && !bInfo.isExpired() && !ServiceFacade.getInstance().isGuest()
					&& !BookSession.getInstance().isWideScreen()){
				return "false";
			}
		}

		if(BookSession.getInstance().hasCoverPath()){
			BaoyueInfo bInfo = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getCoverPath());
			if(bInfo != null && !bInfo.isExpired()){
				return "false";
			}
		}

		if (BookSession.getInstance().isFollowing()) {
			BookKeyInfo book = BookDao.findCatalogItem(context,
					ServiceFacade.getInstance().getUserName(),
					BookSession.getInstance().getBookId(), m.author);
			if (book != null) {
				m.endWord = book.payStatus;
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
	public boolean isLastChapter() {
		return bookData.getNextPage(bookState.getLeftLastChapterIndex()) == null;
	}

	@Override
	public boolean isFirstChapter() {
		return bookData.getPrevPage(bookState.getLeftChapterIndex()) == null;
	}

	// ------------------------------------------------------------------ reader settings

	// size of chapter titles (style kinds 6 to 11); 0 keeps the size derived from fontSize
	private float titleFontSize;
	// added to every px font size of the book's own styles
	private float fontSizeOffset;
	// kept free above the first line of a chapter's first page
	private float firstPageTopPadding;
	private int titlePageBackgroundColor;
	private float titleDottedLineGap;
	private float commentLinkTextSize;
	private boolean showStatusInfo = true;

	/** Title size; true when it changed, so the caller lays the pages out again. */
	public boolean setTitleSize(float size) {
		if (titleFontSize != size) {
			titleFontSize = size;
			return true;
		}
		return false;
	}

	/** Space below chapter titles (paragraph kinds 31 to 36 without their own bottom margin). */
	public boolean setTitleSpace(float space) {
		if (titleBottomSpace != space) {
			titleBottomSpace = space;
			return true;
		}
		return false;
	}

	/** Space below body paragraphs without their own bottom margin. */
	public boolean setParagraphSpace(float space) {
		if (paragraphBottomSpace != space) {
			paragraphBottomSpace = space;
			return true;
		}
		return false;
	}

	/** Offset added to the book's px font sizes, so they follow the reader's font size setting. */
	public boolean setChangeSpace(float offset) {
		if (fontSizeOffset != offset) {
			fontSizeOffset = offset;
			return true;
		}
		return false;
	}

	/** Top padding of a chapter's first page. */
	@Override
	public boolean isAboveLine(float padding) {
		if (firstPageTopPadding != padding) {
			firstPageTopPadding = padding;
			return true;
		}
		return false;
	}

	@Override
	public void setTextSize(int size) {
		setFontSize(size);
	}

	@Override
	public void setLineWidth(int width) {
		setUnderlineHeight(width);
	}

	/** 2 lays pages out side by side in two columns. */
	@Override
	public void setColumnCount(int count) {
		bookType = count == 2 ? 2 : 1;
	}

	public void setSelectedColor(int color) {
		selectionColor = color;
	}

	/** Colour of marked (underlined) text, also the tag colour new marks are saved with. */
	public void setMarkColor(int color) {
		underlineColor = color;
		tagColor = color;
		defaultTagColor = color;
	}

	public void setTitlePageBackgroundColor(int color) {
		titlePageBackgroundColor = color;
	}

	public void setTitlePagePadding(float left, float right, float top, float bottom) {
		invalidateRect(left, top, right, bottom);
	}

	public void setTitleDottedLineGap(float gap) {
		titleDottedLineGap = gap;
	}

	public void setCommentLinkTextSize(float size) {
		commentLinkTextSize = size;
	}

	private void setCommentLinkSize(TextStyle style) {
		if (commentLinkTextSize > 0) {
			// CssValues scales px by the density, so the size is given in dp
			style.set("font-size", commentLinkTextSize / context.getResources().getDisplayMetrics().density + "px");
		}
	}

	/** Whether the status bar (chapter, progress, time, battery) is drawn. */
	public void setShowStatusInfo(boolean show) {
		showStatusInfo = show;
	}

	/** The bookmark on the current page or spread, or null. */
	public Note getBookMark() {
		if (!bookState.hasLeft()) {
			return null;
		}
		EpubPageInfo left = bookState.leftPage;
		Note note = paragraphCache.findAnnotationAt(
				bookType != 2 ? left.getFirstChapter().getTitle() : bookState.getLeftChapterTitle(),
				bookType != 2 ? left.getFirstChapter().getChapterIndex() : bookState.getLeftChapterIndex(),
				left.getFirstLine().paragraphIndex, left.getFirstLine().charStart,
				left.getLastLine().paragraphIndex, left.getLastLine().charEnd);
		if (note == null && bookType == 2 && bookState.rightPage.hasLines()) {
			EpubPageInfo right = bookState.rightPage;
			note = paragraphCache.findAnnotationAt(bookState.getRightChapterTitle(),
					bookState.getRightChapterIndex(), right.getFirstLine().paragraphIndex,
					right.getFirstLine().charStart, right.getLastLine().paragraphIndex,
					right.getLastLine().charEnd);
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
