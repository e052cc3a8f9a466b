package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import com.netease.juvpris.R;
import com.netease.pris.book.model.Annotation2;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.LineInfo;
import com.netease.pris.book.model.PageInfo2;
import com.netease.pris.book.model.PageInfoPair;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.book.model.CharInfo2;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Draws paragraph borders and backgrounds for laid-out lines, and hit-tests taps against the
 * selection handles, the selection and the highlights of the current page or spread.
 */
public class BookPageFactory implements BookPageView {
    private List<Annotation2> pageItems;

    private int viewWidth;
    
    private float contentWidth;
    private float columnGap, contentLeft, lineSpacing;
    private float headerHeight, footerHeight, bottomOffset;
    private float hyphenWidth;

    private boolean hasSelection;

    private Context context;

    private int currentColorIndex = -1;

    private boolean nightMode;
    private List<RectF> selectionRects;

    boolean showHeader = true;
    boolean showEndHandle = true;
    private Drawable leftHandle;
    private Drawable rightHandle;
    private Drawable bookmarkDrawable;
    private int actionState = 0;
    private RectF adBounds;

    private PageInfoPair bookState;
    private Highlight bookState2;
    private boolean dirty = false;

    int pageIndex;
    private boolean endHandleActive;
    private int bookType;
    
    HashMap<String, String> cache = new HashMap<String, String>();
    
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
        float top = beginLine.isFirstLine?lines.indexOf(beginLine)==0?paragraph.getStartEndStyle(nightMode).hasTopBorder()?beginLine.y - beginLine.spaceAbove - beginLine.paddingTop:beginLine.y - beginLine.spaceAbove - beginLine.paddingTop:beginLine.y - beginLine.spaceAbove - beginLine.paddingTop:lines.indexOf(beginLine)==0?beginLine.y - beginLine.spaceAbove:beginLine.y - beginLine.spaceAbove;
        float right = contentLeft+ contentWidth - (paragraph.getStartEndStyle(nightMode).hasBottomSpacing()?paragraph.getStartEndStyle(nightMode).getBottomSpacing():0) - (paragraph.getStartEndStyle(nightMode).hasRightBorder()?paragraph.getStartEndStyle(nightMode).getRightBorderWidth():0);
        float bottom = endLine.isLastLine?lines.indexOf(endLine)==lines.size()-1?paragraph.getStartEndStyle(nightMode).hasTopBorder()?endLine.y + endLine.height + endLine.spaceBelow + endLine.paddingBottom:endLine.y + endLine.height + endLine.spaceBelow + endLine.paddingBottom:endLine.y + endLine.height + endLine.spaceBelow + endLine.paddingBottom:lines.indexOf(endLine)==lines.size()-1?endLine.y + endLine.height + endLine.spaceBelow:endLine.y + endLine.height + endLine.spaceBelow;        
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
            Paragraph paragraph = line.model.getParagraph(line.paragraphIndex);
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
                if (line.height > 0) {
                    // The style's top and bottom spacing serve here as left and right insets. With
                    // contentLeft 20, width 600 and insets 10 and 15, a horizontal border runs
                    // from x 30 to x 615.
                    float leftSpacing = paragraph.getStartEndStyle(nightMode).hasTopSpacing()?paragraph.getStartEndStyle(nightMode).getTopSpacing():0;
                    float rightSpacing = paragraph.getStartEndStyle(nightMode).hasBottomSpacing()?paragraph.getStartEndStyle(nightMode).getBottomSpacing():0;
                    
                    if (line.isFirstLine && paragraph.getStartEndStyle(nightMode).hasTopBorder()) {
                        float left2 = contentLeft + leftSpacing;
                        // The top border sits directly above the first line's top padding and
                        // space above.
                        float top = line.y - line.spaceAbove - line.paddingTop - line.borderTop;
                        float heigth = line.borderTop;
                        paint.setColor(paragraph.getStartEndStyle(nightMode).getTopBorderColor());
                        this.drawStyledBorder(g, paint, new RectF(left2, top, left2 + width - leftSpacing - rightSpacing, top + heigth), 0, paragraph.getStartEndStyle(nightMode).getTopBorderStyle());
                        // drawStyledBorder may leave the paint in dashed stroke mode, so it is
                        // reset before the next colour is set.
                        paint.reset();
                    }

                    if (line.isLastLine && paragraph.getStartEndStyle(nightMode).hasBottomBorder()) {
                        float left2 = contentLeft + leftSpacing;
                        // The bottom border starts right below the last line's space below and
                        // bottom padding.
                        float top = line.y + line.height + line.spaceBelow + line.paddingBottom;
                        float heigth = line.borderBottom;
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
                if (line.height > 0) {
                    if (paragraph.getStartEndStyle(nightMode).hasTopBorder()) {
                        float left2 = line.x + left;
                        float top = line.y - line.spaceAbove - line.paddingTop - line.borderTop;
                        float right = line.width;
                        float heigth = line.borderTop;
                        paint.setColor(paragraph.getStartEndStyle(nightMode).getTopBorderColor());;
                        this.drawStyledBorder(g, paint, new RectF(left2, top, left2 + right, top + heigth), 0, paragraph.getStartEndStyle(nightMode).getTopBorderStyle());
                        paint.reset();
                    }

                    if (paragraph.getStartEndStyle(nightMode).hasBottomBorder()) {
                        float left2 = line.x + left;
                        float top = line.y + line.height + line.spaceBelow + line.paddingBottom;
                        float right = line.width;
                        float heigth = line.borderBottom;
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
        float top = beginLine.isFirstLine?beginLine.y - beginLine.spaceAbove - beginLine.paddingTop - beginLine.borderTop:beginLine.y;
        float right = paragraph.getStartEndStyle(nightMode).getLeftBorderWidth();
        // Absolute bottom coordinate, not a height.
        float heigth = endLine.isLastLine?endLine.y + endLine.height + endLine.spaceBelow + endLine.paddingBottom + endLine.borderBottom:endLine.y + endLine.height;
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
        float top = beginLine.isFirstLine?beginLine.y - beginLine.spaceAbove - beginLine.paddingTop - beginLine.borderTop:beginLine.y;
        float heigth = endLine.isLastLine?endLine.y + endLine.height + endLine.spaceBelow + endLine.paddingBottom + endLine.borderBottom:endLine.y + endLine.height;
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
    public boolean isPointNearEdge(float mx, float my) {
        boolean res = false;
        if (isRunning()) {
            RectF rct = new RectF();
            // adBounds must be set whenever isRunning() is true. The tap area grows by 2 px above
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
    public boolean isPointInRect(float mx, float my) {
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
            for (RectF r2 : selectionRects) {
                rect.set(r2.left, r2.top, r2.right, r2.bottom);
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
    public Rect getPageRect() {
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
            // 0; a highlight hit in getNearestIndex sets it to 1.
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
    public Rect getContentRect() {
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
    public int getNearestIndex(float prex, float prey) {
        int res = 0;
        float left;
        RectF rect, tmpRect;
        PageInfo2 pi;
        LineInfo line;
        Paragraph paragraph;
        CharInfo2 ci;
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
                        paragraph = line.model.getParagraph(line.paragraphIndex);
                        rect.left = line.x + left;
                        rect.right = rect.left + line.width;
                        rect.top = line.y;
                        rect.bottom = rect.top + line.height + lineSpacing;
                        if (highlight.startParagraph == line.paragraphIndex && highlight.startChar > line.startIndex) {
                            // Moves the left edge past every char before startChar on the
                            // highlight's first line, counting both width and spacing, so
                            // startChar is the first covered char.
                            for (int k=0; k<highlight.startChar-line.startIndex; k++) {
                                ci = paragraph.getCharInfo(line.startIndex + k);
                                rect.left += ci.width;
                                rect.left += ci.spacing;
                            }
                        }
                        if (highlight.endParagraph == line.paragraphIndex && highlight.endChar < line.endIndex) {
                            // Trims the right edge back to the end of endChar, which stays inside
                            // the highlight. Every char from endChar to the line end gives back
                            // its spacing, but only those after endChar give back their width.
                            // With startIndex 0, endIndex 9 and endChar 7, the spacing of chars 7,
                            // 8 and 9 and the widths of 8 and 9 come off, plus the hyphen width
                            // when char 9 is hyphenated.
                            for (int k=highlight.endChar-line.startIndex; k<=line.endIndex-line.startIndex; k++) {
                                ci = paragraph.getCharInfo(line.startIndex + k);
                                rect.right -= ci.spacing;
                                if (k != highlight.endChar - line.startIndex) {
                                    rect.right -= ci.width;
                                }
                                if (k == line.endIndex - line.startIndex && ci.hyphenated) {
                                    rect.right -= hyphenWidth;
                                }
                            }
                        }
                        if (j == lines.size() - 1) {
                            if (highlight.note != null && highlight.note.length() > 0) {
                                // Note icon hit box on the highlight's last line, in whole pixels
                                // because the intrinsic sizes are ints. With a 20x20 icon, right
                                // 300 and bottom 400, it spans x 280..340 and y 372..432. It is
                                // tested before the text rect, so a tap on the overlap reports 3.
                                tmpRect.set(rect.right - this.bookmarkDrawable.getIntrinsicWidth(), rect.bottom + 2 - this.bookmarkDrawable.getIntrinsicHeight() * 3 / 2, rect.right + this.bookmarkDrawable.getIntrinsicWidth() * 2, rect.bottom + 2 + this.bookmarkDrawable.getIntrinsicHeight() * 3 / 2);
                                if (tmpRect.contains(prex, prey)) {
                                    res = 3;
                                    // A hit stores the highlight and sets currentColorIndex to 1,
                                    // which also keeps getPageRect from stretching to the
                                    // selection handles.
                                    this.bookState2 = highlight;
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
                            this.bookState2 = highlight;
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
            if (this.bookState.isDualPage()) {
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
                                paragraph = line.model.getParagraph(line.paragraphIndex);
                                rect.left = line.x + left;
                                rect.right = rect.left + line.width;
                                rect.top = line.y;
                                rect.bottom = rect.top + line.height + lineSpacing;
                                if (highlight.startParagraph == line.paragraphIndex && highlight.startChar > line.startIndex) {
                                    for (int k=0; k<highlight.startChar-line.startIndex; k++) {
                                        ci = paragraph.getCharInfo(line.startIndex + k);
                                        rect.left += ci.width;
                                        rect.left += ci.spacing;
                                    }
                                }
                                if (highlight.endParagraph == line.paragraphIndex && highlight.endChar < line.endIndex) {
                                    for (int k=highlight.endChar-line.startIndex; k<=line.endIndex-line.startIndex; k++) {
                                        ci = paragraph.getCharInfo(line.startIndex + k);
                                        rect.right -= ci.spacing;
                                        if (k != highlight.endChar - line.startIndex) {
                                            rect.right -= ci.width;
                                        }
                                        if (k == line.endIndex - line.startIndex && ci.hyphenated) {
                                            rect.right -= hyphenWidth;
                                        }
                                    }
                                }
                                // On two-page layouts the note marker is looked for on the
                                // highlight's first line. It sits in the column gap left of the
                                // centre and is taller than the line by half its height above and
                                // below.
                                if (j == 0) {
                                    if (highlight.note != null && highlight.note.length() > 0) {
                                        tmpRect.set(startX, rect.top - rect.height() / 2, startX + width, rect.bottom + rect.height() / 2);
                                        if (tmpRect.contains(prex, prey)) {
                                            res = 3;
                                            this.bookState2 = highlight;
                                            this.currentColorIndex = 1;
                                            break;
                                        }
                                    }
                                }
                                if (rect.contains(prex, prey)) {
                                    res = 2;
                                    this.bookState2 = highlight;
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
                        // The right page's note strip is the outer margin, bottomOffset wide, at
                        // the right edge of the view.
                        startX = this.viewWidth - (int) this.bottomOffset;
                        width = (int) this.bottomOffset;
                        rect = new RectF();
                        tmpRect = new RectF();
                        highlights2 = pi.getHighlights();
                        layoutLines(pi.getLines());
                        for (Highlight highlight : highlights2) {
                            lines = pi.getLinesIn(highlight);
                            for (int j=0; j<lines.size(); j++) {
                                line = lines.get(j);
                                paragraph = line.model.getParagraph(line.paragraphIndex);
                                rect.left = line.x + left;
                                rect.right = rect.left + line.width;
                                rect.top = line.y;
                                rect.bottom = rect.top + line.height + lineSpacing;
                                if (highlight.startParagraph == line.paragraphIndex && highlight.startChar > line.startIndex) {
                                    for (int k=0; k<highlight.startChar-line.startIndex; k++) {
                                        ci = paragraph.getCharInfo(line.startIndex + k);
                                        rect.left += ci.width;
                                        rect.left += ci.spacing;
                                    }
                                }
                                if (highlight.endParagraph == line.paragraphIndex && highlight.endChar < line.endIndex) {
                                    for (int k=highlight.endChar-line.startIndex; k<=line.endIndex-line.startIndex; k++) {
                                        ci = paragraph.getCharInfo(line.startIndex + k);
                                        rect.right -= ci.spacing;
                                        if (k != highlight.endChar - line.startIndex) {
                                            rect.right -= ci.width;
                                        }
                                        if (k == line.endIndex - line.startIndex && ci.hyphenated) {
                                            rect.right -= hyphenWidth;
                                        }
                                    }
                                }
                                if (j == 0) {
                                    if (highlight.note != null && highlight.note.length() > 0) {
                                        tmpRect.set(startX, rect.top - rect.height() / 2, startX + width, rect.bottom + rect.height() / 2);
                                        if (tmpRect.contains(prex, prey)) {
                                            res = 3;
                                            this.bookState2 = highlight;
                                            this.currentColorIndex = 1;
                                            break;
                                        }
                                    }
                                }
                                if (rect.contains(prex, prey)) {
                                    res = 2;
                                    this.bookState2 = highlight;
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
}
