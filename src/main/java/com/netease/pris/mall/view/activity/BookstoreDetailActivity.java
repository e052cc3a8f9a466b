/*
 * Shows a paged list of subscriptions loaded from a URL. `onCreate` takes the title, URL and list
 * type from saved state or the intent. It registers `dataListener` with `PrisTaskManager` and asks
 * for the first page. `requestId` holds the id of the request in flight, or -1 when none is
 * pending. Replies are matched against it: a non-history reply installs a fresh adapter, a history
 * reply appends to the current one, and a failure shows the network-error view, whose click
 * retries. Scrolling near the end requests the next page from `loadedUrl`.
 */
package com.netease.pris.mall.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.mall.view.adapter2.SubscribeAdapter;
import com.netease.pris.stat.EventTracker;

import java.util.List;

/**
 * 书城的详情页
 */
public class BookstoreDetailActivity extends BaseFragmentActivity {

    private String title;
    String url;
    /**
     * Set from the URL reported with each successful reply. `loadNextPage` pages from it, so no
     * further page is requested before the first reply arrives.
     */
    String loadedUrl;
    int listType;

    Context context;
    ListView listView;
    View loadingView;
    View emptyView;
    View netErrorView;
    /**
     * -1 means nothing is pending. Every request path checks this before sending, so at most one
     * request is outstanding, and replies carrying any other id are ignored.
     */
    int requestId = -1;
    SubscribeAdapter adapter;

    /**
     * @param context  上下文对象
     * @param title    当前的标题
     * @param url      当前的url
     * @param listType 列表的类型
     */
    public static void start(Context context, String title, String url, int listType) {
        Intent intent = new Intent(context, BookstoreDetailActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_type", listType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setHomeEnabled(true);
        // Saved state is preferred over the intent, so the values written in `onSaveInstanceState`
        // are what a recreated screen uses.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("extra_title");
            url =  savedInstanceState.getString("extra_url");
            listType = savedInstanceState.getInt("extra_type");
        }else{
            Intent intent = getIntent();
            title = intent.getStringExtra("extra_title");
            url = intent.getStringExtra("extra_url");
            // 111 is the list type used when the intent carries none.
            listType = intent.getIntExtra("extra_type", 111);
        }
        setTitle(this.title);
        setContentView(R.layout.book_detail_list_layout);

        this.emptyView = findViewById(R.id.no_datas);
        this.loadingView = findViewById(R.id.waiting);
        listView = (ListView)findViewById(R.id.malllist);
        this.netErrorView = findViewById(R.id.my_book_no_net);
        netErrorView.setOnClickListener(this.retryClickListener);

        View headerView = LayoutInflater.from(context).inflate(R.layout.bookstore_detail_header, null);
        // The header is not selectable but still occupies list position 0. That is why the click
        // handler subtracts one.
        listView.addHeaderView(headerView,null,false);
        listView.setOnScrollListener(this.scrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(adapter != null){
                    // Converts list position to adapter index by skipping the header. For example,
                    // tapping the first data row gives position 1 and index 0.
                    Subscribe sub = adapter.getSubscribe(position-1);
                    if(sub != null){
                        SubscribeNavigator.openSubsInfo(context, sub);

                        DAEvent da = sub.getDaClick();
                        if (da != null) {
                            EventTracker.trackEventRaw(da.getAction(), da.getCategory(), da.getLabel());
                        }
                        // Only list type 206 records this extra tracking point, both on item click
                        // and at page end.
                        if (listType == 206) {
                            EventTracker.trackPoint("", new String[]{});
                        }
                    }
                }
            }
        });

        // Created before any data so the click and scroll handlers see a non-null adapter. It is
        // replaced and attached to the list when the first non-history reply arrives.
        adapter = new SubscribeAdapter(context, listType);

        // The listener is registered before the request is sent, so the reply is routed to
        // `dataListener`.
        PrisTaskManager.getInstance().addListener(dataListener);
        // With an empty URL no request is sent and `requestId` stays -1.
        if (this.requestId == -1 && !TextUtils.isEmpty(url)) {
            this.requestId = PrisTaskManager.getInstance().requestSubscribes(url);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_title", title);
        outState.putString("extra_url", url);
        outState.putInt("extra_type", listType);
    }

    @Override
    protected void onRefreshed() {
        setHomeEnabled(true);
        super.onRefreshed();
    }

    @Override
    public void onPageEnd() {

        if(listType==206){
            EventTracker.trackPoint("",new String[]{});
        }
        super.onPageEnd();
    }

    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retries only when no request is pending and a URL exists. It then swaps the error
            // view for the loading view while the new request runs.
            if (BookstoreDetailActivity.this.requestId == -1 && !TextUtils.isEmpty(BookstoreDetailActivity.this.url)) {
                BookstoreDetailActivity.this.requestId = PrisTaskManager.getInstance().requestSubscribes(BookstoreDetailActivity.this.url);
                if (netErrorView.getVisibility() == View.VISIBLE) {
                    netErrorView.setVisibility(View.GONE);
                }
                if (loadingView.getVisibility() == View.GONE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * 请求结果回调
     */
    private final ResultHandler dataListener = new ResultHandler() {

        @Override
        public void notifyCenterSubscribes(int requestId, List<Subscribe> subscribes, String url,
                                         boolean isHistory) {
            // Clearing `requestId` after a matching reply is what allows the next page or a retry
            // to be sent.
            if (requestId != BookstoreDetailActivity.this.requestId) {
                return;
            }
            BookstoreDetailActivity.this.requestId = -1;

            BookstoreDetailActivity.this.loadedUrl = url;

            if (subscribes != null && subscribes.size() > 0) {
                // `isHistory` marks a following page, which is appended to the existing rows.
                // Otherwise a new adapter replaces the whole list contents.
                if (isHistory) {
                    // 在新的数据基础上,增加数据
                    adapter.addSubscribes(subscribes);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new SubscribeAdapter(context, listType);
                    adapter.setSubscribes(subscribes);
                    listView.setAdapter(adapter);
                }
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                if (netErrorView.getVisibility() == View.VISIBLE) {
                    netErrorView.setVisibility(View.GONE);
                }
            } else {
                // A null or empty list hides the loading view and shows the empty view instead.
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (netErrorView.getVisibility() == View.VISIBLE) {
                    netErrorView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void notifyCenterSubscribesFailed(int requestId, int code, boolean pack) {
            if (requestId != BookstoreDetailActivity.this.requestId) {
                return;
            }
            // When `pack` is true the method returns without clearing `requestId` or changing any
            // view.
            if (pack) {
                return;
            }

            // 解析请求失败
            BookstoreDetailActivity.this.requestId = -1;
            // On failure the loading and empty views are hidden and the network-error view is
            // shown; clicking it retries.
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            if (netErrorView.getVisibility() == View.GONE) {
                netErrorView.setVisibility(View.VISIBLE);
            }
        }
    };

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last visible row is within 10 of the end. For example, 30 items with
            // first visible 15 and 6 visible gives 21, which is at least 20, so it loads. This
            // runs on every scroll event; the `requestId` check in `loadNextPage` keeps it to one
            // request at a time.
            if (view != null && firstVisibleItem + visibleItemCount >= totalItemCount - 10 && totalItemCount > 0
                    && adapter != null) {
                loadNextPage();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the task manager stops calling back into a destroyed activity.
        PrisTaskManager.getInstance().removeListener(this.dataListener);
    }


    /**
     * Does nothing while a request is pending or before any reply has set `loadedUrl`.
     */
    final void loadNextPage() {
        if (requestId == -1) {
            if (!TextUtils.isEmpty(loadedUrl)) {
                this.requestId = PrisTaskManager.getInstance().requestSubscribePage(loadedUrl);
            }
        }
    }
}
