/*
 * Shows two lists: categories read from the locally cached node feed, and the sources of the first
 * category, fetched page by page. At creation both result listeners are registered and the node
 * result is requested by nodeUrl. When contentListener sees that request finish,
 * loadCachedCategories reads the cached rows on a background looper, fills the category list and
 * passes the first entry to loadSubscribeFeeds. subsListener then matches listRequestId, keeps the
 * next-page link and rebuilds the source rows from the cursor cache through queryCategories, and
 * scrolling to the end asks for more pages. The request-id fields are the shared state, with -1
 * meaning nothing pending, and onDestroy must unregister both listeners and quit the looper.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.framework.ui.adapter.CursorCallback;
import com.netease.framework.ui.adapter.CursorLoadTask;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.adapter.CategoryAdapter;
import com.netease.pris.activity.adapter.CategoryItem;
import com.netease.pris.activity.adapter.GroupChangeListener;
import com.netease.pris.activity.adapter.SubscribeAdapter;
import com.netease.pris.activity.view.SubsGroupPopup;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.fragments.FeedViewHelper;
import com.netease.pris.fragments.widgets.GroupNode;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.mall.view.adapter2.LooperThread;
import com.netease.pris.mall.view.adapter2.MessageHandler;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.stat.EventTracker;
import com.netease.service.request.ResultHolder;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.Set;
import java.util.List;
import java.util.Vector;

public class SubsAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts the screen with no extras; everything it shows is requested from nodeUrl during
     * creation.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SubsAddActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.applyTheme(true);
        this.setContentView(R.layout.activity_subs_add);
        this.initViews();
    }

    /**
     * UI components
     */
    private Button searchButton;

    private View contentContainer;

    private ListView categoryListView;

    ListView subsListView;

    View waitingView;

    View noDataView;

    private SubsGroupPopup groupPopup;

    /**
     * Id of the node request that contentListener waits for; it is set back to -1 once a result or
     * error arrives, so callbacks carrying other ids are ignored.
     */
    int pendingRequestId;

    /**
     * Handler on queryThread's looper; loadCachedCategories posts its cache query here so the
     * query runs off the UI thread.
     */
    MessageHandler queryHandler;

    /**
     * Cursor from the last cache query, held only between the background query and the UI-thread
     * pass that reads and closes it.
     */
    Cursor cachedCursor;

    private LooperThread queryThread;

    CategoryAdapter categoryAdapter;

    SubscribeAdapter subscribeAdapter;

    /**
     * Link of the category whose sources are listed; it is both the URL of the list request and
     * the key queryCategories reads the cursor cache with, and loadNextPage sends it along with
     * each page link.
     */
    private String subscribeLink;

    /**
     * Id of the outstanding source-list request, or -1 when none; loadNextPage only queues a page
     * while it is -1, so at most one list request is in flight at a time.
     */
    int listRequestId = -1;

    /**
     * The same key is used to look up the node request and to query the cursor cache in
     * loadCachedCategories, so both must stay identical.
     */
    String nodeUrl = "/common/node.atom?uuid=c4170cff-ebe7-4b31-b782-74c01dc82e9e&n=news";

    /**
     * Shared by reference with categoryAdapter together with categoryItems; both grow by one
     * element per cached row, so index i in one list matches index i in the other.
     */
    List<Subscribe> cachedSubscribes = new ArrayList<Subscribe>();

    List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();

    /**
     * Set from a service callback with code 37 and read by highlightFeed to find the matching feed
     * node.
     */
    Subscribe currentSubscribe;

    /**
     * The category whose sources are shown; its title labels the adapter rows and the popup
     * groups.
     */
    Subscribe firstSubscribe;

    Handler handler = new Handler();

    /**
     * Setup UI components
     */
    private void initViews() {

        this.setTitle(R.string.subs_add);
        this.searchButton = (Button) findViewById(R.id.add_content);
        this.searchButton.setVisibility(View.VISIBLE);
        this.searchButton.setBackgroundDrawable(SkinManager.getInstance(this)
                .getSkinDrawable(R.drawable.icon_search));
        this.searchButton.setOnClickListener(this);
        this.contentContainer = this.findViewById(R.id.add_content_container);
        this.categoryListView = (ListView) this.findViewById(R.id.category_listv);
        this.subsListView = (ListView) this.findViewById(R.id.subs_listv);
        this.waitingView = this.findViewById(R.id.waiting);
        this.noDataView = this.findViewById(R.id.no_datas);
        // Background thread whose looper backs queryHandler; the looper is quit in onDestroy.
        this.queryThread = new LooperThread("query_info_categorys");
        this.queryHandler = new MessageHandler(this.queryThread.getLooper());
        PrisTaskManager.getInstance().addListener(contentListener);
        PrisTaskManager.getInstance().addListener(subsListener);
        // The returned id is what contentListener compares against to recognise the node result.
        this.pendingRequestId = PrisTaskManager.getInstance().getResultByKey(this.nodeUrl);
        this.categoryAdapter = new CategoryAdapter(this, this.cachedSubscribes,
                this.categoryItems);
        this.categoryListView.setAdapter(categoryAdapter);
        // subscribeList is shared with the adapter, so queryCategories refills it in place and
        // only needs notifyDataSetChanged.
        this.subscribeAdapter = new SubscribeAdapter(this, subscribeList);
        this.subsListView.setAdapter(subscribeAdapter);
        this.subsListView.setOnScrollListener(scrollListener);
        this.noDataView.setOnClickListener(this);
        this.groupPopup = new SubsGroupPopup(this.findViewById(R.id.root), this.getWindow());
        // When the popup reports a group change, the Subscribe data category is refreshed and a
        // service request with code 24 is queued.
        this.groupPopup.setGroupAdapterData(new GroupChangeListener() {
            @Override
            public void onChanged() {
                ServiceFacade.getInstance().refreshCategory(DataCategory.Subscribe);
                ResultHolder holder = new ResultHolder();
                holder.code = 24;
                PrisTaskManager.getInstance().queueServiceRequest(holder);
            }
        });

    }

    /**
     * Handles only the node request tracked by pendingRequestId, plus service callbacks; page
     * results for any other id fall through untouched.
     */
    private ResultHandler contentListener = new ResultHandler() {

        @Override
        public void notifyFeedPage(int requestId, FeedResponse result, boolean cached) {
            // Clearing the id first makes a repeated callback for the same request a no-op;
            // success reveals the content and starts reading the cached categories.
            if (pendingRequestId == requestId) {
                pendingRequestId = -1;
                SubsAddActivity.this.findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
                SubsAddActivity.this.findViewById(R.id.out_waiting).setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                loadCachedCategories();
            }
        }

        @Override
        public void notifyFeedPageError(int requestId, int code, String message, boolean cached) {
            // On error the content stays hidden and noDataView is shown; tapping it (see onClick)
            // requests the node feed again.
            if (pendingRequestId == requestId) {
                SubsAddActivity.this.findViewById(R.id.ll_content).setVisibility(View.GONE);
                SubsAddActivity.this.findViewById(R.id.out_waiting).setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                DialogHelper.showError(SubsAddActivity.this, code);
                pendingRequestId = -1;
            }
        }

        @Override
        public void notifyServiceCallback(int requestId, ResultHolder holder) {
            // Code 36 carries a Subscribe whose sources are listed at once; code 37 records the
            // current one and reads firstSubscribe's title, so firstSubscribe must already be set
            // by then.
            if (holder.code == 36) {
                firstSubscribe = (Subscribe) holder.data;
                loadSubscribeFeeds(firstSubscribe);
            } else if (holder.code == 37) {
                currentSubscribe = (Subscribe) holder.data;
                subscribeAdapter.setCategory(firstSubscribe.getTitle());
            }
        }

    };

    /**
     * 加载第一个分类的所有订阅源
     * 
     * @param subscribe
     */
    public void loadSubscribeFeeds(Subscribe subscribe) {
        // A null subscribe is ignored; otherwise the list hides behind the waiting view and the
        // alternate link is stored in subscribeLink before queuing, so subsListener can match
        // listRequestId and later pages reuse that link.
        if (subscribe != null) {
            subsListView.setVisibility(View.GONE);
            waitingView.setVisibility(View.VISIBLE);
            subscribeLink = subscribe.getLink_Alernate();
            listRequestId = PrisTaskManager.getInstance().queueTaskWithOptions(subscribeLink,
                    (BlogSource) null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps that ClickGuard reports as coming too soon after the previous one are dropped.
        if (!ClickGuard.isFastClick(v)) {
            if (id == R.id.add_content) {
                EventTracker.trackMsAddSearchClick();
                SearchActivity.startWithMode(this, 1, 0, 1);
            } else if (id == R.id.no_datas) {
                // Retrying hides the empty view, shows the outer waiting view and takes a fresh
                // node request id, the same path initViews uses.
                noDataView.setVisibility(View.GONE);
                findViewById(R.id.out_waiting).setVisibility(View.VISIBLE);
                pendingRequestId = PrisTaskManager.getInstance().getResultByKey(nodeUrl);
            }
        }
    }

    /**
     * Rows of the source list; cleared and refilled from the cursor cache on every
     * queryCategories.
     */
    List<Subscribe> subscribeList = new ArrayList<Subscribe>();

    /**
     * Reads the rows cached under subscribeLink rather than the response itself; clearing happens
     * inside the callback, so the old rows stay visible until the cursor arrives.
     */
    final void queryCategories() {

        CursorLoadTask.start(null, subscribeLink, new CursorCallback() {

            @Override
            public void onCursorLoaded(Cursor cur) {
                subscribeList.clear();
                subsListView.setVisibility(View.VISIBLE);
                waitingView.setVisibility(View.GONE);
                readSubscribes(cur);
                subscribeAdapter.setSubscribe(firstSubscribe);
                subscribeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requests the first page of firstSubscribe's sources again and overwrites listRequestId, so a
     * page result still in flight for the old id is ignored; unlike loadSubscribeFeeds it leaves
     * the list visible.
     */
    final void reloadFirstCategorySources() {
        if (firstSubscribe != null) {
            subscribeLink = firstSubscribe.getLink_Alernate();
            listRequestId = PrisTaskManager.getInstance().queueTaskWithOptions(subscribeLink,
                    (BlogSource) null);
        }
    }

    /**
     * Works in two hops: the cache query runs on queryThread, then rows are read and adapters
     * updated on the UI thread through runOnUiThread, because views may only be changed there.
     * Rows are appended to whatever the lists already hold.
     */
    final void loadCachedCategories() {
        this.queryHandler.post(new Runnable() {

            @Override
            public void run() {
                cachedCursor = CursorUtils.queryByUrl(nodeUrl);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (queryHandler != null) {
                            queryHandler.removeCallbacks(null);
                        }
                        if (cachedCursor != null && cachedCursor.getCount() > 0) {
                            // Each row yields one Subscribe and one CategoryItem, and only row 0
                            // starts selected; three rows give items selected, unselected,
                            // unselected.
                            for (int i = 0; i < cachedCursor.getCount(); i++) {
                                cachedCursor.moveToPosition(i);
                                Subscribe subs = new Subscribe(cachedCursor, 1);
                                cachedSubscribes.add(subs);
                                CategoryItem item = new CategoryItem();
                                if (i == 0) {
                                    item.setSelected(true);
                                }
                                categoryItems.add(item);
                                categoryAdapter.notifyDataSetChanged();
                            }
                            // The first cached category becomes firstSubscribe and its sources are
                            // requested right away.
                            if (cachedSubscribes.size() > 0) {
                                firstSubscribe = cachedSubscribes.get(0);
                                loadSubscribeFeeds(cachedSubscribes.get(0));
                            }
                        }
                        // The cursor is closed on the UI thread once read, and the field is reset
                        // so the next run starts from null.
                        if (cachedCursor != null) {
                            cachedCursor.close();
                            cachedCursor = null;
                        }
                    }
                });
            }
        });

    }

    /**
     * Looks for the non-group node whose Feed id equals currentSubscribe's id, checks all of its
     * children, then fills the popup with the grouped list under firstSubscribe's title, or a null
     * title if none is set, and shows it.
     */
    final void highlightFeed() {
        if (this.groupPopup != null && getCurrentSubscribe() != null) {
            Subscribe feed = getCurrentSubscribe();
            Vector<GroupNode> nodes = FeedViewHelper.getSubscribeViews();
            for (GroupNode node : nodes) {
                if (!node.isGroup()) {
                    Feed subscribe = (Feed) node.getGroupItem();
                    if (subscribe.getId().equals(feed.getId())) {
                        for (GroupNode child : node.getChildNodes()) {
                            child.setChecked(true);
                        }
                        String title = null;
                        if (firstSubscribe != null) {
                            title = firstSubscribe.getTitle();
                        }
                        List<GroupNode> groupList = FeedViewHelper.buildGroupedList(nodes, title);
                        this.groupPopup.setGroups(groupList, node.getChildNodes());
                        this.groupPopup.showAtAnchor();
                    }
                }
            }
        }
    }

    private Subscribe getCurrentSubscribe() {
        return currentSubscribe;
    }

    // 读取订阅源
    private void readSubscribes(Cursor c) {
        if (c != null && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                Subscribe item = new Subscribe(c, 1);
                subscribeList.add(item);
            }
        }
    }

    /**
     * Handles the source-list request tracked by listRequestId, plus feed detail and feed list
     * results whose request ids the adapter keeps in getAddedIds.
     */
    ResultHandler subsListener = new ResultHandler() {

        @Override
        public void notifyFeedPage(int requestId, FeedResponse result, boolean cached) {
            if (listRequestId == requestId) {
                listRequestId = -1;
                if (result != null && result.feed != null) {
                    // The next-page link is kept for loadNextPage; a response without one ends
                    // paging.
                    nextPageToken = result.feed.getLinkHref(LinkType.EPageNext);
                    queryCategories();
                } else {
                    // A response with no feed keeps any rows already shown; only an empty adapter
                    // switches to noDataView.
                    if (subscribeAdapter != null && subscribeAdapter.getCount() != 0) {
                        waitingView.setVisibility(View.GONE);
                        subsListView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                    } else {
                        waitingView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void notifyFeedPageError(int requestId, int code, String message, boolean cached) {
            // Only the source-list request is handled here; the node request has its own dialog.
            if (listRequestId == requestId) {
                // On error the waiting view is swapped back for the list, so earlier rows stay
                // visible.
                listRequestId = -1;
                waitingView.setVisibility(View.GONE);
                subsListView.setVisibility(View.VISIBLE);
                DialogHelper.showError(SubsAddActivity.this, code);
            }
        }

        @Override
        public void notifyFeedDetail(int requestId, FeedResponse result) {
            // Each path that settles a tracked request removes its id from this set; a null result
            // is settled with no other effect.
            Set<Integer> ids = subscribeAdapter.getAddedIds();
            if (result == null) {
                ids.remove(Integer.valueOf(requestId));
            } else {
                // A non-empty entry list counts as success and the rows are re-read from cache;
                // the popup is shown through highlightFeed only when the id was one of the
                // adapter's requests.
                if (result.entries.size() > 0) {
                    AtomEntry entry = result.entries.getFirst();
                    CursorUtils.isResponseFor(result, subscribeLink); // the source's row is re-read as subscribed
                    if (ids.contains(requestId)) {
                        ids.remove(Integer.valueOf(requestId));
                        queryCategories();
                        highlightFeed();
                    } else {
                        queryCategories();
                    }
                    FeedViewHelper.notifySubscribeChanged();

                    // Every successful detail result, tracked or not, also queues a service
                    // request with code 39.
                    ResultHolder existing = new ResultHolder();
                    existing.code = 39;
                    PrisTaskManager.getInstance().queueServiceRequest(existing);
                } else {
                    // With no entries, the first error's description is shown as a toast, and only
                    // for a request the adapter started.
                    if (result.errors.size() > 0 && result.errors.getFirst() != null) {
                        if (ids.contains(requestId)) {
                            ids.remove(Integer.valueOf(requestId));
                            ToastUtils.showBottomTextToast(SubsAddActivity.this, result.errors
                                    .getFirst().getDesc(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        }

        @Override
        public void notifyFeedDetailError(int requestId, int code, String message) {
            // No request id is compared here, so an error for any detail request reaches this
            // dialog.
            DialogHelper.showError(SubsAddActivity.this, code);
        }

        @Override
        public void notifyFeedList(int requestId, FeedResponse result) {
            // After an unsubscribe, its row stops waiting and the first category's list is
            // requested again so the subscribe state of its rows refreshes.
            subscribeAdapter.getAddedIds().remove(Integer.valueOf(requestId));
            reloadFirstCategorySources();
            FeedViewHelper.notifySubscribeChanged();
            ToastUtils.showToast(SubsAddActivity.this, R.string.mall_del_ok);
        }

        @Override
        public void notifyFeedListError(int requestId, int code, String message) {
            DialogHelper.showError(SubsAddActivity.this, code);
        }

    };

    /**
     * Next-page link from the last list response; loadNextPage clears it when queuing, so each
     * link is requested once and paging stops when a response carries none.
     */
    String nextPageToken;

    /***
     * 加载源
     */
    final void loadNextPage() {
        // Needs both a non-empty next link and no list request in flight; the page link is queued
        // together with subscribeLink.
        if (!TextUtils.isEmpty(nextPageToken)) {
            if (listRequestId == -1) {
                listRequestId = PrisTaskManager.getInstance().queueTaskWithOptionsPair(
                        nextPageToken, subscribeLink, (BlogSource) null);
                nextPageToken = null;
            }
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if (view != null) {
                // Fires when the last visible row is the last row, for example first 10 plus 8
                // visible of 18 total; the totalItemCount check stops an empty list, where 0 + 0
                // == 0, from requesting.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (totalItemCount > 0) {
                        loadNextPage();
                    }
                }
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (view.getLastVisiblePosition() == subscribeAdapter.getCount()) {
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing both listeners stops callbacks reaching a finished activity; quitting the
        // looper ends queryThread, so anything posted to queryHandler afterwards does not run.
        super.onDestroy();
        PrisTaskManager.getInstance().removeListener(contentListener);
        PrisTaskManager.getInstance().removeListener(subsListener);
        if (queryThread != null) {
            queryThread.getLooper().quit();
        }
    }
}
