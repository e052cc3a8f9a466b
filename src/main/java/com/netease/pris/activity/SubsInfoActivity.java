/*
 * Shows the detail page of one source. A header view inside the comment list holds the cover,
 * rating, counts, summary, subscribe/read/preview buttons and offline settings, followed by a
 * strip of related items and the comments. onCreate reads the Subscribe from saved state or the
 * intent, registers the result handlers and fetches the source again; the handlers then call
 * refreshDetail and loadRelated. Request ids go into pendingRequestIds and handlers act only on
 * ids they can remove, while pendingCount counts the list loads that keep the head progress
 * visible. Sharing sets shareType and shareId, and the share callbacks compare ids before calling
 * reportShareSuccess.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.Log.Logger;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.adapter.CommentListAdapter;
import com.netease.pris.activity.adapter.LikeAdapter;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.activity.view.SharePanel;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.apshare.ShareResultListener;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.qqshare.QQShareCallback;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserCommentInfo;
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
import com.netease.service.request.ResultHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * 源首页
 */
public class SubsInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for WriteCommentActivity; onActivityResult ignores results with any other code.
     */
    private static final int WRITECOMMENTCODE = 108;

    private View addContentContainer = null;

    /**
     * Set by the long-press menu builder and read by the copy and delete menu items.
     */
    AppUserCommentInfo selectedComment;

    CommentListAdapter commentAdapter;

    LikeAdapter userLikeAdapter;

    private TextView titleView;

    TextView itemNameView;

    private Button shareButton = null;

    private ProgressBar headProgress;

    private View detailView;

    ListView commentList;

    /**
     * Holds comment snapshots: showComments appends here while the detail tab is checked, and
     * showCommentTab hands this list back to the adapter.
     */
    LinkedList<AppUserCommentInfo> comments;

    LinearLayout contentLayout;

    LinearLayout userLikeLayout;

    Context context = null;

    UrlImageView coverImage = null;

    private TextView numView = null;

    private TextView rateView = null;

    private TextView infoContentView = null;

    private RatingBar ratingBar = null;

    Button subscribeButton = null;

    Button readButton = null;

    Button previewButton = null;

    private LinearLayout userLikeContainer = null;

    private HorizontalScrollView userScrollView;

    private RadioGroup radioGroup;

    RadioButton detailRadio;

    RadioButton commentRadio;

    RadioGroup floatRadioGroup;

    RadioButton detailFloatRadio;

    RadioButton commentFloatRadio;

    private View.OnClickListener userLikeClickListener = new SubsInfoActivity$8(this);

    /**
     * Reused buffer for the in-list tab bar's window position.
     */
    private int[] listLocation = new int[2];

    /**
     * Window position of the floating tab bar, measured on the first updateFloatingRadio call that
     * needs it and cached after that.
     */
    private int[] floatLocation;

    /**
     * First visible row and its top offset, saved when leaving the comment tab and passed to
     * setSelectionFromTop in showCommentTab.
     */
    int scrollPosition = 0;

    int scrollTop = 0;

    CheckBox offlineCheckBox;

    NeteaseRadioGroup offlineGroup;

    /**
     * Taken from ServiceFacade.getPendingTaskCount in onCreate and passed to cancelTaskGroup in
     * onDestroy.
     */
    private int settingValue;

    Subscribe subscribe = null;

    /**
     * Set once related items have been shown; updateFloatingRadio shows the floating bar only
     * after that.
     */
    boolean userLikeLoaded = false;

    /**
     * True after the first comment result or failure; showCommentTab then restores the stored list
     * instead of sending a request.
     */
    boolean commentsFetched = false;

    private boolean immediateRead = false;

    private boolean openComment = false;

    private boolean showPreview = true;

    private String statisticFrom = null;

    SubsTabCheckListener radioGroupListener;

    /**
     * Ids of requests this activity started. Result handlers remove an id and act only if the
     * removal succeeded, so a recorded result is handled once and results for other screens are
     * mostly skipped.
     */
    LinkedList<Integer> pendingRequestIds;

    /**
     * Guards comment loading: requestComments and loadNextPage start only while it is false and
     * then set it, and the social handler clears it on each page result or failure.
     */
    boolean loadingMore = false;

    AtomEntry firstItem = null;

    /**
     * True until the first single-entry page arrives in notifyFeedPage; populateDetail keeps the
     * rating bar hidden while it is true.
     */
    boolean firstLoad = true;

    private boolean firstResume = true;

    private Handler handler = new Handler();

    LinearLayout writeCommentLayout;

    EditText messageEditText;

    /**
     * Transaction id returned by the last share that returns one; the share callbacks report
     * success only for a matching id.
     */
    String shareId;

    /**
     * Type of the share in progress; reportShareSuccess reads it when the callback arrives, so it
     * must stay set until then.
     */
    int shareType;

    int commentOffset = 0;

    /**
     * URL of the next comment page; null means there are no more pages and makes loadNextPage
     * return.
     */
    String nextPageUrl = null;

    int requestId = 0;

    /**
     * Outstanding list loads started by requestComments, loadNextPage and loadRelated; handlers
     * decrement it and hide the head progress when it reaches zero or less.
     */
    int pendingCount = 0;

    View footerProgress;

    /**
     * The listener objects are kept in fields so the same instances can be removed in onDestroy.
     */
    WXSendCallback wxListener = new SubsInfoActivity$1(this);

    ShareResultListener apShareListener = new SubsInfoActivity$12(this);

    ShareCallback yxListener = new SubsInfoActivity$16(this);

    private QQShareCallback shareCallback = new SubsInfoActivity$17(this);

    AbsListView.OnScrollListener scrollListener = new SubsInfoActivity$6(this);

    SocialResponseHandler socialListener = new SubsInfoActivity$9(this);

    ResultHandler subscribeListener = new SubsInfoActivity$10(this);

    ShareMenuListener shareMenuListener = new SubsInfoActivity$11(this);

    View.OnCreateContextMenuListener contextMenuListener = new SubsInfoActivity$13(this);

    MenuItem.OnMenuItemClickListener menuItemListener = new SubsInfoActivity$14(this);

    /**
     * Share panel item ids, built once by getMenuIds.
     */
    LinkedList<Integer> menuIds;

    SharePanel shareDialog;

    private int fromType;

    /**
     * Current offline-state loader; loadOfflineState and onDestroy cancel it.
     */
    private AsyncTask<Void, Void, Subscribe> loadTask;

    /**
     * 跳转至订阅详细信息页面
     * 
     * @param context 上下文对象
     * @param entry 源条目
     */
    public static void startWithArticle(Context context, AtomEntry entry) {
        Subscribe subscribe = new Subscribe(entry);
        start(context, subscribe);
    }

    /**
     * Every start helper opens BookInfoActivity when the source has book status and this activity
     * otherwise, passing the Subscribe under extra_subscribe; subscribe must be non-null.
     */
    public static void start(Context context, Subscribe subscribe) {
        Intent intent = new Intent(context, subscribe.isBookStatus() ? BookInfoActivity.class:SubsInfoActivity.class);
        intent.putExtra("extra_subscribe", subscribe);
        context.startActivity(intent);
    }

    public static void startWithImmediateRead(Context context,
                                              Subscribe subscribe, boolean immediateRead) {
        Intent intent = new Intent(context, subscribe.isBookStatus() ? BookInfoActivity.class:SubsInfoActivity.class);
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("immediateRead", immediateRead);
        context.startActivity(intent);
    }

    public static void startWithAutoDownload(Context context,
                                             Subscribe subscribe, boolean autoDownload, String fromStatistic) {
        Intent intent = new Intent(context, subscribe.isBookStatus() ? BookInfoActivity.class:SubsInfoActivity.class);
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("autoDownload", autoDownload);
        intent.putExtra("extra_statistic_from", fromStatistic);
        context.startActivity(intent);
    }

    public static void startFromStatistic(Context context,
                                          Subscribe subscribe, String fromStatistic) {
        Intent intent = new Intent(context, subscribe.isBookStatus() ? BookInfoActivity.class:SubsInfoActivity.class);
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("extra_statistic_from", fromStatistic);
        context.startActivity(intent);

    }

    public static void startFromStatisticAndSource(Context context,
                                                   Subscribe subscribe, String fromStatistic, int fromType) {
        Intent intent = new Intent(context, subscribe.isBookStatus() ? BookInfoActivity.class:SubsInfoActivity.class);
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("extra_statistic_from", fromStatistic);
        intent.putExtra("extra_from", fromType);
        context.startActivity(intent);
    }

    public static void startWithOptions(Context context,
                                        Subscribe subscribe, boolean autoDownload, boolean openComment,
                                        boolean showPreview) {
        Intent intent = new Intent(context, subscribe.isBookStatus() ? BookInfoActivity.class:SubsInfoActivity.class);
        intent.putExtra("autoDownload", autoDownload);
        intent.putExtra("openComment", openComment);
        intent.putExtra("showPreview", showPreview);
        intent.putExtra("extra_subscribe", subscribe);
        context.startActivity(intent);
    }

    public static void startWithFrom(Context context,
                                     Subscribe subscribe, boolean autoDownload, boolean openComment,
                                     int from) {
        Intent intent = new Intent(context, subscribe.isBookStatus() ? BookInfoActivity.class:SubsInfoActivity.class);
        intent.putExtra("autoDownload", autoDownload);
        intent.putExtra("openComment", openComment);
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    /**
     * Counts a confirmed share: it posts a subscribe comment request that carries shareType and no
     * text, logs the share result, and sends the tracking point when the type has a share code. It
     * does nothing once subscribe is null, as after onDestroy.
     */
    final void reportShareSuccess() {
        if (subscribe != null) {
            SocialTaskManager.postSubscribeCommentRequest(subscribe, null, shareType, getPageName());
            ActionTracker.logShareResult(subscribe.getId(),
                    WeiboAccount.getSourceName(shareType), 0);

            String code = WeiboAccount.getSourceShareCode(shareType);
            if (!TextUtils.isEmpty(code)) {
                EventTracker.trackPoint(
                        "z-23", "",
                        "s", "0", "1",
                        subscribe.getId(),
                        "feedId", "", code);
            }
        }
    }

    /**
     * The order matters. Handlers are registered before any request so no result is missed. Extras
     * are read before initViews because it checks openComment. pendingRequestIds is created before
     * startRequest adds to it. initViews and initAdapters run before populateDetail, which needs
     * the views and a non-null subscribe from extra_subscribe.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);
        if (!SubscribeNavigator.isActivityInStack(MainGridActivity.class)) {
            setAnimateExit(false);
        }
        setContentView(R.layout.ui_subs_info);
        context = this;

        settingValue = ServiceFacade.getPendingTaskCount();
        // 注册事件监听器
        SocialTaskManager.getInstance().registerObserver(socialListener);
        PrisTaskManager.getInstance().addListener(subscribeListener);
        WXEntryActivity.registerCallback(wxListener);
        YXEntryActivity.addListener(yxListener);
        ShareEntryActivity.addListener(apShareListener);
        // Saved state takes precedence over the intent, so a recreated activity keeps its source
        // and options.
        if (savedInstanceState != null) {
            immediateRead = savedInstanceState
                    .getBoolean("immediateRead", false);
            openComment = savedInstanceState.getBoolean("openComment", false);
            showPreview = savedInstanceState.getBoolean("showPreview", true);
            subscribe = savedInstanceState.getParcelable("extra_subscribe");
            statisticFrom = savedInstanceState.getString("extra_statistic_from");
            fromType = savedInstanceState.getInt("extra_from", 0);
        } else {
            Intent intent = getIntent();
            if (null != intent) {
                immediateRead = intent.getBooleanExtra("immediateRead", false);
                openComment = intent.getBooleanExtra("openComment", false);
                showPreview = intent.getBooleanExtra("showPreview", true);
                subscribe = intent.getParcelableExtra("extra_subscribe");
                statisticFrom = intent.getStringExtra("extra_statistic_from");
                fromType = intent.getIntExtra("extra_from", 0);
            }
        }

        pendingRequestIds = new LinkedList<Integer>();

        // 初始化界面
        initViews();
        initAdapters();
        // 绑定事件监听器
        bindClickListeners();

        updateTitle();

        // The head progress stays until notifyFeedPage or notifyFeedPageError handles the recorded
        // fetch.
        showHeadProgress();

        // Draws the passed-in Subscribe at once; the fetch below replaces it when the result
        // arrives.
        populateDetail();

        firstLoad = true;
        // Task 304 with only a Subscribe fetches it through fetchSubscribeWithFlag; notifyFeedPage
        // takes a single-entry result as the first load.
        startRequest(304, subscribe,
                null, null);

        // Hidden after the first draw; the populateDetail call in refreshDetail sets it again from
        // getAccess_Href.
        radioGroup.setVisibility(View.GONE);
        loadOfflineState(subscribe);

        shareDialog = new SharePanel(context);
    }

    final void refreshDetail() {
        // Comments are requested here only when the page was opened with openComment; otherwise
        // showCommentTab requests them later.
        populateDetail();
        if (openComment) {
            requestComments();
        }
        updateTitle();
    }

    /**
     * Saves the source and options under the same keys as the intent extras, so onCreate reads
     * either one the same way.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_subscribe", subscribe);
        outState.putBoolean("immediateRead", immediateRead);
        outState.putBoolean("openComment", openComment);
        outState.putString("extra_statistic_from", statisticFrom);
        outState.putInt("extra_from", fromType);
    }

    @Override
    protected void onResume() {
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
        super.onResume();
        // firstResume makes the enter events fire once per activity instance.
        if (firstResume) {
            firstResume = false;
            EventTracker.trackSdSourceEnter();
            EventTracker.trackPoint("y-12");
        }
        // The share button background is read again from SkinManager on every resume, so the
        // current skin applies.
        shareButton.setBackgroundDrawable(SkinManager.getInstance(this).getSkinDrawable(
                R.drawable.but_topbar_share_bg));
    }

    /**
     * Applies the skin-dependent styles again; the read button gets the white style only for
     * sources with hasBookReduce.
     */
    @Override
    protected void onRefreshed() {
        super.onRefreshed();
        if (shareButton != null) {
            shareButton.setBackgroundDrawable(SkinManager.getInstance(this).getSkinDrawable(
                    R.drawable.but_topbar_share_bg));
        }
        if (subscribe != null) {
            if (subscribe.hasBookReduce()) {
                setWhiteButtonStyle(readButton);
            }
        }
        applyTheme(true);
    }

    /**
     * Undoes each registration made in onCreate using the same listener instances, cancels the
     * offline loader and clears fields. Results still in flight find pendingRequestIds empty and
     * are skipped.
     */
    @Override
    public void onDestroy() {
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        PrisTaskManager.getInstance().removeListener(subscribeListener);
        PrisTaskManager.getInstance().cancelTaskGroup(settingValue);

        WXEntryActivity.unregisterCallback(wxListener);
        YXEntryActivity.removeListener(yxListener);
        ShareEntryActivity.removeListener(apShareListener);

        if (pendingRequestIds != null) {
            pendingRequestIds.clear();
        }
        if (comments != null) {
            comments.clear();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        subscribe = null;
        coverImage = null;
        numView = null;
        rateView = null;
        infoContentView = null;
        ratingBar = null;
        subscribeButton = null;
        readButton = null;
        commentList = null;
        userLikeContainer = null;
        context = null;
        handler = null;
        // shareDialog is created at the end of onCreate, so it exists here whenever onCreate has
        // finished.
        shareDialog.unregister();
        shareMenuListener = null;
        if (menuIds != null) {
            menuIds.clear();
        }
        super.onDestroy();
    }

    /**
     * detailView is added as the list header, so list positions are one ahead of comment indexes;
     * the long-press and tap handlers subtract one.
     */
    private void initViews() {
        shareButton = (Button) findViewById(R.id.add_content);
        addContentContainer = findViewById(R.id.add_content_container);
        headProgress = (ProgressBar) findViewById(R.id.head_progress);

        detailView = LayoutInflater.from(context).inflate(
                R.layout.ui_subs_info_detail, null);
        commentList = (ListView) findViewById(R.id.info_list_comment);
        commentList.addHeaderView(detailView);
        commentList.setOnScrollListener(scrollListener);

        commentList.setOnItemClickListener(new SubsInfoActivity$18(this));

        commentList.setOnCreateContextMenuListener(contextMenuListener);

        FlingRelativeLayout topLayout = (FlingRelativeLayout) findViewById(R.id.top_layout);
        topLayout.setRightDirectionListener(new SubsInfoActivity$19(this));
        coverImage = (UrlImageView) detailView.findViewById(R.id.info_image);
        DisplayMetrics metric = getResources().getDisplayMetrics();

        float density = metric.density;
        ViewGroup.LayoutParams imageParams = coverImage.getLayoutParams();
        // The cover width is 30% of the screen width and the height matches it: a screen 1080 px
        // wide gives a 324 x 324 cover. The name label gets the same width below.
        imageParams.width = (int) (metric.widthPixels * 0.3f);
        imageParams.height = imageParams.width;

        coverImage.setLayoutParams(imageParams);
        coverImage.setOnClickListener(this);

        numView = (TextView) detailView.findViewById(R.id.info_num);
        rateView = (TextView) detailView.findViewById(R.id.info_rate);
        infoContentView = (TextView) detailView.findViewById(R.id.info_content);
        titleView = (TextView) detailView.findViewById(R.id.subs_or_book_title);
        itemNameView = (TextView) detailView.findViewById(R.id.info_item_name);
        ViewGroup.LayoutParams nameParams = itemNameView.getLayoutParams();
        nameParams.width = (int) (metric.widthPixels * 0.3f);
        itemNameView.setLayoutParams(nameParams);

        ratingBar = (RatingBar) detailView.findViewById(R.id.info_ratingbar);
        subscribeButton = (Button) detailView
                .findViewById(R.id.info_bt_subordownload);
        readButton = (Button) detailView.findViewById(R.id.info_btread);
        previewButton = (Button) detailView.findViewById(R.id.info_btpreview);
        contentLayout = (LinearLayout) detailView
                .findViewById(R.id.info_linear_content);
        userLikeLayout = (LinearLayout) detailView
                .findViewById(R.id.info_linear_userlike);
        userScrollView = (HorizontalScrollView) detailView
                .findViewById(R.id.user_scroll_view);
        topLayout.setTargetViews(userScrollView, userLikeLayout);
        userLikeContainer = (LinearLayout) detailView
                .findViewById(R.id.info_list_userlike);

        offlineCheckBox = (CheckBox) detailView
                .findViewById(R.id.offline_settingChk);
        // Adds 10 dp of left padding, rounded: at density 1.5 that is 10 * 1.5 + 0.5 = 15.5, cast
        // to 15 px.
        offlineCheckBox.setPadding(offlineCheckBox.getPaddingLeft()
                + (int) (10 * density + 0.5f), offlineCheckBox.getPaddingTop(),
                offlineCheckBox.getPaddingRight(), offlineCheckBox
                        .getPaddingBottom());
        offlineCheckBox
                .setOnCheckedChangeListener(new SubsInfoActivity$20(this));
        offlineGroup = (NeteaseRadioGroup) detailView
                .findViewById(R.id.offline_group);
        offlineGroup.setOnCheckedChangeListener(new SubsInfoActivity$21(this));
        writeCommentLayout = (LinearLayout) findViewById(R.id.write_comment_layout);
        messageEditText = (EditText) findViewById(R.id.editText_message);
        messageEditText.setOnFocusChangeListener(new SubsInfoActivity$22(this));

        detailRadio = (RadioButton) detailView.findViewById(R.id.radio_detail);
        commentRadio = (RadioButton) detailView
                .findViewById(R.id.radio_comment);
        radioGroup = (RadioGroup) detailView.findViewById(R.id.radio_group);
        radioGroupListener = new SubsTabCheckListener(this);
        radioGroup.setOnCheckedChangeListener(radioGroupListener);

        detailFloatRadio = (RadioButton) findViewById(R.id.radio_detail_float);
        commentFloatRadio = (RadioButton) findViewById(R.id.radio_comment_float);
        floatRadioGroup = (RadioGroup) findViewById(R.id.radio_group_float);
        floatRadioGroup
                .setOnCheckedChangeListener(new SubsInfoActivity$2(this));

        // openComment must already be read; both the in-list and the floating comment tabs are
        // checked so they agree.
        if (openComment) {
            commentRadio.setChecked(true);
            commentFloatRadio.setChecked(true);
        }
    }

    /**
     * Returns the on-screen row for a list position, or a new view from the adapter when the
     * position is off screen. Example: first visible 5 with 4 children covers positions 5 to 8, so
     * position 10 gets a fresh adapter view whose top is 0 because it was never laid out.
     */
    View getChildView(int pos, ListView list) {
        View v = null;
        int firstPos = list.getFirstVisiblePosition();
        int lastPos = firstPos + list.getChildCount() - 1;
        if (pos < firstPos || pos > lastPos) {
            v = list.getAdapter().getView(pos, null, list);
        } else {
            v = list.getChildAt(pos - firstPos);
        }
        return v;
    }

    /**
     * The title text and the name label both show the source title; the title bar is hidden either
     * way.
     */
    private void updateTitle() {
        if (subscribe != null) {
            setTitle(R.string.subscribe_detail_title_text);
            String name = subscribe.getTitle();
            titleView.setText(name);
            itemNameView.setText(name);
        }
        setTitleBarVisibility(View.GONE);
    }

    /**
     * Shows the head progress and hides share while a request is pending. hideHeadProgress reverses
     * both.
     */
    public void showHeadProgress() {
        setTitleBarVisibility(View.GONE);
        headProgress.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.GONE);

    }

    public void hideHeadProgress() {
        setTitleBarVisibility(View.VISIBLE);
        headProgress.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);
    }

    /**
     * Adapters are created only once; the list given to CommentListAdapter is the same object held
     * in comments until later code replaces it.
     */
    private void initAdapters() {
        if (commentAdapter == null) {
            comments = new LinkedList<AppUserCommentInfo>();
            commentAdapter = new CommentListAdapter(context, comments, true,
                    0);
            commentList.setAdapter(commentAdapter);
        }

        if (userLikeAdapter == null) {
            userLikeAdapter = new LikeAdapter(context);
        }
    }

    private void bindClickListeners() {
        subscribeButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        addContentContainer.setOnClickListener(this);
    }

    /**
     * The offline checkbox appears only for subscribed sources; the level group is loaded for them
     * and hidden for all others.
     */
    void updateOfflineControls(Subscribe subsToAdd) {
        if (subsToAdd.isSubscribed()) {
            offlineCheckBox.setVisibility(View.VISIBLE);
        } else {
            offlineCheckBox.setVisibility(View.GONE);
        }
        if (offlineCheckBox.getVisibility() == View.VISIBLE) {
            loadOfflineState(subsToAdd);
        } else {
            offlineGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any earlier load first, so only the newest result updates the controls; a null
     * source is ignored and leaves any earlier load running.
     */
    void loadOfflineState(Subscribe subsToAdd) {
        if (subsToAdd != null) {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = new SubsInfoActivity$3(this, subsToAdd).execute();
        }
    }

    /**
     * Draws the header from subscribe, which must be non-null. The buttons start with read and
     * subscribe visible. Subscribed sources then show only read. Subscribeable ones hide read and
     * show preview only for Normal sources with showPreview. Sources that are neither keep both
     * buttons, and preview is left as it was.
     */
    final void populateDetail() {
        final Subscribe y = subscribe;
        itemNameView.setVisibility(View.GONE);
        readButton.setVisibility(View.VISIBLE);
        subscribeButton.setVisibility(View.VISIBLE);
        setPinkButtonStyle(readButton);
        setPinkButtonStyle(subscribeButton);
        if (y.isSubscribed()) {
            subscribeButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
        } else if (y.isSubscribeable()) {
            readButton.setVisibility(View.GONE);
            if (y.getCustomizationType() == BlogSource.Normal && showPreview) {
                previewButton.setVisibility(View.VISIBLE);
            } else {
                previewButton.setVisibility(View.GONE);
            }
        }

        updateOfflineControls(y);

        // A placeholder is set before the async load, and the bitmap callback replaces it only if
        // the URL still matches.
        coverImage.setImageResource(R.drawable.loading_book_large);
        coverImage.setProperty(2, -1, -1, 2, 0);
        coverImage.setIconUrlWithListener(y.getSourceListCoverImage(),
                new SubsInfoActivity$4(this));

        if (ratingBar != null) {
            ratingBar.setNumStars(5);
            ratingBar.setRating(y.getRank());
            // The rating bar appears only once firstLoad is false, i.e. when the fetched source is
            // drawn.
            if (!firstLoad) {
                ratingBar.setVisibility(View.VISIBLE);
            }
        }
        /** 点击量 */
        if (numView != null) {
            // Negative counts are shown as 0.
            int count = y.getSubscribe_Times();
            if (count <= 0) {
                count = 0;
            }
            numView.setText(getString(R.string.info_comment_times,
                    DensityUtil.formatNumber(count)));
        }
        if (rateView != null) {
            String freqText = y.getSubscribe_UpdateFrequency();
            rateView.setText(freqText);
        }

        // The tab bar appears only when the source has an access href.
        if (y.getAccess_Href() == null) {
            radioGroup.setVisibility(View.GONE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
        }
        commentRadio.setText(getString(R.string.info_comments,
                y.getAccessTimes()));
        commentFloatRadio.setText(getString(R.string.info_comments,
                y.getAccessTimes()));

        if (commentAdapter != null) {
            // The adapter gets the total comment count and is pointed at this source's id.
            commentAdapter.setTotalCount(y.getAccessTimes());
            commentAdapter.setCommentTarget(1, y.getId());
        }

        /** 设置源简介内容 */
        String content = y.getSummary();
        // The summary falls back to the content and then to a fixed string; text that is only
        // whitespace counts as empty.
        if ((content == null) || (content.trim().length() == 0)) {
            content = y.getContent();
            if ((content == null) || (content.trim().length() == 0)) {
                content = context.getString(R.string.info_content_null);
            }
        }
        if (infoContentView != null) {
            infoContentView.setText(content);
        }
    }

    private void setPinkButtonStyle(Button btn) {
        btn.setBackgroundDrawable(SkinManager.getInstance(context).getSkinDrawable(
                R.drawable.subsinfo_btn_text_pink_selector));
        btn.setTextColor(SkinManager.getInstance(context).getSkinColorStateList(
                R.color.subsinfo_btn_pink_text_color));
    }

    /**
     * Night mode picks the black variants. The text color is parsed from an XML color resource; if
     * parsing throws, the text color stays as it was.
     */
    private void setWhiteButtonStyle(Button btn) {
        int resId = R.drawable.subsinfo_btn_white_selector;
        int textId = R.color.subsinfo_btn_white_text_selector;
        if (PRISActivitySetting.isNightMode(context)) {
            resId = R.drawable.subsinfo_btn_white_selector_black;
            textId = R.color.subsinfo_btn_white_text_selector_black;
        }
        btn.setBackgroundResource(resId);
        XmlResourceParser parser = getResources().getXml(textId);
        ColorStateList colors;
        try {
            colors = ColorStateList.createFromXml(getResources(), parser);
            btn.setTextColor(colors);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one best-comments request (task 40) unless a comment load is already running;
     * pendingCount and the head progress stay raised until the social handler answers.
     */
    private void requestComments() {
        if (subscribe != null && !loadingMore) {
            loadingMore = true;
            this.showHeadProgress();
            pendingCount++;
            startRequest(40, subscribe,
                    null, null);
        }
    }

    /**
     * Requests the next comment page only when a URL remains and no load is running. The footer is
     * inflated once and added only if the list has no footer yet; footerProgress then marks it as
     * created for later calls.
     */
    final void loadNextPage() {
        if (nextPageUrl != null && !loadingMore) {
            loadingMore = true;
            if (footerProgress == null) {
                View commView = LayoutInflater.from(context).inflate(
                        R.layout.gentie_more_foot, null);
                if (commentList.getFooterViewsCount() == 0) {
                    commentList.addFooterView(commView);
                }
                footerProgress = commView
                        .findViewById(R.id.foot_linear_progress);
            }
            footerProgress.setVisibility(View.VISIBLE);
            this.showHeadProgress();
            pendingCount++;
            startRequest(41, null,
                    null, nextPageUrl);
        }
    }

    /**
     * With no related link the progress is hidden right away. Otherwise task 304 with a URL goes
     * through fetchSubscribeByUrl, and because firstLoad is already false its page lands in the
     * related-items branch of notifyFeedPage.
     */
    final void loadRelated() {
        if (subscribe != null) {
            String url = subscribe.getLink_Related();

            if (url == null) {
                hideHeadProgress();
            } else {
                this.showHeadProgress();
                pendingCount++;
                startRequest(304, null,
                        url, null);
            }
        }
    }

    /**
     * Saves the adapter's list and offset into comments and commentOffset, then empties the
     * adapter; the redraw is posted to the handler instead of being done inline.
     */
    final void refreshCommentList() {
        if (commentAdapter != null) {
            comments = commentAdapter.getComments();
            commentOffset = commentAdapter.getCommentOffset();
            commentAdapter.setComments((LinkedList<AppUserCommentInfo>) null);
            commentAdapter.setOffset(0);
        }
        if (footerProgress != null) {
            footerProgress.setVisibility(View.GONE);
        }
        handler.post(new SubsInfoActivity$5(this));
    }

    /**
     * Shows the floating tab bar once the in-list bar has scrolled up to it or past it. Example:
     * with the floating bar at y 200, an in-list bar at 350 keeps it hidden and one at 150 shows
     * it, but only after related items have loaded. Nothing happens while the in-list bar is gone.
     */
    final void updateFloatingRadio() {
        if (radioGroup != null && floatRadioGroup != null
                && radioGroup.getVisibility() != View.GONE) {
            if (floatLocation == null) {
                floatLocation = new int[2];
                floatRadioGroup.getLocationInWindow(floatLocation);
            }
            radioGroup.getLocationInWindow(listLocation);
            if (listLocation[1] > floatLocation[1]) {
                if (floatRadioGroup.getVisibility() == View.VISIBLE) {
                    floatRadioGroup.setVisibility(View.GONE);
                }
            } else {
                if (floatRadioGroup.getVisibility() == View.GONE
                        && userLikeLoaded) {
                    floatRadioGroup.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Starts the request for a task type and records the returned id in pendingRequestIds so the
     * handlers act on its result; the id is also kept in requestId and returned. Types with no
     * case here record -1.
     */
    private int startRequest(final int taskType, final Object arg1,
                             final Object arg2, final String url) {
        switch (taskType) {
            case 40:
                requestId = SocialTaskManager
                        .getBestCommentsRequest(1, ((Subscribe) arg1).getId(), 0);
                break;
            case 41:
                requestId = SocialTaskManager.getMoreCommentsRequest(
                        url);
                break;
            case 302: {
                Subscribe y = (Subscribe) arg1;
                // RSS sources show a loading dialog; notifyFeedDetail and notifyFeedDetailError
                // call dismissLoading.
                if (y.getCustomizationType() == BlogSource.RSS) {
                    showLoading(getText(R.string.processing).toString());
                }
                requestId = PrisTaskManager.getInstance()
                        .queueSubscribeWithFlag(y, 9);
                break;
            }
            case 303:
                requestId = PrisTaskManager.getInstance()
                        .legacySubscribeTask((Subscribe) arg1, 9);
                break;
            case 304:
                if (arg2 != null) {
                    requestId = PrisTaskManager.getInstance().fetchSubscribeByUrl(
                            (String) arg2);
                } else if (arg1 != null) {
                    requestId = PrisTaskManager.getInstance()
                            .fetchSubscribeWithFlag((Subscribe) arg1, 9);
                }
                break;
            case 800:
                requestId = PrisTaskManager.getInstance().removePairTask(
                        (String) arg2, url);
                break;
            case 804:
                requestId = PrisTaskManager.getInstance().getPairStatus(
                        (String) arg2, url);
                break;
            default:
                requestId = -1;
                break;
        }
        pendingRequestIds.add(Integer.valueOf(requestId));
        return requestId;
    }

    /**
     * With a comment id the text is sent as a reply to that comment. Without one it is sent as a
     * rating comment, with the rating rounded up, e.g. 3.2 becomes 4. The id is recorded so
     * onCommentPrompt and onCommentPostFailed act on it.
     */
    private void submitComment(final String comment_id,
                               final String commentContent, final float rating) {
        final Subscribe y = subscribe;
        if (!TextUtils.isEmpty(comment_id)) {
            requestId = SocialTaskManager
                    .commentSubscribeRequest(y, commentContent, comment_id,
                            null);
        } else {
            float startCount = FloatMath.ceil(rating);
            requestId = SocialTaskManager.rateSubscribeRequest(y,
                    commentContent, startCount);
        }
        pendingRequestIds.add(requestId);
        ActionTracker.logCommentRank(getLogName(), subscribe.getTitle(),
                rating, commentContent);
    }

    /**
     * 登录提示对话框
     */
    public void showLoginDialog(boolean isReplay) {
        int dlgMessageTypeId = R.string.login_dialog_message;
        // isReplay picks the reply wording; the dialog's button -1 opens the login screen.
        if (isReplay) {
            dlgMessageTypeId = R.string.login_reply_message;
        }
        MessageDialog.showWithCheckBox(context, -1,
                R.string.main_shortcut_title, dlgMessageTypeId,
                R.string.login_at_once, R.string.login_at_later, true,
                new SubsInfoActivity$7(this));
    }

    /**
     * The comments parameter shadows the field. While the detail tab is checked, pages are
     * buffered in the field for later. On the comment tab, hasMore appends the page; otherwise the
     * adapter is cleared, given commentOffset and a copy of the page, and set on the list again.
     */
    void showComments(List<AppUserCommentInfo> comments, boolean hasMore) {
        if (comments != null) {
            if (detailRadio.isChecked()) {
                if (this.comments == null) {
                    this.comments = new LinkedList<AppUserCommentInfo>();
                }
                this.comments.addAll(comments);
            } else {
                if (hasMore) {
                    commentAdapter.appendComments(comments);
                } else {
                    commentAdapter.clearComments();
                    commentAdapter.setOffset(commentOffset);
                    LinkedList<AppUserCommentInfo> c = new LinkedList<AppUserCommentInfo>(
                            comments);
                    commentAdapter.setComments(c);
                    commentList.setAdapter(commentAdapter);
                }
            }
        }
    }

    /**
     * Sends the current source to an app channel and returns the transaction id, or null for
     * channel 2, unknown channels and failures. The thumbnail tries the list cover, then the
     * source cover, then a bundled icon; withThumb is true only when a cover loaded.
     */
    public String shareSubscribe(boolean isFriend, Subscribe subscribe,
                                 int channel, int appscene) {
        if (this.subscribe != null) {
            EventTracker.trackShareChannelClick(
                    WeiboAccount.getSourceName(shareType),
                    this.subscribe.getTitle());
        }
        EventTracker.trackBdBookForward(WeiboAccount
                .getSourceName(shareType));
        reportShareStat(shareType);
        boolean withThumb = false;
        Bitmap thumb = ShareHelper.loadShareBitmap(subscribe
                .getSourceListCoverImage());
        if (thumb == null) {
            thumb = ShareHelper.loadShareBitmap(subscribe
                    .getSourceCoverImage());
        }
        if (thumb == null) {
            thumb = ((BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.ic_share_yuedu)).getBitmap();
        } else {
            withThumb = true;
        }
        try {
            String summary = subscribe.getSummary();
            switch (channel) {
                case 0:
                    return WXShareHelper.shareSubscribe(
                            PrisApp.getInstance().getWxApi(), subscribe,
                            summary, thumb, withThumb, isFriend, false);
                case 1:
                    return YXMessageHelper.shareBook(PrisApp.getInstance()
                                    .getYixinApi(), subscribe, summary, thumb,
                            withThumb, appscene, false);
                case 2:
                    QQShare.shareSubscribeEx(this, subscribe, summary,
                            isFriend, false, shareCallback);
                    return null;
                case 4:
                    return AlipayShareHelper.shareBookDetail(PrisApp
                            .getInstance().getAlipayApi(), subscribe,
                        summary, thumb, withThumb, isFriend, false);
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception from a share helper is logged and null is returned, so no share id is
            // recorded.
            Logger.logException(e);
        }
        return null;
    }

    /**
     * The list is built once and cached, so canShareSubscribe is checked only the first time the
     * panel opens; three more ids are added when it returns false.
     */
    private LinkedList<Integer> getMenuIds() {
        if (menuIds == null) {
            menuIds = new LinkedList<Integer>();
            menuIds.add(9);
            menuIds.add(15);
            menuIds.add(12);
            menuIds.add(13);
            menuIds.add(14);

            if (!SocialTaskManager.canShareSubscribe(subscribe)) {
                menuIds.add(5);
                menuIds.add(8);
                menuIds.add(21);

            }
        }
        return menuIds;
    }

    /**
     * Opens the forwarding screen with text built for the type; only type 8 passes the list cover
     * URL. shareType and shareId are left as they are.
     */
    void shareTo(int shareTo) {
        if (subscribe != null) {
            String text = ShareTextBuilder.build(subscribe, shareTo);
            String coverUrl = (shareTo == 8 ? subscribe
                    .getSourceListCoverImage() : null);
            EventTracker.trackShareChannelClick(WeiboAccount.getSourceName(shareTo),
                    subscribe.getTitle());
            PRISForwardActivity.startShareSourceForResult(this, -1, text,
                    coverUrl, shareTo, subscribe, false, getPageName());
            ActionTracker.logShare(subscribe.getId(),
                    WeiboAccount.getSourceName(shareTo), 1, 0,
                    getPageName());

            reportShareStat(shareTo);

        }
    }

    /**
     * Same feed event as reportShareSuccess with "0" in place of "1". Sources with no share code
     * send nothing.
     */
    void reportShareStat(int shareTo) {
        if (subscribe != null) {
            String code = WeiboAccount.getSourceShareCode(shareTo);
            if (!TextUtils.isEmpty(code)) {
                EventTracker.trackPoint(
                        "z-23", "",
                        "s", "0", "0",
                        subscribe.getId(),
                        "feedId", "", code);
            }
        }
    }

    /**
     * Queues a service request that carries the id as data along with the code; openSource sends
     * code 15 when fromType is 1.
     */
    private void sendOperation(String id, int code) {
        ResultHolder holder = new ResultHolder();
        holder.data = id;
        holder.code = code;
        PrisTaskManager.getInstance().queueServiceRequest(holder);
    }

    /**
     * Both the share button and its container open the share panel, filled from getMenuIds and
     * sized to the content root.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_content_container:
            case R.id.add_content:
                EventTracker
                        .trackSdSourceShareClick();

                shareDialog.fillPages(getMenuIds());
                shareDialog.setActionListener(shareMenuListener);
                shareDialog.showAt(getContentRootView(), getContentRootView().getWidth(), getContentRootView().getHeight(), 0);

                break;
            case R.id.info_image:
                openSource();
                break;
            case R.id.info_bt_subordownload:
                EventTracker
                        .trackSdSourceButtonClick(getResources()
                                .getString(R.string.info_sub_cell_add));
                subscribeSource();
                break;
            case R.id.info_btread:
                EventTracker
                        .trackSdSourceButtonClick(getResources()
                                .getString(R.string.info_sub_cell_scan));
                openSource();
                break;
            case R.id.info_btpreview:
                // fromType 4 logs an extra event before the preview opens.
                if (fromType == 4) {
                    ActionTracker
                            .logEvent(4142,
                                    subscribe.getId(), "Push");
                }
                EventTracker.trackBdBookButtonClick(getResources().getString(R.string.info_book_preview), subscribe.isIntegrity());
                SubsSourceActivity.open(context, subscribe);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the writer for a new comment (null) or a reply; the result comes back in
     * onActivityResult under WRITECOMMENTCODE.
     */
    void writeComment(AppUserCommentInfo comment) {
        WriteCommentActivity.startForResult(this, subscribe, comment,
                WRITECOMMENTCODE);
        overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
    }

    /**
     * Opens the source's reader using the user's stored copy from SubscribeDbManager. If
     * bindAccount returns true for its type, a toast is shown instead. Otherwise it opens only
     * when the stored copy has an alternate link, and then calls clearToMainGrid.
     */
    private void openSource() {
        if (subscribe != null) {
            if (fromType == 1) {
                sendOperation(subscribe.getId(), 15);
            }
            Subscribe included = null;
            included = SubscribeDbManager.findSubscribe(this, ServiceFacade
                    .getInstance().getUserName(), subscribe);
            BlogSource bs = included.getCustomizationType();
            if (PRISActivityWBSetting.bindAccount(context, bs)) {
                ToastUtils.showBottomToast(context, R.string.weibo_has_not_bound_text, Toast.LENGTH_SHORT);
            } else {
                if (included.getLink_Alernate() != null) {
                    SubsSourceActivity.openWithFrom(this, included, 5);
                    SubscribeNavigator.clearToMainGrid();
                }
            }
        }
    }

    /**
     * Only subscribeable sources proceed, and bindAccount returning true stops here. The button is
     * disabled before the request; the feed-detail handlers re-enable it on a matching entry or a
     * recorded error.
     */
    private void subscribeSource() {
        final Subscribe y = subscribe;
        if (y != null && y.isSubscribeable()) {
            if (PRISActivityWBSetting.bindAccount(this,
                    y.getCustomizationType())) {
                return;
            }
            if (y.isBaiduWenku() || y.isSinaiask()) {
                subscribeButton.setEnabled(false);
                startRequest(1616, null, y,
                        null);
            } else {
                subscribeButton.setEnabled(false);
                startRequest(302, y,
                        null, null);
            }
        }
    }

    /**
     * A confirmed write submits the comment; a cancel returns the draft text, which is put back in
     * the message box.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITECOMMENTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String id = data.getStringExtra("extra_comment_id");
                    String text = data.getStringExtra("extra_comment_text");
                    float rating = data.getFloatExtra("extra_comment_rating", 0);
                    submitComment(id, text, rating);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    String text = data.getStringExtra("extra_comment_text");
                    if (messageEditText != null) {
                        messageEditText.setText(text);
                    }
                }
            }
        }
    }

    /**
     * Switches to the comment tab unless it is already checked and scrollToComment is true. The
     * first time, it requests comments; after that it restores the adapter from comments,
     * commentOffset and the saved scroll position. The switch to the input bar is posted 50 ms
     * later.
     */
    void showCommentTab(boolean scrollToComment) {
        if (!scrollToComment || !commentFloatRadio.isChecked()) {
            commentFloatRadio.setChecked(true);
            if (!commentsFetched) {
                requestComments();
            } else {
                if (commentAdapter != null) {
                    commentList.setAdapter(commentAdapter);
                    commentAdapter.setComments(comments);
                    commentAdapter.setOffset(commentOffset);
                    commentAdapter.notifyDataSetChanged();
                    commentList.setSelectionFromTop(scrollPosition, scrollTop);
                }
            }
            handler.postDelayed(new SubsInfoActivity$15(this), 50);
        }
    }

    /**
     * Fills the related strip with views made directly by userLikeAdapter, tagging each with its
     * index for the click handler. An empty page hides the strip; a non-empty one shows it only
     * while the detail tab is checked. A null page or entry list is caught and logged.
     */
    void showUserLikes(FeedResponse fr) {
        try {
            if (fr.entries.size() > 0) {
                if (detailRadio.isChecked()) {
                    userLikeLayout.setVisibility(View.VISIBLE);
                }
            } else {
                userLikeLayout.setVisibility(View.GONE);
            }
            userLikeContainer.removeAllViews();
            userLikeAdapter.setItems(fr.entries);
            int size = fr.entries.size();
            for (int i = 0; i < size; i++) {
                View clazz = userLikeAdapter.getView(i, null, null);
                clazz.setTag(Integer.valueOf(i));
                clazz.setOnClickListener(userLikeClickListener);
                userLikeContainer.addView(clazz);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Page name passed with the share, stat and social requests from this screen.
     */
    @Override
    public String getPageName() {
        return "SourceInfo";
    }

}
