package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import com.netease.pris.book.model.Annotation2;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.CharInfo2;
import com.netease.pris.book.model.ElementKind;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.LineInfo;
import com.netease.pris.book.model.PageInfo2;
import com.netease.pris.book.model.PageInfoPair;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.cache.BookDao;
import com.netease.service.sync.ProgressData;
import com.netease.service.task.ServiceFacade;
import java.util.List;

// Page view: current highlight and note selection, reading the selected text, saving or
// removing highlights, reading progress and locating sections and words on the page.
public class BookPageFactory implements BookPageView {
    private List<RectF> selectionRects;
    private List<Annotation2> pageItems;

    private int bookType;
    private int pageNumber;

    private Context context; // 应用上下文
    private BookDataSource bookData;

    private boolean nightMode;
    private int viewWidth;
    private Paint textPaint;
    private int fontSize;

    private float lineSpacing;
    private float lineSpacing3;
    private float leftMargin;
    private float rightMargin;
    private int fontColor;
    private float padding;

    LineBuffer pageHelper;
    private float contentHeight3;
    private float paddingTop;
    private int backgroundColor;
    private int backgroundColor2;
    private int backgroundColor3;
    private int defaultTagColor;
    private int textColor;
    private float bottomMargin;
    private float lineHeightScale;
    private float lineHeight;

    private Paint backgroundPaint;

    private PageInfoPair bookState;
    private PageInfoPair leftPageInfo;
    private Highlight bookState2; // 当前选定的批注内容
    private String pageTitle;
    private boolean dirty = false;
    private int actionState = 0; // 选择状态

    private PageInfoPair endPosition;
    private int highlightColor;
    private int highlightColor2;

    private Highlight highlightMark;
    private Highlight draftNote;

    boolean showHeader = true;
    boolean showEndHandle = true;

    private String chapterId;
    private int chapterLength;
    private int segmentStart = 0;
    private int segmentEnd;
    private int chapterIndex = -1;
    private int chapterPart = -1;

    /**
     * Copies into section the page whose line covers the given character of the given paragraph.
     */
    private void findSectionByPosition(Chapter chapter, PageInfo2 section, int paragraphIndex,
            int charOffset, float textSize, boolean forward) {
        List<PageInfo2> pages = chapter.getPages();
        boolean found = false;
        for (int i = 0; i < pages.size(); i++) {
            PageInfo2 page = pages.get(i);
            List<LineInfo> lines = page.getLines();
            for (int j = 0; j < lines.size(); j++) {
                LineInfo line = lines.get(j);
                if (line.paragraphIndex == paragraphIndex) {
                    // Within a line, charEnd is the first character index and charStart the last,
                    // both inclusive. The first page holding the offset is copied, and section is
                    // left untouched if no page holds it.
                    if (charOffset >= line.charEnd && charOffset <= line.charStart) {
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
    private void findSectionByChapter(Chapter chapter, PageInfo2 section, int paragraphIndex,
            int lineIndex,
            float textSize, boolean forward) {
        List<PageInfo2> pages = chapter.getPages();
        boolean found = false;
        for (int i = 0; i < pages.size(); i++) {
            PageInfo2 page = pages.get(i);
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
    private void findSectionByOffset(Chapter chapter, PageInfo2 section, int offset, float textSize,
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
    public BookLayout toPageInfo(ProgressData progress) {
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
                    // measureText2 reads them back the same way.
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

    int pageIndex;
    int lineOffset;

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
    public float measureText2(BookLayout pageInfo) {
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
    public void setStartY(float startY) {
        this.batteryLevel = startY;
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
    public void setLeft(float left) {
        this.padding = left;
    }

    @Override
    public void setTextAlign(int right) {
        backgroundColor3 = right;
    }

    @Override
    public void setRight(int right) {
        fontColor = right;
        // The paint is recolored right away so it matches the new color.
        backgroundPaint.setColor(fontColor);
    }

    @Override
    public void setMargins(float leftMargin, float top, float right, float bottom) {
        this.leftMargin = leftMargin;
        paddingTop = top;
        rightMargin = right;
        bottomMargin = bottom;
    }

    @Override
    public void setTop(float spacing) {
        lineSpacing = spacing;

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
    public void setBrightness(int brightness) {
        highlightColor2 = brightness;
    }

    @Override
    public int getFontSize() {
        // Characters left in the current paragraph after the segment start.
        return chapterLength - segmentStart;
    }

    @Override
    public int getLineSpacing() {
        return chapterIndex;
    }

    @Override
    public void setEndIndex(int endIndex) {
        segmentStart = endIndex;
    }

    @Override
    public void setOffsetY(int offsetY) {
        chapterIndex = offsetY;
    }

    @Override
    public int getMarginTop() {
        // A pending note's start overrides the segment start.
        if (draftNote != null) {
            return draftNote.beginWord;
        }
        return this.segmentStart;
    }

    @Override
    public void setCoverPath(String temp) {
        chapterId = temp;
    }

    /**
     * Returns the first line offset of the left page, or 0 when there is no page or it has no
     * lines.
     */
    @Override
    public int getPageWidth() {
        int temp = 0;
        if (bookState != null && bookState.leftPage != null) {
            if (bookState.leftPage.hasLines()) {
                temp = bookState.leftPage.getFirstLineOffset();
            }
        }
        return temp;
    }

    // characters left in the current paragraph up to the end of the page's last line
    @Override
    public int getLastLineRemaining() {
        if (bookState != null && bookState.leftPage != null && bookState.leftPage.hasLines()) {
            List<LineInfo> list = bookState.leftPage.getLines();
            if (list != null && list.size() > 0) {
                LineInfo line = list.get(list.size() - 1);
                if (line.paragraphIndex == chapterIndex) {
                    // Example: a last line ending at 480 with segmentStart 300 gives 180.
                    return line.charStart - segmentStart;
                }
            }
        }
        return 0;
    }

    @Override
    public String getSelectText() {
        if (bookState2 != null) {
            return bookState2.selectText;
        }
        return null;
    }

    @Override
    public String getHighlightText() {
        if (bookState2 != null) {
            return bookState2.beginChapterId;
        }
        return null;
    }

    @Override
    public String getNoteText() {
        if (bookState2 != null) {
            return bookState2.markText;
        }
        return null;
    }

    @Override
    public void setFooterText(String temp) {
        // Does nothing without a selected highlight.
        if (bookState2 == null) {
            return;
        }
        bookState2.markText = temp;
        if (temp != null && temp.length() > 0) {
            // A note with text takes backgroundColor2 as tag color. Clearing the text restores the
            // default color.
            bookState2.tagColor = backgroundColor2;
        } else {
            bookState2.tagColor = defaultTagColor;
        }
    }

    /**
     * Saves the selected highlight according to currentColorIndex: 2 updates an existing one, 1
     * updates only its note, 0 creates a new one. Exceptions are printed and swallowed, so steps
     * already done stay done.
     */
    @Override
    public void clearSelection() {
        try {
            if (currentColorIndex == 2) {
                if (bookType != 2) {
                    Chapter chapter = bookState.leftPage.lines.getFirst().chapter;
                    List<Highlight> list = chapter.getHighlightsOverlapping(bookState2);
                    if (null != list) {
                        for (Highlight sub : list) {
                            // The highlight being edited overlaps itself and must not be merged
                            // with or deleted as itself.
                            if (sub != bookState2) {
                                Highlight.tryMerge(bookState2, sub);
                                // Text is rebuilt after every merge so it covers the widened
                                // range.
                                bookState2.selectText = getSelectedText(bookState2);
                                chapter.removeHighlight(sub);
                                // The merged highlight's row is deleted because its range now
                                // lives in bookState2.
                                BookDao.deleteTagById(context, sub.recordId);
                            }
                        }
                    }
                    bookState2.action = "update";
                    // 本机修改时间更改
                    bookState2.modificationTime = System.currentTimeMillis();
                    // The highlight's progress within its chapter, divided by the chapter count,
                    // gives whole-book progress.
                    bookState2.scale = bookState.leftPage.getProgressFor(bookState2)
                            / bookData.getPageTotal();
                    BookDao.updateTag(context, ServiceFacade.getInstance().getUserName(),
                            BookSession.getInstance().getBookId(), bookState2);
                }
            } else if (currentColorIndex == 1) {
                bookState2.modificationTime = System.currentTimeMillis();
                bookState2.action = "update";
                BookDao.updateTag(context, ServiceFacade.getInstance().getUserName(),
                        BookSession.getInstance().getBookId(), bookState2);
            } else if (currentColorIndex == 0) {
                if (bookType != 2) {
                    Chapter chapter = bookState.leftPage.lines.getFirst().chapter;
                    List<Highlight> list = chapter.getHighlightsOverlapping(bookState2);
                    if (list != null) {
                        for (Highlight sub : list) {
                            Highlight.tryMerge(bookState2, sub);
                            bookState2.selectText = getSelectedText(bookState2);
                            chapter.removeHighlight(sub);
                            BookDao.deleteTagById(context, sub.recordId);
                        }
                    }
                    // A new highlight gets a fresh service id and equal create and modify times
                    // before its row is inserted. The returned row id is kept for later updates
                    // and deletes.
                    bookState2.serviceId = TocCache.createHighlightFileName();
                    bookState2.action = "update";
                    bookState2.createTime = System.currentTimeMillis();
                    bookState2.modificationTime = bookState2.createTime;
                    bookState2.scale = bookState.leftPage.getProgressFor(bookState2)
                            / bookData.getPageTotal();
                    bookState.leftPage.addHighlight(bookState2);
                    bookState2.recordId = BookDao.insertTag(context,
                            ServiceFacade.getInstance().getUserName(),
                            BookSession.getInstance().getBookId(), bookState2);
                } else {
                    List<Highlight> list = bookState.leftPage.getHighlightsIn(bookState2);
                    if (list != null) {
                        for (Highlight sub : list) {
                            Highlight.tryMerge(bookState2, sub);
                            bookState2.selectText = buildSelectedText(bookState, bookState2);
                            bookState.leftPage.removeHighlight(sub);
                            BookDao.deleteTagById(context, sub.recordId);
                        }
                    }
                    if (bookState.rightPage.hasLines()) {
                        list = bookState.rightPage.getHighlightsIn(bookState2);
                        if (null != list) {
                            for (Highlight sub : list) {
                                Highlight.tryMerge(bookState2, sub);
                                bookState2.selectText = buildSelectedText(bookState, bookState2);
                                bookState.leftPage.removeHighlight(sub);
                                BookDao.deleteTagById(context, sub.recordId);
                            }
                        }
                    }
                    // 根据选择页，选择左或右页
                    PageInfo2 page = bookState.leftPage;
                    // In two-page mode the highlight belongs to the left page when its starting
                    // chapter falls among the left page's chapters, and to the right page
                    // otherwise.
                    if (page.getFirstChapter().getChapterIndex() <= bookState2.beginChapterIndex
                            && page.getLastChapter().getChapterIndex() >= bookState2.beginChapterIndex) {
                        bookState2.scale = bookState.leftPage.getProgressFor(bookState2)
                                / bookData.getPageTotal();
                        bookState.leftPage.addHighlight(bookState2);
                    } else {
                        bookState2.scale = bookState.rightPage.getProgressFor(bookState2)
                                / bookData.getPageTotal();
                        bookState.rightPage.addHighlight(bookState2);
                    }
                    bookState2.serviceId = TocCache.createHighlightFileName();
                    bookState2.action = "update";
                    bookState2.createTime = System.currentTimeMillis();
                    bookState2.modificationTime = bookState2.createTime;
                    bookState2.recordId = BookDao.insertTag(context,
                            ServiceFacade.getInstance().getUserName(),
                            BookSession.getInstance().getBookId(), bookState2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearHighlights() {
        // Does nothing without a selected highlight.
        if (bookState2 == null) {
            return;
        }
        // In two-page mode the highlight may sit on either page, so both pages are cleared.
        if (bookType != 2) {
            bookState.leftPage.removeHighlight(bookState2);
        } else {
            bookState.leftPage.removeHighlight(bookState2);
            if (bookState.rightPage.hasLines()) {
                bookState.rightPage.removeHighlight(bookState2);
            }

        }
        // 若为新建批注未上传时
        if (bookState2.uploadTime == 0L) {
            BookDao.deleteTagById(context, bookState2.recordId);
        } else {// 若为已在云端批注
            // The row is kept and marked "delete" rather than removed.
            bookState2.action = "delete";
            BookDao.updateTag(context, ServiceFacade.getInstance().getUserName(),
                    BookSession.getInstance().getBookId(), bookState2);
        }

    }

    /**
     * Returns the next piece of text from the left page, at most 1000 characters. It updates
     * chapterId, chapterPart, chapterIndex, segmentStart and segmentEnd as the current position.
     */
    @Override
    public String getPageLabel(boolean loop) {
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
                chapterIndex = -1;
            }
            if (line.paragraphIndex >= chapterIndex) {
                Paragraph p = line.chapter.getParagraph(line.paragraphIndex);
                chapterLength = p.getCharCountTotal();
                if (line.paragraphIndex == chapterIndex) {
                    // A pending note that begins inside this paragraph takes priority, but reading
                    // never starts before the line's first character.
                    if (null != draftNote && draftNote.beginWord < chapterLength) {
                        if (draftNote.beginWord > line.charEnd) {
                            segmentStart = draftNote.beginWord;
                        } else {
                            segmentStart = line.charEnd;
                        }
                    } else if (!loop || segmentStart < 0 || segmentStart >= chapterLength) {
                        // The previous segment reached the paragraph end, so this paragraph is
                        // marked done and the scan moves to the next line.
                        if (segmentEnd >= chapterLength - 1) {
                            segmentStart = chapterLength;
                            continue;
                        }
                        segmentStart = segmentEnd;
                    }
                } else {
                    segmentStart = line.charEnd;
                }
                chapterId = line.chapter.getTitle();
                chapterPart = line.chapter.getChapterIndex();
                chapterIndex = line.paragraphIndex;

                String label;
                // Long remainders are cut to 1000 characters, then back to the last 。，； or ” so a
                // segment ends on punctuation. Example: start 0 with the last 。 at 850 gives
                // segmentEnd 851 and a label of 851 characters.
                if (chapterLength - segmentStart > 1000) {
                    label = p.getTextRange(segmentStart, segmentStart + 1000);
                    int index = Math.max(label.lastIndexOf("。"), label.lastIndexOf("，"));
                    index = Math.max(index, label.lastIndexOf("；"));
                    index = Math.max(index, label.lastIndexOf("”"));
                    if (index > 0) {
                        segmentEnd = segmentStart + index + 1;
                        label = label.substring(0, index + 1);
                    }
                } else {
                    segmentEnd = chapterLength - 1;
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
    public void setCursorPos(int x, int y) {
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
        draftNote.beginParagraph = chapterIndex;
        draftNote.endParagraph = chapterIndex;
        // x and y are offsets inside the current segment. Example: segmentStart 120 with x 5 and y
        // 9 gives words 125 to 129.
        draftNote.beginWord = segmentStart + x;
        draftNote.endWord = segmentStart + y;
        draftNote.beginOffset = segmentStart + x;
        draftNote.endOffset = segmentStart + y;
        // highlightMark shares this object, so scrollNext clearing draftNote leaves highlightMark
        // set.
        highlightMark = draftNote;
    }

    /**
     * Collects the printable characters covered by info, from the left page and then the right.
     * Each line runs from charEnd to charStart inclusive, clipped to beginOffset in the first
     * paragraph and endOffset in the last. Any exception yields "".
     */
    private String buildSelectedText(PageInfoPair box, Highlight info) {
        String text = "";
        try {
            StringBuilder sb = new StringBuilder();
            if (null == info || box.hasLeft()) {
                PageInfo2 page = box.leftPage;
                if (page.hasLines()) {
                    List<LineInfo> list = page.getLinesIn(info);
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            LineInfo line = list.get(i);
                            Paragraph p = line.chapter.getParagraph(line.paragraphIndex);
                            if (p.getText() != null && p.getText().length() > 0) {
                                int startIndex = line.charEnd;
                                int endIndex = line.charStart;
                                if (line.chapter.getChapterIndex() == info.beginChapterIndex
                                        && line.paragraphIndex == info.beginParagraph) {
                                    if (line.charEnd < info.beginOffset) {
                                        startIndex = info.beginOffset;
                                    }
                                }
                                if (line.chapter.getChapterIndex() == info.endChapterIndex
                                        && line.paragraphIndex == info.endParagraph) {
                                    if (line.charStart > info.endOffset) {
                                        endIndex = info.endOffset;
                                    }
                                }

                                // A paragraph's top line starts a new line of text, except at the
                                // very beginning.
                                if (sb.length() > 0 && line.isTopLine) {
                                    sb.append('\n');
                                }
                                for (int j = startIndex; j < endIndex + 1; j++) {
                                    CharInfo2 ch = p.getChar(j);
                                    if (ch.isPrintable()) {
                                        sb.append(ch.ch);
                                    }
                                }
                            }
                        }
                    }
                }
                PageInfo2 cur = box.rightPage;
                if (cur.hasLines()) {
                    List<LineInfo> list = cur.getLinesIn(info);
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            LineInfo line = list.get(i);
                            Paragraph p = line.chapter.getParagraph(line.paragraphIndex);
                            if (p.getText() != null && p.getText().length() > 0) {
                                int startIndex = line.charEnd;
                                int endIndex = line.charStart;
                                if (line.chapter.getChapterIndex() == info.beginChapterIndex
                                        && line.paragraphIndex == info.beginParagraph) {
                                    if (line.charEnd < info.beginOffset) {
                                        startIndex = info.beginOffset;
                                    }
                                }
                                if (line.chapter.getChapterIndex() == info.endChapterIndex
                                        && line.paragraphIndex == info.endParagraph) {
                                    if (line.charStart > info.endOffset) {
                                        endIndex = info.endOffset;
                                    }
                                }

                                if (sb.length() > 0 && line.isTopLine) {
                                    sb.append('\n');
                                }
                                for (int j = startIndex; j < endIndex + 1; j++) {
                                    CharInfo2 ch = p.getChar(j);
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
    public void setSelection(int select) {
        actionState = select;
    }

    @Override
    public int getChapterCount() {
        return actionState;
    }

    @Override
    public int getFirstVisibleIndex() {
        return currentColorIndex;
    }

    @Override
    public void refreshView() {
        this.currentColorIndex = 2;
        // Mode 2 makes clearSelection update the existing highlight instead of inserting a new
        // one.
        actionState = 2;
    }

    private Drawable leftHandle;

    private Drawable rightHandle;

    private float batteryLevel = 0;

    private int currentColorIndex = -1;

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
                k = lineInfo.charStart - lineInfo.charEnd;
            }
            for (; k >= 0; k--) {
                CharInfo2 ch = p2.getChar(lineInfo.charEnd + k);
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
                p.end = lineInfo.charEnd + k;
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
            int charCount = lineInfo.charStart - lineInfo.charEnd + 1;
            // Only the starting line begins after bufferPosition; later lines start at column 0.
            for (int k = j == index ? bufferPosition + 1 : 0; k < charCount; k++) {
                CharInfo2 c = p2.getChar(lineInfo.charEnd + k);
                if (c.kind != ElementKind.ENGLISH) {
                    return p;
                }
                if (null == p) {
                    p = new PageSlot(this);
                }
                p.start = c.index;
                p.end = lineInfo.charEnd + k;
            }
        }
        return p;
    }

    @Override
    public void scrollNext() {
        draftNote = null;
    }

    @Override
    public void scrollPrev() {
        highlightMark = null;
    }

    @Override
    public void zoomIn() {
        // With the paragraph reset, the next getPageLabel starts at the first line of the page.
        chapterIndex = -1;
    }

    @Override
    public void zoomOut() {
        bookState2 = null;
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

}
