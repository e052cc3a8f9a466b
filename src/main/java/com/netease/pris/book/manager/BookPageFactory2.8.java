package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import com.netease.Log.Logger;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;
import java.util.HashMap;
import java.util.List;

/**
 * Page view that tracks the current text selection and highlight, keeps them in sync with BookDao,
 * maps stored reading progress to chapter positions, and draws the non-text status pages. Most
 * state lives in mutable fields, so methods depend on what earlier calls stored.
 */
public class BookPageFactory2 implements BookPageView {

    private float bottomMargin;
    private float bottomMargin2;
    private float listPaddingTop;
    private float listPaddingBottom;
    private float itemSpacing;
    private float pageProgress;
    private float baseTextSize;
    private int noteBackgroundColor;
    private float footerTextOffset;
    private int textColor;
    private int highlightColor;
    private float scrollOffset;
    private float titleTextSize;
    private float pxOffset;
    private int noteTagColor;
    private int fillColor;
    private int bookId;
    private int columnCount;
    private boolean isNightMode;
    private String bookName;
    private int lastLineLength;
    private int textColor2;
    PageLayout currentPage4Draw;
    int pageIndex;
    int lineIndex;
    private float underlineThickness;
    private boolean loaded = false;
    private int selectionState = -1;
    private float batteryLevel = 0.0F;
    private String bookName2 = "";
    private String bookAuthor = "";
    private int dragMode = 0;
    boolean showHeader = true;
    boolean showFooter = true;
    private int lastSliceStart = 0;
    private int lastSectionIndex = -1;
    private int lastParagraphIndex = -1;
    HashMap<String, String> attributes = new HashMap<>();
    private Context context;
    private int viewWidth;
    private int pageHeight;
    private Paint textPaint;
    private com.netease.pris.book.model.Highlight currentHighlight;
    private com.netease.pris.book.model.Highlight book;
    private com.netease.pris.book.model.Highlight highlightModel;
    private Paint selectionPaint;
    private Paint borderPaint2;
    private Drawable leftHandle;
    private Drawable bottomDrawable;
    private List<RectF> lineRects;
    private RectF rectOne;
    private RectF rectOneAlt;
    private RectF rectSix;
    private RectF rectTwo;
    private RectF rectThree;
    private RectF rectSeven;
    private RectF rectNine;
    private RectF rectTwelve;
    private RectF rectAux;
    private RectF rectExtra;
    private boolean touchFlagA;
    private boolean touchFlagB;
    private boolean touchFlagD;
    private boolean touchFlagE;
    private boolean touchFlagG;
    private boolean touchFlagH;
    private boolean touchFlagI;
    private boolean touchFlagJ;
    private boolean touchFlagL;
    private boolean touchFlagM;
    private com.netease.pris.book.model.PageInfo bookState;
    private com.netease.pris.book.model.PageInfo leftModel;
    private com.netease.pris.book.model.PageInfo nextPage;
    private int layoutMode;
    private BookDataSource bitmapLoader;
    private HashMap<Integer, Bitmap> bitmapCache;
    private HashMap<Integer, String> bitmapPathCache;
    private HashMap<Integer, RectF> rectCache;

    @Override
    public void setCursorPos(int x, int y) {
        // A reversed range is ignored and leaves the previous pending range untouched. An empty
        // range (x equal to y) is still accepted.
        if (y < x) {
            return;
        }
        if (book == null) {
            book = new com.netease.pris.book.model.Highlight();
        }
        // Both ends are stored as absolute positions in the current slice. For example, with
        // lastSliceStart 100, x 3 and y 7, beginWord and beginOffset become 103, and endWord and
        // endOffset become 107. Chapter and paragraph fields get the same value at both ends, so
        // the range never spans paragraphs.
        book.tagColor = bookId;
        book.beginChapterId = bookName;
        book.endChapterId = bookName;
        book.beginChapterIndex = lastParagraphIndex;
        book.endChapterIndex = lastParagraphIndex;
        book.beginParagraph = lastSectionIndex;
        book.endParagraph = lastSectionIndex;
        book.beginWord = lastSliceStart + x;
        book.endWord = lastSliceStart + y;
        book.beginOffset = lastSliceStart + x;
        book.endOffset = lastSliceStart + y;
        highlightModel = book;
    }

    @Override
    public int getPageWidth() {
        if (bookState != null && bookState.leftPage != null && bookState.leftPage.hasPages()) {
            return bookState.leftPage.getFirstChapterCount();
        }
        return 0;
    }

    @Override
    public int getPageHeight() {
        if (bookState != null && bookState.leftPage != null && bookState.leftPage.hasPages()) {
            List<com.netease.pris.book.model.LineSegment> list = bookState.leftPage.getPages();
            if (list != null && list.size() > 0) {
                com.netease.pris.book.model.LineSegment p = list.get(list.size() - 1);
                // Only a last segment in the tracked section counts. Otherwise, or with no pages,
                // the result is 0. The result is relative to the slice start: an endChar of 150
                // with lastSliceStart 100 gives 50.
                if (p.chapterIndex == lastSectionIndex) {
                    return p.endChar - lastSliceStart;
                }
            }
        }
        return 0;
    }

    @Override
    public int getFontSize() {
        // This is relative to the slice start, like getPageHeight.
        return lastLineLength - lastSliceStart;
    }

    @Override
    public int getLineSpacing() {
        return lastSectionIndex;
    }

    @Override
    public void setOffsetY(int sectionIndex) {
        lastSectionIndex = sectionIndex;
    }

    @Override
    public int getMarginTop() {
        // While a pending range exists this is its absolute start; once scrollNext clears it, this
        // falls back to the slice start.
        return book != null ? book.beginWord : lastSliceStart;
    }

    @Override
    public void setEndIndex(int innerIndex) {
        lastSliceStart = innerIndex;
    }

    @Override
    public void setCoverPath(String path) {
        bookName = path;
    }

    @Override
    public void scrollNext() {
        book = null;
    }

    @Override
    public void scrollPrev() {
        highlightModel = null;
    }

    @Override
    public void zoomIn() {
        // With -1 stored, getPageHeight returns 0 unless a segment carries chapterIndex -1.
        lastSectionIndex = -1;
    }

    @Override
    public void zoomOut() {
        // This resets every selection field together. lineRects, leftHandle and bottomDrawable
        // must already be set, or this throws. Zero bounds collapse both drawables.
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
    public String getSelectText() {
        return currentHighlight != null ? currentHighlight.selectText : null;
    }

    @Override
    public String getHighlightText() {
        return currentHighlight != null ? currentHighlight.beginChapterId : null;
    }

    @Override
    public String getNoteText() {
        return currentHighlight != null ? currentHighlight.markText : null;
    }

    @Override
    public void setFooterText(String text) {
        if (currentHighlight != null) {
            currentHighlight.markText = text;
            // A non-empty note gives the note tag colour. A null or empty note falls back to
            // bookId as the tag colour.
            if (text != null && text.length() > 0) {
                currentHighlight.tagColor = noteTagColor;
            } else {
                currentHighlight.tagColor = bookId;
            }
        }
    }

    @Override
    public void clearSelection() {
        try {
            // The branches act by selectionState. State 2 merges overlapping highlights into this
            // one and updates it. State 1 only updates the row. State 0 merges, then inserts a new
            // row and stores its record id. Any exception is only printed, so earlier steps in a
            // branch can stay applied after a later one fails.
            if (selectionState == 2) {
                // Layout mode 2 uses the left and right pages of a spread. Other modes search the
                // content of the first page only.
                if (layoutMode != 2) {
                    com.netease.pris.book.model.BookContent textSource = bookState.leftPage.pages
                            .getFirst().content;
                    List<com.netease.pris.book.model.Highlight> list = textSource
                            .findHighlights(currentHighlight);
                    if (list != null) {
                        for (com.netease.pris.book.model.Highlight item : list) {
                            // The edited highlight can be in the search result itself. Skipping it
                            // keeps it from being merged into itself and removed.
                            if (item != currentHighlight) {
                                com.netease.pris.book.model.Highlight.tryMerge(currentHighlight, item);
                                // The merge can widen the range, so the text is rebuilt after
                                // every merge, not once at the end.
                                currentHighlight.selectText = extractSelectedText(currentHighlight);
                                textSource.removeHighlight(item);
                                BookDao.getFailedBookIds(context, item.recordId);
                            }
                        }
                    }
                    currentHighlight.action = "update";
                    currentHighlight.modificationTime = System.currentTimeMillis();
                    currentHighlight.scale = bookState.leftPage
                            .getPositionOf(currentHighlight) / bitmapLoader.getPageTotal();
                    BookDao.updateTag(context, ServiceFacade.getInstance()
                            .getUserName(), BookSession.getInstance()
                            .getBookId(), currentHighlight);
                }
            } else if (selectionState == 1) {
                currentHighlight.action = "update";
                currentHighlight.modificationTime = System.currentTimeMillis();
                BookDao.updateTag(context, ServiceFacade.getInstance()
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
                            BookDao.getFailedBookIds(context, item.recordId);
                        }
                    }
                    // Only a new record gets a new service id and creation time. The modification
                    // time is set equal to the creation time.
                    currentHighlight.serviceId = TocCache.createHighlightFileName();
                    currentHighlight.action = "update";
                    currentHighlight.createTime = System.currentTimeMillis();
                    currentHighlight.modificationTime = currentHighlight.createTime;
                    currentHighlight.scale = bookState.leftPage
                            .getPositionOf(currentHighlight) / bitmapLoader.getPageTotal();
                    // The page mark is removed before inserting, so the merged highlight is not
                    // left on the page as a copy.
                    bookState.leftPage.removeMarkFromChapters(currentHighlight);
                    currentHighlight.recordId = BookDao.insertTag(context,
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
                            bookState.leftPage.addMarkToChapters(item);
                            BookDao.getFailedBookIds(context, item.recordId);
                        }
                    }
                    // The right page is searched only when it has pages. Its matches are put back
                    // through the left page.
                    if (bookState.rightPage.hasPages()) {
                        List<com.netease.pris.book.model.Highlight> list2 = bookState.rightPage
                                .findMarksContaining(currentHighlight);
                        if (list2 != null) {
                            for (com.netease.pris.book.model.Highlight item : list2) {
                                com.netease.pris.book.model.Highlight.tryMerge(currentHighlight,
                                        item);
                                currentHighlight.selectText = getSelectedText(
                                        bookState, currentHighlight);
                                bookState.leftPage.addMarkToChapters(item);
                                BookDao.getFailedBookIds(context, item.recordId);
                            }
                        }
                    }
                    com.netease.pris.book.model.Page p = bookState.leftPage;
                    // The page whose chapter range contains the highlight's first chapter supplies
                    // the position for scale. Otherwise the right page is used.
                    if (p.getFirstChapter().getCurrentChapter() <= currentHighlight.beginChapterIndex
                            && p.getLastChapter().getCurrentChapter() >= currentHighlight.beginChapterIndex) {
                        currentHighlight.scale = bookState.leftPage
                                .getPositionOf(currentHighlight) / bitmapLoader.getPageTotal();
                        bookState.leftPage.removeMarkFromChapters(currentHighlight);
                    } else {
                        currentHighlight.scale = bookState.rightPage
                                .getPositionOf(currentHighlight) / bitmapLoader.getPageTotal();
                        bookState.rightPage
                                .removeMarkFromChapters(currentHighlight);
                    }
                    currentHighlight.serviceId = TocCache
                            .createHighlightFileName();
                    currentHighlight.action = "update";
                    currentHighlight.createTime = System.currentTimeMillis();
                    currentHighlight.modificationTime = currentHighlight.createTime;
                    currentHighlight.recordId = BookDao.insertTag(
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
    public void clearHighlights() {
        if (currentHighlight != null) {
            // The mark goes back onto the page in both layouts, and also onto the right page of a
            // spread when it has pages.
            if (layoutMode != 2) {
                bookState.leftPage.addMarkToChapters(currentHighlight);
            } else {
                bookState.leftPage.addMarkToChapters(currentHighlight);
                if (bookState.rightPage.hasPages()) {
                    bookState.rightPage.addMarkToChapters(currentHighlight);
                }
            }
            // An uploadTime of 0 sends the record id to BookDao.getFailedBookIds. Any other value
            // keeps the row but rewrites it with action "delete" through updateTag.
            if (currentHighlight.uploadTime == 0L) {
                BookDao.getFailedBookIds(context, currentHighlight.recordId);
            } else {
                currentHighlight.action = "delete";
                BookDao.updateTag(context, ServiceFacade.getInstance()
                        .getUserName(), BookSession.getInstance().getBookId(),
                        currentHighlight);
            }
        }
    }

    @Override
    public void refreshView() {
        // With state 2 set here, the next clearSelection call takes the path that merges and
        // updates an existing highlight.
        selectionState = 2;
        dragMode = 2;
    }

    // Collects the visible characters covered by the highlight on both pages of the spread.
    private String getSelectedText(com.netease.pris.book.model.PageInfo spread,
            com.netease.pris.book.model.Highlight highlight) {
        String text = "";
        try {
            StringBuilder builder = new StringBuilder();
            if (highlight == null || spread.hasContent()) {
                com.netease.pris.book.model.Page leftPage = spread.leftPage;
                if (leftPage.hasPages()) {
                    List<com.netease.pris.book.model.LineSegment> list = leftPage.findSegments(highlight);
                    if (list != null && list.size() > 0) {
                        for (int k = 0; k < list.size(); k++) {
                            com.netease.pris.book.model.LineSegment segment = list.get(k);
                            com.netease.pris.book.model.TextBlock chapter = segment.content
                                    .getChapter(segment.chapterIndex);
                            if (chapter.getText() != null && chapter.getText().length() > 0) {
                                // Only the segment holding the highlight's first paragraph is
                                // clipped at beginOffset, and only the segment holding its last
                                // paragraph is clipped at endOffset. Segments between them are
                                // taken whole. Both ends are inclusive: a segment covering 40..90,
                                // clipped to 55..70, gives characters 55 through 70, which is 16
                                // characters.
                                int start = segment.content.getCurrentChapter() == highlight.beginChapterIndex
                                        && segment.chapterIndex == highlight.beginParagraph
                                        && segment.startChar < highlight.beginOffset ? highlight.beginOffset
                                                : segment.startChar;
                                int end = segment.content.getCurrentChapter() == highlight.endChapterIndex
                                        && segment.chapterIndex == highlight.endParagraph
                                        && segment.endChar > highlight.endOffset ? highlight.endOffset
                                                : segment.endChar;
                                // A line break separates paragraphs but is never the first
                                // character of the result.
                                if (builder.length() > 0 && segment.newParagraph) {
                                    builder.append('\n');
                                }
                                for (; start < end + 1; start++) {
                                    com.netease.pris.book.model.CharInfo tc = chapter.getChar(start);
                                    // Characters that are not printable are skipped and leave no
                                    // gap.
                                    if (tc.isPrintable()) {
                                        builder.append(tc.text);
                                    }
                                }
                            }
                        }
                    }
                }
                // The right page is read after the left, so the text follows reading order across
                // the spread.
                com.netease.pris.book.model.Page rightPage = spread.rightPage;
                if (rightPage.hasPages()) {
                    List<com.netease.pris.book.model.LineSegment> list = rightPage.findSegments(highlight);
                    if (list != null && list.size() > 0) {
                        for (int k = 0; k < list.size(); k++) {
                            com.netease.pris.book.model.LineSegment segment = list.get(k);
                            com.netease.pris.book.model.TextBlock chapter = segment.content
                                    .getChapter(segment.chapterIndex);
                            if (chapter.getText() != null && chapter.getText().length() > 0) {
                                int start = segment.content.getCurrentChapter() == highlight.beginChapterIndex
                                        && segment.chapterIndex == highlight.beginParagraph
                                        && segment.startChar < highlight.beginOffset ? highlight.beginOffset
                                                : segment.startChar;
                                int end = segment.content.getCurrentChapter() == highlight.endChapterIndex
                                        && segment.chapterIndex == highlight.endParagraph
                                        && segment.endChar > highlight.endOffset ? highlight.endOffset
                                                : segment.endChar;
                                if (builder.length() > 0 && segment.newParagraph) {
                                    builder.append('\n');
                                }
                                for (; start < end + 1; start++) {
                                    com.netease.pris.book.model.CharInfo tc = chapter.getChar(start);
                                    if (tc.isPrintable()) {
                                        builder.append(tc.text);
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
            com.netease.pris.book.model.Page target, int chapterIndex, int charOffset, float scale,
            boolean flag) {
        List<com.netease.pris.book.model.Page> pages = content.getPageList();
        boolean found = false;
        for (int k = 0; k < pages.size(); k++) {
            com.netease.pris.book.model.Page page = pages.get(k);
            List<com.netease.pris.book.model.LineSegment> segments = page.getPages();
            for (int n = 0; n < segments.size(); n++) {
                com.netease.pris.book.model.LineSegment segment = segments.get(n);
                // endChar is inclusive. The first matching page in list order wins. If nothing
                // matches, target is left unchanged.
                if (segment.chapterIndex == chapterIndex && charOffset >= segment.startChar
                        && charOffset <= segment.endChar) {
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
            com.netease.pris.book.model.Page target, int chapterIndex, int line, float scale,
            boolean flag) {
        List<com.netease.pris.book.model.Page> pages = content.getPageList();
        boolean found = false;
        for (int k = 0; k < pages.size(); k++) {
            com.netease.pris.book.model.Page page = pages.get(k);
            List<com.netease.pris.book.model.LineSegment> segments = page.getPages();
            for (int n = 0; n < segments.size(); n++) {
                com.netease.pris.book.model.LineSegment segment = segments.get(n);
                // This matches on line number, not character range. The first matching page wins,
                // and target is unchanged when there is no match.
                if (segment.chapterIndex == chapterIndex && segment.lineNumber == line) {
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
            com.netease.pris.book.model.Page target, int offset, float scale, boolean flag) {
        int start = 0;
        for (int i = 0; i < content.getChapterCount(); i++) {
            // Chapter lengths are added up until the offset falls inside one. For lengths 10 and
            // 20, offset 25 maps to chapter 1, offset 15. An offset at or past the total text
            // length finds nothing, and target is left as it was.
            if (content.getChapter(i).getTextLength() + start > offset) {
                findPageByCharOffset(content, target, i, offset - start, scale, flag);
                break;
            }
            start += content.getChapter(i).getTextLength();
        }
    }

    @Override
    public String getBookTitle() {
        return null;
    }

    @Override
    public String getAuthorName() {
        return null;
    }

    @Override
    public void showToast(String toast, boolean f) {
    }

    @Override
    public void setStartY(float pos) {
        if (batteryLevel != pos) {
            batteryLevel = pos;
        }
    }

    @Override
    public void setBold(boolean f) {
        isNightMode = f;
    }

    @Override
    public void setLeft(float margin) {
    }

    @Override
    public void setRight(int color) {
        textColor2 = color;
        borderPaint2.setColor(textColor2);
    }

    @Override
    public void setContentView(int positionStart) {
    }

    @Override
    public boolean isRightOf(float offset) {
        // Reports whether the stored value changed. Setting the same value again returns false.
        if (pxOffset != offset) {
            pxOffset = offset;
            return true;
        }
        return false;
    }

    @Override
    public void invalidateRect(float left, float top, float right, float bottom) {
        bottomMargin = left;
        bottomMargin2 = top;
        listPaddingTop = right;
        listPaddingBottom = bottom;
    }

    @Override
    public void setBottom(int i) {
        noteBackgroundColor = i;
    }

    @Override
    public void setTop(float i) {
        itemSpacing = i;
    }

    @Override
    public boolean isInTop(float f) {
        // Same change test as isRightOf, for titleTextSize.
        if (titleTextSize != f) {
            titleTextSize = f;
            return true;
        }
        return false;
    }

    @Override
    public com.netease.pris.book.model.BookLayout toPageInfo(com.netease.service.sync.ProgressData record) {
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
                // The fraction is cut down to a whole character. With 1000 characters and a
                // percent of 0.256, the index is 256.
                int charIndex = (int) (content.getTotalCharCount() * record.percent);
                pageInfo.scale = record.percent / bitmapLoader.getPageTotal();
                pageInfo.spacing = pageInfo.scale
                        + (float) content.getCurrentChapter()
                        / bitmapLoader.getPageTotal();
                // The result comes back through the pageIndex and lineIndex fields. Null is
                // returned when the chapter name is unknown, the section has no content, or the
                // position lies past the text.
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
        // This walks the running chapter totals, taking lengths from getLength. The chapter found
        // goes into pageIndex, and the offset inside it goes into lineIndex.
        int end = 0;
        int length = content.getChapterCount();
        for (int i = 0; i < length; i++) {
            com.netease.pris.book.model.TextBlock chapter = content.getChapter(i);
            int chapterLength = chapter.getLength();
            int start = end;
            end += chapterLength;
            // A position exactly at a chapter's end maps to line 0 of the next non-empty chapter.
            // With lengths 10, 0 and 5, index 10 skips the empty chapter and gives chapter 2, line
            // 0. If no non-empty chapter follows, this returns false. The inner loop moves i
            // forward.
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
    public float measureText2(com.netease.pris.book.model.BookLayout pageInfo) {
        float progress;
        try {
            int pageLength = 0;
            com.netease.pris.book.model.ChapterInfo info;
            // A negative startPage means the chapter is looked up by its name in text. Otherwise
            // it is looked up by index.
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
                        // Empty chapters count as one character, both before the position and in
                        // the total.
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
                    // The +1 counts the current character as read. With chapter lengths 10, 0 and
                    // 20, endPage 2 and pageIndex 4: the position is 10 + 1 + 4 = 15, the total is
                    // 31, and progress is 16/31, about 0.52. Any failure, and a missing chapter or
                    // section, gives 0.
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
            // The walk stops at a segment of another chapter, so a run never crosses chapters.
            if (p.chapterIndex != chapterIndex) {
                break;
            }
            com.netease.pris.book.model.TextBlock chapter = p.content.getChapter(p.chapterIndex);
            // In the starting segment the walk begins just before column, so the character at
            // column is never included. Earlier segments are read from endChar back to startChar.
            int length = k == currentIndex ? column - 1 : p.endChar - p.startChar;
            for (int i = length; i >= 0; i--) {
                com.netease.pris.book.model.CharInfo tc = chapter.getChar(p.startChar + i);
                // Null is returned when the first character checked is not English.
                if (tc.kind != com.netease.pris.book.model.CharKind.ENGLISH) {
                    return result;
                }
                if (result == null) {
                    result = new ChapterPosition(this);
                }
                // Every step overwrites both fields, so on return they hold the last English
                // character reached, the earliest one in text order.
                result.start = tc.position;
                result.end = p.startChar + i;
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
            if (p.chapterIndex != chapterIndex) {
                break;
            }
            com.netease.pris.book.model.TextBlock chapter = p.content.getChapter(p.chapterIndex);
            int length = p.endChar - p.startChar + 1;
            // In the starting segment the walk begins just after column. Later segments start at
            // their first character, and length counts endChar inclusively.
            for (int i = k == currentIndex ? column + 1 : 0; i < length; i++) {
                com.netease.pris.book.model.CharInfo tc = chapter.getChar(p.startChar + i);
                if (tc.kind != com.netease.pris.book.model.CharKind.ENGLISH) {
                    return result;
                }
                if (result == null) {
                    result = new ChapterPosition(this);
                }
                // Both fields are overwritten at each step, so they end on the furthest English
                // character forward.
                result.start = tc.position;
                result.end = p.startChar + i;
            }
        }
        return result;
    }

    @Override
    public void setSelection(int offset) {
        dragMode = offset;
    }

    @Override
    public int getChapterCount() {
        return dragMode;
    }

    @Override
    public int getFirstVisibleIndex() {
        return selectionState;
    }

    private void drawSpecialPage(Canvas canvas,
                                 com.netease.pris.book.model.Page page, int index) {
        try {
            // The page id is the text of the first block of the first segment's content. A page
            // with no segments throws and is only logged, so nothing more is drawn.
            com.netease.pris.book.model.BookContent layout = page.getPages().get(0).content;
            String pageId = layout.getChapter(0).getText();
            switch (layout.getContentType()) {
                case 1:
                    // Content type 1 draws the detail page unless the display mode is 2 or the
                    // screen is wide. In those cases the buy page is drawn instead.
                    if (BookSession.getInstance().getDisplayMode() != 2
                            && !BookSession.getInstance().isWideScreen()) {
                        SpecialPageRenderer.drawChargeDetailPage(context, canvas, pageId,
                                viewWidth, pageHeight, touchFlagA, rectOne, touchFlagB, rectOneAlt, touchFlagL, rectAux,
                                bookName2, touchFlagM, rectExtra, bookAuthor,
                                bitmapCache, bitmapPathCache, rectCache, isNightMode);
                        break;
                    }
                    SpecialPageRenderer.drawChargeBuyPage(context, canvas, pageId,
                            viewWidth, pageHeight, touchFlagA, rectOne, touchFlagB, rectOneAlt, touchFlagL, rectAux,
                            bookName2, touchFlagM, rectExtra,
                            bitmapCache, bitmapPathCache, rectCache, isNightMode);
                    break;
                case 2:
                    SpecialPageRenderer.drawReloadErrorPage(context, canvas, pageId,
                            viewWidth, pageHeight, touchFlagE, rectTwo);
                    break;
                case 3:
                    SpecialPageRenderer.drawLocalErrorPage(context, canvas, pageId,
                            viewWidth, pageHeight, touchFlagG, rectThree);
                    break;
                case 5:
                    SpecialPageRenderer.drawDownloadingPage(context, canvas, pageId,
                            layout.getBookTitle(), viewWidth, pageHeight, attributes);
                    break;
                case 6:
                    SpecialPageRenderer.drawLackMoneyPage(context, canvas, pageId,
                            viewWidth, pageHeight, touchFlagD, rectSix);
                    break;
                case 7:
                    SpecialPageRenderer.drawNoNetPage(context, canvas, pageId,
                            viewWidth, pageHeight, touchFlagH, rectSeven);
                    break;
                case 8:
                    SpecialPageRenderer.drawLoadingPage(context, canvas,
                            viewWidth, pageHeight);
                    break;
                // Types 9, 10 and 13 use the same renderer, touch flag and rectangle, and differ
                // only in the message shown.
                case 9:
                    SpecialPageRenderer.drawSubscribeFailPage(context, canvas, pageId,
                            context.getString(com.netease.juvpris.R.string.net_connect_time_out_subscribe_book_fail),
                            viewWidth, pageHeight, touchFlagI, rectNine);
                    break;
                case 10:
                    SpecialPageRenderer.drawSubscribeFailPage(context, canvas, pageId,
                            context.getString(com.netease.juvpris.R.string.subscribe_book_fail_try_again),
                            viewWidth, pageHeight, touchFlagI, rectNine);
                    break;
                case 11:
                    SpecialPageRenderer.drawChapterNotExistPage(context, canvas, viewWidth, pageHeight);
                    break;
                case 12:
                    SpecialPageRenderer.drawAddBookshelfPage(context, canvas, pageId,
                            viewWidth, pageHeight, touchFlagJ, rectTwelve);
                    break;
                case 13:
                    SpecialPageRenderer.drawSubscribeFailPage(context, canvas, pageId,
                            context.getString(com.netease.juvpris.R.string.str_error_have_exception),
                            viewWidth, pageHeight, touchFlagI, rectNine);
                    break;
                // Types with no case here, including 4, draw nothing.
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
        // If formatPage returns null, the block gets null text.
        com.netease.pris.book.model.TextBlock block = new com.netease.pris.book.model.TextBlock(str != null ? str.text
                : null);
        block.setType((byte) 31);
        newBook.addChapter(block);
        // Book type 8 is set only when the session is neither loading nor free. Otherwise type 3
        // is set.
        if (!BookSession.getInstance().isLoading()
                && !BookSession.getInstance().isFree()) {
            newBook.setBookType(8);
        } else {
            newBook.setBookType(3);
        }
        return newBook;
    }
}
