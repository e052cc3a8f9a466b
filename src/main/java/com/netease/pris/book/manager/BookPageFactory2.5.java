package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.ad.document.AdItem;
import com.netease.juvpris.R;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.CharInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.LineSegment;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.PageSpread2;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.stat.EventTracker;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class BookPageFactory2 implements BookPageView {

    static private BookPageFactory2 instance = null;

    private Context context;

    private BookDataSource bitmapLoader;

    private int viewWidth;
    private int pageHeight;

    private float leftMargin;
    private float rightMargin;
    private float contentTop;
    private float contentBottom;
    private float bottomMargin;

    private float contentWidth;
    private float contentHeight;

    private float lineSpacing;

    private int selectionState = -1;

    private Path magnifierPath = new Path();
    private Matrix magnifierMatrix = new Matrix();
    private Paint basePaint;
    private Bitmap cacheBitmap;

    private float lastTouchX;
    private float lastTouchY;

    private boolean loaded = false;
    private boolean isLongPressed = false;
    private boolean isNightMode;

    private int dragMode = 0;

    int status;
    boolean primaryEnabled = true;
    boolean secondaryEnabled = true;
    HashMap<String, String> attributes = new HashMap<>();

    private Paint bodyPaint;
    private Paint textPaint;
    private Paint statusPaint;
    private Paint borderPaint2;

    private Drawable highlightDrawable;
    private List<Rect> highlightRects;

    private RectF adMarkRect;
    private Drawable adMarkDrawable;
    private AdItem adItem;
    private boolean showAdMark = true;

    private Drawable watermarkDrawable;

    HashMap<String, LoadChapterTask> loadingTasks;

    private PageSpread2 bookState;

    private Drawable coverDrawable;
    private Drawable shadowDrawable;
    private int backgroundColor;
    private int layoutMode;
    private float columnGap;

    private float ascent;

    private Bitmap hotspotIcon;
    private Bitmap flagBitmap;
    private int flagOffset;

    /**
     * With bBaseOnly the cache is skipped and the chapter is always loaded fresh. The async path
     * always returns null and at most one task runs per idRef while it stays in loadingTasks.
     */
    private BookContent loadChapter(ChapterInfo chapter, boolean bBaseOnly, boolean isAsync) {
        BookContent chapterData = null;
        if (chapter != null) {
            if (!bBaseOnly)
                chapterData = getCachedChapter(chapter.idRef);

            if (chapterData == null) {
                try {
                    if (isAsync) {
                        if (!loadingTasks.containsKey(chapter.idRef)) {
                            LoadChapterTask task = new LoadChapterTask(this);
                            task.execute(chapter);
                            // Registering the task under idRef stops later calls from starting a
                            // second load of the same chapter.
                            loadingTasks.put(chapter.idRef, task);
                        }
                    } else {
                        // These steps run in this order, and only a chapter that passes all of
                        // them is cached. An exception at any step returns null, caches nothing
                        // and leaves any loadingTasks entry in place.
                        chapterData = parseChapter(chapter, true);
                        layoutParagraph(chapterData);
                        wrapParagraph(chapterData);
                        attachMarksToChapter(chapterData);
                        loadChapterNotes(chapterData);
                        cacheChapter(chapterData);
                        loadingTasks.remove(chapter.idRef);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.d("BookPageFactory", "loadChapter idref = " + chapter.idRef + " error : " + ex.getMessage());
                    chapterData = null;
                }
            }
        }

        return chapterData;
    }

    /**
     * Writes seg.top for every segment from contentTop downward. The sum counts spaceBefore and
     * height of every segment, but spaceAfter of every segment except the last.
     */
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
            // Extra space is spread only when the leftover is positive and smaller than
            // lineSpacing + ascent. For example, contentHeight 600, total 590 and 4 segments give
            // 10 / 3 = 3.33 added after each segment.
            dis = (contentHeight - fH) / (pages.size() - 1);
        }
        float acmH = contentTop;
        for(LineSegment seg :  pages) {
            float bottom = (seg.top = acmH + seg.spaceBefore) + seg.height;
            acmH = seg.spaceAfter + bottom + dis;
        }
    }

    @Override
    public boolean isPointInside(float x, float y) {
        try {
            // In single-page mode the point is ignored and only the left page is checked. In
            // spread mode, x on the left half picks the left page, and otherwise the right page is
            // used if it has content. Any other case or an exception gives false.
            if (layoutMode != 2) {
                if (bookState.hasLeftPage()) {
                    return bookState.leftPage.getFirstChapterCount() != 0;
                }
            } else {
                if (bookState.hasLeftPage()) {
                    if (x < viewWidth / 2) { // left page
                        return bookState.leftPage.getFirstChapterCount() != 0;
                    }
                    else if (bookState.rightPage.hasPages()) // right page
                    {
                        return bookState.rightPage.getFirstChapterCount() != 0;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public String getCurrentTitle() {
        try {
            // This resolves the chapter from the left page's first segment. getCurrentPageIndex
            // and getBookPath repeat the same lookup.
            ChapterInfo chapter = bitmapLoader.getPageAt(bookState.getLeftChapterIndex());
            chapter = bitmapLoader.formatPage(chapter, bookState.leftPage.getFirstChapter(), bookState.leftPage.getFirstPage().paragraphIndex);
            if (chapter != null) {
                return chapter.idRef;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public int getCurrentPageIndex() {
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
    public String getBookPath() {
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
    public void drawFooter(Canvas canvas) {
        try {
            Canvas bookCanvas = null;
            // While long-pressed and loaded, the page is drawn into cacheBitmap instead of the
            // screen. That bitmap is then both the background and the source for the magnifier.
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
                // No save or restore wraps the translations and clip below, so the magnifier must
                // stay the last thing drawn on this canvas.
                magnifierPath.addCircle(circleRadius, circleRadius, circleRadius, Path.Direction.CW);
                float scale = 1.1F;
                magnifierMatrix.setScale(scale, scale);
                basePaint.setColor(context.getResources().getColor(R.color.book_magnify_edge_color));
                basePaint.setAntiAlias(true);
                basePaint.setStyle(Paint.Style.STROKE);
                basePaint.setStrokeWidth(3F);
                basePaint.setAlpha(80);
                canvas.drawBitmap(cacheBitmap, 0, 0, null);
                // The lens sits above the finger by the top margin. If that would reach the top
                // edge (top <= 0), it is moved below the finger by the same margin.
                float top = lastTouchY - (float) circleRadius - context.getResources().getDimension(R.dimen.book_magnify_margin_top);
                if (top <= 0.0F) {
                    top = lastTouchY - (float) circleRadius + context.getResources().getDimension(R.dimen.book_magnify_margin_top);
                }
                canvas.translate(lastTouchX - (float) circleRadius - context.getResources().getDimension(R.dimen.book_magnify_margin_left), top);
                // The ring is 2px wider than the clip circle and is drawn before clipPath, so the
                // clip does not cut it.
                canvas.drawCircle(circleRadius, circleRadius, circleRadius + 2, basePaint);
                canvas.clipPath(magnifierPath);
                // This translation makes the touch point land on the lens centre after the 1.1
                // scale. For example, with a touch at (200, 300) and radius 168px, the offset is
                // (-52, -162), and 1.1 * 200 - 52 = 168.
                canvas.translate((float) circleRadius - scale * lastTouchX, (float) circleRadius - scale * lastTouchY);
                canvas.drawBitmap(cacheBitmap, magnifierMatrix, null);
            }
        } catch (Exception ex) {
            Logger.d("BookPageFactory", "onDraw err = " + ex.getMessage());
        }
    }

    private void drawPage(Canvas canvas, PageInfo page, PageSpread2 pages) {
        if(canvas != null) {
            // A null page falls back to the current left page together with bookState.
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


    private void drawSpread(Canvas canvas, PageSpread2 pages) {
        if(canvas != null) {
            if(pages == null) {
                pages = bookState;
            }

            drawBackground(canvas);

            // check left page
            if(pages.hasLeftPage()) {
                // The two columns share contentWidth less twice the gap. With width 1000 and gap
                // 20 each column is 480 wide, and the right one starts at leftMargin + 520.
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
                    // The shadow is centred on the spine at half its intrinsic size. A width under
                    // 2 is forced to half-width 1, so its bounds are still 2px wide.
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

    private void drawPageContent(Canvas canvas, PageInfo page, int type, float startX, float spanW, PageSpread2 pages) {
        if(page.hasPages()) {
            // A first-chapter count of 0 marks a normal text page and 4 marks a note page. Every
            // other value goes to drawSpecialPage.
            if(page.getFirstChapterCount() == 0) {
                List<LineSegment> pgs = page.getPages();
                if(pgs != null && pgs.size() > 0) {
                    // paint each paragraph
                    layoutParagraphs(pgs);
                    // Segment tops are recomputed on every draw before anything reads seg.top.
                    // Bands, marks and notes are drawn before the text so the glyphs sit on top of
                    // them.
                    drawColorBands(canvas, pgs, type);
                    drawAnnotations(canvas, page, type);
                    drawHighlights(canvas, page, type);
                    drawSearchHighlights(canvas, page, type);
                    drawNotes(canvas, page, type);
                    for(int i = 0; i < pgs.size(); ++i) {
                        LineSegment seg = pgs.get(i);
                        BookContent chapter = seg.chapter;
                        TextBlock pagra = chapter.getParagraph(seg.paragraphIndex);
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
                                    float y = seg.top + seg.height;

                                    // startIndex and endIndex are both inclusive, so start 3 and
                                    // end 7 draw 5 characters.
                                    for(int n = 0; n < seg.endIndex - seg.startIndex + 1; ++n) {
                                        CharInfo charInfo = pagra.getChar(seg.startIndex + n);
                                        if(charInfo.isText()) {
                                            Paint p = charInfo.isBold()?textPaint:bodyPaint;
                                            int color = p.getColor();
                                            // Justified characters borrow a different colour on
                                            // the shared paint. The original colour is restored
                                            // after the character so later text is not tinted.
                                            if (charInfo.justified) {
                                                p.setColor(isNightMode ? context.getResources().getColor(R.color.book_search_bookname_text_color_black) : context.getResources().getColor(R.color.book_search_bookname_text_color));
                                            }
                                            // A zero-width character is neither drawn nor allowed
                                            // to advance x.
                                            if (charInfo.width != 0) {
                                                canvas.drawText(String.valueOf(charInfo.character), x, y - seg.descent, p);
                                                x = charInfo.width + x + charInfo.spacing;
                                                if(charInfo.hyphenated) {
                                                    canvas.drawText("-", x, y - seg.descent, textPaint);
                                                }
                                            }
                                            if (charInfo.justified) {
                                                p.setColor(color);
                                            }
                                        } else {
                                            // Non-text characters draw hotspotIcon centred
                                            // vertically in the line and advance by their width
                                            // plus spacing.
                                            float y0 = seg.top + (seg.height - hotspotIcon.getHeight()) / 2;
                                            canvas.drawBitmap(hotspotIcon, x, y0, null);
                                            x += charInfo.width + charInfo.spacing;
                                        }
                                    }
                                    int lineType = pagra.getLayout().getLineType();
                                    float y1 = 0;
                                    float y2 = 0;
                                    // lineType 2 rules the bottom of the segment, 4 the top and 8
                                    // the middle. Any other value draws no line.
                                    if(lineType == 2) {
                                        y1 = seg.top + seg.height;
                                        y2 = seg.top + seg.height;
                                    } else if(lineType == 4) {
                                        y1 = seg.top;
                                        y2 = seg.top;
                                    } else if(lineType == 8) {
                                        y1 = seg.top + seg.height / 2;
                                        y2 = seg.top + seg.height / 2;
                                    }
                                    if(lineType == 2 || lineType == 4 || lineType == 8) {
                                        float startX1 = startX + seg.offsetX;
                                        float endX1 = startX + seg.offsetX + seg.width;
                                        Paint paint = new Paint();
                                        paint.setColor(Color.BLACK);
                                        canvas.drawLine(startX1, y1, endX1, y2, paint);
                                    }
                                    if(pagra.getType() == 38) {
                                        if(seg.flagged) {
                                            // The flag is placed 2 * flagOffset to the left of the
                                            // segment start and centred vertically on it.
                                            float flagX = startX + seg.offsetX - flagOffset * 2;
                                            float flagY = seg.top + (seg.height - flagBitmap.getHeight()) / 2;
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
                                        float y = seg.top;
                                        float startX2 = startX + seg.offsetX;
                                        float scaleH = seg.height;
                                        // keep the image above the bottom margin
                                        if (y + scaleH >pageHeight-bottomMargin) scaleH = pageHeight-bottomMargin-y;
                                        // scaleH is cut so the image ends at pageHeight -
                                        // bottomMargin.
                                        Bitmap    bm     = pagra.getBitmap();
                                        // The bitmap is loaded lazily and stored on the paragraph.
                                        // It is loaded again only if it is missing or recycled.
                                        if ((bm == null || bm.isRecycled()) ) {
                                            bm = loadBitmap(pagra.getTitle(), seg.width, seg.height);
                                            if (bm != null)
                                                pagra.setBitmap(bm);
                                        }
                                        if(bm != null){
                                            // calc the scale factor
                                            float s = scaleH / bm.getHeight();
                                            // The scale comes from the height alone and is applied
                                            // to both axes. A 400x300 bitmap with scaleH 150 gives
                                            // s = 0.5 and width 200. In a 600 span it starts 200
                                            // past startX2, so it is centred.
                                            seg.imageWidth = bm.getWidth() * s;
                                            matrix.postScale(s, s);
                                            float adjustX = startX2 + (spanW - seg.imageWidth)/2;
                                            matrix.postTranslate(adjustX, y);
                                            canvas.drawBitmap(bm, matrix, null);
                                            // The border rect is 1px larger than the image on the
                                            // right and bottom edges.
                                            canvas.drawRect(new RectF(adjustX, y, seg.imageWidth + adjustX + 1, scaleH + y + 1), borderPaint2);
                                        }

                                    }else{
                                        Bitmap bm = pagra.getBitmap();
                                        if(bm == null || bm.isRecycled()){
                                            Bitmap cover = bitmapLoader.loadCover(pagra.getTitle());
                                            if(cover != null) {
                                                // to scale bitmap
                                                // scale width first
                                                float h = cover.getHeight() * viewWidth / cover.getWidth();
                                                // The width is fitted first, and the fit falls back
                                                // to height if the result is taller than the page.
                                                // The sums are integer maths, so a 600x900 cover on
                                                // 1080x1920 gives 1080x1620, and a 600x1200 cover
                                                // gives 960x1920.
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
                                                    // imageWidth and imageHeight are set only when the
                                                    // cover is built here. Later draws reuse the stored
                                                    // bitmap and these stored sizes.
                                                    seg.imageWidth = w;
                                                    seg.imageHeight = h;
                                                }
                                            }
                                        }
                                        if(bm != null) {
                                            Matrix matrix = new Matrix();
                                            // The cover is centred on the whole view, not on the
                                            // content area. A 1080x1620 cover on a 1920 page sits
                                            // 150px down.
                                            float px = (viewWidth - seg.imageWidth) / 2;
                                            float py = (pageHeight - seg.imageHeight) / 2;
                                            matrix.postTranslate(px, py);
                                            canvas.drawBitmap(bm, matrix, null);
                                            canvas.drawRect(new RectF(px, py, seg.imageWidth + px + 1, seg.imageHeight + py + 1), borderPaint2);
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
                    // The title and status bar come from the page's first segment. The status bar
                    // is skipped when that paragraph reports isVisible().
                    LineSegment seg = pgs.get(0);
                    String title = "";
                    try {
                        ChapterInfo chapter = bitmapLoader.getPageAt(seg.chapter.getChapterIndex());
                        if (chapter != null) {
                            chapter = bitmapLoader.formatPage(chapter, seg.chapter, seg.paragraphIndex);
                            if (chapter != null) {
                                title = chapter.text;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        title = "";
                    }
                    if(!seg.chapter.getParagraph(seg.paragraphIndex).isVisible()) {
                        drawStatusBar(canvas, title, page, type, pages);
                    }
                }
            } else if(page.getFirstChapterCount() == 4) {
                drawNoteLines(canvas, page, type);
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
        // The watermark is drawn only on wide screens, right-aligned with the margin dimensions as
        // insets.
        if(BookSession.getInstance().isWideScreen()){
            int w = watermarkDrawable.getIntrinsicWidth();
            int h = watermarkDrawable.getIntrinsicHeight();
            int top = (int) context.getResources().getDimension(R.dimen.book_pageview_watermark_margin_top);
            int right = (int) context.getResources().getDimension(R.dimen.book_pageview_watermark_margin_right);
            int left = viewWidth - w - right;
            watermarkDrawable.setBounds(left, top, left + w, top + h);
            watermarkDrawable.draw(canvas);
        }
    }

    private int noteBackgroundColor;
    private float noteLeftPadding;
    private float listPaddingTop;
    private float listPaddingBottom;
    private float footerTextOffset;
    private float itemSpacing;

    private void drawNoteLines(Canvas canvas, PageInfo page, int type)
    {
        // add background drawable
        List<LineSegment> pgs = page.getPages();
        // The panel starts at a quarter of the page height, in integer division. Its height is
        // both paddings, the gaps between items and every segment height. Three 40px items with
        // spacing 10 and paddings 20 give 180.
        float top = (pageHeight / 4);
        float left = 0;
        float right = left + viewWidth;
        float bottom = listPaddingBottom + (listPaddingTop + (pgs.size()-1) * itemSpacing);
        for(int i = 0; i < pgs.size(); ++i) {
            LineSegment seg = pgs.get(i);
            bottom += seg.height;
        }
        Paint backPaint = new Paint();
        backPaint.setColor(noteBackgroundColor);
        canvas.drawRect(left, top, right, bottom + top, backPaint);
        top += listPaddingTop;
        for(int i = 0; i < pgs.size(); ++i) {
            LineSegment seg = pgs.get(i);
            BookContent chapter = seg.chapter;
            TextBlock pagra = chapter.getParagraph(seg.paragraphIndex);
            applyInlineStyle(pagra);
            if(seg.height > 0) {
                float x = noteLeftPadding + seg.offsetX;
                float y = top + seg.height;

                for(int n = 0; n < seg.endIndex - seg.startIndex + 1; ++n)
                {
                    CharInfo charInfo = pagra.getChar(seg.startIndex + n);
                    if(charInfo.isText()) {
                        Paint p  = charInfo.isBold() ? textPaint : bodyPaint;
                        if (charInfo.width != 0) {
                            canvas.drawText(String.valueOf(charInfo.character), x, y - seg.descent, p);
                            x += charInfo.width + charInfo.spacing;
                            if(charInfo.hyphenated) {
                                canvas.drawText("-", x, y - seg.descent, bodyPaint);
                            }
                        }
                    } else {
                        float y0 = y - seg.height + (seg.height - hotspotIcon.getHeight()) / 2;
                        canvas.drawBitmap(hotspotIcon, x, y0, null);
                        x += charInfo.width + charInfo.spacing;
                    }
                }

                // A zero-height segment does not move top, although its gap is still counted in
                // the panel height.
                top = y + itemSpacing;
            }
        }
    }

    private float batteryLevel = 0;

    private Drawable batteryFrameDrawable;
    private Drawable batteryFillDrawable;

    private void drawStatusBar(Canvas canvas, String chapterTitle, PageInfo page, int type, PageSpread2 pages) {
        //-------------------------------------------------------------------------------------------
        //-- draw battery line
        int w = batteryFrameDrawable.getIntrinsicWidth();
        int h = batteryFrameDrawable.getIntrinsicHeight();
        int left = (int) leftMargin;
        // The frame is centred in the bottom margin. With pageHeight 1920, bottomMargin 60 and h
        // 20 it spans 1880 to 1900.
        int top = (int) (pageHeight - (bottomMargin + h) / 2.0f);
        int right = left + w;
        int bottom = top + h;
        batteryFrameDrawable.setBounds(left, top, right, bottom);
        batteryFrameDrawable.draw(canvas);

        left += DensityUtil.dpToPx(context,1);
        // The fill is inset 1dp and is 21dp wide at batteryLevel 1.0. Here bottom holds the fill
        // height, h - 2dp, and not a coordinate.
        right = left + (int)(DensityUtil.dpToPx(context, 21) * batteryLevel);
        top += DensityUtil.dpToPx(context,1);
        bottom = h - DensityUtil.dpToPx(context,2);
        batteryFillDrawable.setBounds(left, top, right, top + bottom);
        batteryFillDrawable.draw(canvas);
        //-------------------------------------------------------------------------------------------
        //-- draw time
        left += w + DensityUtil.dpToPx(context,5);

        // left already includes the 1dp inset, so the time starts at leftMargin + 1dp + w + 5dp.
        statusPaint.setTextAlign(Paint.Align.LEFT);

        float tm = bottomMargin - footerTextOffset;
        float y = pageHeight - tm / 2.0f - statusPaint.descent();
        String timeString = new SimpleDateFormat("HH:mm").format(new Date());
        canvas.drawText(timeString, left, y, statusPaint);
        //-------------------------------------------------------------------------------------------
        //-- progress
        statusPaint.setTextAlign(Paint.Align.RIGHT);
        left = (int) (viewWidth - rightMargin);
        // Progress shows two decimals, so 0.1234 is drawn as "12.34%", right-aligned at viewWidth
        // - rightMargin.
        String progress = String.format("%.2f%%", getPageProgress(page) * 100.0f);
        canvas.drawText(progress, left, y, statusPaint);
        //-------------------------------------------------------------------------------------------
        //-- chapter title
        if(!page.isAtStart()) {
            // With no usable title the book URL is shown instead. Nothing is drawn when both are
            // missing or the page is at the start.
            left = (int) leftMargin;
            if(chapterTitle == null || chapterTitle.trim().length() <= 0) {
                if(BookSession.getInstance().getBookUrl() != null) {
                    chapterTitle = BookSession.getInstance().getBookUrl();
                } else {
                    chapterTitle = null;
                }
            }
            if(chapterTitle != null) {
                statusPaint.setTextAlign(Paint.Align.LEFT);
                float progressWidth = statusPaint.measureText(progress);
                // The title is cut to the content width less the progress text and 2dp. It is
                // drawn 16dp above contentTop.
                float maxWidth = contentWidth - progressWidth - DensityUtil.dpToPx(context, 2);
                chapterTitle = (String) TextUtils.ellipsize(chapterTitle, new TextPaint(statusPaint), maxWidth, TextUtils.TruncateAt.END);
                canvas.drawText(chapterTitle, leftMargin, contentTop - DensityUtil.dpToPx(context, 16), statusPaint);
            }
        }
        //-------------------------------------------------------------------------------------------
        //-- 书签
        boolean bookmarked = false;
        // adMarkRect keeps the drawn bounds after this method returns. The tracking event fires on
        // every draw while the page is bookmarked.
        if(showAdMark){
            bookmarked = checkBookmarked(pages);
            if (bookmarked)
            {
                int adWidth = adMarkDrawable.getIntrinsicWidth();
                int adHeight = adMarkDrawable.getIntrinsicHeight();
                int padding_right = (int) context.getResources().getDimension(R.dimen.book_mark_ad_little_draw_right_padding);
                left = viewWidth - adWidth - padding_right;
                top = 0;
                int adRight = left + adWidth;
                int adBottom = top + adHeight;
                Rect rectBounds = new Rect(left, top, adRight, adBottom);
                adMarkDrawable.setBounds(rectBounds);
                adMarkRect.set(left, top, adRight , adBottom );
                adMarkDrawable.draw(canvas);
                if(adItem != null)
                    EventTracker.trackAdBookmarkS(adItem.getMainTitle(), false);
            }
        }

        drawWatermark(canvas);
    }

    private Highlight currentHighlight;

    private void drawAnnotations(Canvas canvas, PageInfo page, int type) {
        // draw the marks of the page, the current one last
        highlightRects.clear();
        // highlightRects is emptied here, before drawHighlightsOnCanvas reads it after the text.
        // Other marks are drawn first and the current one last, so it stays on top.
        List<Highlight> hts = page.getMarks();
        if(hts != null) {
            for (Highlight mark : hts) {
                if(mark != currentHighlight) {
                    drawSelection(canvas, page, mark, false, false, type);
                }
            }
        }
        if(currentHighlight != null) {
            // A selectionState outside 0, 1 and 2, such as the initial -1, leaves the current
            // highlight undrawn.
            if(selectionState == 1) {
                drawSelection(canvas, page, currentHighlight, false, true, type);
            } else if(selectionState == 0 || selectionState == 2) {
                if(dragMode == 1) {
                    drawSelection(canvas, page, currentHighlight, false, true, type);
                } else if (dragMode == 2 || dragMode == 0) {

                    // Vibration fires only in drag mode 0 without a long press.
                    if (dragMode == 0 && !isLongPressed) {
                        vibrate3();
                    }
                    drawSelection(canvas, page, currentHighlight, true, true, type);
                }
            }
        }
    }
}
