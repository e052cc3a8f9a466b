/*
 * Shows a store list of users, fetched page by page through PrisTaskManager. onCreate registers a
 * result listener and queues the first URL. requestId holds the id of the one request in flight,
 * or -1, so results for other requests are ignored and scrolling starts at most one new load. Each
 * result sets nextUrl, and reaching the list's end queues that URL until a result brings no next
 * URL.
 */
package com.netease.pris.mall.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.fragments.BaseFragmentActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A store category that lists users (authors, readers): their avatars, names, descriptions and
 * book counts, a page at a time as the list is scrolled to its end.
 */
public class MallUserListActivity extends BaseFragmentActivity {
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";

    ListView listView;
    UserListAdapter adapter;
    View loadingView;
    View emptyView;
    /**
     * -1 means no request is pending; the scroll listener queues a new page only while it is -1.
     */
    int requestId = -1;
    /**
     * The URL of the next page, from the latest result; null stops paging.
     */
    String nextUrl;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, MallUserListActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    private final ResultHandler dataListener = new ResultHandler() {
        @Override
        public void notifyCenterList(int id, List<JSONObject> list, String next, boolean isDelete) {
            // The task manager's listeners may hear about other requests too, so only the awaited
            // id is used.
            if (id != requestId) {
                return;
            }
            requestId = -1;
            nextUrl = next;
            // The first page fills the adapter with a copy of the list; later pages are appended
            // to it.
            if (adapter.getCount() == 0) {
                adapter.setItems(new ArrayList<JSONObject>(list));
            } else {
                adapter.addItems(list);
            }
            adapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void notifyCenterListFailed(int id, int count, boolean isAuto) {
            if (id == requestId) {
                requestId = -1;
                loadingView.setVisibility(View.GONE);
                // The empty view shows only if no page had loaded before the failure.
                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        setContentView(R.layout.mall_list_layout);
        emptyView = findViewById(R.id.no_datas);
        loadingView = findViewById(R.id.waiting);
        listView = (ListView) findViewById(R.id.malllist);
        adapter = new UserListAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The list is at its end when first + visible reaches total, e.g. first 10 with 5
                // visible of 15 rows. The total > 0 check keeps an empty list from loading before
                // the first page arrives.
                if (first + visible >= total && total > 0 && requestId == -1 && nextUrl != null) {
                    requestId = PrisTaskManager.getInstance().queueCenterList(nextUrl);
                }
            }
        });
        // Registered before the first request is queued, so that request's result has a listener
        // to reach.
        PrisTaskManager.getInstance().addListener(dataListener);
        requestId = PrisTaskManager.getInstance().queueCenterList(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the task manager stops calling into the destroyed activity.
        PrisTaskManager.getInstance().removeListener(dataListener);
    }
}
