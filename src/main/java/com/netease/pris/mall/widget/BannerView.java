/*
 * Shows a paged, auto-advancing gallery of feed entries with a dot indicator, loaded from a URL
 * and mixed with cached ad items. setIniParams registers resultHandler and starts a fetch. The
 * matching response gets ad items attached by location and goes to setViewData, which stores the
 * entries and feed and calls layoutBanner. layoutBanner does nothing until a width is known, so
 * size and data can arrive in either order: whichever comes second, onSizeChanged or the response,
 * does the layout. layoutBanner sizes the view from the first entry's cover and passes the entries
 * to the adapter through refreshItems; taps go to clickListener.
 */
package com.netease.pris.mall.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.netease.Log.Logger;
import com.netease.ad.document.AdItem;
import com.netease.framework.ui.view.BaseContainerView;
import com.netease.framework.ui.view.MyGallery;
import com.netease.framework.ui.widget.AdvDotIndicator;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.a.AdProvider;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomFeed;
import com.netease.pris.atom.Link;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.image.IntentUtils;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.stat.EventTracker;

import java.util.LinkedList;
import java.util.List;

public class BannerView extends RelativeLayout implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {
    private final String   tag              = "BannerView";
    private final int      autoRunInterval  = 5000;
    /**
     * Given in dp here and replaced by its pixel value in onFinishInflate; computeBannerHeight
     * falls back to it when the cover gives no usable size.
     */
    private int            defaultHeight    = 90;
    private int            pageMargin       = 7;
    /**
     * Gap between items in pixels. layoutBanner subtracts it (itemsPerPage + 1) times from the
     * width, and since it is 0 each item gets an even share.
     */
    private int            itemGap          = 0;
    private MyGallery      gallery;
    AdvDotIndicator        indicator;
    private BannerAdapter  adapter;

    private LinkedList<AtomEntry> entries;
    private AtomFeed       feed;
    int                    adType;
    int                    bannerHeight;

    PageCountListener      statListener;

    BaseContainerView      viewpagerBaseView;

    private String         statisticTag;

    /**
     * Starts at landscape, and lastWidth starts at 0, so the first non-zero size always passes the
     * change test in updateOrientationIfChanged.
     */
    int                    orientation      = Configuration.ORIENTATION_LANDSCAPE;
    private int            lastWidth;

    /**
     * Entries shown per gallery page. layoutBanner sets it from the feed's banner rows in
     * landscape or its columns in portrait, and to 1 when there is no feed.
     */
    private int            itemsPerPage     = 1;
    private String         iniParams;
    /**
     * Id of the fetch started by setIniParams; resultHandler ignores callbacks for any other task.
     */
    int                    requestId;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Unhooks the gallery and stops its auto-run, then drops the task listener and the callbacks.
     * After this, onItemClick does nothing because clickListener is null.
     */
    public void release() {
        if (gallery != null) {
            gallery.setAdapter(null);
            gallery.setOnItemClickListener(null);
            gallery.setOnItemSelectedListener(null);
            gallery.cancelAutoRun();
            adapter = null;
        }
        PrisTaskManager.getInstance().removeListener(resultHandler);
        resultHandler = null;
        statListener = null;
        clickListener = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views are found by resource name, so the inflated layout must hold views named
        // gallery and headline_indicator. gallery, adapter and indicator are only set here, so the
        // data and size paths rely on inflation having run.
        gallery = (MyGallery) ResourceUtils.findViewByName(getContext(), "gallery", this);
        gallery.setAutoRun(autoRunInterval);
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);

        adapter = new BannerAdapter(this);
        gallery.setAdapter(adapter);

        indicator = (AdvDotIndicator) ResourceUtils.findViewByName(this.getContext(),
                "headline_indicator", this);
        setIndicatorResources(ResourceUtils.getLayoutId(getContext(), "head_advertisment_item"),
                ResourceUtils.getDrawableId(getContext(), "advindicator_dots"));
        defaultHeight = BitmapUtils.dpToPx(getContext(), defaultHeight);

        itemGap = 0;
    }

    public void setStatisticInfo(String tag, int adType) {
        // adType later selects which cached ads resultHandler mixes into the response. The tag
        // reaches the gallery only if the gallery already exists, that is after inflation.
        this.statisticTag = tag;
        this.adType = adType;
        AdProvider.getAdItemForType(adType);
        if (gallery != null) {
            gallery.setStatisticTag(statisticTag);
        }
    }

    public void setIniParams(String params) {
        this.iniParams = params;
        // The listener is added before the fetch starts, and the returned id is kept in requestId
        // so that resultHandler can pick out this request's callback.
        PrisTaskManager.getInstance().addListener(resultHandler);
        requestId = PrisTaskManager.getInstance().fetchSubscribeByUrl(this.iniParams);
    }

    /**
     * 设置广告indicator的资源，只在有indicator时生效
     */
    public void setIndicatorResources(int layoutResId, int drawableResId) {
        if (indicator != null) {
            indicator.setItemResources(layoutResId, drawableResId);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Reads the gallery's own selected position rather than the callback's arguments.
        indicator.setCurrentItem(gallery.getSelectedItemPosition());
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateOrientationIfChanged();
    }

    private boolean updateOrientationIfChanged() {
        // Lays the banner out again only when the width or the configuration orientation differs
        // from the last ones seen, then records them. Returns whether it did.
        boolean changed = false;
        Configuration newConfig = this.getResources().getConfiguration();
        int width = getWidth();
        if (lastWidth != width || orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            lastWidth = width;
            layoutBanner();
            changed = true;
        }
        return changed;
    }

    final void setViewData(FeedResponse response) {
        // A null or empty response keeps the previous entries and feed and only refreshes the
        // adapter with them, so a failed fetch leaves any earlier content in place.
        if (response == null || response.entries == null || response.entries.size() <= 0) {
            refreshItems();
        } else {
            entries = response.entries;
            feed = response.feed;
            layoutBanner();
        }
    }

    private boolean layoutBanner() {
        // Returns false and changes nothing until onSizeChanged has recorded a width and there is
        // at least one entry.
        if (lastWidth == 0 || entries == null || entries.size() == 0) {
            return false;
        }

        if (feed != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemsPerPage = feed.getBannerRows();
            } else {
                itemsPerPage = feed.getBannerColumns();
            }

        } else {
            itemsPerPage = 1;
        }

        // Per-item width: with lastWidth 720, two items per page and itemGap 0, (720 - 3 * 0) / 2
        // gives 360.
        int width = (lastWidth - ((itemsPerPage + 1) * itemGap)) / itemsPerPage;

        // Only the first entry's cover decides the height of the whole banner. Landscape prefers
        // the horizontal cover and falls back to the regular one; portrait uses the regular one.
        Link link = null;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            link = entries.get(0).getLinkByType(LinkType.ECoverHorizontal);
            if (link == null) {
                link = entries.get(0).getLinkByType(LinkType.EConver);
            }
            bannerHeight = computeBannerHeight(link, width);
        } else {
            link = entries.get(0).getLinkByType(LinkType.EConver);
            bannerHeight = computeBannerHeight(link, width);
        }
        // Reuses the view's existing layout params when it has them and puts the computed height
        // on them.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, bannerHeight);
        }
        params.height = bannerHeight;
        setLayoutParams(params);

        // The indicator gets the same height as the banner. Its params are RelativeLayout params
        // because it is a child of this view.
        LayoutParams indicatorParams = (LayoutParams) indicator.getLayoutParams();
        if (indicatorParams == null) {
            indicatorParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    bannerHeight);
        }
        indicatorParams.height = bannerHeight;
        indicator.setLayoutParams(indicatorParams);

        // layoutBanner can run from onSizeChanged during a layout pass, so a fresh layout of the
        // banner and the indicator is requested on the next message-loop turn instead.
        post(new Runnable() {

            @Override
            public void run() {
                BannerView.this.requestLayout();
                indicator.requestLayout();
            }
        });
        Logger.e("BannerView", "mBannerHeight = " + bannerHeight);

        refreshItems();
        return true;
    }

    /**
     * 根据图片尺寸按给定宽度计算Banner的高度，无法计算时使用默认高度
     * 
     * @param link
     *            封面图片链接
     * @param width
     *            每项的宽度
     */
    private int computeBannerHeight(Link link, int width) {
        // Scales the cover's height by width / imgWidth: a 640 x 200 cover at width 360 gives 360
        // * 200 / 640 = 112. Without a width to scale by, the raw link height is used. A missing
        // link, a missing href, or a result of 0 or less yields defaultHeight.
        int bannerHeight = 0;
        if (link != null) {
            if (link.getHref() != null) {
                bannerHeight = link.getHeight();
                int imgWidth = link.getWidth();
                if (width > 0 && imgWidth > 0) {
                    bannerHeight = width * bannerHeight / imgWidth;
                }
            }
            Logger.e(tag, "bannerHeight = " + bannerHeight);
        }
        return bannerHeight <= 0 ? defaultHeight : bannerHeight;
    }

    private void refreshItems() {
        // Setup the adapter.
        if (adapter != null) {
            // Gives the adapter the entries and page size, resets the gallery to the first item
            // and sets the dot count to the adapter's count, then syncs the current dot with the
            // selection.
            adapter.setData(entries, itemsPerPage);
            adapter.notifyDataSetChanged();
            gallery.setSelection(0, true);
            indicator.setTotalItems(adapter.getCount());
        }
        indicator.setCurrentItem(gallery.getSelectedItemPosition());
    }

    public void setIBannerStatListener(PageCountListener statListener) {
        this.statListener = statListener;
    }

    public void setViewpagerBaseView(BaseContainerView viewpagerBaseView) {
        this.viewpagerBaseView = viewpagerBaseView;
    }

    ResultHandler resultHandler = new ResultHandler() {
                                            @Override
                                            public void notifyFeedPage(int taskid,
                                                    FeedResponse response, boolean bRefresh) {
                                                // Only the callback for requestId is handled. The
                                                // listener removes itself on that first success or
                                                // error, so later callbacks are not seen.
                                                if (taskid == requestId) {
                                                    PrisTaskManager.getInstance()
                                                            .removeListener(resultHandler);
                                                    final List<AdItem> adItems = AdProvider
                                                            .getAdCacheForType(adType);
                                                    // Each cached ad goes onto the entry at its 1-based
                                                    // location: location 3 in a five-entry response
                                                    // lands on entries.get(2). A location that is not a
                                                    // number leaves loc at 0, and a location of 0 or
                                                    // past the end drops that ad.
                                                    if (adItems != null) {
                                                        for (AdItem item : adItems) {
                                                            int loc = 0;
                                                            try {
                                                                loc = Integer
                                                                        .parseInt(item
                                                                                .getLocation());
                                                            } catch (Exception e) {
                                                            }

                                                            if (loc > 0
                                                                    && loc <= response.entries
                                                                            .size()) {
                                                                AtomEntry entry = response.entries
                                                                        .get(loc - 1);
                                                                entry.setAdItem(item);
                                                            }
                                                        }
                                                    }
                                                    setViewData(response);
                                                }
                                            }

                                            @Override
                                            public void notifyFeedPageError(int taskid, int errcode,
                                                    String err, boolean bRefresh) {
                                                // On error the view is refreshed with whatever
                                                // entries it already had.
                                                if (taskid == requestId) {
                                                    Logger.d(tag, "error:" + err);
                                                    PrisTaskManager.getInstance().removeListener(
                                                            resultHandler);
                                                    setViewData(null);
                                                }
                                            }
                                        };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Forwards the tapped item view to clickListener; nothing happens once release has cleared
        // it.
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The item view's tag must be a ViewHolder carrying the entry and its position.
            // Positions are reported to EventTracker 1-based.
            ViewHolder holder = (ViewHolder) view.getTag();
            final AtomEntry item = holder.item;
            if (item != null) {
                // An entry carrying an ad item opens as a category built from that ad. The context
                // must be an Activity for the cast to succeed.
                if (item.hasAdItem()) {
                    SubCenterCategory category = new SubCenterCategory(item.getAdItem());
                    EventTracker.trackAdSourceCenterJp(holder.position + 1, category.getDisplayTitle(), true);
                    CategoryRouter.handleCategoryClick((Activity) getContext(), category);
                }
                else {
                    EventTracker.trackSourceCenterJpClick(holder.position + 1, item.getTitleText());
                    // Open the entry's own link directly when it has one
                    String href = item.getAlternateOpenHref();
                    // If no activity can handle the link, the tap does nothing. An entry without a
                    // link is subscribed through viewpagerBaseView when one was set.
                    if (!TextUtils.isEmpty(href)) {
                        try {
                            IntentUtils.openUrl(getContext(), href);
                        }
                        catch (ActivityNotFoundException e) {
                        }
                    } else if (viewpagerBaseView != null) {
                        Subscribe subscribe = new Subscribe(item);
                        viewpagerBaseView.subscribe(subscribe);
                    }
                }
            }
        }
    };
}
