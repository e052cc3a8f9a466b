/*
 * Shows the article list of one subscription, in one of two list views, and pages through it with
 * requests queued on PrisTaskManager. The static launchers put the url, subscription, preview flag
 * and origin into an Intent. onCreate reads them, or the saved state, registers dataListener,
 * builds the views, and lets initListsAndLoad either queue a first-page request or build the
 * adapter from local data. Each queued request id goes into requestIds, and dataListener acts only
 * on ids it can remove from there. Results update the footer, set nextUrl for loadMore, and
 * rebuild or refresh the adapter. onPause stores the first visible row through PrisApp, so a later
 * onCreate can resume there, and onDestroy nulls the shared fields so late callbacks find
 * requestIds null and return.
 */
package com.netease.pris.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.Log.Logger;
import com.netease.b.subscribe.GifViewUtils;
import com.netease.b.subscribe.ToastUtils;
import com.netease.cache.CacheEntry;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.image.BitmapUtils;
import com.netease.image.video.VideoCacheManager;
import com.netease.juvpris.R;
import com.netease.net.cache.CacheManager;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.a.AdProvider;
import com.netease.pris.activity.adapter.RefreshCursorAdapter;
import com.netease.pris.activity.adapter.SectionedListAdapter;
import com.netease.pris.activity.view.ActionCallback;
import com.netease.pris.activity.view.ItemClickListener;
import com.netease.pris.activity.view.GridItemClickListener;
import com.netease.pris.activity.view.OnToggleListener;
import com.netease.pris.activity.view.RefreshableListView;
import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.activity.view.SourceListLinearlayout;
import com.netease.pris.activity.view.SpecialTopicBanner;
import com.netease.pris.activity.view.SubsGroupPopup;
import com.netease.pris.activity.view.newListStyle.ListScrollCallback;
import com.netease.pris.activity.view.newListStyle.ListUpdateListener;
import com.netease.pris.activity.view.newListStyle.SubRefreshableListView;
import com.netease.pris.app.CacheRecord;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.atom.AtomFeed;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.LinkType;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.fragments.FeedViewHelper;
import com.netease.pris.fragments.widgets.GroupNode;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.NetworkUtils;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.service.task.ServiceFacade;
import com.netease.service.request.ResultHolder;
import com.netease.util.UrlEncoder;

import java.util.LinkedList;
import java.util.Vector;

@SuppressLint("NewApi")
public class SubsSourceActivity extends BaseActivity implements View.OnClickListener, ItemClickListener,
        GridItemClickListener, ActionCallback, ListScrollCallback, ListUpdateListener {

    public static final String TAG = SubsSourceActivity.class.getSimpleName();
    
    boolean networkUnavailable = false;
    
    /**
     * Set true at the end of onCreate and false in onPause, so onResume runs its video check only
     * on resumes that follow a pause, not on the first resume after creation.
     */
    private boolean resumed;
    private SubsGroupPopup topLayoutHelper;
    Menu optionsMenu = null;

    /**
     * True while a list request is outstanding. It blocks loadMore, scroll paging and openArticle,
     * and is cleared by both the success and the error path of dataListener.
     */
    boolean loading = false;
    /**
     * Set by onActivityResult when a returned position is stored; onResume consumes it once to
     * scroll that row into view.
     */
    private boolean refreshPending = false;
    /**
     * Set by openArticle; the next onResume clears it and requeries the list cursor once.
     */
    private boolean requeryPending = false;
    private boolean restored = false;

    /**
     * Id of the most recently queued request; each id is also appended to requestIds, which is
     * what result matching uses.
     */
    private int requestId = 0;

    /**
     * List row to restore; getPosition treats negative values as 0.
     */
    private int position = 0;
    /**
     * elapsedRealtime of the last loadMore; loadMore ignores calls within 1500 ms of it.
     */
    long lastLoadTime = 0;

    private String url = null;
    /**
     * Link to the next page taken from the last first-page or more result; null when the feed gave
     * no next link or while a reload is running, which stops scroll paging.
     */
    String nextUrl = null;
    String refreshTimeText = null;
    String template = null;

    /**
     * Id and position of the last article opened, passed to ArticleContentActivity and handed back
     * in its result; -1 means no position.
     */
    private String lastArticleId = null;
    private int lastArticlePos = -1;
    /**
     * First visible row to restore, from the saved state or the PrisApp recent entry; -1 means
     * none, and loadData consumes it on the first reset.
     */
    private int lastListPos = -1;
    
    View listContainer;
    View emptyView;

    Context context = null;

    Subscribe subscribe = null;
    /**
     * Ids of requests this activity queued and still waits for. A result whose id is missing is
     * ignored, and since each id is removed on its first result, a second result for the same id
     * is ignored too.
     */
    LinkedList<Integer> requestIds = new LinkedList<Integer>();
    LinkedList<Integer> pendingRequestIds = null;

    /**
     * findViews assigns exactly one of these two lists: subListView when the subscription is not a
     * special topic, listView when it is.
     */
    SubRefreshableListView subListView = null;
    RefreshableListView listView = null;
    
    ImageView hasNewView;

    /**
     * Built by the loader thread started in loadData and null until then; its "list" section,
     * fetched with setAdapterActive("list", 0), is the RefreshCursorAdapter over the article
     * cursor.
     */
    SectionedListAdapter adapter = null;
    Cursor cursor = null;
    private Handler handler = new Handler();
    View footView;
    LinearLayout footProgressLayout;
    private ProgressBar footProgress;
    private TextView footText;
    View footNetLayout;
    private Button footNetButton;
    ViewStub offlineMoreStub;
    /**
     * Pull flag stored by reloadSubscribe for the header's update callback, which passes it to
     * reloadData and then clears it.
     */
    boolean pendingRefresh = false;
    private Thread loadingThread;
    boolean isPreview;
    private View backLayout;
    private ImageView backButton;
    private ImageView deleteSubIcon;
    private ImageView addIcon;

    View headerTitleLayout;
    TextView centerHeaderTitle;
    TextView centerSubTitle;

    private SourceListLinearlayout topLayout;

    private View headerBottomLine;

    View listHeaderView;

    View deleteLayout;

    View addLayout;
    ProgressBar waitingProgress;
    Button moreSpecialButton;
    Button switchBatchButton;

    private int fromType = -1;
    
    SpecialTopicBanner specialTopicBanner;

    /**
     * Pixels subtracted from the header fade range in onScroll, so the top bar reaches full
     * opacity before the header has scrolled away entirely.
     */
    int scrollExtraValue = 0;

    @Override
    public String getPageName() {
        return "SourceList";
    }
    
    /**
     * Opens the list at the subscription's alternate link.
     */
    public static void start(Context context, Subscribe subscribe) {
        startWithUrl(context, subscribe.getLink_Alernate(), subscribe);
    }
    
    public static void startWithUrl(Context context, String url, Subscribe subscribe) {
        Intent intent = new Intent(context, SubsSourceActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("extra_subscribe", subscribe);
        context.startActivity(intent);        
    }
    
    /**
     * Same as start, with the origin passed as "from" so it survives in fromType and the saved
     * state.
     */
    public static void startWithFrom(Context context, Subscribe subscribe, int from) {
        Intent intent = new Intent(context, SubsSourceActivity.class);
        intent.putExtra("url", subscribe.getLink_Alernate());
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("from", from);
        context.startActivity(intent);        
    }

    /**
     * Opens with origin 0, which matches neither origin check in openWithFrom.
     */
    public static void open(Context context, Subscribe subs) {
        openWithFrom(context, subs, 0);
    }
    
    /**
     * Recent, favorite and offline subscriptions go to their own screens. A subscription found in
     * DataCenter opens with the stored copy, recorded as the last subscription, and may send a
     * service command; an unknown one opens with is_preview set and logs event 4141.
     */
    public static void openWithFrom(Context context, Subscribe subs, int from) {
        if (subs.isRecentSubscribe()) {
            ReaderHistoryActivity.launch(context);
        } else if (subs.isFavoriteSubscribe()) {
            FavoriteListActivity.start(context);
        } else if (subs.isOfflineSubscribe()) {
            OfflineDownloadInfoList.start(context);
        } else {
            String url = subs.getLink_Alernate();
            IGroupable groupable = DataCenter.getIGroupable(subs.getId(), DataCategory.Subscribe);
            if (groupable != null) {
                Subscribe s = groupable.getSubscribe();
                // The stored copy may lack a link, so the passed subscription's link fills it
                // before launch, otherwise the new screen would get an empty url.
                if (TextUtils.isEmpty(s.getLink_Alernate())) {
                    s.setLink_Alernate(url);
                }
                if (from == 5) {
                    startWithFrom(context, s, from);
                } else {
                    SubsSourceActivity.start(context, s);
                }
                DataCenter.addLastSubscribe(s);
                // Examples: from 2 with book status sends command 17; from 1 without book status
                // sends 15; any other combination sends nothing.
                if (s.isBookStatus()) {
                    if (from == 2) {
                        sendCommand(s.getId(), 17);
                    }
                } else if (from == 1) {
                    sendCommand(s.getId(), 15);
                }
            } else {
                Intent intent = new Intent(context, SubsSourceActivity.class);
                intent.putExtra("is_preview", true);
                intent.putExtra("url", subs.getLink_Alernate());
                intent.putExtra("extra_subscribe", subs);
                context.startActivity(intent);
                ActionTracker.logEvent(4141, subs.getId());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the base layout choice is already made when the base
        // class sets itself up.
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.ui_subssource);
        scrollExtraValue = getResources().getDimensionPixelSize(R.dimen.subsource_activity_scroll_extra_value);
        networkUnavailable = !DeviceUtils.isWifi();
        context = this;
        // A saved state wins over the intent, and restored tells initListsAndLoad to rebuild from
        // local data without a first-page request.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position", 0);
            url = savedInstanceState.getString("url");
            nextUrl = savedInstanceState.getString("nexturl");
            subscribe = savedInstanceState.getParcelable("extra_subscribe");
            template = savedInstanceState.getString("template");
            lastArticleId = savedInstanceState.getString("last_article_id");
            lastArticlePos = savedInstanceState.getInt("last_article_pos", -1);
            lastListPos = savedInstanceState.getInt("last_lv_pos", -1);
            isPreview = savedInstanceState.getBoolean("is_preview", false);
            fromType = savedInstanceState.getInt("from", -1);
            restored = true;
        } else {
            Intent intent = getIntent();

            url = intent.getStringExtra("url");
            subscribe = intent.getParcelableExtra("extra_subscribe");
            isPreview = intent.getBooleanExtra("is_preview", false);
            fromType = intent.getIntExtra("from", -1);
            // On a fresh start, the recent entry written by onPause supplies the next-page link
            // and the first visible row, so the list resumes where it was left.
            CacheRecord record = PrisApp.getInstance().getRecentEntry(subscribe);
            if (record != null) {
                nextUrl = record.getLabel();
                lastListPos = record.getIndex();
            }

            restored = false;
        }

        // The listener is registered before any request is queued in initListsAndLoad, so the first
        // result is not missed.
        PrisTaskManager.getInstance().addListener(dataListener);

        refreshTimeText = getString(R.string.yy_mm_dd_hh_mm_refresh_text);
        // The views must exist before initListsAndLoad sets adapters and before applySubscribeStyle
        // touches the footer.
        initViews();

        initListsAndLoad(restored);
        hideHeader();
        resumed = true;
    }

    /**
     * The order matters: findViews creates the footer views that applySubscribeStyle colors, and
     * bindListeners attaches listeners to views that findViews created.
     */
    private void initViews() {
        findViews();
        applySubscribeStyle(subscribe);
        bindListeners();
    }

    /**
     * Prepares the header of the non-special list. In offline mode touches are intercepted and the
     * delete icon is disabled. The image listener picks a placeholder by shape: 300x200 or a
     * square gets the _h drawable, 200x300 gets _v.
     */
    private void setupListHeader() {
        if (subscribe.isFromOffline()) {
            subListView.setNeedInterceptTouch(true);
            if (deleteSubIcon != null) {
                deleteSubIcon.setEnabled(false);
                deleteSubIcon.setImageResource(R.drawable.article_list_topbar_icon_add_cancel);
            }
        }
        subListView.initHeader();
        listHeaderView = subListView.getListHeaderView();
        subListView.setHeaderImageListener(new SubRefreshableListView.HeaderImageListener() {
            
            @Override
            public void onLoaded(int width, int height) {
                if (width >= height) {
                    subListView.setImageViewPlaceHolder(R.drawable.content_image_null_h);
                } else {
                    subListView.setImageViewPlaceHolder(R.drawable.content_image_null_v);
                }
            }
        });
        subListView.setSubInfo(subscribe);
        subListView.setOnHeaderViewChangedListener(this);
        // A header refresh ends here: reloadData queues the first page using the pull flag that
        // reloadSubscribe left in pendingRefresh, then the flag is reset.
        subListView.setOnUpdateTask(new SubRefreshableListView.OnUpdateTask() {

            @Override
            public void onUpdate(int view) {
                reloadData(pendingRefresh);
                pendingRefresh = false;
            }
        });
    }
    
    /**
     * Special-topic lists use RefreshableListView, whose toggle callback reloads the same way as
     * the normal header's update task.
     */
    private void setupSpecialList() {
        listView.showHeader();
        listView.setOnUpdateTask(new OnToggleListener() {
            
            @Override
            public void onToggled(boolean on) {
                reloadData(pendingRefresh);
                pendingRefresh = false;
            }
        });
    }

    /**
     * Inflates one of two stub pairs depending on whether the subscription is a special topic;
     * both contain a list with id subs_source, cast to the matching class. The shared setup below
     * then works on whichever list was inflated.
     */
    private void findViews() {
        emptyView = findViewById(R.id.empty);
        listContainer = findViewById(R.id.listcontainer);
        ListView list;
        if (!subscribe.isSpecialTopic()) {
            ((ViewStub) findViewById(R.id.common_sub_header_layout)).inflate();
            ((ViewStub) findViewById(R.id.normal_list_layout)).inflate();
            subListView = (SubRefreshableListView) findViewById(R.id.subs_source);
            deleteSubIcon = (ImageView) findViewById(R.id.iv_delete_sub);
            deleteLayout = findViewById(R.id.ll_delete_sub);
            backButton = (ImageView) findViewById(R.id.top_back_btn);
            deleteSubIcon.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                    R.drawable.article_list_topbar_icon_add_cancel));
            backButton.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                    R.drawable.article_list_topbar_icon_back));
            setupListHeader();
            list = subListView;
            subListView.setOnListviewPullListener(this);
        } else {
            ((ViewStub) findViewById(R.id.special_sub_header_layout)).inflate();
            ((ViewStub) findViewById(R.id.special_list_layout)).inflate();
            listView = (RefreshableListView) findViewById(R.id.subs_source);
            deleteSubIcon = (ImageView) findViewById(R.id.iv_delete_sub);
            deleteLayout = findViewById(R.id.ll_delete_sub);
            backButton = (ImageView) findViewById(R.id.top_back_btn);
            deleteSubIcon.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                    R.drawable.article_list_topbar_icon_add_roll_cancel));
            backButton.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                    R.drawable.article_list_topbar_icon_back_roll));
            setupSpecialList();
            list = listView;
        }
        topLayoutHelper = new SubsGroupPopup(findViewById(R.id.top_layout), getWindow());
        addIcon = (ImageView) findViewById(R.id.iv_subs_add);
        addLayout = findViewById(R.id.ll_subs_add);
        waitingProgress = (ProgressBar) findViewById(R.id.waiting);
        headerTitleLayout = findViewById(R.id.header_title_layout);
        headerBottomLine = findViewById(R.id.header_bottom_line);
        centerHeaderTitle = (TextView) findViewById(R.id.center_header_title);
        centerSubTitle = (TextView) findViewById(R.id.center_sub_title);
        backLayout = findViewById(R.id.back_layout);

        hasNewView = (ImageView) findViewById(R.id.has_new_view);

        // setFooterDividersEnabled is set twice; the second call repeats the first.
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setFooterDividersEnabled(false);
        list.setBackgroundColor(Color.TRANSPARENT);
        list.setFooterDividersEnabled(false);

        // The footer carries the loading progress, the status text, the retry button and the
        // format-specific buttons; dataListener and showFootLoading switch its parts on and off.
        footView = LayoutInflater.from(this).inflate(R.layout.foot_loading, null);
        
        moreSpecialButton = (Button) footView.findViewById(R.id.more_special);
        moreSpecialButton.setVisibility(View.GONE);
        moreSpecialButton.setOnClickListener(this);
        
        switchBatchButton = (Button) footView.findViewById(R.id.switch_batch);
        // For format 16384 the switch button is hidden but still gets a click listener, which
        // routes to resetAndReload.
        if (subscribe.getEntryStatus_Format() == 16384) {
            switchBatchButton.setVisibility(View.GONE);
            switchBatchButton.setOnClickListener(this);
        } else if (deleteSubIcon != null) {
            // Do nothing
        }
        // Offline subscriptions get the extra footer part and never show the has-new marker.
        if (subscribe.isFromOffline()) {
            offlineMoreStub = (ViewStub) footView.findViewById(R.id.offline_more_layout);
            offlineMoreStub.inflate();
            hasNewView.setVisibility(View.GONE);
        }

        footProgressLayout = (LinearLayout) footView.findViewById(R.id.foot_linear_progress);
        footProgress = (ProgressBar) footView.findViewById(R.id.foot_progress);
        footText = (TextView) footView.findViewById(R.id.foot_text);
        footNetLayout = footView.findViewById(R.id.foot_linear_net);
        footNetButton = (Button) footView.findViewById(R.id.foot_net_btn);

        if (subscribe.isFromOffline()) {
            // The footer is added before initListsAndLoad sets any adapter, which older platform
            // versions require. In offline mode it is added as not selectable.
            list.addFooterView(footView, null, false);
        } else {
            list.addFooterView(footView);
        }

        emptyView = findViewById(R.id.empty);

        // 顶栏部分
        topLayout = (SourceListLinearlayout) findViewById(R.id.top_layout);
        topLayout.setRightDirectionListener(this);

        // Outside preview mode the add button is hidden and the delete button is shown.
        if (!isPreview) {
            addLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only format 2048 changes anything here: the empty image, the footer background and text
     * color, and the list container color. A null subscription leaves the defaults.
     */
    private void applySubscribeStyle(final Subscribe subscribe) {
        if (subscribe == null) {
            return;
        }
        switch (subscribe.getEntryStatus_Format()) {
            case 2048:
                ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.content_null_logo_black);
                footView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.video_footview_list_background_selector));
                int video_back_color = SkinManager.getInstance(this).getSkinColor(R.color.subsource_video_bg_color);
                footText.setTextColor(SkinManager.getInstance(this).getSkinColor(R.color.video_foot_view_text_color));
                listContainer.setBackgroundColor(video_back_color);
                break;
            default:
                break;
        }
    }

    /**
     * Three cases. A restored activity and an offline subscription set a SubsListAdapter and call
     * loadData without reset, which shows the local cursor. Otherwise a SubsListAdapter is set
     * only when no list row is waiting to be restored, and refreshList(true) decides between
     * forced and direct loading.
     */
    private void initListsAndLoad(boolean restored) {
        if (restored) {
            if (subListView != null) {
                subListView.setAdapter(new SubsListAdapter(this));
            }
            if (listView != null) {
                listView.setAdapter(new SubsListAdapter(this));
            }
            emptyView.setVisibility(View.GONE);
            loadData(false, null, false);
        } else if (!subscribe.isFromOffline()) {
            if (lastListPos == -1) {
                if (subListView != null) {
                    subListView.setAdapter(new SubsListAdapter(this));
                }
                if (listView != null) {
                    listView.setAdapter(new SubsListAdapter(this));
                }
            }
            refreshList(true);
        } else {
            if (subListView != null) {
                subListView.setAdapter(new SubsListAdapter(this));
            }
            if (listView != null) {
                listView.setAdapter(new SubsListAdapter(this));
            }
            loadData(false, null, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the visible list's first row is saved, so the restored activity can pass it through
        // lastListPos to loadData's reset.
        if (subListView != null && subListView.getVisibility() == View.VISIBLE) {
            lastListPos = subListView.getFirstVisiblePosition();
        }
        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            lastListPos = listView.getFirstVisiblePosition();
        }
        outState.putInt("position", position);
        outState.putString("url", url);
        outState.putString("nexturl", nextUrl);
        outState.putParcelable("extra_subscribe", subscribe);
        outState.putString("template", template);
        outState.putString("last_article_id", lastArticleId);
        outState.putInt("last_article_pos", lastArticlePos);
        outState.putInt("last_lv_pos", lastListPos);
        outState.putBoolean("is_preview", isPreview);
        outState.putInt("from", fromType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Checks only subListView. Example: rows 3 to 8 visible, item 10 gives true, item 5 gives
     * false.
     */
    private boolean isPositionHidden(int item) {

        int firstItem = subListView.getFirstVisiblePosition();
        int lastItem = subListView.getLastVisiblePosition();

        if ((item < firstItem) || (item > lastItem)) {
            return true;
        }

        return false;
    }

    /**
     * First requeries the cursor if an article was opened, then, if a position came back from
     * onActivityResult, scrolls to it when it is off screen. A NullPointerException anywhere in
     * the try block is printed and skipped, so the video check below still runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventTracker.trackSlEnter();
        try {
            if (requeryPending) {
                requeryPending = false;
                if (adapter != null) {
                    RefreshCursorAdapter ra = (RefreshCursorAdapter) adapter.setAdapterActive("list", 0);
                    ra.getCursor().requery();
                }
            }
            if (!refreshPending) {
                return;
            }
            refreshPending = false;
            subscribe.getEntryStatus_Format();
            final int pos = getPosition();
            boolean hidden = isPositionHidden(pos);
            if ((subListView != null) && hidden) {
                // Posting delays setSelection until the list has handled its pending layout after
                // returning to this screen.
                subListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (subListView != null) {
                            subListView.setSelection(pos);
                        }
                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (!resumed) {
            VideoCacheManager.getInstance().checkVideoPlay(subListView, adapter, false);
        }
    }

    /**
     * Records where to resume on the next launch. Only subListView is read here, and row 0 counts
     * as nothing to restore. Example: first visible row 12 stores nextUrl and 12; row 0 clears the
     * record with null and -1.
     */
    @Override
    protected void onPause() {
        if (subListView != null && subListView.getVisibility() == View.VISIBLE) {
            lastListPos = subListView.getFirstVisiblePosition();
        }

        if (lastListPos > 0) {
            PrisApp.getInstance().recordEntry(subscribe, nextUrl, lastListPos);
        } else {
            // 在onPause中将原来的Record移除
            PrisApp.getInstance().recordEntry(subscribe, null, -1);
        }
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removing the listener first stops further results; any result already on its way finds
        // requestIds null below and returns.
        PrisTaskManager.getInstance().removeListener(dataListener);

        // Runs before subscribe is nulled further down.
        AdProvider.prefetchSubscribe(subscribe, 2);
        
        if (specialTopicBanner != null) {
            specialTopicBanner.release();
        }
        
        if (topLayout != null) {
            topLayout.release();
            topLayout = null;
        }

        // Interrupting the loader and clearing the handler's queue stop work that would otherwise
        // touch views after they are released.
        if (loadingThread != null) {
            loadingThread.interrupt();
            loadingThread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (subListView != null) {
            GifViewUtils.stopGifAnimations(subListView);
            subListView.setOnScrollListener(null);
            subListView.setOnUpdateTask(null);
            subListView.release();
            System.gc();
        }
        if (listView != null) {
            GifViewUtils.stopGifAnimations(listView);
            listView.setOnScrollListener(null);
            listView.setOnUpdateTask(null);
        }

        if (dataListener != null) {
            dataListener.clear();
        }

        if (footProgress != null) {
            footProgress.setVisibility(View.GONE);
        }

        if (requestIds != null) {
            requestIds.clear();
        }

        // Same teardown as resetAndReload: the observer is unregistered from the list cursor
        // before the adapter drops that cursor.
        if (adapter != null) {
            RefreshCursorAdapter ra = (RefreshCursorAdapter) adapter.setAdapterActive("list", 0);
            if (ra != null) {
                ra.getCursor().unregisterContentObserver(cursorObserver);
                ra.release();
                ra.changeCursor(null);
            }
            adapter.clear();
        }

        if (topLayout != null) {
            topLayout.release();
        }

        // The observer is unregistered before close so the closed cursor no longer calls it.
        if (cursor != null) {
            cursor.unregisterContentObserver(cursorObserver);
            cursor.close();
            cursor = null;
        }
        // Nulling these fields releases the activity's views and data; the result handlers check
        // requestIds for null and return once it is gone.
        cursorObserver = null;
        ToastUtils.cancelToasts();
        dataListener = null;
        requestIds = null;
        adapter = null;
        scrollListener = null;
        itemClickListener = null;
        subListView = null;
        footText = null;
        deleteSubIcon = null;
        nextUrl = null;
        subscribe = null;
        footView = null;
        footProgressLayout = null;
        footNetLayout = null;
        footNetButton = null;
        listContainer = null;
        emptyView = null;
        refreshTimeText = null;
        context = null;
        pullListener = null;
        
        if (pendingRequestIds != null) {
            pendingRequestIds.clear();
        }
        super.onDestroy();
    }

    /**
     * For request code 4096 with RESULT_OK and extras, the returned item index is turned into a
     * list row and the paging and article state are taken over; onResume then scrolls there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

        case 4096:
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        this.position = toListPosition(bundle.getInt("position"));
                        this.nextUrl = bundle.getString("nexturl");
                        this.lastArticleId = bundle.getString("last_article_id");
                        this.lastArticlePos = bundle.getInt("last_article_pos", -1);
                        refreshPending = true;
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Maps an item index to a list row. By format: 512 keeps pos as given, negative included; 2048
     * halves it, 7 gives 3; 20480 gives (pos + 10) / 10, 25 gives 3; 36864 gives (pos - 1) / 2 + 1
     * above 0, 5 gives 3, and 0 below; any other format clamps negatives to 0.
     */
    private int toListPosition(int pos) {
        int clamped = pos >= 0 ? pos : 0;
        int style = subscribe.getEntryStatus_Format();
        switch (style) {
        case 512:
            break;

        case 2048:
            pos = pos / 2;
            break;

        case 20480:
            pos = (clamped + 10) / 10;
            break;

        case 36864:
            if (pos <= 0) {
                pos = 0;
            } else {
                pos = (pos - 1) / 2 + 1;
            }
            break;

        default:
            pos = clamped;
            break;
        }
        // Each of the header and specialBanner sections adds one row, and the list's own header
        // views are added on top. Example: default format, pos 4, header section present and one
        // list header view gives 6.
        if (adapter != null) {
            pos += adapter.hasAdapter("header") ? 1 : 0;
            pos += adapter.hasAdapter("specialBanner") ? 1 : 0;
        }

        ListAdapter listAdapter = null;

        if (subListView != null) {
            listAdapter = subListView.getAdapter();
        }

        if (listView != null) {
            listAdapter = listView.getAdapter();
        }

        if (listAdapter instanceof HeaderViewListAdapter) {
            pos = pos + ((HeaderViewListAdapter) listAdapter).getHeadersCount();
        }
        return pos;
    }

    /**
     * Turns PrisTaskManager callbacks into the four handlers below; notifyFeedDetail answers the
     * add request and notifyFeedList the delete request queued in onClick.
     */
    ResultHandler dataListener = new ResultHandler() {

        @Override
        public void notifyAtomResult(int id, FeedResponse response, boolean more) {
            onArticlesLoaded(id, response != null ? response.feed : null, more);
        }

        @Override
        public void notifyAtomResultError(int id, int code, String msg, boolean more) {
            onRequestFailed(id, code, more);
        }

        @Override
        public void notifyFeedDetail(int id, FeedResponse response) {
            onSubscribeAdded(id);
        }

        @Override
        public void notifyFeedList(int id, FeedResponse response) {
            onSubscribeDeleted(id);
        }

        // Handles both first-page and more results; ids this activity did not queue, or has
        // already handled, are ignored.
        public void onArticlesLoaded(int id, AtomFeed feed, boolean more) {
            if (requestIds == null || !requestIds.remove(Integer.valueOf(id))) {
                return;
            }
            loading = false;
            // A null feed leaves nextUrl null, so the footer shows the no-more text and scroll
            // paging stops.
            nextUrl = feed != null ? feed.getLinkHref(LinkType.EPageNext) : null;
            footProgressLayout.setVisibility(View.GONE);
            footProgress.setVisibility(View.GONE);
            setFootNetVisible(false);
            if (footText != null) {
                if (nextUrl != null) {
                    footText.setText(R.string.load_more);
                } else {
                    footText.setText(R.string.no_more_articles);
                }
            }
            // A "more" result only appends to the cursor already shown. A first-page result
            // rebuilds through loadData with reset set, so a saved list position is restored, and
            // ends the list's refresh.
            if (more) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                emptyView.setVisibility(View.GONE);
                loadData(true, feed, false);
                (subListView != null ? subListView : listView).onRefreshComplete(null);
            }
        }

        // Answer to the add request: the progress gives way to the delete button and the category
        // popup opens.
        public void onSubscribeAdded(int id) {
            if (requestIds == null || !requestIds.remove(Integer.valueOf(id))) {
                return;
            }
            waitingProgress.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            showCategorySelectionPopup();
        }

        // Answer to the default-subscribe request queued after a delete: the progress gives way to
        // the add button.
        public void onSubscribeDeleted(int id) {
            if (requestIds == null || !requestIds.remove(Integer.valueOf(id))) {
                return;
            }
            waitingProgress.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
        }

        // Shows the retry footer and the failure text; a first-page failure also ends the
        // pull-to-refresh header, while a more failure leaves it alone.
        public void onRequestFailed(int id, int errorType, boolean more) {
            if (requestIds == null || !requestIds.remove(Integer.valueOf(id))) {
                return;
            }
            loading = false;
            setFootNetVisible(true);
            footProgressLayout.setVisibility(View.GONE);
            footProgress.setVisibility(View.GONE);
            if (footText != null) {
                footText.setText(R.string.article_load_failed);
            }
            if (!more) {
                (subListView != null ? subListView : listView).onRefreshComplete(null);
            }
        }
    };

    /**
     * Reapplies skin resources. Special topics, and normal lists whose subtitle is shown because
     * updateHeaderAlpha reached 1, get the roll icons; otherwise the plain ones. Colors and
     * dividers are reset and the adapter redraws.
     */
    @Override
    protected void onRefreshed() {
        if (subscribe != null && subscribe.isSpecialTopic()) {
            deleteSubIcon.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                    R.drawable.article_list_topbar_icon_add_roll_cancel));
            backButton.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                    R.drawable.article_list_topbar_icon_back_roll));
        } else {
            if (centerSubTitle.getVisibility() == View.VISIBLE) {
                deleteSubIcon.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                        R.drawable.article_list_topbar_icon_add_roll_cancel));
                backButton.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                        R.drawable.article_list_topbar_icon_back_roll));
            } else {
                deleteSubIcon.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                        R.drawable.article_list_topbar_icon_add_cancel));
                backButton.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                        R.drawable.article_list_topbar_icon_back));
            }
        }

        if (listContainer != null) {
            applyColors(subscribe);
        }
        if (subListView != null) {
            subListView.setDivider(null);
            subListView.setDividerHeight(0);
            subListView.setCacheColorHint(Color.TRANSPARENT);
            subListView.refreshSkin();
            subListView.invalidate();
        }
        if (listView != null) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.invalidate();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onTriggered() {
        super.onTriggered();
    }

    /**
     * Clamps position so a negative value selects row 0.
     */
    final int getPosition() {
        return position >= 0 ? position : 0;
    }

    /**
     * Formats 512 and 2048 return true; bindListeners then leaves item clicks off the lists.
     */
    private boolean isVideoStyle(Subscribe s) {
        switch (s.getEntryStatus_Format()) {
            case 512:
            case 2048:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Format 512 paints footer, container and top bar with one album color; 2048 uses the selector
     * drawable; every other format gets the default footer colors.
     */
    private void applyColors(Subscribe subs) {
        switch (subs.getEntryStatus_Format()) {
            case 512:
                int bg = SkinManager.getInstance(this).getSkinColor(R.color.subsource_album_bg_color);
                footView.setBackgroundColor(bg);
                listContainer.setBackgroundColor(bg);
                topLayout.setBackgroundColor(bg);
                break;

            case 2048:
                footView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.video_footview_list_background_selector));
                footText.setTextColor(SkinManager.getInstance(this).getSkinColor(R.color.video_foot_view_text_color));
                topLayout.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.video_footview_list_background_selector));
                break;
            default:
                footText.setTextColor(SkinManager.getInstance(this).getSkinColor(R.color.foot_view_text_color));
                footView.setBackgroundColor(SkinManager.getInstance(this).getSkinColor(R.color.foot_view_bg_color));
        }
    }

    /**
     * With reset, a pending lastListPos replaces position once and is cleared, so only the first
     * reset restores it. With an adapter the cursor is requeried and reattached to the visible
     * list; without one a loader thread builds it.
     */
    private void loadData(boolean reset, final AtomFeed feed, final boolean retry) {
        if (reset && lastListPos > 0) {
            position = lastListPos;
            lastListPos = -1;
        }

        if (adapter != null) {

            RefreshCursorAdapter ra = (RefreshCursorAdapter) adapter.setAdapterActive("list", 0);
            ra.getCursor().requery();

            ra.setAutoRefresh(true);
            if (subListView != null && subListView.getVisibility() == View.VISIBLE) {
                subListView.setAdapter(adapter);
                if (reset) {
                    // Selects one row above the target so the row is not at the very top edge:
                    // position 5 selects 4, while 1 and 0 stay as they are because 1 - 1 is not
                    // above 0.
                    int selection = getPosition();
                    if (selection - 1 > 0) {
                        selection = selection - 1;
                    }
                    subListView.setSelection(selection);
                }
            }
            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                listView.setAdapter(adapter);
                if (reset) {
                    int selection = getPosition();
                    if (selection - 1 > 0) {
                        selection = selection - 1;
                    }
                    listView.setSelection(selection);
                }
            }
            // retry turns the shown local data into a header refresh through reloadSubscribe,
            // which ends in a first-page request.
            if (retry) {
                reloadSubscribe(true);
            }
        } else {
            // The loader opens the article cursor off the UI thread and builds the adapters on it.
            loadingThread = new SubsSourceActivity$7(this, feed, retry);
            loadingThread.start();
        }
    }

    /**
     * Video formats get no item click listener; the scroll listener is set for every format
     * because it drives both the top bar fade and the paging.
     */
    private void bindListeners() {
        backLayout.setOnClickListener(this);
        if (deleteLayout != null) {
            deleteLayout.setOnClickListener(this);
        }
        if (addLayout != null) {
            addLayout.setOnClickListener(this);
        }
        if (this.footNetButton != null) {
            this.footNetButton.setOnClickListener(this);
        }
        if (subListView != null) {
            if (!isVideoStyle(subscribe)) {
                subListView.setOnItemClickListener(itemClickListener);
            }
            subListView.setOnScrollListener(scrollListener);
        }
        if (listView != null) {
            if (!isVideoStyle(subscribe)) {
                listView.setOnItemClickListener(itemClickListener);
            }
            listView.setOnScrollListener(scrollListener);
        }
    }

    /**
     * Code 901 queues a first-page request with the pull flag, a second flag that is true only
     * when pulling with a saved row, and reset; 903 queues a request for the given page link. Any
     * other code returns without recording an id. The body and etag arguments are not read.
     */
    private void requestData(int code, Object body, String url, String etag, boolean pull,
            boolean reset) {
        switch (code) {
            case 901:
                requestId = PrisTaskManager.getInstance().queueSubscribeFlags(url, subscribe, pull, pull
                        && lastListPos > 0, reset);
                break;
            case 903:
                requestId = PrisTaskManager.getInstance().queueKeyedSubscribe(url, subscribe);
                break;
            default:
                return;
        }
        requestIds.add(Integer.valueOf(requestId));
    }

    /**
     * Queues the first page with pull false and forwards its own argument as the reset flag.
     * Turning autoRefresh off keeps the cursor adapter from refreshing while the reload runs, and
     * clearing nextUrl stops scroll paging until the result arrives.
     */
    private void reloadData(boolean pull) {
        setFootNetVisible(false);
        loading = true;
        nextUrl = null;
        if (adapter != null) {
            RefreshCursorAdapter ra = (RefreshCursorAdapter) adapter.setAdapterActive("list", 0);
            ra.setAutoRefresh(false);
        }

        requestData(901, null, url, null, false, pull);
        EventTracker.trackSlRefresh();
    }

    /**
     * Chooses between a forced and a direct load for non-special lists when pulling. Forced shows
     * local data through loadData with retry, which then starts a header refresh; otherwise the
     * first page is queued at once.
     */
    private void refreshList(boolean pull) {
        setFootNetVisible(false);
        loading = true;
        nextUrl = null;
        
        if (NetworkUtils.isAvailable() && optionsMenu != null) {
            optionsMenu.getItem(2).setEnabled(false);
        }
        if (adapter != null) {
            RefreshCursorAdapter ra = (RefreshCursorAdapter) adapter.setAdapterActive("list", 0);
            ra.setAutoRefresh(false);
        }
        if (pull && !subscribe.isSpecialTopic()) {
            boolean force = false;
            long refreshTime = subscribe.getRefreshTime();
            long refreshPeriod = 2 * 60 * 60 * 1000;
            // Example: a refresh time 3 hours ago differs by 10,800,000 ms, at least the 7,200,000
            // ms period, so the load is forced; 1 hour ago with no new articles and not in preview
            // queues directly.
            force = (System.currentTimeMillis() - refreshTime >= refreshPeriod);
            force = (force || subscribe.getNewArticleCount() > 0);
            force = force || isPreview;
            if (force) {
                emptyView.setVisibility(View.GONE);                
                loadData(false, null, true);                   
            } else {
                requestData(901, null, url, null, pull, true);            
            }
        } else {
            requestData(901, null, url, null, pull, true);            
        }
    }

    /**
     * Switches the footer to its downloading state and hides the retry part if it is shown.
     */
    final void showFootLoading() {
        footProgressLayout.setVisibility(View.VISIBLE);
        footProgress.setVisibility(View.VISIBLE);
        footText.setText(R.string.article_downloading);
        if (footNetLayout != null) {
            if (footNetLayout.getVisibility() != View.GONE) {
                footNetLayout.setVisibility(View.GONE);
            }
        }
        EventTracker.trackSlLoadMore();
    }

    /**
     * The retry part of the footer is shown only after a failed request, by onRequestFailed.
     */
    private void setFootNetVisible(boolean show) {
        if (show) {
            footNetLayout.setVisibility(View.VISIBLE);
        } else {
            footNetLayout.setVisibility(View.GONE);
        }
    }

    private void showLoadingState() {
        if (NetworkUtils.isAvailable() && optionsMenu != null) {
            optionsMenu.getItem(2).setEnabled(false);
        }
        showFootLoading();
    }

    /**
     * Re-enables menu item 2 when the network is up, and shows the footer loading state while the
     * list has no SubsListAdapter.
     */
    final void refreshMenuState() {
        if (NetworkUtils.isAvailable() && optionsMenu != null) {
            optionsMenu.getItem(2).setIcon(R.drawable.mx_subsource_bottom_bar_refresh_bg);
            optionsMenu.getItem(2).setEnabled(true);
        }
        if (!isContentAdapterSet()) {
            showFootLoading();
        }
    }

    /**
     * True when either list's adapter is a HeaderViewListAdapter wrapping a SubsListAdapter; the
     * list wraps it because findViews added the footer before any adapter was set.
     */
    final boolean isContentAdapterSet() {
        boolean isSet = false;
        if (subListView != null) {
            ListAdapter listAdapter = subListView.getAdapter();
            if (listAdapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter hla = (HeaderViewListAdapter) listAdapter;
                if ((hla.getWrappedAdapter() != null)
                        && (hla.getWrappedAdapter() instanceof SubsListAdapter)) {
                    isSet = true;
                }
            }
        }
        if (listView != null) {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter hla = (HeaderViewListAdapter) listAdapter;
                if ((hla.getWrappedAdapter() != null)
                        && (hla.getWrappedAdapter() instanceof SubsListAdapter)) {
                    isSet = true;
                }
            }
        }
        return isSet;
    }

    /**
     * Ignored with a toast while a request is loading. For formats other than 512, 2048, 20480 and
     * 36864 the clicked row is turned back into an item index by subtracting the list's header
     * views and one for a specialBanner section. Example: row 5, one header view and a banner give
     * item 3.
     */
    void openArticle(int position) {

        if (loading) {
            ToastUtils.showToastWithGravity(this, R.string.waiting_load_toast_text, Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }
        // Set before the article screen starts, so the next onResume requeries the cursor once.
        requeryPending = true;
        switch (subscribe.getEntryStatus_Format()) {
            case 512:
            case 2048:
            case 20480:
            case 36864:
                break;
            default:
                ListAdapter listAdapter = null;
                if (subListView != null) {
                    listAdapter = subListView.getAdapter();
                }
                if (listView != null) {
                    listAdapter = listView.getAdapter();
                }

                if (listAdapter instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter hla = (HeaderViewListAdapter) listAdapter;
                    position = position - hla.getHeadersCount();
                }
                if (adapter != null && adapter.hasAdapter("specialBanner")) {
                    position--;
                }
                break;
        }

        Article article = (Article) adapter.setAdapterActive("list", 0).getItem(position);
        if (article != null) {

            if (article.isOffline()) {
                EventTracker.trackOffArticleClick();
            }

            // Ad items go to the category router instead of an article screen, with the item's
            // one-based position tracked.
            if (article.isAD()) {
                EventTracker.trackAdSourceListText(position + 1, article.getAdItem().getMainTitle(), true);

                CategoryRouter.handleCategoryClick(this, new SubCenterCategory(article.getAdItem()));
            } else {

                // A saved last-article position applies only when the same article is opened
                // again; any other article starts from its beginning.
                if (!article.getId().equals(lastArticleId)) {
                    lastArticleId = null;
                    lastArticlePos = -1;
                }
                int style = subscribe.getEntryStatus_Format();
                // 这些样式的文章按专题或从首篇打开
                if (style != 256 && style != 28672 && style != 20480 && style != 12288 && style != 16384) {
                    // The index passed to the article screen drops one for a header section and,
                    // for formats 512, 2048 and 36864, one more for a banner. Example: position 4
                    // with both sections and format 2048 gives 2.
                    if (adapter.hasAdapter("header")) {
                        position--;
                    }
                    int index = adapter.hasAdapter("specialBanner")
                            && (style == 512 || style == 2048 || style == 36864) ? position - 1 : position;
                    ArticleContentActivity.start(this, nextUrl, index, subscribe, template,
                            article.getId(), lastArticleId, lastArticlePos);
                    ActionTracker.logShareResult(getLogName(), subscribe.getTitle(),
                            subscribe.getEntryState());
                } else if (article.isSpecialTopic()) {
                    // The topic's subscription inherits this list's offline flag before opening,
                    // so an offline list opens its topics offline too.
                    Subscribe subscribe = article.getSpecialTopic();
                    subscribe.setFromOffline(this.subscribe.isFromOffline());
                    BookShelfHelper.openSubscribe(SubsSourceActivity.this, subscribe);

                    ServiceFacade.getInstance().sendArticleSubscribe(article, this.subscribe);
                } else {
                    // The remaining formats open the article screen at index 0 with this article's
                    // id.
                    ArticleContentActivity.start(this, nextUrl, 0, subscribe, template,
                            article.getId(), lastArticleId, lastArticlePos);
                }
            }
        }
    }

    /**
     * Does nothing until optionsMenu is set; then an absent or empty adapter shows the empty view
     * and hides the footer's retry and progress parts.
     */
    ContentObserver cursorObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (optionsMenu != null) {
                if (adapter == null || adapter.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    setFootNetVisible(false);
                    footProgressLayout.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openArticle(position);
        }
    };

    /**
     * Last alpha applied to the top bar; onScroll calls updateHeaderAlpha only when the new value
     * differs.
     */
    private float headerAlpha = 0f;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // 列表头部滑出时渐显顶栏
            if (subListView != null && listHeaderView != null && headerTitleLayout != null) {
                float alpha = 1.0f;
                // Alpha is the header's scrolled-out distance over this range. Example: header
                // 600, title bar 120, extra 80 gives range 400; header top at -200 gives 0.5. Past
                // row 0, or with a range of 0 or less, alpha is 1.
                int range = listHeaderView.getHeight() - headerTitleLayout.getHeight() - scrollExtraValue;
                if (firstVisibleItem == 0 && range > 0) {
                    alpha = Math.min(1.0f, Math.max(0.0f, -listHeaderView.getTop() / (float) range));
                }
                if (alpha != headerAlpha) {
                    updateHeaderAlpha(alpha);
                }
            }

            // No paging while loading, before the adapter exists or when there is no next page.
            if (loading || adapter == null || TextUtils.isEmpty(nextUrl)) {
                return;
            }

            // Example: first visible 10, 8 visible, 18 total means the last row is shown, so
            // loadMore runs; it applies its own 1500 ms and state checks.
            if ((visibleItemCount != 0) && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                loadMore();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /** 根据透明度切换顶栏图标并设置顶栏背景透明度 */
    private void updateHeaderAlpha(float alpha) {
        if (subListView != null) {
            if (alpha == 1.0f) {
                centerSubTitle.setVisibility(View.VISIBLE);
                centerSubTitle.setText(subscribe.getTitle());
                deleteSubIcon.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                        R.drawable.article_list_topbar_icon_add_roll_cancel));
                backButton.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                        R.drawable.article_list_topbar_icon_back_roll));
                // The icons fade in only on the step from below 1 to 1, not on each scroll event
                // at full opacity.
                if (headerAlpha < 1.0f) {
                    AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
                    animation.setDuration(180);
                    deleteSubIcon.startAnimation(animation);
                    AlphaAnimation animation2 = new AlphaAnimation(0.1f, 1.0f);
                    animation2.setDuration(180);
                    backButton.startAnimation(animation2);
                }
                if (isPreview) {
                    addIcon.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                            R.drawable.article_list_topbar_icon_add_roll));
                }

            } else {
                deleteSubIcon.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                        R.drawable.article_list_topbar_icon_add_cancel));
                backButton.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                        R.drawable.article_list_topbar_icon_back));
                if (isPreview) {
                    addIcon.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                            R.drawable.article_list_topbar_icon_add));
                }
            }
        }
        headerAlpha = alpha;
        // Example: alpha 0.5 gives opacity 127 on both the title bar and its bottom line; this
        // runs for both list kinds.
        int opacity = (int) (255 * headerAlpha);
        headerTitleLayout.getBackground().setAlpha(opacity);
        headerBottomLine.getBackground().setAlpha(opacity);
    }

    /**
     * Queues the next page. Example: last load at 10,000 ms and now 11,000 ms is 1000 ms apart,
     * under 1500, so nothing happens; it also returns when nextUrl is null or a request is
     * running.
     */
    final void loadMore() {
        if (SystemClock.elapsedRealtime() - lastLoadTime < 1500 || nextUrl == null || loading) {
            return;
        }
        loading = true;
        if (hasNewView != null) {
            hasNewView.setVisibility(View.GONE);
        }
        if (NetworkUtils.isAvailable() && optionsMenu != null) {
            optionsMenu.getItem(2).setIcon(R.drawable.mx_subsource_bottom_bar_refresh_bg);
        }
        requestData(903, null, nextUrl, null, false, false);
        showFootLoading();
        // The time is taken after queueing, so the 1500 ms window starts at this request.
        lastLoadTime = SystemClock.elapsedRealtime();
    }

    /**
     * Finds each non-group node whose feed id matches this subscription, checks all its children,
     * and shows the popup with the grouped list and those children preselected.
     */
    final void showCategorySelectionPopup() {
        if (topLayoutHelper != null && this.subscribe != null) {
            Subscribe subscribe = this.subscribe;
            Vector<GroupNode> groups = FeedViewHelper.getSubscribeViews();
            for (GroupNode group : groups) {
                if (!group.isGroup() && ((Feed) group.getGroupItem()).getId().equals(subscribe.getId())) {
                    for (GroupNode child : group.getChildNodes()) {
                        child.setChecked(true);
                    }
                    topLayoutHelper.setGroups(FeedViewHelper.buildGroupedList(groups, this.subscribe.getCategory()),
                            group.getChildNodes());
                    topLayoutHelper.showAtAnchor();
                }
            }
        }
    }

    @Override
    public void onRightFling() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_button:
                if (subListView != null) {
                    subListView.startRefresh();
                }
                if (listView != null) {
                    listView.refreshHeader();
                }

                // 正常刷新
                ActionTracker.logEvent(getLogName(), 1715, "\u53f3\u4e0a\u89d2");
                break;
            // Retry from the footer: with no adapter or an empty list the first page is requested
            // again, otherwise the page at nextUrl.
            case R.id.foot_net_btn: {
                showLoadingState();
                setFootNetVisible(false);
                loading = true;
                if (adapter == null || ((RefreshCursorAdapter) adapter.setAdapterActive("list", 0)).getCount() == 0) {
                    requestData(901, null, url, null, false, false);
                } else {
                    requestData(903, null, nextUrl, null, false, false);
                }
                break;
            }
            case R.id.back_layout: {
                finish();
                break;
            }

            case R.id.switch_batch: {
                this.resetAndReload(false);
                break;
            }

            // Opens a new subscription built from the special entry id, with that id URL-encoded
            // into the link, and closes this screen.
            case R.id.more_special: {
                if (subscribe == null) {
                    break;
                }
                Subscribe subs = new Subscribe(subscribe.getSpecialEntryId(), subscribe.getTitle());
                subs.setLink_Alernate("/news/source/index2.atom?id=" + UrlEncoder.encode(subscribe.getSpecialEntryId()));
                BookShelfHelper.openSubscribe(context, subs);
                finish();
                break;
            }
            // The add answer arrives through notifyFeedDetail and onSubscribeAdded, which matches
            // it by this id.
            case R.id.ll_subs_add: {
                EventTracker.trackDetailAddClick();
                this.addLayout.setVisibility(View.GONE);
                waitingProgress.setVisibility(View.VISIBLE);
                requestId = PrisTaskManager.getInstance().queueSubscribeWithFlag(subscribe, 9);
                requestIds.add(Integer.valueOf(requestId));

                if (NetworkUtils.isAvailable() && optionsMenu != null) {
                    optionsMenu.getItem(3).setEnabled(false);
                }
                break;
            }
            // Queues the service delete, removes the subscription from DataCenter at once, and
            // queues a default-subscribe request whose answer reaches onSubscribeDeleted.
            case R.id.ll_delete_sub: {
                EventTracker.trackDetailCancelClick();
                this.deleteLayout.setVisibility(View.GONE);
                waitingProgress.setVisibility(View.VISIBLE);
                deleteSubscribe();
                DataCenter.delete(DataCategory.Subscribe, subscribe.getId());
                requestId = PrisTaskManager.getInstance().queueDefaultSubscribe();
                requestIds.add(Integer.valueOf(requestId));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Queues service request code 37 carrying the whole subscription.
     */
    private void deleteSubscribe() {
        ResultHolder holder = new ResultHolder();
        holder.code = 37;
        holder.data = subscribe;
        PrisTaskManager.getInstance().queueServiceRequest(holder);
    }

    /**
     * Tears the adapter down as onDestroy does, removes the footer and shows the empty view, then
     * reloads from row 0. With adapter null, the next loadData builds a new one on the loader
     * thread.
     */
    private void resetAndReload(boolean isDropList) {
        if (adapter != null) {
            RefreshCursorAdapter ra = (RefreshCursorAdapter) adapter.setAdapterActive("list", 0);
            if (ra != null) {
                ra.getCursor().unregisterContentObserver(cursorObserver);
                ra.release();
                ra.changeCursor(null);
            }
            adapter.clear();
            adapter = null;
        }

        if (subListView != null) {
            subListView.removeFooterView(footView);
        }

        if (listView != null) {
            listView.removeFooterView(footView);
        }
        emptyView.setVisibility(View.VISIBLE);
        position = 0;

        reloadData(isDropList);
    }
    
    /**
     * A null subscription or any format other than 16384 refreshes through the list header, which
     * ends in reloadData with dropList; format 16384 discards the list and reloads directly.
     */
    final void reloadSubscribe(boolean dropList) {
        if (subscribe == null || subscribe.getEntryStatus_Format() != 16384) {
            pendingRefresh = dropList;
            if (subListView != null) {
                subListView.startRefresh();
            }
            if (listView != null) {
                listView.refreshHeader();
            }

        } else {
            resetAndReload(dropList);
        }
    }

    @Override
    public void onItemClick(int position, View v) {
        openArticle(position);
    }

    public void onItemActionClicked(int position, View v) {
        openArticle(position);
    }

    /**
     * Uses the cached cover when there is one, otherwise the app icon with hasBitmap false.
     * Providers 0, 1 and 4 return their helper's error text; 2 and unknown providers return null.
     * An exception is logged and the error text set so far is returned.
     */
    public String shareContent(boolean isTimeline, Subscribe subscribe, int provider, int flag) {
        final String shareText = subscribe.getSummary();
        Bitmap bitmap = loadCoverBitmap(subscribe.getSourceListCoverImage());
        boolean hasBitmap = true;

        String errorText = null;
        if (bitmap == null) {
            hasBitmap = false;
            bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
        }

        try {
            switch (provider) {
                case 0:
                    errorText = WXShareHelper.shareSubscribe(PrisApp.getInstance().getWxApi(), subscribe, shareText,
                            bitmap, hasBitmap, isTimeline);
                    break;

                case 1:
                    errorText = YXMessageHelper.shareBook(PrisApp.getInstance().getYixinApi(), subscribe, shareText,
                            bitmap, hasBitmap, flag);
                    break;

                case 4:
                    errorText = AlipayShareHelper.shareBook(PrisApp.getInstance().getAlipayApi(), subscribe, shareText,
                            bitmap, hasBitmap, isTimeline);
                    break;
                case 2:
                    QQShare.shareSubscribeToQQ(this, subscribe, shareText, isTimeline, subscribe, "Article");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return errorText;
    }

    /**
     * Looks up the cover in the cache under the digest of its URL and decodes it with 128 by 128
     * as the requested size; an empty URL or a missing entry gives null.
     */
    private Bitmap loadCoverBitmap(final String coverUrl) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(coverUrl)) {
            CacheEntry entry = CacheManager.getEntry(AuthEncoder.urlDigestHex(coverUrl), false);
            if (entry != null && entry.exists()) {
                bitmap = BitmapUtils.decodeSampledFile(entry.getFilePath(), 128, 128);
            }
        }

        return bitmap;
    }

    /**
     * A cover URL is passed only for book-status subscriptions; the rest share without one.
     */
    private void forwardSubscribe(int provider) {
        if (subscribe != null) {
            final String forwardText = ShareTextBuilder.getBookShareText(subscribe, provider);

            String coverUrl = subscribe.isBookStatus() ? subscribe.getSourceCoverImage() : null;

            PRISForwardActivity.startShareSourceSimple(context, forwardText, coverUrl, provider, subscribe, "Article");
        }
    }
    
    /**
     * Queues a service request whose data is the subscription id and whose code is the command.
     */
    public static void sendCommand(String id, int command) {
        ResultHolder holder = new ResultHolder();
        holder.data = id;
        holder.code = command;
        PrisTaskManager.getInstance().queueServiceRequest(holder);
    }

    /**
     * The share menu key is forwarded as the provider for forwardSubscribe.
     */
    ShareMenuListener pullListener = new ForwardShareListener() {
        
        @Override
        public void onForward(int key) {
            forwardSubscribe(key);
        }
    };

    /**
     * Shows the pull hint in the top bar, switching text when the pull is far enough to release.
     */
    @Override
    public void onPullStateChanged(View view, boolean releaseToClose) {
        centerHeaderTitle.setVisibility(View.VISIBLE);
        if (releaseToClose) {
            centerHeaderTitle.setText(R.string.release_to_fresh_text);
        } else {
            centerHeaderTitle.setText(R.string.pull_to_fresh_text);
        }
    }

    @Override
    public void onViewUpdating(View view) {
        centerHeaderTitle.setVisibility(View.VISIBLE);
        centerHeaderTitle.setText(R.string.list_refreshing_text);
    }

    /**
     * Hides and clears the title once the header update ends.
     */
    @Override
    public void onViewUpdateFinish(View view) {
        centerHeaderTitle.setVisibility(View.INVISIBLE);
        centerHeaderTitle.setText("");
    }

    /**
     * A short slide-down of the pull hint when the list is pulled at its top, hidden again when
     * the 200 ms animation ends; nothing happens while the title is already shown by a pull in
     * progress.
     */
    @Override
    public void onPullDownAtTop() {

        // 如果centerHeaderTitle拉出来，就不固定显示了
        if (centerHeaderTitle == null) {
            return;
        }
        if (centerHeaderTitle.getVisibility() == View.VISIBLE) {
            return;
        }

        centerHeaderTitle.setVisibility(View.VISIBLE);
        centerHeaderTitle.setText(R.string.pull_to_fresh_text);
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(200);
        centerHeaderTitle.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                centerHeaderTitle.setVisibility(View.INVISIBLE);
                centerHeaderTitle.setText("");
            }
        });

    }

    @Override
    public void showHeaderTitle() {
        if (centerHeaderTitle != null) {
            centerHeaderTitle.setVisibility(View.VISIBLE);
        }
    }

}
