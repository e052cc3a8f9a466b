/*
 * Lists the customizable sources of one category, some of which must first be bound to a microblog
 * or note account. init creates the list, the worker looper and the pending-request list, and it
 * must run before setCategory, which registers the login and result listeners and queues the first
 * load. Each result whose id is in pendingRequests triggers a worker-thread cursor query followed
 * by a main-thread adapter build or cursor swap. A click that starts a binding stores the row
 * position; when a matching login result arrives, that row is read back from the cursor and
 * subscribed. onViewsCleared unregisters both listeners and releases the adapter, handlers, worker
 * thread and state.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.framework.ui.pager.BasePage;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.CustomTabActivity;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;
import com.netease.pris.mall.view.adapter2.LooperThread;
import com.netease.pris.mall.view.adapter2.MallAddListView;
import com.netease.pris.mall.view.adapter2.MessageHandler;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.stat.EventTracker;
import com.netease.service.mblog.base.LoginListener;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.MblogPostResult;
import com.netease.service.mblog.base.MblogManager;
import com.netease.service.mblog.base.WeiboError;
import com.netease.settings.AppPrefs;

import java.util.LinkedList;

public class InfoCustomView extends MallAddListView implements View.OnClickListener {
    public static final String TAG = InfoCustomView.class.getSimpleName();

    private Handler mainHandler;
    private LooperThread query;
    MessageHandler handler;

    String categoryId;
    Cursor cursor;

    /**
     * Ids of every request this view has queued and not yet seen answered: the first load, further
     * pages and subscriptions after login. Several can be pending at once, unlike
     * pendingRequestId, which holds only the latest and gates paging.
     */
    LinkedList<Integer> pendingRequests;
    int pendingRequestId = -1;
    /**
     * Adapter row of the item whose click was taken by bindOrUnbind; -1 until such a click
     * happens.
     */
    int selectedPosition = -1;

    String nextPage = null;

    private String desc;

    /**
     * Sent with the first-page and next-page requests.
     */
    private BlogSource type = BlogSource.Normal;// 默认

    private BasePage host = null;

    /**
     * Used only to report the banner title when an item is clicked.
     */
    private SubCenterCategory category3 = null;
    
	BookstoreListAdapter adapter = null;

    /**
     * mblog login listener
     */
    private LoginListener loginListener = new LoginListener() {

        @Override
        public void onLoginError(int serialNo, int method, WeiboError e) {

        }

        @Override
        public void onPostResult(int serial, int method, MblogPostResult j) {

        }

        @Override
        public void onQueryResult(int serial, int method, MblogPostResult j) {

        }

        @Override
        public void onPostError(int serialNo, int method, WeiboError e) {

        }

        @Override
        public void onQueryError(int serialNo, int method, WeiboError e) {

        }

        // Only results whose operation is 5 are handled; a null result or any other operation
        // changes nothing.
        @Override
        public void onLoginResult(int serial, int method, LoginResult result) {
            if (result != null) {
                if (result.getOperation() == 5) {
                    final int code = result.getType();
                    // Types -2 and -3 only redraw the list. Other types may requery the cursor on
                    // the worker first, then try to subscribe the stored row.
                    if (result.getType() == -2 || result.getType() == -3) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // 1: NetEase mblog, 3: Sina mblog, -1: Youdao note
                        if (code == 1 || code == 3 || code == -1) {
                            notifyAdapterChanged();
                        }
                        // The adapter's getItem gives no row, so the row is read from its cursor.
                        final Cursor c = adapter != null ? adapter.getCursor() : null;
                        // If selectedPosition is still -1 or out of range, moveToPosition fails,
                        // sub stays null and nothing is queued.
                        final Subscribe sub = c != null && !c.isClosed() && c.moveToPosition(selectedPosition)
                                ? new Subscribe(c, 1) : null;
                        // The row is subscribed only if its customization type matches the service
                        // just logged in. For example, a Sina row with result type 1 queues
                        // nothing, while the same row with type 3 queues a subscription. Its id
                        // joins pendingRequests so the callback accepts the answer.
                        if (sub != null && sub.isSubscribeable()
                                && ((sub.getCustomizationType() == BlogSource.NetEaseMblog && result.getType() == 1)
                                        || (sub.getCustomizationType() == BlogSource.SinaMblog && result.getType() == 3)
                                        || (sub.getCustomizationType() == BlogSource.YoudaoNote && result.getType() == -1))) {
                            pendingRequestId = PrisTaskManager.getInstance()
                                    .queueSubscribeWithFlag(sub, 14);
                            pendingRequests.add(pendingRequestId);
                        }
                    }
                }
            }
        }
    };

    ResultHandler callback = new ResultHandler() {

        @Override
        public void notifyFeedPage(int requestId, FeedResponse response, boolean mayHaveCache) {
            // The Integer cast makes remove match by value rather than by index. For example, with
            // [7, 3] and id 3, it removes the element 3 instead of trying index 3. A false return
            // means the result belongs to another view.
            if (pendingRequests.remove((Integer) requestId)) {
                pendingRequestId = -1;
                hideLoading();
                // An answer that may have cache is an appended page, so its rows are swapped into
                // the current adapter; otherwise a fresh adapter is built.
                if (mayHaveCache) {
                    loadMoreCursor();
                } else {
                    loadCursor();
                }
                nextPage = response.feed.getLinkHref(LinkType.EPageNext);
            }
        }

        @Override
        public void notifyFeedPageError(int requestId, int code, String errorMsg, boolean mayHaveCache) {
            // On failure the id is only dropped and the loading view hidden; nextPage is kept, so
            // paging can be retried.
            if (pendingRequests.remove((Integer) requestId)) {
                pendingRequestId = -1;
                hideLoading();
            }
        }
    };

    public InfoCustomView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    public InfoCustomView(Context context) {
        super(context);
    }

    public void refresh() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Relies on init having run from onFinishInflate, since loadData adds to pendingRequests; the
     * superclass's setCategory is not called.
     */
    @Override
    public void setCategory(SubCenterCategory category) {
        this.category3 = category;
        this.categoryId = category.getUrl();
        loadData();
    }

    @Override
    public void onViewsCleared() {
        super.onViewsCleared();
        // Both listeners are removed before anything else is cleared, so no callback runs against
        // the fields nulled below. The cursor reference is dropped here without being closed.
        MblogManager.getInstance().removeLoginListener(loginListener);
        loginListener = null;
        PrisTaskManager.getInstance().removeListener(callback);
        callback = null;
        if (null != listView) {
            listView.setOnItemClickListener(null);
            listView = null;
        }
        host = null;
        category3 = null;
        if (adapter != null) {
            adapter.setViewClickListener(null);
            adapter.release();
            adapter = null;
        }
        if (null != listView) {
            listView.setAdapter(null);
            listView = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (null != query) {
            query.quit();
            query = null;
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        cursor = null;
        if (pendingRequests != null) {
            pendingRequests.clear();
            pendingRequests = null;
        }
        nextPage = null;
        categoryId = null;
        desc = null;
    }

    /**
     * 如果操作处理则返回true，否则返回false
     */
    @Override
    protected boolean handleBack() {
        // Acts only while visible: a host pops its header and the container is pointed at the new
        // top view. The view removes itself and consumes the press only when its parent is an
        // InfoCustomView; otherwise the superclass decides.
        if (getVisibility() == View.VISIBLE) {
            if (null != host) {
                host.popView();
                if (null != host.getContainer()) {
                    host.getContainer().onViewChanged(host.peekView());
                }
            }
            ViewGroup parent = (ViewGroup) getParent();
            if (null != parent && parent instanceof InfoCustomView) {
                parent.removeView(this);
                return true;
            }
        }
        return super.handleBack();
    }

    /**
     * Creates every piece that loadData, the callbacks and the cursor loaders depend on. Clearing
     * addedIds starts each inflated view with no selection.
     */
    private void init() {
        addedIds.clear();
        showLoading();
        pendingRequests = new LinkedList<Integer>();
        mainHandler = new Handler(context.getMainLooper());
        query = new LooperThread("query_info_categorys");
        handler = new MessageHandler(query.getLooper());
        listView = (SaveStatListView) ResourceUtils.findViewByName(context, "listView11", this);
        setupListView(listView, false);
    }

    // 请求订阅数据
    private void loadData() {
        // Listeners are registered before the request is queued so they are already in place when
        // the result is delivered. The header is added only for a non-empty desc, and
        // addTitleHeader still returns early without a host.
        MblogManager.getInstance().addLoginListener(loginListener);
        PrisTaskManager.getInstance().addListener(callback);
        pendingRequestId = PrisTaskManager.getInstance().queueTaskWithOptions(categoryId, type);
        pendingRequests.add(pendingRequestId);
        if (!TextUtils.isEmpty(desc))
            addTitleHeader(desc);
    }

    /**
     * Same header as the category view, but the text comes from desc rather than the argument.
     */
    private void addTitleHeader(String title) {
        if (null == host)
            return;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "bookstore_title"), null);

        View backView = ResourceUtils.findViewByName(context, "imageView1", view);
        backView.setVisibility(View.VISIBLE);
        ResourceUtils.findViewByName(context, "imageView1", view).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleBack();
                    }
                });
        TextView textView = (TextView) ResourceUtils.findViewByName(context, "desc", view);

        textView.setText(desc);
        ResourceUtils.findViewByName(context, "desc", view).setVisibility(View.VISIBLE);

        ResourceUtils.findViewByName(context, "switch_container", view).setVisibility(View.GONE);

        ResourceUtils.findViewByName(context, "search", view).setVisibility(View.GONE);

        host.getContainer().onViewChanged(view);
        host.pushView(view);
    }

    /**
     * Does nothing once handler is gone after teardown. Otherwise it requeries the adapter's open
     * cursor on the worker, then redraws on the main thread so the bound rows pick up the new
     * data.
     */
    final void notifyAdapterChanged() {
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // executed in worker thread
                    if (adapter != null) {
                        Cursor c = adapter.getCursor();
                        if (c != null && !c.isClosed()) {
                            c.requery();
                        }
                    }
                    postToMain(new Runnable() {

                        @Override
                        public void run() {
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    });
                }

            });
        }
    }

    @Override
    protected void initLoadingView() {
        // Starts a page only when a next link exists and no request is pending. The new id also
        // goes into pendingRequests, or the callback would ignore its answer.
        if (!TextUtils.isEmpty(nextPage) && pendingRequestId == -1) {
            if (adapter != null) {
                adapter.onListAttached(listView);
            }
            pendingRequestId = PrisTaskManager.getInstance().queueTaskWithOptionsPair(nextPage,
                    categoryId, type);
            pendingRequests.add(pendingRequestId);
        }
    }

    @Override
    protected BookstoreListAdapter getCurrentAdapter() {
        return adapter;
    }

    /**
     * Builds a new adapter on each first-page result. The callback has already hidden the loading
     * view, so this step only binds the list.
     */
    final void loadCursor() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                cursor = CursorUtils.queryCategory(categoryId);
                postToMain(new Runnable() {

                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.removeCallbacks(null);
                        }
                        adapter = new BookstoreListAdapter(context, getItemColumn(), cursor, false);
                        adapter.setClickListener(InfoCustomView.this);
                        adapter.setViewClickListener(InfoCustomView.this);
                        adapter.setSelectedIds(addedIds);
                        adapter.setDisplayType(4);
                        listView.setAdapter(adapter);
                    }
                });
            }

        });
    }

    /**
     * The loading view is hidden only after the swap, so the footer stays visible until the new
     * rows are bound.
     */
    final void loadMoreCursor() {
        listView.setFooterDividersEnabled(false);
        handler.post(new Runnable() {

            @Override
            public void run() {
                // executed in worker thread
                cursor = CursorUtils.queryCategory(categoryId);
                postToMain(new Runnable() {

                    @Override
                    public void run() {
                        if (adapter != null)
                            adapter.swapCursor(cursor, !TextUtils.isEmpty(nextPage));
                        hideLoading();
                    }

                });
            }

        });
    }

    private void postToMain(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    @Override
    protected void onDataLoaded(FeedResponse result) {
        // Only results for this category trigger a requery of the held cursor.
        if (CursorUtils.matchesCategory(result, this.categoryId)) {
            if (cursor != null) {
                cursor.requery();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A TextView click is taken as the load-more footer.
        if (v instanceof TextView) {
            initLoadingView();
        } else {
            ViewHolder holder = (ViewHolder) v.getTag();
            Subscribe sub = (Subscribe) holder.tag;

            // The checks run in order. If bindOrUnbind takes the click, the row position is kept
            // for onLoginResult. Otherwise a subscribeable entry opens its detail screen, custom
            // content opens a tab screen, and anything else opens a list activity with the entry's
            // customization type.
            if (PRISActivityWBSetting.bindOrUnbind(context, sub.getCustomizationType(), false)) {
               selectedPosition = holder.index;
               if (this.category3 != null && sub != null) {
                    EventTracker.trackSourceCenterBanner(category3.getDisplayTitle(),
                            holder.index+1, sub.getTitle());
                }
               
            } else if (sub.isSubscribeable()) {
                SubscribeNavigator.openSubsInfo(context, sub);
            } else if (sub.isCustomContent()) {
                if (this.category3 != null && sub != null) {
                    EventTracker.trackSourceCenterBanner(category3.getDisplayTitle(),
                            holder.index+1, sub.getTitle());
                }
                
                CustomTabActivity.start(context, sub.getLink_Alernate(), sub.getTitle());
                // Opening custom content also clears the stored tip flag and hides the tip on the
                // clicked cell when it is an InfoCategoryCell.
                AppPrefs.setCustomTipClicked(false);
                if (v instanceof InfoCategoryCell) {
                    ((InfoCategoryCell) v).setTipsVisible(false);
                }
            } else {
                if (this.category3 != null && sub != null) {
                    EventTracker.trackSourceCenterBanner(category3.getDisplayTitle(),
                            holder.index+1, sub.getTitle());
                }
                
                MallCommonListActivity.start(context, sub.getTitle(), sub.getLink_Alernate(),
                        4, false, sub.getCustomizationType());
            }
        }
    }

}
