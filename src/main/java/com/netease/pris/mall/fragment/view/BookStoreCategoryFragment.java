/*
 * Shows one category of a book store channel as a recycler list of modules that are loaded through
 * the shared task manager. onCreateView only reads the channel and category nodes and returns an
 * empty frame, and canResume builds the real layout, queues the first page and shows the spinner.
 * Each queued task id goes into requestIds, and the result handler drops replies for any other id,
 * then either replaces the list or appends to it depending on whether a load-more was in flight.
 * While the page is visible, banners and ad countdowns run; when it is hidden they are paused, and
 * for refreshable categories the time each book cell stayed on screen is stored for upload.
 */
package com.netease.pris.mall.fragment.view;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.framework.ui.recyclerview.LoadMoreFooterView;
import com.netease.framework.ui.recyclerview.LoadStatus;
import com.netease.framework.ui.recyclerview.RecyclerViewHelper;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.a.AdProvider;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.CenterMore;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.font.FontChangeListener;
import com.netease.pris.font.FontManager;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.fragments.RefreshableFragment;
import com.netease.pris.fragments.widgets.DiscoverAdvertiseHeadView;
import com.netease.pris.fragments.widgets.DiscoverBannerView;
import com.netease.pris.fragments.widgets.ItemChangeListener;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.adapter.CenterModuleAdapter;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BookStoreCategoryFragment extends RefreshableFragment implements FontChangeListener {

    /**
     * Kept from onCreateView because initViews inflates the content later, outside that call.
     */
    private LayoutInflater inflater;
    /**
     * Empty frame handed to the framework; initViews adds the inflated content to it, and
     * canResume does nothing while it is null.
     */
    private FrameLayout rootLayout;

    private View waitingView;
    View toastLayout;
    TextView updateText;

    private ViewStub noDataStub;
    /**
     * Stays null until the stub is inflated, because the stub's inflate listener is what sets it;
     * every use checks for null.
     */
    View noDataView;

    /**
     * Read from the arguments or from the saved state under the same keys.
     */
    CenterNode channelNode = null;
    CenterNode categoryNode = null;
    /**
     * Link to the next page, replaced by every notifyCenterMore callback; load-more only runs
     * while it has a non-empty URL.
     */
    CenterMore moreNode = null;

    RecyclerViewHelper recyclerView;
    private LinearLayoutManager layoutManager;

    CenterModuleAdapter adapter;

    LoadMoreFooterView loadMoreFooter;


    private Animation topInAnimation;
    Animation topOutAnimation;

    Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            toastLayout.setVisibility(View.GONE);
        }
    };

    private DividerItemDecoration dividerDecoration;

    /**
     * True from loadMorePage until the next accepted result; handleResult reads it to choose
     * between appending and replacing, and onLoadMore reads it so that a second page is not
     * queued.
     */
    boolean loadingMore;
    boolean needsReload;
    
    /**
     * Ids of tasks this fragment queued; a reply is handled only if its id is here.
     */
    final LinkedList<Integer> requestIds = new LinkedList<Integer>();

    /**
     * Stores both nodes under the keys that onCreateView and onSaveInstanceState also use.
     */
    public static BookStoreCategoryFragment newInstance(CenterNode channel, CenterNode category) {
        BookStoreCategoryFragment fragment = new BookStoreCategoryFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("extra_channel_node", channel);
        arguments.putParcelable("extra_category_node", category);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Starts at once only if the page is already visible; otherwise setUserVisibleHint calls
     * tryResume later, once viewCreated is set.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            tryResume();
        }
    }

    /**
     * Saved state takes precedence over the arguments, since it holds the same two keys. The
     * listeners registered here are removed in onDestroyView. The page is marked inactive until
     * canResume sets it active.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        Bundle config = null;
        if (savedInstanceState == null) {
            config = getArguments();
        } else {
            config = savedInstanceState;
        }
        channelNode = config.getParcelable("extra_channel_node");
        categoryNode = config.getParcelable("extra_category_node");

        PrisTaskManager.getInstance().addListener(dataListener);
        FontManager.getInstance().addListener(this);

        AdProvider.getAdCache(channelNode.getId(), categoryNode.getId(), 47);
        AdProvider.getAdItem(channelNode.getId(), categoryNode.getId(), 48);
        if (rootLayout == null) {
            rootLayout = new FrameLayout(getActivity());
        }
        setActive(false);
        viewCreated = true;
        return rootLayout;
    }

    /**
     * Set at the end of onCreateView; before that, a visibility hint only records the start time
     * and does not try to resume.
     */
    private boolean viewCreated = false;
    /**
     * Queues the first page before initViews runs, so loadMoreFooter is still null at that point
     * and the footer step in loadCategoryPage is skipped. Returns false without a root frame, so
     * nothing is built before onCreateView.
     */
    @Override
    public boolean canResume() {
        if (rootLayout == null) {
            return false;
        }
        loadCategoryPage();
        initViews();
        setActive(true);
        showLoading();
        return true;
    }

    /**
     * Inflates the content with no parent and attaches it to rootLayout at the end. Refreshable
     * categories get pull-to-refresh and no paging, and other categories get paging and no
     * pull-to-refresh.
     */
    private void initViews() {
        View view = inflater.inflate(R.layout.home_book_store_content_fragment_layout, null);
        waitingView = view.findViewById(R.id.waiting_view);
        toastLayout = view.findViewById(R.id.toast_layout);
        updateText = (TextView)view.findViewById(R.id.update_text_des);
        recyclerView = (RecyclerViewHelper)view.findViewById(R.id.book_store_info_list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        noDataStub = (ViewStub) view.findViewById(R.id.no_data);
        noDataStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                noDataView = inflated;
            }
        });
        // When a cell scrolls away and is recycled, its on-screen time is recorded before the
        // holder is reused.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                recordItemStay(holder.itemView);
            }
        });
        recyclerView.setOnRefreshListener(new RecyclerViewHelper.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategoryPage();
            }
        });
        recyclerView.setLoadMoreEnabled(!categoryNode.isRefreshable());

        recyclerView.setOnLoadMoreListener(new RecyclerViewHelper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pages only when a next link exists and no page is already loading; the footer's
                // retry button calls loadMorePage directly, without the loadingMore check.
                if ((moreNode != null) && !TextUtils.isEmpty(moreNode.getUrl()) && !loadingMore) {
                    loadMorePage();
                }
            }
        });
        recyclerView.setRefreshEnabled(categoryNode.isRefreshable());
        loadMoreFooter = (LoadMoreFooterView)recyclerView.getLoadMoreFooterView();
        if (loadMoreFooter != null) {
            loadMoreFooter.setOnRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMorePage();
                }
            });
        }
        // The divider comes from the skin manager so that it matches the current skin.
        Drawable dividerDrawable = SkinManager.getInstance(getContext())
                .getSkinDrawable(R.drawable.book_store_module_divider);
        dividerDecoration = new DividerItemDecoration(dividerDrawable);
        recyclerView.addItemDecoration(dividerDecoration);
        rootLayout.addView(view);
    }

    /**
     * Non-refreshable lists jump to the top at once. Refreshable lists post a smooth scroll, so it
     * runs after any pending layout.
     */
    @Override
    public void scrollToTop() {
        if (categoryNode == null || !categoryNode.isRefreshable()) {
            if (layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
        } else {
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(0);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the divider from the current skin drawable and swaps in a new adapter that holds
     * the same modules, so every item view is recreated. It then scrolls back to the old first
     * visible position: if item 5 was first on screen, the rebuilt list starts at 5. An adapter
     * exists only after renderModules, which runs after initViews, so layoutManager is set here.
     */
    @Override
    public void markFinished() {
        super.markFinished();
        if (recyclerView != null) {
            if (dividerDecoration != null) {
                recyclerView.removeItemDecoration(dividerDecoration);
            }
            Drawable dividerDrawable = SkinManager.getInstance(getContext())
                    .getSkinDrawable(R.drawable.book_store_module_divider);
            dividerDecoration = new DividerItemDecoration(dividerDrawable);
            recyclerView.addItemDecoration(dividerDecoration);
        }
        if (adapter != null) {
            int position = layoutManager.findFirstVisibleItemPosition();
            List<CenterModule> list = adapter.getModules();
            adapter = new CenterModuleAdapter(getActivity(), itemListener);
            adapter.setModules(list);
            recyclerView.setIAdapter(adapter);
            adapter.notifyDataSetChanged();
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Does nothing without a category URL. It hides the footer because the reply replaces the
     * whole list, and it records the id so that handleResult accepts the reply.
     */
    final void loadCategoryPage() {
        if ((categoryNode == null) || TextUtils.isEmpty(categoryNode.getUrl())) {
            return;
        }
        if (loadMoreFooter != null) {
            loadMoreFooter.setStatus(LoadStatus.GONE);
        }
        int reqId = PrisTaskManager.getInstance().queueCenterNodeTask(channelNode, categoryNode, categoryNode.getUrl(), categoryNode.isRefreshable());
        requestIds.add(reqId);
    }

    /**
     * Puts the footer into its loading state, records the id, sets loadingMore so the reply is
     * appended, and sends the more node's click event when it has one.
     */
    final void loadMorePage() {
        if ((moreNode == null) || TextUtils.isEmpty(moreNode.getUrl())) {
            return;
        }
        if (loadMoreFooter != null) {
            loadMoreFooter.setStatus(LoadStatus.LOADING);
        }
        int reqId =PrisTaskManager.getInstance().queueCenterNodePair(channelNode, categoryNode, moreNode.getUrl());
        requestIds.add(reqId);
        loadingMore = true;
        DAEvent de = moreNode.getDaClick();
        if (de != null) {
            EventTracker.trackEventRaw(de.getAction(), de.getCategory(), de.getLabel());
        }
    }

    private void loadPage(String url, int index) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int reqId = PrisTaskManager.getInstance().requestCenterNodePage(url, index);
        requestIds.add(reqId);
    }

    /**
     * Requires initViews to have run, since recyclerView and waitingView are used without null
     * checks.
     */
    final void showLoading() {
        recyclerView.setVisibility(View.GONE);
        waitingView.setVisibility(View.VISIBLE);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getSkinType() {
        return getActivity().getResources().getInteger(R.integer.discover_fragment_type);
    }
    
    /**
     * Uses the argument keys, so onCreateView reads either bundle in the same way.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelable("extra_channel_node", channelNode);
            outState.putParcelable("extra_category_node", categoryNode);
        }
    }


    /**
     * Registered in onCreateView, unregistered in onDestroyView and cleared in onDestroy.
     */
    private ResultHandler dataListener = new ResultHandler() {
        @Override
        public void notifyCenterMore(int taskId, List<JSONObject> data, CenterMore more, int nodeId, boolean append) {
            // The next page's link comes with each page of modules.
            moreNode = more;
            handleResult(taskId, 0, data);
        }

        @Override
        public void notifyCenterMoreFailed(int taskId, int errorCode, boolean append) {
            // Null data sends handleResult down its failure branch.
            handleResult(taskId, errorCode, null);
        }

        @SuppressWarnings("unchecked")
        void handleResult(int taskId, int errorCode, Object data) {
            if (!requestIds.contains(taskId)) {
                return;
            }
            // Removes by value through Integer.valueOf, since remove(int) would remove by index.
            requestIds.remove(Integer.valueOf(taskId));
            boolean result = (errorCode == 0) ? true : false;
            boolean append = loadingMore;
            loadingMore = false;
            if (result && (data instanceof List)) {
                renderModules((List<JSONObject>) data, append);
                return;
            }
            if (loadMoreFooter != null) {
                loadMoreFooter.setStatus(LoadStatus.GONE);
            }
            if (adapter == null) {
                showNoData();
            }
        }
    };

    /**
     * Creates the adapter only once. Appending adds the modules and refreshes the list. Replacing
     * clears the child views and detaches the adapter before resetting its nodes and data, then
     * attaches it again.
     */
    private void renderModules(List<JSONObject> dataList, boolean append) {
        if (adapter == null) {
            adapter = new CenterModuleAdapter(getActivity(), itemListener);
        }
        if (append) {
            adapter.appendModules(dataList);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.removeAllViews();

            recyclerView.setAdapter(null);
            adapter.setNodes(channelNode, categoryNode, dataList);
            recyclerView.setIAdapter(adapter);
        }
        showContent();
    }

    /**
     * A tap opens the item's target and reports it under the category name; the variant that takes
     * a position does nothing.
     */
    private final ItemChangeListener itemListener = new ItemChangeListener() {
        @Override
        public void onItemChanged(Object item) {
            CategoryRouter.openTarget(getActivity(), item);
            CategoryRouter.reportEvent(categoryNode.getName(), item);
        }

        @Override
        public void onItemChanged(Object item, int position) {
        }
    };


    /**
     * Inflates the stub the first time it is needed; ViewStub.inflate calls the inflate listener
     * before returning, so noDataView is set when the checks below run. Tapping the no-data view
     * shows the spinner and reloads the first page.
     */
    final void setNoDataVisible(boolean visible) {
        if ((noDataView == null) && (noDataStub != null)) {
            noDataStub.inflate();
        }
        if ((noDataView != null) && (!visible)) {
            noDataView.setVisibility(View.GONE);
            noDataView.setOnClickListener(null);
        }
        if ((noDataView != null) && visible) {
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookStoreCategoryFragment.this.showLoading();
                    loadCategoryPage();
                }
            });
        }
    }

    /**
     * Hides the spinner but leaves the list's visibility as it is.
     */
    final void showNoData() {
        waitingView.setVisibility(View.GONE);
        setNoDataVisible(true);
    }

    /**
     * Stays 0 until the page is first shown, so a hide before any show sends no duration event.
     */
    private long visibleStartTime;

    /**
     * On hide the duration is the time since the last show: shown at 10,000 ms and hidden at
     * 13,500 ms gives "3500". It is sent only when getCategoryCode does not return -1. Banners are
     * resumed or paused only while the page is active.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleStartTime = System.currentTimeMillis();
        } else if (categoryNode != null && channelNode != null && visibleStartTime > 0) {
            int tabType = getCategoryCode(categoryNode);
            long duration = System.currentTimeMillis() - visibleStartTime;
            if (tabType != -1) {
                EventTracker.trackPoint("", String.valueOf(tabType), String.valueOf(categoryNode.getPosition())
                        , channelNode.getName(), categoryNode.getId(), "", "", String.valueOf(duration));
            }
        }
        this.userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (mFinished) {
                refreshSkin();
            }
            if (viewCreated) {
                tryResume();
                if (mFinished) {
                    refreshSkin();
                }
            }
            if (isActive()) {
                resumeBanners();
            }
        } else {
            if (isActive()) {
                pauseBanners();
            }
        }
    }

    /**
     * Read by onResume to decide whether the skin needs refreshing.
     */
    boolean userVisible = false;

    /**
     * Maps the category name to a tab code, or returns -1 when no name matches.
     */
    private int getCategoryCode(CenterNode node) {
        if (node != null) {
            if ("".equals(node.getName())) {
                return 0;
            }
            if ("".equals(node.getName())) {
                return 1;
            }
            if ("".equals(node.getName())) {
                return 2;
            }
            if ("".equals(node.getName())) {
                return 3;
            }
            if ("".equals(node.getName()) ||
                    "".equals(node.getName())) {
                return 4;
            }

        }
        return -1;
    }

    /**
     * Subscribe id mapped to the first stay time recorded for it, in milliseconds.
     */
    private ConcurrentHashMap<String, Long> readTimes = new ConcurrentHashMap<String, Long>();

    /**
     * The cell's tag holds the time it became visible, set in resumeBanners; only a Long tag
     * counts. A tag of 20,000 read at 21,500 gives 1500 ms, which passes the one-second limit.
     */
    private void recordItemStay(View view) {
        if (view instanceof BookItemCell) {
            BookItemCell cell = (BookItemCell) view;
            Object tag = view.getTag();
            if (tag != null && tag instanceof Long) {
                long stayThis = System.currentTimeMillis() - ((Long) tag).longValue();
                if (stayThis > 1000) { // 停留时间超过1秒才记录下
                    Subscribe subscribe = cell.getSubscribe();
                    if (subscribe != null) {
                        String id = subscribe.getId();
                        if (!readTimes.containsKey(id)) { // 有则过
                            readTimes.put(id, stayThis);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only while the read timer is disabled. The map's text form, "{a=1, b=2}", loses its
     * braces and is appended with a comma to the stored exposure string. The map is cleared before
     * the string is written, and the upload is requested even when there was nothing new.
     */
    private void uploadReadTimes() {
        if(!ServiceFacade.getInstance().isReadTimerEnabled()){
            if (readTimes.size() > 0) {
                String d = readTimes.toString();
                readTimes.clear();
                d = d.substring(1, d.length() - 1).replaceAll("", "");
                String readtimequene = AppPrefs.getReadTasteExposure();
                if (TextUtils.isEmpty(readtimequene)) {
                    AppPrefs.setReadTasteExposure(d);
                } else {
                    AppPrefs.setReadTasteExposure(readtimequene + "," + d);
                }
            }
            PrisTaskManager.getInstance().uploadReadExposure();
        }
    }

    /**
     * Pauses the banners and countdowns among the attached children. For refreshable categories it
     * records the fully visible cells and then stores the times and uploads them. When no item is
     * fully visible both ends are -1, the loop visits only -1, and the null view it finds is
     * ignored.
     */
    public void pauseBanners() {
        if (recyclerView != null) {
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; ++i) {
                View view = recyclerView.getChildAt(i);
                if (view instanceof DiscoverBannerView) {
                    ((DiscoverBannerView) view).setPaused(true);
                } else if (view instanceof DiscoverAdvertiseHeadView) {
                    ((DiscoverAdvertiseHeadView) view).stopCountDown();
                }
            }
            if (categoryNode != null && categoryNode.isRefreshable()) {
                if (layoutManager != null) {
                    int start = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int end = layoutManager.findLastCompletelyVisibleItemPosition();
                    for (int i = start; i <= end; ++i) {
                        View child = layoutManager.findViewByPosition(i);
                        recordItemStay(child);
                    }
                }
                uploadReadTimes();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            if (mFinished) {
                refreshSkin();
            }
        }
    }

    /**
     * Restarts the banners and countdowns, then stamps each at least partly visible book cell with
     * the current time as its tag; recordItemStay later measures the stay from that time.
     */
    public void resumeBanners() {
        if (recyclerView != null) {
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; ++i) {
                View view = recyclerView.getChildAt(i);
                if (view instanceof DiscoverBannerView) {
                    ((DiscoverBannerView) view).setPaused(false);
                } else if (view instanceof DiscoverAdvertiseHeadView) {
                    ((DiscoverAdvertiseHeadView) view).resumeCountDown();
                }
            }
            if (layoutManager != null) {
                if (categoryNode != null && categoryNode.isRefreshable()) {
                    int start = layoutManager.findFirstVisibleItemPosition();
                    int end = layoutManager.findLastVisibleItemPosition();
                    for (int i = start; i <= end; ++i) {
                        View view = layoutManager.findViewByPosition(i);
                        if (view instanceof BookItemCell) {
                            view.setTag(System.currentTimeMillis());
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the listeners added in onCreateView and detaches the adapter from the list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PrisTaskManager.getInstance().removeListener(dataListener);
        FontManager.getInstance().removeListener(this);
        releaseRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dataListener = null;
    }

    /**
     * The view removal is wrapped in a catch, so a failure there still lets the adapter be
     * detached.
     */
    private void releaseRecyclerView() {
        if(recyclerView != null){
            try {
                recyclerView.removeAllViewsInLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onFontChanged(boolean isBigFont) {

    }

    @TargetApi(11)
    final void fixLayoutOnOldApi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            return;
        }
        toastLayout.post(new Runnable() {
            @Override
            public void run() {
                toastLayout.requestLayout();
            }
        });
    }

    /**
     * The animation is loaded once and reused. Its start makes the toast visible, and any earlier
     * animation is cleared before it runs again.
     */
    final void startTopInAnimation() {
        if (topInAnimation == null) {
            topInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_in);
            topInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    toastLayout.setVisibility(View.VISIBLE);
                }

                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        toastLayout.clearAnimation();
        if (topInAnimation != null) {
            toastLayout.setAnimation(topInAnimation);
            topInAnimation.start();
        }
    }
}
