/*
 * Shows the articles of one Subscribe in a pull-to-refresh list, picking the list view and row
 * adapter from the subscribe's entry format and whether it is a special topic. A background
 * CursorLoadThread reads local articles from TmpArticleStore. AdapterBindTask then wraps the
 * cursor adapter in a SectionedListAdapter under the key "list" via the handler. Network refreshes
 * and page loads go through requestData, which records each task id in requestIds;
 * SubscribeEventListener, registered in onCreate and removed in onDestroy, acts only on results
 * for ids in that list and then requeries or rebinds through loadContent. The refreshing flag,
 * nextPageUrl and lastRefreshTime together gate loadMore so only one page request runs at a time.
 */
package com.netease.pris.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.b.subscribe.GifViewUtils;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.image.video.VideoCacheManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.ArticleContentActivity;
import com.netease.pris.activity.adapter.ArticleGridAdapter;
import com.netease.pris.activity.adapter.CollectionCursorAdapter;
import com.netease.pris.activity.adapter.ImageTextListAdapter;
import com.netease.pris.activity.adapter.MblogListAdapter;
import com.netease.pris.activity.adapter.NewsCursorAdapter;
import com.netease.pris.activity.adapter.NewsListAdapter;
import com.netease.pris.activity.adapter.RefreshCursorAdapter;
import com.netease.pris.activity.adapter.SectionedListAdapter;
import com.netease.pris.activity.adapter.TextListAdapter;
import com.netease.pris.activity.view.ItemClickListener;
import com.netease.pris.activity.view.GridItemClickListener;
import com.netease.pris.activity.view.OnToggleListener;
import com.netease.pris.activity.view.RefreshableListView;
import com.netease.pris.activity.view.SelectedRefreshableListView;
import com.netease.pris.activity.view.SpecialTopicBanner;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.AtomFeed;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.ImageInfo;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.OfflineStore;
import com.netease.pris.cache.TmpArticleStore;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.NetworkUtils;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;

import java.util.LinkedList;

/**
 * 封装并显示一个Subscribe的内容列表
 */
@SuppressLint("NewApi")
public class SubscribeFragment extends RefreshableFragment implements View.OnClickListener, ItemClickListener, GridItemClickListener {

    public static final String TAG = SubscribeFragment.class.getSimpleName();

    Menu optionsMenu = null;

    /**
     * True while a first-page refresh or a page request is in flight; loadMore, the scroll
     * listener's page trigger and openArticle do nothing while it is set, and the result and error
     * callbacks clear it.
     */
    boolean refreshing = false;

    /**
     * Set by onActivityResult and consumed once by onResume, which then scrolls to the saved
     * position if that row is off screen.
     */
    private boolean hasPendingResult = false;

    /**
     * Set when an article is opened, so that onResume requeries the "list" cursor once when the
     * fragment comes back.
     */
    private boolean cursorNeedsRequery = false;

    /**
     * Handed to bindAdapter by initViews; when true the list skips refreshIfStale and loads local
     * content straight away.
     */
    private boolean needsReload = false;

    /**
     * Id of the most recently queued task; requestData copies it into requestIds.
     */
    private int requestId = 0;

    /**
     * Row to restore after a rebind; written by onActivityResult, loadContent and resetAndReload,
     * and read through getSavedPosition, which turns negatives into 0.
     */
    private int scrollPosition = 0;

    /**
     * elapsedRealtime of the last page request, or of a cache-completed result with a next link;
     * loadMore waits at least 1500 ms after it.
     */
    long lastRefreshTime = 0;

    String feedLink = null;

    /**
     * Link of the next page used by loadMore and the retry button; null means no further page is
     * known. It is also passed to the article screen.
     */
    String nextPageUrl = null;

    /**
     * Date pattern text used to format the pull-to-refresh completion label.
     */
    String refreshHintText = null;

    /**
     * Template parameter handed to the article screen; filled from a network feed or, for offline
     * subscribes, from the offline info.
     */
    String templateParam = null;

    /**
     * Article id returned by onActivityResult; computeTargetPosition searches the adapter for it,
     * and openArticle clears it when a different article is opened.
     */
    private String lastArticleId = null;

    /**
     * Companion of lastArticleId, -1 when unknown; passed back to the article screen on the next
     * open.
     */
    private int lastArticlePos = -1;

    /**
     * First visible row saved by onPause, -1 when none; bindAdapter skips the loading placeholder
     * when it is set, and loadContent with autoScroll moves a positive value into scrollPosition
     * and resets it.
     */
    private int savedFirstVisible = -1;

    /**
     * Current background cursor query; interrupted and dropped in onDestroy.
     */
    private Thread loadThread;

    private View topLayout;

    Context context = null;

    Subscribe subscribe = null;

    /**
     * Task ids this fragment still waits for; result callbacks ignore ids not in it, so results
     * for other listeners of PrisTaskManager leave this list alone.
     */
    LinkedList<Integer> requestIds = new LinkedList<>();

    /**
     * setupListAndFooter creates only one of listView and specialListView, chosen by
     * isSpecialTopic; the other stays null, which is why most methods check both.
     */
    SelectedRefreshableListView listView = null;

    /**
     * List used when the subscribe is a special topic; it can also hold the "specialBanner"
     * section.
     */
    RefreshableListView specialListView = null;

    /**
     * Sectioned adapter holding the cursor adapter under "list" and optionally the banner under
     * "specialBanner". It is null until AdapterBindTask runs and again after resetAndReload, and
     * that null is what makes loadContent start a new CursorLoadThread.
     */
    SectionedListAdapter listAdapter = null;

    /**
     * Cursor produced by CursorLoadThread; the observer is registered on it, and it is closed in
     * onDestroy.
     */
    Cursor cursor = null;

    /**
     * Carries AdapterBindTask from the load thread; onDestroy clears and nulls it so a late thread
     * posts nothing.
     */
    Handler handler = new Handler();

    /**
     * Computed once in onCreate as "not on Wi-Fi" and passed to several row adapters through
     * setLoading.
     */
    boolean noNetwork = false;

    private boolean userVisible = false;

    /**
     * Set through setAutoRefresh; refreshIfStale consumes it and triggers a refresh only if the
     * subscribe was last refreshed 1,800,000 ms (30 minutes) or more ago.
     */
    boolean autoRefreshPending = false;

    /**
     * Whichever of listView or specialListView exists, for code that only needs styling or
     * visibility.
     */
    ListView currentListView = null;

    /**
     * Set by refreshList and read then cleared by the header toggle listeners, which pass it to
     * refreshFromNetwork as its toTop argument.
     */
    boolean pendingRefreshFlag = false;

    /**
     * Observer registered on the loaded cursor; CursorLoadThread skips registration and binding
     * once onDestroy has nulled it.
     */
    ContentObserver cursorObserver = new CursorChangeObserver(new Handler());

    private AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler();

    private AbsListView.OnScrollListener scrollListener = new ListScrollListener();

    ResultHandler subscribeListener = new SubscribeEventListener();

    /**
     * Takes the Subscribe out of the feed argument; its alternate link becomes feedLink, the URL
     * used for first-page requests.
     */
    private void bindFeed(Feed feed) {
        subscribe = feed.getSubscribe();
        feedLink = subscribe.getLink_Alernate();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        autoRefreshPending = autoRefresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Evaluated once, so a later change to Wi-Fi does not update the loading flag given to
        // adapters.
        noNetwork = !DeviceUtils.isWifi();
        context = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            // The feed argument is a precondition: subscribe is dereferenced without null checks
            // during view setup.
            bindFeed((Feed) args.getParcelable("feed"));
        }
        // Registered before any request is queued so that results for ids in requestIds reach this
        // fragment; onDestroy removes it first.
        PrisTaskManager.getInstance().addListener(subscribeListener);
        refreshHintText = getString(R.string.yy_mm_dd_hh_mm_refresh_text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new FrameLayout is built on every call, so initViews finds it empty and inflates the
        // layout and adapter again.
        layoutInflater = inflater;
        rootFrame = new FrameLayout(context);
        initViews();
        return rootFrame;
    }

    private void initViews() {
        // The child-count check prevents inflating the layout twice into the same frame.
        if (rootFrame.getChildCount() == 0) {
            layoutInflater.inflate(R.layout.home_subscribe_layout, rootFrame);
            initContent();
            // refresh adapter
            bindAdapter(needsReload);
        }
    }

    /**
     * Looks up ids inside the inflated layout only, not the whole activity.
     */
    private View findView(int id) {
        return rootFrame.findViewById(id);
    }

    View listContainer;

    View footView;

    LinearLayout footLinearProgress;

    private ProgressBar footProgress;

    private TextView footText;

    Button switchBatchButton;

    View footLinearNet;

    private Button footNetButton;

    View emptyView;

    ViewStub offlineMoreStub;

    private ViewStub noDataStub;

    private View noDataView;

    SpecialTopicBanner specialTopicBanner;

    LayoutInflater layoutInflater;

    FrameLayout rootFrame;

    /**
     * Order matters: the list and footer must exist before applyTopicStyle styles footView and
     * footText, and bindListeners attaches to whichever list was created.
     */
    private void initContent() {
        setupListAndFooter();
        applyTopicStyle(subscribe);
        bindListeners();
    }

    private void setupNormalList() {
        // Offline subscribes ask the list to intercept touches.
        if (subscribe.isFromOffline()) {
            listView.setNeedInterceptTouch(true);
        }
        // setup listview
        listView.showHeader();
        // Pulling the header calls this: online subscribes fetch the first page with the pending
        // toTop flag, offline ones end the refresh animation at once. The flag is cleared
        // afterwards so a later manual pull passes false.
        listView.setOnUpdateTask(new OnToggleListener() {
            @Override
            public void onToggled(boolean refreshing) {
                if (!subscribe.isFromOffline()) {
                    refreshFromNetwork(pendingRefreshFlag);
                    if (subscribe != null && refreshing) {
                        EventTracker.trackPoint("", new String[] {});
                    }
                    ActionTracker.logEvent(4176, subscribe != null ? subscribe.getId() : null);
                } else {
                    listView.onRefreshComplete(null);
                }
                pendingRefreshFlag = false;
            }
        });
    }

    private void setupSpecialList() {
        specialListView.showHeader();
        // Same toggle handling as the normal list, without the extra EventTracker point.
        specialListView.setOnUpdateTask(new OnToggleListener() {
            @Override
            public void onToggled(boolean refreshing) {
                if (!subscribe.isFromOffline()) {
                    refreshFromNetwork(pendingRefreshFlag);
                    ActionTracker.logEvent(4176, subscribe != null ? subscribe.getId() : null);
                } else {
                    specialListView.onRefreshComplete(null);
                }
                pendingRefreshFlag = false;
            }
        });
    }

    private void setupListAndFooter() {
        emptyView = findView(R.id.empty);
        listContainer = findView(R.id.listcontainer);
        // Both stubs inflate a list with id subs_source, so the lookup by that id returns
        // whichever list was just inflated.
        if (!subscribe.isSpecialTopic()) {
            ViewStub normalListStub = (ViewStub) findView(R.id.normal_list_layout);
            normalListStub.inflate();
            listView = (SelectedRefreshableListView) findView(R.id.subs_source);

            setupNormalList();
            currentListView = listView;
        } else {
            ViewStub specialListStub = (ViewStub) findView(R.id.special_list_layout);
            specialListStub.inflate();
            specialListView = (RefreshableListView) findView(R.id.subs_source);
            setupSpecialList();
            currentListView = specialListView;
        }
        // Dividers are removed here and again in refreshListViews when the skin changes.
        currentListView.setDivider(null);
        currentListView.setDividerHeight(0);
        currentListView.setFooterDividersEnabled(false);
        currentListView.setBackgroundColor(SkinManager.getInstance(context).getSkinColor(R.color.color_f2f2f2));

        currentListView.setFooterDividersEnabled(false);
        // setup footer

        footView = LayoutInflater.from(context).inflate(R.layout.foot_loading, null);
        // For format 16384 the switch button starts hidden and gets this fragment as click
        // handler; the scroll listener later shows it when the list has rows, and onClick routes
        // it to resetAndReload.
        switchBatchButton = (Button) footView.findViewById(R.id.switch_batch);
        if (subscribe.getEntryStatus_Format() == 16384) {
            switchBatchButton.setVisibility(View.GONE);
            switchBatchButton.setOnClickListener(this);
        }
        // Offline subscribes get an extra footer section from this stub, which the scroll listener
        // shows at the end of the list.
        if (subscribe.isFromOffline()) {
            offlineMoreStub = (ViewStub) footView.findViewById(R.id.offline_more_layout);
            offlineMoreStub.inflate();
        }
        footLinearProgress = (LinearLayout) footView.findViewById(R.id.foot_linear_progress);
        footProgress = (ProgressBar) footView.findViewById(R.id.foot_progress);
        footText = (TextView) footView.findViewById(R.id.foot_text);
        footLinearNet = footView.findViewById(R.id.foot_linear_net);
        footNetButton = (Button) footView.findViewById(R.id.foot_net_btn);
        // Offline footers are added as not selectable, so a tap on them does not produce an item
        // click; online footers use the default addFooterView.
        if (subscribe.isFromOffline()) {
            if (subscribe.isSpecialTopic()) {
                specialListView.addFooterView(footView, null, false);
            } else {
                listView.addFooterView(footView, null, false);
            }
        } else {
            if (subscribe.isSpecialTopic()) {
                specialListView.addFooterView(footView);
            } else {
                listView.addFooterView(footView);
            }
        }
        emptyView = findView(R.id.empty);
        topLayout = findView(R.id.top_layout);
        // The no-data view stays a stub until showNoData first needs it.
        noDataStub = (ViewStub) findView(R.id.no_data);
    }

    /**
     * Inflates the no-data stub the first time it is needed; tapping that view hides it, shows the
     * empty view and re-requests the first page from feedLink.
     */
    public void showNoData(boolean isShow) {
        if (noDataView == null) {
            noDataView = noDataStub.inflate();
            noDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNoData(false);
                    emptyView.setVisibility(View.VISIBLE);
                    // Action 901 queues a first-page request and records its id, so the result
                    // reaches notifyAtomResult.
                    requestData(901, null, feedLink, null, false, false);

                }
            });
        }
        // The check guards against inflate failing to produce a view.
        if (noDataView != null) {
            if (isShow) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only format 2048 changes the style here: a different empty image, footer background and text
     * colour, and a skin colour for the list container; every other format keeps the layout's
     * defaults.
     */
    private void applyTopicStyle(Subscribe subscribe) {
        if (subscribe != null) {
            switch (subscribe.getEntryStatus_Format()) {
                case 2048:
                    ImageView emptyImage = (ImageView) findView(R.id.empty_image);
                    emptyImage.setImageResource(R.drawable.content_null_logo_black);
                    footView.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_footview_list_background_selector));
                    int color = SkinManager.getInstance(context).getSkinColor(R.color.subsource_video_bg_color);
                    footText.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.video_foot_view_text_color));
                    listContainer.setBackgroundColor(color);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts loading the list. A forced reload shows a LoadingAdapter placeholder and loads local
     * data directly; an online subscribe goes through refreshIfStale; an offline subscribe shows
     * the placeholder and loads local data.
     */
    private void bindAdapter(boolean forceReload) {
        if (forceReload) {
            if (listView != null) {
                listView.setAdapter(new LoadingAdapter(this));
            }
            if (specialListView != null) {
                specialListView.setAdapter(new LoadingAdapter(this));
            }
            emptyView.setVisibility(View.GONE);
            loadContent(false, null, false);
        } else {
            if (!subscribe.isFromOffline()) {
                // The placeholder is only set when onPause has saved no position, so a list that
                // is coming back from a pause does not flash it.
                if (savedFirstVisible == -1) {
                    if (listView != null) {
                        listView.setAdapter(new LoadingAdapter(this));
                    }
                    if (specialListView != null) {
                        specialListView.setAdapter(new LoadingAdapter(this));
                    }
                }
                // refreshIfStale chooses between a plain local load and a load followed by a
                // network refresh.
                refreshIfStale(true);
            } else {
                if (listView != null) {
                    listView.setAdapter(new LoadingAdapter(this));
                }
                if (specialListView != null) {
                    specialListView.setAdapter(new LoadingAdapter(this));
                }
                loadContent(false, null, false);
            }
        }
    }

    /**
     * Only listView is checked. Example: with rows 3 to 9 visible, index 12 gives true and index 5
     * gives false.
     */
    private boolean isPositionOffScreen(int index) {
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos = listView.getLastVisiblePosition();
        return (index < firstPos || index > lastPos);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mFinished comes from the parent class; when set, the list styling is reapplied once and
        // the flag is cleared.
        if (mFinished) {
            mFinished = false;
            refreshListViews();
        }
        try {
            // An article was opened, so the cursor is requeried once to show changes made while
            // the article screen was open.
            if (cursorNeedsRequery) {
                cursorNeedsRequery = false;
                if (listAdapter != null) {
                    ((RefreshCursorAdapter) listAdapter.setAdapterActive("list", 0)).getCursor().requery();
                }
            }

            // Without a result from onActivityResult there is nothing to scroll to, and the method
            // returns before the video cache resume below.
            if (!hasPendingResult) {
                return;
            }
            hasPendingResult = false;
            int type = subscribe.getEntryStatus_Format();
            int position = getSavedPosition();
            // Scrolling happens only when the saved row is not already visible, and it is posted
            // so it runs after the current layout pass.
            boolean offScreen = isPositionOffScreen(position);
            if (listView != null && offScreen) {
                listView.post(new ScrollToPositionTask(position));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Lets the video cache resume against the current list and adapter once the fragment is
        // back in front.
        VideoCacheManager.getInstance().resume(listView, listAdapter);
    }

    @Override
    public void onPause() {
        // The first visible row is only recorded while the normal list is visible; specialListView
        // positions are not saved.
        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            savedFirstVisible = listView.getFirstVisiblePosition();
        }
        // With a position above 0 the next page link and that position are recorded for the
        // subscribe; otherwise the entry is recorded with no link and -1.
        if (savedFirstVisible > 0) {
            PrisApp.getInstance().recordEntry(subscribe, nextPageUrl, savedFirstVisible);
        } else {
            PrisApp.getInstance().recordEntry(subscribe, null, -1);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removing the listener first stops task callbacks from reaching fields that are nulled
        // below.
        PrisTaskManager.getInstance().removeListener(subscribeListener);

        com.netease.pris.a.AdProvider.prefetchSubscribe(subscribe, 2);
        if (specialTopicBanner != null) {
            specialTopicBanner.release();
        }

        // Interrupting the thread does not cancel a query already running, but the handler is
        // nulled below so such a thread posts nothing.
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }

        // Dropping all queued callbacks prevents a pending AdapterBindTask from touching views
        // after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (listView != null) {
            GifViewUtils.stopGifAnimations(listView);
            listView.setOnScrollListener(null);
            listView.setOnUpdateTask(null);
            System.gc();
        }
        if (specialListView != null) {
            GifViewUtils.stopGifAnimations(specialListView);
            specialListView.setOnScrollListener(null);
            specialListView.setOnUpdateTask(null);
        }
        if (subscribeListener != null) {
            subscribeListener.clear();
        }
        if (footProgress != null) {
            footProgress.setVisibility(View.GONE);
        }
        if (requestIds != null) {
            requestIds.clear();
        }
        // The observer is unregistered before the adapter is released and its cursor detached, so
        // no change callback arrives on a half-torn-down adapter.
        if (listAdapter != null) {
            RefreshCursorAdapter c = (RefreshCursorAdapter) listAdapter.setAdapterActive("list", 0);
            if (c != null) {
                c.getCursor().unregisterContentObserver(cursorObserver);
                c.release();
                c.changeCursor(null);
            }
            listAdapter.clear();
        }
        // The fragment's own reference to the same cursor is unregistered and closed here as well.
        if (cursor != null) {
            cursor.unregisterContentObserver(cursorObserver);
            cursor.close();
            cursor = null;
        }
        // A null observer makes a still-running CursorLoadThread skip registration and binding.
        cursorObserver = null;
        ToastUtils.cancelToasts();

        // References are dropped so the destroyed fragment no longer holds views, adapters or the
        // subscribe.
        subscribeListener = null;
        requestIds = null;
        listAdapter = null;
        scrollListener = null;
        itemClickListener = null;
        listView = null;
        footText = null;
        nextPageUrl = null;
        subscribe = null;
        footView = null;
        footLinearProgress = null;
        footLinearNet = null;
        footNetButton = null;
        listContainer = null;
        emptyView = null;
        refreshHintText = null;
        context = null;
        super.onDestroy();
    }

    /**
     * Reapplies entry-format colours and divider settings to whichever list exists and redraws the
     * rows.
     */
    private void refreshListViews() {
        // re-style the container views
        if (listContainer != null) {
            // applyEntryStyle touches footView, footText and topLayout, so it only runs once the
            // views exist, which a non-null listContainer indicates.
            applyEntryStyle(subscribe);
        }
        if (listView != null) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
            // A cache colour hint of 0 makes the list draw its rows against the new background
            // while scrolling.
            listView.setCacheColorHint(0);
            listView.invalidate();
        }
        if (specialListView != null) {
            specialListView.setDivider(null);
            specialListView.setDividerHeight(0);
            specialListView.setCacheColorHint(0);
            specialListView.invalidate();
        }
        // re-render views
        if (listAdapter != null) {
            // Forces every visible row to rebind with the new skin colours.
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshSkin() {
        super.refreshSkin();
        if (mFinished) {
            mFinished = false;
            refreshListViews();
        }
    }

    /**
     * Maps a position returned by the article screen to a row in the list. The format first scales
     * the article index to a row, then a forward search for lastArticleId may override it, and
     * finally section and header rows are added.
     */
    private int computeTargetPosition(int position) {
        int adjPosition = position;
        // Negative positions are clamped to 0 for every format except 512, which assigns the raw
        // value again in its case.
        if (adjPosition < 0) {
            adjPosition = 0;
        }
        switch (subscribe.getEntryStatus_Format()) {
            case 512:
                adjPosition = position;
                break;

            // Two articles per row: position 7 becomes row 3.
            case 2048:
                adjPosition = position / 2;
                break;

            // The first item has a row of its own and the rest are paired: position 5 gives (5 -
            // 1) / 2 + 1 = 3, position 1 gives 1, position 0 stays 0.
            case 36864:
                if (adjPosition <= 0) {
                    adjPosition = 0;
                } else {
                    adjPosition = (adjPosition - 1) / 2 + 1;
                }
                break;

            // Ten items per row plus one leading row: position 25 gives (25 + 10) / 10 = 3, and
            // position 0 gives 1.
            case 20480:
                adjPosition = (adjPosition + 10) / 10;
                break;
        }
        // figure out the true position to select.
        ListAdapter adapter = null;
        // When both lists exist the special list's adapter wins; in practice only one of them is
        // created.
        if (listView != null) {
            adapter = listView.getAdapter();
        }
        if (specialListView != null) {
            adapter = specialListView.getAdapter();
        }
        // Scans forward from the computed row for the last opened article's id; on a match that
        // index replaces the computed row, otherwise the computed row is kept.
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = adjPosition; i < count; i++) {
                Article article = (Article) adapter.getItem(i);
                if (article != null) {
                    String newId = article.getId();
                    if (newId != null && lastArticleId != null && newId.equals(lastArticleId)) {
                        adjPosition = i;
                        break;
                    }
                }
            }
        }
        // Each "header" or "specialBanner" section in the sectioned adapter occupies one row
        // before the articles.
        if (listAdapter != null) {
            adjPosition += (listAdapter.hasAdapter("header") ? 1 : 0) + (listAdapter.hasAdapter("specialBanner") ? 1 : 0);
        }
        // Header views of the ListView add their count on top, giving the index that setSelection
        // expects.
        if (adapter instanceof HeaderViewListAdapter) {
            adjPosition += ((HeaderViewListAdapter) adapter).getHeadersCount();
        }
        return adjPosition;
    }

    /**
     * Negative stored positions are treated as the top of the list.
     */
    final int getSavedPosition() {
        if (scrollPosition >= 0) {
            return scrollPosition;
        } else {
            return 0;
        }
    }

    /**
     * Formats 512 and 2048 return true; bindListeners then skips the row click listener, and their
     * ArticleGridAdapter receives this fragment as a listener when it is built.
     */
    private boolean isVideoOrAlbum(Subscribe subscribe) {
        switch (subscribe.getEntryStatus_Format()) {
            case 512:
            case 2048:
                return true;
            default:
                return false;
        }
    }

    /**
     * Reapplies format colours when the skin changes. Format 2048 uses the selector drawable on
     * footer and top layout, format 512 one skin colour on footer, container and top layout, and
     * all other formats use the default footer colours.
     */
    private void applyEntryStyle(Subscribe sub) {
        currentListView.setBackgroundColor(SkinManager.getInstance(context).getSkinColor(R.color.color_f2f2f2));
        switch (sub.getEntryStatus_Format()) {
            case 2048:
                footView.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_footview_list_background_selector));
                footText.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.video_foot_view_text_color));
                topLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_footview_list_background_selector));
                break;
            case 512:
                int color = SkinManager.getInstance(context).getSkinColor(R.color.subsource_album_bg_color);
                footView.setBackgroundColor(color);
                listContainer.setBackgroundColor(color);
                topLayout.setBackgroundColor(color);
                break;
            default:
                footText.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.foot_view_text_color));
                footView.setBackgroundColor(SkinManager.getInstance(context).getSkinColor(R.color.foot_view_bg_color));
                break;
        }
    }

    /**
     * Runs the local article query off the caller's thread and then posts AdapterBindTask through
     * the handler to build the adapters.
     */
    class CursorLoadThread extends Thread {
        /**
         * Feed from a network result, or null when only local data is loaded; AdapterBindTask
         * takes the banner image and titles of special topics from it.
         */
        final AtomFeed feedResponse;

        /**
         * When true, AdapterBindTask starts a list refresh after binding, for online subscribes
         * only.
         */
        final boolean showRefresh;

        CursorLoadThread(AtomFeed bindedFeed, boolean needsRefresh) {
            this.feedResponse = bindedFeed;
            this.showRefresh = needsRefresh;
        }

        @Override
        public void run() {
            // A null cursor ends the thread without binding anything, so the placeholder adapter
            // stays on screen.
            Cursor cursor = TmpArticleStore.queryArticlesForSubscribe(context, subscribe);
            if (cursor != null) {
                // The field is assigned here and read by AdapterBindTask after the post.
                SubscribeFragment.this.cursor = cursor;
                // A null observer means onDestroy already ran, so nothing is registered or posted.
                if (cursorObserver != null) {
                    SubscribeFragment.this.cursor.registerContentObserver(cursorObserver);
                    // Offline special topics read their template parameter from the offline info
                    // file; other offline subscribes carry it themselves. Online subscribes get it
                    // from the network result instead.
                    if (subscribe.isFromOffline() == true) {
                        if (subscribe.isSpecialTopic()) {
                            // 如果是专题子栏目 需要从offline info文件中获取template_id
                            Subscribe sub = OfflineStore.loadOfflineInfo(subscribe);
                            if (sub != null) {
                                templateParam = sub.getTmplateParam();
                            }
                        } else {
                            templateParam = subscribe.getTmplateParam();
                        }
                    }
                    // handler is null after onDestroy, so a thread that outlives the fragment
                    // posts nothing.
                    if (handler != null) {
                        handler.post(new AdapterBindTask(CursorLoadThread.this));
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh SectionedListAdapter around the loaded cursor, chooses the row adapter by
     * entry format, attaches it to the right list and restores the saved position.
     */
    private class AdapterBindTask implements Runnable {
        final CursorLoadThread loadThread;

        AdapterBindTask(CursorLoadThread thread) {
            loadThread = thread;
        }

        @Override
        public void run() {
            // An empty cursor shows the no-data view, but the adapter is still bound so later data
            // can appear.
            if (cursor != null && cursor.getCount() == 0) {
                showNoData(true);
            }
            // A new sectioned adapter replaces any previous one; loadContent only starts this path
            // when listAdapter is null.
            listAdapter = new SectionedListAdapter();
            if (subscribe != null) {
                // Each branch puts its cursor adapter under "list", activates it, attaches the
                // sectioned adapter to listView, makes the list visible and selects
                // getSavedPosition.
                switch (subscribe.getEntryStatus_Format()) {
                    case 1024:
                        MblogListAdapter mListAdapter = new MblogListAdapter(context, cursor, true);
                        listAdapter.addAdapter("list", mListAdapter);
                        listAdapter.setAdapterActive("list", 0);
                        listView.setAdapter(listAdapter);
                        listContainer.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setSelection(getSavedPosition());
                        break;
                    case 2048:
                        ArticleGridAdapter vAdapter = new ArticleGridAdapter(context, cursor, true, 2, SubscribeFragment.this);
                        listAdapter.addAdapter("list", vAdapter);
                        listAdapter.setAdapterActive("list", 0);
                        listView.setAdapter(listAdapter);
                        listContainer.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setSelection(getSavedPosition());
                        break;
                    case 36864:
                        ImageTextListAdapter mImageTextAdapter = new ImageTextListAdapter(context, cursor, true, 2, SubscribeFragment.this);
                        listAdapter.addAdapter("list", mImageTextAdapter);
                        listAdapter.setAdapterActive("list", 0);
                        listView.setAdapter(listAdapter);
                        listContainer.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        // The image-text adapter is notified right after attaching, before the
                        // saved row is selected.
                        mImageTextAdapter.notifyDataSetChanged();
                        listView.setSelection(getSavedPosition());
                        break;
                    case 512:
                        ArticleGridAdapter grAdapter = new ArticleGridAdapter(context, cursor, true, 2,
                                SubscribeFragment.this);
                        listAdapter.addAdapter("list", grAdapter);
                        listAdapter.setAdapterActive("list", 0);
                        listView.setAdapter(listAdapter);
                        listContainer.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setSelection(getSavedPosition());
                        break;
                    case 4096:
                        RefreshCursorAdapter lAdapter = new NewsListAdapter(context, cursor, true);
                        // Some adapters get the no-network flag computed in onCreate through
                        // setLoading.
                        lAdapter.setLoading(noNetwork);
                        listAdapter.addAdapter("list", lAdapter);
                        listAdapter.setAdapterActive("list", 0);
                        listView.setAdapter(listAdapter);
                        listContainer.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setSelection(getSavedPosition());
                        break;
                    case 12288:
                        RefreshCursorAdapter tAdapter = new TextListAdapter(context, cursor, true);
                        tAdapter.setLoading(noNetwork);
                        listAdapter.addAdapter("list", tAdapter);
                        listAdapter.setAdapterActive("list", 0);
                        listView.setAdapter(listAdapter);
                        listContainer.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setSelection(getSavedPosition());
                        break;
                    case 20480:
                        RefreshCursorAdapter cAdapter = new CollectionCursorAdapter(context, cursor, true, SubscribeFragment.this);
                        listAdapter.addAdapter("list", cAdapter);
                        listAdapter.setAdapterActive("list", 0);
                        listView.setAdapter(listAdapter);
                        listContainer.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setSelection(getSavedPosition());
                        break;
                    case 16384:
                        RefreshCursorAdapter niAdapter = new NewsCursorAdapter(context, cursor, true);
                        niAdapter.setLoading(noNetwork);
                        // resetAndReload removes the footer, so it is added back here before the
                        // adapter is set if the list has none.
                        if (listView.getFooterViewsCount() <= 0) {
                            LinearLayout footLayout = (LinearLayout) footView;
                            listView.addFooterView(footView);
                        }
                        listAdapter.addAdapter("list", niAdapter);
                        listAdapter.setAdapterActive("list", 0);
                        listView.setAdapter(listAdapter);
                        listContainer.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setSelection(getSavedPosition());
                        break;
                    default:
                        // Formats without a case of their own use NewsListAdapter; special topics
                        // take the special list and may get a banner section.
                        RefreshCursorAdapter adapter = new NewsListAdapter(context, cursor, true);
                        adapter.setLoading(noNetwork);
                        if (subscribe.isSpecialTopic()) {
                            // The banner image comes from the offline info when offline, otherwise
                            // from the network feed, whose title and subtitle are also copied onto
                            // the subscribe.
                            ImageInfo topicBannerInfo = null;
                            // 离线
                            if (subscribe.isFromOffline()) {
                                // 取offline info文件中的背景图片信息
                                topicBannerInfo = subscribe.getBannerImageInfo();
                            } else if (this.loadThread.feedResponse != null) {
                                // 取专题顶部banner拉下来的背景图
                                topicBannerInfo = this.loadThread.feedResponse.getBackgroundImage();
                                // 取下来的专题子栏目信息可以作为缓存来使用
                                subscribe.setTitle(this.loadThread.feedResponse.getTitleText());
                                subscribe.setContent(this.loadThread.feedResponse.getSubtitleText());
                            }

                            // The banner is inflated only when there is an image or a non-empty
                            // title or subtitle to show.
                            if (topicBannerInfo != null || !TextUtils.isEmpty(subscribe.getContent()) || !TextUtils.isEmpty(subscribe.getTitle())) {
                                specialTopicBanner = (SpecialTopicBanner) layoutInflater.inflate(R.layout.special_topic_layout, null, false);
                                // The banner is kept when detached from its window and released
                                // explicitly in onDestroy.
                                specialTopicBanner.setNeedClearWhenDetachWin(false);
                                specialTopicBanner.bindBanner(topicBannerInfo, subscribe.getTitle(), subscribe.getContent());
                                // The banner section sits before "list", which is why openArticle
                                // and computeTargetPosition shift positions by one when
                                // "specialBanner" exists.
                                listAdapter.addView("specialBanner", specialTopicBanner);
                                listAdapter.setAdapterActive("specialBanner", 0);
                            }
                            listAdapter.addAdapter("list", adapter);
                            listAdapter.setAdapterActive("list", 0);
                            specialListView.setAdapter(listAdapter);
                            listContainer.setVisibility(View.VISIBLE);
                            specialListView.setVisibility(View.VISIBLE);
                            specialListView.setSelection(getSavedPosition());
                        } else {
                            listAdapter.addAdapter("list", adapter);
                            listAdapter.setAdapterActive("list", 0);
                            listView.setAdapter(listAdapter);
                            listContainer.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            listView.setSelection(getSavedPosition());
                        }
                        break;
                }
                // isAdapterLoaded is true only while a LoadingAdapter is still attached to one of
                // the lists, and then the footer shows its loading state.
                if (isAdapterLoaded()) {
                    showFootLoading();
                }
                // Offline subscribes have no network load to wait for, so the empty view, the
                // loading state and the footer progress are all hidden.
                if (subscribe.isFromOffline()) {
                    emptyView.setVisibility(View.GONE);
                    hideLoading();
                    if (footLinearProgress != null) {
                        footLinearProgress.setVisibility(View.GONE);
                    }
                } else if (loadThread.showRefresh) {
                    // Online loads that asked for a refresh start one now that the list is bound.
                    refreshList(true);
                }
            }
        }
    }

    /**
     * Wires the footer retry button and the scroll listener, and the row click listener only for
     * formats other than 512 and 2048.
     */
    private void bindListeners() {
        if (footNetButton != null) {
            footNetButton.setOnClickListener(this);
        }
        if (listView != null) {
            if (!isVideoOrAlbum(subscribe)) {
                listView.setOnItemClickListener(itemClickListener);
            }
            listView.setOnScrollListener(scrollListener);
        }
        if (specialListView != null) {
            if (!isVideoOrAlbum(subscribe)) {
                specialListView.setOnItemClickListener(itemClickListener);
            }
            specialListView.setOnScrollListener(scrollListener);

        }
    }

    /**
     * Plain row clicks go to openArticle with the raw list position, including header rows;
     * openArticle subtracts them.
     */
    private class ItemClickHandler implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openArticle(position);
        }
    }

    /**
     * Both callbacks show the offline footer or trigger loadMore near the end of the list;
     * onScroll fires continuously while onScrollStateChanged fires on state changes.
     */
    private class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the retry footer is hidden, the list has rows and the last visible row is
            // within one of the end. Example: first 10, visible 8, total 19 gives 10 + 8 + 1 = 19
            // ≥ 19.
            if (footLinearNet.getVisibility() != View.VISIBLE && totalItemCount > 0 && (firstVisibleItem + visibleItemCount + 1) >= totalItemCount) {
                // Offline lists never page; the end of the list shows the offline footer section
                // and hides the progress row.
                if (subscribe.isFromOffline()) {
                    offlineMoreStub.setVisibility(View.VISIBLE);
                    footLinearProgress.setVisibility(View.GONE);
                } else {
                    // For format 16384 the switch button is shown only when there are article rows
                    // besides headers and footers; count stays -1 for an unwrapped adapter, so the
                    // button is then shown.
                    if (subscribe.getEntryStatus_Format() == 16384) {
                        ListAdapter adapter = listView.getAdapter();
                        int count = -1;
                        if (adapter instanceof HeaderViewListAdapter) {
                            int headerCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
                            int footCount = ((HeaderViewListAdapter) adapter).getFootersCount();
                            count = totalItemCount - headerCount - footCount;
                        }
                        if (count == 0) {
                            switchBatchButton.setVisibility(View.GONE);
                        } else {
                            switchBatchButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // The next page is only requested when no request is running and the "list"
                    // section already has rows.
                    if (!refreshing && listAdapter != null && listAdapter.setAdapterActive("list", 0).getCount() > 0) {
                        loadMore();
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts only when the last visible row is the last row of the list. Example: 20 rows
            // with last visible index 19.
            if (view != null && (listAdapter != null || subscribe != null)) {
                int lastVisibleItemIndex = view.getLastVisiblePosition();
                int currentCount = view.getCount();
                if (currentCount > 0 && (lastVisibleItemIndex + 1) == currentCount) {
                    if (subscribe.isFromOffline()) {
                        if (offlineMoreStub != null) {
                            offlineMoreStub.setVisibility(View.VISIBLE);
                        }
                        footLinearProgress.setVisibility(View.GONE);
                    } else {
                        // Same switch-button rule as onScroll, but counted from the adapter rather
                        // than totalItemCount.
                        if (subscribe.getEntryStatus_Format() == 16384) {
                            ListAdapter adapter = listView.getAdapter();
                            int count = -1;
                            if (adapter != null && adapter instanceof HeaderViewListAdapter) {
                                int headerCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
                                int footCount = ((HeaderViewListAdapter) adapter).getFootersCount();
                                count = adapter.getCount() - headerCount - footCount;
                            }
                            if (switchBatchButton != null) {
                                if (count == 0) {
                                    switchBatchButton.setVisibility(View.GONE);
                                } else {
                                    switchBatchButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        if (!refreshing && listAdapter != null && listAdapter.setAdapterActive("list", 0).getCount() > 0) {
                            loadMore();
                        }
                    }
                }
            }
        }
    }

    /**
     * Posted by onResume to scroll the normal list to a row one above the saved position.
     */
    class ScrollToPositionTask implements Runnable {
        final int position;

        ScrollToPositionTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // One row above the target is selected when that is above 0: position 5 selects 4,
            // while positions 1 and 0 are selected as they are.
            int selectLeft = (position - 1) > 0 ? (position - 1) : position;
            listView.setSelection(selectLeft);
        }
    }

    /** handle subscribe asynced result. */
    private class SubscribeEventListener extends ResultHandler {

        /**
         * When the update concerns this subscribe and it has new articles, menu item 2 switches to
         * the "new" refresh icon, but only while the network is available and a menu exists.
         */
        @Override
        public void notifySubscribeUpdated(int id, Subscribe sub) {
            // check if refreshed, then notify.
            if (sub != null && subscribe.getId().equals(sub.getId())) {
                if (sub.getNewArticleCount() > 0) {
                    if (NetworkUtils.isAvailable() && optionsMenu != null) {
                        optionsMenu.getItem(2).setIcon(R.drawable.mx_zixun_list_icon_refresh_new);
                    }
                }
            }
        }

        @Override
        public void notifyFeedDetail(int id, FeedResponse response) {
            if (subscribe != null && response != null) {
                if (response.entries.size() > 0 && response.entries.getFirst().getEntryId().equals(subscribe.getId())) {
                    String link = response.entries.getFirst().getLinkHref(LinkType.EAlernate);
                    subscribe.setLink_Alernate(link);
                }
            }
        }

        /**
         * Hides the empty view and restores the refresh controls through hideLoading.
         */
        @Override
        public void reset() {
            emptyView.setVisibility(View.GONE);
            hideLoading();
        }

        /**
         * Handles a finished first-page or page request that this fragment queued. Non-cache
         * results reload the list through loadContent and may queue a sync; the next page link is
         * then updated from the feed.
         */
        @Override
        public void notifyAtomResult(int id, FeedResponse response, boolean finished2Cache) {
            // Boxing to Integer makes remove take the remove(Object) overload, which removes the
            // id by value; remove(int) would treat the id as an index.
            Integer mid = id;
            if (requestIds.contains(mid)) {
                requestIds.remove(mid);
                emptyView.setVisibility(View.GONE);
                hideLoading();
                refreshing = false;
                if (response != null) {
                    // When finished2Cache is true, the template parameter, list reload and refresh
                    // completion below are all skipped, and only the next-page link is handled.
                    if (!finished2Cache) {
                        templateParam = response.feed.getTemplateParamText();
                    }
                    if (!finished2Cache) {
                        loadContent(response.isFromCache(), response.feed, false);
                    }
                    // Compares the newest remote entry id with the subscribe's latest aid; when
                    // they differ or the local one is empty, a sync with flag 18 is queued and its
                    // id is tracked so its result is handled here too.
                    if (!finished2Cache && response.entries.size() > 0) {
                        // 校正本地的latestAid
                        String newAidRemote = response.entries.getFirst().getEntryId();
                        if (newAidRemote != null) {
                            // 对比本地是否一致，一致就不会触发换一批的操作，只刷新一下列表 不一致就换一批
                            Subscribe localSubscribe = subscribe;
                            String newAidLocal = localSubscribe.getLatestAid();
                            boolean compareRes = true;
                            if (!TextUtils.isEmpty(newAidLocal) && newAidLocal.equals(newAidRemote)) {
                                compareRes = false;
                            }
                            if (compareRes) {
                                int domeSubIdForSwitch = PrisTaskManager.getInstance().syncSubscribe(localSubscribe, 18);
                                requestIds.add(domeSubIdForSwitch);
                            }
                        }
                    }
                    if (!finished2Cache) {
                        if (listView != null) {
                            // The normal list's header shows the response date formatted with
                            // refreshHintText; the special list gets no label.
                            listView.onRefreshComplete(DateTimeUtils.formatDateWithPattern(response.getDate(), refreshHintText));
                        }
                        if (specialListView != null) {
                            specialListView.onRefreshComplete(null);
                        }
                    }
                    try {
                        // The link is replaced for non-cache results, or for cache results while
                        // no link is known. Example: old link A, new link A with finished2Cache
                        // true leaves nextPageUrl null; a new link B is always stored.
                        if (!response.isFromCache() || nextPageUrl == null) {
                            String oldUrl = nextPageUrl;
                            nextPageUrl = null;
                            // Returning inside try still runs the finally block, which hides the
                            // footer progress when no next page is set.
                            if(response.feed == null)return;
                            // bind the next page URL
                            String nextUrl = response.feed.getLinkHref(LinkType.EPageNext);
                            if (!TextUtils.isEmpty(nextUrl)) {
                                if (nextUrl.equals(oldUrl)) {
                                    if (!finished2Cache) {
                                        nextPageUrl = nextUrl;
                                    }
                                } else {
                                    nextPageUrl = nextUrl;
                                }
                                // A cache-completed result with a next link restarts the 1500 ms
                                // loadMore wait.
                                if (finished2Cache) {
                                    lastRefreshTime = SystemClock.elapsedRealtime();
                                }
                            }
                        }
                    } finally {
                        // With no next page there is nothing more to load, so a visible progress
                        // row in the footer is hidden.
                        if (TextUtils.isEmpty(nextPageUrl)) {
                             if (footLinearProgress !=null && footLinearProgress.getVisibility() == View.VISIBLE) {
                                 footLinearProgress.setVisibility(View.GONE);
                             }
                        }
                    }
                }
            }
        }

        /**
         * Handles a failed request this fragment queued. Errors not marked finished2local reload
         * local content and end the header refresh; errors marked finished2local hide loading and
         * may show the retry footer.
         */
        @Override
        public void notifyAtomResultError(int id, int err, String message, boolean finished2local) {
            Integer mId = id;
            if (requestIds.contains(mId)) {
                emptyView.setVisibility(View.GONE);
                requestIds.remove(mId);
                // Local data is reloaded even on error so the list shows what is stored.
                if (!finished2local) {
                    loadContent(false, null, false);
                }
                if (!finished2local) {
                    if (listView != null) {
                        listView.onRefreshComplete(null);
                    }
                    if (specialListView != null) {
                        specialListView.onRefreshComplete(null);
                    }
                }
                refreshing = false;
                // hide loading
                if (finished2local) {
                    hideLoading();
                    if (currentListView.getVisibility() == View.VISIBLE) {
                        // Error codes 10002 and 10003 show the retry footer and hide its progress
                        // row; other codes leave the footer unchanged.
                        switch (err) {
                            case 10002:
                            case 10003:
                                setFootNetVisible(true);
                                if (footLinearProgress != null && footLinearProgress.getVisibility() == View.VISIBLE) {
                                    footLinearProgress.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        /**
         * When the first successful result is this subscribe, it is marked as not subscribed.
         */
        @Override
        public void notifyFeedList(int id, FeedResponse response) {
            if (response != null) {
                if (response.okResults != null && response.okResults.size() > 0 && response.okResults.getFirst().getId() != null) {
                    if (subscribe != null && response.okResults.getFirst().getId().equals(subscribe.getId())) {
                        subscribe.setSubscribed(false);
                    }
                }
            }
        }
    }

    /**
     * Counts cursor change notifications that arrive while the empty view is hidden; after two of
     * them during a refresh, it hides the empty view again and restarts the count.
     */
    class CursorChangeObserver extends ContentObserver {
        private int missedChanges = 0;

        CursorChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (emptyView != null && View.GONE == emptyView.getVisibility()) {
                // The count is not reset unless refreshing is set, so it keeps growing between
                // refreshes.
                missedChanges++;
                if (missedChanges >= 2) {
                    if (refreshing) {
                        emptyView.setVisibility(View.GONE);
                        missedChanges = 0;
                    }
                }
            }
        }
    }

    /**
     * Forwards visibility to the video cache and, once views exist, refreshes the list when
     * becoming visible if the last refresh is 1,800,000 ms (30 minutes) or older.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VideoCacheManager.getInstance().setUserVisible(listView, listAdapter, isVisibleToUser);
        userVisible = isVisibleToUser;
        if (userVisible && rootFrame != null && rootFrame.getChildCount() > 0) {
            if ((System.currentTimeMillis() - subscribe.getRefreshTime()) >= 1800000L) {
                refreshList(true);
            }
        }
    }

    /**
     * Either requeries and reattaches the existing sectioned adapter, or starts a CursorLoadThread
     * that builds one; needsRefresh triggers refreshList after binding in both paths.
     */
    final void loadContent(boolean autoScroll, AtomFeed feed, boolean needsRefresh) {
        if (autoScroll) {
            // A position saved by onPause becomes the scroll target once and is cleared so it is
            // not reused.
            if (savedFirstVisible > 0) {
                scrollPosition = savedFirstVisible;
                savedFirstVisible = -1;
            }
        }
        // decide what to load.
        if (listAdapter != null) {
            // The "list" child is requeried in place, and auto refresh is switched back on after
            // refreshFromNetwork turned it off.
            RefreshCursorAdapter adapter = (RefreshCursorAdapter) listAdapter.setAdapterActive("list", 0);
            adapter.getCursor().requery();
            adapter.setAutoRefresh(true);

            // Setting the adapter again resets the list before selecting the saved row.
            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                listView.setAdapter(listAdapter);
                if (autoScroll) {
                    int pos = getSavedPosition();
                    // As in ScrollToPositionTask, one row above is selected: saved position 6
                    // selects 5.
                    int fp = ((pos - 1) > 0) ? pos - 1 : pos;
                    listView.setSelection(fp);
                }
            }
            if (specialListView != null && specialListView.getVisibility() == View.VISIBLE) {
                specialListView.setAdapter(listAdapter);
                if (autoScroll) {
                    int pos = getSavedPosition();
                    int fp = ((pos - 1) > 0) ? pos - 1 : pos;
                    specialListView.setSelection(fp);
                }
            }
            if (needsRefresh) {
                refreshList(true);
            }
            // An empty requeried cursor shows the no-data view.
            if (adapter.getCursor().getCount() == 0) {
                showNoData(true);
            }
        } else {
            // With no adapter yet, the feed and refresh flag travel with the thread to
            // AdapterBindTask.
            loadThread = new CursorLoadThread(feed, needsRefresh);
            loadThread.start();
        }
    }

    /**
     * Queues a task and records its id in requestIds. Action 901 requests a subscribe's page from
     * link and action 903 requests the page at link; any other action returns without queuing or
     * tracking.
     */
    final void requestData(int action, Object controller, String link, String nextUrl, boolean fromCache, boolean fetchAll) {
        switch (action) {
            case 901:
                // The fourth argument is true only when reading from cache with a saved scroll
                // position.
                this.requestId = PrisTaskManager.getInstance().queueSubscribeFlags(link, subscribe, fromCache,
                        fromCache && savedFirstVisible > 0, fetchAll);
                // A subscribe without an alternate link is also synced with flag 16, and a toast
                // tells the user it is updating.
                if (TextUtils.isEmpty(subscribe.getLink_Alernate())) {
                    PrisTaskManager.getInstance().syncSubscribe(subscribe, 16);
                    ToastUtils.showToast(context, R.string.main_subsc_updating);
                }
                break;

            case 903:
                this.requestId = PrisTaskManager.getInstance().queueKeyedSubscribe(link, subscribe);
                break;
            default:
                return;
        }
        requestIds.add(Integer.valueOf(requestId));
    }

    /**
     * Starts a first-page network request: hides the retry footer, sets refreshing, drops the
     * next-page link and turns off the adapter's auto refresh until loadContent turns it back on.
     */
    final void refreshFromNetwork(boolean toTop) {
        setFootNetVisible(false);
        refreshing = true;
        // refresh
        nextPageUrl = null;
        if (listAdapter != null) {
            ((RefreshCursorAdapter) listAdapter.setAdapterActive("list", 0)).setAutoRefresh(false);
        }
        requestData(901, null, feedLink, null, false, toTop);
    }

    /**
     * Used on first display of online subscribes: takes the second-page link from the subscribe
     * and loads local data, asking for a network refresh only when an auto refresh is pending and
     * the last refresh is 30 minutes or older.
     */
    private void refreshIfStale(boolean toTop) {
        setFootNetVisible(false);
        refreshing = false;
        nextPageUrl = subscribe.getPage2Url();
        // 刷新按钮的刷新状态保持一致
        if (NetworkUtils.isAvailable() && optionsMenu != null) {
            // Menu item 2 stays disabled until hideLoading re-enables it.
            optionsMenu.getItem(2).setEnabled(false);
        }
        if (listAdapter != null) {
            ((RefreshCursorAdapter) listAdapter.setAdapterActive("list", 0)).setAutoRefresh(false);
        }
        // The pending flag is consumed only when the staleness test also passes; otherwise it
        // stays set for a later call.
        if (autoRefreshPending && ((System.currentTimeMillis() - subscribe.getRefreshTime()) >= 1800000L)) {
            autoRefreshPending = false;
            emptyView.setVisibility(View.GONE);
            loadContent(false, null, true);
        } else {
            emptyView.setVisibility(View.GONE);
            loadContent(false, null, false);
        }
    }

    /**
     * Shows the footer spinner with the downloading text and hides the retry row so the two never
     * show together.
     */
    final void showFootLoading() {
        footLinearProgress.setVisibility(View.VISIBLE);
        footProgress.setVisibility(View.VISIBLE);
        footText.setText(R.string.article_downloading);
        if (footLinearNet != null && footLinearNet.getVisibility() != View.GONE) {
            footLinearNet.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the footer's retry row; refreshFromNetwork and refreshIfStale hide it, and the error
     * callback shows it.
     */
    final void setFootNetVisible(boolean state) {
        if (state) {
            footLinearNet.setVisibility(View.VISIBLE);
        } else {
            footLinearNet.setVisibility(View.GONE);
        }
    }

    /**
     * Disables menu item 2 and shows the footer spinner before onClick queues the retried request.
     */
    private void onNetRetry() {
        if (NetworkUtils.isAvailable() && optionsMenu != null) {
            optionsMenu.getItem(2).setEnabled(false);
        }
        showFootLoading();
    }

    /**
     * Restores menu item 2's icon and enables it, then shows the footer spinner if a
     * LoadingAdapter placeholder is still attached.
     */
    final void hideLoading() {
        if (NetworkUtils.isAvailable() && optionsMenu != null) {
            optionsMenu.getItem(2).setIcon(R.drawable.mx_subsource_bottom_bar_refresh_bg);
            optionsMenu.getItem(2).setEnabled(true);
        }
        if (!isAdapterLoaded()) {
            showFootLoading();
        }
    }

    /**
     * Both lists carry header or footer views, so their adapter is a HeaderViewListAdapter; this
     * returns true when either one wraps a LoadingAdapter.
     */
    final boolean isAdapterLoaded() {
        boolean adapterLoaded = false;

        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter mHeaderViewListAdapter = ((HeaderViewListAdapter) adapter);
                if (mHeaderViewListAdapter.getWrappedAdapter() != null && mHeaderViewListAdapter.getWrappedAdapter() instanceof LoadingAdapter) {
                    adapterLoaded = true;
                }
            }
        }

        if (specialListView != null) {
            ListAdapter adapter = specialListView.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter mHeaderViewListAdapter = ((HeaderViewListAdapter) adapter);
                if (mHeaderViewListAdapter.getWrappedAdapter() != null && mHeaderViewListAdapter.getWrappedAdapter() instanceof LoadingAdapter) {
                    adapterLoaded = true;
                }
            }
        }
        return adapterLoaded;
    }

    /**
     * Turns a clicked list position into an index in the "list" section and opens the article, an
     * ad target or a nested special topic; while refreshing it only shows a toast.
     */
    private void openArticle(int pos) {
        if (refreshing) {
            // Loading..
            ToastUtils.showToastWithGravity(context, R.string.waiting_load_toast_text, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            // cursor will change
            cursorNeedsRequery = true;
            // Positions for formats 512, 2048, 20480 and 36864 are used as given; the other
            // formats subtract list header views and the banner section.
            int position = pos;
            switch (subscribe.getEntryStatus_Format()) {
                case 512:
                case 2048:
                case 20480:
                case 36864:
                    break;

                default:
                    ListAdapter adapter = null;
                    if (listView != null) {
                        adapter = listView.getAdapter();
                    }
                    if (specialListView != null) {
                        adapter = specialListView.getAdapter();
                    }
                    // Example: one header view, a banner section and a click at 5 give 5 - 1 - 1 =
                    // 3 in the "list" section.
                    if (adapter instanceof HeaderViewListAdapter) {
                        position -= ((HeaderViewListAdapter) adapter).getHeadersCount();
                    }
                    if (listAdapter != null && listAdapter.hasAdapter("specialBanner")) {
                        position--;
                    }
                    break;
            }
            // listAdapter is dereferenced without a check, so clicks are only expected after
            // AdapterBindTask has built it.
            Article article = (Article) listAdapter.setAdapterActive("list", 0).getItem(position);
            if (article != null) {
                if (article.isOffline()) {
                    EventTracker.trackOffArticleClick();
                }
                // Ad rows go to the ad's category and are tracked with a 1-based position.
                if (article.isAD()) {
                    // AD
                    EventTracker.trackAdSourceListText(position + 1, article.getAdItem().getMainTitle(), true);
                    CategoryRouter.handleCategoryClick((Activity) context, new SubCenterCategory(article.getAdItem()));
                } else {
                    // reset lastArticleId
                    if (!article.getId().equals(lastArticleId)) {
                        // A different article from the one last returned resets the remembered id
                        // and position, so the article screen starts without them.
                        lastArticleId = null;
                        lastArticlePos = -1;
                    }
                    // These formats open special-topic articles as their own subscribe and other
                    // articles at index 0; the remaining formats pass the computed position to the
                    // article screen.
                    switch (subscribe.getEntryStatus_Format()) {
                        case 256:
                        case 28672:
                        case 20480:
                        case 12288:
                        case 16384:
                            if (article.isSpecialTopic()) {
                                Subscribe sub = article.getSpecialTopic();
                                // The nested subscribe inherits the offline flag so it loads from
                                // the same source.
                                sub.setFromOffline(subscribe.isFromOffline());
                                BookShelfHelper.openSubscribe(context, sub);
                                ServiceFacade.getInstance().sendArticleSubscribe(article, subscribe);
                            } else {
                                ArticleContentActivity.start((Activity) context, nextPageUrl, 0, subscribe,
                                        templateParam, article.getId(), lastArticleId, lastArticlePos);
                                if (subscribe != null) {
                                    EventTracker.trackPoint("", new String[] {});
                                }
                            }
                            break;

                        default:
                            // 当前文章的位置
                            if (listAdapter.hasAdapter("header")) {
                                // The "header" section takes one row, and the banner takes another
                                // for styles 512, 2048 and 36864, so the index passed on matches
                                // the article order.
                                position--;
                            }
                            int style = subscribe.getEntryStatus_Format();
                            if (listAdapter.hasAdapter("specialBanner")
                                    && (style == 512 || style == 2048 || style == 36864)) {
                                position--;
                            }

                            ArticleContentActivity.start((Activity) context, nextPageUrl, position, subscribe, templateParam, article.getId(), lastArticleId, lastArticlePos);
                            if (subscribe != null) {
                                EventTracker.trackPoint("", new String[] {});
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Requests the next page when at least 1500 ms have passed since lastRefreshTime, a next link
     * exists and no request is running; it shows the footer spinner and restarts the wait.
     */
    final void loadMore() {
        if ((SystemClock.elapsedRealtime() - lastRefreshTime) >= 1500) {
            if (nextPageUrl != null && !refreshing) {
                // Setting refreshing before queuing keeps the scroll callbacks from sending the
                // same page twice.
                refreshing = true;
                if (NetworkUtils.isAvailable() && optionsMenu != null) {
                    optionsMenu.getItem(2).setIcon(R.drawable.mx_subsource_bottom_bar_refresh_bg);
                }
                requestData(903, null, nextPageUrl, null, false, false);
                showFootLoading();
                lastRefreshTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * The retry button re-requests the first page when the list is empty and the next page
     * otherwise; the switch button resets and reloads the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.foot_net_btn:
                onNetRetry();
                setFootNetVisible(false);
                refreshing = true;
                // listAdapter is read without a check, so the retry button assumes the adapter has
                // been bound.
                if (((RefreshCursorAdapter) listAdapter.setAdapterActive("list", 0)).getCount() == 0) {
                    requestData(901, null, feedLink, null, false, false);
                } else {
                    requestData(903, null, nextPageUrl, null, false, false);
                }
                break;
            case R.id.switch_batch:
                // 换一批
                resetAndReload(false);
                break;
            default:
                break;
        }
    }

    /**
     * Tears down the current adapter and footer, shows the empty view, resets the scroll position
     * and starts a first-page network request; the null listAdapter makes the next loadContent
     * rebuild everything through CursorLoadThread.
     */
    private void resetAndReload(boolean needRefresh) {
        if (listAdapter != null) {
            RefreshCursorAdapter c = (RefreshCursorAdapter) listAdapter.setAdapterActive("list", 0);
            if (c != null) {
                c.getCursor().unregisterContentObserver(cursorObserver);
                c.release();
                c.changeCursor(null);
            }
            listAdapter.clear();
            listAdapter = null;
        }

        if (listView != null) {
            // AdapterBindTask adds the footer back for format 16384 when the list has none.
            listView.removeFooterView(footView);
        }

        if (specialListView != null) {
            specialListView.removeFooterView(footView);
        }
        emptyView.setVisibility(View.VISIBLE);
        scrollPosition = 0;
        refreshFromNetwork(needRefresh);
    }

    /**
     * Format 16384 reloads from scratch; other formats store toTop for the toggle listeners, ask
     * both lists to refresh their header, and hide the no-data view.
     */
    final void refreshList(boolean toTop) {
        if (subscribe != null && subscribe.getEntryStatus_Format() == 16384) {
            resetAndReload(toTop);
        } else {
            pendingRefreshFlag = toTop;
            if (listView != null) {
                listView.refreshHeader();
            }
            if (specialListView != null) {
                specialListView.refreshHeader();
            }
            showNoData(false);
        }
    }

    /**
     * Callback from adapters given this fragment as a listener; the position goes through the same
     * mapping as a row click.
     */
    @Override
    public void onItemClick(int position, View view) {
        openArticle(position);
    }

    /**
     * A selected item is handled the same way as a clicked one.
     */
    public void onItemSelected(int position, View view) {
        openArticle(position);
    }

    /**
     * Refreshes the list when the subscribe's last refresh is 1,800,000 ms (30 minutes) or older.
     */
    public void checkRefreshTimeout() {
        if ((System.currentTimeMillis() - subscribe.getRefreshTime()) >= 1800000L) {
            refreshList(true);
        }
    }

    /**
     * While a refresh is running, the list jumps to the top; otherwise the header is reset.
     */
    @Override
    public void scrollToTop() {
        if (listView != null) {
            if (listView.isRefreshing()) {
                listView.setSelectionFromTop(0, 0);
            } else {
                listView.resetHeader();
            }
        }
        if (specialListView != null) {
            if (specialListView.isRefreshing()) {
                specialListView.setSelectionFromTop(0, 0);
            } else {
                specialListView.resetHeader();
            }
        }
    }

    /**
     * Only request code 4096 with RESULT_OK and a non-null extras bundle is handled; other results
     * leave the state unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4096:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                lastArticleId = bundle.getString("last_article_id");
                                // lastArticleId is stored first because computeTargetPosition
                                // searches the adapter for it.
                                scrollPosition = computeTargetPosition(bundle.getInt("position"));
                                nextPageUrl = bundle.getString("nexturl");
                                lastArticlePos = bundle.getInt("last_article_pos", -1);
                                // onResume reads this flag and scrolls to the computed position.
                                hasPendingResult = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
