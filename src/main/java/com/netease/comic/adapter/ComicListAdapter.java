/*
 * Backs a vertical comic list in which each row shows a scaled page image, or a buy-tips view for
 * items flagged fromPageInfo. Rows come from up to two segments, comics then otherItems, joined
 * into items, and imageSizes holds one precomputed size per item in the same order, so each
 * rebuild reloads both together. getView binds rows through ComicViewHolder tags and starts loads
 * unless paused, cacheAround prefetches a short window, and updatePaused later loads rows already
 * on screen through a delayed handler message. release destroys the loader and drops the handler.
 */
package com.netease.comic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.comic.imageload.ComicImageLoader;
import com.netease.comic.imageload.PageRequest;
import com.netease.comic.view.ComicImage;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.BuyTipsListener;
import com.netease.pris.activity.view.PrisBuyTipsView;
import com.netease.pris.activity.view.PrisComicErrorView;
import com.netease.pris.book.natives.NEFile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ComicListAdapter extends BaseAdapter {
    /**
     * Target row width in pixels; each row's image is scaled to this width.
     */
    final int columnWidth;
    /**
     * Row height used when an item reports zero width and no ratio can be computed.
     */
    final int defaultHeight;
    List<PageRequest> comics;
    /**
     * Second segment, appended after comics by replaceComics; null until replaceComics stores one.
     */
    List<PageRequest> otherItems;
    LayoutInflater inflater;
    ComicImageLoader imageCache;
    final int viewTypeCount = 3;
    /**
     * While true, getView shows only cached images and starts no new loads.
     */
    boolean imagesPaused;
    /**
     * Bounds of the last window handled by cacheAround, so a new window prefetches only what the
     * old one did not cover.
     */
    int cachedFrom;
    int cachedTo;
    /**
     * Size of the first segment; row numbering restarts at 1 after it. Stays 0 until replaceComics
     * runs.
     */
    int  firstCount;


    /**
     * Flat list of rows; positions index into it and into imageSizes alike.
     */
    List<PageRequest> items = new LinkedList<PageRequest>();
    /**
     * Created on the constructing thread's looper; a MSG_LOAD carries the list's parent view, and
     * images load only if that view is still shown when the delay ends.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD:
                    ViewGroup parent = (ViewGroup) msg.obj;
                    if (parent.isShown()) {
                        loadVisibleImages(parent);
                    }
                    break;
            }
        }

    };
    ArrayList<ItemSize> imageSizes = new ArrayList<ItemSize>();
    private BuyTipsListener buyTipsListener;

    /**
     * Keeps the aspect ratio at columnWidth: an 800x1200 page with columnWidth 400 gets scale 0.5
     * and height 600. A zero width falls back to defaultHeight at scale 1.
     */
    private void addImageSize(float[] size) {
        float originalW = size[0];
        float originalH = size[1];
        if (originalW != 0) {
            float scale = columnWidth / originalW;
            ItemSize i = new ItemSize(this, columnWidth, (int) (originalH * scale), scale);
            imageSizes.add(i);
        } else {
            ItemSize i = new ItemSize(this, columnWidth, defaultHeight, 1.0f);
            imageSizes.add(i);
        }
    }

    /**
     * If the first item's file exists locally, the sizes of all rows come from that one file's
     * page rectangles; otherwise each item supplies its own size. The list must be non-empty,
     * since get(0) throws on an empty list.
     */
    private void loadImageSizes(List<PageRequest> comics) {
        PageRequest item = comics.get(0);
        if (item.filePath != null && NEFile.createFileByPath(item.filePath).exists()) {
            Logger.debug("ComicListAdapter", "refreshSelf use local image size");
            List<float[]> pageRects = imageCache.getPageRects(item);
            // An empty result adds no sizes, so the matching rows get no entry in imageSizes.
            if (pageRects.size() == 0) {
                Logger.debug("ComicListAdapter", "no local image size");
            }
            for (int i = 0; i < pageRects.size(); i++) {
                float[] size = pageRects.get(i);
                addImageSize(size);
            }
        } else {
            for (int i = 0; i < comics.size(); i++) {
                PageRequest item2 = comics.get(i);
                float[] size = item2.getSize();
                addImageSize(size);
            }
        }
    }

    public ComicListAdapter(Context context, List<PageRequest> comics, int columnWidth, int defaultHeight
    ) {

        inflater = LayoutInflater.from(context);
        imageCache = new ComicImageLoader(context);
        this.columnWidth = columnWidth;
        this.defaultHeight = defaultHeight;
        this.comics = comics;
        // The comics reference is kept as well, so replaceComics can later move it between
        // segments.
        this.items.addAll(this.comics);
        loadImageSizes(items);
    }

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
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getComic(position);
    }

    public PageRequest getComic(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void applySize(View v, ItemSize size) {
        final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = size.width;
        layoutParams.height = size.height;
        v.setLayoutParams(layoutParams);
    }

    final static int MSG_LOAD = 100;

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ComicViewHolder holder;
        if (convertView == null) {
            // A new row wires its child views once and stores the holder as the tag, which
            // loadVisibleImages reads back later.
            convertView = inflater.inflate(R.layout.prismag_pic_item, null, false);
            holder = new ComicViewHolder(this);
            holder.buyTipsView = (PrisBuyTipsView) convertView.findViewById(R.id.tips);
            holder.buyTipsView.setBuyTipsCheckChangeListener(buyTipsListener);
            holder.imageContainer = convertView.findViewById(R.id.imagecontainer);
            holder.errorView = (PrisComicErrorView) convertView.findViewById(R.id.error_container);
            holder.indexText = (TextView) convertView.findViewById(R.id.index);
            holder.comicImage = (ComicImage) convertView.findViewById(R.id.image);
            holder.buyTipsView.findViewById(R.id.bottom_div).setVisibility(View.VISIBLE);
            holder.errorView.findViewById(R.id.error_bottom_div).setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ComicViewHolder) convertView.getTag();
        }
        // Updated on every bind because recycled rows change position; loadVisibleImages uses it
        // to find the item.
        holder.position = pos;

        // If imageSizes has no entry for pos, get throws and the catch leaves the views at the
        // size they last had.
        try {
            applySize(holder.buyTipsView, imageSizes.get(pos));
            applySize(holder.imageContainer, imageSizes.get(pos));
            applySize(holder.errorView, imageSizes.get(pos));
        } catch (Exception e) {
            //do not care
        }

        holder.errorView.setVisibility(View.GONE);

        PageRequest item = getComic(pos);
        if (item.fromPageInfo) {
            holder.imageContainer.setVisibility(View.GONE);
            holder.buyTipsView.setVisibility(View.VISIBLE);
            holder.buyTipsView.setBuyInfo(item);
        } else {
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.buyTipsView.setVisibility(View.GONE);


            // Numbering restarts with the second segment: with firstCount 10, pos 12 shows 3.
            if (pos < firstCount) {
                holder.indexText.setText("" + (pos + 1));
            } else {
                holder.indexText.setText(""+ (pos- firstCount + 1));
            }

            holder.comicImage.reset();
            Matrix matrix = new Matrix();
            // The same scale as the row size, so the image fits columnWidth; 1 when no size
            // exists.
            float scale = pos < imageSizes.size() ? imageSizes.get(pos).scale : 1.0f;
            matrix.postScale(scale, scale);
            holder.comicImage.setImageMatrix(matrix);
            // showCached returns false when the image still has to be loaded; INVISIBLE keeps the
            // view's layout space while it is blank.
            if (!imageCache.showCached(holder.comicImage, item)) {

                if (holder.comicImage.getVisibility() == View.VISIBLE) {
                    holder.comicImage.setVisibility(View.INVISIBLE);
                }
                if (!imagesPaused) {
                    imageCache.load(holder.comicImage, holder.errorView, item);
                }
            } else {
                holder.indexText.setText("");
            }
            holder.errorView.showError(items.get(pos), imageCache, holder.comicImage);
        }
        return convertView;
    }

    /**
     * Caches locally stored pages in position..position+3 and prefetches only the part the last
     * window missed. A repeat call with the same start does nothing, except at position 0.
     */
    public void cacheAround(int position) {
        if (imageCache != null && (position == 0 || (position != cachedFrom))) {
            Logger.debug("ComicListAdapter", "toCacheComic pos=" + position);
            // to is taken before position is clamped, so a negative start shortens the window;
            // with empty items to is -1 and no loop runs.
            int to = position + 3;
            if (position < 0) {
                position = 0;
            }
            if (to >= items.size()) {
                to = items.size() - 1;
            }

            for (int i = position; i <= to; i++) {
                PageRequest page = items.get(i);
                imageCache.cacheIfLocal(page);
            }
            List<PageRequest> cache = new LinkedList<PageRequest>();
            // Moved forward inside the old window: old 5..8 and position 7 (to 10) prefetch only 9
            // and 10.
            if (cachedFrom <= position && position <= cachedTo) {
                for (int i = cachedTo + 1; i <= to; i++) {
                    cache.add(items.get(i));
                }
            } else if (cachedFrom <= to && to <= cachedTo) {
                for (int i = position; i < cachedFrom; i++) {
                    cache.add(items.get(i));
                }
            } else {
                for (int i = position; i <= to; i++) {
                    cache.add(items.get(i));
                }
            }
            imageCache.prefetchAll(cache);
            cachedFrom = position;
            cachedTo = to;
        }
    }

    /**
     * Any pending load is dropped before a new one is posted 50 ms out, so rapid calls lead to one
     * walk of the views.
     */
    private void scheduleLoad(ViewGroup parent) {
        if (handler != null) {
            handler.removeMessages(MSG_LOAD);
            Message msg = handler.obtainMessage(MSG_LOAD, parent);
            handler.sendMessageDelayed(msg, 50);
        }
    }

    /**
     * Walks the whole view tree below parent; each shown FrameLayout tagged with a ComicViewHolder
     * gets its row's image loaded.
     */
    private void loadVisibleImages(ViewGroup parent) {
        if (parent instanceof FrameLayout) {
            if (parent.isShown()) {
                Object p = parent.getTag();
                if (p != null && p instanceof ComicViewHolder) {
                    ComicViewHolder vh = (ComicViewHolder) p;
                    imageCache.load(vh.comicImage, vh.errorView, getComic(vh.position));
                }
            }
        }
        for (int i = 0, c = parent.getChildCount(); i < c; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                loadVisibleImages((ViewGroup) child);
            }
        }
    }

    public void setImagesPaused(boolean b) {
        this.imagesPaused = b;
    }

    /**
     * Only a change of state schedules a load of the rows on screen; the same value again does
     * nothing.
     */
    public void updatePaused(boolean b, ViewGroup parent) {
        if (imagesPaused != b) {
            setImagesPaused(b);
            scheduleLoad(parent);
        }
    }

    public void release() {
        imageCache.destroy();
        if (handler != null) {
            // With handler null afterwards, scheduleLoad does nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Replaces rows and sizes but leaves comics, otherItems and firstCount as they were; a null
     * list is ignored.
     */
    public void setComics(List<PageRequest> comics) {
        if (comics != null) {

            this.cachedFrom = 0;
            this.cachedTo = 0;
            this.items.clear();
            this.items.addAll(comics);
            this.imageSizes.clear();
            loadImageSizes(items);
            notifyDataSetChanged();
        }
    }
    /**
     * Keeps at most two segments. With isFirstParam the new list goes in front and the old first
     * segment becomes the second; otherwise it is appended, and if two segments exist the old
     * second moves to the front and the old first is dropped. Example: A, then B (false) gives
     * A+B, C (false) gives B+C, Z (true) gives Z+B. Returns the new first segment's size.
     */
    public int replaceComics(List<PageRequest> comics, boolean isFirstParam) {
        int result = 0;
        if (comics != null) {
            this.cachedFrom = 0;
            this.cachedTo = 0;
            this.items.clear();
            this.imageSizes.clear();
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
            firstCount = this.comics.size();
            this.items.addAll(this.comics);
            this.items.addAll(this.otherItems);
            // Loaded per segment in the same order as items, so imageSizes stays aligned; each
            // segment must be non-empty.
            loadImageSizes(this.comics);
            loadImageSizes(this.otherItems);
            notifyDataSetChanged();
            result = firstCount;
        }

        return result;
    }
    public int getFirstCount() {
        return firstCount;
    }

    public void setBuyTipsListener(BuyTipsListener buyTipsListener) {
        this.buyTipsListener = buyTipsListener;
    }

}
