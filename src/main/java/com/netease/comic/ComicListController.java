/*
 * Shows a chapter's comic pages as a vertical list between a header tip and a footer tip, and
 * turns taps and scroll states into paging, image caching and chapter-edge callbacks. The
 * constructor builds the list and adapter first and then calls bindScrollListeners to attach the
 * scroll and tap handlers. A tap in the start or end zone scrolls by up to 70% of the screen
 * height. An idle list that rests exactly at its top or bottom notifies the listener once, until
 * the next touch scroll. When the adapter's getFirstCount is nonzero, rows below it form one
 * chapter and the rows after it another, and page indexes and counts are mapped to the chapter
 * that holds the first visible row.
 */
package com.netease.comic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.netease.comic.adapter.ComicListAdapter;
import com.netease.comic.adapter.ComicViewHolder;
import com.netease.comic.imageload.PageRequest;
import com.netease.comic.view.ComicListView;
import com.netease.comic.zoom.GestureCallback;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.BuyTipsListener;
import com.netease.pris.activity.view.PrisBuyTipsView;

import java.util.LinkedList;
import java.util.List;

public class ComicListController extends ComicViewController {

    /**
     * Duration in milliseconds of one full scrollThreshold step; shorter scrolls get a share of it
     * in proportion to their distance.
     */
    final float scrollDuration = 650;

    ComicListView listView;

    ComicListAdapter listAdapter;

    /**
     * 70% of the screen height in pixels. It is the length of one full tap-scroll step and the
     * cutoff below which a partly hidden page is simply revealed. For example, a 1920px screen
     * gives 1344.
     */
    final int scrollThreshold;

    TextView headerTip;

    TextView footerTip;

    /**
     * Set once the top edge has been reported, so repeated idle states don't report it again; a
     * touch scroll clears it.
     */
    boolean headerShown;

    /**
     * The bottom-edge counterpart of headerShown.
     */
    boolean footerShown;

    public ComicListController(Activity activity, List<PageRequest> comics, int pageIndex) {
        super(activity);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        scrollThreshold = (int) (metrics.heightPixels * 0.7f);

        listView = new ComicListView(activity);
        // With no divider, a translucent selector and a translucent cache hint, pages sit flush
        // with no separator or press highlight.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(activity.getResources().getColor(R.color.translucent));
        listView.setSelector(activity.getResources().getDrawable(R.color.translucent));
        listView.setVerticalScrollBarEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View headerView = inflater.inflate(R.layout.prismag_header, null, false);
        headerTip = (TextView) headerView.findViewById(R.id.headertip);
        // The header and footer occupy list positions, so every adapter index is offset by
        // getHeaderViewsCount when selecting or reading positions.
        listView.addHeaderView(headerView);
        View footerView = inflater.inflate(R.layout.prismag_footer, null, false);
        footerTip = (TextView) footerView.findViewById(R.id.foottip);
        listView.addFooterView(footerView);

        listAdapter = new ComicListAdapter(activity, comics, metrics.widthPixels, metrics.heightPixels);
        listAdapter.setBuyTipsListener(new BuyTipsListener() {

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Walks the whole list hierarchy so that every buy-tips view, including those
                // inside page rows, follows the loading state.
                setTipsVisible(listView, isLoading);
            }

            @Override
            public void onPageUpdated(PageRequest request, boolean insertPos) {
                // The activity is read when the callback runs, because release sets it to null;
                // only a PrisComicActivity can open the chapter.
                Activity current = ComicListController.this.activity;
                if (current != null && (current instanceof PrisComicActivity)) {
                    ((PrisComicActivity) current).openChapter(request, insertPos);
                }
            }
        });
        listView.setAdapter(listAdapter);
        // Adds the header count so that pageIndex 0 selects the first page row rather than the
        // header.
        listView.setSelection(listView.getHeaderViewsCount() + pageIndex);
        listAdapter.cacheAround(pageIndex);

        bindScrollListeners();
    }

    private void setTipsVisible(ViewGroup root, boolean visible) {
        // Recursive: it checks root itself and then descends into every child ViewGroup, skipping
        // leaf views.
        if (root instanceof PrisBuyTipsView) {
            ((PrisBuyTipsView) root).setAutoSubChecked(visible);
        }
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                setTipsVisible((ViewGroup) child, visible);
            }
        }
    }

    /**
     * Installs the scroll-state handler, which drives caching, image pausing and edge detection,
     * and the tap handler, which maps the tap zones to scrollPrev and scrollNext.
     */
    private void bindScrollListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The listener can still fire after release, when both fields are null.
                if (listView == null || listAdapter == null) {
                    return;
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 空闲状态
                    // At idle, image loading resumes and caching is requested around the first
                    // visible row, and then the edge checks run.
                    listAdapter.updatePaused(false, view);
                    listAdapter.cacheAround(view.getFirstVisiblePosition());

                    // With a single page, the first child alone is tested: a visible top of 0
                    // means its top edge is on screen, and a visible bottom equal to its height
                    // means its bottom edge is.
                    if (listAdapter.getCount() == 1) {
                        View topView = view.getChildAt(0);
                        Rect visibleRect = new Rect();
                        topView.getLocalVisibleRect(visibleRect);
                        if (visibleRect.top == 0) {
                            notifyTopReached();
                        } else if (visibleRect.bottom == topView.getHeight()) {
                            notifyBottomReached();
                        }
                    } else {
                        // Position 0 is the header, so if it is the first visible row with its top
                        // unclipped, the list is scrolled fully up.
                        if (view.getFirstVisiblePosition() == 0) {
                            View topView = view.getChildAt(0);
                            Rect visibleRect = new Rect();
                            topView.getLocalVisibleRect(visibleRect);
                            if (visibleRect.top == 0) {
                                notifyTopReached();
                            }
                        } else if (view.getLastVisiblePosition() == listAdapter.getCount()
                                + listView.getHeaderViewsCount() + listView.getFooterViewsCount() - 1) {
                            // This branch runs when the last visible position is the footer, which
                            // sits at the adapter count plus the header and footer counts minus
                            // one (6 for five pages with one header and one footer); an unclipped
                            // bottom means the list is fully down.
                            View bottomView = view.getChildAt(view.getChildCount() - 1);
                            Rect visibleRect = new Rect();
                            bottomView.getLocalVisibleRect(visibleRect);
                            if (visibleRect.bottom == bottomView.getHeight()) {
                                notifyBottomReached();
                            }
                        }
                    }
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // Images pause while flinging; updatePaused resumes them at idle.
                    listAdapter.setImagesPaused(true);
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    listAdapter.cacheAround(view.getFirstVisiblePosition());
                    // A new drag re-arms both edge reports.
                    headerShown = false;
                    footerShown = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        listView.setComicListener(new GestureCallback() {

            @Override
            public void onStartZoneTapped() {
                // The start and end zones page by one step each, using the same scrolling as
                // scrollPrev and scrollNext.
                scrollPrev();
            }

            @Override
            public void onEndZoneTapped() {
                scrollNext();
            }

            @Override
            public void onCenterTapped() {
                // A center tap is forwarded only while there is content to show.
                if (listView == null || listAdapter == null || listAdapter.getCount() == 0) {
                    return;
                }
                if (listener != null) {
                    listener.onCenterTapped();
                }
            }
        });
    }

    /** 向上翻屏 */
    private void scrollListUp() {
        if (listView == null || listAdapter == null || listAdapter.getCount() == 0) {
            return;
        }
        // 获取当前组
        View view = listView.getChildAt(0);
        // For the first child, the visible rectangle's top is the number of its pixels hidden
        // above the list, which is the distance needed to reveal it fully.
        Rect visibleRect = new Rect();
        view.getLocalVisibleRect(visibleRect);
        // 获取图片部分高
        int targetDistance = visibleRect.top;
        Object obj = view.getTag();
        // If the first child is page 0 and at most one threshold of it is hidden, the list scrolls
        // just enough to show its top, with 10px of slack, or reports the top edge when nothing is
        // hidden. A child that is not a page row, such as the header, falls to the general case.
        if (obj != null && obj instanceof ComicViewHolder &&
                ((ComicViewHolder) obj).position == 0 &&
                targetDistance <= scrollThreshold) {
            if (targetDistance != 0) {
                // The duration scales with distance: with 672px hidden and a 1344px threshold, it
                // is 650 * 672 / 1344 = 325ms.
                int duration = (int) (scrollDuration * targetDistance / scrollThreshold);
                listView.smoothScrollBy(-(targetDistance + 10), duration);
            } else {
                notifyTopReached();
            }
        } else {
            // Otherwise, a partly hidden child under the threshold is revealed; anything else
            // scrolls up one full threshold.
            if (visibleRect.top < scrollThreshold && targetDistance > 0) {
                // 把图片部分完全露出来
                int duration = (int) (scrollDuration * targetDistance / scrollThreshold);
                listView.smoothScrollBy(-(targetDistance + 10), duration);
            } else {
                listView.smoothScrollBy(-scrollThreshold, (int) (scrollDuration));
            }
        }
    }

    private void scrollListDown() {
        if (listView == null || listAdapter == null || listAdapter.getCount() == 0) {
            return;
        }
        // 获取当前组
        int count = listView.getChildCount();
        View view = listView.getChildAt(count - 1);
        Rect visibleRect = new Rect();
        view.getLocalVisibleRect(visibleRect);
        // 获取图片部分高
        int targetDistance = view.getHeight() - visibleRect.bottom;
        Object obj = view.getTag();
        // This mirrors scrollListUp: for the last adapter page, the list scrolls to its bottom or
        // reports the bottom edge when none of it is hidden.
        if (obj != null &&
                obj instanceof ComicViewHolder &&
                ((ComicViewHolder) obj).position == listAdapter.getCount() - 1 &&
                targetDistance <= scrollThreshold) {
            if (targetDistance != 0) {
                int duration = (int) (scrollDuration * targetDistance / scrollThreshold);
                listView.smoothScrollBy(targetDistance + 10, duration);
            } else {
                notifyBottomReached();
            }
        } else {
            // The general case: reveal the rest of a partly hidden child, or else step one
            // threshold down.
            if (targetDistance <= scrollThreshold && targetDistance > 0) {
                // 把图片部分完全露出来
                int duration = (int) (scrollDuration * targetDistance / scrollThreshold);
                listView.smoothScrollBy(targetDistance + 10, duration);
            } else {
                listView.smoothScrollBy(scrollThreshold, (int) (scrollDuration));
            }
        }
    }

    /**
     * Reports the top edge at most once until a touch scroll clears headerShown; the flag is set
     * even when no listener is attached.
     */
    final void notifyTopReached() {
        if (headerShown) {
            return;
        }
        headerShown = true;
        if (listener != null) {
            listener.onChapterEdgeReached(true);
        }
    }

    /**
     * Same once-only rule for the bottom edge, using footerShown.
     */
    final void notifyBottomReached() {
        if (footerShown) {
            return;
        }
        footerShown = true;
        if (listener != null) {
            listener.onChapterEdgeReached(false);
        }
    }

    @Override
    public void release() {
        super.release();
        // The adapter and gesture callback are detached before the references are dropped, so late
        // callbacks find null fields and return early.
        if (listView != null) {
            listView.setAdapter(null);
            listView.setComicListener(null);
            listView.release();
            listView = null;
        }
        if (listAdapter != null) {
            listAdapter.release();
            listAdapter = null;
        }
    }

    @Override
    protected ViewGroup getContainer() {
        return listView;
    }

    @Override
    public void scrollToPage(int pageIndex) {
        if (listView == null) {
            return;
        }
        // The target chapter is chosen by the current position. If the first visible row is in the
        // first chapter, pageIndex is used within it; otherwise getFirstCount is added. For
        // example, with one header, a first chapter of 10 and the view at position 12, page 3
        // selects 1 + 3 + 10 = 14.
        int targetPageIndex = listView.getHeaderViewsCount() + pageIndex;
        int tPage = listView.getFirstVisiblePosition();
        int totalLen = listAdapter.getFirstCount();
        if (totalLen == 0) {
            listView.setSelection(targetPageIndex);
            listAdapter.cacheAround(targetPageIndex);
        } else if (tPage < listView.getHeaderViewsCount() + totalLen) {
            listView.setSelection(targetPageIndex);
            listAdapter.cacheAround(targetPageIndex);
        } else {
            listView.setSelection(targetPageIndex + totalLen);
            listAdapter.cacheAround(targetPageIndex + totalLen);
        }
    }

    @Override
    public int currentPageIndex() {
        int result = 0;
        if (listView != null) {
            // The clamped first visible page becomes an index within its chapter by subtracting
            // getFirstCount when it lies in the second chapter; for example, a first chapter of 10
            // and adapter position 13 give 3. After release the result is 0.
            int totalLen = listAdapter.getFirstCount();
            result = firstVisiblePosition();
            if (totalLen != 0 && result >= totalLen) {
                result -= totalLen;
            }
        }
        return result;
    }

    @Override
    public int pageCount() {
        if (listAdapter == null) {
            return 0;
        }
        // Counts only the chapter that holds the first visible row: getFirstCount for the first,
        // the remaining rows for the second. For example, 10 and 25 rows give 10 or 15.
        int totalLen = listAdapter.getFirstCount();
        int result = listAdapter.getCount();
        if (totalLen == 0) {
            return result;
        }
        int tPage = listView.getFirstVisiblePosition();
        if (tPage < listView.getHeaderViewsCount() + totalLen) {
            return totalLen;
        }
        return result - totalLen;
    }

    @Override
    public Bitmap getCurrentBitmap() {
        // getBitmap takes an adapter position, not a chapter-relative index.
        if (listAdapter == null) {
            return null;
        }
        // Uses page 0 once the list view is gone.
        return listAdapter.getBitmap(listView != null ? firstVisiblePosition() : 0);
    }

    @Override
    public void scrollPrev() {
        scrollListUp();
    }

    @Override
    public void scrollNext() {
        scrollListDown();
    }

    @Override
    public void showTip(boolean top) {
        // Replaces the header or footer text with the no-more-content message; top selects the
        // header.
        if (top) {
            if (headerTip != null && activity != null) {
                headerTip.setText(activity.getResources().getString(R.string.comic_head_no_tip));
            }
        } else {
            if (footerTip != null && activity != null) {
                footerTip.setText(activity.getResources().getString(R.string.comic_foot_no_tip));
            }
        }
    }

    @Override
    public void appendItems(final LinkedList<PageRequest> items, final int index) {
        // The Handler binds to the calling thread's Looper, so the caller's thread needs one; the
        // merge runs about 10ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (items == null || items.size() == 0) {
                    return;
                }
                try {
                    // Index 0 replaces the whole contents and shows the first page. Indexes 1 and
                    // 2 merge through replaceComics with true or false respectively and update the
                    // footer or header tip.
                    switch (index) {
                    case 0:
                        listAdapter.setComics(items);
                        listView.setSelection(listView.getHeaderViewsCount());
                        listAdapter.cacheAround(0);
                        break;
                    case 1:
                        if (footerTip != null && activity != null) {
                            footerTip.setText(activity.getResources().getString(R.string.comic_foot_load));
                        }
                        listAdapter.replaceComics(items, true);
                        final int from = items.size() + listView.getHeaderViewsCount();
                        // Placing the row's top at the list height puts it just below the visible
                        // area. For example, with 8 new items and one header, from is 9 and row 8
                        // is the last visible.
                        listView.setSelectionFromTop(from, listView.getHeight());
                        listAdapter.cacheAround(from);
                        break;
                    case 2:
                        if (headerTip != null && activity != null) {
                            headerTip.setText(activity.getResources().getString(R.string.comic_head_load));
                        }
                        listAdapter.replaceComics(items, false);
                        int moveTo = listAdapter.getFirstCount() + listView.getHeaderViewsCount();
                        // Like case 1, but the row is pulled up by the footer tip's height.
                        listView.setSelectionFromTop(moveTo, listView.getHeight() - footerTip.getHeight());
                        listAdapter.cacheAround(moveTo);
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        }, 10);
    }

    @Override
    public PageRequest currentItem() {
        // An adapter position, not chapter-relative.
        PageRequest item = null;
        if (listAdapter != null) {
            item = listAdapter.getComic(firstVisiblePosition());
        }
        return item;
    }

    /** The first visible page's adapter position, clamped to the adapter range. */
    private int firstVisiblePosition() {
        // Subtracts the header rows and then clamps to the adapter range: with one header, the
        // header position maps to 0, and a footer position maps to count - 1. An empty adapter can
        // yield -1.
        int pos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        if (pos < 0) {
            pos = 0;
        } else if (pos >= listAdapter.getCount()) {
            pos = listAdapter.getCount() - 1;
        }
        return pos;
    }
}
