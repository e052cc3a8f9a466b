/*
 * Shows a chapter's pages in a horizontal pager, optionally reversed for right-to-left reading,
 * and turns taps and page changes into paging, caching and chapter-edge callbacks. In normal
 * order, page index i sits at pager position i + 1, and showTip finds the edge pages by the view
 * tags "0" and the last position. onPageSelected only raises the reachedFirst or reachedLast flag.
 * The next idle scroll state reports the flag and recaches, so edge reports wait until a swipe
 * settles. When getFirstCount is nonzero, the adapter holds two chapters, and indexes are mapped
 * to the chapter currently shown, mirrored when reversed.
 */
package com.netease.comic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.comic.adapter.ComicPagerAdapter;
import com.netease.comic.imageload.PageRequest;
import com.netease.comic.view.ComicViewPager;
import com.netease.comic.view.OnPageChangeListener;
import com.netease.comic.zoom.GestureCallback;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.BuyTipsListener;
import com.netease.pris.activity.view.PrisBuyTipsView;

import java.util.LinkedList;
import java.util.List;

public class ComicPagerController extends ComicViewController {

    ComicViewPager viewPager;

    ComicPagerAdapter pagerAdapter;

    /**
     * Raised by onPageSelected on landing at an edge position and consumed at the next idle state.
     */
    boolean reachedFirst;

    boolean reachedLast;

    /**
     * In reversed mode, start-zone taps go forward and page indexes count from the far end of the
     * pager.
     */
    boolean reversed;

    public ComicPagerController(Activity activity, List<PageRequest> comics, int pageIndex,
                                boolean reversed) {
        super(activity);

        this.reversed = reversed;

        viewPager = new ComicViewPager(activity);

        if (viewPager != null) {
            pagerAdapter = new ComicPagerAdapter(activity, comics, this.reversed);
            pagerAdapter.setBuyTipsListener(new BuyTipsListener() {

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    // Walks the whole pager hierarchy so that every buy-tips view follows the
                    // loading state.
                    setTipsVisible(viewPager, isLoading);
                }

                @Override
                public void onPageUpdated(PageRequest request, boolean insertPos) {
                    // The activity is read when the callback runs, because release sets it to
                    // null.
                    Activity current = ComicPagerController.this.activity;
                    if (current != null && (current instanceof PrisComicActivity)) {
                        ((PrisComicActivity) current).openChapter(request, insertPos);
                    }
                }

            });
            viewPager.setAdapter(pagerAdapter);
            viewPager.setComicListener(new GestureCallback() {

                @Override
                public void onStartZoneTapped() {
                    // When reversed, the start zone advances and the end zone goes back, matching
                    // the mirrored page order.
                    if (!ComicPagerController.this.reversed) {
                        scrollPrev();
                    } else {
                        scrollNext();
                    }
                }

                @Override
                public void onEndZoneTapped() {
                    if (!ComicPagerController.this.reversed) {
                        scrollNext();
                    } else {
                        scrollPrev();
                    }
                }

                @Override
                public void onCenterTapped() {
                    if (viewPager == null || pagerAdapter == null || pagerAdapter.getCount() == 0) {
                        return;
                    }
                    if (listener != null) {
                        listener.onCenterTapped();
                    }
                }

            });
            viewPager.setOnPageChangeListener(new OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Acts only on the idle state 0. End flags set by the page-selected callback are
                    // reported here once and then cleared.
                    if (state == 0) {
                        // Idle is the only state that clears the scrolling flag, reports pending
                        // edges and recaches.
                        viewPager.setScrolling(false);
                        if (reachedFirst) {
                            reachedFirst = false;
                            onFirstPage();
                        }
                        if (reachedLast) {
                            reachedLast = false;
                            onLastPage();
                        }
                        if (ComicPagerController.this.reversed) {
                            // The mirrored index is passed back to the adapter; for example, with
                            // 20 real pages and page index 4, caching centers on 15.
                            pagerAdapter.cacheAround(pagerAdapter.getRealCount() - currentPageIndex() - 1);
                        } else {
                            pagerAdapter.cacheAround(currentPageIndex());
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Position 0 is the first-chapter edge in normal order and the last-chapter
                    // edge when reversed; the final position is the opposite.
                    if (position == 0) {
                        if (!ComicPagerController.this.reversed) {
                            reachedFirst = true;
                        } else {
                            reachedLast = true;
                        }
                    } else if (position == pagerAdapter.getCount() - 1) {
                        if (!ComicPagerController.this.reversed) {
                            reachedLast = true;
                        } else {
                            reachedFirst = true;
                        }
                    }
                }
            });
            scrollToPage(pageIndex);
        }
    }

    /**
     * Unlike the list controller, edges are reported every time, with no once-only flag.
     */
    final void onFirstPage() {
        if (listener != null) {
            listener.onChapterEdgeReached(true);
        }
    }

    final void onLastPage() {
        if (listener != null) {
            listener.onChapterEdgeReached(false);
        }
    }

    private void setTipsVisible(ViewGroup root, boolean visible) {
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

    @Override
    public Bitmap getCurrentBitmap() {
        if (pagerAdapter != null) {
            // The pager position minus one, clamped to the real page range and not mirrored.
            int pageIndex = viewPager.getCurrentItem() - 1;
            if (pageIndex < 0) {
                pageIndex = 0;
            } else if (pageIndex >= pagerAdapter.getRealCount()) {
                pageIndex = pagerAdapter.getRealCount() - 1;
            }
            return pagerAdapter.getBitmap(pageIndex);
        } else {
            return null;
        }
    }

    @Override
    protected ViewGroup getContainer() {
        return viewPager;
    }

    @Override
    public void release() {
        super.release();
        if (viewPager != null) {
            // The adapter and gesture callback are detached before the references are dropped, so
            // late callbacks find null fields.
            viewPager.setAdapter(null);
            viewPager.setComicListener(null);
            viewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }
    }

    @Override
    public void scrollToPage(final int pageIndex) {
        if (viewPager == null) {
            return;
        }
        if (reversed) {
            int total = pagerAdapter.getFirstCount();
            // Reversed pages run backward. With one chapter, page i goes to position realCount -
            // i; for example, with 20 pages, page 0 goes to 20 and page 19 to 1.
            if (total == 0) {
                viewPager.setCurrentItem(pagerAdapter.getRealCount() - pageIndex, false);
            } else if (viewPager.getCurrentItem() <= total) {
                viewPager.setCurrentItem(total - pageIndex, false);
            } else {
                viewPager.setCurrentItem(pagerAdapter.getRealCount() - pageIndex, false);
            }
        } else {
            // Page i sits at position i + 1, with getFirstCount added in the second chapter. For
            // example, with a first chapter of 10 and the pager at 12, page 3 goes to 14.
            int targetPageIndex = pageIndex + 1;
            int total = pagerAdapter.getFirstCount();
            if (total == 0) {
                viewPager.setCurrentItem(targetPageIndex, false);
            } else if (viewPager.getCurrentItem() <= total) {
                viewPager.setCurrentItem(targetPageIndex, false);
            } else {
                viewPager.setCurrentItem(targetPageIndex + total, false);
            }
        }
    }

    @Override
    public int currentPageIndex() {
        int pageIndex = 0;
        if (viewPager != null) {
            int total = pagerAdapter.getFirstCount();
            // Clamps position - 1 to the real range and then maps it to its chapter, using the
            // same boundary as scrollToPage. For example, reversed with one chapter of 20 pages,
            // position 16 gives 15, and then 20 - 1 - 15 = 4.
            pageIndex = viewPager.getCurrentItem() - 1;
            if (pageIndex < 0) {
                pageIndex = 0;
            } else if (pageIndex >= pagerAdapter.getRealCount()) {
                pageIndex = pagerAdapter.getRealCount() - 1;
            }
            if (total == 0) {
                if (reversed) {
                    pageIndex = pagerAdapter.getRealCount() - 1 - pageIndex;
                }
            } else if (pageIndex < total) {
                if (reversed) {
                    pageIndex = total - 1 - pageIndex;
                }
            } else {
                if (reversed) {
                    pageIndex = pagerAdapter.getRealCount() - pageIndex - 1;
                } else {
                    // In the second chapter, normal order subtracts the first chapter's length;
                    // for example, with a first chapter of 10, index 13 becomes 3.
                    pageIndex -= total;
                }
            }
        }
        return pageIndex;
    }

    @Override
    public int pageCount() {
        if (pagerAdapter == null) {
            return 0;
        }
        int total = pagerAdapter.getFirstCount();
        int count = pagerAdapter.getRealCount();
        if (total == 0) {
            return count;
        }
        // The same chapter test as in scrollToPage; for example, 10 and 25 real pages give 10 or
        // 15.
        if (viewPager.getCurrentItem() <= total) {
            return total;
        }
        return count - total;
    }

    @Override
    public void scrollPrev() {
        if (viewPager == null || pagerAdapter == null || pagerAdapter.getCount() == 0) {
            return;
        }
        int position = viewPager.getCurrentItem();
        // At position 0 the pager cannot move back, so the edge is reported directly rather than
        // through onPageSelected.
        if (position == 0) {
            onFirstPage();
        } else {
            viewPager.setCurrentItem(position - 1, true);
        }
    }

    @Override
    public void scrollNext() {
        if (viewPager == null || pagerAdapter == null || pagerAdapter.getCount() == 0) {
            return;
        }
        int position = viewPager.getCurrentItem();
        // At the last position the pager cannot move forward, so the bottom edge is reported
        // directly.
        if (position == pagerAdapter.getCount() - 1) {
            onLastPage();
        } else {
            viewPager.setCurrentItem(position + 1, true);
        }
    }

    @Override
    public void showTip(boolean top) {
        if (top) {
            // The edge page is found by its view tag; nothing changes if that page's view is not
            // currently attached.
            View tipsView = viewPager.findViewWithTag("0");
            if (tipsView != null) {
                View textView = tipsView.findViewById(R.id.tips_firstend);
                if (textView != null && (textView instanceof TextView)) {
                    ((TextView) textView).setText(activity.getString(R.string.comic_tip_first));
                    tipsView.findViewById(R.id.tips_container).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The tag is the last adapter position written as a decimal string.
            String tag = "" + (pagerAdapter.getCount() - 1);
            View tipsView = viewPager.findViewWithTag(tag);
            if (tipsView != null) {
                View textView = tipsView.findViewById(R.id.tips_firstend);
                if (textView != null && (textView instanceof TextView)) {
                    ((TextView) textView).setText(activity.getString(R.string.comic_tip_end));
                    tipsView.findViewById(R.id.tips_container).setVisibility(View.VISIBLE);
                }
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
                // Index 0 replaces the contents and shows the first page. Indexes 1 and 2 merge
                // through replaceComics with true or false. Each case then sets the adapter again
                // and repositions, with reversed mode choosing its own target.
                switch (index) {
                case 0:
                    pagerAdapter.setComics(items);
                    viewPager.setAdapter(pagerAdapter);
                    scrollToPage(0);
                    break;
                case 1:
                    pagerAdapter.replaceComics(items, true);
                    viewPager.setAdapter(pagerAdapter);
                    if (reversed) {
                        viewPager.setCurrentItem(pagerAdapter.getFirstCount() + 1, false);
                    } else {
                        scrollToPage(pagerAdapter.getFirstCount() - 1);
                    }
                    break;
                case 2:
                    pagerAdapter.replaceComics(items, false);
                    viewPager.setAdapter(pagerAdapter);
                    if (reversed) {
                        scrollToPage(0);
                    } else {
                        scrollToPage(pagerAdapter.getFirstCount());
                    }
                    break;
                default:
                    break;
                }
            }
        }, 10);
    }

    @Override
    public PageRequest currentItem() {
        // Uses the raw pager order, clamped, with no chapter or reversal mapping.
        int pos = viewPager.getCurrentItem() - 1;
        PageRequest item = null;
        if (pagerAdapter != null) {
            if (pos < 0) {
                pos = 0;
            } else if (pos >= pagerAdapter.getRealCount()) {
                pos = pagerAdapter.getRealCount() - 1;
            }
            item = pagerAdapter.getComic(pos);
        }
        return item;
    }
}
