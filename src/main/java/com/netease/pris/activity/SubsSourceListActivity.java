/*
 * Lists the sources behind one URL given to launch and fetches further pages as the user scrolls.
 * initViews reads the title and URL extras, registers feedListener and queues the first list
 * request. When a result with the matching listRequestId arrives, the next-page link is stored and
 * queryFeeds rebuilds the shared subscribes list from the rows cached under sourceUrl. Feed detail
 * and feed list results also refresh those rows, and a detail success for an id the adapter tracks
 * opens the group popup for currentSubscribe, which a service callback supplies.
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
import android.widget.ListView;
import android.widget.Toast;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.ui.adapter.CursorCallback;
import com.netease.framework.ui.adapter.CursorLoadTask;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.adapter.GroupChangeListener;
import com.netease.pris.activity.adapter.SubscribeAdapter;
import com.netease.pris.activity.view.SubsGroupPopup;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.fragments.FeedViewHelper;
import com.netease.pris.fragments.widgets.GroupNode;
import com.netease.pris.protocol.FeedResponse;
import com.netease.service.request.ResultHolder;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.Set;
import java.util.List;
import java.util.Vector;

public class SubsSourceListActivity extends BaseActivity {

    /**
     * The extra keys are the only input; an absent title or URL reaches initViews as null.
     */
    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, SubsSourceListActivity.class);
        // These extra keys must match the ones read in initViews.
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);
    }

    private String title;

    private String sourceUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_subs_source);
        this.applyTheme(true);
        this.initViews();
    }

    /**
     * UI components
     */
    ListView subsListView;

    View waitingView;

    View noDataView;

    SubscribeAdapter subscribeAdapter;

    Subscribe currentSubscribe;

    /**
     * Id of the pending list request, or -1 when none; loadNextPage only queues while it is -1.
     */
    int listRequestId = -1;

    Handler handler = new Handler();

    /**
     * Filled with the feed groups by showGroupOverlay; its change listener refreshes the Subscribe
     * category and queues a service request with code 24.
     */
    private SubsGroupPopup loadingOverlay;

    /**
     * Shared with subscribeAdapter, so queryFeeds refills it in place.
     */
    final List<Subscribe> subscribes = new ArrayList<Subscribe>();

    /**
     * Next-page link from the last list response, cleared by loadNextPage when it queues that
     * page.
     */
    String nextPageToken;

    /**
     * Keeps the last cursor handed to queryFeeds' callback.
     */
    Cursor cachedCursor;

    /**
     * Setup UI components
     */
    private void initViews() {
        this.title = this.getIntent().getStringExtra("extra_title");
        this.sourceUrl = this.getIntent().getStringExtra("extra_url");

        // Concatenation turns a missing title into the text "null" instead of passing null.
        setTitle("" + title);
        this.subsListView = (ListView) findViewById(R.id.subs_listv);
        this.noDataView = this.findViewById(R.id.no_datas);
        this.waitingView = this.findViewById(R.id.waiting);

        this.subscribeAdapter = new SubscribeAdapter(this, this.subscribes);
        // The adapter gets the category title once, since this screen lists a single source URL.
        this.subscribeAdapter.setCategory(title);
        // The listener is registered before the first request is queued, so the returned id can be
        // matched when its result arrives.
        PrisTaskManager.getInstance().addListener(feedListener);
        this.listRequestId = PrisTaskManager.getInstance().queueTaskWithOptions(sourceUrl,
                (BlogSource) null);
        this.subsListView.setAdapter(subscribeAdapter);
        this.subsListView.setOnScrollListener(scrollListener);
        this.loadingOverlay = new SubsGroupPopup(this.findViewById(R.id.root), this.getWindow());
        this.loadingOverlay.setGroupAdapterData(new GroupChangeListener() {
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
     * Requests the first page again and overwrites listRequestId, so a result for an older request
     * is ignored.
     */
    final void requestSourceList() {
        this.listRequestId = PrisTaskManager.getInstance().queueTaskWithOptions(sourceUrl,
                (BlogSource) null);
    }

    private Subscribe getCurrentSubscribe() {
        return currentSubscribe;
    }

    /**
     * Finds the non-group node whose Feed id equals currentSubscribe's id, checks all its
     * children, then fills the popup with the grouped list under this screen's title and shows it;
     * nothing happens before a code 37 callback has set currentSubscribe.
     */
    final void showGroupOverlay() {
        if (this.loadingOverlay != null && getCurrentSubscribe() != null) {
            Subscribe feed = getCurrentSubscribe();
            Vector<GroupNode> nodes = FeedViewHelper.getSubscribeViews();
            for (GroupNode node : nodes) {
                if (!node.isGroup()) {
                    Feed subscribe = (Feed) node.getGroupItem();
                    if (subscribe.getId().equals(feed.getId())) {
                        for (GroupNode child : node.getChildNodes()) {
                            child.setChecked(true);
                        }
                        loadingOverlay.setGroups(FeedViewHelper.buildGroupedList(nodes, title),
                                node.getChildNodes());
                        this.loadingOverlay.showAtAnchor();
                    }
                }
            }
        }

    }

    final ResultHandler feedListener = new ResultHandler() {

        @Override
        public void notifyFeedPage(int requestId, FeedResponse result, boolean cached) {
            // Clearing the id first lets loadNextPage queue the following page.
            if (listRequestId == requestId) {
                listRequestId = -1;
                if (result != null && result.feed != null) {
                    nextPageToken = result.feed.getLinkHref(LinkType.EPageNext);
                    queryFeeds();
                } else {
                    // A response with no feed only toggles noDataView: shown when the adapter is
                    // empty, hidden otherwise.
                    if (subscribeAdapter != null && subscribeAdapter.getCount() != 0) {
                        noDataView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void notifyFeedDetail(int requestId, FeedResponse result) {
            Set<Integer> ids = subscribeAdapter.getAddedIds();
            if (result == null) {
                ids.remove(Integer.valueOf(requestId));
            } else {
                // A non-empty entry list counts as success and the rows are re-read; the popup
                // opens only for ids the adapter tracks.
                if (result.entries.size() > 0) {
                    CursorUtils.isResponseFor(result, sourceUrl); // the source's row is re-read as subscribed
                    if (ids.contains(requestId)) {
                        ids.remove(Integer.valueOf(requestId));
                        queryFeeds();
                        showGroupOverlay();
                    } else {
                        queryFeeds();
                    }
                    FeedViewHelper.notifySubscribeChanged();
                } else {
                    // With no entries, the first error's description is toasted only for a tracked
                    // id.
                    if (result.errors.size() > 0 && result.errors.getFirst() != null) {
                        if (ids.contains(requestId)) {
                            ids.remove(Integer.valueOf(requestId));
                            ToastUtils.showBottomTextToast(SubsSourceListActivity.this,
                                    result.errors.getFirst().getDesc(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        }

        // Any feed list result, whatever its id, requests the first page again so the rows'
        // subscribe state is re-read.
        @Override
        public void notifyFeedList(int requestId, FeedResponse result) {
            requestSourceList();
            FeedViewHelper.notifySubscribeChanged();
        }

        @Override
        public void notifyServiceCallback(int requestId, ResultHolder holder) {
            // Records the subscribe that showGroupOverlay looks for.
            if (holder.code == 37) {
                currentSubscribe = (Subscribe) holder.data;
            }
        }
    };

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if (view != null) {
                // Fires when the last visible row is the last row, for example 12 plus 6 visible
                // of 18 total; totalItemCount > 0 keeps an empty list from requesting.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (totalItemCount > 0) {
                        loadNextPage();
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A second trigger for paging; loadNextPage's own checks keep it from queuing a
            // duplicate while a request is pending or no link is left.
            if (view.getLastVisiblePosition() == subscribeAdapter.getCount()) {
                loadNextPage();
            }
        }
    };

    final void queryFeeds() {
        // The callback replaces the list contents with the rows cached under sourceUrl and hides
        // the waiting view.
        CursorLoadTask.start(null, this.sourceUrl, new CursorCallback() {
            @Override
            public void onCursorLoaded(Cursor cur) {
                subscribes.clear();
                subsListView.setVisibility(View.VISIBLE);
                cachedCursor = cur;
                waitingView.setVisibility(View.GONE);
                readSubscribes(cur);
                subscribeAdapter.notifyDataSetChanged();
            }
        });
    }

    private void readSubscribes(Cursor c) {
        // A null or empty cursor adds nothing, leaving the list as the callback cleared it.
        if (c != null && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                Subscribe item = new Subscribe(c, 1);
                subscribes.add(item);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes feedListener so list results no longer reach this finished activity.
        PrisTaskManager.getInstance().removeListener(feedListener);
    }

    /***
     * 加载源
     */
    final void loadNextPage() {
        // Needs a non-empty next link and no list request in flight; the page link is queued
        // together with sourceUrl, and the link is cleared so it is requested only once.
        if (!TextUtils.isEmpty(nextPageToken)) {
            if (this.listRequestId == -1) {
                this.listRequestId = PrisTaskManager.getInstance().queueTaskWithOptionsPair(
                        nextPageToken, this.sourceUrl, (BlogSource) null);
                this.nextPageToken = null;
            }
        }
    }

}
