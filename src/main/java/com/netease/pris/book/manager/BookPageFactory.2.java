package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.netease.Log.Logger;
import com.netease.pris.book.formats.style.TextStyle;
import com.netease.pris.book.model.Annotation2;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.LineInfo;
import com.netease.pris.book.model.PageInfo2;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Opens the book through an EpubParser, picks the chapter and position to start from, and lays a
 * chapter's paragraphs out into lines and then pages.
 */
public class BookPageFactory implements BookPageView {

    private float rightMargin;

    private float bodyIndent;

    private float padding;

    private float fontSize;

    private boolean nightMode;

    private float columnGap;

    private String bookId;

    private float lineSpacing3;

    private float leftMargin;

    boolean showHeader = true;

    boolean showEndHandle = true;

    HashMap<String, String> cache = new HashMap<>();

    private Context context;

    private int viewWidth;

    private float contentHeight;

    private float contentHeight2;

    private List<Annotation2> pageItems;

    private Drawable pageDrawable;

    private int[] indentSizes;

    private int bookOrientation;

    private BookDataSource bookData;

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
                    decryptedKey = BookDao.decryptText(layout.title, BookSession
                            .getInstance().getBookId(), layout.author);
                }
            }
            bookData.openBook(bookPath, decryptedKey, BookSession
                    .getInstance().getBookId(), false, false);
            BookSession.getInstance().setAltFileName(bookData.getBookId());
            BookSession.getInstance().setUserData(bookData.getCurrentBook());
            String page;
            int pageStart;
            int paraStart;
            int charStart;
            // A position held in the session wins over the stored record and is cleared once read,
            // so it applies to this one open only.
            if (BookSession.getInstance().getLayout() != null) {
                page = BookSession.getInstance().getLayout().text;
                pageStart = BookSession.getInstance().getLayout().pageStart;
                paraStart = BookSession.getInstance().getLayout().paraStart;
                charStart = BookSession.getInstance().getLayout().charStart;
                BookSession.getInstance().clearLayout();
            } else if (layout != null && layout.text != null && layout.text.length() > 0) {
                page = layout.text;
                pageStart = layout.pageStart;
                paraStart = layout.paraStart;
                charStart = layout.charStart;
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

            Chapter pageItem = loadChapterPages(desc, true, false);
            if (null != pageItem) {
                // Only type 0 chapters keep a saved offset; other types start from their first
                // paragraph.
                if (pageItem.getType() != 0) {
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
            initPageView();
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
    private Chapter loadChapter(ChapterInfo chapter, boolean canStore) throws IOException {
        boolean readerCheck = true;
        // Access is only checked while following; otherwise readerCheck stays true.
        if (BookSession.getInstance().isFollowing()) {
            BookKeyInfo book = BookDao.findCatalogItemByChapter(context, ServiceFacade.getInstance().getUserName(),
                    BookSession.getInstance().getBookId(), chapter.author);
            if (null != book) {
                // The catalog's endWord replaces the chapter's own before isLocked reads it.
                chapter.endWord = book.endWord;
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
            BaoyueInfo vac = BookDao.getBaoYue(context, ServiceFacade.getInstance()
                    .getUserName(), BookSession.getInstance().getCoverPath());
            if (null != vac && !vac.isExpired()) {
                readerCheck = true;
            }
        }
        // Unlike the cover path check, author and publisher subscriptions also require a non-wide
        // screen and a non-guest user.
        if (!readerCheck && BookSession.getInstance().hasAuthor()) {
            BaoyueInfo vac = BookDao.getBaoYue(context, ServiceFacade.getInstance()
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
            BaoyueInfo vac = BookDao.getBaoYue(context, ServiceFacade.getInstance()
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
                    && pageItem.getType() == 0) {
                byte kind = pageItem.getParagraph(0).getStartEndStyle(nightMode).getStyleKind();
                if (kind == 6 || kind == 7 || kind == 8 || kind == 9 || kind == 10 || kind == 11) {
                    pageItem.setType(4);
                }
            }

            // Premium type 0 chapters get an extra kind 42 paragraph holding bookId appended last;
            // indentSizes needs at least two entries.
            if (pageItem.getType() == 0
                    && BookSession.getInstance().isPremium()) {
                Paragraph paraItem = new Paragraph(null);
                paraItem.setKind((byte) 42);
                TextStyle startStyle = new TextStyle((byte) 0);
                startStyle.setSize(indentSizes[0]);
                startStyle.setCount(1);
                TextStyle endStyle = new TextStyle((byte) 0);
                endStyle.setSize(indentSizes[1]);
                endStyle.setCount(1);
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

    // Splits the laid-out lines of every paragraph into pages no taller than contentHeight2.
    private void paginate(Chapter item) {
        if (null == item) {
            return;
        }
        item.clearPages();
        // The page limit is contentHeight2; this local hides the field of the same name.
        float contentHeight = this.contentHeight2;
        PageInfo2 pageItem = new PageInfo2();
        float height = 0.0f;
        for (int i = 0; i < item.getParagraphCount(); i++) {
            Paragraph pformer = item.getParagraph(i);
            // A kind 40 paragraph only forces a break when the page already has lines, and its own
            // lines are not added then; on an empty page it falls to the else branch.
            if (pageItem.getLines().size() > 0
                    && pformer.getKind() == 40) {
                item.addPage(pageItem);
                pageItem = new PageInfo2();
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
                            pageItem = new PageInfo2();
                            height = 0.0f;
                        } else {
                            item.addPage(pageItem);
                            PageInfo2 tmpPage = new PageInfo2();
                            tmpPage.addLine(lineItem);
                            item.addPage(tmpPage);
                            pageItem = new PageInfo2();
                            height = 0.0f;
                        }
                    } else if (pformer.getKind() == 41) {
                        // Kind 41 lines add only bottomPos, and only once height is above zero.
                        if ((height > 0 ? lineItem.bottomPos : 0.0f) + height > (contentHeight)) {
                            item.addPage(pageItem);
                            pageItem = new PageInfo2();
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
                        pageItem = new PageInfo2();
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
                            pageItem = new PageInfo2();
                            height = 0.0f;
                        } else {
                            item.addPage(pageItem);
                            pageItem = new PageInfo2();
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
    private void measureItems(Chapter item) {
        if (item.getType() != 4) {
            float contentWidth;
            // Orientation 2 splits into two columns, e.g. 1000 with gap 20 gives (1000 - 40) / 2 =
            // 480 each.
            if (this.bookOrientation != 2) {
                contentWidth = this.contentHeight;
            } else {
                contentWidth = (this.contentHeight - this.columnGap * 2.0f) / 2.0f;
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
                                && item.getType() == 0) {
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
                        // A heading image gets a contentHeight by contentHeight2 box; others fit
                        // inside the content area less padding on each side.
                        if (paraItem.isHeading()) {
                            lineItem = new LineInfo(0, 0, 0, 0, 0, this.contentHeight,
                                    this.contentHeight2, 0, 0, 0);
                        } else {
                            lineItem = createImageBox(paraItem, contentWidth
                                    - 2 * padding, contentHeight2 - 2 * padding);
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
                height = contentHeight2
                        * paraItem.getStartEndStyle(nightMode).getHeightRatio();
            }
        }
        // A missing or zero height becomes 1, so the line never has zero height.
        if (height == 0) {
            height = 1;
        }

        LineInfo lineItem = new LineInfo(0, 0, paraIndex, 0, 0, width, height,
                0, 0, lineSpacing3);
        lineItem.setTopLine(true);
        lineItem.setBottomLine(true);
        if (paraItem.getStartEndStyle(nightMode).hasTopExtra()) {
            lineItem.topExtra = paraItem.getStartEndStyle(nightMode).getTopExtra();
        }
        if (paraItem.getStartEndStyle(nightMode).hasBottomExtra()) {
            lineItem.bottomExtra = paraItem.getStartEndStyle(nightMode)
                    .getBottomExtra();
        } else {
            // Without a bottom extra, bodyIndent is used.
            lineItem.bottomExtra = this.bodyIndent;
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
        // against contentHeight.
        switch (paraItem.getStartEndStyle(nightMode).getAlign()) {
            case 1:
                lineItem.leftPos = 0;
                break;
            case 2:
                lineItem.leftPos += (contentHeight - width);
                break;
            case 4:
                lineItem.leftPos += (contentHeight - width) / 2;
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
}
