package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import com.netease.Log.Logger;
import com.netease.cache.SoftCache;
import com.netease.juvpris.R;
import com.netease.pris.book.formats.style.TextStyle;
import com.netease.pris.book.model.Annotation2;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.CharInfo2;
import com.netease.pris.book.model.ElementKind;
import com.netease.pris.book.model.LineInfo;
import com.netease.pris.book.model.PageInfo2;
import com.netease.pris.book.model.PageInfoPair;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.image.DensityUtil;
import java.util.HashMap;
import java.util.List;

public class BookPageFactory implements BookPageView {
    private static BookPageFactory instance = null;

    private float lineSpacing;
    private int currentStyle;
    private float paragraphSpacing;
    private float padding;
    private int defaultTextColor;
    private int currentTheme;
    private boolean nightMode;
    private float touchX, touchY;
    // 横屏两列之间空隙的一半
    private float halfColumnGap;
    private int backgroundColor;
    private Bitmap noteIcon;
    private int iconPadding;
    private Bitmap commentIcon;
    int pageIndex;
    private float textSize;

    private boolean dirty = false;
    private boolean isSelected = false;
    private Path clipPath = new Path();
    private Matrix magnifierMatrix = new Matrix();
    boolean showHeader = true;
    boolean showEndHandle = true;
    HashMap<String, String> cache = new HashMap<String, String>();

    private Context context;
    private Bitmap magnifierBitmap;
    private Paint magnifierEdgePaint;

    private int viewWidth;
    private int viewHeight;
    private float contentLeft;
    private float contentTop;
    private float bottomInset;
    private float contentWidth;

    private Paint hyphenPaint;
    private Paint backgroundPaint;
    private List<Annotation2> pageItems;

    private SoftCache<String, Chapter> chapterCache;
    private List<String> cachedChapterIds;
    HashMap<String, ChapterLoadTask> loadingTasks;
    private PageInfoPair bookState;// 当前页面

    private Drawable leftEdgeDrawable;
    private Drawable bottomIcon;

    private int bookType;// 书类型
    private BookDataSource bookData;

    private void cacheChapter(Chapter chapter) {
        if (chapter != null) {
            chapterCache.put(chapter.getId(), chapter);
            cachedChapterIds.add(chapter.getId());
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
        Chapter chapter = forceLoad ? null : findCachedChapter(item.idref);
        if (chapter == null) {
            try {
                if (async) {
                    // Keying the task by idref keeps repeated async requests for the same chapter
                    // from starting a second task while one is registered. The async path returns
                    // null.
                    if (!loadingTasks.containsKey(item.idref)) {
                        final ChapterLoadTask task = new ChapterLoadTask(this);
                        task.execute(new ChapterInfo[]{item});
                        loadingTasks.put(item.idref, task);
                    }
                } else {
                    // The steps must run in this order. Pagination relies on measured items, and
                    // marks and search results are attached to the paginated chapter before it is
                    // cached.
                    chapter = readChapter(item, true);
                    measureItems(chapter);
                    paginate(chapter);
                    attachMarks(chapter);
                    updateChapterSearch(chapter);
                    cacheChapter(chapter);
                    loadingTasks.remove(item.idref);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d("PrisBookPageFactory",
                        "loadChapter idref = " + item.idref + " error : " + e.getMessage());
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
            if (line.textModel.getParagraph(line.paragraphIndex).getType() == 41) {
                float y = curPos > 0 ? line.height : 0.0f;
                curPos = y + curPos;
            } else {
                float y = (curPos > 0 ? line.spaceBefore() : line.firstSpaceBefore()) + line.height;
                curPos = (i < lineCount - 1 ? line.spaceAfter() : line.lastSpaceAfter()) + y + curPos;
            }
        }

        // 对齐上边距
        curPos = contentTop;
        for (int i = 0; i < lineCount; ++i) {
            LineInfo line = lines.get(i);
            if (line.textModel.getParagraph(line.paragraphIndex).getType() == 41) {
                line.top = curPos;
                // A type-41 line placed while the position is still at contentTop does not advance
                // it, so such a line at the top of a page takes no height.
                curPos = curPos - contentTop > 0 ? line.height + 0.0f + curPos : curPos;
            } else {
                // Only the first line placed on the page, where the position still equals
                // contentTop, uses firstSpaceBefore. For example, with contentTop 40,
                // firstSpaceBefore 0, height 30 and spaceAfter 10, the first line gets top 40, and
                // a next line with spaceBefore 5 gets top 85.
                float y = curPos - contentTop == 0 ? curPos + line.firstSpaceBefore() : curPos + line.spaceBefore();
                line.top = y;
                y += line.height;
                curPos = line.spaceAfter() + y + 0.0f;
            }
        }
    }

    @Override
    public boolean isSpecialPageAt(float x, float y) {
        try {
            if (bookType != 2) {// 竖屏
                if (bookState.isReady()) {
                    return bookState.left.getType() != 0;
                }
            } else if (bookState.isReady()) {// 横屏
                // For bookType 2, the left half of the view belongs to the left page. A tap on the
                // right half reports false when the right page is empty.
                if (x < viewWidth / 2) {
                    return bookState.left.getType() != 0;
                }
                if (bookState.right.hasContent()) {
                    return bookState.right.getType() != 0;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getCurrentChapterId() {
        String id = null;
        try {
            ChapterInfo item = bookData.getChapterInfo(bookState.getChapterRef());
            // The chapter is resolved from the section that contains the first paragraph of the
            // left page. Any failure returns null here, -1 in getCurrentChapterIndex, and null in
            // getCurrentChapterTitle.
            ChapterInfo info = bookData.findSection(item, bookState.left.getTextModel(),
                    Integer.valueOf(bookState.left.getStartPosition().paragraphIndex));
            if (info != null) {
                id = info.idref;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getCurrentChapterIndex() {
        int index = -1;
        try {
            ChapterInfo item = bookData.getChapterInfo(bookState.getChapterRef());
            ChapterInfo info = bookData.findSection(item, bookState.left.getTextModel(),
                    Integer.valueOf(bookState.left.getStartPosition().paragraphIndex));
            if (info != null) {
                index = info.index;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    @Override
    public String getCurrentChapterTitle() {
        String title = null;
        try {
            ChapterInfo item = bookData.getChapterInfo(bookState.getChapterRef());
            ChapterInfo info = bookData.findSection(item, bookState.left.getTextModel(),
                    Integer.valueOf(bookState.left.getStartPosition().paragraphIndex));
            if (info != null) {
                title = info.title;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    public void onDraw(Canvas canvs) {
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
                drawPageContent(c, bookState.left, bookState);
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
    private void drawPageContent(Canvas c, PageInfo2 page, PageInfoPair pages) {
        if (c == null) {
            return;
        }
        // A null page falls back to the current left page and its pair.
        if (page == null) {
            page = bookState.left;
            pages = bookState;
        }
        drawBackground(c);
        drawChapterLines(c, page, 0, contentLeft, contentWidth, pages);
        drawBookmarks(c);
    }

    // 横屏一屏绘制左右两页
    private void drawSpreadPage(Canvas c, PageInfoPair pages) {
        if (c == null) {
            return;
        }
        if (pages == null) {
            pages = bookState;
        }
        drawBackground(c);
        // If the pair is not ready, only the background is drawn.
        if (pages.isReady()) {
            // Each column gets half of what remains after the gap. For example, contentWidth 1000
            // and halfColumnGap 20 give columns of 480, with the right column starting at
            // contentLeft + 520.
            float columnWidth = (contentWidth - halfColumnGap * 2.0f) / 2.0f;
            float critX = contentLeft;// 左列绘制的开始横坐标
            // Column index 1 is the left page and 2 is the right page. A single-page layout uses
            // 0.
            drawChapterLines(c, pages.left, 1, critX, columnWidth, pages);// 绘制左边一列
            critX = contentLeft + columnWidth + halfColumnGap * 2.0f;
            drawChapterLines(c, pages.right, 2, critX, columnWidth, pages);// 绘制右边一列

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

    private void drawChapterLines(Canvas c, PageInfo2 page, int columnIndex, float critX, float columnWidth,
                          PageInfoPair pages) {
        if (!page.hasContent()) { // 若本页无数据，则直接返回
            return;
        }
        // Type 0 is a body page, type 4 goes to drawParagraphLines, and every other type is drawn
        // as a special page.
        if (page.getType() == 0) { // 正文页
            final List<LineInfo> lines = page.getLines();
            if (lines == null || lines.size() <= 0) {
                return;
            }
            layoutLines(lines);
            // These layers are drawn before the glyph loop, so marks, highlights and notes end up
            // underneath the text.
            drawLineList(c, lines, columnIndex);
            drawParagraphDecorations(c, lines, columnIndex, columnWidth, critX);
            drawMarkLayers(c, page, columnIndex);
            drawHighlightSpans(c, page, columnIndex);
            drawSearchHighlight(c, page, columnIndex);
            drawNotes(c, page, columnIndex);

            for (int lineIdx = 0; lineIdx < lines.size(); lineIdx++) {
                LineInfo line = lines.get(lineIdx);
                Paragraph p = line.textModel.getParagraph(line.paragraphIndex);
                switch (p.getType()) {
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
                        if (line.height > 0) {
                            float startX = critX + line.left;
                            float baseLine = line.top + line.height;
                            if (p.getBlockBitmap() != null && line.firstLine) {
                                drawBitmapBlock(c, critX, p, line);
                            }
                            // endChar is inclusive, hence the +1.
                            for (int i = 0; i < line.endChar - line.startChar + 1; ++i) {
                                CharInfo2 info = p.getChar(line.startChar + i);
                                if (info.isText() && info.width != 0) {
                                    // Marked characters are always underlined in blue. Overline
                                    // and strike-through are added only for flags 4 and 8.
                                    if (info.marked) {// 标记字符
                                        Paint textPaint = createPaint(info.getStyle(nightMode), info.hasEmphasis());
                                        textPaint.setColor(Color.BLUE);
                                        c.drawText(String.valueOf(info.character), startX, baseLine - line.descent,
                                                textPaint);
                                        if (info.hyphenated) {// 行尾连字符
                                            hyphenPaint.setColor(Color.BLUE);
                                            c.drawText("-", info.width + startX, baseLine - line.descent,
                                                    hyphenPaint);
                                            hyphenPaint.setColor(defaultTextColor);
                                        }
                                        float underlineY = line.top + line.height;
                                        // 下一个字符也是标记字符时，下划线连到下一个字符
                                        CharInfo2 next = p.getChar(line.startChar + i + 1);
                                        // The line extends over the gap when the next character is
                                        // also marked, so a marked run shows one continuous
                                        // underline.
                                        if (next != null && next.marked) {
                                            c.drawLine(startX, underlineY, startX + info.width + info.spacing, underlineY,
                                                    textPaint);// 画下划线
                                        } else {
                                            c.drawLine(startX, underlineY, startX + info.width, underlineY,
                                                    textPaint);// 画下划线
                                        }
                                        // 4 上划线，8 删除线
                                        int flag = info.getStyle(nightMode).getTextDecoration();
                                        if (flag == 4) {
                                            underlineY = line.top;
                                        } else if (flag == 8) {
                                            underlineY = line.top + line.height / 2.0f;
                                        }
                                        if (flag == 4 || flag == 8) {
                                            Paint udlPaint = new Paint();
                                            udlPaint.setColor(Color.BLACK);
                                            CharInfo2 nextCharInfo = p.getChar(line.startChar + i + 1);
                                            if (nextCharInfo != null
                                                    && nextCharInfo.getStyle(nightMode) != null
                                                    && nextCharInfo.getStyle(nightMode).getTextDecoration() == flag) {
                                                c.drawLine(startX, underlineY, startX + info.width + info.spacing,
                                                        underlineY, udlPaint);
                                            } else {
                                                c.drawLine(startX, underlineY, startX + info.width, underlineY,
                                                        udlPaint);
                                            }
                                        }
                                    } else {// 普通字符
                                        // The paint is shared through the cache. That is why a
                                        // search-hit colour is applied temporarily and the old
                                        // colour is restored after the glyph is drawn.
                                        Paint textPaint = getCachedPaint(info.getStyle(nightMode), info.hasEmphasis());
                                        int oldColor = textPaint.getColor();
                                        // 搜索命中的字符换色
                                        if (info.searchHit) {
                                            textPaint.setColor(nightMode ? context.getResources().getColor(
                                                    R.color.book_search_bookname_text_color_black) : context
                                                    .getResources().getColor(
                                                            R.color.book_search_bookname_text_color));
                                        }
                                        float charBottom = baseLine - line.descent;
                                        // 上标、下标
                                        if (info.getStyle(nightMode).isSuperscript()) {
                                            // A superscript glyph sits on a baseline taken from
                                            // the top of the line plus its own height. A subscript
                                            // glyph is lowered by 20% of its height.
                                            charBottom = line.top + info.height - info.descent;
                                        } else if (info.getStyle(nightMode).isSubscript()) {
                                            charBottom += info.height * 0.2f;
                                        }
                                        c.drawText(String.valueOf(info.character), startX, charBottom, textPaint);
                                        if (info.hyphenated) {// 行尾连字符
                                            c.drawText("-", info.width + startX, charBottom, hyphenPaint);
                                        }
                                        if (info.searchHit) {
                                            textPaint.setColor(oldColor);
                                        }

                                        // 2 下划线，4 上划线，8 删除线
                                        int flag = info.getStyle(nightMode).getTextDecoration();
                                        float lineY = 0.0f;
                                        if (flag == 2) {
                                            lineY = line.top + line.height;
                                        } else if (flag == 4) {
                                            lineY = line.top;
                                        } else if (flag == 8) {
                                            lineY = line.top + line.height / 2.0f;
                                        }
                                        if (flag == 2 || flag == 4 || flag == 8) {
                                            Paint udlPaint = new Paint();
                                            udlPaint.setColor(Color.BLACK);
                                            CharInfo2 nextCharInfo = p.getChar(line.startChar + i + 1);
                                            if (nextCharInfo != null
                                                    && nextCharInfo.getStyle(nightMode) != null
                                                    && nextCharInfo.getStyle(nightMode).getTextDecoration() == flag) {
                                                c.drawLine(startX, lineY, startX + info.width + info.spacing,
                                                        lineY, udlPaint);
                                            } else {
                                                c.drawLine(startX, lineY, startX + info.width,
                                                        lineY, udlPaint);
                                            }
                                        }
                                    }
                                } else if (info.kind == ElementKind.COMMENT) {
                                    float y = line.top + (line.height - commentIcon.getHeight()) / 2.0f;
                                    c.drawBitmap(commentIcon, startX, y, null);
                                } else if (info.kind == ElementKind.IMAGE) {
                                    Bitmap b = decodeImage(info.imageSource, info.width, info.height);
                                    TextStyle s = info.getStyle(false);
                                    float drawOffSetX = (s != null ? s.getMarginLeft() : 0.0f) + startX;
                                    // Centred images in layout mode 1 are centred across the whole
                                    // view, ignoring the left margin and the column start.
                                    if (s != null && s.isCentered() && p.getLayoutMode() == 1) {
                                        drawOffSetX = (viewWidth - info.width) / 2.0f;
                                    }
                                    // Inline images are bottom-aligned to the line box.
                                    float drawOffSetY = line.top + line.height - info.height;
                                    if (b != null) {
                                        c.drawBitmap(b, drawOffSetX, drawOffSetY, null);
                                        c.drawRect(new RectF(drawOffSetX, drawOffSetY, b.getWidth() + drawOffSetX,
                                                        b.getHeight() + drawOffSetY),
                                                backgroundPaint);
                                    }
                                }

                                // The position advances for every element, including zero-width
                                // and non-text ones. This keeps later characters aligned with the
                                // measured layout.
                                startX = startX + info.width + info.spacing;
                            }

                            // 段首图标
                            if (p.getType() == 38 && line.firstLine) {
                                // The note icon sits two iconPadding widths left of where the line
                                // starts, centred vertically on the line.
                                float x = line.left + critX - iconPadding * 2;
                                float y = (line.height - noteIcon.getHeight()) / 2.0f + line.top;
                                c.drawBitmap(noteIcon, x, y, null);
                            }
                        }
                        break;
                    case 10:
                        if (line.height > 0) {
                            if (!p.isFullPageImage()) {// 普通图片
                                Matrix m = new Matrix();
                                float startY = line.top;
                                float startX = critX + line.left;
                                float h = line.height;
                                // The drawable height is clipped so the image does not run into
                                // the bottom inset.
                                if (startY + h > viewHeight - bottomInset) {
                                    h = viewHeight - bottomInset - startY;
                                }
                                Bitmap bitmap = p.getBitmap();
                                // The bitmap is decoded lazily and stored on the paragraph, so
                                // later frames reuse it unless it has been recycled.
                                if (bitmap == null || bitmap.isRecycled()) { // 在画布绘制前加载并设置bitmap
                                    bitmap = decodeImage(p.getImageSource(), line.width - 2.0f * padding,
                                            line.height - 2.0f * padding);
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
                                            padding + startY + imageHeight + 1.0f), backgroundPaint);
                                    // 图片边框
                                    drawRectFrame(c, imageX - padding, startY, line.imageWidth + 2.0f * padding,
                                            imageHeight + 2.0f * padding, padding + 1.0f);
                                }
                                break;
                            }
                            if (p.isStretched()) {// 铺满整屏的图
                                Bitmap bitmap = p.getBitmap();
                                if (bitmap == null || bitmap.isRecycled()) {
                                    Bitmap srcBitmap = bookData.loadBitmap(p.getImageSource());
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
                                            backgroundPaint);
                                }
                                break;
                            }
                            // 按比例缩放后居中的整页图
                            Bitmap bitmap = p.getBitmap();
                            if (bitmap == null || bitmap.isRecycled()) {
                                Bitmap srcBitmap = bookData.loadBitmap(p.getImageSource());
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
                                        + 1.0f), backgroundPaint);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            drawOverlay(c);
            // 状态栏信息
            LineInfo firstLine = lines.get(0);
            // The chapter name falls back to an empty string when the section cannot be resolved.
            String chapterName = "";
            try {
                ChapterInfo item = bookData.getChapterInfo(firstLine.textModel.getChapterRef());
                if (item != null) {
                    ChapterInfo info = bookData.findSection(item, firstLine.textModel,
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
            if (!firstLine.textModel.getParagraph(firstLine.paragraphIndex).isFullPageImage()) {
                drawStatusBar(c, chapterName, page, columnIndex, pages);
            }
        } else if (page.getType() == 4) {
            drawParagraphLines(c, page, columnIndex);
        } else { // 所有特殊页
            drawSpecialPage(c, page, columnIndex);
        }
    }
}
