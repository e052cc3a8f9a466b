/*
 * Displays reflowed PDF pages one screen at a time and drives the ReflowManager to prepare them.
 * Each source page index reflows into several subpages, and pageCounts records that count once it
 * is known; currentIndex, currentPage and pagesInIndex locate the screen shown. When nextPage or
 * prevPage changes the index, updatePreload evicts indexes outside a window and queues reflows for
 * missing ones nearby. drawPageAt paints a subpage through a two-entry bitmap cache, or a loading
 * hint while the count is unknown, and adds a title and position line.
 */
package com.netease.k2pdfopt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import com.netease.juvpris.R;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.image.DensityUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ReflowPageView {
    String filePath;
    String bookId;

    private int viewWidth;
    private int viewHeight;
    private int layoutWidth;
    private int layoutHeight;

    private int currentIndex = 0;
    private int pageCount = 0;
    private int currentPage = 0;
    private int pagesInIndex = 0;

    /**
     * Preload window: updatePreload keeps and requests indexes from preloadBefore before the
     * current one to preloadAfter after it.
     */
    private int preloadBefore = 2;
    private int preloadAfter = 4;

    /**
     * Maps a source index to its number of reflowed subpages; having a key is what marks an index
     * as ready to draw.
     */
    HashMap<Integer, Integer> pageCounts = new HashMap<Integer, Integer>();

    /**
     * Least-recently-used cache: cacheOrder lists paths oldest first, and bitmapCache never holds
     * more than cacheSize entries.
     */
    HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    List<String> cacheOrder = new LinkedList<String>();
    private int cacheSize = 2;

    Context context;
    float statusTextSize;
    float bottomPadding;

    /**
     * Set when moving backward onto an index whose count is not yet known, so that setPagesInIndex
     * later lands on its last subpage instead of the first.
     */
    boolean reversed = false;

    public ReflowPageView(Context context) {
        this.context = context;
        statusTextSize = this.context.getResources().getDimension(R.dimen.book_status_textsize);
        bottomPadding = this.context.getResources().getDimension(R.dimen.book_pageview_bottompadding);
    }

    public void setBookInfo(String bookId, String filePath) {
        this.bookId = bookId;
        this.filePath = filePath;
    }

    public void refresh() {
        updatePreload(currentIndex);
    }

    public void setNoPreload() {
        preloadBefore = 1;
        preloadAfter = 1;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public boolean isFirstPage() {
        return (currentIndex == 0 && currentPage == 0);
    }

    /**
     * False while pagesInIndex is 0, since currentPage then never equals -1.
     */
    public boolean isLastPage() {
        return (currentIndex == pageCount - 1 && currentPage == pagesInIndex - 1);
    }

    public void drawPage(Canvas canvas) {
        drawPageAt(canvas, currentIndex, currentPage);
    }

    /**
     * Paints the given zero-based subpage of the given index plus the status line; any exception
     * is only printed, leaving whatever was drawn so far.
     */
    public void drawPageAt(Canvas canvas, int index, int page) {
        try {
            if (pageCounts.containsKey(index)) {
                int pageInIndex = pageCounts.get(index).intValue();
                String pageFile = PagePaths.getMasterBmpPath(filePath, index, page + 1);
                boolean isForceJpg = false;
                // When there is a single subpage and its bitmap file is exactly 54 bytes, the
                // source page JPG is drawn instead.
                if (pageInIndex == 1) {
                    File bmpFile = new File(pageFile);
                    if (bmpFile.length() == 54) {
                        isForceJpg = true;
                    }
                }
                if (isForceJpg) {
                    pageFile = PagePaths.getPageJpgPath(filePath, index);
                }
                canvas.drawColor(Color.WHITE);
                try {
                    Bitmap bitmap = loadBitmap(pageFile);
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, 0, 0, null);
                    } else {
                        drawError(canvas);
                    }
                } catch (OutOfMemoryError e) {
                    drawError(canvas);
                }
            } else {
                drawLoading(canvas);
            }

            String title = BookSession.getInstance().getBookUrl();

            // Builds index.subpage/total, one-based: index 2, subpage 0 and pageCount 10 give
            // 3.1/10.
            String status = "" + (index + 1) + "." + (page + 1) + "/" + pageCount;
            float padding = DensityUtil.dpToPx(context, 10);
            Paint paint = new Paint();
            paint.setTextSize(statusTextSize);
            paint.setColor(Color.GRAY);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float capHeight = fontMetrics.bottom - fontMetrics.top;
            // Centers the text in the bottom padding band: viewHeight - bottomPadding / 2 is the
            // band's middle, and subtracting half the text height and the negative fontMetrics.top
            // gives the baseline.
            float y = (viewHeight - bottomPadding / 2 - capHeight / 2 - fontMetrics.top);

            float statusWidth = paint.measureText(status);
            // The title gets what is left after both side paddings, the status text and a 2 dp
            // gap, and is cut with an ellipsis at the end.
            float maxTitleWidth = viewWidth - padding - padding - statusWidth
                    - DensityUtil.dpToPx(context, 2);
            TextPaint textPaint = new TextPaint(paint);
            String drawTitle = (String) TextUtils
                    .ellipsize(title, textPaint, maxTitleWidth, TextUtils.TruncateAt.END);
            canvas.drawText(drawTitle, padding, y, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(status, viewWidth - padding, y, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawLoading(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DensityUtil.dpToPx(context, 17));
        paint.setColor(Color.BLACK);
        String loadingHint = context.getString(R.string.loading);
        float width = paint.measureText(loadingHint);
        // Centers horizontally, clamped to 0 when the text is wider than the view.
        float x = (viewWidth - width) / 2;
        if (x < 0) {
            x = 0;
        }
        canvas.drawText(context.getString(R.string.loading), x, viewHeight / 2, paint);
    }

    private void drawError(Canvas canvas) {
        String loadingHint = context.getString(R.string.pdf_reflow_fail_please_try_again);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DensityUtil.dpToPx(context, 17));
        paint.setColor(Color.BLACK);
        float width = paint.measureText(loadingHint);
        float x = (viewWidth - width) / 2;
        if (x < 0) {
            x = 0;
        }
        canvas.drawText(loadingHint, x, viewHeight / 2, paint);
    }

    /**
     * On a hit, the path moves to the end of cacheOrder; on a miss, the file is decoded and, if
     * the cache is full, the oldest path is dropped first. With cacheSize 2, loading A, B, A, C
     * evicts B.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bitmap;
        if (bitmapCache.containsKey(path)) {
            bitmap = bitmapCache.get(path);
            cacheOrder.remove(path);
            cacheOrder.add(path);
        } else {
            bitmap = BitmapFactory.decodeFile(path);
            if (cacheOrder.size() == cacheSize) {
                String removePath = cacheOrder.get(0);
                bitmapCache.remove(removePath);
                cacheOrder.remove(0);
            }
            bitmapCache.put(path, bitmap);
            cacheOrder.add(path);
        }
        return bitmap;
    }

    /**
     * Draws the screen before the current one without moving and returns whether anything was
     * drawn. At the first subpage it draws the previous index's last subpage, or that index's
     * loading hint if its count is unknown. When the current count is unknown, it draws only if
     * the previous count is known.
     */
    public boolean drawPrevious(Canvas canvas) {
        boolean result = false;
        if (hasPageCount(currentIndex)) {
            if (currentPage == 0 || pagesInIndex == 1) {
                if (hasPageCount(currentIndex - 1)) {
                    int pageCount = pageCounts.get(currentIndex - 1).intValue();
                    drawPageAt(canvas, currentIndex - 1, pageCount - 1);
                } else {
                    drawPageAt(canvas, currentIndex - 1, 0);
                }
            } else {
                drawPageAt(canvas, currentIndex, currentPage - 1);
            }
            result = true;
        } else {
            if (hasPageCount(currentIndex - 1)) {
                int pageCount = pageCounts.get(currentIndex - 1).intValue();
                drawPageAt(canvas, currentIndex - 1, pageCount - 1);
                result = true;
            }
        }

        return result;
    }

    /**
     * Mirrors drawPrevious going forward: the next index's first subpage shows the loading hint if
     * its count is unknown. It returns false only when neither the current nor the next index has
     * a count.
     */
    public boolean drawNext(Canvas canvas) {
        boolean result = true;
        if (hasPageCount(currentIndex)) {
            if (currentPage == pagesInIndex - 1 || pagesInIndex == 1) {
                if (hasPageCount(currentIndex + 1)) {
                    drawPageAt(canvas, currentIndex + 1, 0);
                } else {
                    drawPageAt(canvas, currentIndex + 1, 0);
                }
            } else {
                drawPageAt(canvas, currentIndex, currentPage + 1);
            }
        } else {
            if (hasPageCount(currentIndex + 1)) {
                drawPageAt(canvas, currentIndex + 1, 0);
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Steps back one subpage, or to the previous index when at the first subpage; the pagesInIndex
     * == 1 test treats a one-subpage index as always at its edge.
     */
    public void prevPage() {
        if (hasPageCount(currentIndex)) {
            if (currentPage == 0 || pagesInIndex == 1) {
                if (hasPageCount(currentIndex - 1)) {
                    int pageCount = pageCounts.get(currentIndex - 1).intValue();
                    currentIndex = currentIndex - 1;
                    pagesInIndex = pageCount;
                    currentPage = pagesInIndex - 1;
                } else {
                    // The count is unknown, so this lands on subpage 0 for now and sets reversed,
                    // which makes setPagesInIndex jump to the last subpage once the count arrives.
                    currentIndex = currentIndex - 1;
                    currentPage = 0;
                    pagesInIndex = 0;
                    reversed = true;
                }

                updatePreload(currentIndex);
            } else {
                currentPage = currentPage - 1;
            }
        } else {
            // While the current count is unknown, moving back happens only once the previous
            // index's count is known.
            if (hasPageCount(currentIndex - 1)) {
                int pageCount = pageCounts.get(currentIndex - 1).intValue();
                currentIndex = currentIndex - 1;
                pagesInIndex = pageCount;
                currentPage = pagesInIndex - 1;

                updatePreload(currentIndex);
            }
        }
    }

    /**
     * Forward twin of prevPage; entering an index with an unknown count starts at subpage 0 with
     * reversed cleared.
     */
    public void nextPage() {
        if (hasPageCount(currentIndex)) {
            if (currentPage == pagesInIndex - 1 || pagesInIndex == 1) {
                if (hasPageCount(currentIndex + 1)) {
                    currentIndex = currentIndex + 1;
                    pagesInIndex = pageCounts.get(currentIndex).intValue();
                    currentPage = 0;
                } else {
                    currentIndex = currentIndex + 1;
                    currentPage = 0;
                    pagesInIndex = 0;
                    reversed = false;
                }

                updatePreload(currentIndex);
            } else {
                currentPage = currentPage + 1;
            }
        } else {
            if (hasPageCount(currentIndex + 1)) {
                currentIndex = currentIndex + 1;
                pagesInIndex = pageCounts.get(currentIndex).intValue();
                currentPage = 0;

                updatePreload(currentIndex);
            }
        }
    }

    /**
     * The layout height leaves out bottomPadding, which is kept for the status line, and this size
     * is pushed to the manager as the reflow output size.
     */
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        layoutWidth = viewWidth;
        layoutHeight = (int) (viewHeight - bottomPadding);
        ReflowManager.getInstance().setReflowSize(layoutWidth, layoutHeight);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Records the count for the current index and places currentPage at the last subpage if the
     * index was entered backward, otherwise at the first.
     */
    public void setPagesInIndex(int pages) {
        pagesInIndex = pages;
        if (reversed) {
            currentPage = pagesInIndex - 1;
        } else {
            currentPage = 0;
        }
    }

    public void putPageCount(int index, int pageCount) {
        pageCounts.put(index, pageCount);
    }

    public boolean hasPageCount(int index) {
        return pageCounts.containsKey(index);
    }

    /**
     * Forgets the count, so the index draws as loading again, and queues deletion of its files.
     */
    private void evictPage(int index) {
        pageCounts.remove(index);
        ReflowManager.getInstance().deletePage(index);
    }

    public void clearCaches() {
        pageCounts.clear();
        bitmapCache.clear();
        cacheOrder.clear();
    }

    public void restartForward() {
        reversed = false;
        updatePreload(currentIndex);
    }

    /**
     * Evicts every index outside index - preloadBefore to index + preloadAfter, then queues
     * reflows for missing indexes: the current one first, then those after it, nearest first, then
     * those before it. With the defaults and index 5, indexes 3 to 9 are kept, and reflows are
     * queued in the order 5, 6, 7, 8, 9, 4, 3 for those without counts.
     */
    private void updatePreload(int index) {
        for (int i = 0; i < pageCount; i++) {
            if (i >= index - preloadBefore && i <= index + preloadAfter) {

            } else {
                if (hasPageCount(i)) {
                    evictPage(i);
                }
            }
        }

        // If the worker is already reflowing this index, only queued reflows are dropped, so it
        // finishes. Otherwise the running reflow is cancelled too, and this index is requested
        // ahead of the rest; delete tasks queued by eviction survive either way.
        boolean isCurrentRunning = false;
        if (ReflowManager.getInstance().getRunningIndex() == index) {
            isCurrentRunning = true;
        }

        if (isCurrentRunning) {
            ReflowManager.getInstance().cancelQueued();
        } else {
            ReflowManager.getInstance().cancelAll();
        }

        if (!isCurrentRunning) {
            if (!hasPageCount(index)) {
                ReflowManager.getInstance().requestReflow(index);
            }
        }

        for (int i = 1; i <= preloadAfter; i++) {
            int after = index + i;
            if (after < pageCount) {
                if (!hasPageCount(after)) {
                    ReflowManager.getInstance().requestReflow(after);
                }
            }

        }
        for (int i = 1; i <= preloadBefore; i++) {
            int before = index - i;
            if (before >= 0) {
                if (!hasPageCount(before)) {
                    ReflowManager.getInstance().requestReflow(before);
                }
            }
        }
    }

    public void setCurrentIndex(int startIndex) {
        this.currentIndex = startIndex;
        this.currentPage = 0;
    }

    /**
     * Compares against the bookId and reflow size that ReflowTask puts in its result bundle;
     * setBookInfo must have set bookId first.
     */
    public boolean isCurrent(String bookId, int layoutWidth, int layoutHeight) {
        return this.bookId.equals(bookId) && this.layoutWidth == layoutWidth
                && this.layoutHeight == layoutHeight;
    }
}
