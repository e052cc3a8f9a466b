package com.netease.pris.book.manager;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.CharInfo;
import com.netease.pris.book.model.CharKind;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.LineSegment;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.PageSpread2;
import com.netease.pris.book.model.SelectionState;
import com.netease.pris.book.model.TextBlock;
import java.util.HashMap;
import java.util.List;

/**
 * Page view that hit-tests touches against the laid-out line segments of the current page or
 * spread, builds and drags text highlights, and pulls text out of a selection or the current page.
 */
public class BookPageFactory2 implements BookPageView {

    /**
     * Hit test for a long press. Returns 1 when a new one-character selection starts at (x, y), 2
     * when the point falls in an existing highlight (which becomes currentHighlight), and 0 when
     * nothing selectable is under it. It always resets dragMode to idle first.
     */
    @Override
    public int getPageIndexAt(float x, float y) {
        dragMode = 0;
        // layout mode 2 shows two pages side by side
        if (layoutMode == 2) {
            if (bookState.hasLeftPage()) {
                float offsetX;
                List<LineSegment> segs;
                PageInfo page;
                // viewWidth is an int, so the split point is integer-divided: a 1081-pixel view
                // splits at 540.
                if (x < (viewWidth / 2)) {
                    page = bookState.leftPage;
                    offsetX = mLeftMargin;
                } else {
                    page = bookState.rightPage;
                    // Right-page segments are laid out from their own origin, so the hit rectangle
                    // is shifted by half the view plus columnGap.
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
                        // The hit rectangle is extended downward by ascent. The row tests used
                        // while dragging use only [y, y + height).
                        segRect.set(segment.x + offsetX, segment.y,
                                segment.x + offsetX + segment.width,
                                segment.y + segment.height + ascent);
                        if (segRect.contains(x, y)) {
                            float p3 = offsetX;
                            p3 += segment.x;
                            int ch = 0;
                            // endIndex is inclusive and must not be below startIndex. For
                            // startIndex 5 and endIndex 9, nch is 5.
                            int nch = segment.endIndex - segment.startIndex + 1;
                            CharInfo charInfo = null;
                            for (; ch < nch; ch++) {
                                charInfo = para.getChar(segment.startIndex
                                        + ch);
                                // Each character occupies width + height horizontally, and the
                                // same sum advances p3 below. Changing one without the other
                                // shifts every later hit.
                                if (x < (p3 + charInfo.width + charInfo.height)) {
                                    break;
                                }
                                p3 += charInfo.width;
                                p3 += charInfo.height;
                            }
                            // A touch right of the last character clamps to that character. With 5
                            // and 9 above, ch becomes 4 and charInfo is the one at 9.
                            if (ch == nch) {
                                ch = segment.endIndex - segment.startIndex;
                                charInfo = para.getChar(segment.endIndex);
                            }
                            // A non-displayable character drops this segment only, and later
                            // segments are still tested.
                            if (!charInfo.isDisplayable()) {
                                continue;
                            }
                            // New selections start as a single character, so begin and end are the
                            // same.
                            currentHighlight = new Highlight();
                            currentHighlight.tagColor = bookId;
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

                            currentHighlight.beginOffset = segment.startIndex + ch;
                            currentHighlight.endOffset = segment.startIndex + ch;
                            Highlight highlight = page
                                    .findMarkContaining(currentHighlight);
                            // Not inside a stored mark: both handle flags are armed so the first
                            // handle move decides which end follows the finger.
                            if (highlight == null) {
                                selectionState = 0;
                                mLeftHandle = true;
                                endHandlePressed = true;
                                return 1;
                            } else {
                                // Adopts the stored highlight. selectionState 1 makes
                                // adjustSelectionEnd, updateHandleDrag and isNewHitPoint return at
                                // once.
                                currentHighlight = highlight;
                                selectionState = 1;
                                return 2;
                            }
                        }
                    }
                }
            }
        } else {
            // Single-page layout also skips type 42 blocks, which the two-page branch above does
            // not.
            if (bookState.leftPage.hasPages()) {
                float offsetX = mLeftMargin;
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
                    segRect.set(segment.x + offsetX, segment.y, segment.x
                                    + offsetX + segment.width, segment.y
                                    + segment.height + ascent);
                    if (segRect.contains(x, y)) {
                        float p3 = offsetX;
                        p3 += segment.x;
                        int ch = 0;
                        int nch = segment.endIndex - segment.startIndex + 1;
                        CharInfo charInfo = null;
                        for (; ch < nch; ch++) {
                            charInfo = para.getChar(segment.startIndex
                                    + ch);
                            if (x < (p3 + charInfo.width + charInfo.height)) {
                                break;
                            }
                            p3 += charInfo.width;
                            p3 += charInfo.height;
                        }
                        if (ch == nch) {
                            ch = segment.endIndex - segment.startIndex;
                            charInfo = para.getChar(segment.endIndex);
                        }
                        if (!charInfo.isDisplayable()) {
                            continue;
                        }
                        // Defaults to the touched character alone. Only English characters can
                        // widen the range below.
                        int beginWord = charInfo.position;
                        int endWord = charInfo.position;
                        int beginOffset = ch + segment.startIndex;
                        int endOffset = ch + segment.startIndex;
                        if (charInfo.kind == CharKind.ENGLISH) {
                            ChapterPosition start = findPrevEnglishRun(
                                    segs, segi, ch, segment.paragraphIndex);
                            ChapterPosition end = findNextEnglishRun(segs,
                                    segi, ch, segment.paragraphIndex);
                            // When only one neighbouring run is found, only that side is widened.
                            // When neither is found, the single character stays.
                            if (start != null && end == null) {
                                beginWord = start.word;
                                beginOffset = start.offset;
                            } else if (start == null && end != null) {
                                endWord = end.word;
                                endOffset = end.offset;
                            } else if (start != null && end != null) {
                                beginWord = start.word;
                                beginOffset = start.offset;
                                endWord = end.word;
                                endOffset = end.offset;

                            }
                        }
                        currentHighlight = new Highlight();
                        currentHighlight.tagColor = bookId;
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
                        // Records where the press landed so isNewHitPoint can tell when the finger
                        // has moved off it. lineIndex holds the chapter index, wordIndex the
                        // paragraph and charIndex the character position. Only this single-page
                        // branch sets it.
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
                // Single-page layout with text but no segment under the point.
                return 0;
            }
        }
        return 0;
    }

    /**
     * 调整高亮区间
     */
    private void adjustSelectionEnd(float x, float y) {
        // Drags the free end of a new selection around the pivot in currentPage. Positions compare
        // as (chapter index, paragraph, position) in that order. Frozen while an existing
        // highlight is selected.
        if (selectionState == 1) {
            return;
        }
        // Only single-page layout is handled, so dragging a new selection in two-page layout
        // changes nothing here.
        if (layoutMode != 2 && bookState.leftPage.hasPages()) {
            float offsetX = mLeftMargin;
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
                // Only the vertical band of the segment is tested. The character walk below then
                // clamps x into the row.
                if (y < segment.y
                        || y >= (segment.y + segment.height)) {
                    continue;
                }
                // we have found the segment. now check chars
                float p3 = offsetX;
                p3 += segment.x;
                int ch = 0;
                int beginOffset = segment.startIndex;
                int selectionLineIndex = segment.content
                        .getCurrentChapter();
                int selectionWordIndex = segment.paragraphIndex;
                int beginWord = segment.startIndex;
                charInfo = null;
                for (; ch < segment.endIndex - segment.startIndex + 1; ch++) {
                    charInfo = para.getChar(segment.startIndex + ch);

                    if (x < (p3 + charInfo.width + charInfo.height)) {
                        beginWord = segment.startIndex + ch;
                        break;
                    }
                    p3 += charInfo.width;
                    p3 += charInfo.height;
                }
                if (ch == segment.endIndex - segment.startIndex + 1) {
                    beginWord = segment.endIndex;
                    charInfo = para.getChar(beginWord);
                }
                // A non-displayable character leaves the highlight as it is for this segment.
                if (charInfo.isDisplayable()) {
                    // Three cases against the pivot: before it, equal to it, or after it. Equal
                    // keeps the highlight unchanged. The other two make the pivot one end, so
                    // begin never lands after end.
                    int selectionParaIndex = charInfo.position;
                    // adjust highlight as we drag
                    if (selectionLineIndex <= currentPage.chapterIndex
                            && !(selectionLineIndex == currentPage.chapterIndex && selectionWordIndex > currentPage.paragraph)
                            && !(selectionLineIndex == currentPage.chapterIndex && selectionWordIndex == currentPage.paragraph && selectionParaIndex > currentPage.word)) {
                        if (selectionLineIndex >= currentPage.chapterIndex
                                && !(selectionLineIndex == currentPage.chapterIndex && selectionWordIndex < currentPage.paragraph)
                                && !(selectionLineIndex == currentPage.chapterIndex
                                && selectionWordIndex == currentPage.paragraph && selectionParaIndex < currentPage.word)) {
                            // at the pivot
                            if (selectionLineIndex == currentPage.chapterIndex
                                    && selectionWordIndex == currentPage.paragraph
                                    && selectionParaIndex > currentPage.word) {
                                currentHighlight.beginChapterId = currentPage.chapterId;
                                currentHighlight.beginChapterIndex = currentPage.chapterIndex;
                                currentHighlight.beginParagraph = currentPage.paragraph;
                                currentHighlight.beginWord = currentPage.word;
                                currentHighlight.beginOffset = currentPage.offset;
                                currentHighlight.endChapterId = currentPage.chapterId;
                                currentHighlight.endChapterIndex = currentPage.chapterIndex;
                                currentHighlight.endParagraph = currentPage.paragraph;
                                currentHighlight.endWord = currentPage.word;
                                currentHighlight.endOffset = currentPage.offset;
                            }
                            // continue rather than break: later segments in the same band are
                            // still tested, and the last match wins.
                            continue;
                        }
                        // drag before the pivot
                        // drag beginning
                        currentHighlight.beginChapterId = segment.content
                                .getBookTitle();
                        currentHighlight.beginChapterIndex = selectionLineIndex;
                        currentHighlight.beginParagraph = selectionWordIndex;
                        currentHighlight.beginWord = selectionParaIndex;
                        // beginWord here holds the character index within the paragraph, so it
                        // fills the offset. The position goes to beginWord.
                        currentHighlight.beginOffset = beginWord;
                        currentHighlight.endChapterId = currentPage.chapterId;
                        currentHighlight.endChapterIndex = currentPage.chapterIndex;
                        currentHighlight.endParagraph = currentPage.paragraph;
                        currentHighlight.endWord = currentPage.word;
                        currentHighlight.endOffset = currentPage.offset;
                        continue;
                    }
                    // drag after the pivot
                    // drag end
                    currentHighlight.beginChapterId = currentPage.chapterId;
                    currentHighlight.beginChapterIndex = currentPage.chapterIndex;
                    currentHighlight.beginParagraph = currentPage.paragraph;
                    currentHighlight.beginWord = currentPage.word;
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

    /**
     * Moves whichever selection handle is armed. With no handle armed, it arms one when the touch
     * falls on its drawable. The single-page branch also reports through s when a handle is pushed
     * past the first or last line, to turn the page.
     */
    private void updateHandleDrag(float x, float y, SelectionState s) {
        // An existing highlight that was tapped is not resized.
        if (selectionState == 1) {
            return;
        }
        if (layoutMode == 2) {
            if (bookState.hasLeftPage()) {
                if (mLeftHandle || endHandlePressed) {
                    if (mLeftHandle) {
                        // The touch point is moved down by the start handle's height and up by the
                        // end handle's height before the row test. With both flags armed, both
                        // shifts apply.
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
                        offsetX = mLeftMargin;
                    } else {
                        page = bookState.rightPage;
                        if (!page.hasPages()) {
                            return;
                        }
                        offsetX = (viewWidth / 2) + columnGap;
                    }
                    segs = page.getPages();
                    // Snapshots of the flags: clearing a flag below affects only later calls, and
                    // each branch breaks out right after.
                    boolean checkForLeft = mLeftHandle;
                    boolean checkForRight = endHandlePressed;
                    int numseg = segs.size();
                    CharInfo charInfo;
                    for (int segi = 0; segi < numseg; segi++) {
                        LineSegment segment = segs.get(segi);
                        TextBlock para = segment.content
                                .getChapter(segment.paragraphIndex);
                        // Two-page layout skips only type 10 blocks here.
                        if (para.getType() == 10) {
                            continue;
                        }
                        if (y < segment.y
                                || y >= (segment.y + segment.height)) {
                            continue;
                        }
                        // we have found the segment. now check chars
                        float p3 = offsetX;
                        p3 += segment.x;
                        int ch = 0;
                        int beginOffset = segment.startIndex;
                        int selectionLineIndex = segment.content
                                .getCurrentChapter();
                        int selectionWordIndex = segment.paragraphIndex;
                        int beginWord = segment.startIndex;
                        charInfo = null;
                        for (; ch < segment.endIndex - segment.startIndex + 1; ch++) {
                            charInfo = para.getChar(segment.startIndex + ch);

                            if (x < (p3 + charInfo.width + charInfo.height)) {
                                beginWord = segment.startIndex + ch;
                                break;
                            }
                            p3 += charInfo.width;
                            p3 += charInfo.height;
                        }
                        if (ch == segment.endIndex - segment.startIndex + 1) {
                            beginWord = segment.endIndex;
                            charInfo = para.getChar(beginWord);
                        }
                        if (!charInfo.isDisplayable()) {
                            continue;
                        }
                        int selectionParaIndex = charInfo.position;
                        // adjust highlight as we drag

                        if (checkForLeft && checkForRight) {
                            // Both handles armed, as after a new press: the first move decides the
                            // direction. At the begin nothing changes. Before it, only the start
                            // handle stays armed. After it, only the end handle stays armed.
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
                                // From here on only the start handle follows the finger.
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
                            // From here on only the end handle follows the finger.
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

                            // The start handle is ignored at or past the end (note <=), so begin
                            // always stays strictly before end.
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

                            // The end handle is ignored only strictly before the begin, so end may
                            // land on the begin character.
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
                    // Start-handle bounds are tested first, so where the two drawables overlap the
                    // start handle wins.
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
                    float offsetX = mLeftMargin;
                    List<LineSegment> segs = bookState.leftPage.getPages();
                    boolean checkForLeft = mLeftHandle;
                    boolean checkForRight = endHandlePressed;
                    int numseg = segs.size();
                    for (int segi = 0; segi < numseg; segi++) {
                        LineSegment segment = segs.get(segi);
                        TextBlock para = segment.content
                                .getChapter(segment.paragraphIndex);
                        // Single-page layout skips both type 10 and type 42 blocks, as the hit
                        // test does.
                        if (para.getType() == 10 || para.getType() == 42) {
                            continue;
                        }
                        if (y < segment.y
                                || y >= (segment.y + segment.height)) {
                            continue;
                        }
                        // we have found the segment. now check chars
                        float p3 = offsetX;
                        p3 += segment.x;
                        int ch = 0;
                        int beginOffset = segment.startIndex;
                        int selectionLineIndex = segment.content
                                .getCurrentChapter();
                        int selectionWordIndex = segment.paragraphIndex;
                        int beginWord = segment.startIndex;
                        CharInfo charInfo = null;
                        for (; ch < segment.endIndex - segment.startIndex + 1; ch++) {
                            charInfo = para.getChar(segment.startIndex + ch);

                            if (x < (p3 + charInfo.width + charInfo.height)) {
                                beginWord = segment.startIndex + ch;
                                break;
                            }
                            p3 += charInfo.width;
                            p3 += charInfo.height;
                        }
                        if (ch == segment.endIndex - segment.startIndex + 1) {
                            beginWord = segment.endIndex;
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

                    // After the drag, a start handle held left of the first text-bearing line asks
                    // for the previous page, unless the page is already at its start.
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
                        // The band test is strict on both edges and uses the shifted y. A page
                        // with no text-bearing segment never requests a turn.
                        if (segment != null
                                && !bookState.leftPage.isAtStart()
                                && (y > segment.y && y < (segment.y + segment.height))
                                && x < segment.x + offsetX) {
                            // request previous page
                            s.selected = true;
                            // highlighted tells the direction: false for the previous page, true
                            // for the next.
                            s.highlighted = false;
                        }

                    }
                    // Same check at the right of the last text-bearing line for the next page. If
                    // both checks fire, this one runs second and its values win.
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
                                && (y > segment.y && y < (segment.y + segment.height))
                                && (x > segment.width + (segment.x + offsetX))) {
                            // request next page
                            s.selected = true;
                            s.highlighted = true;
                        }
                    }

                } else {
                    Rect bound = leftHandle.getBounds();
                    Rect eBound = bottomDrawable.getBounds();
                    // In single-page layout a handle can be armed only while its header or footer
                    // is shown.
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
    public void onTouchAt(float x, float y, SelectionState s) {
        // Entry for touch moves. The first move that reaches a different character turns a press
        // into a new-selection drag anchored at the highlight's begin.
        pivotX = x;
        pivotY = y;
        // In two-page layout isNewHitPoint always returns false, so mode 1 is never entered there.
        if (dragMode == 0 && isNewHitPoint(x, y)) {
            dragMode = 1;
            // The pivot is copied from currentHighlight, so getPageIndexAt must have set it before
            // any move arrives.
            currentPage = new PageLayout(this);
            currentPage.chapterId = currentHighlight.beginChapterId;
            currentPage.chapterIndex = currentHighlight.beginChapterIndex;
            currentPage.paragraph = currentHighlight.beginParagraph;
            currentPage.word = currentHighlight.beginWord;
            currentPage.offset = currentHighlight.beginOffset;
        }
        if (dragMode == 1) {
            adjustSelectionEnd(x, y);
        } else if (dragMode == 2) {
            updateHandleDrag(x, y, s);
        }
    }

    /**
     * True when the touch resolves to a character other than hitPoint. Positions within 1 of it
     * count as the same: from position 40, moving to 41 is not new, but 42 is.
     */
    private boolean isNewHitPoint(float x, float y) {
        if (selectionState == 1) {
            return false;
        }
        // False in two-page layout, when the page has no segments, or when an existing highlight
        // is selected.
        if (layoutMode != 2 && bookState.leftPage.hasPages()) {
            float offsetX = mLeftMargin;
            List<LineSegment> segs = bookState.leftPage.getPages();
            int numseg = segs.size();
            for (int segi = 0; segi < numseg; segi++) {
                LineSegment segment = segs.get(segi);
                TextBlock para = segment.content
                        .getChapter(segment.paragraphIndex);
                if (para.getType() == 10 || para.getType() == 42) {
                    continue;
                }
                if (y < segment.y
                        || y >= (segment.y + segment.height)) {
                    continue;
                }
                // we have found the segment. now check chars
                float p3 = offsetX;
                p3 += segment.x;
                int ch = 0;
                int beginOffset = segment.startIndex;
                int selectionLineIndex = segment.content
                        .getCurrentChapter();
                int selectionWordIndex = segment.paragraphIndex;
                int beginWord = segment.startIndex;
                CharInfo charInfo = null;
                for (; ch < segment.endIndex - segment.startIndex + 1; ch++) {
                    charInfo = para.getChar(segment.startIndex + ch);

                    if (x < (p3 + charInfo.width + charInfo.height)) {
                        beginWord = segment.startIndex + ch;
                        break;
                    }
                    p3 += charInfo.width;
                    p3 += charInfo.height;
                }
                if (ch == segment.endIndex - segment.startIndex + 1) {
                    beginWord = segment.endIndex;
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
                    // Same character: keep scanning, so a later segment in the band may still
                    // return true.
                    continue;
                } else {
                    return true;
                }
            }
        }
        // No segment under the point.
        return false;
    }

    @Override
    public void setPivot(float x, float y) {
        // States 0 and 2 refresh selectText from the current range. State 1 keeps the text of the
        // stored highlight.
        if (selectionState == 0
                || selectionState == 2) {
            if (currentHighlight != null) {
                currentHighlight.selectText = extractSelectedText(currentHighlight);
            }
        }

    }

    /**
     * Text of currentHighlight's range, read from the content of the left page's first segment.
     * The whole range must lie in that content. Offsets are character indices, and the end index
     * is included.
     */
    public String extractSelectedText(Highlight page) {
        String text = "";
        try {
            StringBuffer buf = new StringBuffer();
            BookContent content = bookState.leftPage.pages
                    .getFirst().content;
            // One paragraph: the slice runs from beginOffset to endOffset.
            if (currentHighlight.beginParagraph == currentHighlight.endParagraph) {
                TextBlock block = content
                        .getChapter(currentHighlight.beginParagraph);
                buf.append(block.getVisibleText(currentHighlight.beginOffset,
                        currentHighlight.endOffset));
            } else {
                // Several paragraphs: the tail of the first, all of the middle ones and the head
                // of the last. If beginParagraph is after endParagraph, the loop never runs and
                // the result is empty.
                for (int wallParaIndex = currentHighlight.beginParagraph; wallParaIndex <= currentHighlight.endParagraph; wallParaIndex++) {
                    TextBlock block = content.getChapter(wallParaIndex);
                    if (wallParaIndex == currentHighlight.beginParagraph) {
                        // The last index of the paragraph is its char-list size minus 1.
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
            // text is assigned only after the whole buffer is built, so any exception yields ""
            // and never a partial selection.
            text = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    private boolean loaded = false;
    /**
     * Pivot of a new-selection drag: the begin of the highlight when the drag started.
     */
    PageLayout currentPage;
    // 0: idle, 1: dragging a new selection, 2: dragging the handles
    private int dragMode = 0;

    private float pivotX;
    private float pivotY;
    private int bookId;
    private float columnGap;
    private float mLeftMargin;
    private Highlight currentHighlight;
    private Highlight book;
    /**
     * Character the long press landed on. It is set only in single-page layout.
     */
    private PageCursor hitPoint;
    /**
     * mLeftHandle and endHandlePressed mark which selection handles are armed. Both are set by a
     * fresh selection.
     */
    private boolean mLeftHandle;
    private boolean endHandlePressed;
    private Drawable leftHandle;
    private Drawable bottomDrawable;
    private PageSpread2 bookState;
    private int viewWidth;
    private int layoutMode;
    private float ascent;
    private float contentWidth;
    private int pageHeight;
    private String bookName;
    /**
     * Start index of the slice getPageLabel returns. It is set to the paragraph length once that
     * paragraph is used up.
     */
    private int lastSliceStart = 0;

    private int lastLineLength;
    /**
     * Index just past the last cut slice, or the last index of the paragraph when the slice
     * reached its end.
     */
    private int lastSliceEnd;

    /**
     * -1 means no paragraph has been read yet, so no segment is skipped.
     */
    private int lastSectionIndex = -1;
    private int lastParagraphIndex = -1;
    int pageIndex;
    boolean showHeader = true;
    boolean showFooter = true;
    // 0: new selection, 1: an existing highlight was hit
    private int selectionState = -1;
    HashMap<String, String> valueMap = new HashMap<>();

    private static BookPageFactory2 instance = null;

    /**
     * Returns the next chunk of at most about 1000 characters of page text, resuming from where
     * the previous call stopped. restore repeats the current chunk. Returns "" when no segment
     * yields text.
     */
    @Override
    public String getPageLabel(boolean restore) {
        if (bookState != null && bookState.leftPage != null
                && bookState.leftPage.hasPages()) {
            List<LineSegment> segs = bookState.leftPage.getPages();
            for (LineSegment segment : segs) {
                // A different book title resets the resume point, so every segment of the new
                // content is read from the start.
                if (!segment.content.getBookTitle().equals(bookName)) {
                    lastSectionIndex = -1;
                }
                // Paragraphs before the one last read are already consumed.
                if (segment.paragraphIndex < lastSectionIndex)
                    continue;
                TextBlock para = segment.content
                        .getChapter(segment.paragraphIndex);
                {
                    lastLineLength = para.getCharListSize();
                    if (segment.paragraphIndex == lastSectionIndex) {
                        // A stored highlight inside the paragraph moves the start up to its
                        // beginWord, but never before the segment's own start.
                        if (book != null
                                && book.beginWord < lastLineLength) {
                            if (book.beginWord > segment.startIndex) {
                                lastSliceStart = book.beginWord;
                            } else {
                                lastSliceStart = segment.startIndex;
                            }
                        } else if (restore && lastSliceStart >= 0
                                && lastSliceStart < lastLineLength) {
                            // keep the current start
                        } else if (lastSliceEnd >= lastLineLength - 1) {
                            // fast forward to the end
                            lastSliceStart = lastLineLength;
                            // The paragraph is used up. Every further segment of it lands here
                            // too, because lastSliceEnd stays the same, unless the highlight
                            // branch applies. The next paragraph then starts fresh.
                            continue;
                        } else {
                            // new start from the end of last
                            lastSliceStart = lastSliceEnd;
                        }
                    } else {
                        // A new paragraph starts at this segment's first character.
                        lastSliceStart = segment.startIndex;

                    }
                    // Recorded before slicing, so the next call resumes within this paragraph.
                    bookName = segment.content.getBookTitle();
                    lastParagraphIndex = segment.content
                            .getCurrentChapter();
                    lastSectionIndex = segment.paragraphIndex;
                    String text;
                    // Long remainders are cut at the last of four punctuation characters. Example:
                    // start 200 and length 1500 give a 1000-character window. If the last mark is
                    // at index 850, text keeps 851 characters and lastSliceEnd becomes 1051.
                    if (lastLineLength - lastSliceStart > 1000) {
                        text = para.getVisibleText(lastSliceStart,
                                lastSliceStart + 1000);
                        int atIndex = text.lastIndexOf("\u3002");
                        int commaIndex = text.lastIndexOf("\uff0c");
                        int endIndex = Math.max(atIndex, commaIndex);
                        endIndex = Math.max(endIndex, text.lastIndexOf("\uff1b"));
                        endIndex = Math.max(endIndex, text.lastIndexOf("\u201d"));
                        // An index of 0 or -1 means no usable mark, and the window is returned
                        // uncut.
                        if (endIndex > 0) {
                            lastSliceEnd = lastSliceStart + endIndex + 1;
                            text = text.substring(0, endIndex + 1);
                        }
                    } else {
                        // The short remainder ends at the last index. This makes the next call on
                        // this paragraph take the fast-forward branch.
                        lastSliceEnd = lastLineLength - 1;
                        text = para.getVisibleText(lastSliceStart,
                                lastSliceEnd);
                    }

                    // An empty slice moves on to the next segment instead of returning.
                    if (!TextUtils.isEmpty(text)) {
                        return text;
                    }
                }
            }
        }

        return "";
    }

}
