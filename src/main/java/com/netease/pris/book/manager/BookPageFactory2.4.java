package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.netease.juvpris.R;
import com.netease.pris.book.model.Annotation2;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.CharInfo;
import com.netease.pris.book.model.LineSegment;
import com.netease.pris.book.model.Note;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.PageSpread2;
import com.netease.pris.book.model.SearchHit;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.cache.BookDao;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.cache.SoftCache;

import java.io.IOException;
import java.util.List;

public class BookPageFactory2 implements BookPageView {
    private float hyphenWidth;
    private float scrollOffset;
    private Rect selectedTextRect;
    private Rect selectedImageRect;
    private boolean editable;
    private Bitmap selectedBitmap;
    private float columnGap;
    private Bitmap hotspotIcon;
    private String selectedText;
    private float lineVerticalOffset;
    private float titleTopOffset;
    private float lineHeight;
    private float fontHeight;
    boolean showHeader = true;
    boolean showFooter = true;
    private Context context;
    private int viewWidth;
    private int pageHeight;
    private float leftMargin;
    private float rightMargin;
    private float topMargin;
    private float bottomInset;
    private float contentWidth;
    private float contentHeight;
    private Paint textPaint;
    private Annotation2 pendingNote;
    private Paint highlightPaint;
    private float fontSize;
    private SoftCache<String, BookContent> chapterCache;
    private List<String> chapterKeys;
    // Scroll page turns
    private int pageDelta;
    private PageSpread2 bookState;
    private PageSpread2 leftModel;
    private PageSpread2 nextPage;
    // 2 means two pages side by side
    private int layoutMode;
    private BookDataSource bitmapLoader;
    private AnnotationManager bookmarkStore;
    private BookNameSearchCache bookmarkCache;

    private void drawHighlights(Canvas canvas, PageInfo paragraph, SearchHit search, int crossMode) {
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
        List<LineSegment> lines = paragraph.getPagesInSelection(search);
        if(lines == null) {
            return;
        }
        for (int i = 0; i < lines.size(); ++i) {
            LineSegment one = (LineSegment) lines.get(i);
            TextBlock contentCurrent = one.content.getChapter(one.chapterIndex);
            if (contentCurrent.getType() == 10) {
                continue;
            }
            final float xBeg = xOffset + one.offsetX;
            float left1 = xBeg;
            float right1 = xBeg + one.width;
            float top = 1.0F + one.top;
            float bottom = one.height + top - 1.0F;
            if (search.endPage > one.startChar) {
                int s = search.endPage - one.startChar;
                for (int j = 0; j < s; j++) {
                    CharInfo temp = contentCurrent.getChar(one.startChar + j);
                    left1 += temp.width;
                    left1 += temp.spacing;
                }
            }
            if (search.pageCount < one.endChar) {
                int s = search.pageCount - one.startChar;
                s = one.endChar - one.startChar - s + 1;
                for (int j = 0; j < s; j++) {
                    CharInfo temp = contentCurrent.getChar(one.endChar - j);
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
                int s = search.pageCount - search.endPage;
                for (int j = 0; j <= s; j++) {
                	CharInfo temp = contentCurrent.getChar(search.endPage + j);
                    if (temp != null) {
                		temp.highlighted = true;
                	}
                }
                flag = false;
            }
            RectF rectF = new RectF(left1, top, right1, bottom);
            bookmarkCache.putRectName(rectF, search.bookmarkId);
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
                bookmark.paragraph = bookState.leftPage.getFirstPage().chapterIndex;
                bookmark.word = bookState.leftPage.getFirstPage().startChar;
                TextBlock bc = bookState.leftPage.getFirstChapter().getChapter(bookmark.paragraph);
                if (bc.getType() == 10 || bc.getText() == null) {
                    bookmark.markText = "";
                } else {
                    StringBuffer item = new StringBuffer();
                    for (int i = bookState.leftPage.getFirstPage().startChar; i < bookState.leftPage.getFirstPage().endChar + 1; i++) {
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
    public boolean isReady() {
        final boolean kFalse = false;
        boolean result = kFalse;
        if(layoutMode != 2) {
            if(bookState.hasLeftPage() && bookState.leftPage.getFirstChapterCount() == 0) {
                Note bookmark = new Note();
                bookmark.remark = TocCache.createHighlightFileName();
                bookmark.style = "";
                bookmark.chapterId = bookState.leftPage.getFirstChapter().getBookTitle();
                bookmark.chapterIndex = bookState.leftPage.getFirstChapter().getCurrentChapter();
                bookmark.paragraph = bookState.leftPage.getFirstPage().chapterIndex;
                bookmark.word = bookState.leftPage.getFirstPage().startChar;
                TextBlock bc = bookState.leftPage.getFirstChapter().getChapter(bookState.leftPage.getFirstPage().chapterIndex);
                if ((bc.getType() != 10 && bc.getType() != 41) && bc.getText() != null) {
                    StringBuffer item = new StringBuffer();
                    for (int i = bookState.leftPage.getFirstPage().startChar; i < bookState.leftPage.getFirstPage().endChar + 1; i++) {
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
            if(bookState.hasLeftPage() && bookState.leftPage.getFirstChapterCount() == 0) {
            	Note bookmark = new Note();
                bookmark.remark = TocCache.createHighlightFileName();
                bookmark.style = "";
                bookmark.chapterId = bookState.getLeftChapterId();
                bookmark.chapterIndex = bookState.getLeftChapterIndex();
                bookmark.paragraph = bookState.leftPage.getFirstPage().chapterIndex;
                bookmark.word = bookState.leftPage.getFirstPage().startChar;
                TextBlock bc = bookState.leftPage.getFirstChapter().getChapter(bookState.leftPage.getFirstPage().chapterIndex);
                if (bc.getType() == 10 || bc.getText() == null) {
                    bookmark.markText = "";
                } else {
                    StringBuffer item = new StringBuffer();
                    for (int i = bookState.leftPage.getFirstPage().startChar; i < bookState.leftPage.getFirstPage().endChar + 1; i++) {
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
    public boolean hasSelection() {
        boolean resultL = false;
        boolean resultR = false;
        if(layoutMode != 2) {
            if(bookState.hasLeftPage()) {
                resultL = BookDao.removeBookmarkRange(context, ServiceFacade.getInstance().getUserName(),BookSession.getInstance().getBookId(), bookState.leftPage.getFirstChapter().getBookTitle(), bookState.leftPage.getFirstChapter().getCurrentChapter(),
                        bookState.leftPage.getFirstPage().chapterIndex, bookState.leftPage.getFirstPage().startChar,
                        bookState.leftPage.getLastPage().chapterIndex, bookState.leftPage.getLastPage().endChar);
                if(resultL) {
                    bookmarkStore.removeAnnotations(bookState.leftPage.getFirstChapter().getBookTitle(), bookState.leftPage.getFirstChapter().getCurrentChapter(),
                            bookState.leftPage.getFirstPage().chapterIndex, bookState.leftPage.getFirstPage().startChar,
                            bookState.leftPage.getLastPage().chapterIndex, bookState.leftPage.getLastPage().endChar);
                }
            }
        } else {
            if(bookState.hasLeftPage()) {
                resultL = BookDao.removeBookmarkRange(context, ServiceFacade.getInstance().getUserName(),BookSession.getInstance().getBookId(), bookState.getLeftChapterId(), bookState.getLeftChapterIndex(), bookState.leftPage.getFirstPage().chapterIndex,
                        bookState.leftPage.getFirstPage().startChar,
                        bookState.leftPage.getLastPage().chapterIndex,
                        bookState.leftPage.getLastPage().endChar);
                if(resultL) {
                    bookmarkStore.removeAnnotations(bookState.getLeftChapterId(), bookState.getLeftChapterIndex(),
                            bookState.leftPage.getFirstPage().chapterIndex,
                            bookState.leftPage.getFirstPage().startChar,
                            bookState.leftPage.getLastPage().chapterIndex,
                            bookState.leftPage.getLastPage().endChar);
                }
                if(bookState.rightPage.hasPages()) {
                    resultR = BookDao.removeBookmarkRange(context, ServiceFacade.getInstance().getUserName(),BookSession.getInstance().getBookId(),
                            bookState.getRightChapterId(), bookState.getRightChapterIndex(),
                            bookState.rightPage.getFirstPage().chapterIndex,
                            bookState.rightPage.getFirstPage().startChar,
                            bookState.rightPage.getLastPage().chapterIndex,
                            bookState.rightPage.getLastPage().endChar);
                    if(resultR) {
                        bookmarkStore.removeAnnotations(bookState.getRightChapterId(),
                                bookState.getRightChapterIndex(),
                                bookState.rightPage.getFirstPage().chapterIndex,
                                bookState.rightPage.getFirstPage().startChar,
                                bookState.rightPage.getLastPage().chapterIndex,
                                bookState.rightPage.getLastPage().endChar);
                    }
                }
            }
        }
        return resultL || resultR;
    }

    @Override
    public boolean isRunning() {
        boolean result = checkBookmarked(bookState);
        return result;
    }

    private boolean checkBookmarked(PageSpread2 m) {
        boolean result = false;
        if(layoutMode != 2) {
            if(m.hasLeftPage()) {
                result = bookmarkStore.hasAnnotationAt(m.leftPage.getFirstChapter()
                        .getBookTitle(), m.leftPage.getFirstChapter().getCurrentChapter(),
                        m.leftPage.getFirstPage().chapterIndex, m.leftPage
                        .getFirstPage().startChar, m.leftPage.getLastPage().chapterIndex, m
                        .leftPage.getLastPage().endChar);
            }
        } else {
            if(m.hasLeftPage()) {
                result = bookmarkStore.hasAnnotationAt(m.getLeftChapterId(), m.getLeftChapterIndex(), m.leftPage.getFirstPage().chapterIndex, m.leftPage
                        .getFirstPage().startChar, m.leftPage.getLastPage().chapterIndex, m.leftPage.getLastPage().endChar);
                if (!result && m.rightPage.hasPages()) {
                    result = bookmarkStore.hasAnnotationAt(m.getRightChapterId(), m.getRightChapterIndex(), m.rightPage.getFirstPage().chapterIndex, m.rightPage
                            .getFirstPage().startChar, m.rightPage.getLastPage().chapterIndex, m.rightPage.getLastPage().endChar);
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
    public int hitTestCharOffset(float x, float y) {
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
            LineSegment one = (LineSegment) pages.get(i);
            TextBlock contentCurrent = one.content.getChapter(one.chapterIndex);
            int type = contentCurrent.getType();
            if (type == 10) {
                RectF imgRect = new RectF();
                if (contentCurrent.isVisible()) {
                    return -1;
                }
                float xOffset = one.offsetX + startX;
                float leftX = (reactWidth - one.imageWidth) / 2 + xOffset;
                float rightX = leftX + one.imageWidth;
                float topY = one.top;
                float farLow;
                if ((one.top + one.height) > (pageHeight - bottomInset)) {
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
                float lineTop = one.top;
                lineRegion.set(footLeftX, lineTop, viewRight, one.height + lineTop);
                if (lineRegion.contains(x, y)) {
                    return 3;
                }
            }

            float width = startX + one.offsetX;
            int size = contentCurrent.getCharListSize();

            for (int j = one.startChar; j <= one.endChar; j++) {
                if (j >= size) {
                    break;
                }
                CharInfo ch = contentCurrent.getChar(j);

                if (ch.isDisplayable()) {
                    width = width + ch.width + ch.spacing;
                } else {
                    RectF rect = new RectF();
                    float clickAreaToAdd = context.getResources().getDimension(R.dimen.book__click_area_add);
                    rect.set(width - clickAreaToAdd, one.top - clickAreaToAdd,
                            ch.width + width + clickAreaToAdd,
                            clickAreaToAdd + (one.top + one.height));
                    if (rect.contains(x, y)) {
                        selectedText = contentCurrent.getLabel(ch.commentIndex);
                        selectedTextRect = new Rect();
                        float lineTop = one.top;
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
    public String getPageName() {
        return selectedText;
    }

    @Override
    public Rect getViewRect() {
		return selectedTextRect;
	}

    @Override
    public void reset() {
        selectedText = null;
        selectedTextRect = null;
        editable = false;
    }

    @Override
    public Bitmap getCoverBitmap() {
        return selectedBitmap;
    }

    @Override
    public void invalidate() {
        selectedBitmap = null;
        selectedImageRect = null;
    }

    @Override
    public Rect getBounds() {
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
    public boolean isReadable() {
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
    public boolean isLoading() {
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
            collectLinesInPage(chapter, bookState.leftPage,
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
    public boolean drawPage(Canvas canvasdraw) {
        boolean result = true;
        if (layoutMode != 2) {
            if(!leftModel.leftPage.equals(bookState.leftPage)) {
                if (canvasdraw != null) {
                    BookContent chapter = leftModel.leftPage.getFirstChapter();
                    if (chapter != null && !chapter.isLoaded()) {
                        chapter.setLoadState(8);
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
                    PageInfo p = (PageInfo)chapter.getExtras().get(chapter.getExtraCount() - 1);
                    leftModel.leftPage.copyFrom(p);
                } else {
                    leftModel.leftPage.copyFrom((PageInfo)chapter.getExtras().get(bookState.leftPage.chapterOffset - 1));
                }
                if (canvasdraw != null) {
                    if(chapter != null && !chapter.isLoaded()) {
                        chapter.setLoadState(8);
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
    public boolean isPageTurning() {
        boolean result = false;
        if (layoutMode != 2) {
            // If loading is incomplete, the current page turning state is not updated
            if(!bookState.leftPage.equals(leftModel.leftPage) || drawPage(null)) {
                nextPage.leftPage.copyFrom(bookState.leftPage);
                bookState.leftPage.copyFrom(leftModel.leftPage);
                if (pendingNote != null) {
                    pageDelta--;
                }
                drawPage(null);
                if (nextPage.getLeftChapterIndex() != bookState.getLeftChapterIndex()) {
                    if (!isPointInside((float) (viewWidth / 2), (float) (pageHeight / 2))) {
                        ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(),
                                BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                                String.valueOf(getProgress()));
                        EventTracker.trackBookReadProgress(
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
        } else if(!bookState.equals(leftModel) || drawPage(null)) {
            // If loading is incomplete, the current page turning state is not updated
            nextPage.copyFrom(bookState);
            bookState.copyFrom(leftModel);
            if (pendingNote != null) {
                pageDelta--;
            }
            drawPage(null);
            if (!nextPage.getLeftChapterId().equalsIgnoreCase(bookState.getRightChapterId())
                    && !isPointInside((float) (viewWidth * 3 / 4), (float) (pageHeight / 2))) {
                ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(),
                        BookSession.getInstance().buildChapterPath(bookState.getRightChapterId()),
                        String.valueOf(getProgress()));
                EventTracker.trackBookReadProgress(
                        "", BookSession.getInstance().getBookId(),
                        "",
                        String.valueOf((int)(getProgress() * 100)),
                        BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                        BookSession.getInstance().isLoading() ? "" :"");
            } else if(!bookState.isSameChapterRange() && !isPointInside((float) (viewWidth / 4), (float) (pageHeight / 2))) {
                ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(),
                        BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                        String.valueOf(getProgress()));
                EventTracker.trackBookReadProgress(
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
        ActionTracker.flush();
        if (bookState != null) {
            EventTracker.trackPoint("", new String[] {});
        }
    }

    @Override
    public boolean drawOverlay(Canvas canvasoverlay) {
        boolean result = true;
        if (layoutMode != 2) {
            if(!nextPage.leftPage.equals(bookState.leftPage)) {
                if (canvasoverlay != null) {
                    BookContent chap = nextPage.leftPage.getFirstChapter();
                    if (chap != null && !chap.isLoaded()) {
                        chap.setLoadState(8);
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
                    PageInfo p = (PageInfo)chap.getExtras().get(0);
                    nextPage.leftPage.copyFrom(p);
                } else {
                    nextPage.leftPage.copyFrom((PageInfo)chap.getExtras().get(bookState.leftPage.chapterOffset + 1));
                }
                if (canvasoverlay != null) {
                    if(chap != null && !chap.isLoaded()) {
                        chap.setLoadState(8);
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
    public boolean isSelecting() {
        boolean result = false;
        if (layoutMode != 2) {
            // If loading is incomplete, the current page turning state is not updated
            if(!bookState.leftPage.equals(nextPage.leftPage) || drawOverlay(null)) {
                leftModel.leftPage.copyFrom(bookState.leftPage);
                bookState.leftPage.copyFrom(nextPage.leftPage);

                if (pendingNote != null) {
                    pageDelta++;
                }
                drawOverlay(null);
                if(leftModel.getLeftChapterIndex() != bookState.getLeftChapterIndex()) {
	                if (!isPointInside((float) (viewWidth / 2), (float) (pageHeight / 2))) {
	                    ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(),
	                            BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
	                            String.valueOf(getProgress()));
	                    EventTracker.trackBookReadProgress(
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
        } else if(!bookState.equals(nextPage) || drawOverlay(null)) {
            // If loading is incomplete, the current page turning state is not updated
            leftModel.copyFrom(bookState);
            bookState.copyFrom(nextPage);
            if (pendingNote != null) {
                pageDelta++;
            }
            drawOverlay(null);
            if (!leftModel.getRightChapterId().equalsIgnoreCase(bookState.getLeftChapterId())
                    && !isPointInside((float) (viewWidth / 4), (float) (pageHeight / 2))) {
                ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(),
                        BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                        String.valueOf(getProgress()));
                EventTracker.trackBookReadProgress(
                        "", BookSession.getInstance().getBookId(),
                        "",
                        String.valueOf((int)(getProgress() * 100)),
                        BookSession.getInstance().buildChapterPath(bookState.getLeftChapterId()),
                        BookSession.getInstance().isLoading() ? "" :"");
            } else if(!bookState.isSameChapterRange() && bookState.getRightChapterId() != null && !isPointInside((float) (viewWidth * 3 / 4), (float) (pageHeight / 2))) {
                ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(),
                        BookSession.getInstance().buildChapterPath(bookState.getRightChapterId()),
                        String.valueOf(getProgress()));
                EventTracker.trackBookReadProgress(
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

    private void cacheChapter(BookContent chapter) {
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
}
