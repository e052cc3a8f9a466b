/*
 * Feeds a ViewPager with one page per item plus a blank edge page at each end, so pager position p
 * shows items[p - 1] and getCount is items.size() + 2. In reversed mode each incoming list is
 * reversed in place, and the index labels, segment placement and prefetch ranges are mirrored to
 * match. Up to two segments, comics then otherItems, are joined into items by replaceComics;
 * firstCount, the first segment's size, drives the page numbers. cacheAround prefetches a short
 * window of items, and release destroys the loader.
 */
package com.netease.comic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.comic.imageload.ComicImageLoader;
import com.netease.comic.imageload.PageRequest;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.BuyTipsListener;
import com.netease.pris.activity.view.PrisBuyTipsView;
import com.netease.pris.activity.view.PrisComicErrorView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ComicPagerAdapter extends android.support.v4.view.PagerAdapter {
    /**
     * The two blank edge pages added to getCount.
     */
    final int pageOffset = 2;
    private boolean reversed;

    public ComicPagerAdapter(Context context, List<PageRequest> list, boolean reversed) {
        this.reversed = reversed;
        inflater = LayoutInflater.from(context);
        this.comics = list;
        if (this.reversed) {
            // Collections.reverse works in place, so the caller's list is reversed too.
            Collections.reverse(this.comics);
        }
        items.addAll(this.comics);
        imageCache = new ComicImageLoader(context);
    }

    List<PageRequest> comics;
    List<PageRequest> otherItems;
    LayoutInflater inflater;
    ComicImageLoader imageCache;
    int cachedFrom, cachedTo;
    List<PageRequest> items = new LinkedList<PageRequest>();
    int  firstCount;

    private BuyTipsListener buyTipsListener;

    public Bitmap getBitmap(int pos) {
        Bitmap b = null;
        if (imageCache != null) {
            PageRequest item = getComic(pos);
            b = imageCache.decodeBitmap(item);
        }
        return b;
    }

    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() + pageOffset : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is enough.
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        View b = null;
        // Edge pages never show buy tips; inner pages map to items[pos - 1].
        if ((pos != 0) && (pos != getCount() - 1)) {
            PageRequest item = items.get(pos - 1);
            if (item.fromPageInfo) {
                PrisBuyTipsView buyTipsView = (PrisBuyTipsView) inflater.inflate(R.layout.pris_buy_tips, container, false);
                b = buyTipsView;
                buyTipsView.setBuyInfo(item);
                buyTipsView.setBuyTipsCheckChangeListener(buyTipsListener);
                container.addView(buyTipsView);
                return buyTipsView;
            }
        }
        b = inflater.inflate(R.layout.prismag_pager_item, container, false);
        TextView indexText = (TextView) b.findViewById(R.id.index);
        PrisComicErrorView errorView = (PrisComicErrorView) b.findViewById(R.id.error_container);


        if ((pos != 0) && (pos != getCount() - 1)) {

            // Reversed numbering counts down within each segment: with firstCount 10 and 25 items,
            // pos 1 shows 10, pos 10 shows 1, pos 11 shows 15 and pos 25 shows 1. Forward
            // numbering restarts at 1 after firstCount.
            if (reversed) {
                if (pos <= firstCount) {
                    indexText.setText(""+(firstCount + 1 - pos));
                } else {
                    indexText.setText("" +(getRealCount() + 1 - pos));
                }

            } else {
                if (pos <= firstCount) {
                    indexText.setText(""+(pos));
                } else {
                    indexText.setText("" +(pos-firstCount));
                }
            }
            ImageView comicImage = (ImageView) b.findViewById(R.id.zoomimage);
            imageCache.load(comicImage, errorView, items.get(pos-1));
            errorView.showError(items.get(pos-1), imageCache, comicImage);
        } else {
            // Edge pages get no index but are tagged with their position, mirrored when reversed:
            // with 25 items, pos 0 is tagged 26 and pos 26 is tagged 0.
            if (reversed) {
                // 第一页和最后一页加了额外页，故这里更改索引号的计算
                b.setTag("" + (getCount() - 1 - pos));
            } else {
                b.setTag("" + pos);
            }
            indexText.setText("");
        }
        container.addView(b);
        return b;
    }

    public void release() {
        imageCache.destroy();
    }

    /**
     * Replaces items only; comics, otherItems and firstCount keep their old values.
     */
    public void setComics(List<PageRequest> comics) {
        if (comics != null) {
            this.cachedFrom = 0;
            this.cachedTo = 0;
            if (reversed) {
                Collections.reverse(comics);
            }
            this.items.clear();
            this.items.addAll(comics);
            notifyDataSetChanged();
        }
    }

    public int replaceComics(List<PageRequest> comics, boolean isFirstParam) {
        int result = 0;
        if (comics != null) {
            this.cachedFrom = 0;
            this.cachedTo = 0;
            this.items.clear();
            // In reversed mode isFirstParam works the other way round: a list not flagged first
            // goes to the front segment, and a list flagged first is appended, sliding the older
            // segment out when both exist.
            if (reversed) {
                Collections.reverse(comics);
                if (!isFirstParam) {
                    this.otherItems = this.comics;
                    this.comics = comics;
                } else {
                    if (this.otherItems == null) {
                        this.otherItems = comics;
                    } else {
                        this.comics = this.otherItems;
                        this.otherItems = comics;
                    }
                }
            }else {
                if (isFirstParam) {
                    this.otherItems = this.comics;
                    this.comics = comics;
                } else {
                    if (this.otherItems == null) {
                        this.otherItems = comics;
                    } else {
                        this.comics = this.otherItems;
                        this.otherItems = comics;
                    }
                }
            }
            // Returns the front segment's size, which is also where the second segment's pages
            // start.
            firstCount = this.comics.size();
            this.items.addAll(this.comics);
            this.items.addAll(this.otherItems);
            notifyDataSetChanged();
            result = firstCount;
        }
        return result;
    }

    public int getFirstCount() {
        return firstCount;
    }

    public PageRequest getComic(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setBuyTipsListener(BuyTipsListener buyTipsListener) {
        this.buyTipsListener = buyTipsListener;
    }

    /**
     * 获取去除头尾额外页之后可以显示的页数
     */
    public int getRealCount() {
        // Equals items.size(), since getCount adds pageOffset only to a non-empty list.
        int count = getCount() - pageOffset;
        return count <= 0 ? 0 : count;
    }

    /**
     * 获取当前需要预加载的漫画页并进行缓存
     */
    public void cacheAround(int position) {
        // The same start twice does nothing except at 0; the window is position..position+2,
        // clamped to the items.
        if (imageCache != null && (position == 0 || (position != cachedFrom))) {
            Logger.debug("ComicPagerAdapter", "toCacheComic pos=" + position);
            int to = position + pageOffset;
            int count = items.size();
            if (position < 0) {
                position = 0;
            }
            if (to >= count) {
                to = count - 1;
            }

            // Local caching uses the window as given, even in reversed mode.
            for (int i = position; i <= to; i++) {
                PageRequest page = items.get(i);
                imageCache.cacheIfLocal(page);
            }
            List<PageRequest> cache = new LinkedList<PageRequest>();
            // The reversed branches read indices mirrored as count - 1 - i: with count 20, old
            // window 5..7 and position 6 (to 8), forward prefetches item 8 while reversed
            // prefetches item 11, the mirror of 8.
            if (cachedFrom <= position && position <= cachedTo) {
                if (reversed) {
                    for (int i = count - 1 - to; i <= count - cachedTo-pageOffset; i++) {
                        cache.add(items.get(i));
                    }
                } else {
                    for (int i = cachedTo + 1; i <= to; i++) {
                        cache.add(items.get(i));
                    }
                }
            } else if (cachedFrom <= to && to <= cachedTo) {
                if (reversed) {
                    for (int i = count - 1 - cachedFrom; i < count - 1 - position; i++) {
                        cache.add(items.get(i));
                    }
                } else {
                    for (int i = position; i < cachedFrom; i++) {
                        cache.add(items.get(i));
                    }
                }
            } else {
                if (reversed) {
                    for (int i = count - 1 - to; i <= count - 1 - position; i++) {
                        cache.add(items.get(i));
                    }
                } else {
                    for (int i = position; i <= to; i++) {
                        cache.add(items.get(i));
                    }
                }
            }
            imageCache.prefetchAll(cache);
            cachedFrom = position;
            cachedTo = to;
        }
    }
}
