/*
 * Pages through a store column with a private MessageDispatcher. onCreate sends the first request
 * for the url extra. The ResultHandler accepts only callbacks whose id equals requestId, appends
 * the returned categories and keeps the callback's key as the next page url. The scroll listener
 * sends a page request for that url once the last row is visible. requestId set to -1 marks that
 * no request is running, and only then may the next page be asked for. Row clicks route categories
 * to CategoryRouter and subscriptions to SubsInfoActivity.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.MessageDispatcher;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.adapter.BaoYuePackageAdapter;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.fragments.widgets.ItemChangeListener;
import com.netease.service.task.ServiceFacade;

import java.util.List;

/**
 * A special column of monthly packages: the packages listed at a store url, page after page as
 * the list is scrolled to its end.
 */
public class BaoyueSpecialActivity extends BaseActivity {

    static final String EXTRA_URL = "extra_url";

    private final MessageDispatcher dispatcher = new MessageDispatcher();
    private BaoYuePackageAdapter adapter;
    private ListView listView;
    private View loadingView;
    private View emptyView;
    /**
     * -1 means no request is pending. Every result or error callback resets it, which is what lets
     * the scroll listener ask for the next page.
     */
    private int requestId = -1;
    /**
     * Url of the next page, taken from each result's key. Null or empty stops further paging.
     */
    private String nextUrl;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BaoyueSpecialActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    private final ResultHandler resultHandler = new ResultHandler() {
        @Override
        public void notifySubCenter(int id, List<SubCenterCategory> categories, String key, boolean isAdd) {
            // Results for any other request on the dispatcher are ignored.
            if (id != requestId) {
                return;
            }
            requestId = -1;
            // The key of this result becomes the url of the following page.
            nextUrl = key;
            loadingView.setVisibility(View.GONE);
            // Categories are appended, so each page extends the list instead of replacing it.
            adapter.addCategories(categories);
            // The empty view shows only when the list still has no rows after this page.
            emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void notifySubCenterError(int id, int code, String msg, boolean isAdd) {
            if (id != requestId) {
                return;
            }
            // requestId is freed after an error, so scrolling can try again, but only if an
            // earlier result left a next url. A failed first request leaves nextUrl null.
            requestId = -1;
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baoyue_special_activity);
        listView = (ListView) findViewById(R.id.baoyue_special_list);
        loadingView = findViewById(R.id.baoyue_special_loading);
        emptyView = findViewById(R.id.baoyue_special_empty);

        // Starts with no data; rows come only from addCategories.
        adapter = new BaoYuePackageAdapter(this, null);
        adapter.setItemClickListener(new ItemChangeListener() {
            @Override
            public void onItemChanged(Object data, int pos) {
                // The positional variant ignores pos and routes by the item's type.
                onItemChanged(data);
            }

            @Override
            public void onItemChanged(Object data) {
                if (data instanceof SubCenterCategory) {
                    CategoryRouter.handleCategoryClick(BaoyueSpecialActivity.this, (SubCenterCategory) data);
                } else if (data instanceof Subscribe) {
                    SubsInfoActivity.start(BaoyueSpecialActivity.this, (Subscribe) data);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once the last row shows and no request is running.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && requestId == -1 && !TextUtils.isEmpty(nextUrl)) {
                    requestId = ServiceFacade.getInstance().sendColumnsPageRequest(dispatcher, nextUrl);
                }
            }
        });

        // Added before the first request is sent, so the handler is in place when its result
        // arrives.
        dispatcher.addListener(resultHandler);
        requestId = ServiceFacade.getInstance().sendBaoYueSettingsRequest(dispatcher,
                getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        // Removing the listener keeps late results from touching this activity's views after
        // destroy.
        dispatcher.removeListener(resultHandler);
        super.onDestroy();
    }
}
