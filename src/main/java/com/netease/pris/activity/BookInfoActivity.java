/*
 * Shows the detail page of one book, a Subscribe taken from the intent or from saved state, and
 * drives its buy, read, download, shelf, comment, reward and share actions. A local book is drawn
 * at once from the database. Any other book is requested through requestData, and the answer
 * arrives in subscribeListener, which redraws the page through showBook. requestData records every
 * request id in taskIds, and the ResultHandler and social callbacks ignore any id not in that
 * list, so only this screen's own requests change its views. The status from
 * getBookStatusAndCheckBookFile picks the button layout in updateStatus, showDownloadingState and
 * hideLoadingState. Every listener registered in onCreate is removed again in onDestroy.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.Log.Logger;
import com.netease.ad.document.AdItem;
import com.netease.comic.PrisComicActivity;
import com.netease.b.subscribe.BookTagHelper;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.ActivityStack;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.library.util.ImageLoader;
import com.netease.library.service.ServiceClient;
import com.netease.library.service.SimpleSubscriber;
import com.netease.library.service.model.CommentInfo;
import com.netease.library.service.model.FansMember;
import com.netease.library.ui.base.adapter.BaseRecycleAdapter;
import com.netease.library.ui.base.view.ExpandableLayout;
import com.netease.library.ui.reward.BookRewardActivity;
import com.netease.library.ui.reward.RewardFansActivity;
import com.netease.library.ui.store.BookCommentActivity;
import com.netease.library.ui.store.comment.UserCommentAdapter;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.SharePanelListener;
import com.netease.pris.activity.view.PriceTextView;
import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.activity.view.SharePanel;
import com.netease.pris.a.AdActionHandler;
import com.netease.pris.a.AdProvider;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.apshare.ShareResultListener;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.BookFileItem;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.storage.plugin.PluginLoader;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.ydnote.ShareHelper;
import com.netease.pris.mall.view.BookTopicViewItem;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.mall.view.activity.MallShareBookListActivity;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolUrls;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.qqshare.QQShareCallback;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXSendCallback;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.yxapi.ShareCallback;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.service.sync.UploadTask;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.service.request.ResultHolder;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import jp.welvimex.shueishaepubviewer.BookLiveTocActivity;
import jp.welvimex.shueishaepubviewer.PrisBookLiveActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for most of its own views. bindViews, setClickListeners
 * and the empty-comment view all pass this, and onClick dispatches the taps by view id.
 */
public class BookInfoActivity extends BaseActivity implements View.OnClickListener {

    // Activity argument keys

    /**
     * Stores current {@link Subscribe}.
     */
    private static final String EXTRA_KEY_SUBSCRIBE = "extra_subscribe";

    /**
     * Stores from type for subscribe statistics.
     */
    private static final String EXTRA_KEY_FROM = "extra_from";

    /**
     * Key of the page name the caller came from. It is saved with the other arguments, and
     * startDownload logs it with event 4133 when it begins a download of an uploaded book.
     */
    private static final String STATISTIC_FROM_PAGE_NAME = "extra_statistic_from";

    /**
     * Each ARG_ key names both an intent extra and a saved-state entry. onCreate can therefore
     * read the same flag from either source, and onSaveInstanceState writes it back under the same
     * name.
     */
    private static final String ARG_AUTO_DOWNLOAD = "autoDownload";

    /**
     * When this flag is set, autoReadIfNeeded calls readBook once the requested book data has
     * arrived. It does not run in onCreate.
     */
    private static final String ARG_IMMEDIATE_READ = "immediateRead";

    private static final String ARG_OPEN_COMMENT = "openComment";

    /**
     * Default for fromType when neither the intent nor the saved state carries EXTRA_KEY_FROM.
     */
    private static final int FROM_TYPE_NONE = 0;

    /**
     * When fromType has this value, readBook queues addDownloadTask with the book id and code 17
     * before it opens a book that is already on the shelf.
     */
    private static final int FROM_TYPE_RECOMMEND = 2;

    /**
     * Marks that no download task id has been stored yet. onDestroy removes a task from
     * ServiceFacade only when downloadTaskId differs from this value.
     */
    private static final int DOWNLOAD_TASK_NONE = -1;

    /**
     * Read in autoDownloadIfNeeded. That method runs only after a 304 answer has replaced book
     * with the full server data, so the flag never acts on the thin Subscribe passed in.
     */
    boolean autoDownload = false;

    private boolean immediateRead = false;

    private boolean openComment = false;

    @Override
    public String getPageName() {
        return "BookInfo";
    }

    /**
     * Value stored under STATISTIC_FROM_PAGE_NAME. It is null when absent, and then startDownload
     * logs nothing for uploaded books.
     */
    String statisticFrom = null;

    /**
     * Set to true once a read has started, in readBook and openBook. It selects which buttons
     * showDownloadingState and hideLoadingState swap, stops onLoadingClick from acting, and lets
     * onDestroy clear the progress of a book that is not on the shelf. Pressing the download
     * button on a shelved book sets it back to false.
     */
    boolean downloadRequested = false;

    /**
     * Set when a read must wait for a purchase or download. A 1615, 1616 or 1639 success that
     * carries this book's id then calls openBook, and openBook clears the flag after it hands the
     * book to BookShelfHelper.
     */
    boolean pendingRead = false;

    /**
     * True while the share panel was opened from the share-to-read button. It changes the items
     * getShareItems offers, the text shareToPlatform builds, and whether onResume reports a
     * finished share.
     */
    boolean shareRead = false;

    /**
     * Set by onShareDone from the success callback of any platform. onResume shows the success
     * toast only when this flag and shareRead are both true, and resetShareRead then clears both.
     */
    private boolean shareCompleted = false;

    /**
     * Id returned by the last download request from requestBuy or startDownload. onDestroy uses it
     * to remove that task.
     */
    private int downloadTaskId = DOWNLOAD_TASK_NONE;

    /**
     * Id of the most recent request started by requestData, shareComment or the other request
     * methods. taskIds holds every outstanding id; this field holds only the latest one.
     */
    private int lastRequestId = 0;

    /**
     * Platform code handed to WeiboAccount for share tracking in shareToPlatform and onShareDone,
     * and passed to the comment post after a share.
     */
    int sourceType;

    /**
     * Origin of the visit, read from EXTRA_KEY_FROM. Only FROM_TYPE_RECOMMEND changes behaviour,
     * and only in readBook.
     */
    private int fromType;

    String sharePageName;

    ProgressBar downloadProgressBar;

    /**
     * Ids of the requests this screen is waiting for. Each handled callback removes its id, so a
     * second callback for the same id is ignored. LinkedList.remove(Object) drops only the first
     * copy if an id was added twice.
     */
    LinkedList<Integer> taskIds;

    /**
     * Cancelled and cleared in onDestroy when it is set.
     */
    private AsyncTask<Void, Void, Subscribe> loadBookTask;

    /**
     * Stays null until the first showFailure inflates the ViewStub. showLoading and showContent
     * hide it only when it exists.
     */
    View failView = null;

    /**
     * Source of the amount shown by onDialogAction for action 7. That dialog is skipped while this
     * field is null.
     */
    BookFileItem priceInfo = null;

    /**
     * When set, requestBuy always downloads this entry instead of the whole book. startDownload
     * does so only while the entry is not subscribed and the request type is 1615.
     */
    AtomEntry pendingEntry = null;

    /**
     * The book on screen. showLocalBook replaces it with the database copy, subscribeListener
     * replaces it with server answers, and onDestroy sets it to null, which is why the late async
     * callbacks check it before use.
     */
    Subscribe book = null;

    Context context = null;

    private ImageView bookTagView;

    private ImageView coverView = null;

    private ExpandableLayout summaryLayout = null;

    private TextView oldPriceView = null;

    TextView updateTimeView;

    TextView updateChapterView;

    private TextView authorizerView = null;

    private TextView salesTimeView = null;

    private RatingBar ratingBar = null;

    Button subscribeButton = null;

    private Button shareReadButton = null;

    private Button addContentButton = null;

    private Button readButton = null;

    private View addContentContainer = null;

    private TextView bookTitleView;

    private TextView authorNameView;

    private TextView wordNumView;

    private TextView readerNumView;

    private TextView bookPriceView;

    private TextView bookCategoryView;

    private TextView payDescView;

    private TextView sharerView;

    PriceTextView buyPriceView = null;

    View operateLine = null;

    RelativeLayout loadingContainer = null;

    private TextView loadingTextView = null;

    private View mainContentView;

    private View loadingView;

    private View catalogView;

    private View baoyueLayout = null;

    private TextView baoyueFreeInfoView;

    private View shareBookLayout = null;

    private View baoyueOpenedLayout = null;

    private TextView baoyueOpenedInfoView = null;

    private View rewardView;

    private RecyclerView rewardRecyclerView;

    private TextView rewardTextView;

    private View rewardFansView;

    private RecyclerView commentRecyclerView;

    View writeCommentView;

    UserCommentAdapter commentAdapter;

    Button moreCommentButton;

    /**
     * Comment whose view opened the context menu. The reply menu item and addCommentShare both
     * read it, so both need that menu to have been opened first.
     */
    AppUserCommentInfo currentComment;

    /**
     * Detail of the comment named by a comment prompt. It falls back to the prompt's own comment
     * when the detail request returns null.
     */
    CommentInfo selectedComment;

    private View adLayout;

    private ImageView adImageView;

    private AdItem adItem;

    /**
     * Set to null in onDestroy, so nothing can post to it after the screen is gone.
     */
    Handler handler = new Handler();

    private LinearLayout contentLayout;

    private LinearLayout userLikeLayout;

    private LinearLayout specialLayout;

    private RecyclerView userLikeRecyclerView;

    /**
     * Collects the rx subscriptions started by the load methods. onDestroy unsubscribes all of
     * them so that results arriving later do not reach views that were already released.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;

    /**
     * Lets onResume tell the first resume, which only tracks the page view, apart from later
     * resumes, which reload the comments.
     */
    private boolean firstResume = true;

    /**
     * Arguments are restored before setContentView. book must be non-null afterwards because it is
     * dereferenced right after the views are bound, so every caller must pass EXTRA_KEY_SUBSCRIBE.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);
        // When MainGridActivity is nowhere in the activity stack, the exit animation is turned
        // off.
        if (!SubscribeNavigator
                .isActivityInStack(MainGridActivity.class)) {
            setAnimateExit(false);
        }
        // A saved state takes precedence over the intent. A recreated screen therefore keeps the
        // book as it was last updated, not as it was first passed in.
        if (savedInstanceState != null) {
            autoDownload = savedInstanceState.getBoolean(ARG_AUTO_DOWNLOAD, false);
            immediateRead = savedInstanceState.getBoolean(ARG_IMMEDIATE_READ, false);
            openComment = savedInstanceState.getBoolean(ARG_OPEN_COMMENT, false);
            book = savedInstanceState.getParcelable(EXTRA_KEY_SUBSCRIBE);
            statisticFrom = savedInstanceState.getString(STATISTIC_FROM_PAGE_NAME);
            fromType = savedInstanceState.getInt(EXTRA_KEY_FROM, FROM_TYPE_NONE);
        } else {
            Intent passedIntent = getIntent();
            if (passedIntent != null) {
                autoDownload = passedIntent.getBooleanExtra(ARG_AUTO_DOWNLOAD, false);
                immediateRead = passedIntent.getBooleanExtra(ARG_IMMEDIATE_READ, false);
                openComment = passedIntent.getBooleanExtra(ARG_OPEN_COMMENT, false);
                book = passedIntent.getParcelableExtra(EXTRA_KEY_SUBSCRIBE);
                statisticFrom = passedIntent.getStringExtra(STATISTIC_FROM_PAGE_NAME);
                fromType = passedIntent.getIntExtra(EXTRA_KEY_FROM, FROM_TYPE_NONE);
            }
        }
        setContentView(R.layout.ui_book_info);
        context = this;
        subscriptions = new rx.subscriptions.CompositeSubscription();
        // All six listeners are registered before the first requestData, so the answer to the 304
        // request cannot arrive unobserved. onDestroy removes each one again.
        SocialTaskManager.getInstance().registerObserver(socialListener);
        PrisTaskManager.getInstance().addListener(subscribeListener);
        PrisTaskManager.getInstance().addOfflineCallback(offlineListener);
        WXEntryActivity.registerCallback(wxEntryListener);
        YXEntryActivity.addListener(yxEntryListener);
        ShareEntryActivity.addListener(apShareListener);

        // bindViews must run first because setClickListeners and all the code below read the view
        // fields that it fills.
        bindViews();
        setClickListeners();

        // taskIds must exist before requestData is called, because requestData appends every
        // request id to it.
        taskIds = new LinkedList<Integer>();
        // Local books never go to the network: showLocalBook draws them from the database. Other
        // books show the spinner and request type 304 for the book, and
        // subscribeListener.onSuccess answers with showBook.
        if (book.isLocalBook()) {
            showLocalBook();
        } else {
            showLoading();
            requestData(304, book, null, null);
        }
        // Created here and unregistered in onDestroy. The share buttons fill it and show it in
        // onClick.
        sharePopup = new SharePanel(context);
    }

    /**
     * Draws the current book and starts its side requests: the subscribe status, the items and
     * comments of an online book, and the related list, whose 304 answer calls showContent. The
     * retry button of the failure view also calls this method, using the book already held.
     */
    final void showBook() {
        loadSubscribeStatus();
        if (book.isBookUpload()) {
            showUploadBook();
        } else {
            showOnlineBook();
            loadCoverAndComments();
            loadComments();
        }

        // updateStatus runs after either layout, so its status-driven button changes override what
        // showOnlineBook or showUploadBook set.
        updateStatus();
        // Without a related link, loadRelated shows the content right away. Otherwise the loading
        // view stays until the related feed arrives.
        loadRelated();
    }

    /**
     * For a shelved book, only status 8, 4 or 1024 starts a download, and any other status does
     * nothing. A book not on the shelf is added when it is subscribeable; otherwise nothing
     * happens.
     */
    final void autoDownloadIfNeeded() {
        if (autoDownload && book != null) {
            if (book.isSubscribed()) {
                short status = book.getBookStatusAndCheckBookFile();
                if (status == 8
                        || status == 4
                        || status == 1024) {
                    startDownload();
                }
            } else if (book.isSubscribeable()) {
                subscribeBook();
            }
        }
    }

    /**
     * Called right after autoDownloadIfNeeded in the 304 answer. readBook applies its own guards,
     * so the flag alone does not force the book open.
     */
    final void autoReadIfNeeded() {
        if (immediateRead) {
            readBook();
        }
    }

    /*************************************************************************/
    /***************************** Activity Lifecycle ************************/
    /*************************************************************************/

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that onCreate reads, including the current book, which may already
        // hold server data.
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_KEY_SUBSCRIBE, book);
        outState.putBoolean(ARG_AUTO_DOWNLOAD, autoDownload);
        outState.putBoolean(ARG_IMMEDIATE_READ, immediateRead);
        outState.putBoolean(ARG_OPEN_COMMENT, openComment);
        outState.putString(STATISTIC_FROM_PAGE_NAME, statisticFrom);
        outState.putInt(EXTRA_KEY_FROM, fromType);
    }

    /**
     * The first resume only records the page view. Later resumes reload the comments of non-upload
     * books. Every resume refreshes the status, the ad and the share button skin.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            EventTracker.trackBookInfoShow();
            ActionTracker.logEvent(4230);
            EventTracker.trackPoint("", new String[0]);
        } else if (!book.isBookUpload()) {
            loadComments();
        }

        // The status is read again on each resume, so a download that progressed or finished while
        // another screen was in front is shown correctly.
        updateStatus();
        loadAd();

        // Both flags are needed. shareRead means the share began from the share-to-read button,
        // and shareCompleted means a platform reported success. resetShareRead clears both, so the
        // toast shows only once.
        if (shareRead && shareCompleted) {
            EventTracker.trackToastShow(getString(R.string.forward_success));
            resetShareRead();
        }
        addContentButton.setBackgroundDrawable(SkinManager.getInstance(this)
                .getSkinDrawable(R.drawable.but_topbar_share_bg));
    }


    /**
     * Runs when the skin is refreshed and applies the share button drawable and the theme again.
     * Unlike onResume, it checks the button for null first.
     */
    @Override
    protected void onRefreshed() {
        super.onRefreshed();
        if (addContentButton != null) {
            addContentButton.setBackgroundDrawable(SkinManager
                    .getInstance(this)
                    .getSkinDrawable(R.drawable.but_topbar_share_bg));
        }
        applyTheme(true);
    }

    /**
     * Cleans up in a fixed order. The pending download and its progress come first, while book and
     * context are still set. Then the listeners are removed, then the view fields are cleared, and
     * last the rx subscriptions are cancelled before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        // If a read started a download that this screen queued and the book never reached the
        // shelf, the task id is dropped and the stored progress ratio is set back to 0.
        if (book != null && downloadRequested && downloadTaskId != DOWNLOAD_TASK_NONE) {
            ServiceFacade.getInstance().removeTaskId(downloadTaskId);
            if (!book.isSubscribed()) {
                String userId = ServiceFacade.getInstance().getUserName();
                BookLayout mark = BookDao.findBookRecord(context, userId, book.getId());
                if (mark != null) {
                    mark.ratio = 0;
                    BookDao.updateBook(context, userId, book.getId(), mark);
                }
            }
        }

        // Each removal mirrors a registration in onCreate. Without them, the callbacks handed to
        // the static methods of WXEntryActivity, YXEntryActivity and ShareEntryActivity would stay
        // registered after the screen is gone.
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        PrisTaskManager.getInstance().removeListener(subscribeListener);
        PrisTaskManager.getInstance().removeOfflineCallback(offlineListener);
        WXEntryActivity.unregisterCallback(wxEntryListener);
        YXEntryActivity.removeListener(yxEntryListener);
        ShareEntryActivity.removeListener(apShareListener);

        // Emptying taskIds makes any callback still in flight fail the id check and return.
        if (taskIds != null) {
            taskIds.clear();
        }

        if (loadBookTask != null) {
            loadBookTask.cancel(true);
            loadBookTask = null;
        }
        // Clearing these fields is why async callbacks such as loadComments and
        // loadSubscribeStatus check book for null before they use it.
        book = null;
        coverView = null;
        summaryLayout = null;
        salesTimeView = null;
        oldPriceView = null;
        authorizerView = null;
        ratingBar = null;
        subscribeButton = null;
        readButton = null;
        loadingContainer = null;
        loadingTextView = null;
        buyPriceView = null;
        specialLayout = null;
        context = null;
        handler = null;
        // The panel created in onCreate is unregistered before its listener field is cleared.
        sharePopup.unregister();
        shareDialogListener = null;
        if (shareMenuItems != null) {
            shareMenuItems.clear();
        }
        // subscriptions is created in onCreate, so this null check matters only if onCreate did
        // not finish.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        super.onDestroy();
    }

    /*************************************************************************/
    /***************************** View initialization ***********************/
    /*************************************************************************/

    private void bindViews() {
        // 主内容区
        mainContentView = findViewById(R.id.layout_content);
        loadingView = findViewById(R.id.layout_loading);

        // content
        addContentButton = (Button) findViewById(R.id.add_content);
        addContentContainer = findViewById(R.id.add_content_container);

        // comment
        commentRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_comment);
        moreCommentButton = (Button) findViewById(R.id.bt_more_comment);
        moreCommentButton.setOnClickListener(this);

        // 顶部信息
        coverView = (ImageView) findViewById(R.id.info_image);
        // The cover keeps a fixed 1:1.39 shape derived from the screen width. On a screen 1080 px
        // wide it is 324 px wide and (int)(324 × 1.39) = 450 px tall.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams coverLayoutParams = coverView.getLayoutParams();
        coverLayoutParams.width = (int) (dm.widthPixels * 0.3f);
        coverLayoutParams.height = (int) (coverLayoutParams.width * 1.39f);
        coverView.setLayoutParams(coverLayoutParams);
        coverView.setOnClickListener(this);

        bookTitleView = (TextView) findViewById(R.id.book_title);
        summaryLayout = (ExpandableLayout) findViewById(R.id.layout_expandable_content);
        summaryLayout.setOnExpandStateChangeListener(new ExpandableLayout.OnExpandStateChangeListener() {
            @Override
            public void onExpand(ExpandableLayout layout, boolean expand) {
            }
        });

        // 原价
        oldPriceView = (TextView) findViewById(R.id.info_old_price);
        // OR-ing the flag into the current paint flags adds the strike-through without dropping
        // any flag already set.
        oldPriceView.setPaintFlags(oldPriceView.getPaintFlags()
                | Paint.STRIKE_THRU_TEXT_FLAG);

        authorizerView = (TextView) findViewById(R.id.book_authorizer);
        salesTimeView = (TextView) findViewById(R.id.info_sales_time);
        ratingBar = (RatingBar) findViewById(R.id.info_ratingbar);
        subscribeButton = (Button) findViewById(R.id.info_bt_subordownload);
        shareReadButton = (Button) findViewById(R.id.info_btshareread);
        buyPriceView = (PriceTextView) findViewById(R.id.info_btbuy);
        operateLine = findViewById(R.id.operate_line);
        readButton = (Button) findViewById(R.id.info_btread);
        loadingContainer = (RelativeLayout) findViewById(R.id.info_btloading);
        loadingTextView = (TextView) findViewById(R.id.info_btloading_text);

        shareBookLayout = findViewById(R.id.layout_more_share_book);
        baoyueLayout = findViewById(R.id.layout_book_baoyue);
        baoyueOpenedLayout = findViewById(R.id.book_baoyue_opened_layout);
        baoyueOpenedInfoView = (TextView) findViewById(R.id.book_baoyue_opened_info);
        baoyueFreeInfoView =(TextView) findViewById(R.id.book_baoyue_free_opened_info);
        catalogView = findViewById(R.id.layout_catalog);
        catalogView.setOnClickListener(this);

        // reward
        rewardView = findViewById(R.id.layout_reward);

        // rewardFansView
        rewardFansView = findViewById(R.id.layout_reward_fans);
        rewardFansView.setOnClickListener(this);
        rewardRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_reward);

        // rewardTextView
        rewardTextView = (TextView) findViewById(R.id.tv_reward);
        rewardTextView.setClickable(true);
        rewardTextView.setOnClickListener(this);

        // comment
        writeCommentView = findViewById(R.id.tv_write_comment);
        writeCommentView.setOnClickListener(this);

        // ad
        adLayout = findViewById(R.id.layout_ad);
        adImageView = (ImageView) findViewById(R.id.iv_ad);
        ViewGroup.LayoutParams adLayoutParam = adImageView.getLayoutParams();
        // The ad banner height is a third of the screen width: 1080 px gives (int)(1080 × 0.33) =
        // 356 px. The width comes from the layout.
        adLayoutParam.height = (int) (dm.widthPixels * 0.33f);
        adImageView.setLayoutParams(adLayoutParam);
        adImageView.setOnClickListener(this);

        // 详细信息
        bookTagView = (ImageView) findViewById(R.id.book_tag);
        downloadProgressBar = (ProgressBar) findViewById(R.id.download_process_bar);

        contentLayout = (LinearLayout) findViewById(R.id.info_linear_content);
        userLikeLayout = (LinearLayout) findViewById(R.id.info_linear_userlike);
        specialLayout = (LinearLayout) findViewById(R.id.info_linear_special);
        userLikeRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_userlike);
        authorNameView = (TextView) findViewById(R.id.author_name);
        wordNumView = (TextView) findViewById(R.id.word_num);
        readerNumView = (TextView) findViewById(R.id.reader_num);
        bookPriceView = (TextView) findViewById(R.id.book_price);
        bookCategoryView = (TextView) findViewById(R.id.book_category);
        payDescView = (TextView) findViewById(R.id.tv_pay_desc);
        sharerView = (TextView) findViewById(R.id.book_sharer);
        updateTimeView = (TextView) findViewById(R.id.book_update_time);
        updateChapterView = (TextView) findViewById(R.id.book_update_chapter);

    }

    /**
     * Fills the descriptive fields of an online book. Most values go through setTextOrHide or
     * setTextOrHideParent, so an empty value hides the view or its whole row instead of showing a
     * blank.
     */
    private void fillBookInfo(Subscribe book) {
        bookTitleView.setText(book.getTitle());
        // Category, authorizer and pay description are set only when they are non-empty. When a
        // value is empty, its view keeps whatever visibility the layout gave it.
        if(!TextUtils.isEmpty(book.getBookCategory())) {
            setTextOrHide(bookCategoryView,book.getBookCategory());
        }
        setTextOrHideParent(authorNameView,book.getBookAuthor());
        // Always five stars, filled from getRank().
        ratingBar.setNumStars(5);
        ratingBar.setRating(book.getRank());
        // Original books show a word count and other books a file size. Either view is hidden
        // unless its value is above zero.
        if (book.isBookOriginal()) {
            wordNumView.setVisibility(book.getBookWords() > 0? View.VISIBLE: View.GONE);
            wordNumView.setText(DensityUtil.formatWords(book.getBookWords()));
        } else {
            wordNumView.setVisibility(book.getBookSize() > 0? View.VISIBLE: View.GONE);
            wordNumView.setText(getString(R.string.info_book_size,
                    DensityUtil.formatSize(book.getBookSize())));

        }
        String clickCount = book.getSubscribe_ClicksCount();

        // The click count is shown only when the server sent one. Otherwise the reader count view
        // is left as it was.
        if (!TextUtils.isEmpty(clickCount)) {
            setTextOrHide(readerNumView, getString(R.string.info_book_click, clickCount));

        }
        if(!TextUtils.isEmpty(book.getBookAuthorizer())) {
            setTextOrHideParent(authorizerView,book.getBookAuthorizer());
        }
        if(!TextUtils.isEmpty(book.getBookPayDesc())) {
            setTextOrHide(payDescView,String.format(getString(R.string.info_book_paydesc),book.getBookPayDesc()));
        }
        // Complete books show only the total chapter count. Serial books show the last update date
        // and the latest chapter name. The visibility lines at the end of the method apply the
        // same split.
        if (book.isIntegrity()) {
            ((TextView) findViewById(R.id.book_count_chapter)).setText(
                    getString(R.string.info_book_total_chapter,
                            String.valueOf(book.getBookTotalArticleCount())));
        } else {
            if (book.getBookChapterUpdate() != null) {
                String textDate = new SimpleDateFormat("").format(book.getBookChapterUpdate());
                setTextOrHide(updateTimeView,textDate);
            }
            if(!TextUtils.isEmpty(book.getBookChapterName())) {
                setTextOrHide(updateChapterView,String.format(getString(R.string.info_latest_chapter),book.getBookChapterName()));
            }
        }

        // The catalog entry is hidden for PDF and upload books, for the isBookLive and
        // isCustomBookLive kinds, for isBaiduWenku and isBookBaidu books, and for magazines. It is
        // shown for every other kind.
        catalogView.setVisibility(book.isBookPdf() || book.isBookUpload()
                        || book.isBookLive() || book.isBaiduWenku()
                        || book.isBookBaidu() || book.isMagazine()
                        || book.isCustomBookLive() ? View.GONE : View.VISIBLE);
        updateTimeView.setVisibility(book.isIntegrity() ? View.GONE : View.VISIBLE);
        updateChapterView.setVisibility(book.isIntegrity() ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_serialize_during).setVisibility(book.isIntegrity() ? View.GONE : View.VISIBLE);
        findViewById(R.id.book_count_chapter).setVisibility(book.isIntegrity() ? View.VISIBLE : View.GONE);
        // The finish badge depends on the origin. Complete original books get one view, complete
        // non-original books get the other, and serial books get neither.
        findViewById(R.id.tv_serialize_finish).setVisibility(book.isBookOriginal() && book.isIntegrity()? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_serialize_publish_finish).setVisibility(!book.isBookOriginal() && book.isIntegrity()? View.VISIBLE : View.GONE);


    }

    /*************************************************************************/
    /***************************** UI handling *******************************/
    /*************************************************************************/

    public void showLoading() {
        // Loading hides the title bar, the share button and the content. It also hides the failure
        // view if one was inflated, so a retry never shows both at once.
        setTitleBarVisibility(View.GONE);
        addContentButton.setVisibility(View.GONE);
        mainContentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    /**
     * The share button appears for online books and for uploads that are neither deleted nor
     * private. Local books never show it, and nothing changes when book is null.
     */
    public void showContent() {
        setTitleBarVisibility(View.VISIBLE);
        mainContentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
        if (book != null) {
            if (book.isLocalBook()) {
                addContentButton.setVisibility(View.GONE);
            } else if (book.isBookUpload()) {
                if (book.isBookDeleted() || book.isBookPrivacy()) {
                    addContentButton.setVisibility(View.GONE);
                } else {
                    addContentButton.setVisibility(View.VISIBLE);
                }
            } else {
                addContentButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the content and the spinner and shows the failure view. The ViewStub is inflated only
     * on the first failure; its listener stores the inflated view in failView, so later failures
     * just make it visible.
     */
    public void showFailure() {
        mainContentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        if (failView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.layout_fail);
            stub.setOnInflateListener(new ViewStub.OnInflateListener() {

                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    failView = inflated;
                    failView.findViewById(R.id.button_retry).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Retry redraws from the book already held. It does not send a
                                    // new 304 request.
                                    showBook();

                                }
                            });
                }
            });
            stub.inflate();
        } else {
            failView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every view listed here reports to onClick. The cover, catalog, reward, comment and ad views
     * got their listeners in bindViews.
     */
    private void setClickListeners() {
        subscribeButton.setOnClickListener(this);
        shareReadButton.setOnClickListener(this);
        buyPriceView.setOnClickListener(this);
        readButton.setOnClickListener(this);
        loadingContainer.setOnClickListener(this);
        addContentButton.setOnClickListener(this);
        addContentContainer.setOnClickListener(this);
        baoyueLayout.setOnClickListener(this);
        shareBookLayout.setOnClickListener(this);
        authorNameView.setOnClickListener(this);
        authorizerView.setOnClickListener(this);
        loadingTextView.setOnClickListener(this);
    }

    /**
     * When the database has this book for the current user, that copy replaces book, so later
     * reading and tagging use the stored fields. Otherwise the passed book is shown as it is.
     */
    private void showLocalBook() {
        String userId = ServiceFacade.getInstance().getUserName();
        Subscribe localBook = SubscribeDbManager.findSubscribe(this, userId, book);
        if (localBook == null) {
            localBook = book;
        } else {
            book = localBook;
        }

        bookTitleView.setText(localBook.getTitle());

        // Local books have no buy, share-read or subscribe button. The read button gets weight 2
        // to take the freed space.
        buyPriceView.setVisibility(View.GONE);
        operateLine.setVisibility(View.GONE);
        shareReadButton.setVisibility(View.GONE);
        readButton.setText(R.string.info_book_read_free);
        LinearLayout.LayoutParams readParams = (LinearLayout.LayoutParams) readButton.getLayoutParams();
        readParams.weight = 2;
        readButton.setLayoutParams(readParams);
        subscribeButton.setVisibility(View.GONE);
        oldPriceView.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
        // Only books that are not on the SD card go through fillPrices. SD card books just get
        // their format tag.
        if (!localBook.isLocalSDCardBook()) {
            fillPrices(localBook);
        } else {
            setCoverIcon(false);
        }
        if (localBook.getBookSize() > 0) {
            String size = String.format(getString(R.string.info_book_size),
                    DensityUtil.formatSize(localBook.getBookSize()));
            setTextOrHide(wordNumView, size);
        }
        // SD card books show their file path in the reader count line.
        if (localBook.isLocalSDCardBook()) {
            String path = String.format(getString(R.string.info_book_local_path),
                    localBook.getBookPath());
            setTextOrHide(readerNumView, path);
        }

        String cover = localBook.getSourceCoverImage();
        if (!URLUtil.isNetworkUrl(cover)) {
            cover = "file://" + cover;
        }
        com.bumptech.glide.Glide.with(context).load(cover).
                placeholder(R.drawable.local_book_default_cover).into(coverView);

        // Fallback chain: the summary, then the content, then the placeholder string. Text that
        // contains only whitespace counts as missing.
        String summary = localBook.getSummary();
        if (summary == null || summary.trim().length() == 0) {
            summary = localBook.getContent();
            if (summary == null || summary.trim().length() == 0) {
                summary = context.getString(R.string.info_content_null);
            }
        }
        if(summaryLayout != null) {
            summaryLayout.setText(summary);
        }
    }

    /**
     * Draws a book uploaded by a user. There is no buy or share-read button, the content and topic
     * sections are hidden, and the size, download count, sharer and rating are filled in.
     */
    private void showUploadBook() {
        final Subscribe book = this.book;
        bookTitleView.setText(book.getTitle());

        buyPriceView.setVisibility(View.GONE);
        operateLine.setVisibility(View.GONE);
        shareReadButton.setVisibility(View.GONE);
        if (book.isSubscribed()) {
            subscribeButton.setText(R.string.info_book_download);
        }
        // The label changes to free reading only when getBookNewPoints() is 0. payForUpload asks
        // for confirmation when the points are above 0.
        if (book.getBookNewPoints() == 0) {
            readButton.setText(R.string.info_book_read_free);
        }
        LinearLayout.LayoutParams readParams = (LinearLayout.LayoutParams) readButton
                .getLayoutParams();
        readParams.weight = 2;
        readButton.setLayoutParams(readParams);

        contentLayout.setVisibility(View.GONE);
        specialLayout.setVisibility(View.GONE);

        // The sharer line is shown when the display name differs from getBookSharerUserId(), and
        // hidden when the two match.
        if (!ServiceFacade.getInstance().getDisplayName()
                .equals(book.getBookSharerUserId())) {
            setTextOrHide(sharerView, getString(R.string.info_sharer_book));
        } else {
            sharerView.setVisibility(View.GONE);
        }
        if (book.getBookSize() > 0) {
            String size = String.format(getString(R.string.info_book_size),
                    DensityUtil.formatSize(book.getBookSize()));
            setTextOrHide(wordNumView, size);
        }
        long downCount = book.getBookDownloadTimes();
        // Negative download counts are clamped, so −3 is shown as 0.
        downCount = downCount < 0 ? 0 : downCount;
        String shares = getString(R.string.info_download_times, String.valueOf(downCount));
        setTextOrHide(readerNumView, shares);

        String cover = book.getSourceListCoverImage();
        if (cover != null && coverView != null) {
            if (!URLUtil.isNetworkUrl(cover) && !TextUtils.isEmpty(cover)) {
                cover = "file://" + cover;
            }
            com.bumptech.glide.Glide.with(context).load(cover).
                    placeholder(R.drawable.local_book_default_cover).into(coverView);
        }
        if(ratingBar != null) {
            ratingBar.setNumStars(5);
            ratingBar.setRating(book.getRank());
            ratingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws an online book in a fixed order. First it resets the share and package layouts, then
     * it fills prices, info, package state, package-free info, free-read state and share state.
     * Later steps override the visibility set by earlier ones, so reordering them changes which
     * buttons end up shown.
     */
    final void showOnlineBook() {
        final Subscribe book = this.book;
        shareBookLayout.setVisibility(View.GONE);
        baoyueLayout.setVisibility(View.GONE);
        baoyueOpenedLayout.setVisibility(View.GONE);

        addContentContainer.setVisibility(View.VISIBLE);
        readButton.setText(R.string.info_book_read_now);

        // Non-VIP books have no buy button. The read button says free and takes weight 2.
        if (!book.isVip()) {
            buyPriceView.setVisibility(View.GONE);
            operateLine.setVisibility(View.GONE);
            readButton.setText(R.string.info_book_read_free);
            LinearLayout.LayoutParams readParams = (LinearLayout.LayoutParams) readButton
                    .getLayoutParams();
            readParams.weight = 2;
            readButton.setLayoutParams(readParams);
        }

        // The subscribe button of a shelved book becomes the download button, or a disabled
        // in-shelf button for live books.
        if (book.isSubscribed()) {
            updateSubscribeButton();

        }
        specialLayout.setVisibility(View.GONE);

        shareReadButton.setVisibility(View.GONE);

        shareBookLayout.setVisibility(View.GONE);

        fillPrices(book);

        fillBookInfo(book);

        showBaoyueState();

        showBaoyueFreeInfo();

        showFreeReadState();

        showShareState();

        loadAd();
        if(summaryLayout != null) {
            String summary = book.getSummary();
            // Same fallback as for local books, except that TextUtils.isEmpty does not treat
            // whitespace-only text as missing.
            if (TextUtils.isEmpty(summary)) {
                summary = book.getContent();
                if (TextUtils.isEmpty(summary)) {
                    summary = context.getString(R.string.info_content_null);
                }
            }
            // Only VIP books that are in a package (isBookBaoYue) get a collapsed summary.
            if(this.book.isVip() && this.book.isBookBaoYue()) {
                summaryLayout.setNeedCollapse(true);
            }
            summaryLayout.setText(summary);
        }

        // 减免
        if (!book.isBookFreeRead() && !book.hasBookShare() && book.hasBookReduce()) {
            if (book.getBookReduceEnd() > 0) {
                String time = DensityUtil.formatDate(book.getBookReduceEnd());
                salesTimeView.setVisibility(View.VISIBLE);
                salesTimeView.setText(
                        getString(R.string.info_book_sales_time_reduce_read, time));
            }
        }


        ImageLoader.loadWithPlaceholder(context, coverView, book.getBookListCoverImage());
    }

    /**
     * Asks AdProvider for this book's ad item with argument 43 and reports it each time one is
     * shown. The method runs from both onResume and showOnlineBook. The ad layout is hidden when
     * no item exists.
     */
    private void loadAd() {
        if (book != null) {
            adItem = AdProvider.getSubscribeAdItem(book, 43);
            if (adLayout != null) {
                adLayout.setVisibility(adItem != null ? View.VISIBLE : View.GONE);
            }
            if (adItem != null && adImageView != null) {
                ImageLoader.load(context, adImageView, adItem.getImgURL());
                TextView tuiguang = (TextView) findViewById(R.id.tuiguang);
                if (tuiguang != null) {
                    // Uses the ad's subtitle, and falls back to the default ad text when the
                    // subtitle is empty.
                    tuiguang.setText(TextUtils.isEmpty(adItem.getSubTitle()) 
                            ? getResources().getString(R.string.bookstore_info_ad_text)
                            : adItem.getSubTitle());
                }
                AdActionHandler.reportAdItem(adItem);
            }
        }
    }

    /**
     * For live books the button is disabled and shows the in-shelf text. For all other books it
     * shows the download text and its enabled state is left unchanged.
     */
    final void updateSubscribeButton() {
        if (book.isBookLive()) {
            subscribeButton.setEnabled(false);
            subscribeButton.setText(R.string.info_in_shelf);
        } else {
            subscribeButton.setText(R.string.info_book_download);
        }
    }

    /**
     * Disables the subscribe button and shows the downloaded label. Used when a PDF, magazine or
     * upload has nothing left to download.
     */
    final void showDownloaded() {
        subscribeButton.setEnabled(false);
        subscribeButton.setText(R.string.info_book_downloaded);
    }

    /**
     * Starts from the idle layout through hideLoadingState, then applies the file-checked status.
     * Statuses 16, 32, 256 and 512 replace read, buy and subscribe with the loading container and
     * a message. onClick later compares that message text to pick a dialog, so the strings used
     * here and there must stay the same.
     */
    final void updateStatus() {
        hideLoadingState();
        short status = book.getBookStatusAndCheckBookFile();
        switch (status) {
            case 4:
                hideLoadingState();
                break;
            case 16:
                loadingTextView.setText(R.string.main_book_not_support);
                readButton.setVisibility(View.GONE);
                coverView.setOnClickListener(null);
                loadingContainer.setVisibility(View.VISIBLE);

                buyPriceView.setVisibility(View.GONE);
                operateLine.setVisibility(View.GONE);
                subscribeButton.setVisibility(View.GONE);
                break;
            case 32:
                loadingTextView.setText(R.string.main_book_new_version_support);
                readButton.setVisibility(View.GONE);
                coverView.setOnClickListener(null);
                loadingContainer.setVisibility(View.VISIBLE);

                buyPriceView.setVisibility(View.GONE);
                operateLine.setVisibility(View.GONE);
                subscribeButton.setVisibility(View.GONE);
                break;
            // Status 64 shows the downloading state and fills the bar from the stored ratio when
            // that ratio is above 0; for example, 42.0 gives 42.
            case 64: {
                showDownloadingState(R.string.info_book_downloading);
                BookLayout mark = BookDao
                        .findBookRecord(ShareTextHelper.getContext(),
                                ServiceFacade.getInstance().getUserName(),
                                book.getId());
                if (mark != null && mark.ratio > 0) {
                    downloadProgressBar.setProgress((int) mark.ratio);
                }
                break;
            }
            case 256:
                loadingTextView.setText(R.string.main_book_not_find);
                readButton.setVisibility(View.GONE);
                coverView.setOnClickListener(null);
                loadingContainer.setVisibility(View.VISIBLE);
                buyPriceView.setVisibility(View.GONE);
                operateLine.setVisibility(View.GONE);
                subscribeButton.setVisibility(View.GONE);
                break;
            case 512:
                loadingTextView.setText(R.string.main_book_not_support_download);
                readButton.setVisibility(View.GONE);
                coverView.setOnClickListener(null);
                loadingContainer.setVisibility(View.VISIBLE);

                buyPriceView.setVisibility(View.GONE);
                operateLine.setVisibility(View.GONE);
                subscribeButton.setVisibility(View.GONE);
                break;
            // A paused download keeps its progress as a negative ratio. Only values strictly
            // between −100 and −1 are used; for example, −37 gives a bar at 37.
            // showDownloadingState with the pause text falls back to hideLoadingState.
            case 1024: {
                showDownloadingState(R.string.main_book_download_pause);
                BookLayout mark = BookDao.findBookRecord(ShareTextHelper.getContext(),
                        ServiceFacade.getInstance().getUserName(),
                        book.getId());
                if (mark != null && mark.ratio > -100
                        && mark.ratio < -1) {
                    downloadProgressBar.setProgress((int) mark.ratio * -1);
                }
                break;
            }
            default:
                break;
        }

        // The cover tag is refreshed after every status change.
        setCoverIcon(false);
    }

    /**
     * Sets the buy, old-price, price and sale lines. Prices are stored as integers and divided by
     * 100 before formatting. The W prices win when either is above zero, which sets isRedSpot;
     * otherwise the plain price and NPrice are used.
     */
    private void fillPrices(Subscribe book) {
        int priceResId = R.string.info_book_yuan_chapter;
        // The price preference is forced off for isBookCMRead books. It is forced off again
        // whenever the buy button shows a free-get or bought label.
        boolean isShowBookPrice = AppPrefs.isShowBookPrice();
        if (book.isBookCMRead()) {
            isShowBookPrice = false;
        }
        // Serial books with a reduce show free-get. Complete books show bought when paid, or
        // free-get when reduced. Any other combination leaves the buy button as the layout had it.
        if (book.isSerialize()) {
            if (book.hasBookReduce()) {
                buyPriceView.setVisibility(View.VISIBLE);
                buyPriceView.setText(R.string.info_book_free_get);
                operateLine.setVisibility(View.VISIBLE);
                isShowBookPrice = false;
            }
        } else {
            if (book.isIntegrity()) {
                if (book.isPayment()) {
                    showBought();
                    isShowBookPrice = false;
                } else if (book.hasBookReduce()) {
                    buyPriceView.setVisibility(View.VISIBLE);
                    buyPriceView.setText(R.string.info_book_free_get);
                    operateLine.setVisibility(View.VISIBLE);
                    isShowBookPrice = false;
                }
            }
        }

        if (book.isVip()) {
            int wPrice = book.getBookWPrice();
            int nwPrice = book.getBookNWPrice();
            boolean isRedSpot = false;
            // Example: WPrice 0, NWPrice 0, price 500 and NPrice 300 give isRedSpot false, wPrice
            // 500 and nwPrice 300.
            if (wPrice > 0 || nwPrice > 0) {
                isRedSpot = true;
            } else {
                wPrice = book.getBookPrice();
                nwPrice = book.getBookNPrice();
            }
            // Java binds && before ||, so this reads: nwPrice above 0 with price display on, or
            // the book has a reduce. With wPrice 500 and nwPrice 300, the struck-through original
            // price is built from 500. When nwPrice is not below wPrice, the old price row is
            // hidden.
            if (nwPrice > 0 && AppPrefs.isShowBookPrice() || book.hasBookReduce()) {
                if (wPrice > 0 && nwPrice < wPrice) {
                    String payPriStr = String.format(""
                            , (float) wPrice / 100);
                    // Unit resource for the old price. W prices use info_book_yuan_chapter for
                    // isBookCMRead books and info_book_thousand_word for others. Plain prices use
                    // info_book_yuan_word.
                    String finalPrice = getString(
                            isRedSpot
                                    ? book.isBookCMRead()
                                            ? R.string.info_book_yuan_chapter
                                            : R.string.info_book_thousand_word
                                    : R.string.info_book_yuan_word,
                            payPriStr);
                    String oldPrice = getString(R.string.info_book_ori_price)
                            + finalPrice;
                    oldPriceView.setVisibility(View.VISIBLE);
                    setTextOrHideParent(oldPriceView, oldPrice);
                } else {
                    setTextOrHideParent(oldPriceView, null);
                }
            } else if (book.isBookCMRead() && wPrice > 0) {
                String wPriceStr = String.format(""
                        , (float) wPrice / 100);
                String finalPrice = getString(
                        isRedSpot ? R.string.info_book_yuan_chapter
                                : R.string.info_book_yuan_word,
                        wPriceStr);
                bookPriceView.setVisibility(View.VISIBLE);
                setTextOrHideParent(bookPriceView, getString(R.string.info_book_price_cmread,
                        finalPrice));
                nwPrice = wPrice;
            } else {
                setTextOrHideParent(oldPriceView, null);
                nwPrice = wPrice;
            }
            // The buy button shows a price only when the preference allows it and the final price
            // is positive. W prices use info_book_thousand_word and plain prices use
            // info_book_yuan_word. isBookCMRead books never reach this branch, because the
            // preference was forced off above.
            if (isShowBookPrice && nwPrice > 0) {
                if (isRedSpot) {
                    if (!book.isBookCMRead()) {
                        priceResId = R.string.info_book_thousand_word;
                    }
                } else {
                    priceResId = R.string.info_book_yuan_word;
                }
                String price = getString(priceResId,
                        String.format(""
                                , (float) nwPrice / 100));
                buyPriceView.setVisibility(View.VISIBLE);
                buyPriceView.setText(price);
                operateLine.setVisibility(View.VISIBLE);
                // A sale that has an end time also fills the book price line and shows the sale
                // end date.
                if (book.hasBookSales() && book.getBookSalesEnd() > 0) {
                    setTextOrHideParent(bookPriceView, getString(R.string.info_book_price, price));
                    String time = DensityUtil.formatDate(book
                            .getBookSalesEnd());
                    salesTimeView.setVisibility(View.VISIBLE);
                    salesTimeView.setText(getString(
                            R.string.info_book_sales_time, time));
                }
            } else {
                // When the buy button shows no price, the read button takes weight 1 beside a
                // visible buy button, or weight 2 to fill the row.
                LinearLayout.LayoutParams readParams = (LinearLayout.LayoutParams) readButton
                        .getLayoutParams();
                readParams.weight = buyPriceView.getVisibility() == View.VISIBLE ? 1
                        : 2;
                readButton.setLayoutParams(readParams);
            }
        }

    }

    /**
     * Price used to decide whether a buy tap is tracked: NWPrice if positive, else WPrice; when
     * both are zero, NPrice if positive, else price. For example, W 800 and NW 0 give 800, while W
     * 0, NW 0, price 500 and NPrice 300 give 300. Returns −1 when there is no book.
     */
    private int getFirstPrice() {
        if (book == null) {
            return -1;
        }
        Subscribe book = this.book;
        int wPrice = book.getBookWPrice();
        int nwPrice = book.getBookNWPrice();
        int orPrice;
        if (wPrice > 0 || nwPrice > 0) {
            orPrice = wPrice;
            if (nwPrice > 0) {
                orPrice = nwPrice;
            }
        } else {
            wPrice = book.getBookPrice();
            nwPrice = book.getBookNPrice();
            orPrice = wPrice;
            if (nwPrice > 0) {
                orPrice = nwPrice;
            }
        }
        return orPrice;
    }

    /**
     * Used for complete paid books in fillPrices and for a 1609 success. The buy button stays
     * visible but disabled.
     */
    final void showBought() {
        if (shareReadButton != null) {
            shareReadButton.setVisibility(View.GONE);
        }
        if (buyPriceView != null) {
            buyPriceView.setEnabled(false);
            buyPriceView.setVisibility(View.VISIBLE);
            buyPriceView.setText(R.string.info_book_bought);
            operateLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A book without share hides the share-read and more-share views. Otherwise, any active
     * package-free, package or free-read info ends the method and leaves the layout untouched. A
     * paid VIP book with getBookVip() 2 gets only the more-share link. Every other shared book
     * swaps the share and buy buttons for share-to-read.
     */
    final void showShareState() {
        if (!book.hasBookShare()) {
            shareReadButton.setVisibility(View.GONE);
            shareBookLayout.setVisibility(View.GONE);
        } else {
            // 是包月免费阅读 并且此时在有效期内
            if (book.isBookBaoYueFree()) {
                BaoyueInfo info = BookDao.findBaoyueInfo(this, ServiceFacade.getInstance().getUserName(), book.getBookBaoYueFreeId());
                if (info != null && !info.isExpired()) {
                    return;
                }
            }
            // 是包月 并且此时在有效期内
            if (book.isBookBaoYue()) {
                BaoyueInfo info = BookDao.findBaoyueInfo(this, ServiceFacade.getInstance().getUserName(), book.getBookBaoYueId());
                if (info != null && !info.isExpired()) {
                    return;
                }
            }
            // 是限时免费 并且此时在有效期内
            if (book.isBookFreeRead()) {
                BaoyueInfo info = BookDao.findBaoyueInfo(this, ServiceFacade.getInstance().getUserName(), book.getBookFreeReadId());
                if (info != null && !info.isExpired()) {
                    return;
                }
            }
            // vip且是已购图书
            if (book.isVip() && book.getBookVip() == 2 && book.isPayment()) {
                shareBookLayout.setVisibility(View.VISIBLE);
            } else {
                // Share-to-read replaces both the top share button and the buy button.
                // resetShareRead brings them back after a finished share.
                addContentContainer.setVisibility(View.GONE);
                buyPriceView.setVisibility(View.GONE);
                shareReadButton.setVisibility(View.VISIBLE);
                operateLine.setVisibility(View.VISIBLE);
                shareBookLayout.setVisibility(View.VISIBLE);
                // When there is a share end time, the lower of the two prices becomes the
                // struck-through original price; W 500 and NW 300 give 300. A zero price hides the
                // old price row.
                if (book.getBookShareEnd() > 0) {
                    int price;
                    int wPrice = book.getBookWPrice();
                    int nwPrice = book.getBookNWPrice();
                    boolean isRedSpot = false;
                    if (wPrice > 0 || nwPrice > 0) {
                        isRedSpot = true;
                    } else {
                        wPrice = book.getBookPrice();
                        nwPrice = book.getBookNPrice();
                    }
                    if (nwPrice > 0) {
                        price = wPrice <= nwPrice ? wPrice
                                : nwPrice;
                    } else {
                        price = wPrice;
                    }
                    if (price > 0) {
                        String payPriceStr = String.format(""
                                        , (float) price / 100);
                        String finalPrice = null;
                        if (!isRedSpot) {
                            finalPrice = getString(R.string.info_book_yuan_word,
                                    payPriceStr);
                        } else {
                            finalPrice = getString(R.string.info_book_thousand_word,
                                    payPriceStr);
                        }
                        String oriPriceStr = getString(R.string.info_book_ori_price);
                        oriPriceStr += finalPrice;
                        oldPriceView.setVisibility(View.VISIBLE);
                        setTextOrHideParent(oldPriceView, oriPriceStr);
                        String time = DensityUtil.formatDate(book.getBookShareEnd());
                        salesTimeView.setVisibility(View.VISIBLE);
                        salesTimeView.setText(getString(R.string.info_book_share_time, time));
                    } else {
                        setTextOrHideParent(oldPriceView, null);
                    }
                }
            }
        }
    }

    /**
     * Restores the normal buttons after a share-to-read: share-read is hidden, buy shows free-get
     * and the share button returns. Clears both share flags so the success toast cannot repeat.
     */
    private void resetShareRead() {
        shareRead = false;
        shareCompleted = false;
        if (shareReadButton != null) {
            shareReadButton.setVisibility(View.GONE);
        }
        if (buyPriceView != null) {
            buyPriceView.setVisibility(View.VISIBLE);
            buyPriceView.setText(R.string.info_book_free_get);
            operateLine.setVisibility(View.VISIBLE);
        }
        if (addContentContainer != null) {
            addContentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Free-read books get the limited-free read label unless a package or package-free info is
     * active, or the book is a paid VIP book with getBookVip() 2.
     */
    final void showFreeReadState() {
        // 是限时免费
        if (book.isBookFreeRead()) {
            // 是包月免费阅读 并且此时在有效期内
            if (book.isBookBaoYueFree()) {
                BaoyueInfo info = BookDao.findBaoyueInfo(this, ServiceFacade.getInstance().getUserName(), book.getBookBaoYueFreeId());
                if (info != null && !info.isExpired()) {
                    return;
                }
            }
            // 是包月 并且此时在有效期内
            if (book.isBookBaoYue()) {
                BaoyueInfo info = BookDao.findBaoyueInfo(this, ServiceFacade.getInstance().getUserName(), book.getBookBaoYueId());
                if (info != null && !info.isExpired()) {
                    return;
                }
            }
            // 非vip已购图书
            if (!book.isVip() || book.getBookVip() != 2 || !book.isPayment()) {
                BaoyueInfo info = BookDao.findBaoyueInfo(this, ServiceFacade.getInstance().getUserName(), book.getBookFreeReadId());
                // A null info passes this check, so the label shows even when nothing is stored.
                // Only a stored info that has expired hides it.
                if (info == null || !info.isExpired()) {
                    buyPriceView.setVisibility(View.GONE);
                    readButton.setText(R.string.info_book_read_free_limit);
                    LinearLayout.LayoutParams readParams = (LinearLayout.LayoutParams) readButton
                            .getLayoutParams();
                    readParams.weight = 2;
                    readButton.setLayoutParams(readParams);

                    // The struck-through price and the countdown appear only when a stored info
                    // has an expiry above zero. The price is the lower of the two prices, as in
                    // showShareState.
                    if (info != null && info.getExpires() > 0) {
                        int price;
                        int wPrice = book.getBookWPrice();
                        int nwPrice = book.getBookNWPrice();
                        boolean isRedSpot = false;
                        if (wPrice > 0 || nwPrice > 0) {
                            isRedSpot = true;
                        } else {
                            wPrice = book.getBookPrice();
                            nwPrice = book.getBookNPrice();
                        }
                        if (nwPrice > 0) {
                            price = wPrice <= nwPrice ? wPrice
                                    : nwPrice;
                        } else {
                            price = wPrice;
                        }
                        if (price > 0) {
                            String payPriceStr = String.format(""
                                            , (float) price / 100);
                            String finalPrice = null;
                            if (!isRedSpot) {
                                finalPrice = getString(R.string.info_book_yuan_word,
                                        payPriceStr);
                            } else {
                                finalPrice = getString(R.string.info_book_thousand_word,
                                        payPriceStr);
                            }
                            String oriPriceStr = getString(R.string.info_book_ori_price);
                            oriPriceStr += finalPrice;
                            oldPriceView.setVisibility(View.VISIBLE);
                            setTextOrHideParent(oldPriceView, oriPriceStr);
                            // Countdown text built from the remaining time and placed in the
                            // free-read sale line.
                            String time = DensityUtil.formatCountdown(info.getRemainingMillis());
                            salesTimeView.setVisibility(View.VISIBLE);
                            salesTimeView.setText(getString(R.string.info_book_sales_time_free_read, time));
                        } else {
                            setTextOrHideParent(oldPriceView, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles VIP books that are in a package. When the package info is missing or expired, the
     * buy button may appear, and the package entry shows only for a valid info. When the package
     * is active, the opened layout shows the remaining days.
     */
    final void showBaoyueState() {
        if (book.isVip() && book.isBookBaoYue()) {
            BaoyueInfo info = BookDao.findBaoyueInfo(this, ServiceFacade.getInstance().getUserName(), book.getBookBaoYueId());
            if (info == null || info.isExpired()) {
                // Buy is offered for unpaid VIP books with getBookVip() 2, or for guests, unless
                // the book has a reduce or the price preference is off.
                if ((book.isVip()
                        && book.getBookVip() == 2
                        && !book.isPayment()) || ServiceFacade.getInstance().isGuest()) {
                    if (!book.hasBookReduce() && AppPrefs.isShowBookPrice()) {
                        buyPriceView.setVisibility(View.VISIBLE);
                        operateLine.setVisibility(View.VISIBLE);
                    }
                }
                if (info != null && info.isValid()) {
                    baoyueLayout.setVisibility(View.VISIBLE);
                } else {
                    baoyueLayout.setVisibility(View.GONE);
                }
                baoyueOpenedLayout.setVisibility(View.GONE);
            } else {
                // 是减免类图书
                if (book.hasBookReduce()) {
                    if (book.isSubscribed()) {
                        readButton.setVisibility(View.VISIBLE);
                    } else if (book.isSubscribeable()) {
                        subscribeButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    buyPriceView.setVisibility(View.VISIBLE);
                    buyPriceView.setText(R.string.baoyue_ordered);
                    buyPriceView.setEnabled(false);
                }
                baoyueLayout.setVisibility(View.GONE);
                baoyueOpenedLayout.setVisibility(View.VISIBLE);
                // Remaining days computed by DensityUtil.getRemainingDays from the info's
                // remaining milliseconds.
                baoyueOpenedInfoView.setText(
                        getString(R.string.baoyue_order_deadline,
                                Integer.valueOf(DensityUtil.getRemainingDays(info.getRemainingMillis()))));
            }
        } else {
            baoyueLayout.setVisibility(View.GONE);
            baoyueOpenedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden while the book's own package is active. Otherwise the remaining time comes from an
     * active package-free info, or from countdown_end in the stored JSON when that gives nothing.
     * A positive remaining time shows the line.
     */
    final void showBaoyueFreeInfo() {
        if(book.isBookBaoYue()) {
            BaoyueInfo baoyueInfo = BookDao.findBaoyueInfo(this,ServiceFacade.getInstance().getUserName(),book.getBookBaoYueId());
            if(baoyueInfo != null && !baoyueInfo.isExpired()) {
                baoyueFreeInfoView.setVisibility(View.GONE);
                return;
            }
        }
        long after = -1;

        if(book.isBookBaoYueFree()) {
            BaoyueInfo baoyueInfo = BookDao.findBaoyueInfo(this,ServiceFacade.getInstance().getUserName(),book.getBookBaoYueFreeId());
            if(baoyueInfo != null && !baoyueInfo.isExpired()) {
                after = baoyueInfo.getRemainingMillis();
            }
        }

        if(after <= 0) {
            String jsonContent = AppPrefs.getBookInfoChainInfo();
            if(!TextUtils.isEmpty(jsonContent)) {
                try {
                    JSONObject item = new JSONObject(jsonContent);
                    if(item.has("countdown")) {
                        long countdown = item.optJSONObject("countdown").optLong("countdown_end");
                        // Example: a countdown_end one hour ahead gives after = 3,600,000 ms. An
                        // end that has already passed gives a negative value, and the line stays
                        // hidden.
                        after = countdown - System.currentTimeMillis();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A reduce book with a countdown keeps read or subscribe visible. The text depends on the
        // kind: isBookCMRead books, and PDF, magazine or non-custom live books, get a fixed
        // message with an exclamation icon; all others get a clock and the countdown.
        if(after > 0) {
            if(book.hasBookReduce()) {
                if (book.isSubscribed()) {
                    readButton.setVisibility(View.VISIBLE);
                } else if (book.isSubscribeable()) {
                    subscribeButton.setVisibility(View.VISIBLE);
                }
            }
            baoyueFreeInfoView.setVisibility(View.VISIBLE);
            if(book.isBookCMRead()) {
                baoyueFreeInfoView.setCompoundDrawablesWithIntrinsicBounds(SkinManager.getInstance(context).getSkinDrawable(R.drawable.details_ic_exclamation), null, null, null);
                baoyueFreeInfoView.setText(R.string.info_book_baoyue_free_cmcc);
            }
            else if(book.isBookPdf() || book.isMagazine() || (book.isBookLive() && !book.isCustomBookLive())) {
                baoyueFreeInfoView.setCompoundDrawablesWithIntrinsicBounds(SkinManager.getInstance(context).getSkinDrawable(R.drawable.details_ic_exclamation),null,null,null);
                baoyueFreeInfoView.setText(R.string.info_book_baoyue_free_pdf);
            } else {
                baoyueFreeInfoView.setCompoundDrawablesWithIntrinsicBounds(SkinManager.getInstance(context).getSkinDrawable(R.drawable.details_ic_clock), null, null, null);
                baoyueFreeInfoView.setText(getString(R.string.info_book_baoyue_free) + DensityUtil.formatCountdown(after));
            }
        } else {
            baoyueFreeInfoView.setVisibility(View.GONE);
        }
    }

    private void setCoverIcon(boolean forceHide) {
        int iconId;
        // Local books take the tag from the MIME type and uploads from the sub-MIME, both placed 6
        // dp from the top and 10 dp from the left. Online books use the basic complete or
        // incomplete tag.
        if (book.isLocalBook()) {
            iconId = BookTagHelper.getFormatTagIcon(book.getBookMime());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bookTagView.getLayoutParams();
            params.topMargin = DensityUtil.dpToPx(this,6);
            params.leftMargin = DensityUtil.dpToPx(this,10);
        } else if (book.isBookUpload()) {
            iconId = BookTagHelper.getFormatTagIcon(book.getBookSubMime());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bookTagView.getLayoutParams();
            params.topMargin = DensityUtil.dpToPx(this,6);
            params.leftMargin = DensityUtil.dpToPx(this,10);
        } else {
            iconId = BookTagHelper.getBookTagIconBasic(false,book.isIncomplete());
        }

        // An icon id of zero or less hides the tag.
        if (iconId > 0) {
            bookTagView.setVisibility(View.VISIBLE);
            bookTagView.setImageResource(iconId);
        } else {
            bookTagView.setVisibility(View.GONE);
        }
    }

    /**
     * A tap on a comment item whose tag is an AppUserCommentInfo opens a reply to that comment;
     * other tags are ignored. It is handed to the adapter together with the other comment
     * listeners.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof AppUserCommentInfo) {
                writeComment((AppUserCommentInfo) v.getTag());
            }
        }

    };

    /**
     * Handles the prompt that follows a comment. Only prompts whose ids are in taskIds are used,
     * and a prompt that carries comment data starts a detail load.
     */
    SocialResponseHandler socialListener = new SocialResponseHandler() {

        @Override
        public void onCommentPrompt(int requestId, AppUserCommentInfo data, AppPromptInfo prompt, boolean reply) {
            // Removing the id makes the handling one-shot: a repeated callback for the same id
            // returns here.
            if (taskIds == null || !taskIds.remove(Integer.valueOf(requestId))) {
                return;
            }
            if (data != null) {
                loadCommentDetail(new CommentInfo(data));
            }
        }
    };


    /**
     * Maps each task-manager hook to a request type and routes successes to onSuccess and failures
     * to onFailure. Both act only on ids still in taskIds.
     */
    ResultHandler subscribeListener = new ResultHandler() {

        // the hooks of the request types below, each handed on with its type
        @Override
        public void notifyFeedPage(int id, FeedResponse response, boolean isFirst) {
            onSuccess(id, 304, response);
        }

        @Override
        public void notifyListResponse(int id, FeedResponse resp) {
            onSuccess(id, 1600, resp);
        }

        @Override
        public void notifyItem(int id, Object obj) {
            onSuccess(id, 1609, obj);
        }

        @Override
        public void notifyData(int id, Object obj) {
            onSuccess(id, 1615, obj);
        }

        @Override
        public void notifyElement(int id, Object obj) {
            onSuccess(id, 1639, obj);
        }

        @Override
        public void notifyFeedDetail(int id, FeedResponse response) {
            onSuccess(id, 302, response);
        }

        @Override
        public void notifyFeedPageError(int id, int code, String msg, boolean isAdd) {
            onFailure(id, 304, code, msg);
        }

        @Override
        public void notifyFeedDetailError(int id, int code, String msg) {
            onFailure(id, 302, code, msg);
        }

        @Override
        public void notifyFeedDetailMissing(int id, int code, String msg) {
            onFailure(id, 302, code, msg);
        }

        // Dispatches on type after the id check. 302 comes from subscribeBook, 304 from onCreate,
        // loadRelated and the VIP callback, 1609 from buyBook, and 1615, 1616 and 1639 from the
        // download methods.
        public void onSuccess(int requestId, int type, Object data) {
            if (taskIds == null || !taskIds.remove(Integer.valueOf(requestId))) {
                return;
            }

            switch (type) {
                case 302:
                    // the book added to the shelf comes back as a feed of its entry; a feed
                    // without one (an error only) leaves the button usable again
                    subscribeButton.setEnabled(true);
                    if (((FeedResponse) data).entries.isEmpty()) {
                        break;
                    }
                    ToastUtils.showBottomToast(context, R.string.mall_add_ok_book, Toast.LENGTH_SHORT);
                    // The returned entry replaces book, so the button and the status reflect the
                    // shelved copy.
                    book = ((FeedResponse) data).entries.getFirst().getSubscribeInfo();
                    updateSubscribeButton();
                    updateStatus();
                    break;
                case 304:
                    // the answer to the book's own request is a feed of its one entry
                    if (data instanceof FeedResponse && ((FeedResponse) data).entries.size() == 1
                            && ((FeedResponse) data).entries.getFirst().getEntryId().equals(book.getId())) {
                        data = new Subscribe(((FeedResponse) data).entries.getFirst());
                    }
                    // A Subscribe is the book itself: showBook redraws first, and only then do the
                    // auto download and auto read run, on complete data. Any other FeedResponse is
                    // the related list.
                    if (data instanceof Subscribe) {
                        book = (Subscribe) data;
                        showBook();
                        autoDownloadIfNeeded();
                        autoReadIfNeeded();
                    } else if (data instanceof FeedResponse) {
                        fillUserLike((FeedResponse) data);
                        showContent();
                    }
                    break;
                case 1600:
                    // Results of type 1600 arrive through notifyListResponse, and only a List is
                    // filled in as rewards.
                    if (data instanceof List) {
                        fillRewards((List<FansMember>) data);
                    }
                    break;
                case 1609:
                    showBought();
                    break;
                case 1615:
                case 1616:
                case 1639:
                    if (pendingRead && book.getId().equals(data)) { // the download reports the book's id
                        openBook(book);
                    }
                    break;
                default:
                    break;
            }
        }

        public void onFailure(int requestId, int type, int code, Object data) {
            if (taskIds == null || !taskIds.remove(Integer.valueOf(requestId))) {
                return;
            }
            // Any failed 304, whether for the book itself or for the related list, shows the
            // failure view. A failed 302 re-enables the subscribe button that subscribeBook
            // disabled.
            if (type == 304) {
                showFailure();
            } else if (type == 302) {
                subscribeButton.setEnabled(true);
            }
        }
    };

    ProcessListener offlineListener = new ProcessListener() {

        // the status text is "bookId|progress|..."; the views change on the UI thread
        @Override
        public int onStatusChanged(int status, Object data) {
            // Text without a separator is ignored. The id and the progress are split out here, and
            // runOnUiThread applies them in onProgress on the UI thread, where views may be
            // changed.
            if (data instanceof String && ((String) data).contains("|")) {
                final String[] ss = ((String) data).split("\\|");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onProgress(ss[0], Integer.parseInt(ss[1]));
                    }
                });
            }
            // Always returns 0.
            return 0;
        }

        // Updates the views only for this book. A progress of 100 or more restores the idle
        // buttons and the tag; anything lower shows the downloading state and sets the bar, so
        // "id|40|..." sets it to 40.
        public void onProgress(String id, int progress) {
            if (book == null || !book.getId().equals(id)) {
                return;
            }
            if (progress >= 100) {
                hideLoadingState();
                setCoverIcon(false);
            } else {
                showDownloadingState(R.string.info_book_downloading);
                if (downloadProgressBar != null) {
                    downloadProgressBar.setProgress(progress);
                }
            }
        }
    };

    /**
     * Passed to the BookShelfHelper dialogs shown for unsupported, outdated and offline states.
     */
    MessageDialogListener dialogListener = new MessageDialogListener() {
        // Positive is OK, any other button is cancel.
        @Override
        public void onResult(int which, int requestCode, boolean isChecked) {
            // −1 is the value of DialogInterface.BUTTON_POSITIVE.
            if (which == -1) {
                onOK(requestCode);
            } else {
                onCancel(requestCode);
            }
        }

        public void onOK(int actionId) {

        }

        public void onNavigate(int actionId) {

        }

        public void onCancel(int actionId) {

        }
    };

    /**
     * Given to the browser only for books with getBookVip() 1. When the browser reports back, the
     * book is requested again and the 304 answer redraws the page through showBook.
     */
    UrlCallback vipBrowserCallback = new UrlCallback() {

        @Override
        public void report(String url, String refer) {
            requestData(304, book, null, null);
        }
    };

    /**
     * Only success is acted on, and it ends in onShareDone. A failure leaves shareCompleted
     * unchanged, so onResume shows no toast.
     */
    WXSendCallback wxEntryListener = new WXSendCallback() {

        @Override
        public void onSendSuccess(String transaction) {
            onShareDone();
        }

        @Override
        public void onSendFailed(String transaction, String reason) {
        }
    };

    ShareResultListener apShareListener = new ShareResultListener() {
        @Override
        public void onSuccess(String share) {
            onShareDone();
        }

        @Override
        public void onFailure(String share, String errorMessage) {
        }
    };

    ShareCallback yxEntryListener = new ShareCallback() {
        @Override
        public void onSuccess(String action) {
            onShareDone();
        }

        @Override
        public void onError(String action, String error) {
        }
    };

    /**
     * Passed directly to QQShare.shareSubscribeEx instead of being registered, so onDestroy has
     * nothing to remove for it.
     */
    private QQShareCallback shareListener = new QQShareCallback() {

        @Override
        public void onSuccess() {
            onShareDone();
        }

        @Override
        public void onFailure(String errorMessage) {
        }
    };

    /*************************************************************************/
    /***************************** Request handling **************************/
    /*************************************************************************/

    private void loadCommentDetail(final CommentInfo comment) {
        // Falls back to the comment from the prompt when the detail comes back null. The
        // subscription is kept in subscriptions so onDestroy can cancel it.
        rx.Subscription p = ServiceClient.getInstance().getDataService()
                .getCommentDetail(comment.getCommentId())
                .subscribe(new SimpleSubscriber<CommentInfo>() {
                    @Override
                    public void onSuccess(CommentInfo commentInfo) {
                        selectedComment = commentInfo != null ? commentInfo : comment;
                    }
                });

        subscriptions.add(p);
    }

    private void loadSubscribeStatus() {
        // Checks book again because the answer can arrive after onDestroy cleared it. A subscribed
        // result updates the button text, and any result applies the status again.
        rx.Subscription p = ServiceClient.getInstance().getDataService()
                .getSubscribeStatus(book.getId())
                .subscribe(new SimpleSubscriber<Subscribe>() {
                    @Override
                    public void onSuccess(Subscribe subscribe) {
                        if (book == null || subscribe == null) {
                            return;
                        }
                        if (subscribe.isSubscribed()) {
                            updateSubscribeButton();
                        }
                        updateStatus();
                    }
                });
        subscriptions.add(p);
    }

    /**
     * Without a related link the content is shown now. Otherwise it waits for the 304 answer,
     * which fills the user-like list and calls showContent.
     */
    private void loadRelated() {
        if (book != null) {
            String url = book.getLink_Related();
            if (url == null) {
                showContent();
            } else {
                requestData(304, null, url, null);
            }

        }
    }

    /**
     * Items request for the book. Its result goes to BookInfoActivity$22, which is built with this
     * activity.
     */
    private void loadCoverAndComments() {
        if (book != null) {
            subscriptions.add(ServiceClient.getInstance().getDataService().getItems(book.getId())
                    .subscribe(new BookInfoActivity$22(this)));
        }
    }

    /**
     * Loads the comments for the book. fillComments leaves the section untouched for a null list.
     * Called on every resume after the first one.
     */
    private void loadComments() {
        rx.Subscription p = ServiceClient.getInstance().getDataService()
                .getCommentsAndRewards(book.getId())
                .subscribe(new SimpleSubscriber<List<CommentInfo>>() {

                    @Override
                    public void onSuccess(List<CommentInfo> comments) {
                        if (book == null) {
                            return;
                        }
                        fillComments(comments);
                    }
                });
        subscriptions.add(p);
    }

    /**
     * Starts one request by type and returns its id. obj1 and obj2 change meaning with the type
     * (Subscribe, URL string, AtomEntry, UploadTask or id list), and id carries a user or book id.
     * Every id, including −1 for an unknown type, is stored in lastRequestId and appended to
     * taskIds.
     */
    int requestData(int type, Object obj1, Object obj2, String id) {
        switch (type) {
            case 12:
                lastRequestId = SocialTaskManager.getUserProfileRequest(id);
                break;
            case 96:
                lastRequestId = SocialTaskManager.getMyBooksByIdsRequest((List) obj2);
                break;
            case 99:
                lastRequestId = SocialTaskManager.buyBookRequest(id);
                break;
            case 302: {
                Subscribe subscribe = (Subscribe) obj1;
                // RSS books show a processing overlay while they are being added.
                if (subscribe.getCustomizationType() == BlogSource.RSS) {
                    showLoading(getText(R.string.processing).toString());
                }
                lastRequestId = PrisTaskManager.getInstance().queueSubscribeWithFlag(
                        subscribe, 9);
                break;
            }
            case 303:
                lastRequestId = PrisTaskManager.getInstance().legacySubscribeTask(
                        (Subscribe) obj1, 9);
                break;
            case 304:
                // A URL takes precedence over a Subscribe. loadRelated passes the related link,
                // while onCreate and the VIP callback pass the book.
                if (obj2 != null) {
                    lastRequestId = PrisTaskManager.getInstance()
                            .fetchSubscribeByUrl((String) obj2);
                    break;
                }
                if (obj1 != null) {
                    lastRequestId = PrisTaskManager.getInstance()
                            .fetchSubscribeWithFlag((Subscribe) obj1, 9);
                }
                break;
            case 1600:
                lastRequestId = PrisTaskManager.getInstance().getKeyedState(book.getId());
                break;
            case 1609:
                lastRequestId = PrisTaskManager.getInstance()
                        .queueServiceSubscribe((UploadTask) obj1,
                                (Subscribe) obj2);
                break;
            case 1610:
                lastRequestId = PrisTaskManager.getInstance()
                        .queryBooks((String[]) obj2);
                break;
            case 1615:
                // An AtomEntry starts a download of that entry. Anything else is cast to Subscribe
                // for a book update.
                if (obj2 instanceof AtomEntry) {
                    lastRequestId = PrisTaskManager.getInstance()
                            .queueEntryDownload((AtomEntry) obj2);
                    break;
                }
                lastRequestId = PrisTaskManager.getInstance().queueSubscribeUpdate(
                        (Subscribe) obj2);
                break;
            case 1616:
                lastRequestId = PrisTaskManager.getInstance()
                        .queueSubscribeSync((Subscribe) obj2);
                break;
            case 1618:
                lastRequestId = PrisTaskManager.getInstance().queueObjectSubscribe(
                        obj1, (Subscribe) obj2);
                break;
            case 1632:
                lastRequestId = PrisTaskManager.getInstance()
                        .queueShelfBookDownload((Subscribe) obj2);
                break;
            case 1639:
                lastRequestId = PrisTaskManager.getInstance().queueSubscribeRefresh((Subscribe) obj2);
                break;
            default:
                lastRequestId = -1;
                break;
        }
        // Callbacks look their id up in taskIds, so a request that is not added here would be
        // ignored by subscribeListener.
        taskIds.add(Integer.valueOf(lastRequestId));
        return lastRequestId;
    }

    private void shareComment(String commentId, String content,
                              float rate) {
        Subscribe subscribe = book;
        // With a comment id, the text is sent as a reply through commentSubscribeRequest. Without
        // one, the text and the rating go to rateSubscribeRequest, with the rating rounded up, so
        // 3.2 becomes 4.0. Either way the id is tracked and the rating is logged.
        if (!TextUtils.isEmpty(commentId)) {
            lastRequestId = SocialTaskManager.commentSubscribeRequest(subscribe,
                    content, commentId, null);
        } else {
            lastRequestId = SocialTaskManager.rateSubscribeRequest(subscribe, content,
                    FloatMath.ceil(rate));
        }
        taskIds.add(Integer.valueOf(lastRequestId));
        ActionTracker.logCommentRank(getLogName(), book.getTitle(), rate,
                content);
    }

    public void showLoginDialog(boolean isReplying) {
        // The reply flag only picks the message. Confirming opens the login screen with 5 and
        // request code 104.
        int messageId = isReplying ? (R.string.login_reply_message)
                : (R.string.login_dialog_message);
        MessageDialog.showWithCheckBox(context, -1, R.string.main_shortcut_title,
                messageId, R.string.login_at_once,
                R.string.login_at_later, true,
                new MessageDialogListener() {
                    // Positive is OK, any other button is cancel.
                    @Override
                    public void onResult(int which, int requestCode, boolean isChecked) {
                        if (which == -1) {
                            onOK(requestCode);
                        } else {
                            onCancel(requestCode);
                        }
                    }

                    public void onOK(int actionId) {
                        LoginCollectionActivity.startForResult(
                                BookInfoActivity.this,
                                5, 104);
                    }

                    public void onCancel(int actionId) {

                    }

                    public void onNavigate(int actionId) {

                    }
                });
    }

    /**
     * Fill rewards
     *
     * @param fansMemberList rewards
     */
    void fillRewards(List<FansMember> fansMemberList) {
        // A null list leaves the rewards hidden. Any other list, empty ones included, shows the
        // section with a horizontal row of avatars (orientation 0 is horizontal).
        if (fansMemberList != null) {
            rewardView.setVisibility(View.VISIBLE);
            rewardRecyclerView.setLayoutManager(new LinearLayoutManager(context, 0, false));
            rewardRecyclerView.setAdapter(new BaseRecycleAdapter<FansMember>(
                    R.layout.view_user_rewark, fansMemberList) {

                @Override
                public void bindValueItemView(BaseRecycleAdapter.ViewHolder viewHolder, FansMember item) {
                    ImageLoader.load(context, viewHolder.getImageView(R.id.iv_reward_icon), item.getImageUrl());
                }
            });
        }

    }

    /**
     * fill comments
     *
     * @param commentList comments
     */
    void fillComments(List<CommentInfo> commentList) {
        // A new adapter is built on every load, so a reload replaces the old list. A null list
        // leaves the section as it was.
        if (commentList != null) {
            commentAdapter = new UserCommentAdapter(book.getId(), commentList);
            showEmptyCommentsIfNone(commentList);
            // When the list holds the adapter's leading items plus exactly one more, and that last
            // entry's value is 1, the last entry is removed. With 2 leading items, a 3-item list
            // that ends in value 1 drops index 2.
            if (commentAdapter.getLeadingItemCount() > 0 && commentList.size() == commentAdapter.getLeadingItemCount() + 1
                    && commentList.get(commentList.size() - 1).getValue() == 1) {
                commentAdapter.removeItem(commentList.size() - 1);
            }
            // With no comments, the write button is hidden, because the empty view from
            // showEmptyCommentsIfNone has its own button.
            writeCommentView.setVisibility(commentList.size() == 0 ? View.GONE : View.VISIBLE);
            commentAdapter.setListeners(commentClickListener, commentMenuListener, itemClickListener);

            // Nested scrolling and focus are turned off, so the list moves with the page and does
            // not take focus when it is filled.
            commentRecyclerView.setNestedScrollingEnabled(false);
            commentRecyclerView.setFocusable(false);
            commentRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            commentRecyclerView.setAdapter(commentAdapter);
        }
    }

    /**
     * The empty view's button reaches onClick as tv_write_comment_empty. The more button is hidden
     * because there is nothing more to open.
     */
    private void showEmptyCommentsIfNone(List<CommentInfo> commentList) {
        if (commentList.size() == 0) {
            View emptyCommentView = View.inflate(context, R.layout.view_book_comment_empty, null);
            emptyCommentView.findViewById(R.id.tv_write_comment_empty).setOnClickListener(this);
            commentAdapter.setEmptyView(emptyCommentView);
            ((TextView) findViewById(R.id.tv_comment_title)).setText(R.string.info_book_comment);

            moreCommentButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fill special topic item
     *
     * @param topicList special topic
     */
    private void fillTopic(List<Subscribe> topicList) {
        // Only the first topic is bound and tracked. An empty or null list hides the topic
        // section.
        if (topicList != null && topicList.size() > 0) {
            specialLayout.setVisibility(View.VISIBLE);
            BookTopicViewItem bookView = (BookTopicViewItem) findViewById(R.id.book_topic_view_item);
            EventTracker.trackBdBookTopic(false, topicList.get(0).getTitle());
            View view = bookView
                    .findViewById(R.id.click_container);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap is tracked only when the click view's tag is the topic item and that
                    // item has a tag of its own. view.setTag below supplies the first of these.
                    if (v == null || !(v.getTag() instanceof BookTopicViewItem)
                            || ((BookTopicViewItem) v.getTag()).getTag() == null) {
                        return;
                    }
                    EventTracker.trackBdBookTopic(true,
                            ((BookTopicViewItem) v.getTag()).getTag().toString());
                }
            });
            view.setTag(bookView);

            // In order to show whole special topic cover, we need to
            // calculate correct height and width accord to correct cover
            // width/height trim ratio
            bookView.setCoverHeight((ScreenUtils
                    .getScreenWidth(context) - DensityUtil.dpToPx(
                    context, 30)) * 207 / 638);

            // bind runs after the height set above. For example, a screen 1080 px wide at 3 px per
            // dp gives (1080 − 90) × 207 / 638 = 321 px with integer division.
            bookView.bind(
                    topicList.get(0),
                    1,
                    1
            );
        } else {
            specialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * fill user like those
     *
     * @param atomFeed related books
     */
    private void fillUserLike(FeedResponse atomFeed) {
        // The section is shown only when the feed yields at least one book. The list scrolls
        // horizontally, and null items are skipped when bound.
        userLikeLayout
                .setVisibility(atomFeed.toSubscribes().size() > 0 ? View.VISIBLE
                        : View.GONE);

        userLikeRecyclerView.setLayoutManager(new LinearLayoutManager(context, 0, false));
        userLikeRecyclerView.setNestedScrollingEnabled(false);
        userLikeRecyclerView.setAdapter(
                new BaseRecycleAdapter<Subscribe>(
                        R.layout.ui_subs_info_like_item_book, atomFeed.toSubscribes()) {

                    @Override
                    public void bindValueItemView(
                            BaseRecycleAdapter.ViewHolder viewHolder,
                            final Subscribe item) {
                        if (item == null) {
                            return;
                        }
                        viewHolder.setText(R.id.lex_book_title, item.getTitle());
                        viewHolder.setText(R.id.lex_book_author, item
                                .getBookAuthor());
                    }
                }
        );
    }

    /**
     * Dispatches taps by view id. Most branches track the tap and then start an action or another
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_content_container:
            case R.id.add_content:
            // Three ids open the same share panel. Only the share-to-read button sets shareRead,
            // which changes the items getShareItems returns, so the flag is set before the panel
            // is filled.
            case R.id.info_btshareread: {
                if (v.getId() == R.id.info_btshareread) {
                    shareRead = true;
                    EventTracker.trackBdBookButtonClickBook(
                            getResources().getString(
                                    R.string.info_book_share_read), book.getTitle());
                } else {
                    shareRead = false;
                }
                EventTracker.trackBdBookShareClick();
                sharePopup.fillPages(getShareItems());
                sharePopup.setActionListener(shareDialogListener);
                sharePopup.setPanelListener(new SharePanelListener() {
                    @Override
                    public void onPanelClosed() {
                    }

                    @Override
                    public void onPanelDismissed(boolean visible) {
                    }
                });
                // The panel is shown over the whole content root, sized to its width and height.
                sharePopup.showAt(getContentRootView(), getContentRootView().getWidth(), getContentRootView().getHeight(), 0);
                break;
            }
            case R.id.tv_reward:
                // Guests go to login with code 110 first, and onActivityResult opens the reward
                // screen after a successful login.
                if (ServiceFacade.getInstance().isGuest()) {
                    LoginCollectionActivity.startForResult(this, -1, 110);
                } else {
                    BookRewardActivity.start(this, book.getId(), 120);
                }
                EventTracker.trackPoint("", new String[]{});
                break;
            // Tapping the cover reads the book, like the read button. updateStatus and
            // showDownloadingState remove this listener while the book cannot be opened.
            case R.id.info_image:
                readBook();
                break;
            case R.id.layout_catalog: {
                CatalogMoreActivity.start(context, book);
                EventTracker.trackPoint("", new String[]{});
                break;
            }
            case R.id.info_btbuy: {
                EventTracker.trackBdBookButtonClick(
                        getResources().getString(
                                R.string.str_buy), book.isIntegrity());
                ActionTracker.logEvent(4233,
                        book.getId(), book.isIntegrity() ? "1" : "0");

                // The extra tracking point fires only when getFirstPrice is positive.
                if (getFirstPrice() > 0) {
                    EventTracker.trackPoint("", new String[]{});
                }
                // Reduce or shared books are taken through buyBook (request 1609). Other books are
                // paid in the browser, or through payForUpload for uploads. Guests log in first
                // with code 102, 103 or 101, and onActivityResult resumes the same action.
                if (book.hasBookReduce() || book.hasBookShare()) {
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(this, 5, 102);
                    } else {
                        buyBook();
                    }
                } else {
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(this, 5, book.isBookUpload() ? 103 : 101);
                    } else {
                        if (book.isBookUpload()) {
                            payForUpload();
                        } else {
                            BrowserActivity.startWithSubscribe(this, book,
                                    null, 3,
                                    book.getBookVip() == 1
                                    ? vipBrowserCallback : null,
                                    true
                            );
                        }
                    }
                    ActionTracker.logEvent(4162,
                            book.getId(), null, getPageName(), 0);
                }

                break;
            }
            case R.id.info_btread: {
                EventTracker.trackBdBookButtonClick(
                        getResources().getString(
                                R.string.info_book_read_now), book.isIntegrity());
                ActionTracker.logEvent(4231);
                readBook();
                EventTracker.trackPoint("", new String[]{});
                break;
            }
            case R.id.info_bt_subordownload: {
                // A shelved book downloads and a book not on the shelf is added to it.
                // downloadRequested is cleared so the downloading state hides subscribe and
                // disables read instead.
                if (book.isSubscribed()) {
                    EventTracker.trackBdBookButtonClick(
                            getResources().getString(
                                    R.string.info_book_download), book.isIntegrity());
                    ActionTracker.logEvent(4227,
                            book.getId(), book.isBookOriginal() ? "1" : "0",
                            getPageName()
                    );
                    downloadRequested = false;
                    short bookStatus = book
                            .getBookStatusAndCheckBookFile();
                    // PDF, magazine and upload books download only in status 8, 4 or 1024.
                    // Otherwise a toast says there is nothing to download and the button shows
                    // downloaded.
                    if (book.isBookPdf() || book.isMagazine() || book.isBookUpload()) {
                        if (bookStatus == 8
                                || bookStatus == 4
                                || bookStatus == 1024) {
                            startDownload();
                        } else {
                            ToastUtils.showToast(context, R.string.info_no_download_chapter);
                            showDownloaded();
                        }
                    } else {
                        // For isBookCMRead books, openCmccBook may handle the tap itself, and a
                        // true result ends it.
                        if (book.isBookCMRead()) {
                            if (BookShelfHelper.openCmccBook(context, book)) {
                                break;
                            }
                        }
                        downloadBook();
                    }
                } else {
                    EventTracker.trackBdBookButtonClick(
                            getResources().getString(
                                    R.string.info_addto_shelf), book.isIntegrity());
                    ActionTracker.logEvent(4232);
                    subscribeBook();
                    EventTracker.trackPoint("", new String[]{});
                }
                break;
            }
            case R.id.info_btloading_text: {
                EventTracker.trackBdBookButtonClick(
                        getResources()
                                .getString(R.string.info_book_downloading),
                        book.isIntegrity());
                // The loading text is compared with the messages set by updateStatus. Not
                // supported shows dialog 10, new version shows dialog 11, not supported for
                // download does nothing, and not found shows dialog 13. Any other text, such as a
                // running download, falls through to onLoadingClick.
                if (loadingTextView != null
                        && loadingTextView.getText() != null) {
                    String loadText = loadingTextView.getText()
                            .toString();
                    if (getString(
                            R.string.main_book_not_support)
                            .equals(loadText)) {
                        BookShelfHelper.showShelfDialog(context,
                                10,
                                null);
                        break;
                    }
                    if (getString(
                            R.string.main_book_new_version_support)
                            .equals(loadText)) {
                        BookShelfHelper.showShelfDialog(context,
                                11,
                                dialogListener);
                        break;
                    }
                    if (getString(
                            R.string.main_book_not_support_download)
                            .equals(loadText)) {
                        break;
                    }
                    if (getString(
                            R.string.main_book_not_find).equals(
                            loadText)) {
                        BookShelfHelper.showShelfDialog(context,
                                13,
                                null);
                        break;
                    }
                }
                onLoadingClick();
                break;
            }
            // Opens the list of fans who rewarded the book with request code 130.
            case R.id.layout_reward_fans:
                RewardFansActivity.start(this, book.getId(), 130);
                EventTracker.trackPoint("", new String[]{});
                break;
            case R.id.iv_ad:
                // Ad taps route through CategoryRouter with a SubCenterCategory built from the ad
                // item. Nothing happens when there is no ad.
                if (adItem != null) {
                    EventTracker.trackAdBookText(adItem.getMainTitle(), true);
                    SubCenterCategory category = new SubCenterCategory(adItem);
                    CategoryRouter.handleCategoryClick((Activity) context, category);
                    if (null != book) {
                        EventTracker.trackPoint("", new String[]{});
                    }
                }
                break;
            case R.id.tv_write_comment: {
                writeComment(null);
                if (book != null) {
                    EventTracker.trackPoint("", new String[]{});
                }
                break;
            }
            case R.id.tv_write_comment_empty: {
                writeComment(null);
                if (book != null) {
                    EventTracker.trackPoint("", new String[]{});
                }
                break;
            }
            case R.id.bt_more_comment: {
                BookCommentActivity.start(context, book.getId());
                EventTracker.trackPoint("", new String[]{});
                break;
            }
            case R.id.author_name: {
                // Author and authorizer taps open a search list built by
                // ProtocolUrls.buildBookSearchUrl with "author" or "partner". An empty name
                // returns at once.
                if (book == null
                        || TextUtils.isEmpty(book.getBookAuthor())) {
                    return;
                }
                EventTracker
                        .trackBdBookClickAuthor(book.getBookAuthor());
                String url = ProtocolUrls.buildBookSearchUrl(book, "author",
                        book.getBookAuthor());

                MallCommonListActivity.start(context, book.getBookAuthor(), url, false);
            }
            break;
            case R.id.book_authorizer: {
                if (book == null
                        || TextUtils.isEmpty(book.getBookAuthorizer())) {
                    return;
                }
                EventTracker.trackBdBookClickAuthorize();
                String url = ProtocolUrls.buildBookSearchUrl(book, "partner", book.getBookAuthorizer());

                MallCommonListActivity.start(context, book.getBookAuthorizer(), url, false);
            }
            break;
            case R.id.layout_more_share_book: {
                if (book != null) {
                    EventTracker
                            .trackSharefreeBookClick(book
                                    .getTitle());
                }
                MallShareBookListActivity.start(BookInfoActivity.this, null);
                break;
            }
            case R.id.layout_book_baoyue: {
                if (book != null) {
                    EventTracker.trackDetailBaoyueClick();
                }
                EventTracker.trackBdBookButtonClick(
                        getResources().getString(R.string.info_book_baoyue), book.isIntegrity());
                // When BaoyuePackageDetailActivity is the top activity, the package is opened in
                // the browser, and guests log in with 107 first. Otherwise the package detail
                // screen starts and the tap is logged with event 4184.
                if (SubscribeNavigator.isTopActivity(
                        BaoyuePackageDetailActivity.class)) {
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(BookInfoActivity.this,
                                5, 107);
                    } else {
                        BrowserActivity.startWithUrl(
                                BookInfoActivity.this, book.getBookBaoYueId(),
                                null, true);
                    }
                } else {
                    BaoyuePackageDetailActivity.start(
                            BookInfoActivity.this, book.getBookBaoYueId());
                    ActionTracker.logEvent(4184,
                            book.getBookBaoYueId(),
                            "BookDetail",
                            book.getId());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the comment editor with request code 108. A null info starts a new comment; otherwise
     * the editor replies to info. The result comes back to onActivityResult and is sent by
     * shareComment.
     */
    void writeComment(AppUserCommentInfo info) {
        WriteCommentActivity.startForResult(this, book, info, 108);
        overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
    }

    View.OnClickListener commentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof AppUserCommentInfo) {
                writeComment((AppUserCommentInfo) v.getTag());
            }
        }
    };

    /**
     * Stores the pressed comment before adding the reply item, because menuItemListener receives
     * only the MenuItem and reads currentComment.
     */
    View.OnCreateContextMenuListener commentMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            if (v.getTag() instanceof AppUserCommentInfo) {
                currentComment = (AppUserCommentInfo) v.getTag();
                menu.add(R.string.operation_reply).setOnMenuItemClickListener(menuItemListener);
            }
        }
    };

    MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (currentComment != null) {
                writeComment(currentComment);
                return true;
            }
            return false;
        }
    };


    /**
     * Opens the book, or first buys, subscribes or downloads it. Returns at once when there is no
     * book, for a book not on the shelf that PrisApp tracks as a source, and for a shelved book in
     * status 64.
     */
    void readBook() {
        if (book == null) {
            return;
        }
        if (!book.isSubscribed()
                && PrisApp.getInstance().isTrackedSource(book.getId())) {
            return;
        }
        if (book.isSubscribed()
                && book.getBookStatusAndCheckBookFile() == 64) {
            return;
        }

        // Set before any branch, so the state changes that follow show the read-time layout.
        downloadRequested = true;
        // Uploads not on the shelf go through login (code 103) or payForUpload with pendingRead
        // set. Shelved uploads open directly.
        if (book.isBookUpload()) {
            if (!book.isSubscribed()) {
                pendingRead = true;
                if (ServiceFacade.getInstance().isGuest()) {
                    LoginCollectionActivity.startForResult(this, 5, 103);
                } else {
                    payForUpload();
                }
            } else {
                pendingRead = true;
                if (!book.isSubscribed()) {
                    subscribeBook();
                } else {
                    openBook(book);
                }
            }
            return;
        }
        if (book.isBookFreeRead()) {
            EventTracker.trackFreeReadOpen(book.getTitle());
        }
        // A book not on the shelf is fetched with requestBuy, and pendingRead makes the download's
        // success callback open it. A shelved book in status 8 goes to openBook, which starts the
        // download for that status.
        if (!book.isSubscribed()) {
            pendingRead = true;
            requestBuy();
        } else {
            if (book.getBookStatusAndCheckBookFile() == 8) {
                pendingRead = true;
                openBook(book);
                return;
            }
            // Visits from a recommendation also queue the download task with code 17 before the
            // book opens.
            if (fromType == FROM_TYPE_RECOMMEND) {
                addDownloadTask(book.getId(), 17);
            }
            openBook(book);
        }
    }

    /**
     * Adds the book to the shelf. Stops when book is missing or not subscribeable, when
     * PRISActivityWBSetting.bindAccount handles the customization type, or when openCmccBook opens
     * an isBookCMRead book.
     */
    final void subscribeBook() {
        Subscribe book = this.book;
        if (book == null || !book.isSubscribeable()) {
            return;
        }

        if (PRISActivityWBSetting.bindAccount(this, book.getCustomizationType())) {
            return;
        }

        if (book.isBookCMRead()) {
            if (BookShelfHelper.openCmccBook(context, this.book)) {
                return;
            }
        }
        // Uses getBookStatus, not the file-checking variant. Statuses 16 and 32 show dialogs 10
        // and 11, and uploads are paid. isBaiduWenku and isSinaiask books use request 1616 and all
        // others use 302; the button stays disabled until a 302 result or failure enables it
        // again.
        switch (book.getBookStatus()) {
            case 16:
                BookShelfHelper.showShelfDialog(context,
                        10,
                        dialogListener);
                break;
            case 32:
                BookShelfHelper.showShelfDialog(context,
                        11,
                        dialogListener);
                break;
            default: {
                if (this.book.isBookUpload()) {
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(this, 5, 103);
                    } else {
                        payForUpload();
                    }
                } else if (book.isBaiduWenku()
                        || book.isSinaiask()) {
                    subscribeButton.setEnabled(false);
                    requestData(1616, null, book, null);
                } else {
                    subscribeButton.setEnabled(false);
                    requestData(302, book, null, null);
                }
            }
        }
    }

    /**
     * Code 108 carries a written comment, which is sent only with RESULT_OK and data. Other codes
     * act only on RESULT_OK: each login code resumes the action that asked for login, and 109 from
     * the forward screen resets share-to-read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 108) {
            if (resultCode == RESULT_OK && data != null) {
                shareComment(
                        data.getStringExtra("extra_comment_id"),
                        data.getStringExtra("extra_comment_text"),
                        data.getFloatExtra("extra_comment_rating", 0f)
                );
            }
        } else if (resultCode == RESULT_OK) {
            // After a successful result, for an upload that is neither deleted nor private and a
            // user who is not a guest, the sharer's profile is requested first (type 12).
            if (book.isBookUpload() && !ServiceFacade.getInstance().isGuest()
                    && !book.isBookDeleted() && !book.isBookPrivacy()) {
                requestData(12, null,
                        null, book.getBookSharerUserId()
                );
            }
            switch (requestCode) {
                case 101:
                    BrowserActivity.startWithSubscribe(this, book,
                            null, 3,
                            book.getBookVip() == 1
                                    ? vipBrowserCallback : null,
                            true
                    );
                    break;
                case 102:
                    buyBook();
                    break;
                case 103:
                    payForUpload();
                    break;
                case 105:
                    subscribeBook();
                    break;
                case 106:
                    requestBuy();
                    break;
                case 107:
                    BrowserActivity.startWithUrl(this,
                            book.getBookBaoYueId(), null, true);
                    break;
                case 109:
                    if (shareRead) {
                        resetShareRead();
                    }
                    break;
                case 110:
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(this,
                                -1, 110);
                    } else {
                        BookRewardActivity.start(this, book.getId(), 120);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Action 7 needs priceInfo. Confirming subscribes when the book is subscribeable and then
     * calls requestBuy.
     */
    private void onDialogAction(int actionId) {
        switch (actionId) {
            case 7:
                if (priceInfo != null) {
                    MessageDialog.showWithMessage(context, -1, R.string.main_shortcut_title,
                            getResources().getString(
                                    R.string.main_book_download_need_money_desc,
                                    priceInfo.getMoney()),
                            R.string.info_book_download,
                            R.string.cancel,
                            new MessageDialogListener() {
                                // Positive is OK, any other button is cancel.
                                @Override
                                public void onResult(int which, int requestCode, boolean isChecked) {
                                    if (which == -1) {
                                        onOK(requestCode);
                                    } else {
                                        onCancel(requestCode);
                                    }
                                }

                                public void onOK(int actionId) {
                                    if (book.isSubscribeable()) {
                                        subscribeBook();
                                    }
                                    requestBuy();
                                }

                                public void onNavigate(int actionId) {

                                }

                                public void onCancel(int actionId) {

                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the stored copy of the book. Offline shows dialog 12. The status of dbBook decides the
     * rest: 4, 8 and 1024 start a download with pendingRead so the book opens when done; 16 and 32
     * show dialogs; 64 handles a running or stale task; 128 syncs; 256 and 512 show a toast. Only
     * status 2 and the default open the book.
     */
    private boolean openBook(Subscribe book) {
        if (!PrisApp.getInstance().isOnline()) {
            BookShelfHelper.showShelfDialog(context, 12,
                    dialogListener);
            return false;
        }
        if (book == null) {
            return false;
        }
        Subscribe dbBook = SubscribeDbManager.findSubscribe(this,
                ServiceFacade.getInstance().getUserName(),
                book
        );

        boolean isBookLive;
        switch (dbBook.getBookStatusAndCheckBookFile()) {
            case 2:
                isBookLive = true;
                break;
            case 4:
            case 8:
            case 1024:
                downloadRequested = true;
                pendingRead = true;
                startDownload();
                return false;
            case 16:
                BookShelfHelper.showShelfDialog(context,
                        10,
                        dialogListener);
                return false;
            case 32:
                BookShelfHelper.showShelfDialog(context,
                        11,
                        dialogListener);
                return false;
            // A cached task that is no longer running is stale. Its cache entry is removed, and a
            // progress between 0 and 100 is stored negated, so 42 becomes −42, the paused form
            // that updateStatus reads back for status 1024.
            case 64: {
                int taskId = PrisTaskManager.getInstance().getCachedTaskId(
                        dbBook.getId());
                if (!PrisTaskManager.getInstance().isTaskRunning(taskId)) {
                    String bookId = dbBook.getId();
                    PrisTaskManager.getInstance().removeCachedTask(bookId);
                    BookLayout mark = BookDao.findBookRecord(
                            ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), bookId);
                    if (mark != null && mark.ratio > 0 && mark.ratio < 100) {
                        BookDao.saveDownloadProgress(context, ServiceFacade.getInstance().getUserName(), bookId,
                                (int) (-1 * mark.ratio), mark.startOffset);
                    }
                }
                ServiceFacade.getInstance().removeTaskId(taskId);
                return false;
            }
            case 128:
                PrisTaskManager.getInstance().syncSubscribe(dbBook, 9);
                ToastUtils.showToast(this, R.string.main_subsc_updating_book);
                return false;
            case 256:
                ToastUtils.showToast(this, R.string.main_book_not_find);
                return false;
            case 512:
                ToastUtils.showToast(this, R.string.main_book_not_support_download);
                return false;
            default:
                isBookLive = false;
                break;
        }
        // Shelved books clear the stack back to the main grid. Otherwise any open
        // ReadBookActivity, PrisBookLiveActivity or PrisComicActivity is finished first, so they
        // are not stacked on top of each other.
        if (this.book.isSubscribed()) {
            SubscribeNavigator.clearToMainGrid();
        } else {
            HashSet<Class> set = new HashSet<Class>();
            set.add(ReadBookActivity.class);
            set.add(PrisBookLiveActivity.class);
            set.add(PrisComicActivity.class);
            ActivityStack.getInstance().finishAndRemoveActivitiesOf(set);
        }
        // The reader session is reset before every open.
        BookSession.getInstance().reset();
        // For status 2 and a live book, custom live books open directly and clear pendingRead.
        // Other live books start BookLiveTocActivity.startSync, which leaves pendingRead as it
        // was.
        if (isBookLive && dbBook.isBookLive()) {
            if (dbBook.isCustomBookLive()) {
                BookShelfHelper.openBook(context, dbBook);
                pendingRead = false;
            } else {
                BookLiveTocActivity.startSync(BookInfoActivity.this, dbBook);
            }

        } else {
            String userId = ServiceFacade.getInstance().getUserName();
            BookLayout mark = BookDao.findBookRecord(context, userId, dbBook.getId());
            // A stored columnCount of 1 is set to 0 and saved before the book opens.
            if (mark != null && mark.columnCount == 1) {
                mark.columnCount = 0;
                BookDao.updateBook(context, userId, dbBook.getId(), mark);
            }
            BookShelfHelper.openBook(context, dbBook);
            pendingRead = false;
        }
        return false;
    }

    /**
     * Only reduce or shared books go through this purchase. A 1609 success marks the book as
     * bought through showBought.
     */
    private void buyBook() {
        if (book.hasBookReduce() || book.hasBookShare()) {
            requestData(1609,
                    UploadTask.fromSubscribe(book),
                    book, null);
        }
    }

    /**
     * Does nothing for shelved books. Positive points first ask for confirmation, and zero points
     * send request 99 directly.
     */
    private void payForUpload() {
        if (!book.isSubscribed()) {
            if (book.getBookNewPoints() > 0) {
                MessageDialog.showWithMessage(context, -1, R.string.main_shortcut_title,
                        getString(R.string.info_book_point_buy, String.valueOf(book.getBookNewPoints())),
                        R.string.info_book_point_continue, R.string.info_book_point_cancel,
                        new MessageDialogListener() {
                            // Positive is OK, any other button is cancel.
                            @Override
                            public void onResult(int which, int requestCode, boolean isChecked) {
                                if (which == -1) {
                                    onOK(requestCode);
                                } else {
                                    onCancel(requestCode);
                                }
                            }

                            public void onOK(int actionId) {
                                requestData(99, null, null, book.getId());
                            }

                            public void onNavigate(int actionId) {

                            }

                            public void onCancel(int actionId) {

                            }
                        });
            } else {
                requestData(99, null, null, book.getId());
            }
        }
    }

    /**
     * Downloads a book that is not on the shelf so it can be read. Stops when offline (dialog 12),
     * for non-custom live books (toast), and when openCmccBook handles an isBookCMRead book. The
     * loading container takes weight 1 beside a visible buy button, else 2, and the bar starts at
     * 5.
     */
    private void requestBuy() {
        if (book == null) {
            return;
        }
        if (!PrisApp.getInstance().isOnline()) {
            BookShelfHelper.showShelfDialog(context,
                    12,
                    dialogListener);
            return;
        }

        if (book.isBookLive() && !book.isCustomBookLive()) {
            ToastUtils.showToast(context, R.string.book_not_subscribe_and_mark_try_later);
            return;
        }

        if (book.isBookCMRead()) {
            if (BookShelfHelper.openCmccBook(context, book)) {
                return;
            }
        }

        LinearLayout.LayoutParams bookLayParams = (LinearLayout.LayoutParams) loadingContainer
                .getLayoutParams();
        bookLayParams.weight = buyPriceView.getVisibility() == View.VISIBLE ? 1
                : 2;
        loadingContainer.setLayoutParams(bookLayParams);
        showDownloadingState(R.string.info_book_loading);
        downloadProgressBar.setProgress(5);
        // The id goes to downloadTaskId so onDestroy can remove the task if the book never reaches
        // the shelf.
        if (pendingEntry != null) {
            downloadTaskId = requestData(1615, null,
                    pendingEntry, null
            );
        } else {
            downloadTaskId = requestData(1615, null,
                    book, null
            );
        }
    }

    /**
     * Refresh download (1639) of a shelved book. The loading container takes weight 1 and the bar
     * starts at 5.
     */
    final void downloadBook() {
        if (!PrisApp.getInstance().isOnline()) {
            BookShelfHelper.showShelfDialog(context,
                    12,
                    dialogListener);
            return;
        }
        LinearLayout.LayoutParams bookLayParams = (LinearLayout.LayoutParams) loadingContainer
                .getLayoutParams();
        bookLayParams.weight = 1;
        loadingContainer.setLayoutParams(bookLayParams);

        showDownloadingState(R.string.info_book_downloading);
        downloadProgressBar.setProgress(5);

        requestData(1639, null,
                book, null
        );
    }

    /**
     * Acts only when no read-time download is pending. A cached task is cancelled, and first
     * dropped from the cache if it is not running. Without a cached task, the status decides
     * between startDownload, dialog 10 and, for serial or isBookCMRead books, downloadBook.
     */
    private void onLoadingClick() {
        if (!downloadRequested) {
            int taskId = PrisTaskManager.getInstance().getCachedTaskId(book.getId());
            if (taskId != -1) {
                if (!PrisTaskManager.getInstance().isTaskRunning(taskId)) {
                    PrisTaskManager.getInstance().removeCachedTask(book.getId());
                }
                PrisTaskManager.getInstance().cancelTask(taskId);
            } else {
                switch (book.getBookStatusAndCheckBookFile()) {
                    case 2:
                    case 4:
                    case 8:
                    case 64:
                    case 1024: {
                        startDownload();
                        break;
                    }
                    case 16: {
                        BookShelfHelper.showShelfDialog(context,
                                10, dialogListener);
                        break;
                    }
                    default: {
                        if (book.isSerialize() 
                                || book.isBookCMRead()) {
                            downloadBook();
                        } else {
                            startDownload();
                        }
                    }
                    break;
                }
            }
        }
    }

    final void startDownload() {
        if (book == null) {
            return;
        }
        if (!PrisApp.getInstance().isOnline()) {
            BookShelfHelper.showShelfDialog(context,
                    12,
                    dialogListener);
            return;
        }

        if (book.isBookCMRead()) {
            if (BookShelfHelper.openCmccBook(context, book)) {
                return;
            }
        }

        int type;
        // Queues 1616 for BaiduWenku and SinaIAsk books and 1615 for all others. The id goes to
        // downloadTaskId so onDestroy can remove it.
        if (book.getCustomizationType() != BlogSource.BaiduWenku
                && book.getCustomizationType() != BlogSource.SinaIAsk) {
            type = 1615;
        } else {
            type = 1616;
        }
        if (pendingEntry != null && !pendingEntry.isSubscribed() && type == 1615) {
            downloadTaskId = requestData(type, null,
                    pendingEntry, null);
        } else {
            downloadTaskId = requestData(type, null,
                    book, null
            );
        }
        if (book.isBookUpload() && statisticFrom != null) {
            ActionTracker.logEvent(4133,
                    statisticFrom,
                    book.getId());
        }
        LinearLayout.LayoutParams bookLayParams = (LinearLayout.LayoutParams) loadingContainer.getLayoutParams();
        // Uploads take weight 2 during a read-time download and 1 otherwise. Other books take
        // weight 1 beside a visible buy button, else 2.
        if (book.isBookUpload()) {
            bookLayParams.weight = downloadRequested ? 2 : 1;
        } else {
            bookLayParams.weight = buyPriceView.getVisibility() != View.GONE ? 1 : 2;
        }
        loadingContainer.setLayoutParams(bookLayParams);

        showDownloadingState(R.string.info_book_downloading);
        // Starting value for the bar. No record gives 1, and a record at 0 or 100 gives 5. A
        // paused negative ratio becomes positive, so −37 gives 37.
        BookLayout mark = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(), book.getId());
        if (mark != null
                && (mark.ratio == 0 || mark.ratio == 100)) {
            mark.ratio = 5.0f;
        }
        int ratio = 1;
        if (mark != null) {
            ratio = (int) mark.ratio;
            if (ratio < 0) {
                ratio *= -1;
            }
            mark.ratio = ratio;
        }

        if (downloadProgressBar != null) {
            loadingContainer.setVisibility(View.VISIBLE);
            downloadProgressBar.setProgress(ratio);
        }
    }

    /**
     * Shows a non-empty String or any Spanned, and hides a null or empty String. A value of any
     * other type leaves the view untouched.
     */
    private void setTextOrHide(TextView textView, Object contentObj) {
        if (textView != null) {
            if (contentObj != null) {
                if (contentObj instanceof String) {
                    String content = (String) contentObj;
                    if (!TextUtils.isEmpty(content)) {
                        textView.setText(content);
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                } else if (contentObj instanceof Spanned) {
                    textView.setText((Spanned) contentObj);
                    textView.setVisibility(View.VISIBLE);
                }

            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rules as setTextOrHide, but the visibility goes to the parent view, so a label sharing
     * the row hides with it; the parent must be a ViewGroup. A value that is neither String nor
     * Spanned still shows the parent with the old text.
     */
    private void setTextOrHideParent(TextView textView, Object contentObj) {
        if (textView != null) {
            if (contentObj != null) {
                if (contentObj instanceof String) {
                    String content = (String) contentObj;
                    if (!TextUtils.isEmpty(content)) {
                        textView.setText(content);
                    } else {
                        if (textView.getParent() != null) {
                            ((ViewGroup) textView.getParent()).setVisibility(View.GONE);
                        }
                        return;
                    }
                } else if (contentObj instanceof Spanned) {
                    textView.setText((Spanned) contentObj);
                }
                if (textView.getParent() != null) {
                    ((ViewGroup) textView.getParent()).setVisibility(View.VISIBLE);
                }

            } else {
                if (textView.getParent() != null) {
                    ((ViewGroup) textView.getParent()).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The pause text gives idle buttons through hideLoadingState. Any other text disables cover
     * taps and shows the loading container: read-time downloads hide read and disable subscribe,
     * and other downloads hide subscribe and disable read. The text shown is chosen from
     * downloadRequested, not from resId.
     */
    private void showDownloadingState(int resId) {
        if (resId == R.string.main_book_download_pause) {
            hideLoadingState();
        } else {
            coverView.setOnClickListener(null);

            if (downloadRequested) {
                readButton.setVisibility(View.GONE);
                subscribeButton.setEnabled(false);
                loadingTextView.setText(R.string.info_book_loading);
            } else {
                subscribeButton.setVisibility(View.GONE);
                readButton.setEnabled(false);
                loadingTextView.setText(R.string.info_book_downloading);
            }
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes showDownloadingState for the same downloadRequested value and hides the loading
     * container. Subscribe is enabled again unless the book is live and on the shelf, which
     * matches updateSubscribeButton.
     */
    final void hideLoadingState() {
        coverView.setOnClickListener(this);
        if (downloadRequested) {
            readButton.setVisibility(View.VISIBLE);
            if (!book.isBookLive()
                    || (book.isBookLive() && !book.isSubscribed())) {
                subscribeButton.setEnabled(true);
            }
        } else {
            subscribeButton.setVisibility(View.VISIBLE);
            readButton.setEnabled(true);
        }

        loadingContainer.setVisibility(View.GONE);
    }

    /*************************************************************************/
    /********************** Share relative code ******************************/
    /*************************************************************************/

    SharePanel sharePopup;

    // the panel's targets are handled by BookInfoShareMenuListener
    ShareMenuListener shareDialogListener = new BookInfoShareMenuListener(this);

    /**
     * Shares to platform 0, 1, 2 or 4 through WXShareHelper, YXMessageHelper, QQShare or
     * AlipayShareHelper, and returns what the helper returns. QQ and unknown platforms return
     * null, as does any exception, which is logged. Tracking and markShared run before the share.
     */
    public String shareToPlatform(boolean isCircle,
                                  Subscribe subscribe, int platform, int ref) {
        if (book != null) {
            EventTracker
                    .trackShareChannelClick(WeiboAccount
                                    .getSourceName(sourceType),
                            book.getTitle());
        }
        EventTracker
                .trackSharePlatform(WeiboAccount
                        .getSourceName(sourceType));
        markShared(sourceType);

        // Image fallback: the list cover, then the cover, then the app's built-in share drawable.
        // hasDefaultImage is false only in the last case.
        Bitmap bitmap = ShareHelper.loadShareBitmap(subscribe.getSourceListCoverImage());
        if (bitmap == null) {
            bitmap = ShareHelper.loadShareBitmap(subscribe.getSourceCoverImage());
        }
        boolean hasDefaultImage = true;
        if (bitmap == null) {
            hasDefaultImage = false;
            bitmap = ((BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.ic_share_yuedu)).getBitmap();
        }
        try {
            String content;
            // Text: the share-to-read text for shared books in share-to-read mode, the plugin
            // summary for isBookCMRead books, and nothing otherwise. Any empty result falls back
            // to the book summary.
            if (shareRead && subscribe.hasBookShare()) {
                content = ShareTextBuilder.build(subscribe, sourceType);
            } else if (subscribe.isBookCMRead()) {
                content = PluginLoader.getInstance(context).formatSummary((String) null);
            } else {
                content = null;
            }
            if (TextUtils.isEmpty(content)) {
                content = subscribe.getSummary();
            }
            switch (platform) {
                case 0:
                    return WXShareHelper.shareSubscribe(PrisApp.getInstance()
                                    .getWxApi(), subscribe, content, bitmap,
                            hasDefaultImage, isCircle, shareRead);
                case 1:
                    return YXMessageHelper.shareBook(
                            PrisApp.getInstance().getYixinApi(),
                            subscribe,
                            content, bitmap, hasDefaultImage, ref,
                            shareRead);
                case 2:
                    QQShare.shareSubscribeEx(this, subscribe, content,
                            isCircle, shareRead, shareListener);
                    return null;
                case 4:
                    return AlipayShareHelper.shareBookDetail(
                            PrisApp.getInstance().getAlipayApi(),
                            subscribe,
                            content, bitmap, hasDefaultImage, isCircle ,
                            shareRead);
                default:
                    return null;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    LinkedList<Integer> shareMenuItems;

    /**
     * Built once and then reused. The extra ids 5, 8 and 21 are added only on that first build,
     * when sharing to read or when SocialTaskManager says the book cannot be shared.
     */
    private LinkedList<Integer> getShareItems() {
        if (shareMenuItems == null) {
            shareMenuItems = new LinkedList<Integer>();
            shareMenuItems.add(Integer.valueOf(9));
            shareMenuItems.add(Integer.valueOf(15));
            shareMenuItems.add(Integer.valueOf(12));
            shareMenuItems.add(Integer.valueOf(13));
            shareMenuItems.add(Integer.valueOf(14));
            if (shareRead || !SocialTaskManager.canShareSubscribe(book)) {
                shareMenuItems.add(Integer.valueOf(5));
                shareMenuItems.add(Integer.valueOf(8));
                shareMenuItems.add(Integer.valueOf(21));
            }
        }
        // Later calls can only remove the extra ids, for a normal share of a shareable shared
        // book. They are never added back to the cached list.
        if (shareMenuItems != null && !shareRead && book.hasBookShare()
                && SocialTaskManager.canShareSubscribe(book)) {
            shareMenuItems.remove(Integer.valueOf(5));
            shareMenuItems.remove(Integer.valueOf(8));
            shareMenuItems.remove(Integer.valueOf(21));
        }

        return shareMenuItems;
    }

    /**
     * Called by the success callback of every platform. Posts the share through
     * postSubscribeCommentRequest, logs the result with 4 for uploads and 1 for other books, and
     * sets shareCompleted for onResume.
     */
    final void onShareDone() {
        if (book != null) {
            SocialTaskManager.postSubscribeCommentRequest(book, null,
                    sourceType, getPageName());
            if (book.isBookUpload()) {
                ActionTracker.logShareResult(
                        book.getId(), WeiboAccount.getSourceName(sourceType),
                        4);
            } else {
                ActionTracker.logShareResult(
                        book.getId(), WeiboAccount.getSourceName(sourceType),
                        1);
            }

            String mid = WeiboAccount.getSourceShareCode(sourceType);
            // The extra tracking point with the book id is sent only when WeiboAccount returns a
            // share code for sourceType.
            if (!TextUtils.isEmpty(mid)) {
                EventTracker.trackPoint("", book.getId(), "", "", "", "", "", "", mid);
            }
        }

        shareCompleted = true;
    }

    /**
     * Shares through the forward screen with request code 109, and its result resets share-to-read
     * in onActivityResult. Tracking uses platform as the source code. Uploads are logged with 4,
     * and other books with 1 plus an original flag.
     */
    void shareTo(int platform) {
        if (book != null) {
            String content = ShareTextBuilder.build(book, platform);
            String cover = book.getSourceCoverImage();
            EventTracker
                    .trackShareChannelClick(WeiboAccount.getSourceName(platform),
                            book.getTitle());
            EventTracker
                    .trackSharePlatform(WeiboAccount
                            .getSourceName(platform));
            markShared(platform);
            PRISForwardActivity.startShareSourceForResult(this,
                    109,
                    content, cover, platform, book, shareRead,
                    getPageName());
            if (book.isBookUpload()) {
                ActionTracker.logShare(book.getId(),
                        WeiboAccount.getSourceName(platform),
                        1,
                        4,
                        getPageName());
            } else {
                ActionTracker.logShare(book.getId(),
                        WeiboAccount.getSourceName(platform),
                        1,
                        1
                        , getPageName(), book.isBookOriginal() ? 1
                                : 0
                );
            }
        }
    }

    /**
     * Tracks a share only when WeiboAccount has a share code for the platform.
     */
    void markShared(int platform) {
        if (book != null) {
            String mid = WeiboAccount.getSourceShareCode(platform);
            if (!TextUtils.isEmpty(mid)) {
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackPoint("", book.getId(), "", "", "", "", "", "", mid);
            }
        }
    }

    /**
     * Needs currentComment from the context menu. Sends deleteCommentRequest for that comment with
     * argument 2 and tracks the id like the other requests.
     */
    final void addCommentShare() {
        int id = SocialTaskManager.deleteCommentRequest(book.getId(),
                2, currentComment.getCommentId());
        taskIds.add(Integer.valueOf(id));
    }

    /**
     * Wraps the product id and the code in a ResultHolder and queues it. No id is added to
     * taskIds, so no callback in this screen reacts to the request.
     */
    private void addDownloadTask(String productId, int errorCode) {
        ResultHolder result = new ResultHolder();
        result.data = productId;
        result.code = errorCode;
        PrisTaskManager.getInstance().queueServiceRequest(result);
    }
}
