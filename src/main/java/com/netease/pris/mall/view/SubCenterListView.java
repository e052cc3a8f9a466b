/*
 * Shows one store category as a list. onFinishInflate builds the list and an empty-state label and
 * registers requestListener with PrisTaskManager. loadCategory or reloadCategory picks the cursor
 * key and takes a request id, and requestListener waits for the feed page whose id equals
 * pendingRequestId. A normal page result builds a fresh adapter through setListData and the
 * subclass's createAdapter, while a result flagged cancelled swaps a reloaded cursor into the
 * current adapter. initLoadingView queues the next page from pageKey, and onViewsCleared removes
 * the listener and releases the adapter and banner.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.CursorCallback;
import com.netease.framework.ui.adapter.CursorLoadTask;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.framework.ui.pager.BasePage;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.juvpris.R;
import com.netease.pris.ResultHandler;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.mall.view.adapter2.BaseMallListView;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.stat.EventTracker;
import com.netease.update.CheckVersionService;

public abstract class SubCenterListView extends BaseMallListView implements
        View.OnClickListener {

    /**
     * Replaced whole by setListData and, on a column change, by onSizeChanged; cursor-only updates
     * go through swapCursor.
     */
    BookstoreListAdapter adapter;
    /**
     * Cursor key used with CursorUtils and PrisTaskManager, and the second element of the pair
     * queued for the next page.
     */
    String categoryName;
    /**
     * Next-page link from the last matching feed page; when it is empty, swapCursor gets no more
     * entry and initLoadingView queues nothing.
     */
    String pageKey;

    /**
     * Id of the awaited request, with -1 meaning none; each matching result or error resets it to
     * -1, which lets initLoadingView queue again.
     */
    int pendingRequestId = -1;

    private TextView emptyView;
    private LayoutInflater inflater;

    /**
     * Column count the current adapter was built with, compared with getItemColumn on resize.
     */
    private int columnCount = 0;

    /**
     * Set when a banner child of a non-promoted category is found; while false, setListData
     * removes the banner header.
     */
    private boolean hasSpecialHeader = false;
    private String headerTitle;

    private Bundle savedState2 = null;

    public SubCenterListView(Context context) {
        super(context);
    }

    public SubCenterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Redraws the rows from the current adapter and reapplies the skin's background color.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setBackgroundColor(SkinManager.getInstance(getContext()).getSkinColor(R.color.book_main_background));
    }

    /**
     * Builds the empty label and the list in code, adds both at full size, registers the result
     * listener and shows loading until a result arrives.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emptyView = new TextView(getContext());
        emptyView.setVisibility(View.GONE);
        emptyView.setText(R.string.no_info_content);
        emptyView.setTextSize(18);
        emptyView.setGravity(Gravity.CENTER);

        listView = new SaveStatListView(getContext());
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setFastScrollEnabled(false);
        listView.setSelector(ResourceUtils.getColorId(context, "translucent"));
        setupListView(listView, true);

        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        addView(listView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        addView(emptyView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));

        PrisTaskManager.getInstance().addListener(requestListener);
        showLoading();
    }

    /**
     * When a resize changes the column count, for example from 3 to 4, builds a new adapter around
     * the same cursor. The list state is saved before setAdapter and restored after it so the
     * scroll position is kept. Nothing happens before the first adapter exists.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int count = getItemColumn();
        if (listView != null && adapter != null && columnCount != count) {
            columnCount = count;
            final Parcelable state = listView.onSaveInstanceState();
            adapter = createAdapter(columnCount, adapter.getCursor(), pageKey);
            adapter.setClickListener(this);
            listView.setAdapter(adapter);
            listView.onRestoreInstanceState(state);
        }
    }

    /**
     * Records a non-empty topic as headerTitle, but adds the header cell only when prompt is also
     * non-empty and the list exists. It uses inflater, so it must run after onFinishInflate, and
     * before loadCategory if the title should reach onTitleChanged.
     */
    public void addTopicHeader(String topic, String prompt) {
        if (!DensityUtil.isEmpty(topic)) {
            headerTitle = topic;
            if (!DensityUtil.isEmpty(prompt)) {
                final BookTopicCell topicCell = (BookTopicCell) inflater
                        .inflate(ResourceUtils.getLayoutId(context, "book_topic_cell"),
                                null);
                topicCell.bind(null, topic, prompt, false);
                topicCell.setImageVisiable(false);
                topicCell.setBackgroundResource(ResourceUtils.getCachedDrawable(context, "tile_zhuanti_head_bg"));
                topicCell.setTitleMaxLines(Integer.MAX_VALUE);
                topicCell.setPromptMaxLines(Integer.MAX_VALUE);

                if (listView != null) {
                    listView.addHeaderView(topicCell);
                }
            }
        }
    }

    /**
     * With an explicit cursor key, resolveCategories looks that key up directly instead of
     * scanning the children.
     */
    public void loadCategory(BasePage page, SubCenterCategory cat, String cursorKey) {
        categoryName = cursorKey;
        super.bind(page, cat);
        resolveCategories(cat);
        onTitleChanged(headerTitle);
    }

    /**
     * Switch to a new category for current view.
     *
     * @param cat
     */
    public void reloadCategory(SubCenterCategory cat) {
        // Clearing the key makes resolveCategories derive it from the new category's children.
        categoryName = null;
        super.setCategory(cat);
        resolveCategories(cat);
        onTitleChanged(headerTitle);
    }

    /**
     * Subclass hook called with headerTitle after each load or reload; the title may be null.
     */
    protected void onTitleChanged(String title) {

    }

    /**
     * Sets pendingRequestId and categoryName. A known key is looked up directly; otherwise each
     * non-banner child overwrites both, so the last one wins, and banner children only configure
     * the banner for non-promoted categories. With no key and no children, the empty label is
     * shown.
     */
    private void resolveCategories(SubCenterCategory category) {
        SubCenterCategory[] children = null;
        if (this.category != null) {
            children = this.category.getChildren();
        }
        if (categoryName != null) {
            pendingRequestId = PrisTaskManager.getInstance().getResultByKey(
                    categoryName);
        } else if (children != null) {
            for (SubCenterCategory c : children) {
                if (c.isBanner()) {
                    if (!this.category.isPromoted()) {
                        hasSpecialHeader = true;
                        String domain = "SourceCenter_Special";
                        if (category.isPromoted()) {
                            domain = "BookCenter_Special";
                        }
                        if (banner != null) {
                            banner.setStatisticInfo(domain, this.category.isPromoted() ? 15 : 13);
                            banner.setIniParams(c.getUrl());
                        }
                    }
                } else {
                    pendingRequestId = PrisTaskManager.getInstance()
                            .getResultByKey(c.getUrl());
                    categoryName = c.getUrl();
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases the old adapter, then builds and attaches one for the current column count around
     * cursor. It drops the banner header unless a special header was found, hides loading and
     * restores any saved list state once. Finally it shows the empty label when there are no rows.
     */
    final void setListData(Cursor cursor) {
        if (adapter != null) {
            adapter.release();
        }
        columnCount = getItemColumn();
        adapter = createAdapter(columnCount, cursor, pageKey);
        adapter.setClickListener(this);
        if (listView != null) {
            listView.setAdapter(adapter);

        }
        if (!hasSpecialHeader && listView != null) {
            listView.removeHeaderView(banner);
            banner = null;
        }
        hideLoading();
        if (savedState2 != null) {
            Parcelable state = savedState2
                    .getParcelable(SAVE_STATE_SAVESTAT_BOOKTOPIC);
            if (state != null && listView != null) {
                listView.onRestoreInstanceState(state);
            }
            savedState2 = null;
        }
        if (emptyView != null) {
            if (adapter == null || adapter.getCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hacked way to get the more button for loading next page.
     */
    final View getMoreView() {
        // Requires more attached children than header views before treating the last child as a
        // row of BuckedEntryLayout entries; it returns the first visible entry's visible more
        // view, else null.
        int parentPosition = listView.getHeaderViewsCount();
        View more = null;
        if (parentPosition < listView.getChildCount()) {
            LinearLayout line = (LinearLayout) listView
                    .getChildAt(listView.getChildCount() - 1);
            for (int childPosition = 0; childPosition < line
                    .getChildCount(); ++childPosition) {
                BuckedEntryLayout item = (BuckedEntryLayout) line
                        .getChildAt(childPosition);
                if (item.getVisibility() == View.VISIBLE) {
                    more = item.findViewById(ResourceUtils.getViewId(context, "more"));
                    if (more.getVisibility() == View.VISIBLE) {
                        return more;
                    }
                }
            }
            more = null;
        }
        return more;
    }

    /**
     * Only the list's scroll state is saved; before the list exists, null is returned.
     */
    @Override
    public Bundle saveState() {
        Bundle bundle = null;
        if (listView != null) {
            bundle = new Bundle();
            bundle.putParcelable(SAVE_STATE_SAVESTAT_BOOKTOPIC,
                    listView.onSaveInstanceState());
        }
        return bundle;
    }

    private static final String SAVE_STATE_SAVESTAT_BOOKTOPIC = "save-stat-booktopic";

    /**
     * Called from setListData and onSizeChanged, each time with the current pageKey.
     */
    protected abstract BookstoreListAdapter createAdapter(int columnCount, Cursor cursor, final String pageKey);

    /**
     * Dispatches on the clicked view's type, in order. The first three cases read a Subscribe from
     * the tag's ViewHolder and track the 1-based holder index, so index 0 is reported as 1.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof BookItemCell) {
            ViewHolder holder = (ViewHolder) ((BookItemCell) v).getTag();
            Subscribe subscribe = (Subscribe) holder.tag;
            SubscribeNavigator.openSubsInfo(context, subscribe);
            if (category != null) {
                EventTracker.trackBookCenterBanner(category.getDisplayTitle(),
                        holder.index + 1, subscribe.getTitle());
            }
        } else if (v instanceof InfoCategoryCell) {
            ViewHolder holder = (ViewHolder) v.getTag();
            Subscribe subscribe = (Subscribe) holder.tag;

            if (category != null && subscribe != null) {
                EventTracker.trackSourceCenterBanner(category.getDisplayTitle(),
                        holder.index + 1, subscribe.getTitle());
            }
            MallCommonListActivity.start(getContext(), subscribe.getTitle(),
                    subscribe.getLink_Alernate(), true);
        } else if (v instanceof BookTopicCell) {
            ViewHolder vh = (ViewHolder) v.getTag();
            Subscribe s = (Subscribe) vh.tag;
            MallCommonListActivity.start(getContext(), s.getTitle(),
                    s.getLink_Alernate(), true);
            if (category != null) {
                EventTracker.trackBookCenterBanner(category.getDisplayTitle(),
                        vh.index + 1, s.getTitle());
            }
        } else if (v.getId() == R.id.click_container) {
            // Topic items carry the item itself as tag and report its internal position unchanged.
            BookTopicViewItem item = (BookTopicViewItem) v.getTag();
            Subscribe s = item.getSubscribe();
            // Without a preview link the topic opens as a list; otherwise the preview link opens
            // in the browser.
            if (TextUtils.isEmpty(s.getLink_SubPreview())) {
                MallCommonListActivity.start(getContext(), s.getTitle(),
                        s.getLink_Alernate(), true);
            } else {
                BrowserActivity.startForUrl(getContext(), s.getLink_SubPreview(),
                        100,
                        40);
                // special topics may offer the shelf dialog
                if (s.isSpecialTopic() && s.getBookSpecialType() > 1) {
                    // onResult reacts only to dialog type 31, and only its positive button starts
                    // an update check.
                    BookShelfHelper.showShelfDialog(context, 31, new MessageDialogListener() {
                        @Override
                        public void onResult(int which, int type, boolean checked) {
                            switch (type) {
                                case 31:
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        CheckVersionService.startCheck(context, true);
                                    }
                                    break;
                            }
                        }
                    });
                }
            }
            if (category != null) {
                EventTracker.trackBookCenterBanner(category.getDisplayTitle(),
                        s.getInternalPosition(), s.getTitle());
            }
        }
    }

    /**
     * The page callbacks ignore any request id other than pendingRequestId; the detail and list
     * callbacks only requery.
     */
    private ResultHandler requestListener = new ResultHandler() {

        @Override
        public void notifyFeedPage(int requestId, FeedResponse response,
                                        boolean cancelled) {
            if (requestId == pendingRequestId) {
                pendingRequestId = -1;
                // pageKey is stored before the cursor loads, so both callbacks below read the new
                // value.
                pageKey = response.feed.getLinkHref(LinkType.EPageNext);
                // A cancelled result reloads the cursor into the current adapter and hides loading
                // at once; otherwise setListData builds a new adapter and hides loading itself.
                if (cancelled) {
                    CursorLoadTask.start(null, categoryName, new CursorCallback() {

                        @Override
                        public void onCursorLoaded(Cursor cursor) {
                            if (adapter != null) {
                                adapter.swapCursor(cursor,
                                        !TextUtils.isEmpty(pageKey));
                            }
                        }
                    });
                    hideLoading();
                } else {
                    CursorLoadTask.start(null, categoryName, new CursorCallback() {

                        @Override
                        public void onCursorLoaded(Cursor cursor) {
                            setListData(cursor);
                        }
                    });
                }
            }
        }

        @Override
        public void notifyFeedPageError(int requestId, int resultcode,
                                    String errorMessage, boolean cancelled) {
            if (requestId == pendingRequestId) {
                pendingRequestId = -1;
                // A matching error flagged cancelled shows a load-more failure toast and turns the
                // more button from its progress row back to its text. Loading is hidden for every
                // error, matching or not.
                if (cancelled) {
                    ToastUtils.showBottomToast(context, R.string.loading_more_fail,
                            0);

                    View more = getMoreView();
                    if (more != null) {
                        LinearLayout moreNow = (LinearLayout) more
                                .findViewById(ResourceUtils.getViewId(context, "linearLayout_get_more_now"));
                        TextView moreView = (TextView) more
                                .findViewById(ResourceUtils.getViewId(context, "textView_get_more"));
                        moreNow.setVisibility(View.GONE);
                        moreView.setVisibility(View.VISIBLE);
                    }

                }
            }
            hideLoading();
        }

        @Override
        public void notifyFeedDetail(int requestId, FeedResponse feed) {
            refreshCursor(feed);
        }

        @Override
        public void notifyFeedList(int requestId, FeedResponse feed) {
            refreshCursor(feed);
        }

        // Requeries the open cursor in place when CursorUtils says the response belongs to
        // categoryName, keeping the adapter.
        private void refreshCursor(FeedResponse response) {
            if (adapter != null) {
                Cursor cursor = adapter.getCursor();
                if (cursor != null && !cursor.isClosed()) {
                    if (CursorUtils.matchesFeed(response, categoryName)) {
                        cursor.requery();
                    }
                }
            }
        }
    };

    /**
     * Clears the pending id and removes the listener before detaching the list and releasing the
     * banner and adapter.
     */
    @Override
    public void onViewsCleared() {
        pendingRequestId = -1;
        PrisTaskManager.getInstance().removeListener(requestListener);
        emptyView = null;
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (banner != null) {
            banner.setIBannerStatListener(null);
            banner.release();
            banner = null;
        }
        requestListener = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    /**
     * Queues the next page only when a next-page key exists and nothing is pending, so calls
     * during a request do nothing; the more button shows its progress row meanwhile.
     */
    @Override
    protected void initLoadingView() {
        if (!TextUtils.isEmpty(pageKey) && pendingRequestId == -1) {
            View more = getMoreView();
            if (more != null) {
                LinearLayout moreNow = (LinearLayout) more
                        .findViewById(ResourceUtils.getViewId(context, "linearLayout_get_more_now"));
                TextView moreView = (TextView) more
                        .findViewById(ResourceUtils.getViewId(context, "textView_get_more"));
                moreNow.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.GONE);
            }
            // The returned id becomes pendingRequestId, which both page callbacks match.
            pendingRequestId = PrisTaskManager.getInstance().queueNamedPair(
                    pageKey, categoryName);
        }
    }

    @Override
    protected BookstoreListAdapter getCurrentAdapter() {
        return adapter;
    }
}
