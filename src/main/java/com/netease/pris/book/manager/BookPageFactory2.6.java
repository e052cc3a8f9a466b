package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import com.netease.juvpris.R;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.CharInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.LineSegment;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.PageSpread2;
import com.netease.pris.book.model.TextBlock;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 排版, 绘制类
 * 
 */
public class BookPageFactory2 implements BookPageView {

    private float listPaddingTop;

    // page spread info
    private PageSpread2 bookState;

    // state of text selection
    private Highlight currentHighlight;
    /**
     * Handles are drawn only for states 0 and 2. A hit on an existing mark sets 1, and the initial
     * -1 matches none of these.
     */
    private int selectionState = -1;
    /**
     * dragMode 1 hides the handles and stops getPageRect from widening to them.
     */
    private int dragMode = 0;

    private static BookPageFactory2 instance = null;

    private int layoutMode;
    
    int pageIndex;
    
    // ///////////////////// layout state ////////////////////////

    /**
     * Rects of the selected line segments, collected while drawing the selection
     */
    private List<RectF> lineRects;
    /**
     * Areas of mark icons placed at the end of marked lines.
     */
    private List<Rect> highlightRects;
    private float lastTouchY;

    private float ascent;

    private Highlight highlightModel;
    private float scrollOffset;

    private boolean leftHandleActive;

    private boolean endHandlePressed;

    private float hyphenWidth;

    private float adMarkTop;
    private RectF adMarkRect;

    boolean showHeader = true;
    boolean showFooter = true;

    HashMap<String, String> attributes = new HashMap<String, String>();

    private Context context;

    // Color
    private int bookId;
    private int highlightColor;
    private int fillColor;

    private Drawable leftHandle;
    private Drawable bottomDrawable;
    private Drawable highlightDrawable;
    private float underlineThickness;

    private float columnGap;
    private float contentWidth;
    private Paint borderPaint;
    private float leftMargin;
    private float rightMargin;
    private int pageHeight;
    private int viewWidth;

    /**
     * Fills one box per line segment of highlightModel on the given column. Lines of type 10
     * blocks are left out.
     */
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

        // Column 0 and column 1 start at the left margin. Column 2 starts one gap past the view's
        // centre, and viewWidth / 2 is integer division.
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
            BookContent book = page.book;
            TextBlock paragraph = book.getChapter(page.chapterIndex);
            // blocks of type 10 are skipped
            if (paragraph.getType() == 10) {
                continue;
            }
            left = pageStartX + page.x;
            right = left + page.width;
            top = page.top;
            bottom = top + page.height;

            // Moves the left edge past every character before beginOffset on the line where the
            // highlight starts. Example: startChar 10, beginOffset 13 adds the width and spacing
            // of characters 10, 11 and 12.
            if (highlight.beginParagraph == page.chapterIndex && highlight.beginOffset > page.startChar) {
                for (int j = 0; j < (highlight.beginOffset - page.startChar); j++) {
                    CharInfo charInfo = paragraph.getChar(page.startChar + j);
                    left = left + charInfo.width + charInfo.spacing;
                }
            }

            // The end is inclusive: the character at endOffset keeps its width and loses only its
            // spacing, and every later character loses both. A hyphen drawn at a line break is
            // removed too. Example: startChar 10, endChar 14, endOffset 12 gives j from 2 to 4, so
            // characters 13 and 14 are cut off.
            if (highlight.endParagraph == page.chapterIndex && highlight.endOffset < page.endChar) {
                for (int j = highlight.endOffset - page.startChar; j <= page.endChar - page.startChar; j++) {
                    CharInfo charInfo = paragraph.getChar(page.startChar + j);
                    right -= charInfo.spacing;
                    if (j != (highlight.endOffset - page.startChar)) {
                        right -= charInfo.width;
                    }
                    if (j == page.endChar - page.startChar && charInfo.lineBreak) {
                        right -= hyphenWidth;
                    }
                }
            }
            borderPaint.setColor(highlightColor);
            c.drawRect(left, top, right, bottom, borderPaint);
        }

    }

    private void vibrate3() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A short 20 ms haptic tick. The app must hold the VIBRATE permission for this call.
        vibrator.vibrate(20L);
    }

    /**
     * Draws the selection either as filled line boxes or as underlines. With collect set, it
     * records each box for hit testing, and it repositions the two handles.
     */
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
            // Only columns 0 and 1 reset the collected rects. Column 2 appends to what the left
            // page of the spread collected, so in a spread lineRects covers both pages.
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
                BookContent book = page.book;
                TextBlock paragraph = book.getChapter(page.chapterIndex);
                // blocks of type 10 are skipped
                if (paragraph.getType() == 10) {
                    continue;
                }
                left = pageStartX + page.x;
                right = left + page.width;
                // The rect is inset by 1 at the top only, so the bottom still equals page.top +
                // page.height. Example: top 100, height 30 gives 101 to 130.
                top = page.top + 1;
                bottom = page.height + top - 1;

                if (highlight.beginParagraph == page.chapterIndex && highlight.beginOffset > page.startChar) {
                    for (int j = 0; j < (highlight.beginOffset - page.startChar); j++) {
                        CharInfo charInfo = paragraph.getChar(page.startChar + j);
                        if (charInfo != null) {
                            left = left + charInfo.width + charInfo.spacing;
                        }
                    }
                }

                if (highlight.endParagraph == page.chapterIndex && highlight.endOffset < page.endChar) {
                    for (int j = highlight.endOffset - page.startChar; j <= page.endChar - page.startChar; j++) {
                        CharInfo charInfo = paragraph.getChar(page.startChar + j);
                        if (charInfo == null) {
                            continue;
                        }
                        right -= charInfo.spacing;
                        if (j != (highlight.endOffset - page.startChar)) {
                            right -= charInfo.width;
                        }
                        if (j == page.endChar - page.startChar && charInfo.lineBreak) {
                            right -= hyphenWidth;
                        }
                    }
                }
                // When line is true, each segment is filled as a box in fillColor.
                if (line) {
                    // Line Rects
                    borderPaint.setColor(fillColor);
                    path.moveTo(left, top);
                    path.lineTo(right, top);
                    path.lineTo(right, bottom);
                    path.lineTo(left, bottom);
                    path.close();
                    c.drawPath(path, borderPaint);
                    path.reset();
                } else {
                    // Line segment
                    borderPaint.setColor(bookId);
                    // When line is false, a strip underlineThickness tall is drawn just below the
                    // segment instead of a filled box.
                    c.drawRect(left, bottom, right, bottom + underlineThickness, borderPaint);
                }
                if (collect) {
                    RectF segment = new RectF(left, top, right, bottom);
                    lineRects.add(segment);
                }
                boolean isLastMark = false;
                // The mark icon goes only on the last segment of this page, and only when that
                // segment reaches the highlight's end offset. A highlight that continues on the
                // next page gets no icon here.
                if (i == pages.size() - 1) {
                    if (page.chapterIndex == highlight.endParagraph) {
                        if (page.endChar >= highlight.endOffset) {
                            isLastMark = true;
                        }
                    }
                }
                if (isLastMark) {
                    if (highlight.markText != null && highlight.markText.length() > 0) {
                        // The icon starts at the line end and is centred vertically on the
                        // underline. Example: a 24x24 icon, bottom 500 and thickness 4 give top
                        // 490 and bottom 514.
                        Rect rect = new Rect((int) right, (int) (bottom + underlineThickness / 2f
                                - highlightDrawable.getIntrinsicHeight() / 2), (int) (right + highlightDrawable
                                .getIntrinsicWidth()), (int) (bottom + 2 + highlightDrawable.getIntrinsicHeight() / 2));
                        // These icon rects are appended and not cleared in this method.
                        highlightRects.add(rect);
                    }
                }

            }

            if (line && lineRects.size() > 0) {
                RectF topRect = lineRects.get(0);
                RectF bottomRect = lineRects.get(lineRects.size() - 1);
                // Handles move only when the selection is not collapsed to one point on one row.
                // Otherwise they keep the bounds set on an earlier pass.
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
            // isPointInRect miss, because the widened rect stays empty.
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

        // Handles show only in selection states 0 and 2.
        if (selectionState != 0 && selectionState != 2) {
            return;
        }

        // Handles are hidden while dragMode is 1.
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

    /**
     * Paints each paragraph's layout background colour behind the segments it occupies in one
     * column.
     */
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
            // Each spread column is half the content width after removing two gaps. Example:
            // contentWidth 1000 and columnGap 20 give 480.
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
            BookContent book = page.book;
            TextBlock paragraph = book.getChapter(page.chapterIndex);

            // Consecutive segments of the same paragraph object, compared by identity, share one
            // band. The band runs from the first segment's top to the last one's bottom, across
            // the whole column width.
            if (prevParagraph == null) {
                first = page;
            } else if (prevParagraph != paragraph) {
                // Draw color band behind paragraph
                paint.setColor(prevParagraph.getLayout().getBackgroundColor());
                c.drawRect(pageStartX, first.top, pageStartX + deltaX, last.top + last.height, paint);
                first = page;
            }

            last = page;
            prevParagraph = paragraph;
        }
        // Paint the last band
        paint.setColor(prevParagraph.getLayout().getBackgroundColor());
        c.drawRect(pageStartX, first.top, pageStartX + deltaX, last.top + last.height, paint);
    }

    @Override
    public boolean isPointNearEdge(float x, float y) {
        boolean flag = false;
        if(this.isRunning()) {
            float deltaEdge = context.getResources().getDimension(R.dimen.book_mark_ad_little_click_add);
            RectF pageAdClickMaxEdge = new RectF();
            // The touch area grows by deltaEdge to the left, right and bottom, but only by 2 at
            // the top.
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
    
    /**
     * Reports whether a touch hits a handle or the selected text and records which handle, if any,
     * was hit. It returns false when no rects have been collected.
     */
    @Override
    public boolean isPointInRect(float x, float y) {
        if (lineRects.size() <= 0) {
            return false;
        }
        // Left handle
        Rect rect = new Rect();
        // Handles are tested before the line rects, so a touch where a handle overlaps the text
        // goes to the handle. The start handle's area widens by half its width on each side and
        // grows half its height upward only. Example: a 40x40 handle becomes 80x60.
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
            // The end handle's area grows downward only, mirroring the start handle's upward
            // growth.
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
            // Line hit areas reach 2 above and 2 + ascent below each collected rect.
            bound.top -= 2;
            bound.bottom += 2;
            bound.bottom += ascent;
            if (bound.contains(x, y)) {
                // A hit on the text body clears both handle flags, which tells the caller no
                // handle is being dragged.
                leftHandleActive = false;
                endHandlePressed = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public Rect getPageRect() {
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

            // The union is widened to the handles only in state 0 outside dragMode 1. If lineRects
            // is empty, an empty Rect is returned.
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
    public Rect getContentRect() {
        Rect rv = new Rect();

        int size = lineRects.size();
        if (size <= 0) {
            return rv;
        }

        // Only the last rect is used. The result is the mark icon area to the right of the
        // selection end, with the same geometry as in drawSelection. Example: right 300, bottom
        // 500 and a 24x24 icon give (300, 490, 324, 514).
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
    public int getNearestIndex(float x, float y) {
        int result = 0;
        // Any mode other than 2 is a single page, so only leftPage is searched.
        if (layoutMode != 2) {
            if (bookState.leftPage.hasPages()) {
                PageInfo pageInfo = bookState.leftPage;
                float pageStartX = leftMargin;                
                RectF lineRect = new RectF();
                RectF rect = new RectF();
                List<Highlight> leftMarks = bookState.leftPage.getMarks();
                wrapParagraph(bookState.leftPage.getPages());
                for (Highlight highlight : leftMarks) {

                    List<LineSegment> pages = pageInfo.getPagesOverlapping(highlight);

                    for (int i = 0; i < pages.size(); i++) {
                        LineSegment page = pages.get(i);
                        BookContent book = page.book;
                        TextBlock paragraph = book.getChapter(page.chapterIndex);

                        lineRect.left = pageStartX + page.x;
                        lineRect.right = lineRect.left + page.width;
                        lineRect.top = page.top;
                        // ascent is added below each line so touches just under the text still hit
                        // it.
                        lineRect.bottom = lineRect.top + page.height + ascent;

                        if (highlight.beginParagraph == page.chapterIndex && highlight.beginOffset > page.startChar) {
                            for (int j = 0; j < (highlight.beginOffset - page.startChar); j++) {
                                CharInfo charInfo = paragraph.getChar(page.startChar + j);

                                lineRect.left += charInfo.width;
                                lineRect.left += charInfo.spacing;
                            }
                        }

                        if (highlight.endParagraph == page.chapterIndex && highlight.endOffset < page.endChar) {
                            for (int j = highlight.endOffset - page.startChar; j <= page.endChar - page.startChar; j++) {
                                CharInfo charInfo = paragraph.getChar(page.startChar + j);
                                lineRect.right -= charInfo.spacing;
                                if (j != (highlight.endOffset - page.startChar)) {
                                    lineRect.right -= charInfo.width;
                                }
                                if (j == page.endChar - page.startChar && charInfo.lineBreak) {
                                    lineRect.right -= hyphenWidth;
                                }
                            }
                        }
                        
                        boolean isLastMark = false;
                        // Unlike drawSelection, any mark text on the last overlapping segment
                        // counts here, whether or not the segment reaches endOffset.
                        if (i == pages.size() - 1) {
                            if (highlight.markText != null && highlight.markText.length() > 0) {
                                isLastMark = true;
                            }
                        }
                        if (isLastMark) {
                            // The icon check comes before the line check, so a touch on both
                            // reports 3. The icon area spans from one icon width left of the line
                            // end to two widths right of it, and 1.5 icon heights above and below
                            // bottom + 2. Example: a 20x20 icon gives a 60x60 area.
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
                    // The first hit in getMarks order wins, and later marks are not examined.
                    if (result != 0) {
                        // 找到选择的标注,跳出循环
                        break;
                    }
                }
            }
        } else {
            // In a spread, the half of the view that x falls in picks the page. The whole search
            // still requires a left page.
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
                    // In a spread the icon area is a margin strip: for the left page, the gutter
                    // just left of centre; for the right page, the right margin.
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
                wrapParagraph(pageInfo.getPages());
                for (Highlight highlight : leftMarks) {

                    pages = pageInfo.getPagesOverlapping(highlight);

                    for (int i = 0; i < pages.size(); i++) {
                        LineSegment page = pages.get(i);
                        BookContent book = page.book;
                        TextBlock paragraph = book.getChapter(page.chapterIndex);

                        lineRect.left = pageStartX + page.x;
                        lineRect.right = lineRect.left + page.width;
                        lineRect.top = page.top;
                        lineRect.bottom = lineRect.top + page.height + ascent;

                        if (highlight.beginParagraph == page.chapterIndex && highlight.beginOffset > page.startChar) {
                            for (int j = 0; j < (highlight.beginOffset - page.startChar); j++) {
                                CharInfo charInfo = paragraph.getChar(page.startChar + j);

                                lineRect.left += charInfo.width;
                                lineRect.left += charInfo.spacing;
                            }
                        }

                        if (highlight.endParagraph == page.chapterIndex && highlight.endOffset < page.endChar) {
                            for (int j = highlight.endOffset - page.startChar; j <= page.endChar - page.startChar; j++) {
                                CharInfo charInfo = paragraph.getChar(page.startChar + j);
                                lineRect.right -= charInfo.spacing;
                                if (j != (highlight.endOffset - page.startChar)) {
                                    lineRect.right -= charInfo.width;
                                }
                                if (j == page.endChar - page.startChar && charInfo.lineBreak) {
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
                            // The strip is the first segment's height plus half a line above and
                            // half a line below.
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

}
