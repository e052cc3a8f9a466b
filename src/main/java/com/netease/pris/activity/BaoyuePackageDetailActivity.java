/*
 * Shows one package: a header with its cover, price, summary and order status, then a paged list
 * of its books, a sort popup and a share panel. onCreate reads the package, its id or its URL from
 * the Intent, registers resultHandler with PrisTaskManager and queues the first request, keeping
 * the returned id in requestId. notifyBaoYue only acts fully on the response whose id equals
 * requestId, and chooses what to do from the shared flags orderRefreshPending, sortPending and
 * loading. Share actions set pendingAction and record the returned shareTransaction. The callbacks
 * registered in onCreate match that transaction before calling shareCurrentPackage, and onDestroy
 * unregisters them.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.adapter.BookDetailAdapter;
import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.activity.view.SharePanel;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.apshare.ShareResultListener;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.protocol.ProtocolUrls;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.qqshare.QQShareCallback;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXSendCallback;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.ydnote.ShareHelper;
import com.netease.pris.yxapi.ShareCallback;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.service.task.ServiceFacade;

import java.util.LinkedList;

public class BaoyuePackageDetailActivity extends BaseActivity  {
    private static final String TAG = null;

    /**
     * Holds the id returned by shareToPlatform for the latest share. The share callbacks compare
     * their own id with it, so only a share started from this screen calls shareCurrentPackage.
     * The QQ handlers discard the return value, so this keeps its earlier value after them.
     */
    String shareTransaction;

    /**
     * Passed to every BrowserActivity.startWithUrl call made here. A report whose title is null,
     * or differs from the current package id, is ignored.
     */
    UrlCallback urlCallback = new UrlCallback() {
        @Override
        public void report(String title, String message) {
            if (title == null || packageInfo == null || !title.equals(packageInfo.getId())) {
                return;
            }
            // The flag is set before the request is queued so that notifyBaoYue sends the answer
            // to the order-panel branch and leaves the book list alone. The false flags ask for a
            // plain status lookup rather than a full reload.
            orderRefreshPending = true;
            requestId = PrisTaskManager.getInstance().queueTimedTask(title, false, false, 0);
        }
    };

    /**
     * Receives package responses from PrisTaskManager. Only a response carrying the current
     * requestId changes the list or clears the flags. Any other response for the same package only
     * refreshes the order panel.
     */
    private ResultHandler resultHandler = new ResultHandler() {
        @Override
        public void notifyBaoYue(int id, PRISBaoYue yue, String nextPageId, boolean cancel) {
            if (id == requestId) {
                if (packageInfo == null) {
                    EventTracker.trackBaoyueEnter(yue.getId(), yue.getTitle());
                }
                hideLoading();
                // This branch serves order refreshes from urlCallback and from a successful login.
                // It updates only the order panel and returns before any list handling. When the
                // refresh followed a login and the package still has no remaining time, the
                // ordering page opens, so the user goes on with the order they began as a guest.
                if (orderRefreshPending) {
                    if (yue != null) {
                        long remain = yue.getRemainMillis();
                        updateOrderPanel(remain, yue.isValid());
                    }
                    orderRefreshPending = false;
                    loading = false;
                    if (redirectAfterLogin) {
                        if (yue.getRemainMillis() <= 0L) {
                            BrowserActivity.startWithUrl(BaoyuePackageDetailActivity.this,
                                    packageInfo.getId(), urlCallback, true);
                        }
                        redirectAfterLogin = false;
                    }
                    return;
                }
                // An empty nextPageId means this was the last page. The footer count check keeps
                // removeFooterView from running again once the footer is gone.
                if (TextUtils.isEmpty(nextPageId) && !(listView.getFooterViewsCount() <= 0) ) {
                    // there is no more page
                    listView.removeFooterView(loadMoreView);
                }
                if (yue != null) {
                    // When cancel is set, the books are appended under those already shown and the
                    // load-more footer is hidden. Otherwise this is the first load or a re-sort.
                    if (cancel) {
                        loadMoreView.setVisibility(View.GONE);
                        adapter.addBooks(yue.getBookInfos());
                    } else {
                        // A re-sort keeps the header that is already bound and only replaces the
                        // books. The first load stores the package and binds the header instead.
                        if (sortPending) {
                            adapter.clearBooks();
                        } else {
                            packageInfo = yue;
                            // packageId is derived from the response here, so later retries and
                            // sorts use the id the server returned, even when the screen was
                            // opened from a URL.
                            packageId = packageInfo != null ? packageInfo.getId() : null;
                            bindPackageView(packageInfo, packageHeaderView);
                            // initViews leaves the list INVISIBLE, so the first successful
                            // response is what reveals it.
                            if (listView.getVisibility() != View.VISIBLE) {
                                listView.setVisibility(View.VISIBLE);
                            }
                        }
                        adapter.addBooks(yue.getBookInfos());
                        if (sortPending) {
                            // Position 1 is the sort header row. After a re-sort the list scrolls
                            // so that the sort controls sit at the top, directly above the first
                            // book.
                            scrollToPosition(1);
                        }
                    }
                }
                sortPending = false;
                // Kept for loadNextPage; a null or empty value stops further paging.
                BaoyuePackageDetailActivity.this.nextPageId = nextPageId;
                loading = false;
            } else if (packageInfo != null
                    && yue != null
                    && packageInfo.getId().equals(yue.getId())) {
                //order status might change
                long remain = yue.getRemainMillis();
                updateOrderPanel(remain, yue.isValid());
            }
        }

        @Override
        public void notifyBaoYueError(int id, int errorCode, String message, boolean noMoreData) {
            // Errors for stale request ids are ignored. For the current request, a noMoreData
            // error only hides the footer, and any other error shows the retry view.
            if (id == requestId) {
                if (noMoreData) {
                    loadMoreView.setVisibility(View.GONE);
                } else {
                    // The stub is inflated only once. Its view is given the id no_data so that
                    // clickListener's retry case recognises clicks on it.
                    if (noDataView == null) {
                        noDataView = noDataStub.inflate();
                        noDataView.setId(R.id.no_data);
                        noDataView.setOnClickListener(clickListener);
                    }
                    if (noDataView != null) {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
                // All pending modes are cleared so the next request starts with plain list
                // handling and loadNextPage is no longer blocked.
                orderRefreshPending = false;
                sortPending = false;
                redirectAfterLogin = false;
                loading = false;
                hideLoading();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Adapter indexes are shifted by two. For example, list position 2 is book 0 and
            // position 5 is book 3.
            if (position >= 2) { // two header views precede the books
                BookInfo book = (BookInfo) adapter.getItem(position - 2);
                if (book != null) {
                    SubsInfoActivity.start(BaoyuePackageDetailActivity.this, new Subscribe(book.getSubscribeId()));
                    ActionTracker.logEvent(
                            4185,
                            book.getBookId(),
                            packageInfo.getId(),
                            "");
                    EventTracker.trackBaoyueItemClick(packageInfo.getTitle(), book.getTitle());
                }
            }
        }
    };

    /**
     * One listener serves the sort buttons in the list header and in the floating panel, the retry
     * view, the share button and its container, and the order buttons. It dispatches on the id of
     * the clicked view.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_sort :
                if (packageInfo != null) {
                    // The popup is built once, from the id and type of the package loaded at that
                    // time. sortType starts from whatever the popup reports.
                    if (sortPopup == null) {
                        sortPopup = new SortPopupWindow(BaoyuePackageDetailActivity.this,
                                packageId, packageInfo.isCustomType());
                        sortType = sortPopup.getSortType();
                        sortPopup.setListener(sortChangeListener);
                    }
                    if (!sortPopup.isShowing()) {
                        // When the clicked view is a ViewGroup, the popup is anchored to its first
                        // child instead.
                        View parent = v;
                        if (v instanceof ViewGroup) {
                            parent = ((ViewGroup) v).getChildAt(0);
                        }
                        sortPopup.show(parent);
                    }
                }
                break;
            // Retry repeats the initial request from onCreate. A non-empty packageUrl takes
            // precedence over packageId.
            case R.id.no_data :
                noDataView.setVisibility(View.GONE);
                showLoading();
                loading = true;
                if (packageUrl != null && packageUrl.length() > 0) {
                    requestId = PrisTaskManager.getInstance().requestBaoYue(packageUrl);
                } else {
                    requestId = PrisTaskManager.getInstance().queueTimedTask(packageId, true, false, 0);
                }
                break;
            // Both the top-bar share button and its container open the share panel.
            case R.id.add_content_container :
            case R.id.add_content :
                showSortMenu();
                break;
            case R.id.btn_order : {
                // Guests are first sent to log in with request code LOGIN, and onActivityResult
                // resumes the flow from there. Logged-in users go straight to the ordering page.
                // The tracking calls run in both cases.
                if (ServiceFacade.getInstance().isGuest()) {
                    LoginCollectionActivity.startForResult(BaoyuePackageDetailActivity.this, 5, LOGIN);
                } else {
                    BrowserActivity.startWithUrl(BaoyuePackageDetailActivity.this, packageInfo.getId(), urlCallback, true);
                }

                ActionTracker.logEvent(4192,packageInfo.getId(),"activate");
                EventTracker.trackBaoyueOpen(packageInfo.getId(), packageInfo.getTitle());
                EventTracker.trackPoint("", new String[] {});
            }
            break;
            case R.id.btn_continue_order: {
                // Renewal has no guest check. This button is only shown by updateOrderPanel while
                // time remains on the order.
                BrowserActivity.startWithUrl(BaoyuePackageDetailActivity.this, packageInfo.getId(), urlCallback, true);

                ActionTracker.logEvent(4192,packageInfo.getId(),"renewal");
                EventTracker.trackBaoyueOpen(packageInfo.getId(), packageInfo.getTitle());
                EventTracker.trackPoint("", new String[] {});
            }
            break;
            default :
                break;
            }
        }
    };

    /**
     * The QQ path returns no transaction id, so a QQ success posts the share without matching
     * anything.
     */
    private QQShareCallback shareCallback = new QQShareCallback() {

        @Override
        public void onSuccess() {
            shareCurrentPackage();
        }

        @Override
        public void onFailure(String errorMessage) {
        }
    };

    private WXSendCallback wxCallback = new WXSendCallback() {

        @Override
        public void onSendSuccess(String transaction) {
            // Only a send that carries the id recorded in shareTransaction counts as this screen's
            // share.
            if (shareTransaction != null
                    && shareTransaction.equals(transaction)) {
                shareCurrentPackage();
            }
        }

        @Override
        public void onSendFailed(String type, String errorCode) {
        }
    };

    private ShareResultListener apShareCallback = new ShareResultListener() {
        @Override
        public void onSuccess(String requestId) {
            if (shareTransaction != null
                    && shareTransaction.equals(requestId)) {
                shareCurrentPackage();
            }
        }

        @Override
        public void onFailure(String requestId, String errorCode) {
        }
    };

    private ShareCallback yxCallback = new ShareCallback() {

        @Override
        public void onSuccess(String shareId) {
            if (shareTransaction != null
                    && shareTransaction.equals(shareId)) {
                shareCurrentPackage();
            }
        }

        @Override
        public void onError(String shareId, String errMsg) {
        }
    };

    SortPopupWindow sortPopup;

    private static final int LOGIN = 256;
    private LinkedList<Integer> sortOrders;
    private Button shareButton;
    /**
     * Listener for the share panel opened by showSortMenu. Each handler sets pendingAction before
     * calling shareToPlatform, because shareToPlatform builds its share text from pendingAction
     * and shareCurrentPackage later reports the same value. Swapping the order would send the text
     * meant for the previous target.
     */
    private ShareMenuListener sortCallback = new ShareMenuListener() {
        @Override
        public void shareToYixin() {
            if (packageInfo != null) {
                pendingAction = 27;
                // The boolean is passed to the Yixin helper, and the last argument picks the
                // scene: 0, 1 and 2 for the three Yixin handlers.
                shareTransaction = shareToPlatform(
                        BaoyuePackageDetailActivity.this, true, packageInfo, 1, 0);
                ActionTracker.logShare(packageInfo.getId(),
                        WeiboAccount.getSourceName(27), 1, 7, "");
            }
        }

        @Override
        public void shareToYixinTimeline() {
            if (packageInfo != null) {
                pendingAction = 28;
                shareTransaction = shareToPlatform(
                        BaoyuePackageDetailActivity.this, true, packageInfo, 1, 1);
                ActionTracker.logShare(packageInfo.getId(),
                        WeiboAccount.getSourceName(28), 1, 7, "");
            }
        }

        @Override
        public void shareToYixinFavorite() {
            if (packageInfo != null) {
                pendingAction = 29;
                shareTransaction = shareToPlatform(
                        BaoyuePackageDetailActivity.this, false, packageInfo, 1, 2);
                ActionTracker.logShare(packageInfo.getId(),
                        WeiboAccount.getSourceName(29), 1, 7, "");
            }
        }

        @Override
        public void shareToMicroBlogType3() {
            // Microblog shares go through PRISForwardActivity instead of shareToPlatform and do
            // not touch pendingAction or shareTransaction.
            forwardPackage(3);
        }

        @Override
        public void shareToMicroBlogType2() {
            forwardPackage(2);
        }

        @Override
        public void shareToEvernote() {
        }

        @Override
        public void shareToMicroBlogType6() {
        }

        @Override
        public void shareToWeb() {
        }

        @Override
        public void copyShareLink() {
        }

        @Override
        public void shareBySms() {
        }

        @Override
        public void shareToQq() {
            if (packageInfo == null) {
                return;
            }
            pendingAction = 14;
            // The return value is dropped, so completion is reported through shareCallback rather
            // than through the transaction check.
            shareToPlatform(
                    BaoyuePackageDetailActivity.this, false, packageInfo, 2, 0);
            ActionTracker.logShare(packageInfo.getId(),
                    WeiboAccount.getSourceName(pendingAction), 1, 7, "");
        }

        @Override
        public void shareToQzone() {
            if (packageInfo == null) {
                return;
            }
            pendingAction = 8;
            shareToPlatform(
                    BaoyuePackageDetailActivity.this, true, packageInfo, 2, 0);
            ActionTracker.logShare(packageInfo.getId(),
                    WeiboAccount.getSourceName(pendingAction), 1, 7, "");
        }

        @Override
        public void shareToMicroBlogType4() {
        }

        @Override
        public void shareByEmail() {
        }

        @Override
        public void shareToFriendFeed() {
        }

        @Override
        public void shareToFriendMessage() {
        }

        @Override
        public void shareToMicroBlogType5() {
        }

        @Override
        public void shareToMicroBlogType7() {
        }

        @Override
        public void shareToAlipay() {
            if (packageInfo != null) {
                pendingAction = 32;
                shareTransaction = shareToPlatform(
                        BaoyuePackageDetailActivity.this, false, packageInfo, 4, 0);
                ActionTracker.logShare(packageInfo.getId(),
                        WeiboAccount.getSourceName(pendingAction), 1, 7, "");
            }
        }

        @Override
        public void shareToWeixin() {
            if (packageInfo != null) {
                pendingAction = 15;
                shareTransaction = shareToPlatform(
                        BaoyuePackageDetailActivity.this, false, packageInfo, 0, 0);
                ActionTracker.logShare(packageInfo.getId(),
                        WeiboAccount.getSourceName(pendingAction), 1, 7, "");
            }
        }

        @Override
        public void shareToWeixinTimeline() {
            if (packageInfo != null) {
                pendingAction = 16;
                shareTransaction = shareToPlatform(
                        BaoyuePackageDetailActivity.this, true, packageInfo, 0, 0);
                ActionTracker.logShare(packageInfo.getId(),
                        WeiboAccount.getSourceName(pendingAction), 1, 7, "");
            }
        }

        @Override
        public void showMoreShareTargets() {
            if (packageInfo != null) {
                // The share text is followed by a space and the package URL, then handed to
                // ShareHelper.shareText. No pendingAction or transaction is recorded, so this path
                // never leads to shareCurrentPackage.
                String text = ShareTextBuilder.getBaoyeShareText(packageInfo, 0)
                        + " " + ProtocolUrls.buildBaoYueUrl(packageInfo);
                ShareHelper.shareText(BaoyuePackageDetailActivity.this, "", text);
                ActionTracker.logShare(packageInfo.getId(),
                        WeiboAccount.getSourceName(24), 1, 7, "");
            }
        }

        @Override
        public void shareToMicroBlogType1() {
        }

    };

    /**
     * The id goes under the empty-string key. onCreate reads that key first as a PRISBaoYue
     * parcelable, then as an id string.
     */
    public static void start(Context context, String baoyueId) {
        Intent start = new Intent(context, BaoyuePackageDetailActivity.class);
        start.putExtra("", baoyueId);
        context.startActivity(start);
    }

    public static void startForResult(Context context, String baoyueId, int request) {
        Intent start = new Intent(context, BaoyuePackageDetailActivity.class);
        start.putExtra("", baoyueId);
        // Without an Activity there is no startActivityForResult, so the request code is dropped
        // and a plain start is used.
        if (context instanceof Activity) {
            ((Activity)context).startActivityForResult(start, request);
        } else {
            context.startActivity(start);
        }
    }

    /**
     * onCreate prefers this URL over an id whenever it is non-empty.
     */
    public static void startFromUrl(Context context, String url) {
        Intent start = new Intent(context, BaoyuePackageDetailActivity.class);
        start.putExtra("baoyue_package_url", url);
        context.startActivity(start);
    }

    String packageUrl;

    PRISBaoYue packageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);
        setTitle(R.string.baoyue_detail_activity_title);
        setContentView(R.layout.baoyue_package_detail_activity_layout);
        Intent intent = getIntent();
        if (intent != null) {
            // Even when a full package arrives, the header is only bound later, once the first
            // response comes in through notifyBaoYue.
            packageInfo = (PRISBaoYue) intent.getParcelableExtra("");
            if (packageInfo == null) {
                packageUrl = intent.getStringExtra("baoyue_package_url");
                packageId = intent.getStringExtra("");
            } else {
                packageId = packageInfo.getId();
                EventTracker.trackBaoyueEnter(packageInfo.getId(), packageInfo.getTitle());
            }

            // The account saved in onSaveInstanceState is restored, so onResume can still tell
            // whether the signed-in user changed while the activity was recreated.
            if (savedInstanceState != null) {
                userAccount = savedInstanceState.getString("save_name");
            }

            // Falls back to the current user name. onResume compares against this value to notice
            // a change of account.
            if (TextUtils.isEmpty(userAccount))
                userAccount = ServiceFacade.getInstance().getUserName();
            initViews();
            // The handler is added before the first request is queued, and its id is stored in
            // requestId for matching.
            PrisTaskManager.getInstance().addListener(resultHandler);
            showLoading();
            loading = true;
            if (packageUrl != null && packageUrl.length() > 0) {
                requestId = PrisTaskManager.getInstance().requestBaoYue(packageUrl);
            } else {
                requestId = PrisTaskManager.getInstance().queueTimedTask(packageId, true, false, 0);
            }
            // These three registrations are undone in onDestroy.
            WXEntryActivity.registerCallback(wxCallback);
            YXEntryActivity.addListener(yxCallback);
            ShareEntryActivity.addListener(apShareCallback);
        }
    }

    /**
     * Id of the newest list or order request. Each new request overwrites it, so replies to older
     * requests reach only the else-if branch of notifyBaoYue.
     */
    int requestId = 0;

    String packageId;

    int sortType = 0;

    ListView listView;

    BookDetailAdapter adapter;

    private TextView sortTitle;

    SortChangeListener sortChangeListener = new SortChangeListener() {
        @Override
        public void onSortChanged(int group, int sort, boolean integrity) {
            // Sorts 1, 2 and 3 map to the hot, new and update labels, which are used only for
            // tracking.
            sortType = sort;
            int type = 0;
            switch (sortType) {
            case 1:
                type = R.string.baoyue_book_sort_type_hot;
                break;
            case 2:
                type = R.string.baoyue_book_sort_type_new;
                break;
            case 3:
                type = R.string.baoyue_book_sort_type_update;
                break;
            default:
                break;
            }
            String text = getString(type);
            if (!TextUtils.isEmpty(text)) {
                EventTracker.trackBaoyueSort(text, packageInfo.getId(), packageInfo.getTitle());
            }

            // Setting sortPending before queueing makes notifyBaoYue clear the current books
            // instead of rebinding the header.
            sortPending = true;
            showLoading();
            loading = true;
            // The integrity choice from the popup is passed to the request along with the sort.
            requestId = PrisTaskManager.getInstance().queueTimedTask(packageId, true, integrity, sortType);

            // add event tracker
            if (packageInfo!=null && packageInfo.isCustomType()){
                ActionTracker.logEvent(4193,sortTypeName(sort));
            }else{
                ActionTracker.logEvent(4193,sortTypeName(sort) , integrityName(integrity));
            }
        }
    };

    private View sortPanel;

    ViewStub noDataStub;

    View noDataView;

    /**
     * True between a sort change and its response. While it is set, notifyBaoYue replaces the
     * books and scrolls to the sort row.
     */
    boolean sortPending = false;

    /**
     * Guards loadNextPage against starting a second page while any request is in flight.
     */
    boolean loading = false;

    View loadMoreView;

    View packageHeaderView;

    private String userAccount;

    /**
     * Set only after a successful login, so the order refresh that follows may open the ordering
     * page.
     */
    boolean redirectAfterLogin = false;

    private View addContainer;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("save_name", userAccount);
        super.onSaveInstanceState(outState);
    }


    /**
     * Header order matters. packageHeaderView is row 0 and the sort header is row 1, which is what
     * the offset of 2 in itemClickListener and scrollToPosition(1) rely on. The floating sortPanel
     * carries a second sort button with the same listener.
     */
    private void initViews() {
        addContainer = findViewById(R.id.add_content_container);
        shareButton = (Button) findViewById(R.id.add_content);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setBackgroundDrawable(
                SkinManager.getInstance(this).getSkinDrawable(R.drawable.but_topbar_share_bg));
        noDataStub = (ViewStub) findViewById(R.id.no_data);
        waitingView = findViewById(R.id.waiting);
        packageHeaderView = View.inflate(this, R.layout.baoyue_package_detail_header_layout, null);
        View footerView2 = View.inflate(this, R.layout.baoyue_detail_sort_panel_layout, null);
        sortTitle = (TextView) footerView2.findViewById(R.id.text_title);
        View sortButton = footerView2.findViewById(R.id.btn_sort);
        sortButton.setOnClickListener(clickListener);
        listView = (ListView) findViewById(R.id.baoyue_detail_listview);
        listView.setVisibility(View.INVISIBLE);
        listView.addHeaderView(packageHeaderView);
        listView.addHeaderView(footerView2);
        listView.setOnScrollListener(scrollListener);
        sortPanel = findViewById(R.id.baoyue_sort_panel);
        View bottomSortButton = sortPanel.findViewById(R.id.btn_sort);
        bottomSortButton.setOnClickListener(clickListener);

        loadMoreView = View.inflate(this, R.layout.baoyue_load_more_layout, null);
        loadMoreView.setBackgroundColor(SkinManager.getInstance(this)
                .getSkinColor(R.color.baoyue_detail_list_item_bg_color));
        loadMoreView.setVisibility(View.GONE);
        // The footer is added before setAdapter, as older ListView versions require.
        listView.addFooterView(loadMoreView);
        adapter = new BookDetailAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        addContainer.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
    }

    /**
     * When the skin changes, the share button's drawable is reloaded, because initViews set it
     * only once.
     */
    @Override
    protected void onRefreshed() {
        applyTheme(true);
        super.onRefreshed();
        if (shareButton != null) {
            shareButton.setBackgroundDrawable(
                    SkinManager.getInstance(this).getSkinDrawable(R.drawable.but_topbar_share_bg));
        }
    }

    private View waitingView;

    /**
     * Fills the header from a package and wires up the order buttons. It returns early if the
     * package or the header is null.
     */
    private void bindPackageView(final PRISBaoYue baoYue, View headerView) {
        if (baoYue == null || headerView == null) {
            return;
        }
        UrlImageView baoYueCover = (UrlImageView) headerView.findViewById(R.id.baoyue_cover);
        TextView baoyueTitle = (TextView) headerView.findViewById(R.id.baoyue_title);
        TextView baoyueOrderedCount = (TextView) headerView.findViewById(R.id.baoyue_ordered_count);
        TextView baoyueValues = (TextView) headerView.findViewById(R.id.baoyue_values);
        TextView baoyuePrice = (TextView) headerView.findViewById(R.id.baoyue_price);
        TextView baoyueDiscount = (TextView) headerView.findViewById(R.id.baoyue_discount);
        final TextView descInfo = (TextView) headerView.findViewById(R.id.desc_info);
        // The expand toggle is looked up in the activity layout, not in headerView.
        final TextView info_explore = (TextView)findViewById(R.id.desc_info_explore);
        View btn_order = headerView.findViewById(R.id.btn_order);
        View btn_continue_order = headerView.findViewById(R.id.btn_continue_order);

        headerView.findViewById(R.id.baoyue_ic_arrow).setVisibility(
                View.GONE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = baoYueCover
                .getLayoutParams();
        // The cover is 30% of the screen width, with a height of 1.39 times that width. On a 1080
        // px screen that gives 324 px by 450 px (324 × 1.39 = 450.36, truncated).
        layoutParams.width = (int) (metrics.widthPixels * BOOK_SCALE);
        layoutParams.height = (int) (layoutParams.width * BOOK_HEIGHT_SCALE);
        baoYueCover.setLayoutParams(layoutParams);

        btn_order.setOnClickListener(clickListener);
        btn_continue_order.setOnClickListener(clickListener);
        long remain = baoYue.getRemainMillis();
        updateOrderPanel(remain, baoYue.isValid());

        baoYueCover.setProperty(2, -1, -1,
                2, 0);
        baoYueCover.setIconUrl(baoYue.getCover());
        baoyueTitle.setText(baoYue.getTitle());
        
        baoyueOrderedCount.setText(getString(R.string.baoyue_ordered_count, DensityUtil
                .formatCount(baoYue.getSubscribed())));

        // The paint flags are OR-ed in, so flags already set on these views are kept. The total
        // value is struck through and the price is drawn bold.
        baoyueValues.setPaintFlags(baoyueValues.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        baoyueValues.setText(getString(R.string.baoyue_books_values, baoYue.getTotalValue()));
        baoyuePrice.setPaintFlags(baoyuePrice.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        baoyuePrice.setText(String.valueOf(baoYue.getPrice()));

        if (!TextUtils.isEmpty(baoYue.getDiscount())) {
            baoyueDiscount.setVisibility(View.VISIBLE);
            baoyueDiscount.setText(baoYue.getDiscount());
        } else {
            baoyueDiscount.setVisibility(View.GONE);
        }
        descInfo.setText(baoYue.getSummary());
        // show the expand toggle only when the summary needs more than three lines
        int[] screenSize = DeviceUtils.getScreenSize(this);
        // The summary is measured at the screen width minus 32 dp. On a 1080 px screen at density
        // 3 that is 1080 − 96 = 984 px, and the toggle appears only if the text needs more than
        // three lines at that width.
        int pad = DensityUtil.dip2px(this, 32f);
        StaticLayout sl = new StaticLayout(baoYue.getSummary(), descInfo.getPaint(), screenSize[0] - pad,
                Layout.Alignment.ALIGN_NORMAL, 1, 0.0f, false);
        int lineCount = sl.getLineCount();
        if (lineCount > 3) {
            info_explore.setVisibility(View.VISIBLE);
            info_explore.setTag(false);// starts collapsed
            info_explore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag holds the expanded state. A tap while expanded limits the text to 3
                    // lines, and a tap while collapsed allows up to 100; the label and arrow are
                    // swapped to match.
                    boolean collapse = (boolean)v.getTag();
                    if (collapse) {
                        v.setTag(false);
                        descInfo.setMaxLines(3);
                        ((TextView)v).setText(R.string.book_topic_head_explore);
                        ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null, null, 
                                SkinManager.getInstance(BaoyuePackageDetailActivity.this).getSkinDrawable(R.drawable.more_adown), null);
                    } else {
                        v.setTag(true);
                        descInfo.setMaxLines(100);
                        ((TextView)v).setText(R.string.book_topic_head_collect);
                        ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null, null, 
                                SkinManager.getInstance(BaoyuePackageDetailActivity.this).getSkinDrawable(R.drawable.more_upturn), null);
                    }
                }
            });
        }

        // The book count is written to both sort titles, the one in the list header and the one in
        // the floating panel.
        sortTitle.setText(getResources().getString(R.string.baoyue_package_books, baoYue.getCount()));
        ((TextView) sortPanel.findViewById(R.id.text_title)).setText(getResources().getString(
                R.string.baoyue_package_books, baoYue.getCount()));
    }


    /**
     * Shows the floating sort panel whenever the package header row has scrolled off
     * (firstVisibleItem > 0) and hides it at the top. Reaching the last row, which counts headers
     * and footer, asks for the next page.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if (sortPanel != null) {
                if (firstVisibleItem > 0) {
                    if (sortPanel.getVisibility() == View.GONE) {
                        sortPanel.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (sortPanel.getVisibility() == View.VISIBLE) {
                        sortPanel.setVisibility(View.GONE);
                    }
                }
            }
            if (totalItemCount > 0) {
                // This fires on every scroll event at the bottom. loadNextPage's guards stop it
                // from queueing duplicates.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadNextPage();
                }
            }
        }
    };

    /**
     * True while the next matching response should only refresh the order panel.
     */
    boolean orderRefreshPending = false;

    private SharePanel sortPopupWindow;

    final void showLoading() {
        showLoadingDialog();
    }

    final void hideLoading() {
        hideLoadingDialog();
    }

    String nextPageId;

    @Override
    protected void onResume() {
        super.onResume();
        // When the signed-in user differs from the one last seen, the order status is queried
        // again. The returned id is not stored in requestId, so the answer is handled by
        // notifyBaoYue's else-if branch, which updates the order panel when the package ids match.
        if (!ServiceFacade.getInstance().getUserName().equals(userAccount)) {
            userAccount = ServiceFacade.getInstance().getUserName();
            String baoyueId = packageId;
            if (packageInfo != null) {
                baoyueId = packageInfo.getId();
            }
            if (baoyueId != null) {
                orderRefreshPending = true;
                PrisTaskManager.getInstance().queueTimedTask(baoyueId, false, false, 0);
            }
        }
    }

    /**
     * Does nothing when there is no next page or a request is in flight. Otherwise it shows the
     * footer, sets loading and makes the page request current.
     */
    final void loadNextPage() {
        if (nextPageId == null) {
            return;
        }
        if (loading) {
            return;
        }
        loadMoreView.setVisibility(View.VISIBLE);
        loading = true;
        requestId = PrisTaskManager.getInstance().requestBaoYueDetail((nextPageId));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every listener registered in onCreate is removed here, along with the list's scroll
        // listener and adapter.
        PrisTaskManager.getInstance().removeListener(resultHandler);
        WXEntryActivity.unregisterCallback(wxCallback);
        YXEntryActivity.removeListener(yxCallback);
        ShareEntryActivity.removeListener(apShareCallback);
        if(listView!=null){
            listView.setOnScrollListener(null);
            listView.setAdapter(null);
        }

        // The sort popup and the share panel are released only if they were ever created.
        if (sortPopup != null) {
            sortPopup.release();
            sortPopup.dismiss();
        }

        if(sortPopupWindow != null){
            sortPopupWindow.unregister();
            sortCallback=null;
        }
        if(sortOrders != null) sortOrders.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // After a successful login, all three flags are set before the request. notifyBaoYue then
        // updates only the order panel and, if the package still has no remaining time, opens the
        // ordering page.
        case LOGIN:
            if (resultCode == RESULT_OK) {
                showLoading();
                loading = true;
                orderRefreshPending = true;
                redirectAfterLogin = true;
                requestId = PrisTaskManager.getInstance().queueTimedTask(packageId, false, false, 0);
            }
            break;
        default:
            break;
        }
    }
	
	/**
	 * With time remaining, the order button is hidden and the deadline panel shows the remaining
	 * days. A renewable order also shows the continue button, and it and the deadline info are
	 * each 43% of the screen width; 1080 px gives 464 px (464.4 truncated). Otherwise the deadline
	 * info fills the row. With no time left the panel is hidden and the order button shown.
	 */
	private void updateOrderPanel(long remain, boolean renewable) {
        View panel = packageHeaderView.findViewById(R.id.panel_order_info);
        View panel_deadline = packageHeaderView.findViewById(R.id.panel_order_deadline_info);
        TextView text_desc = (TextView)packageHeaderView.findViewById(R.id.tv_order_deadline_info);
        View btn_order = packageHeaderView.findViewById(R.id.btn_order);
        View btn_continue_order = packageHeaderView.findViewById(R.id.btn_continue_order);

        ViewGroup.LayoutParams layoutParamsContinueOrderBtn = btn_continue_order
                .getLayoutParams();
        ViewGroup.LayoutParams layoutParamsDeadlineInfo = panel_deadline.getLayoutParams();
        if (remain > 0) {
            int order_btn_width = (int) (getResources().getDisplayMetrics().widthPixels * 0.43);

            if (!renewable) {
                layoutParamsContinueOrderBtn.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                btn_continue_order.setVisibility(View.GONE);
                layoutParamsDeadlineInfo.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                layoutParamsContinueOrderBtn.width = order_btn_width;
                layoutParamsDeadlineInfo.width = order_btn_width;
                btn_continue_order.setVisibility(View.VISIBLE);
            }
            panel_deadline.setLayoutParams(layoutParamsDeadlineInfo);
            btn_continue_order.setLayoutParams(layoutParamsContinueOrderBtn);

            btn_order.setVisibility(View.GONE);
            panel.setVisibility(View.VISIBLE);
            text_desc.setText(getString(R.string.baoyue_order_deadline,
                    DensityUtil.remainDays(remain)));
        } else {
            panel.setVisibility(View.GONE);
            btn_order.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Built on first use as a fixed list of seven entries, in order, and handed to
	 * SharePanel.fillPages each time the share panel opens.
	 */
	private LinkedList<Integer> getSortOrders() {
        if (sortOrders == null) {
            sortOrders = new LinkedList<Integer>();
            sortOrders.add(9);
            sortOrders.add(15);
            sortOrders.add(12);
            sortOrders.add(13);
            sortOrders.add(14);
            sortOrders.add(8);
            sortOrders.add(5);
        }
        return sortOrders;
    }

    private void scrollToPosition(int position) {
        // From Honeycomb on, the row is placed at the very top. Older versions only scroll it into
        // view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listView.smoothScrollToPositionFromTop(position, 0);
        } else {
            listView.smoothScrollToPosition(position);
        }
    }

    /**
     * Target code of the share in progress. It is set by each share handler and read by
     * shareToPlatform for the text and by shareCurrentPackage for the report.
     */
    int pendingAction;

    /**
     * Called from the share callbacks after a matching success. It posts the package share with
     * pendingAction and logs the result.
     */
    final void shareCurrentPackage() {
        if (packageInfo != null) {
            SocialTaskManager.postBaoYueCommentRequest(packageInfo, null, pendingAction, "");
            ActionTracker.logShareResult(packageInfo.getId(),
                    WeiboAccount.getSourceName(pendingAction),
                    7);
        }
    }

    /**
     * The panel is created once, but its entries and listener are refreshed on every call before
     * it is shown over the content root at full width and height.
     */
    final void showSortMenu() {
        if (this.sortPopupWindow == null) {
            this.sortPopupWindow = new SharePanel(this);
        }
        this.sortPopupWindow.fillPages(this.getSortOrders());
        this.sortPopupWindow.setActionListener(this.sortCallback);
        this.sortPopupWindow.showAt(this.getContentRootView(), this.getContentRootView().getWidth(),
                this.getContentRootView().getHeight(), 0);
    }

    // platform: 0 WeChat, 1 Yixin, 2 QQ, 4 Alipay; scene is only passed on to Yixin
    public String shareToPlatform(Context context, boolean integrity, PRISBaoYue baoYue,
            int platform, int scene) {
        if (baoYue == null) {
            return "";
        }
        // When no cover bitmap can be loaded, the bundled share icon is used, and hasCover tells
        // the helper that it is not the real cover.
        Bitmap bmp = ShareHelper.loadShareBitmap(baoYue.getCover());
        boolean hasCover = true;
        if (bmp == null) {
            hasCover = false;
            bmp = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
        }
        String url = ProtocolUrls.buildBaoYueUrl(baoYue);
        try {
            switch (platform) {
            case 0:
                // The share text is built from the packageInfo field rather than the baoYue
                // argument. Every caller here passes packageInfo, so the two are the same.
                return WXShareHelper.shareArticle(PrisApp.getInstance().getWxApi(), url, baoYue.getTitle(),
                        ShareTextBuilder.getBaoyeShareText(packageInfo, pendingAction), bmp,
                        hasCover, integrity);
            case 1:
                return YXMessageHelper.shareArticle(PrisApp.getInstance().getYixinApi(), url, baoYue.getTitle(),
                        ShareTextBuilder.getBaoyeShareText(packageInfo, pendingAction), bmp,
                        hasCover, scene);
            case 2:
                QQShare.shareLinkWithCallback(this, url, baoYue.getCover(), baoYue.getTitle(),
                        ShareTextBuilder.getBaoyeShareText(packageInfo, pendingAction), integrity, shareCallback);
                // The QQ call reports through shareCallback, so no transaction id is returned.
                return null;
            case 4:
                return AlipayShareHelper.shareArticle(PrisApp.getInstance().getAlipayApi(), url, baoYue.getTitle(),
                        ShareTextBuilder.getBaoyeShareText(packageInfo, pendingAction), bmp,
                        hasCover, integrity);
            default:
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Forwards the package for the given microblog action type, using that type both to build the
     * text and to name the source in tracking.
     */
    private void forwardPackage(int actionType) {
        if (packageInfo != null) {
            String title = ShareTextBuilder.getBaoyeShareText(packageInfo, actionType);
            String iconUrl = packageInfo.getCover();
            PRISForwardActivity.startShareBaoyue(this, actionType, packageInfo.getId(),
                    title, iconUrl);
            ActionTracker.logShare(packageInfo.getId(),
                    WeiboAccount.getSourceName(actionType),
                    1, 7, "");
        }
    }

    /**
     * Maps sorts 1 to 3 to tracking names. Any other value gives an empty string.
     */
    private String sortTypeName(int type) {
        String typeName = "";
        switch (type) {
            case 1:
                typeName = "hot";
                break;
            case 2:
                typeName = "latest";
                break;
            case 3:
                typeName = "update";
                break;
            default:
                break;
        }
        return typeName;
    }

    /**
     * Tracking label for the integrity choice, logged next to the sort name for packages that are
     * not of the custom type.
     */
    public String integrityName(boolean on) {
        return on ? "integrityOn" : "integrityOff";
    }

    /**
     * Cover width as a fraction of screen width; the cover height is then BOOK_HEIGHT_SCALE times
     * that width.
     */
    private static final double BOOK_SCALE = 0.3;
    private static final double BOOK_HEIGHT_SCALE = 1.39;
}
