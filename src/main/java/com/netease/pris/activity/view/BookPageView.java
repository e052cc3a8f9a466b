/*
 * Draws a paginated book onto a SurfaceView and turns touches, pull-down bookmarks, text
 * selections, special purchase pages, read-aloud and sharing into calls on a page factory and on
 * background task managers. The hosting activity supplies the activity, the subscription and the
 * page factory, in that order, because setBookPageFactoryImpl reads the subscription.
 * surfaceChanged then sizes the two off-screen page bitmaps and starts the asynchronous open.
 * Touch events enter through onTouch and go to selection handling, the special-page buttons, the
 * pull-down helper or the page animation. The animation calls back into prepareTurn,
 * invalidatePage and onTurnFinished, which draw into the shared bitmaps and move the factory.
 * Background work is tracked by task-id fields that hold -1 while idle; listeners registered in
 * initView receive the answers, and closeBook removes them.
 */
package com.netease.pris.activity.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.netease.Log.Logger;
import com.netease.ad.document.AdItem;
import com.netease.b.subscribe.ToastUtils;
import com.netease.settings.AppPrefs;
import com.netease.framework.PullDownHelper;
import com.netease.framework.PullDownListener;
import com.netease.framework.SkinManager;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.BaoyuePackageDetailActivity;
import com.netease.pris.activity.BookRecommendActivity;
import com.netease.pris.activity.BookRemarkActivity;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PRISActivityBookSetting;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.ReadBookFattenActivity;
import com.netease.pris.activity.UrlCallback;
import com.netease.pris.activity.WriteCommentActivity;
import com.netease.pris.activity.dialog.AdDialog;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.ListDialog;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.activity.view.pageturn.CurlPageTurn;
import com.netease.pris.activity.view.pageturn.NonePageTurn;
import com.netease.pris.activity.view.pageturn.PageAnimation;
import com.netease.pris.activity.view.pageturn.PageAnimationListener;
import com.netease.pris.activity.view.pageturn.ScrollPageTurn;
import com.netease.pris.activity.view.pageturn.ShadowPageTurn;
import com.netease.pris.activity.view.pageturn.TurnResult;
import com.netease.pris.a.AdProvider;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.apshare.ShareResultListener;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.DataReadBookFatten;
import com.netease.pris.atom.data.ReadBookFattenReport;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.catalog.ChapterParser;
import com.netease.pris.book.model.ReadTheme;
import com.netease.pris.book.model.Note;
import com.netease.pris.book.model.BookSearchResult;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.cache.BookDao;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.ChapterOrder;
import com.netease.pris.book.model.FontSize;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.SelectHandleHit;
import com.netease.pris.book.natives.NEFile;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.template.ImageUrls;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.ProtocolUrls;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppActivitiesInfo;
import com.netease.pris.stat.StatEvents;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.qqshare.QQShareCallback;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.wxapi.WXSendCallback;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.ShareCallback;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.service.task.ServiceFacade;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.protocol.AutoSubscribeResult;
import com.netease.service.sync.UploadTask;
import com.netease.service.sync.ProgressData;
import com.netease.net.cache.CacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;

@SuppressLint("NewApi")
public class BookPageView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener,
        PullDownListener, OnRemarkMenuClickListener, PageAnimationListener, SelectMenuListener {
    /**
     * Speech speed strings indexed by the settings seek-bar position 0 to 4; setSpeechSpeed falls
     * back to index 2, that is "50", for any position outside that range.
     */
    private static final String[] SPEED_VALUES = {"25", "35", "50", "65", "80"};
    /**
     * Current page-turn effect. initView, setPageAnimation and the out-of-memory fallback in
     * setViewSize replace it, and it calls back into this view through PageAnimationListener.
     */
    PageAnimation pageAnimation;
    private PullDownHelper pullDownHelper;
    /**
     * True while a text selection exists; onTouch then routes every event to the selection branch
     * instead of the gesture, page-turn and pull-down branch.
     */
    boolean selectionActive;
    /**
     * Set when a selection handle is dragged onto a page edge and the page turns; onTouch then
     * swallows events until the next ACTION_UP clears it.
     */
    private boolean selectionDragging;
    /**
     * Set during a handle drag that turned the page and left a complete selection; onTurnFinished
     * then fetches the selection rectangle and shows the select menu once the turn has ended.
     */
    private boolean selectionHandled;
    /**
     * With bookLoading, gates onTouch: events are handled only when bookReady is true and
     * bookLoading is false, otherwise onTouch returns false.
     */
    boolean bookReady;
    boolean bookLoading;
    boolean needReload;
    /**
     * Lets ACTION_MOVE events through to the page animation and the pull-down helper in onTouch;
     * while it is false only DOWN and UP events are forwarded there.
     */
    boolean forceTouchMove;
    /**
     * touchToggleDown is set when a DOWN hid the reading menu and blocks the rest of that gesture
     * from turning a page; touchToggleUp is set in the opposite case.
     */
    boolean touchToggleDown;
    boolean touchToggleUp;
    /**
     * Remembered by requestBuyPage and read by openBuyPage: when true the browser purchase page
     * always opens, with refer value 4 instead of 5.
     */
    boolean fromPurchase;
    /**
     * Central quarter-to-three-quarter region of the view, recomputed by setViewSize whenever the
     * size changes.
     */
    RectF pageRect;
    /**
     * Popups over the selection; a DOWN while a selection is active dismisses both, and
     * dismissPopups clears them as well.
     */
    private RemarkPopupWindow menuPopup;
    private RemarkPopupWindow selectPopup;
    /**
     * Screen rectangles that anchor the selection popup and menu, the mark edit bubble and the
     * note bubble.
     */
    Rect selectRect;
    Rect markRect;
    Rect noteRect;
    /**
     * Bubble dialogs built by showMarkEditDialog and showNoteDialog; dismissPopups dismisses them
     * when present.
     */
    Dialog markEditDialog;
    Dialog noteDialog;
    int shareTaskId;
    private PaintFlagsDrawFilter drawFilter;
    MessageDialog progressDialog;
    /**
     * Server-side reading position that isProgressChanged compares with readProgress;
     * progressChangeAf is a second form of a position that carries only a chapter id.
     */
    BookLayout progressChange;
    ProgressData progressChangeAf;
    /**
     * When set by setPageAd, setTheme keeps this ad image as the bookmark drawable instead of
     * replacing it with the skin icon.
     */
    private Drawable pageAdDrawable;
    AdItem pageAdItem;
    /**
     * Local reading position, built lazily from the stored book record by ensureReadProgress.
     */
    BookLayout readProgress;
    Subscribe subscribe;
    /**
     * Back colour and back drawable of the current theme, kept so that setPageAnimation can hand
     * them to a newly built curl animation.
     */
    private int pageColor;
    private Drawable pageBgDrawable;
    /**
     * Layout and drawing engine for the pages; every navigation, drawing, selection, bookmark and
     * special-page query in this view goes through it.
     */
    com.netease.pris.book.manager.BookPageView pageFactory;
    private View progressView;
    private Dialog downloadDialog;
    BookImageClickListener imageClickListener;
    /**
     * Optional theme parsed from a JSON file by loadCurrentStyle; while it is null, text colours
     * and font sizes come from the app's resources only.
     */
    private ReadTheme displayStyle;
    ReadBookActivity readActivity;
    /**
     * Ids of the tasks queued through dispatchTaskRequest, in queue order.
     */
    LinkedList<Integer> requestIds;
    LoadingDialog speechTipDialog;
    int subscribeIndex;
    String pendingShareText;
    int shareIndex;
    /**
     * System touch slop in pixels; the first downward move of a gesture must exceed it before a
     * pull-down starts.
     */
    private int touchSlop;
    /**
     * Chapter id stored by setSpeechInfo together with pendingBookInfo when a chapter is
     * subscribed directly instead of through the browser.
     */
    String speechLastPath;
    SpeechSynthesizer speechSynthesizer;
    int speakIndexA;
    int speakIndexB;
    /**
     * Set by beginPageTurn and cleared at the end of onTurnFinished, so it is true only while a
     * turn started from code is running.
     */
    boolean turnInProgress;
    boolean speechFlag;
    /**
     * Read-aloud flag: startSpeech and speakCurrent set it, closeSpeech clears it, and
     * saveProgress writes it into the stored book record.
     */
    private boolean speechMode;
    boolean speechEngineInit;
    /**
     * Both flags are cleared whenever speaking restarts; onResumeTasks asks the activity to
     * restart speech when either one is set.
     */
    boolean speechRestartNeeded;
    boolean speechRestartAfterAd;
    /**
     * Last ';'-separated speaker list read from the synthesizer, kept so getSpeechSpeakers can
     * still answer after the synthesizer is destroyed.
     */
    private String localSpeakers;
    public ChapterOrder pendingBookInfo;
    /**
     * True when the guest ad of type 44 was found; getBuyPageAds then skips loading the whole-page
     * ad of type 42.
     */
    boolean hasAnonymousAd;
    /**
     * Share panel entries built by getLimitList; surfaceDestroyed clears it.
     */
    LinkedList<Integer> limitList;
    SharePanel shareMenu;
    /**
     * Size the page bitmaps, the animation and the factory were built for; zero until the first
     * surfaceChanged arrives.
     */
    private int viewWidth;
    private int viewHeight;
    private GestureDetector gestureDetector;
    private SurfaceHolder surfaceHolder;
    /**
     * Two off-screen RGB_565 page images of view size, one for the current page and one for the
     * page being turned to; their canvases draw through drawFilter.
     */
    private Bitmap curPageBitmap;
    private Bitmap nextPageBitmap;
    private Canvas curPageCanvas;
    private Canvas nextPageCanvas;
    LoadingDialog loadingDialog;
    /**
     * Kind of pageAnimation: 0 none, 1 curl, 2 scroll, 3 shadow, as assigned in initView and
     * setPageAnimation; these codes differ from the settings values that select them.
     */
    private int pageAnimationType;
    /**
     * True once the quick popup was shown by showSelectPopup; a DOWN on the selection then cancels
     * it instead of keeping it. showSelectMenu and the edit item reset it.
     */
    private boolean selectMenuShown = false;
    /**
     * Combined with bookLoading by isReady and dismissPopups.
     */
    boolean readyFlag = false;
    /**
     * Ids of background tasks, -1 while none is pending; the cancel helpers check for -1 before
     * cancelling and put -1 back afterwards.
     */
    int canBuyTaskId = -1;
    int markCommentTaskId = -1;
    /**
     * Limits getBookProgressFromServer to one request; refreshBook clears it so the next open asks
     * again.
     */
    private boolean progressRequested = false;
    int progressTaskId = -1;
    int tagMarkTaskId = -1;
    int bookTagTaskId = -1;
    int addMarkTaskId = -1;
    int subscribeTaskId = -1;
    int shareGroupTaskId = -1;
    int preloadTaskId = -1;
    int previewTaskId = -1;
    int chapterDetailTaskId = -1;
    int correctionTaskId = -1;
    int removeMarkTaskId = -1;
    int noteTaskId = -1;
    int shareTimeoutTaskId = -1;
    int imageShareTaskId = -1;
    int introduceTaskId = -1;
    int vflyNoteTaskId = -1;
    public int vipTaskId = -1;
    /**
     * Checked by onTurnFinished at the end of a book, by canPreload and by loadChapterInfo before
     * chapters are preloaded.
     */
    boolean preloadReady = false;
    /**
     * Ids of the tasks queued by addMenuTask, cancelled together by removeMenuTasks.
     */
    Vector<Integer> menuTaskIds = new Vector<>();
    boolean paused = false;
    /**
     * Deferred work consumed by onResumeTasks: the progress-jump dialog and, for pendingRefresh, a
     * chapter refresh after returning from the recharge page.
     */
    boolean pendingProgressDialog = false;
    private boolean pendingRefresh = false;
    /**
     * Plain flags exposed through the setNeed and need accessors further down; this class only
     * stores them.
     */
    private boolean pendingAutoBuy = false;
    boolean pendingFollowUpdate = false;
    private boolean pendingDownloadAll = false;
    boolean pendingLoginAction = false;
    /**
     * Snapshot of readActivity.isPullDownTracking taken when a pull-down starts; decides whether
     * pull-down progress and results are reported to the activity.
     */
    private boolean pullDownTracking = false;
    /**
     * Chapter ids queued by addChapterDownload, kept in step with their task ids in
     * autoSubscribeTaskIds.
     */
    Vector<String> autoSubscribeIds = new Vector<>();
    Vector<Integer> autoSubscribeTaskIds = new Vector<>();
    /**
     * Chapter ids queued by addDownloadTask, kept in step with their task ids;
     * refreshCurrentChapter checks it so each chapter is queued at most once.
     */
    Vector<String> pendingDownloadIds = new Vector<>();
    Vector<Integer> pendingDownloadTaskIds = new Vector<>();
    /**
     * Table-of-contents index at the last loadChapterInfo that acted; starting at -1 makes the
     * first call count as a change.
     */
    private int lastChapterIndex = -1;
    /**
     * Price shown on the buy page, -1 until known; refreshCurrentChapter requests it while it is
     * -1.
     */
    int specialPrice = -1;
    /**
     * Position of the last forwarded ACTION_DOWN, used to measure the first move of the gesture.
     */
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    /**
     * True until the first forwarded MOVE of a gesture; only that first move may start a vertical
     * pull-down.
     */
    private boolean touchFirstMove = true;
    /**
     * Set when the gesture became a pull-down; later moves and the UP then go to pullDownHelper.
     * onPullDownFinish clears it.
     */
    private boolean isVerticalDrag = false;
    /**
     * Set by getBuyPageAds while a free-read period is valid; on a buy page refreshCurrentChapter
     * shows the free-end ad once that period is found missing or expired, then clears it.
     */
    private boolean freeEndPending = false;
    public int speechTaskId = -1;
    public int bookFavTaskId = -1;
    private int fattenReportId = -1;
    /**
     * Chapter id last seen by refreshCurrentChapter; openBook resets it to an empty string so the
     * first chapter shown counts as new.
     */
    private String lastChapterId = "";
    int loadedTaskId = -1;
    /**
     * Makes onResumeTasks skip its reload task on the first call after openBook and run it on
     * later calls.
     */
    private boolean hasLoadedOnce = false;
    /**
     * Handler bound to the creating thread, used for the share timeout and the delayed runnable
     * after opening the next book.
     */
    final Handler uiHandler = new Handler();
    /**
     * Callback objects registered with the task managers and share entry points in initView and
     * removed again in closeBook.
     */
    ProcessListener offlineListener = new BookPageView$27(this);
    UrlCallback readBookListener = new BookPageView$28(this);
    /**
     * Reset to -1 by stopSpeech and closeSpeech.
     */
    int speakPosA = -1;
    int speakPosB = -1;
    /**
     * Cleared when the end-of-book message is spoken so onTurnFinished does not resume reading;
     * onTurnFinished sets it back to true after every turn.
     */
    boolean autoReadNext = true;
    private SynthesizerListener speechListener = new BookPageView$5(this);
    ResultHandler syncListener = new BookPageView$6(this);
    private GestureDetector.SimpleOnGestureListener gestureListener = new BookPageView$11(this);
    /**
     * Makes showSubscribeTip show its loading dialog only the first time.
     */
    boolean tipShown = false;
    WXSendCallback weixinListener = new BookPageView$14(this);
    ShareResultListener apShareListener = new BookPageView$15(this);
    ShareCallback yxListener = new BookPageView$16(this);
    private QQShareCallback shareListener = new BookPageView$17(this);
    SocialResponseHandler socialListener = new BookPageView$19(this);
    /**
     * Ads whose images are still loading, keyed by ad type: 42 from getWholePageAD, 44 from
     * getAnonymousLoginADItem, 45 from getFreeEndADItem.
     */
    HashMap<Integer, AdItem> adItemsById = new HashMap<>();
    /**
     * Maps the StringBuilder handle passed to ImageLoader to its ad type; StringBuilder does not
     * override equals or hashCode, so a lookup matches only the very same instance.
     */
    HashMap<StringBuilder, Integer> adBuilderToId = new HashMap<>();
    /**
     * Ads whose bitmap has already been handed to the page factory, keyed by ad type;
     * refreshCurrentChapter and showFreeEndAd read it to record impressions.
     */
    HashMap<Integer, AdItem> adItemsShown = new HashMap<>();
    ImageCallback imageLoadListener = new BookPageView$22(this);
    Runnable pendingRunnable = new BookPageView$24(this);
    /**
     * Posted 20 seconds after a text share request by startSocialShare.
     */
    Runnable shareTimeoutRunnable = new BookPageView$25(this);
    /**
     * Context from the constructor, used for resources, preferences, dialogs and activity
     * launches.
     */
    Context context;

    /**
     * Static forwarder to the private dispatchTaskRequest so code outside this class can reach it;
     * every access method below forwards to one private method in the same way and adds no logic.
     */
    static int access$9100(BookPageView view, int op, Object arg1, Object arg2, Object arg3) {
        return view.dispatchTaskRequest(op, arg1, arg2, arg3);
    }

    static String access$10100(BookPageView view, AutoSubscribeResult result) {
        return view.getAutoSubscribeMessage(result);
    }

    static String access$10200(BookPageView view, boolean timeline, String text, int platform, int scene,
            String imagePath) {
        return view.shareByPlatform(timeline, text, platform, scene, imagePath);
    }

    static void access$10300(BookPageView view, int startIndex, int maxCount) {
        view.preloadChapters(startIndex, maxCount);
    }

    static void access$10400(BookPageView view, int requestId, String bookId, int resultFlag, String extra) {
        view.showSubscribeTip(requestId, bookId, resultFlag, extra);
    }

    static void access$10500(BookPageView view, int index, String shareText, boolean isSpeech) {
        view.forwardToPrisActivity(index, shareText, isSpeech);
    }

    static void access$10600(BookPageView view, String bcid, String pageContent, String type, String reasonIds,
            String path) {
        view.correctChapter(bcid, pageContent, type, reasonIds, path);
    }

    static void access$10700(BookPageView view, String text, boolean allowInterval) {
        view.speakText(text, allowInterval);
    }

    static boolean access$10800(BookPageView view, String cid) {
        return view.addChapterDownload(cid);
    }

    static void access$15500(BookPageView view, String image) {
        view.shareToWeixin(image);
    }

    static void access$15900(BookPageView view, String text) {
        view.shareYoudao(text);
    }

    static void access$16200(BookPageView view, String text) {
        view.shareEvernote(text);
    }

    static void access$17000(BookPageView view, boolean alwaysPreload) {
        view.loadChapterInfo(alwaysPreload);
    }

    static void access$17500(BookPageView view, boolean allowInterval) {
        view.speakCurrent(allowInterval);
    }

    /**
     * Every constructor keeps the context and runs initView, so listeners, the gesture detector
     * and the animation exist before any surface callback.
     */
    public BookPageView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BookPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BookPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Must be called before touches, pull-downs or speech callbacks arrive, since those paths call
     * readActivity directly.
     */
    public void setActivity(ReadBookActivity activity) {
        readActivity = activity;
    }

    /**
     * Pushes fixed dimensions, colours and paddings into the factory, then the saved font size and
     * theme. subscribe must already be set because its perfect-book flag chooses the padding set.
     */
    public void setBookPageFactoryImpl(com.netease.pris.book.manager.BookPageView factory) {
        this.pageFactory = factory;
        this.pageFactory.setAutoBuyChecked(AppPrefs.isAutoBuyChecked());
        this.pageFactory.setUnderlineHeight(context.getResources().getDimension(R.dimen.book_tag_underline_height));
        this.pageFactory.setStatusTextSize(context.getResources().getDimension(R.dimen.book_status_textsize));
        this.pageFactory.isAboveLine(context.getResources()
                .getDimension(R.dimen.book_pageview_chapter_first_page_toppadding));
        this.pageFactory.setImageFrameWidth(context.getResources().getDimension(R.dimen.book_perfect_normal_image_frame_width));
        this.pageFactory.setTitlePagePadding(context.getResources().getDimension(R.dimen.book_title_page_left_padding),
                context.getResources().getDimension(R.dimen.book_title_page_right_padding),
                context.getResources().getDimension(R.dimen.book_title_page_top_padding),
                context.getResources().getDimension(R.dimen.book_title_page_bottom_padding));
        this.pageFactory.setTitlePageLineGap(context.getResources().getDimension(R.dimen.book_title_page_line_gap));
        this.pageFactory.setTitleDottedLineGap(context.getResources().getDimension(R.dimen.book_title_and_dotted_line_gap));
        this.pageFactory.setCommentLinkTextSize(context.getResources().getDimension(R.dimen.book_comment_link_textsize));
        // Perfect books use their own four paddings; all other books share the standard ones.
        if (subscribe.isBookPerfect()) {
            this.pageFactory.setLeftPadding(context.getResources().getDimension(R.dimen.book_pageview_perfect_leftpadding));
            this.pageFactory.setRightPadding(context.getResources().getDimension(R.dimen.book_pageview_perfect_rightpadding));
            this.pageFactory.setTopPadding(context.getResources().getDimension(R.dimen.book_pageview_perfect_toppadding));
            this.pageFactory.setBottomPadding(context.getResources().getDimension(R.dimen.book_pageview_perfect_bottompadding));
        } else {
            this.pageFactory.setLeftPadding(context.getResources().getDimension(R.dimen.book_pageview_leftpadding));
            this.pageFactory.setRightPadding(context.getResources().getDimension(R.dimen.book_pageview_rightpadding));
            this.pageFactory.setTopPadding(context.getResources().getDimension(R.dimen.book_pageview_toppadding));
            this.pageFactory.setBottomPadding(context.getResources().getDimension(R.dimen.book_pageview_bottompadding));
        }
        // viewWidth and viewHeight are still zero before the first surfaceChanged; setViewSize
        // pushes the real size again later.
        this.pageFactory.setViewSize(viewWidth, viewHeight);
        this.pageFactory.setCommentLinkText(context.getString(R.string.more_book_comment) + ">");
        this.pageFactory.setCommentLinkColors(context.getResources().getColor(R.color.book_comment_link_text_color),
                context.getResources().getColor(R.color.book_comment_link_text_color_black));
        // Sizes come before colours: applyFontSize sets text sizes and spacing, setTheme only
        // colours and drawables; night mode overrides the saved background with theme -1.
        applyFontSize(PRISActivityBookSetting.getFontSize(context));
        if (PRISActivitySetting.isNightMode(context)) {
            setTheme(-1);
        } else {
            setTheme(PRISActivityBookSetting.getBackground(context));
        }
    }

    /**
     * Builds gesture detection, registers for surface callbacks, loads the optional theme file,
     * registers the listeners and creates the page animation chosen in settings. Animations start
     * at size zero and setViewSize resizes them.
     */
    private void initView() {
        viewWidth = 0;
        viewHeight = 0;
        gestureDetector = new GestureDetector(context, gestureListener);
        setOnTouchListener(this);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        curPageBitmap = null;
        nextPageBitmap = null;
        pageRect = new RectF();
        loadCurrentStyle();
        // Clears no flags and sets flags 3, that is Paint.ANTI_ALIAS_FLAG and
        // Paint.FILTER_BITMAP_FLAG, on every paint drawn through the page canvases.
        drawFilter = new PaintFlagsDrawFilter(0, 3);
        bookReady = false;
        bookLoading = false;
        requestIds = new LinkedList<>();
        // Each registration here is undone in closeBook; skipping closeBook would leave this view
        // reachable from the managers.
        PrisTaskManager.getInstance().addListener(syncListener);
        PrisTaskManager.getInstance().addOfflineCallback(offlineListener);
        SocialTaskManager.getInstance().registerObserver(socialListener);
        WXEntryActivity.registerCallback(weixinListener);
        YXEntryActivity.addListener(yxListener);
        ShareEntryActivity.addListener(apShareListener);
        // Settings value to animation: 0 builds none (type 0), 1 scroll (type 2), 2 shadow (type
        // 3), 3 curl (type 1).
        switch (PRISActivityBookSetting.getTurnPageMode(context)) {
            case 0:
                // The guard reuses an animation of the matching type; on a fresh view
                // pageAnimation is still null, so one is built.
                if (pageAnimationType != 0 || pageAnimation == null) {
                    pageAnimation = new NonePageTurn(context, viewWidth, viewHeight);
                    pageAnimation.setListener(this);
                }
                pageAnimationType = 0;
                break;
            case 1:
                if (pageAnimationType != 2 || pageAnimation == null) {
                    pageAnimation = new ScrollPageTurn(context, viewWidth, viewHeight);
                    pageAnimation.setListener(this);
                }
                pageAnimationType = 2;
                break;
            case 2:
                if (pageAnimationType != 3 || pageAnimation == null) {
                    pageAnimation = new ShadowPageTurn(context, viewWidth, viewHeight);
                    pageAnimation.setListener(this);
                }
                pageAnimationType = 3;
                break;
            case 3:
                if (pageAnimationType != 1 || pageAnimation == null) {
                    pageAnimation = new CurlPageTurn(context, viewWidth, viewHeight);
                    pageAnimation.setListener(this);
                }
                pageAnimationType = 1;
                break;
            default:
                break;
        }
        pullDownHelper = new PullDownHelper(context);
        pullDownHelper.setListener(this);
        // Read once here; onTouch compares the first vertical move against it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Builds readProgress once from the stored record for this user and book. With no record it
     * starts at page 0 with zero length and zero scale; otherwise it copies text, pages and length
     * and asks the factory to compute the scale. Later calls leave the object unchanged.
     */
    final void ensureReadProgress() {
        if (readProgress == null) {
            readProgress = new BookLayout();
            BookLayout oldProgress = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(),
                    subscribe.getId());
            if (oldProgress == null) {
                readProgress.startPage = 0;
                readProgress.endPage = 0;
                readProgress.pageIndex = 0;
                readProgress.totalLength = 0L;
                readProgress.scale = 0.0F;
            } else {
                readProgress.text = oldProgress.text;
                readProgress.startPage = oldProgress.startPage;
                readProgress.endPage = oldProgress.endPage;
                readProgress.pageIndex = oldProgress.pageIndex;
                readProgress.totalLength = oldProgress.totalLength;
                readProgress.scale = pageFactory.computeProgress(oldProgress);
            }
        }
    }

    /**
     * Stops and detaches the old animation before building the new one, so it no longer draws or
     * calls back into this view. Argument 0 builds none, 2 shadow and 3 curl; pageAnimationType
     * stores its own codes 0, 3 and 1 for them.
     */
    public void setPageAnimation(int animationType) {
        if (pageAnimation != null) {
            pageAnimation.stopAnimation();
            pageAnimation.setListener((PageAnimationListener) null);
        }
        pageAnimation = null;
        switch (animationType) {
            case 0:
                pageAnimation = new NonePageTurn(context, viewWidth, viewHeight);
                pageAnimation.setListener(this);
                // Leaving curl (type 1) runs setViewSize with the view's current size, which does
                // work only when that size differs from viewWidth and viewHeight.
                if (pageAnimationType == 1) {
                    setViewSize(getWidth(), getHeight());
                }
                pageAnimationType = 0;
                break;
            case 2:
                pageAnimation = new ShadowPageTurn(context, viewWidth, viewHeight);
                pageAnimation.setListener(this);
                if (pageAnimationType == 1) {
                    setViewSize(getWidth(), getHeight());
                }
                pageAnimationType = 3;
                break;
            case 3:
                // Curl draws the back of the page, so it receives the theme colour and drawable
                // that setTheme saved in pageColor and pageBgDrawable.
                pageAnimation = new CurlPageTurn(context, viewWidth, viewHeight);
                pageAnimation.setListener(this);
                pageAnimation.setSize(viewWidth, viewHeight);
                pageAnimation.setBackColor(pageColor);
                pageAnimation.setBackDrawable(pageBgDrawable);
                pageAnimationType = 1;
                setViewSize(getWidth(), getHeight());
                break;
            default:
                break;
        }
        // Redraws at once so the current page is shown with the new effect.
        renderPage();
    }

    public void setLeftRightAllNextPageClick(boolean enable) {
        if (pageAnimation != null) {
            pageAnimation.setLeftRightAllNextPageClick(enable);
        }
    }

    public void setOnClickBookImageListener(BookImageClickListener listener) {
        imageClickListener = listener;
    }

    public void setBookComment(int count) {
        readActivity.setCommentCount(count);
    }

    public void setSubscribe(Subscribe subscribe) {
        this.subscribe = subscribe;
    }

    /**
     * Returns true only when the size changed and both page bitmaps were created; an unchanged
     * size returns false and keeps the existing bitmaps. On a change it resizes the factory,
     * reapplies the font size, recomputes pageRect, stops and resizes the animation, sets the
     * pull-down width, and reallocates the bitmaps.
     */
    private boolean setViewSize(int width, int height) {
        boolean result = false;
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            pageFactory.setViewSize(viewWidth, viewHeight);
            applyFontSize(PRISActivityBookSetting.getFontSize(context));
            // Example: for 1080 by 1920 this gives the rectangle (270, 384, 810, 1536).
            pageRect.set(viewWidth / 4, viewHeight / 5, viewWidth * 3 / 4, viewHeight * 4 / 5);
            pageAnimation.stopAnimation();
            pageAnimation.setSize(width, height);
            pullDownHelper.setWidth(width);
            // The old pair is recycled and a collection requested before allocating, so the old
            // bitmaps are not held next to the new ones.
            recycleBitmaps();
            System.gc();
            // retry a few times when the page bitmaps can't be allocated
            int count = 0;
            // Up to five rounds; a bitmap created in an earlier round is kept, so a round that
            // fails only on the second bitmap retries just that one after a 100 ms pause.
            while (count < 5) {
                count++;
                if (curPageBitmap == null) {
                    try {
                        curPageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
                    } catch (OutOfMemoryError e) {
                        Logger.error("BookPageView", "new mCurPageBitmap fail = " + e.getMessage());
                        System.gc();
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        continue;
                    }
                }
                if (nextPageBitmap == null) {
                    try {
                        nextPageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
                    } catch (OutOfMemoryError e) {
                        Logger.error("BookPageView", "new mNextPageBitmap fail = " + e.getMessage());
                        System.gc();
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        continue;
                    }
                }
                // Canvases are rebuilt on the new bitmaps and given the shared draw filter before
                // reporting success.
                if (curPageBitmap != null && nextPageBitmap != null) {
                    curPageCanvas = new Canvas(curPageBitmap);
                    curPageCanvas.setDrawFilter(drawFilter);
                    nextPageCanvas = new Canvas(nextPageBitmap);
                    nextPageCanvas.setDrawFilter(drawFilter);
                    return true;
                }
            }
            // After five failed rounds both bitmaps are freed and the view switches to the
            // no-animation turn; the method returns false.
            recycleBitmaps();
            if (!(pageAnimation instanceof NonePageTurn)) {
                pageAnimation = new NonePageTurn(context, viewWidth, viewHeight);
                pageAnimation.setListener(this);
            }
            return result;
        }
        return result;
    }

    /**
     * Each field is nulled after recycling so later null checks and the allocation loop in
     * setViewSize treat the bitmap as absent.
     */
    private void recycleBitmaps() {
        if (curPageBitmap != null) {
            curPageBitmap.recycle();
            curPageBitmap = null;
        }
        if (nextPageBitmap != null) {
            nextPageBitmap.recycle();
            nextPageBitmap = null;
        }
    }

    /**
     * Reopens the current book: resets per-open state, reloads the subscription from the database
     * and hands it to BookSession and the activity, stops the animation, releases the factory,
     * saves progress and starts the background open task. bookLoading is set true here, which
     * blocks onTouch and makes dismissPopups return true while it stays set.
     */
    public void openBook() {
        lastChapterId = "";
        hasLoadedOnce = false;
        bookLoading = true;
        needReload = true;
        subscribe = SubscribeDbManager.findSubscribe(context, ServiceFacade.getInstance().getUserName(), subscribe);
        BookSession.applySubscribe(subscribe);
        readActivity.setSubscribe(subscribe);
        if (BookSession.getInstance().isSingleChapter()) {
        }
        pageAnimation.stopAnimation();
        pageFactory.release();
        saveProgress();
        // From API 11 the task runs on the thread pool executor, so it does not wait behind other
        // AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new BookPageOpenTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            new BookPageOpenTask(this).execute(new Void[0]);
        }
    }

    /**
     * Clears progressRequested so getBookProgressFromServer may ask the server again for the
     * reopened book, then resets the activity's read state and reopens.
     */
    public void refreshBook() {
        progressRequested = false;
        readActivity.resetReadState();
        openBook();
    }

    /**
     * True only when readyFlag is set and no open is in progress.
     */
    public boolean isReady() {
        return readyFlag && !bookLoading;
    }

    /**
     * Same executor choice as openBook; surfaceChanged calls it the first time the surface has a
     * size.
     */
    public void loadBookAsync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new BookPageOpenTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            new BookPageOpenTask(this).execute(new Void[0]);
        }
    }

    /**
     * Releases the factory's layout only for single-chapter sessions; other sessions keep it.
     */
    public void refreshLayout() {
        if (BookSession.getInstance().isSingleChapter()) {
            pageFactory.release();
        }
    }

    /**
     * For single-chapter sessions it updates the stored book record with the read-aloud state
     * before saving. Speech is always shut down without a redraw, and the factory then saves its
     * own progress.
     */
    public void saveProgress() {
        if (BookSession.getInstance().isSingleChapter()) {
            String userId = ServiceFacade.getInstance().getUserName();
            BookLayout progress = BookDao.findBookRecord(context, userId, subscribe.getId());
            if (progress != null) {
                // columnCount stores the read-aloud flag, 1 while speaking and 0 otherwise;
                // columnGap and lineCount store the speech paragraph and offset so reading can
                // pick up there.
                progress.columnCount = isSpeechMode() ? 1 : 0;
                if (isSpeechMode()) {
                    progress.columnGap = pageFactory.getSpeechParagraph();
                    progress.lineCount = pageFactory.getSpeechOffset();
                    // Stored as id&&title&&chapter number, one-based: a chapter index of 4 is
                    // saved as 5. Outside speech mode the entry is set to an empty string.
                    AppPrefs.setLastSpeechBookInfo(userId, subscribe.getId() + "&&" + subscribe.getTitle() + "&&"
                            + (pageFactory.getCurrentTocChapterIndex() + 1));
                } else {
                    AppPrefs.setLastSpeechBookInfo(userId, "");
                }
                BookDao.updateBook(context, userId, subscribe.getId(), progress);
            }
        }
        closeSpeech(true);
        pageFactory.saveProgress();
    }

    /**
     * Counterpart of initView: stops speech and animation, frees the factory and the bitmaps,
     * cancels the tag task and removes every listener registered there.
     */
    public void closeBook() {
        closeSpeech(true);
        pageAnimation.stopAnimation();
        pageFactory.recycle();
        cancelTagTaskIfAny();
        recycleBitmaps();
        PrisTaskManager.getInstance().removeListener(syncListener);
        PrisTaskManager.getInstance().removeOfflineCallback(offlineListener);
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        WXEntryActivity.unregisterCallback(weixinListener);
        YXEntryActivity.removeListener(yxListener);
        ShareEntryActivity.removeListener(apShareListener);
    }

    /**
     * Only updates the factory; the battery level shows on the next render.
     */
    public void setBatteryPercentage(float percentage) {
        pageFactory.setBatteryLevel(percentage);
    }

    public void setShowStatusInfo(boolean visible) {
        pageFactory.setShowStatusInfo(visible);
        renderPage();
    }

    /**
     * Night mode maps to theme -1, otherwise to the saved background; changeTheme redraws.
     */
    public void setNightMode(boolean nightMode) {
        changeTheme(nightMode ? -1 : PRISActivityBookSetting.getBackground(context));
    }

    public float getPercentage() {
        return pageFactory.getProgress();
    }

    /**
     * The navigation methods share one order: stop speech, move the factory, run
     * refreshCurrentChapter for downloads, ads and special pages, redraw, then resumeSpeech, which
     * restarts reading only in speech mode.
     */
    public void setPercentage(float percentage, boolean animation) {
        stopSpeech();
        pageFactory.goToPercentage(percentage, animation);
        refreshCurrentChapter();
        renderPage();
        resumeSpeech();
    }

    /**
     * Same order as setPercentage, moving to the search hit with this block id.
     */
    public void jumpTo(int blockId) {
        stopSpeech();
        pageFactory.goToSearchResult(blockId);
        refreshCurrentChapter();
        renderPage();
        resumeSpeech();
    }

    /**
     * With an image the ad replaces the bookmark drawable and is remembered for setTheme; a null
     * image only sets the factory's bookmark drawable back to the skin icon.
     */
    public void setPageAd(Drawable adImage, AdItem adItem) {
        if (adImage != null) {
            this.pageAdDrawable = adImage;
            this.pageAdItem = adItem;
            pageFactory.setBookMarkDrawable(this.pageAdDrawable);
            pageFactory.setBookMarkAd(this.pageAdItem);
        } else {
            pageFactory.setBookMarkDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.text_ic_bookmark));
        }
    }

    public void setDrawBookMark(boolean drawMark) {
        pageFactory.setDrawBookMark(drawMark);
        renderPage();
    }

    /**
     * Theme -1 is night mode; 0 to 5 are day themes with their own back colour, and 1 to 5 also
     * their own back drawable; any other value uses theme 0's colour and the default drawable.
     * Only colours, drawables and bitmaps change, so callers must redraw, as changeTheme does.
     */
    private void setTheme(int theme) {
        int bgResId = R.drawable.book_page_bg_back;
        // An ad image from setPageAd stays as the bookmark drawable; without one the skin icon is
        // used.
        if (pageAdDrawable == null) {
            pageFactory.setBookMarkDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.text_ic_bookmark));
        }
        if (theme == -1) {
            pageFactory.setNightMode(true);
            pageFactory.setBottom(context.getResources().getColor(R.color.book_curl_theme_night_color));
            pageFactory.setStatusTextColor(context.getResources().getColor(R.color.book_status_textcolor_black));
            pageFactory.setLeftHandleDrawable(context.getResources().getDrawable(R.drawable.text_select_handle_left_black));
            pageFactory.setRightHandleDrawable(context.getResources().getDrawable(R.drawable.text_select_handle_right_black));
            pageFactory.setMarkIconDrawable(context.getResources().getDrawable(R.drawable.book_menu_ic_remarks_black));
            pageFactory.setTagIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.book_ic_tag_black));
            pageFactory.setBatteryFrameDrawable(context.getResources().getDrawable(R.drawable.textbook_ic_power_bgbg_black));
            pageFactory.setBatteryFillDrawable(context.getResources().getDrawable(R.drawable.textbook_ic_power_fgbg_black));
            pageFactory.setImageFrameColor(context.getResources().getColor(R.color.book_perfect_normal_image_frame_color_black));
            pageFactory.setSearchHighlightColor(context.getResources().getColor(R.color.book_search_highlight_color_black));
            pageFactory.setTitlePageBackgroundColor(context.getResources().getColor(R.color.book_title_page_background_color_black));
            pageFactory.setImageShadowColor(context.getResources().getColor(R.color.book_image_shadow_color_black));
            pageFactory.setWatermarkDrawable(context.getResources().getDrawable(R.drawable.migu_logo_watermark));
            // Night text and title colours come from the theme file when it loaded, else from
            // resources.
            if (displayStyle != null) {
                pageFactory.setTextColor(displayStyle.getTextNightColor());
                pageFactory.setTitleColor(displayStyle.getTitleNightColor());
            } else {
                pageFactory.setTextColor(context.getResources().getColor(R.color.book_content_textcolor_black));
                pageFactory.setTitleColor(context.getResources().getColor(R.color.book_content_title_textcolor_black));
            }
            pageFactory.setMarkColor(context.getResources().getColor(R.color.book_mark_color_black));
            pageFactory.setNoteTagColor(context.getResources().getColor(R.color.color_cfe6f8_black));
            pageFactory.setHighlightColor(context.getResources().getColor(R.color.book_highlight_color_black));
            pageFactory.setSelectedColor(context.getResources().getColor(R.color.book_selected_color_black));
            pageFactory.setNoteIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.but_dot_normal_black));
            // Colour and drawable are also kept in fields so a curl animation created later by
            // setPageAnimation receives them.
            pageColor = context.getResources().getColor(R.color.book_curl_theme_night_color);
            pageAnimation.setBackColor(pageColor);
            pageBgDrawable = context.getResources().getDrawable(R.drawable.book_bg_black_back);
            pageAnimation.setBackDrawable(pageBgDrawable);
            pullDownHelper.setWordColor(context.getResources().getColor(R.color.book_pull_down_word_color_black));
            pullDownHelper.setCloseWordColor(context.getResources().getColor(R.color.book_pull_down_close_word_color_black));
            pullDownHelper.setBackgroundColor(context.getResources().getColor(R.color.book_pull_down_background_color_black));
            pullDownHelper.setCloseBackgroundColor(context.getResources()
                    .getColor(R.color.book_pull_down_close_background_color_black));
            pullDownHelper.setBookMarkBitmaps(BitmapFactory.decodeResource(context.getResources(), R.drawable.text_ic_bookmark_black),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.bookmark_empty_black));
            pullDownHelper.setArrowBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.book_pull_down_arrow_black));
            pullDownHelper.setLogoBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_illustration_black));
            pullDownHelper.setCloseBookBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_closebook_black));
            pullDownHelper.invalidateStyle();
        } else {
            pageFactory.setNightMode(false);
            int pcolor;
            switch (theme) {
                case 0:
                    pcolor = context.getResources().getColor(R.color.book_curl_theme_0_color);
                    break;
                case 1:
                    bgResId = R.drawable.book_page_bg1_back;
                    pcolor = context.getResources().getColor(R.color.book_curl_theme_1_color);
                    break;
                case 2:
                    bgResId = R.drawable.book_page_bg2_back;
                    pcolor = context.getResources().getColor(R.color.book_curl_theme_2_color);
                    break;
                case 3:
                    bgResId = R.drawable.book_page_bg3_back;
                    pcolor = context.getResources().getColor(R.color.book_curl_theme_3_color);
                    break;
                case 4:
                    bgResId = R.drawable.book_page_bg4_back;
                    pcolor = context.getResources().getColor(R.color.book_curl_theme_4_color);
                    break;
                case 5:
                    bgResId = R.drawable.book_page_bg5_back;
                    pcolor = context.getResources().getColor(R.color.book_curl_theme_5_color);
                    break;
                default:
                    pcolor = context.getResources().getColor(R.color.book_curl_theme_0_color);
                    break;
            }
            pageFactory.setBottom(pcolor);
            pageFactory.setStatusTextColor(context.getResources().getColor(R.color.book_status_textcolor));
            pageFactory.setLeftHandleDrawable(context.getResources().getDrawable(R.drawable.text_select_handle_left));
            pageFactory.setRightHandleDrawable(context.getResources().getDrawable(R.drawable.text_select_handle_right));
            pageFactory.setMarkIconDrawable(context.getResources().getDrawable(R.drawable.book_menu_ic_remarks));
            pageFactory.setTagIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.book_ic_tag));
            pageFactory.setBatteryFrameDrawable(context.getResources().getDrawable(R.drawable.textbook_ic_power_bgbg));
            pageFactory.setBatteryFillDrawable(context.getResources().getDrawable(R.drawable.textbook_ic_power_fgbg));
            pageFactory.setImageFrameColor(context.getResources().getColor(R.color.book_perfect_normal_image_frame_color));
            pageFactory.setSearchHighlightColor(context.getResources().getColor(R.color.book_search_highlight_color));
            pageFactory.setTitlePageBackgroundColor(context.getResources().getColor(R.color.book_title_page_background_color));
            pageFactory.setImageShadowColor(context.getResources().getColor(R.color.book_image_shadow_color));
            pageFactory.setWatermarkDrawable(context.getResources().getDrawable(R.drawable.migu_logo_watermark));
            // Themes 4 and 5 force fixed text and title colours and ignore the theme file; the
            // other day themes use the theme file when it loaded.
            if (theme == 4) {
                pageFactory.setTextColor(context.getResources().getColor(R.color.book_content_white_theme_textcolor));
                pageFactory.setTitleColor(context.getResources().getColor(R.color.book_content_white_theme_textcolor));
            } else if (theme == 5) {
                pageFactory.setTextColor(context.getResources().getColor(R.color.book_content_black_theme_textcolor));
                pageFactory.setTitleColor(context.getResources().getColor(R.color.book_content_black_theme_textcolor));
            } else if (displayStyle != null) {
                pageFactory.setTextColor(displayStyle.getTextDayColor());
                pageFactory.setTitleColor(displayStyle.getTitleDayColor());
            } else {
                pageFactory.setTextColor(context.getResources().getColor(R.color.book_content_textcolor));
                pageFactory.setTitleColor(context.getResources().getColor(R.color.book_content_title_textcolor));
            }
            pageFactory.setMarkColor(context.getResources().getColor(R.color.book_mark_color));
            pageFactory.setNoteTagColor(context.getResources().getColor(R.color.color_cfe6f8));
            pageFactory.setHighlightColor(context.getResources().getColor(R.color.book_highlight_color));
            pageFactory.setSelectedColor(context.getResources().getColor(R.color.book_selected_color));
            pageFactory.setNoteIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.but_dot_normal_black));
            pageColor = pcolor;
            pageAnimation.setBackColor(pcolor);
            pageBgDrawable = context.getResources().getDrawable(bgResId);
            pageAnimation.setBackDrawable(pageBgDrawable);
            // The pull-down helper gets the matching day colours and bitmaps and then rebuilds its
            // style.
            pullDownHelper.setWordColor(context.getResources().getColor(R.color.book_pull_down_word_color));
            pullDownHelper.setCloseWordColor(context.getResources().getColor(R.color.book_pull_down_close_word_color));
            pullDownHelper.setBackgroundColor(context.getResources().getColor(R.color.book_pull_down_background_color));
            pullDownHelper.setCloseBackgroundColor(context.getResources().getColor(R.color.book_pull_down_close_background_color));
            pullDownHelper.setBookMarkBitmaps(BitmapFactory.decodeResource(context.getResources(), R.drawable.text_ic_bookmark),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.bookmark_empty));
            pullDownHelper.setArrowBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.book_pull_down_arrow));
            pullDownHelper.setLogoBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_illustration));
            pullDownHelper.setCloseBookBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_closebook));
            pullDownHelper.invalidateStyle();
        }
    }

    public void changeTheme(int theme) {
        setTheme(theme);
        renderPage();
    }

    /**
     * Relayouts and redraws only when applyFontSize reports that some size or spacing actually
     * changed.
     */
    public void changeFontSize(int fontSize) {
        if (applyFontSize(fontSize)) {
            pageFactory.relayout();
            renderPage();
        }
    }

    /**
     * Maps a size index from -4 to 7 onto named sizes: -4 to -1 huge4 to huge1, 0 huge, 1 large, 2
     * middle, 3 small, 4 to 7 small4 to small1. A matching size in the theme file wins over the
     * resource dimensions. Returns true when any factory setter reports a change; any other index
     * changes nothing and returns false.
     */
    public boolean applyFontSize(int fontSize) {
        if (displayStyle != null) {
            FontSize style;
            switch (fontSize) {
                case -4:
                    style = displayStyle.getFontSize("huge4");
                    return style != null ? applyFontStyle(style) : applyHuge4();
                case -3:
                    style = displayStyle.getFontSize("huge3");
                    return style != null ? applyFontStyle(style) : applyHuge3();
                case -2:
                    style = displayStyle.getFontSize("huge2");
                    return style != null ? applyFontStyle(style) : applyHuge2();
                case -1:
                    style = displayStyle.getFontSize("huge1");
                    return style != null ? applyFontStyle(style) : applyHuge1();
                case 0:
                    style = displayStyle.getFontSize("huge");
                    return style != null ? applyFontStyle(style) : applyHuge();
                case 1:
                    style = displayStyle.getFontSize("large");
                    return style != null ? applyFontStyle(style) : applyLarge();
                case 2:
                    style = displayStyle.getFontSize("middle");
                    return style != null ? applyFontStyle(style) : applyMiddle();
                case 3:
                    style = displayStyle.getFontSize("small");
                    return style != null ? applyFontStyle(style) : applySmall();
                case 4:
                    style = displayStyle.getFontSize("small4");
                    return style != null ? applyFontStyle(style) : applySmall4();
                case 5:
                    style = displayStyle.getFontSize("small3");
                    return style != null ? applyFontStyle(style) : applySmall3();
                case 6:
                    style = displayStyle.getFontSize("small2");
                    return style != null ? applyFontStyle(style) : applySmall2();
                case 7:
                    style = displayStyle.getFontSize("small1");
                    return style != null ? applyFontStyle(style) : applySmall1();
                default:
                    break;
            }
        } else {
            switch (fontSize) {
                case -4:
                    return applyHuge4();
                case -3:
                    return applyHuge3();
                case -2:
                    return applyHuge2();
                case -1:
                    return applyHuge1();
                case 0:
                    return applyHuge();
                case 1:
                    return applyLarge();
                case 2:
                    return applyMiddle();
                case 3:
                    return applySmall();
                case 4:
                    return applySmall4();
                case 5:
                    return applySmall3();
                case 6:
                    return applySmall2();
                case 7:
                    return applySmall1();
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Each setter result goes into a local before the results are OR-ed, so all six setters always
     * run; chaining them directly with || would skip the setters after the first one that returns
     * true.
     */
    private boolean applyHuge4() {
        boolean textSize = pageFactory.setFontSize(context.getResources().getDimension(R.dimen.book_huge4_textsize));
        boolean lineSpace = pageFactory.setLineSpace(context.getResources().getDimension(R.dimen.book_huge4_linespace));
        boolean titleSpace = pageFactory.setTitleSpace(context.getResources().getDimension(R.dimen.book_huge4_title_space));
        boolean paragraphSpace = pageFactory.setParagraphSpace(context.getResources().getDimension(R.dimen.book_huge4_paragraph_space));
        boolean changeSpace = pageFactory.setChangeSpace(context.getResources().getDimension(R.dimen.book_huge4_change_space));
        boolean titleSize = pageFactory.setTitleSize(context.getResources().getDimension(R.dimen.book_huge4_titlesize));
        return textSize || lineSpace || titleSpace || paragraphSpace || changeSpace || titleSize;
    }

    /**
     * Same pattern as applyHuge4 with the huge3 dimensions.
     */
    private boolean applyHuge3() {
        boolean textSize = pageFactory.setFontSize(context.getResources().getDimension(R.dimen.book_huge3_textsize));
        boolean lineSpace = pageFactory.setLineSpace(context.getResources().getDimension(R.dimen.book_huge3_linespace));
        boolean titleSpace = pageFactory.setTitleSpace(context.getResources().getDimension(R.dimen.book_huge3_title_space));
        boolean paragraphSpace = pageFactory.setParagraphSpace(context.getResources().getDimension(R.dimen.book_huge3_paragraph_space));
        boolean changeSpace = pageFactory.setChangeSpace(context.getResources().getDimension(R.dimen.book_huge3_change_space));
        boolean titleSize = pageFactory.setTitleSize(context.getResources().getDimension(R.dimen.book_huge3_titlesize));
        return textSize || lineSpace || titleSpace || paragraphSpace || changeSpace || titleSize;
    }

    /**
     * Same pattern as applyHuge4 with the huge2 dimensions.
     */
    private boolean applyHuge2() {
        boolean textSize = pageFactory.setFontSize(context.getResources().getDimension(R.dimen.book_huge2_textsize));
        boolean lineSpace = pageFactory.setLineSpace(context.getResources().getDimension(R.dimen.book_huge2_linespace));
        boolean titleSpace = pageFactory.setTitleSpace(context.getResources().getDimension(R.dimen.book_huge2_title_space));
        boolean paragraphSpace = pageFactory.setParagraphSpace(context.getResources().getDimension(R.dimen.book_huge2_paragraph_space));
        boolean changeSpace = pageFactory.setChangeSpace(context.getResources().getDimension(R.dimen.book_huge2_change_space));
        boolean titleSize = pageFactory.setTitleSize(context.getResources().getDimension(R.dimen.book_huge2_titlesize));
        return textSize || lineSpace || titleSpace || paragraphSpace || changeSpace || titleSize;
    }

    /**
     * Same pattern as applyHuge4 with the huge1 dimensions.
     */
    private boolean applyHuge1() {
        boolean textSize = pageFactory.setFontSize(context.getResources().getDimension(R.dimen.book_huge1_textsize));
        boolean lineSpace = pageFactory.setLineSpace(context.getResources().getDimension(R.dimen.book_huge1_linespace));
        boolean titleSpace = pageFactory.setTitleSpace(context.getResources().getDimension(R.dimen.book_huge1_title_space));
        boolean paragraphSpace = pageFactory.setParagraphSpace(context.getResources().getDimension(R.dimen.book_huge1_paragraph_space));
        boolean changeSpace = pageFactory.setChangeSpace(context.getResources().getDimension(R.dimen.book_huge1_change_space));
        boolean titleSize = pageFactory.setTitleSize(context.getResources().getDimension(R.dimen.book_huge1_titlesize));
        return textSize || lineSpace || titleSpace || paragraphSpace || changeSpace || titleSize;
    }

    /**
     * Same pattern as applyHuge4 with the huge dimensions, used for index 0.
     */
    private boolean applyHuge() {
        boolean textSize = pageFactory.setFontSize(context.getResources().getDimension(R.dimen.book_huge_textsize));
        boolean lineSpace = pageFactory.setLineSpace(context.getResources().getDimension(R.dimen.book_huge_linespace));
        boolean titleSpace = pageFactory.setTitleSpace(context.getResources().getDimension(R.dimen.book_huge_title_space));
        boolean paragraphSpace = pageFactory.setParagraphSpace(context.getResources().getDimension(R.dimen.book_huge_paragraph_space));
        boolean changeSpace = pageFactory.setChangeSpace(context.getResources().getDimension(R.dimen.book_huge_change_space));
        boolean titleSize = pageFactory.setTitleSize(context.getResources().getDimension(R.dimen.book_huge_titlesize));
        return textSize || lineSpace || titleSpace || paragraphSpace || changeSpace || titleSize;
    }

    /**
     * Same pattern as applyHuge4 with the large dimensions, used for index 1.
     */
    private boolean applyLarge() {
        boolean textSize = pageFactory.setFontSize(context.getResources().getDimension(R.dimen.book_large_textspace));
        boolean lineSpace = pageFactory.setLineSpace(context.getResources().getDimension(R.dimen.book_large_linespace));
        boolean titleSpace = pageFactory.setTitleSpace(context.getResources().getDimension(R.dimen.book_large_title_space));
        boolean paragraphSpace = pageFactory.setParagraphSpace(context.getResources().getDimension(R.dimen.book_large_paragraph_space));
        boolean changeSpace = pageFactory.setChangeSpace(context.getResources().getDimension(R.dimen.book_large_change_space));
        boolean titleSize = pageFactory.setTitleSize(context.getResources().getDimension(R.dimen.book_large_titlesize));
        return textSize || lineSpace || titleSpace || paragraphSpace || changeSpace || titleSize;
    }

    /**
     * Same pattern as applyHuge4 with the middle dimensions, used for index 2.
     */
    private boolean applyMiddle() {
        boolean textSize = pageFactory.setFontSize(context.getResources().getDimension(R.dimen.book_middle_textsize));
        boolean lineSpace = pageFactory.setLineSpace(context.getResources().getDimension(R.dimen.book_middle_linespace));
        boolean titleSpace = pageFactory.setTitleSpace(context.getResources().getDimension(R.dimen.book_middle_title_space));
        boolean paragraphSpace = pageFactory.setParagraphSpace(context.getResources().getDimension(R.dimen.book_middle_paragraph_space));
        boolean changeSpace = pageFactory.setChangeSpace(context.getResources().getDimension(R.dimen.book_middle_change_space));
        boolean titleSize = pageFactory.setTitleSize(context.getResources().getDimension(R.dimen.book_middle_titlesize));
        return textSize || lineSpace || titleSpace || paragraphSpace || changeSpace || titleSize;
    }

    /**
     * Same pattern as applyHuge4 with the small dimensions, used for index 3.
     */
    private boolean applySmall() {
        boolean textSize = pageFactory.setFontSize(context.getResources().getDimension(R.dimen.book_small_textsize));
        boolean lineSpace = pageFactory.setLineSpace(context.getResources().getDimension(R.dimen.book_small_linespace));
        boolean titleSpace = pageFactory.setTitleSpace(context.getResources().getDimension(R.dimen.book_small_title_space));
        boolean paragraphSpace = pageFactory.setParagraphSpace(context.getResources().getDimension(R.dimen.book_small_paragraph_space));
        boolean changeSpace = pageFactory.setChangeSpace(context.getResources().getDimension(R.dimen.book_small_change_space));
        boolean titleSize = pageFactory.setTitleSize(context.getResources().getDimension(R.dimen.book_small_titlesize));
        return textSize || lineSpace || titleSpace || paragraphSpace || changeSpace || titleSize;
    }

    private boolean applySmall4() {
        boolean textSize = pageFactory.setFontSize(context.getResources().getDimension(R.dimen.book_small4_textsize));
        boolean lineSpace = pageFactory.setLineSpace(context.getResources().getDimension(R.dimen.book_small4_linespace));
        boolean titleSpace = pageFactory.setTitleSpace(context.getResources().getDimension(R.dimen.book_small4_title_space));
        boolean paragraphSpace = pageFactory.setParagraphSpace(context.getResources().getDimension(R.dimen.book_small4_paragraph_space));
        boolean changeSpace = pageFactory.setChangeSpace(context.getResources().getDimension(R.dimen.book_small4_change_space));
        boolean titleSize = pageFactory.setTitleSize(context.getResources().getDimension(R.dimen.book_small4_titlesize));
        return textSize || lineSpace || titleSpace || paragraphSpace || changeSpace || titleSize;
    }

    private boolean applySmall3() {
        boolean textSize = pageFactory.setFontSize(context.getResources().getDimension(R.dimen.book_small3_textsize));
        boolean lineSpace = pageFactory.setLineSpace(context.getResources().getDimension(R.dimen.book_small3_linespace));
        boolean titleSpace = pageFactory.setTitleSpace(context.getResources().getDimension(R.dimen.book_small3_title_space));
        boolean paragraphSpace = pageFactory.setParagraphSpace(context.getResources().getDimension(R.dimen.book_small3_paragraph_space));
        boolean changeSpace = pageFactory.setChangeSpace(context.getResources().getDimension(R.dimen.book_small3_change_space));
        boolean titleSize = pageFactory.setTitleSize(context.getResources().getDimension(R.dimen.book_small3_titlesize));
        return textSize || lineSpace || titleSpace || paragraphSpace || changeSpace || titleSize;
    }

    private boolean applySmall2() {
        boolean textSize = pageFactory.setFontSize(context.getResources().getDimension(R.dimen.book_small2_textsize));
        boolean lineSpace = pageFactory.setLineSpace(context.getResources().getDimension(R.dimen.book_small2_linespace));
        boolean titleSpace = pageFactory.setTitleSpace(context.getResources().getDimension(R.dimen.book_small2_title_space));
        boolean paragraphSpace = pageFactory.setParagraphSpace(context.getResources().getDimension(R.dimen.book_small2_paragraph_space));
        boolean changeSpace = pageFactory.setChangeSpace(context.getResources().getDimension(R.dimen.book_small2_change_space));
        boolean titleSize = pageFactory.setTitleSize(context.getResources().getDimension(R.dimen.book_small2_titlesize));
        return textSize || lineSpace || titleSpace || paragraphSpace || changeSpace || titleSize;
    }

    private boolean applySmall1() {
        boolean textSize = pageFactory.setFontSize(context.getResources().getDimension(R.dimen.book_small1_textsize));
        boolean lineSpace = pageFactory.setLineSpace(context.getResources().getDimension(R.dimen.book_small1_linespace));
        boolean titleSpace = pageFactory.setTitleSpace(context.getResources().getDimension(R.dimen.book_small1_title_space));
        boolean paragraphSpace = pageFactory.setParagraphSpace(context.getResources().getDimension(R.dimen.book_small1_paragraph_space));
        boolean changeSpace = pageFactory.setChangeSpace(context.getResources().getDimension(R.dimen.book_small1_change_space));
        boolean titleSize = pageFactory.setTitleSize(context.getResources().getDimension(R.dimen.book_small1_titlesize));
        return textSize || lineSpace || titleSpace || paragraphSpace || changeSpace || titleSize;
    }

    /**
     * Applies a theme-file size with the same rule that every setter runs before the results are
     * OR-ed.
     */
    private boolean applyFontStyle(FontSize fontStyle) {
        boolean textSize = pageFactory.setFontSize(fontStyle.getTextSize());
        boolean titleSize = pageFactory.setTitleSize(fontStyle.getTitleSize());
        boolean lineSpace = pageFactory.setLineSpace(fontStyle.getLineGap());
        boolean titleSpace = pageFactory.setTitleSpace(fontStyle.getTitleGap());
        boolean paragraphSpace = pageFactory.setParagraphSpace(fontStyle.getParagraphGap());
        boolean changeSpace = pageFactory.setChangeSpace(fontStyle.getChangeSpace());
        return textSize || titleSize || lineSpace || titleSpace || paragraphSpace || changeSpace;
    }

    /**
     * Returns {hasMark, !tracking}, read by the pull-down helper; in speech mode it returns
     * {false, false} and takes no snapshot. Otherwise it draws the current page into curPageBitmap
     * for the helper to slide.
     */
    @Override
    public boolean[] onPullDownStart() {
        boolean[] result;
        if (isSpeechMode()) {
            result = new boolean[]{false, false};
        } else {
            // The bookmark glyph is switched off only for this snapshot and back on at once, so
            // normal rendering still shows it.
            pageFactory.setDrawBookMark(false);
            pageFactory.drawCurrentPage(curPageCanvas);
            pageFactory.setDrawBookMark(true);
            pullDownHelper.setPageBitmap(curPageBitmap);
            boolean hasMark = hasBookMark();
            // Tracking state is captured once here; the move and finish callbacks use this
            // snapshot instead of asking the activity again.
            pullDownTracking = readActivity.isPullDownTracking();
            result = new boolean[]{hasMark, !pullDownTracking};
        }
        return result;
    }

    /**
     * Each move redraws the whole surface from the pull-down helper; progress goes to the activity
     * only when tracking was on at the start.
     */
    @Override
    public void onPullDownMove(float progress) {
        if (!isSpeechMode()) {
            if (surfaceHolder != null) {
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    try {
                        canvas.setDrawFilter(drawFilter);
                        pullDownHelper.draw(canvas);
                    } catch (Exception e) {
                        Logger.error("BookPageView", "onTurnPageDoing error = " + e.getMessage());
                    } finally {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
            if (pullDownTracking) {
                readActivity.onPullDownProgress(progress);
            }
        }
    }

    /**
     * flag 1 adds a bookmark, 2 removes it, 0 does neither; each outcome resets the activity's
     * pull-down display when tracking, then the state is cleared and the page redrawn.
     */
    @Override
    public void onPullDownFinish(int flag) {
        isVerticalDrag = false;
        if (flag == 1) {
            ActionTracker.logEvent(4216, BookSession.getInstance().getBookId(), subscribe.isBookOriginal() ? "1" : "0");
            EventTracker.trackPoint("", new String[]{});
            EventTracker.trackDropDownAddClick();
            if (readActivity.isPullDownAddMark()) {
                boolean hasBookMark;
                // A failing add counts as no bookmark, so the activity's pull-down display is
                // reset instead of showing an added mark.
                try {
                    hasBookMark = pageFactory.addBookMark();
                } catch (Exception e) {
                    e.printStackTrace();
                    hasBookMark = false;
                }
                if (hasBookMark) {
                    if (pullDownTracking) {
                        pageFactory.setDrawBookMark(false);
                        readActivity.onPullDownMarkAdded();
                    }
                    // The bookmark guide appears only for the first bookmark ever added; the
                    // preference is cleared before showing it.
                    if (AppPrefs.isFirstAddBookMark()) {
                        AppPrefs.setFirstAddBookMark(false);
                        readActivity.setNeedRefreshMenu(true);
                        readActivity.showBookMarkGuide();
                    }
                } else if (pullDownTracking) {
                    readActivity.onPullDownReset();
                }
            } else if (pullDownTracking) {
                readActivity.onPullDownReset();
            }
        } else if (flag == 2) {
            ActionTracker.logEvent(4217, BookSession.getInstance().getBookId(), subscribe.isBookOriginal() ? "1" : "0");
            EventTracker.trackDropDownDeleteClick();
            if (readActivity.isPullDownRemoveMark()) {
                pageFactory.removeBookMark();
            }
            if (pullDownTracking) {
                readActivity.onPullDownProgress(1.0F);
                readActivity.onPullDownReset();
            }
        } else if (flag == 0 && pullDownTracking) {
            readActivity.onPullDownProgress(1.0F);
            readActivity.onPullDownReset();
        }
        pullDownTracking = false;
        renderPage();
    }

    @Override
    public void onPullDownClose() {
        readActivity.setPullDownClosed(true);
    }

    /**
     * recordAddTask and recordRemoveTask queue the same call and differ only in which id field
     * keeps the task.
     */
    public void recordAddTask() {
        addMarkTaskId = PrisTaskManager.getInstance().queueSubscribeWithCache(subscribe);
    }

    public void recordRemoveTask() {
        removeMarkTaskId = PrisTaskManager.getInstance().queueSubscribeWithCache(subscribe);
    }

    /**
     * Non-cancelable dialog; any exception while building or showing it is printed and ignored.
     */
    final void showOpenFailDialog() {
        try {
            Dialog dlg = MessageDialog.createWithCallback(context, -1, R.string.main_shortcut_title,
                    R.string.book_open_fail, -1, -1,
                    R.string.common_positive_btn_text, new BookPageView$1(this));
            dlg.setCancelable(false);
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message depends on whether Wi-Fi is active; exceptions while showing are printed and
     * ignored.
     */
    public void showDownloadVflyDialog() {
        try {
            MessageDialog.createWithCallback(context, -1, R.string.whether_download_vfly_note_title,
                    DeviceUtils.isActiveWifi(context) ? R.string.download_vfly_note_message_wifi
                    : R.string.download_vfly_note_message, -1,
                    R.string.download_vfly_note_positive,
                    R.string.download_vfly_note_negative, new BookPageView$12(this)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUpgradeVflyDialog() {
        try {
            MessageDialog.createWithCallback(context, -1, R.string.whether_download_vfly_note_title,
                    R.string.download_vfly_note_message_upgrade, -1,
                    R.string.download_vfly_note_positive_upgrade,
                    R.string.download_vfly_note_negative, new BookPageView$23(this)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the plugin download with the location stored in preferences and marks it in progress
     * app-wide; speakCurrent then shows a toast instead of offering the dialogs again.
     */
    final void recordVflyNote() {
        Bundle pluginInfo = new Bundle();
        pluginInfo.putString("location", AppPrefs.getVflyNotePlugInfo());
        vflyNoteTaskId = PrisTaskManager.getInstance().queueBundleTask("vflynote", pluginInfo, false);
        PrisApp.getInstance().setVflyDownloading(true);
    }

    public String getCurrentChapterTitle() {
        return pageFactory.getCurrentTocChapterTitle();
    }

    public String getCurrentTocChapterId() {
        return pageFactory.getCurrentTocChapterId();
    }

    public int getCurrentTocChapterIndex() {
        return pageFactory.getCurrentTocChapterIndex();
    }

    /**
     * Same navigation order as setPercentage; in speech mode it also releases the layout and
     * uploads cloud info through loadSocialInfo.
     */
    public void setChapterWithPosition(String id, int pos, boolean refreshBook) {
        stopSpeech();
        pageFactory.goToHref(id, pos, refreshBook);
        refreshCurrentChapter();
        renderPage();
        resumeSpeech();
        if (isSpeechMode()) {
            refreshLayout();
            loadSocialInfo();
        }
    }

    public void setChapter(String id, boolean refreshBook) {
        stopSpeech();
        pageFactory.goToChapter(id, refreshBook);
        refreshCurrentChapter();
        renderPage();
        resumeSpeech();
    }

    /**
     * Same navigation order, moving to a chapter position with x and y; forced is passed on to the
     * factory.
     */
    public void setChapterDetail(String id, int pos, int x, int y, boolean refreshBook, boolean forced) {
        stopSpeech();
        pageFactory.goToPosition(id, pos, x, y, refreshBook, forced);
        refreshCurrentChapter();
        renderPage();
        resumeSpeech();
        if (isSpeechMode()) {
            refreshLayout();
            loadSocialInfo();
        }
    }

    /**
     * Reloads the factory's position and redraws; refreshCurrentChapter calls it for page kind 3.
     */
    public void resetPageState() {
        pageFactory.reloadPosition();
        renderPage();
    }

    public Note getBookMark() {
        return pageFactory.getBookMark();
    }

    /**
     * A failing add is treated as no bookmark; the page is redrawn only after a successful add.
     */
    public boolean addBookMark() {
        boolean hasMark;
        try {
            hasMark = pageFactory.addBookMark();
        } catch (Exception e) {
            e.printStackTrace();
            hasMark = false;
        }
        if (hasMark) {
            renderPage();
        }
        return hasMark;
    }

    public boolean removeBookMark() {
        boolean removed = pageFactory.removeBookMark();
        if (removed) {
            renderPage();
        }
        return removed;
    }

    public boolean hasBookMark() {
        return pageFactory.hasBookMark();
    }

    public void turnPrevPage() {
        pageAnimation.turnPrevPage();
    }

    /**
     * turnInProgress stays set until onTurnFinished clears it after the turn completes.
     */
    public void beginPageTurn() {
        turnInProgress = true;
        pageAnimation.turnNextPage();
    }

    /**
     * Same navigation order; in speech mode it also releases the layout and uploads cloud info.
     */
    public void goToNextChapter() {
        stopSpeech();
        pageFactory.goToNextChapter();
        refreshCurrentChapter();
        renderPage();
        resumeSpeech();
        if (isSpeechMode()) {
            refreshLayout();
            loadSocialInfo();
        }
    }

    public void goToPrevChapter() {
        stopSpeech();
        pageFactory.goToPrevChapter();
        refreshCurrentChapter();
        renderPage();
        resumeSpeech();
        if (isSpeechMode()) {
            refreshLayout();
            loadSocialInfo();
        }
    }

    public boolean isFirstChapter() {
        return pageFactory.isFirstChapter();
    }

    public boolean isLastChapter() {
        return pageFactory.isLastChapter();
    }

    /**
     * Draws the factory's current page straight onto the surface. It does nothing when the holder
     * is null after surfaceDestroyed or lockCanvas returns null; the canvas is posted in finally
     * so a drawing error never leaves the surface locked.
     */
    final void renderPage() {
        if (surfaceHolder != null) {
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                try {
                    canvas.setDrawFilter(drawFilter);
                    pageFactory.drawCurrentPage(canvas);
                } catch (Exception e) {
                    Logger.error("BookPageView", "renderPage error: " + e.getMessage());
                } finally {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Called by the animation before a turn. Direction 1 is backward; it returns false on the
     * first page going back or the last page going forward, which stops the turn. Otherwise the
     * current page goes into curPageBitmap and the neighbour into nextPageBitmap, and the
     * animation receives a previous page as the first bitmap, a next page as the third, the
     * current page always second.
     */
    @Override
    public boolean prepareTurn() {
        Bitmap cancelBitmap = null;
        Bitmap targetBitmap;
        if (pageAnimation.getTurnDirection() == 1) {
            if (pageFactory.isFirstPage()) {
                return false;
            }
            pageFactory.drawCurrentPage(curPageCanvas);
            if (pageFactory.drawPrevPage(nextPageCanvas)) {
                targetBitmap = this.nextPageBitmap;
            } else {
                targetBitmap = null;
            }
        } else {
            if (pageFactory.isLastPage()) {
                return false;
            }
            pageFactory.drawCurrentPage(curPageCanvas);
            if (pageFactory.drawNextPage(nextPageCanvas)) {
                cancelBitmap = this.nextPageBitmap;
                targetBitmap = null;
            } else {
                targetBitmap = null;
            }
        }
        pageAnimation.setBitmaps(targetBitmap, curPageBitmap, cancelBitmap);
        // A visible chapter-end ad is hidden before the page moves.
        if (BookSession.getInstance().hasChapterEndAd() && readActivity.isChapterAdShowing()) {
            readActivity.hideChapterAd();
        }
        return true;
    }

    /**
     * Lets the animation paint one frame onto the surface, with the same locking, filter and error
     * handling as renderPage.
     */
    @Override
    public void invalidatePage() {
        if (surfaceHolder != null) {
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                try {
                    canvas.setDrawFilter(drawFilter);
                    pageAnimation.drawPage(canvas);
                } catch (Exception e) {
                    Logger.error("BookPageView", "onTurnPageDoing error = " + e.getMessage());
                } finally {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * flag 1 is a backward turn and 2 forward. On TURNSUCCESS the factory moves one page and the
     * chapter state is refreshed; on TURNOVER it toasts or leaves the book. It then redraws,
     * clears turnInProgress, resumes speech after a successful turn unless autoReadNext was
     * cleared, and shows a waiting select menu. Exceptions are printed so the animation's callback
     * does not fail.
     */
    @Override
    public void onTurnFinished(int flag, TurnResult result) {
        try {
            if (result == TurnResult.TURNSUCCESS) {
                if (flag == 1) {
                    // In speech mode, crossing back while the factory reports downloading, or
                    // forward at a chapter end, releases the layout and uploads cloud info first.
                    if (isSpeechMode() && pageFactory.isDownloading()) {
                        refreshLayout();
                        loadSocialInfo();
                    }
                    pageFactory.resetSpeechParagraph();
                    pageFactory.turnToPrevPage();
                } else if (flag == 2) {
                    if (isSpeechMode() && pageFactory.isAtChapterEnd()) {
                        refreshLayout();
                        loadSocialInfo();
                    }
                    pageFactory.turnToNextPage();
                }
                readActivity.onPageTurned();
                refreshCurrentChapter();
            } else if (result == TurnResult.TURNOVER) {
                if (flag == 1) {
                    ToastUtils.showToast(context, R.string.book_reach_first_page);
                } else if (flag == 2) {
                    // Running past the end: only when BookSession reports neither isLoading nor
                    // isFree and preloadReady is set does it move on; otherwise a toast explains.
                    if (!BookSession.getInstance().isLoading() && !BookSession.getInstance().isFree()) {
                        if (preloadReady) {
                            Subscribe nextSubscribe;
                            // When DataReadBookFatten has a following subscription, that book
                            // opens next; otherwise the recommendation screen opens for result
                            // code 118.
                            if (DataReadBookFatten.isReadBookFatten()
                                    && (nextSubscribe = DataReadBookFatten.getNextSubscribe(this.subscribe)) != null) {
                                String userId = ServiceFacade.getInstance().getUserName();
                                BookLayout nextProgress = BookDao.findBookRecord(context, userId, nextSubscribe.getId());
                                // Clears the read-aloud flag, columnCount 1, that saveProgress may
                                // have stored for the next book.
                                if (nextProgress != null && nextProgress.columnCount == 1) {
                                    nextProgress.columnCount = 0;
                                    BookDao.updateBook(context, userId, nextSubscribe.getId(), nextProgress);
                                }
                                ReadBookFattenActivity.launch(context, nextSubscribe);
                                uiHandler.postDelayed(new BookPageView$26(this), 1500L);
                            } else {
                                // Speaking the finish message clears autoReadNext so the resume
                                // check below does not restart reading.
                                if (isSpeechMode()) {
                                    autoReadNext = false;
                                    speakText(getResources().getString(R.string.book_speech_finish), true);
                                }
                                BookRecommendActivity.launchForResult(readActivity, subscribe, false, 118);
                            }
                        } else {
                            ToastUtils.showToast(context, R.string.book_pre_loading);
                        }
                    } else {
                        ToastUtils.showToast(context, R.string.book_finish_reading);
                        if (isSpeechMode()) {
                            autoReadNext = false;
                            speakText(getResources().getString(R.string.book_speech_finish), true);
                        }
                    }
                }
            }
            renderPage();
            turnInProgress = false;
            if (isSpeechMode() && autoReadNext && result == TurnResult.TURNSUCCESS) {
                resumeSpeech();
            }
            // Reset for the next turn, whatever happened in this one.
            autoReadNext = true;
            if (selectionHandled) {
                selectionHandled = false;
                selectRect = pageFactory.getSelectionRect();
                showSelectMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the holder and builds the share panel; surfaceDestroyed unregisters the panel.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info("BookPageView", "surfaceCreated");
        this.surfaceHolder = holder;
        shareMenu = new SharePanel(context);
    }

    /**
     * Every size change reallocates the bitmaps and refreshes the ads. The guest ad is checked
     * first because its result decides whether the whole-page ad loads. The first call with
     * neither ready nor loading starts the book open, then the page is redrawn.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.info("BookPageView", "surfaceChanged");
        setViewSize(width, height);
        hasAnonymousAd = false;
        if (ServiceFacade.getInstance().isGuest()) {
            hasAnonymousAd = getAnonymousLoginADItem();
        }
        getBuyPageAds();
        if (!bookReady && !bookLoading) {
            bookLoading = true;
            loadBookAsync();
        }
        renderPage();
    }

    /**
     * Nulling the holder makes renderPage, invalidatePage and onPullDownMove skip drawing until
     * surfaceCreated supplies a holder again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info("BookPageView", "surfaceDestroyed");
        surfaceHolder = null;
        if (limitList != null) {
            limitList.clear();
        }
        shareMenu.unregister();
    }

    /**
     * Returns false, so the event is not handled, while the book is not ready or is loading. When
     * the activity blocks touch, events are consumed and ignored. Otherwise the order is: swallow
     * events during a handle drag, handle an active selection, let handleMenuTouch take
     * special-page buttons, and only then feed gestures, page turns and the pull-down.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = true;
        if (bookReady && !bookLoading) {
            if (!readActivity.isTouchBlocked()) {
                if (selectionDragging) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectionDragging = false;
                    }
                } else {
                    // X at or past the right edge is clamped to viewWidth - 1 so the touch still
                    // counts as inside the page.
                    if (event.getX() > viewWidth) {
                        event.setLocation(viewWidth - 1, event.getY());
                    }
                    // A DOWN stops any running turn. If it hid the menu, touchToggleDown blocks
                    // the rest of this gesture from turning the page.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        pageAnimation.stopAnimation();
                        readActivity.onPageTouched();
                        if (readActivity.isMenuShowing()) {
                            readActivity.hideMenu();
                            touchToggleDown = true;
                            touchToggleUp = false;
                        } else {
                            touchToggleDown = false;
                            touchToggleUp = true;
                        }
                    }
                    if (selectionActive) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (menuPopup != null) {
                                menuPopup.dismiss();
                                menuPopup = null;
                            }
                            if (selectPopup != null) {
                                selectPopup.dismiss();
                                selectPopup = null;
                            }
                            // A DOWN outside the selection, or any DOWN after the quick popup was
                            // shown, ends the selection; a finished highlight, selection state 2,
                            // is saved first. Returning false hands the event back unhandled.
                            if (selectMenuShown || !pageFactory.isOnSelection(event.getX(), event.getY())) {
                                if (pageFactory.getSelectionState() == 2) {
                                    pageFactory.saveHighlight();
                                }
                                pageFactory.cancelSelection();
                                selectionActive = false;
                                renderPage();
                                return false;
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            try {
                                SelectHandleHit hit = new SelectHandleHit();
                                pageFactory.hitSelectHandle(event.getX(), event.getY(), hit);
                                pageFactory.setMagnifierVisible(true);
                                if (hit.hit) {
                                    selectionDragging = true;
                                    pageFactory.setMagnifierVisible(false);
                                    boolean scrolled = pageFactory.extendSelectionToAdjacentPage(hit.forward);
                                    if (hit.forward) {
                                        pageFactory.setStartHandleVisible(false);
                                        pageAnimation.turnNextPage();
                                    } else {
                                        pageFactory.setEndHandleVisible(false);
                                        pageAnimation.turnPrevPage();
                                    }
                                    pageFactory.updateSelection(event.getX(), event.getY());
                                    // When the selection moved and is complete in drag mode 2, the
                                    // select menu waits for onTurnFinished instead of appearing
                                    // mid-turn.
                                    if (scrolled && pageFactory.getDragMode() == 2
                                            && pageFactory.getSelectionState() == 0) {
                                        selectionHandled = true;
                                    }
                                    return handled;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            pageFactory.setMagnifierVisible(false);
                            // Drag mode 0 becomes 2 before the final update, so a plain press and
                            // release is handled like a mode-2 selection.
                            if (pageFactory.getDragMode() == 0) {
                                pageFactory.setDragMode(2);
                            }
                            pageFactory.updateSelection(event.getX(), event.getY());
                            // Drag mode 1 saves a highlight at once, but only for a logged-in user
                            // whose cloud sync is idle; a guest is sent to login, and any failed
                            // check cancels the selection.
                            if (pageFactory.getDragMode() == 1) {
                                if (ServiceFacade.getInstance().isGuest()) {
                                    LoginCollectionActivity.startForResult(readActivity, 21, 107);
                                    pageFactory.cancelSelection();
                                    selectionActive = false;
                                    renderPage();
                                    return handled;
                                }
                                if (!readActivity.checkLoginState()) {
                                    pageFactory.cancelSelection();
                                    selectionActive = false;
                                    renderPage();
                                    return handled;
                                }
                                if (SocialTaskManager.isBookCloudSyncing()) {
                                    pageFactory.cancelSelection();
                                    selectionActive = false;
                                    renderPage();
                                    ToastUtils.showToast(context, R.string.book_synchronize_book_tag_and_mark_try_later);
                                    return handled;
                                }
                                EventTracker.trackBookLineAdd();
                                pageFactory.saveHighlight();
                                // The first highlight shows the remark guide; the first quick-tag
                                // occasion opens the popup and keeps the selection; later
                                // highlights just end the selection.
                                if (AppPrefs.isFirstAddRemarkAndHighlight()) {
                                    readActivity.showRemarkGuide();
                                    selectionActive = false;
                                    pageFactory.cancelSelection();
                                } else if (AppPrefs.isFirstQuickBookTagDialog()) {
                                    AppPrefs.setFirstQuickBookTagDialog(false);
                                    selectRect = pageFactory.getSelectionRect();
                                    showSelectPopup();
                                } else {
                                    selectionActive = false;
                                    pageFactory.cancelSelection();
                                }
                            } else if (pageFactory.getDragMode() == 2 && pageFactory.getSelectionState() == 0) {
                                selectRect = pageFactory.getSelectionRect();
                                showSelectMenu();
                            }
                        }
                        renderPage();
                    } else if (!handleMenuTouch(event)) {
                        gestureDetector.onTouchEvent(event);
                        // A MOVE passes only while forceTouchMove is set, and no event of a
                        // gesture that hid the menu reaches the animation or the pull-down.
                        if ((event.getAction() != MotionEvent.ACTION_MOVE || forceTouchMove) && !touchToggleDown) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                touchDownX = event.getX();
                                touchDownY = event.getY();
                                pageAnimation.onTouchEvent(event);
                                if (!isSpeechMode()) {
                                    // The pull-down helper also sees the DOWN, except in speech
                                    // mode where pulling down is off.
                                    pullDownHelper.onTouch(event);
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                float x = event.getX();
                                float y = event.getY();
                                // Example: with touchSlop 24, a first move of (10, 40) from the
                                // DOWN point is downward, 10 < 40 and 40 > 24, so the pull-down
                                // starts; a first move of (40, 10) goes to the page animation.
                                float diffX = x - touchDownX;
                                float diffY = y - touchDownY;
                                // a first downward vertical move starts the pull-down instead of a page turn
                                if (touchFirstMove && !isVerticalDrag && diffY > 0.0F && Math.abs(diffX) < Math.abs(diffY)
                                        && Math.abs(diffY) > touchSlop) {
                                    if (isSpeechMode()) {
                                        pageAnimation.onTouchEvent(event);
                                    } else {
                                        isVerticalDrag = true;
                                        pullDownHelper.onTouch(event);
                                    }
                                } else if (isVerticalDrag) {
                                    if (isSpeechMode()) {
                                        pageAnimation.onTouchEvent(event);
                                    } else {
                                        pullDownHelper.onTouch(event);
                                    }
                                } else {
                                    pageAnimation.onTouchEvent(event);
                                }
                                // Any forwarded MOVE ends the first-move window, so a vertical
                                // drag can only start on the first move.
                                touchFirstMove = false;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (isVerticalDrag) {
                                    pullDownHelper.onTouch(event);
                                } else {
                                    pageAnimation.onTouchEvent(event);
                                }
                                // UP reopens the first-move window for the next gesture.
                                touchFirstMove = true;
                            }
                        }
                    }
                }
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Updates the bar in the download dialog only while that dialog is showing; a value of 0 or
     * less hides the bar but is still set.
     */
    void setProgressBar(int progress) {
        if (downloadDialog != null && downloadDialog.isShowing() && progressView != null) {
            ProgressBar progressBar = (ProgressBar) progressView.findViewById(R.id.download_process_bar);
            if (progress > 0) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    /**
     * Press and release handling for buttons drawn on special pages such as buy, retry, recharge
     * and auto-buy. DOWN records which button rect holds the point, MOVE is consumed while any
     * button is pressed, and UP acts only if the finger is still inside the pressed button's rect,
     * then clears every pressed flag. Returns true when the event was consumed and redraws then;
     * outside a special page it returns false.
     */
    private boolean handleMenuTouch(MotionEvent e) {
        boolean handled = false;
        boolean hit = true;
        if (pageFactory.isSpecialPageAt(e.getX(), e.getY())) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                if (pageFactory.isInBuyRect(e.getX(), e.getY())) {
                    pageFactory.setBuyPressed(true);
                    handled = true;
                } else if (pageFactory.isInNoNetRetryRect(e.getX(), e.getY())) {
                    pageFactory.setNoNetRetryPressed(true);
                    handled = true;
                } else if (pageFactory.isInBuySomeRect(e.getX(), e.getY())) {
                    pageFactory.setBuySomePressed(true);
                    handled = true;
                } else if (pageFactory.isInRechargeRect(e.getX(), e.getY())) {
                    pageFactory.setRechargePressed(true);
                    handled = true;
                } else if (pageFactory.isInSubscribeRetryRect(e.getX(), e.getY())) {
                    pageFactory.setSubscribeRetryPressed(true);
                    handled = true;
                } else if (pageFactory.isInFreeRect(e.getX(), e.getY())) {
                    pageFactory.setFreePressed(true);
                    handled = true;
                } else if (pageFactory.isInLocalReloadRect(e.getX(), e.getY())) {
                    pageFactory.setLocalReloadPressed(true);
                    handled = true;
                } else if (pageFactory.isInDownloadReloadRect(e.getX(), e.getY())) {
                    pageFactory.setDownloadReloadPressed(true);
                    handled = true;
                } else if (pageFactory.isInAddBookshelfRect(e.getX(), e.getY())) {
                    pageFactory.setAddBookshelfPressed(true);
                    handled = true;
                } else if (pageFactory.isInCommentRect(e.getX(), e.getY())) {
                    pageFactory.setCommentPressed(true);
                    handled = true;
                } else if (pageFactory.isInAutoBuyRect(e.getX(), e.getY())) {
                    pageFactory.setAutoBuyPressed(true);
                    EventTracker.trackAutoBuyCancelClick();
                    EventTracker.trackPoint("", new String[]{});
                    handled = true;
                } else if (pageFactory.isInBaoyueRect(e.getX(), e.getY())) {
                    pageFactory.setBaoyuePressed(true);
                    handled = true;
                }
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                if (pageFactory.isBuyPressed() || pageFactory.isNoNetRetryPressed() || pageFactory.isBuySomePressed()
                        || pageFactory.isRechargePressed() || pageFactory.isSubscribeRetryPressed() || pageFactory.isFreePressed()
                        || pageFactory.isLocalReloadPressed() || pageFactory.isDownloadReloadPressed()
                        || pageFactory.isAddBookshelfPressed() || pageFactory.isCommentPressed()
                        || pageFactory.isAutoBuyPressed() || pageFactory.isBaoyuePressed()) {
                    handled = true;
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                if (pageFactory.isBuyPressed()) {
                    if (pageFactory.isInBuyRect(e.getX(), e.getY())) {
                        // Offline, a buy press only refreshes the chapter state instead of
                        // starting a purchase.
                        if (!DeviceUtils.isConnected(context)) {
                            refreshCurrentChapter();
                        } else if (ServiceFacade.getInstance().isGuest()) {
                            requestBuyPage(false);
                            String cid = pageFactory.getCurrentTocChapterId();
                            ActionTracker.logEvent(4178, BookSession.getInstance().getBookId(), cid);
                        } else {
                            BookSession session = BookSession.getInstance();
                            // Goes to the full buy flow unless the single-chapter auto-buy case
                            // applies. Example: VIP status 1, not wide screen and auto-buy checked
                            // gives false, so the chapter-buy panel opens; status 2 gives true and
                            // requestBuyPage runs.
                            if (session.getVipChapterStatus() != 1 && (!session.isSingleChapter() || session.getVipChapterStatus() != 0)
                                    || session.isWideScreen() || !pageFactory.isAutoBuyChecked()) {
                                requestBuyPage(false);
                                String cid = pageFactory.getCurrentTocChapterId();
                                ActionTracker.logEvent(4162, subscribe.getId(), cid, "BookBody", 0);
                                if (session.getVipChapterStatus() == 2) {
                                    EventTracker.trackPoint("", new String[]{});
                                }
                            } else {
                                readActivity.showChapterBuy();
                            }
                            EventTracker.trackBookBuy(subscribe.isIntegrity());
                            ActionTracker.logEvent(4235, subscribe.getId(), subscribe.isIntegrity() ? "1" : "0");
                        }
                        EventTracker.trackPoint("", new String[]{});
                    } else {
                        hit = false;
                    }
                } else if (pageFactory.isNoNetRetryPressed()) {
                    // Offline the retry only refreshes the chapter; online it logs the click and
                    // runs requestLogin.
                    if (pageFactory.isInNoNetRetryRect(e.getX(), e.getY())) {
                        if (!DeviceUtils.isConnected(context)) {
                            refreshCurrentChapter();
                        } else {
                            StatEvents.loginClick();
                            requestLogin();
                        }
                        EventTracker.trackPoint("", new String[]{});
                    } else {
                        hit = false;
                    }
                } else if (pageFactory.isBuySomePressed()) {
                    if (pageFactory.isInBuySomeRect(e.getX(), e.getY())) {
                        readActivity.onMoreClick();
                    } else {
                        hit = false;
                    }
                } else if (pageFactory.isRechargePressed()) {
                    if (pageFactory.isInRechargeRect(e.getX(), e.getY())) {
                        String cid = pageFactory.getCurrentTocChapterId();
                        if (cid != null) {
                            ChapterInfo chapterInfo = BookSession.getInstance().findChapterById(cid);
                            if (chapterInfo != null) {
                                // Example: lastWord 30 gives "&v_required=30"; with lastWord 0 the
                                // lastLine value is used instead.
                                String requiredParam = chapterInfo.lastWord > 0
                                        ? "&v_required=" + chapterInfo.lastWord
                                        : "&v_required=" + chapterInfo.lastLine;
                                BrowserActivity.startFromBook(context, 1, 1, requiredParam, null);
                                // pendingRefresh makes onResumeTasks refresh and redraw the
                                // chapter when the user comes back from the browser.
                                pendingRefresh = true;
                                ActionTracker.logEvent(4163, subscribe.getId(), "BookBody");
                            }
                        }
                    } else {
                        hit = false;
                    }
                } else if (pageFactory.isSubscribeRetryPressed()) {
                    if (pageFactory.isInSubscribeRetryRect(e.getX(), e.getY())) {
                        String cid = pageFactory.getCurrentTocChapterId();
                        if (cid != null) {
                            // These books skip the download and just switch the chapter's page to
                            // type 5; other books switch after addChapterDownload, which always
                            // returns true.
                            if (!subscribe.isBookCMRead()
                                    && (subscribe.getBookVip() == 2 || subscribe.getBookVip() == 0 && !subscribe.isSerialize())) {
                                pageFactory.setSpecialPageType(cid, 5);
                            } else if (addChapterDownload(cid)) {
                                pageFactory.setSpecialPageType(cid, 5);
                            }
                        }
                    } else {
                        hit = false;
                    }
                } else if (pageFactory.isFreePressed()) {
                    if (!pageFactory.isInFreeRect(e.getX(), e.getY())) {
                        hit = false;
                    }
                } else if (pageFactory.isLocalReloadPressed()) {
                    if (pageFactory.isInLocalReloadRect(e.getX(), e.getY())) {
                        // The local reload button reloads the factory position in place instead of
                        // downloading.
                        pageFactory.reloadPosition();
                    } else {
                        hit = false;
                    }
                } else if (pageFactory.isDownloadReloadPressed()) {
                    if (pageFactory.isInDownloadReloadRect(e.getX(), e.getY())) {
                        refreshCurrentChapter();
                    } else {
                        hit = false;
                    }
                } else if (pageFactory.isAddBookshelfPressed()) {
                    // Queues the chapter through addDownloadTask and switches its page to type 5
                    // at once.
                    if (pageFactory.isInAddBookshelfRect(e.getX(), e.getY())) {
                        String cid = pageFactory.getCurrentTocChapterId();
                        if (cid != null) {
                            addDownloadTask(cid);
                            pageFactory.setSpecialPageType(cid, 5);
                        }
                    } else {
                        hit = false;
                    }
                } else if (pageFactory.isCommentPressed()) {
                    if (pageFactory.isInCommentRect(e.getX(), e.getY())) {
                        EventTracker.trackPoint("", new String[]{});
                        readActivity.onCommentClick();
                    } else {
                        hit = false;
                    }
                } else if (pageFactory.isAutoBuyPressed()) {
                    if (pageFactory.isInAutoBuyRect(e.getX(), e.getY())) {
                        // Toggles auto-buy; setFactoryAutoBuy stores the choice and pushes it to
                        // the factory.
                        setFactoryAutoBuy(!pageFactory.isAutoBuyChecked());
                        EventTracker.trackPoint("", new String[]{});
                    } else {
                        hit = false;
                    }
                } else if (pageFactory.isBaoyuePressed() && pageFactory.isInBaoyueRect(e.getX(), e.getY())) {
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(readActivity, 5, 108);
                    } else {
                        openBaoyuePackage();
                    }
                } else {
                    hit = false;
                }
                // All pressed flags are cleared on every UP, so a later gesture never starts with
                // a stale press.
                pageFactory.setBuyPressed(false);
                pageFactory.setNoNetRetryPressed(false);
                pageFactory.setBuySomePressed(false);
                pageFactory.setRechargePressed(false);
                pageFactory.setSubscribeRetryPressed(false);
                pageFactory.setFreePressed(false);
                pageFactory.setLocalReloadPressed(false);
                pageFactory.setDownloadReloadPressed(false);
                pageFactory.setAddBookshelfPressed(false);
                pageFactory.setCommentPressed(false);
                pageFactory.setAutoBuyPressed(false);
                pageFactory.setBaoyuePressed(false);
                handled = hit;
            }
            if (handled) {
                renderPage();
            }
        }
        return handled;
    }

    public void openBaoyuePackage() {
        String productId = BookSession.getInstance().getBaoyueId();
        if (!TextUtils.isEmpty(productId)) {
            BaoyuePackageDetailActivity.startForResult(readActivity, productId, 108);
        }
    }

    /**
     * Local and uploaded books always report true; others depend on preloadReady.
     */
    public boolean canPreload() {
        return !subscribe.isLocalBook() && !subscribe.isBookUpload() ? preloadReady : true;
    }

    /**
     * Stores the choice, then reads it back into the factory, so the factory and the preference
     * agree.
     */
    public void setFactoryAutoBuy(boolean autoBuy) {
        AppPrefs.setAutoBuyChecked(autoBuy);
        pageFactory.setAutoBuyChecked(AppPrefs.isAutoBuyChecked());
    }

    /**
     * On wide-screen sessions without a valid login of account type -6 the activity shows a login
     * prompt first; otherwise the logged-in buy page opens.
     */
    public void buyOrLoginTrue() {
        LoginResult loginResult = WeiboAccountStore.getLogin(-6);
        if (BookSession.getInstance().isWideScreen() && (loginResult == null || !loginResult.isValid())) {
            readActivity.showLoginForBuy(true);
        } else {
            openBuyPage(true);
        }
    }

    /**
     * Same check as buyOrLoginTrue, leading to the guest variant of the buy page.
     */
    public void buyOrLoginFalse() {
        LoginResult loginResult = WeiboAccountStore.getLogin(-6);
        if (BookSession.getInstance().isWideScreen() && (loginResult == null || !loginResult.isValid())) {
            readActivity.showLoginForBuy(false);
        } else {
            openBuyPage(false);
        }
    }

    /**
     * Builds a ChapterOrder for the current chapter and does nothing when there is no current
     * chapter id; an unknown chapter leaves the order with only its id. Logged-in users get the
     * browser purchase page unless the single-chapter auto-buy case applies, where setSpeechInfo
     * queues a direct subscribe; guests get the anonymous browser page with refer 5.
     */
    public void openBuyPage(boolean userLogined) {
        int refer = 5;
        ChapterOrder buyPage = new ChapterOrder();
        buyPage.chapterId = pageFactory.getCurrentTocChapterId();
        if (buyPage.chapterId != null) {
            ChapterInfo chapterInfo = BookSession.getInstance().findChapterById(buyPage.chapterId);
            if (chapterInfo != null) {
                // The price is taken from the chapter's lastLine field.
                buyPage.price = chapterInfo.lastLine;
                buyPage.url = chapterInfo.url;
                buyPage.bookId = BookSession.getInstance().getBookId();
                buyPage.index = chapterInfo.chapterIndex;
                buyPage.level = chapterInfo.level;
                buyPage.size = chapterInfo.startOffset;
                buyPage.paragraph = chapterInfo.paragraphIndex;
                buyPage.title = chapterInfo.title;
            }
            if (userLogined) {
                BookSession session = BookSession.getInstance();
                if (session.getVipChapterStatus() != 1
                        && (!session.isSingleChapter() || session.getVipChapterStatus() != 0)
                        || session.isWideScreen() || fromPurchase) {
                    if (fromPurchase) {
                        refer = 4;
                        EventTracker.trackBuyMultiplePagesClick();
                    } else {
                        EventTracker.trackBuySingleClick();
                    }
                    BrowserActivity.startWithSubscribeForResult(context, false, subscribe, buyPage, refer, readBookListener, true, 109);
                } else {
                    setSpeechInfo(buyPage.chapterId, buyPage);
                    StatEvents.buyPending();
                }
            } else {
                BrowserActivity.startWithSubscribeForResult(context, true, subscribe, buyPage, 5, readBookListener, true, 109);
                StatEvents.buyAnonymous();
            }
        }
    }

    /**
     * Requests activity info only when the app holds a non-empty activity URL and the book is not
     * a CM-read book.
     */
    public void getBookActivitiesInfo() {
        AppActivitiesInfo info = PrisApp.getInstance().getActivitiesInfo();
        if (!TextUtils.isEmpty(info != null ? info.getUrl() : "") && !subscribe.isBookCMRead()) {
            SocialTaskManager.getActivitiesRequest();
        }
    }

    /**
     * Queues a download task for one chapter, filled from ChapterInfo when the chapter is known,
     * and records the chapter and task ids in step. Always returns true.
     */
    private boolean addChapterDownload(String cid) {
        ChapterOrder downloadInfo = new ChapterOrder();
        downloadInfo.chapterId = cid;
        ChapterInfo chapterInfo = BookSession.getInstance().findChapterById(downloadInfo.chapterId);
        if (chapterInfo != null) {
            downloadInfo.price = chapterInfo.lastLine;
            downloadInfo.url = chapterInfo.url;
            downloadInfo.bookId = BookSession.getInstance().getBookId();
            downloadInfo.index = chapterInfo.chapterIndex;
            downloadInfo.level = chapterInfo.level;
            downloadInfo.size = chapterInfo.startOffset;
            downloadInfo.paragraph = chapterInfo.paragraphIndex;
        }
        ArrayList<BookKeyInfo> downloadList = new ArrayList<>();
        downloadList.add(downloadInfo);
        int taskId = PrisTaskManager.getInstance().queueBookListTask(downloadList, subscribe, false);
        autoSubscribeIds.add(cid);
        autoSubscribeTaskIds.add(Integer.valueOf(taskId));
        return true;
    }

    /**
     * Queues a service subscribe for one chapter and records it in pendingDownloadIds, which
     * refreshCurrentChapter checks so a chapter is queued only once.
     */
    private void addDownloadTask(String cid) {
        String[] cidArray = {cid};
        UploadTask params = UploadTask.fromId(subscribe.getId());
        params.setBlocks(cidArray);
        int taskId = PrisTaskManager.getInstance().queueServiceSubscribe(params, subscribe);
        pendingDownloadIds.add(cid);
        pendingDownloadTaskIds.add(Integer.valueOf(taskId));
        ActionTracker.logEvent(4162, subscribe.getId(), cid, "BookBody", 1);
    }

    /**
     * Queues a direct service subscribe for one chapter and keeps the chapter id and order for
     * later use.
     */
    private void setSpeechInfo(String cid, ChapterOrder bookInfo) {
        String[] cidArray = {cid};
        UploadTask params = UploadTask.fromId(subscribe.getId());
        params.setBlocks(cidArray);
        speechTaskId = PrisTaskManager.getInstance().queueServiceSubscribe(params, subscribe);
        this.speechLastPath = cid;
        this.pendingBookInfo = bookInfo;
    }

    /**
     * Passes the current chapter's name to addFavoriteTask unless it is null or the text "false".
     */
    private void showNoteIfAny() {
        String cid = pageFactory.getChapterName(pageFactory.getCurrentTocChapterIndex());
        if (cid != null && !cid.equals("false")) {
            addFavoriteTask(cid);
        }
    }

    /**
     * Queues the subscribe only in the single-chapter auto-buy case used by the buy paths, and
     * never for guests; bookFavTaskId holds the queued id.
     */
    private void addFavoriteTask(String cid) {
        BookSession session = BookSession.getInstance();
        boolean skip = session.getVipChapterStatus() != 1 && (!session.isSingleChapter() || session.getVipChapterStatus() != 0)
                || session.isWideScreen() || ServiceFacade.getInstance().isGuest();
        if (!skip) {
            String[] cidArray = {cid};
            UploadTask params = UploadTask.fromId(subscribe.getId());
            params.setBlocks(cidArray);
            bookFavTaskId = PrisTaskManager.getInstance().queueServiceSubscribe(params, subscribe);
        }
    }

    /**
     * Guests go to login with a request code for the caller: 111 when valid baoyue-free info
     * applies to a non-CM book, else 115 when an unexpired free-read period applies, else 101.
     * Logged-in users go straight to buyOrLoginTrue.
     */
    public void requestBuyPage(boolean fromPurchase) {
        this.fromPurchase = fromPurchase;
        if (ServiceFacade.getInstance().isGuest()) {
            boolean showBaoYue = false;
            int requestCode = 101;
            if (subscribe.isBookBaoYueFree()) {
                BaoyueInfo baoyue = BookDao.findBaoyueInfo(readActivity, ServiceFacade.getInstance().getUserName(),
                        subscribe.getBookBaoYueFreeId());
                if (baoyue != null && baoyue.isValid() && !subscribe.isBookCMRead()) {
                    showBaoYue = true;
                    requestCode = 111;
                }
            }
            if (!showBaoYue && subscribe.isBookFreeRead()) {
                BaoyueInfo freeRead = BookDao.findBaoyueInfo(readActivity, ServiceFacade.getInstance().getUserName(),
                        subscribe.getBookFreeReadId());
                if (freeRead != null && !freeRead.isExpired() && !subscribe.isBookCMRead()) {
                    requestCode = 115;
                }
            }
            LoginCollectionActivity.startForResult(readActivity, 5, requestCode);
        } else {
            buyOrLoginTrue();
        }
    }

    /**
     * Guests go to login with request code 114; logged-in users go to buyOrLoginFalse.
     */
    public void requestLogin() {
        if (ServiceFacade.getInstance().isGuest()) {
            if (ServiceFacade.getInstance().isGuest()) {
                LoginCollectionActivity.startForResult(readActivity, 5, 114);
            }
        } else {
            buyOrLoginFalse();
        }
    }

    public void loadAsyncInfo() {
        new BookInfoTask(this).execute(new Void[0]);
    }

    /**
     * The first call creates the synthesizer, enters speech mode and posts a runnable for 1.5
     * seconds later; once a synthesizer exists it speaks the current text at once.
     */
    public void startSpeech() {
        if (speechSynthesizer == null) {
            speechEngineInit = false;
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(context, new BookPageView$2(this));
            setBookSpeechMode(true);
            postDelayed(new BookPageView$3(this), 1500L);
        } else {
            speakCurrent(true);
        }
    }

    /**
     * Reads the current page aloud. Restart flags are cleared first so onResumeTasks does not
     * restart speech a second time.
     */
    private void speakCurrent(boolean allowInterval) {
        speechRestartNeeded = false;
        speechRestartAfterAd = false;
        setBookSpeechMode(true);
        // With allowInterval, handleSpeechState runs first; when it handled a special page, no
        // book text is read.
        if (!allowInterval || !handleSpeechState()) {
            String text = pageFactory.getSpeechText(allowInterval);
            // With no text left it speaks the finish message on the last page, else turns the
            // page, after which onTurnFinished resumes reading.
            if (TextUtils.isEmpty(text)) {
                if (pageFactory.isLastPage()) {
                    speakText(getResources().getString(R.string.book_speech_finish), true);
                } else {
                    beginPageTurn();
                }
            } else if (speechSynthesizer == null) {
                if (readActivity != null) {
                    readActivity.onSpeechStopped();
                }
            } else {
                int ret = speechSynthesizer.startSpeaking(text, speechListener);
                // A non-zero return means the engine refused: reading stops, codes 21001 and 20018
                // each offer a plugin dialog, or a toast while the plugin download runs, and other
                // codes are only logged.
                if (ret != 0) {
                    onSpeechStop();
                    if (ret == 21001) {
                        if (PrisApp.getInstance().isVflyDownloading()) {
                            ToastUtils.showToast(context, R.string.download_vfly_note_now);
                        } else {
                            showDownloadVflyDialog();
                        }
                    } else if (ret == 20018) {
                        if (PrisApp.getInstance().isVflyDownloading()) {
                            ToastUtils.showToast(context, R.string.download_vfly_note_now);
                        } else {
                            showUpgradeVflyDialog();
                        }
                    } else {
                        Logger.info("BookPageView", "TTS startSpeaking Error, code=" + ret);
                    }
                }
            }
        }
    }

    /**
     * Restarts reading from the start of the current page's speech paragraphs; outside speech mode
     * it does nothing.
     */
    private void resumeSpeech() {
        if (isSpeechMode()) {
            stopSpeech();
            pageFactory.resetSpeechParagraph();
            if (readActivity != null) {
                readActivity.onSpeechStarted();
            }
            if (!handleSpeechState()) {
                startSpeech();
            }
        }
    }

    /**
     * Returns true when the current page is special and was handled: types 1, 6, 9, 10 and 13
     * speak a continue notice, 2 and 11 a load error, 7 a network failure, and 5 stays silent. Any
     * other type returns false so normal reading goes on.
     */
    private boolean handleSpeechState() {
        boolean playRefuse = true;
        switch (pageFactory.getSpecialPageType()) {
            case 1:
            case 6:
            case 9:
            case 10:
            case 13:
                speakText(getResources().getString(R.string.book_speech_continue), true);
                break;
            case 2:
            case 11:
                speakText(getResources().getString(R.string.book_speech_load_error), false);
                break;
            case 5:
                break;
            case 7:
                speakText(getResources().getString(R.string.book_speech_network_fail), true);
                break;
            default:
                playRefuse = false;
                break;
        }
        return playRefuse;
    }

    /**
     * Ignores empty text or a missing synthesizer; otherwise stops the current utterance first,
     * and the listener made for this call carries allowInterval.
     */
    private void speakText(String text, boolean allowInterval) {
        if (!TextUtils.isEmpty(text) && speechSynthesizer != null) {
            stopSpeech();
            speechSynthesizer.startSpeaking(text, new BookPageView$4(this, allowInterval));
        }
    }

    /**
     * Stops the current utterance but keeps the synthesizer and speech mode, unlike closeSpeech.
     */
    public void stopSpeech() {
        speakPosA = -1;
        speakPosB = -1;
        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
        }
    }

    /**
     * Leaves speech mode entirely: stops and destroys the synthesizer and clears the highlighted
     * speech range.
     */
    public void closeSpeech(boolean noInvalidate) {
        speakPosA = -1;
        speakPosB = -1;
        setBookSpeechMode(false);
        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
            speechSynthesizer.destroy();
            speechSynthesizer = null;
        }
        pageFactory.clearSpeechRange();
        // noInvalidate true skips the redraw, as saveProgress and closeBook request.
        if (!noInvalidate) {
            renderPage();
        }
    }

    /**
     * Tells the activity that speech stopped and then that reading stopped.
     */
    final void onSpeechStop() {
        if (readActivity != null) {
            readActivity.onSpeechStopped();
        }
        notifyReadStop();
    }

    final void notifyReadStop() {
        if (readActivity != null) {
            readActivity.onReadStopped();
        }
    }

    public boolean isSpeechMode() {
        return speechMode;
    }

    public void hideSpeechPanel() {
        readActivity.hideSpeechPanel();
    }

    /**
     * Splits the stored list on ';', so "a;b" gives [a, b]. With no list yet it returns two blank
     * entries. The list is refreshed from the synthesizer when one exists, and a failing read
     * keeps the previous value.
     */
    public List<String> getSpeechSpeakers() {
        if (speechSynthesizer != null) {
            try {
                localSpeakers = speechSynthesizer.getParameter("local_speakers");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<String> list;
        if (!TextUtils.isEmpty(localSpeakers)) {
            list = Arrays.asList(localSpeakers.split(";"));
        } else {
            list = new ArrayList<>();
            list.add("");
            list.add("");
        }
        return list;
    }

    private void setBookSpeechMode(boolean speechMode) {
        this.speechMode = speechMode;
    }

    /**
     * Clears earlier parameters by passing null, then sets speed, the local engine, the saved
     * voice, stream 3, audio focus and wav output into the cache directory.
     */
    final void applySpeechParams() {
        if (speechSynthesizer != null) {
            speechSynthesizer.setParameter("params", null);
            setSpeechSpeed(PRISActivityBookSetting.getSpeechSpeed(context));
            speechSynthesizer.setParameter("engine_type", "local");
            String speaker = PRISActivityBookSetting.getSpeechVoice(context);
            speechSynthesizer.setParameter("voice_name", speaker);
            speechSynthesizer.setParameter("stream_type", "3");
            speechSynthesizer.setParameter("request_audio_focus", "true");
            speechSynthesizer.setParameter("audio_format", "wav");
            speechSynthesizer.setParameter("tts_audio_path", CacheManager.getMscDir() + "");
        }
    }

    /**
     * Example: position 3 sets "65"; position -1 or 7 falls back to index 2 and sets "50".
     */
    public void setSpeechSpeed(int seekBarProgress) {
        if (speechSynthesizer != null) {
            int index = seekBarProgress < 0 || seekBarProgress > 4 ? 2 : seekBarProgress;
            speechSynthesizer.setParameter("speed", SPEED_VALUES[index]);
        }
    }

    public void setSpeechVoice(String speaker) {
        if (speechSynthesizer != null) {
            speechSynthesizer.setParameter("voice_name", speaker);
        }
    }

    /**
     * Picks the message from the add and exist counts. Example: add 3, exist 0 gives message1 with
     * "3"; add 0, exist 2 gives message2 with "2"; add 2, exist 1 gives message3 with "3" and "1";
     * both 0 give message0.
     */
    private String getAutoSubscribeMessage(AutoSubscribeResult result) {
        int add = result.getAddCount();
        int exist = result.getExistCount();
        return add > 0 && exist == 0
                ? context.getString(R.string.auto_subscribe_success_message1, String.valueOf(add))
                : add == 0 && exist > 0
                ? context.getString(R.string.auto_subscribe_success_message2, String.valueOf(exist))
                : add > 0 && exist > 0
                ? context.getString(R.string.auto_subscribe_success_message3, String.valueOf(add + exist),
                String.valueOf(exist)) : context.getString(R.string.auto_subscribe_success_message0);
    }

    /**
     * Derives the book key only when the stored record has a non-empty title and author, else uses
     * an empty key. It prefers the hash directory when it exists, else the session's book path,
     * and reports whether the resolved file exists; a null file counts as missing.
     */
    final boolean isBookFileExists() {
        String bookId = subscribe.getId();
        BookLayout progress = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(), bookId);
        String bookKey = progress != null && progress.title != null && progress.title.length() > 0
                && progress.author != null && progress.author.length() > 0
                ? BookDao.decrypt(progress.title, bookId, progress.author) : "";
        String defaultPath = CacheManager.getBookHashDir(bookId);
        String bookPath = !new File(defaultPath).exists() ? BookSession.getInstance().getBookPath() : defaultPath;
        NEFile bookFile = NEFile.createFileByPath(BookSession.getInstance().resolveText(bookId, bookPath, bookKey));
        return bookFile == null ? false : bookFile.exists();
    }

    /**
     * Parses the chapter list from the same resolved book file and key as isBookFileExists and
     * hands it to BookSession.
     */
    final void refreshChapterList() {
        String bookId = subscribe.getId();
        ChapterParser parser = new ChapterParser();
        String bookKey = "";
        BookLayout progress = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(), bookId);
        if (progress != null && progress.title != null && progress.title.length() > 0
                && progress.author != null && progress.author.length() > 0) {
            bookKey = BookDao.decrypt(progress.title, bookId, progress.author);
        }
        String defaultPath = CacheManager.getBookHashDir(bookId);
        String bookPath = !new File(defaultPath).exists() ? BookSession.getInstance().getBookPath() : defaultPath;
        parser.parse(BookSession.getInstance().resolveText(bookId, bookPath, bookKey), bookKey);
        List chapterList = parser.getChapters();
        if (chapterList != null && chapterList.size() > 0) {
            // drop chapters without a title
            for (int i = 0; i < chapterList.size(); i++) {
                // Removing an entry shifts the next one into index i, so i is decremented to
                // examine it on the next pass.
                ChapterInfo chapterInfo = (ChapterInfo) chapterList.get(i);
                if (chapterInfo.title == null || chapterInfo.title.length() == 0) {
                    chapterList.remove(chapterInfo);
                    i--;
                }
            }
        }
        BookSession.getInstance().setChapters(chapterList);
    }

    /**
     * Dismisses the selection popups, which also ends the selection, and the mark or note bubble.
     * Returns true when something was dismissed.
     */
    public boolean dismissPopups() {
        boolean dismissed = false;
        if (menuPopup != null || selectPopup != null) {
            if (menuPopup != null) {
                menuPopup.dismiss();
                menuPopup = null;
            }
            if (selectPopup != null) {
                selectPopup.dismiss();
                selectPopup = null;
            }
            pageFactory.cancelSelection();
            selectionActive = false;
            renderPage();
            dismissed = true;
        }
        if (markEditDialog != null) {
            markEditDialog.dismiss();
            dismissed = true;
        }
        if (noteDialog != null) {
            noteDialog.dismiss();
            dismissed = true;
        }
        // While the book is not ready or still loading this reports true even if nothing was open.
        return !readyFlag || bookLoading ? true : dismissed;
    }

    /**
     * Items of the quick popup: 8 copies the selection, 9 opens the remark screen, 10 shares, 11
     * deletes the highlight, 12 edits it, 13 opens the comment screen.
     */
    @Override
    public void onMenuItemClick(int id) {
        boolean canShare = true;
        switch (id) {
            case 8:
                EventTracker.trackPoint("", new String[]{});
                ActionTracker.logEvent(4177, BookSession.getInstance().getBookId(), pageFactory.getCurrentTocChapterId(),
                        "");
                ((ClipboardManager) context.getSystemService("clipboard")).setText(pageFactory.getSelectionText());
                selectPopup.dismiss();
                selectPopup = null;
                pageFactory.cancelSelection();
                selectionActive = false;
                renderPage();
                ToastUtils.showToast(context, R.string.choose_the_text_has_been_copied_to_the_clipboard);
                break;
            case 9:
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackBookNoteAdd();
                ActionTracker.logEvent(4177, BookSession.getInstance().getBookId(), pageFactory.getCurrentTocChapterId(),
                        "");
                // The note flow needs a valid login and an idle cloud sync; while syncing only a
                // toast appears and the popup and selection stay for a retry.
                if (!readActivity.checkLoginState()) {
                    selectPopup.dismiss();
                    selectPopup = null;
                    pageFactory.cancelSelection();
                    selectionActive = false;
                    renderPage();
                    break;
                }
                if (SocialTaskManager.isBookCloudSyncing()) {
                    ToastUtils.showToast(context, R.string.book_synchronize_book_tag_and_mark_try_later);
                    break;
                }
                selectPopup.dismiss();
                selectPopup = null;
                selectionActive = false;
                // Sharing is offered in the remark screen only for books that are neither local
                // nor uploaded; the selection is not cancelled here.
                BookRemarkActivity.startForResult(readActivity, pageFactory.getSelectionText(), pageFactory.getNoteText(),
                        subscribe.isLocalBook() || subscribe.isBookUpload() ? false : canShare, 106);
                break;
            case 10:
                EventTracker.trackPoint("", new String[]{});
                ActionTracker.logEvent(4177, BookSession.getInstance().getBookId(), pageFactory.getCurrentTocChapterId(),
                        "");
                // Sharing is refused for local SD-card books and for private uploads; otherwise
                // the panel opens and the selection ends.
                if (!subscribe.isLocalSDCardBook() && (!subscribe.isBookUpload() || !subscribe.isBookPrivacy())) {
                    showShareMenu(ShareTextBuilder.getBookBodyShareText(pageFactory.getSelectionText(), subscribe),
                            BookSession.getInstance().isLoading(), pageFactory.getSelectionText(),
                            pageFactory.getSelectionChapterId());
                    selectPopup.dismiss();
                    selectPopup = null;
                    pageFactory.cancelSelection();
                    selectionActive = false;
                    renderPage();
                    break;
                }
                ToastUtils.showToast(context, R.string.can_not_share_this_content);
                break;
            case 11:
                EventTracker.trackPoint("", new String[]{});
                ActionTracker.logEvent(4177, BookSession.getInstance().getBookId(), pageFactory.getCurrentTocChapterId(),
                        "");
                // Deleting waits for cloud sync to finish; while syncing the popup stays open.
                if (SocialTaskManager.isBookCloudSyncing()) {
                    ToastUtils.showToast(context, R.string.book_synchronize_book_tag_and_mark_try_later);
                    break;
                }
                selectPopup.dismiss();
                selectPopup = null;
                pageFactory.deleteHighlight();
                pageFactory.cancelSelection();
                selectionActive = false;
                renderPage();
                break;
            // Edit closes the popup but keeps the selection and resets selectMenuShown, so the
            // next DOWN on the selection does not cancel it.
            case 12:
                selectPopup.dismiss();
                selectPopup = null;
                selectMenuShown = false;
                pageFactory.editHighlight();
                renderPage();
                break;
            case 13: {
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackBookFloatingCommentClick();
                String selectedText = pageFactory.getSelectionText();
                selectPopup.dismiss();
                selectPopup = null;
                pageFactory.cancelSelection();
                selectionActive = false;
                renderPage();
                readActivity.setNeedRefreshMenu(true);
                // The selected text is read before the selection is cancelled, since cancelling
                // clears it.
                WriteCommentActivity.startForResult(readActivity, subscribe, selectedText,
                        readActivity.getCommentPosition(), 112);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Items of the select menu: 0 copy, 1 toggle the lookup panel, 2 remark, 3 web search, 5
     * share, 6 correction report, 7 content report, 8 comment.
     */
    @Override
    public void onSelectMenuItemClick(int id) {
        boolean canShare = true;
        switch (id) {
            case 0:
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackPoint("", new String[]{});
                ActionTracker.logEvent(4177, BookSession.getInstance().getBookId(), pageFactory.getCurrentTocChapterId(), "");
                ((ClipboardManager) context.getSystemService("clipboard")).setText(pageFactory.getSelectionText());
                readActivity.dismissSelectMenu();
                pageFactory.cancelSelection();
                selectionActive = false;
                renderPage();
                ToastUtils.showToast(context, R.string.choose_the_text_has_been_copied_to_the_clipboard);
                break;
            case 1: {
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackPoint("", new String[]{});
                ActionTracker.logEvent(4177, BookSession.getInstance().getBookId(), pageFactory.getCurrentTocChapterId(), "");
                String noteContent = pageFactory.getSelectionText();
                boolean lookupShowing = readActivity.isLookupShowing();
                // Toggles the lookup panel: hiding it cancels a pending translation, showing it
                // requests one only if the panel has not loaded yet.
                if (lookupShowing) {
                    if (noteTaskId != -1) {
                        PrisTaskManager.getInstance().cancelTask(noteTaskId);
                        noteTaskId = -1;
                    }
                    readActivity.setLookupVisible(false);
                } else {
                    readActivity.setLookupVisible(true);
                    if (!readActivity.isLookupLoaded()) {
                        readActivity.setLookupWord(noteContent);
                        noteTaskId = SocialTaskManager.getTranslateRequest(pageFactory.getSelectionText());
                    }
                }
                // canShare is always true here, so the stored preference is the new visibility:
                // false when hiding, true when showing.
                AppPrefs.setBookMenuDictionaryOpen(lookupShowing ? false : canShare);
                break;
            }
            case 2:
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackBookNoteAdd();
                ActionTracker.logEvent(4177, BookSession.getInstance().getBookId(), pageFactory.getCurrentTocChapterId(), "");
                // Guests go to login with request code 107; a failed login check also ends the
                // selection; cloud sync must be idle.
                if (ServiceFacade.getInstance().isGuest()) {
                    LoginCollectionActivity.startForResult(readActivity, 21, 107);
                    readActivity.dismissSelectMenu();
                    pageFactory.cancelSelection();
                    selectionActive = false;
                    renderPage();
                    break;
                }
                if (!readActivity.checkLoginState()) {
                    readActivity.dismissSelectMenu();
                    pageFactory.cancelSelection();
                    selectionActive = false;
                    renderPage();
                    break;
                }
                if (SocialTaskManager.isBookCloudSyncing()) {
                    ToastUtils.showToast(context, R.string.book_synchronize_book_tag_and_mark_try_later);
                    break;
                }
                readActivity.dismissSelectMenu();
                selectionActive = false;
                BookRemarkActivity.startForResult(readActivity, pageFactory.getSelectionText(), pageFactory.getNoteText(),
                        subscribe.isLocalBook() || subscribe.isBookUpload() ? false : canShare, 106);
                break;
            case 3:
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackPoint("", new String[]{});
                ActionTracker.logEvent(4177, BookSession.getInstance().getBookId(), pageFactory.getCurrentTocChapterId(), "");
                // Opens a search URL for the selected text in a browser; a null URL shows a toast,
                // and failures to start the activity are printed.
                if (pageFactory.getSelectionText() != null) {
                    String url = ProtocolUrls.buildSearchUrlWithEngine(pageFactory.getSelectionText(), 1);
                    if (url != null) {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(context, R.string.failed_to_get_the_search_url);
                    }
                }
                readActivity.dismissSelectMenu();
                pageFactory.cancelSelection();
                selectionActive = false;
                renderPage();
                break;
            case 5:
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackPoint("", new String[]{});
                ActionTracker.logEvent(4177, BookSession.getInstance().getBookId(), pageFactory.getCurrentTocChapterId(), "");
                if (!subscribe.isLocalSDCardBook() && (!subscribe.isBookUpload() || !subscribe.isBookPrivacy())) {
                    showShareMenu(ShareTextBuilder.getBookBodyShareText(pageFactory.getSelectionText(), subscribe),
                            BookSession.getInstance().isLoading(), pageFactory.getSelectionText(),
                            pageFactory.getSelectionChapterId());
                    readActivity.dismissSelectMenu();
                    pageFactory.cancelSelection();
                    selectionActive = false;
                    renderPage();
                    break;
                }
                ToastUtils.showToast(context, R.string.can_not_share_this_content);
                break;
            case 6:
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackPoint("", new String[]{});
                // Local and uploaded books cannot be reported; otherwise the page image is saved
                // and the reason list opens with its file path, and nothing opens when saving
                // failed.
                if (!subscribe.isLocalBook() && !subscribe.isBookUpload()) {
                    String filePath = saveBitmapToFile(pageFactory.getOffscreenPageBitmap());
                    if (filePath != null) {
                        ListDialog.showWithHighlight(context, R.string.menu_correction,
                                R.array.book_correction_selections, false,
                                new BookPageView$7(this, filePath));
                    }
                } else {
                    ToastUtils.showToast(context, R.string.book_correction_toast_local_book);
                }
                readActivity.dismissSelectMenu();
                pageFactory.cancelSelection();
                selectionActive = false;
                renderPage();
                break;
            case 7:
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackPoint("", new String[]{});
                // Only local books are refused here; uploaded books may be reported.
                if (subscribe.isLocalBook()) {
                    ToastUtils.showToast(context, R.string.book_vulgar_toast_local_book);
                } else {
                    String filePath = saveBitmapToFile(pageFactory.getOffscreenPageBitmap());
                    if (filePath != null) {
                        ListDialog.showWithHighlight(context, R.string.menu_vulgar,
                                R.array.book_vulgar_selections, false, new BookPageView$8(this, filePath));
                    }
                }
                readActivity.dismissSelectMenu();
                pageFactory.cancelSelection();
                selectionActive = false;
                renderPage();
                break;
            case 8:
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackBookNoteCommentClick();
                readActivity.setNeedRefreshMenu(true);
                WriteCommentActivity.startForResult(readActivity, subscribe, pageFactory.getSelectionText(),
                        readActivity.getCommentPosition(), 112);
                readActivity.dismissSelectMenu();
                pageFactory.cancelSelection();
                selectionActive = false;
                renderPage();
                break;
            default:
                break;
        }
    }

    /**
     * Queues the report with the saved page image and shows the success toast at once, before the
     * task finishes.
     */
    private void correctChapter(String bcid, String pageContent, String type, String reasonIds, String path) {
        correctionTaskId = PrisTaskManager.getInstance().reportBook(path, pageContent, subscribe.getId(), bcid, type);
        ToastUtils.showToast(context, R.string.book_correction_toast_success);
    }

    /**
     * Same as correctChapter but queues the content report task.
     */
    final void vulgarChapter(String bcid, String pageContent, String type, String reasonIds, String path) {
        correctionTaskId = PrisTaskManager.getInstance().queueFiveFieldTask(path, pageContent, subscribe.getId(), bcid, type);
        ToastUtils.showToast(context, R.string.book_vulgar_toast_success);
    }

    /**
     * Writes the bitmap as JPEG to one fixed temp path, quality 15 in night mode and 5 by day, and
     * returns the path, so each call overwrites the last file. A null bitmap or any failure
     * returns null.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        String fileName = null;
        if (bitmap != null) {
            String path = CacheManager.getTmpDir() + "bookCorrection.png";
            FileOutputStream stream = null;
            try {
                File file = new File(path);
                // The parent folder is created when missing so the file can be created.
                String folderPath = path.substring(0, path.lastIndexOf(File.separator));
                File folder = new File(folderPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                file.createNewFile();
                stream = new FileOutputStream(file);
                if (PRISActivitySetting.isNightMode(context)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 15, stream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 5, stream);
                }
            } catch (Exception e) {
                System.gc();
                return null;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        System.gc();
                    }
                }
            }
            fileName = path;
        }
        return fileName;
    }

    /**
     * Shows the select menu for a non-null selection, anchored at a copy of selectRect. A pending
     * translation is cancelled first.
     */
    void showSelectMenu() {
        String text = pageFactory.getSelectionText();
        if (text != null) {
            selectMenuShown = false;
            Rect rect = new Rect();
            rect.left = selectRect.left;
            rect.top = selectRect.top;
            rect.right = selectRect.right;
            rect.bottom = selectRect.bottom;
            if (noteTaskId != -1) {
                PrisTaskManager.getInstance().cancelTask(noteTaskId);
                noteTaskId = -1;
            }
            boolean lookup = AppPrefs.isBookMenuDictionaryOpen();
            // Lookup is off for selections of 40 characters or more, whatever the preference says.
            if (text.length() >= 40) {
                lookup = false;
            }
            String lookupWord = readActivity.getLookupWord();
            // A translation is requested only when the lookup panel does not already hold this
            // exact text.
            if (lookup && (lookupWord == null || !lookupWord.equals(text))) {
                noteTaskId = SocialTaskManager.getTranslateRequest(text);
            }
            readActivity.showSelectMenu(getWidth(), getHeight(), rect, pageFactory.getSelectionText(), this, lookup,
                    !subscribe.isLocalBook() && !subscribe.isBookUpload());
        }
    }

    public void releaseSelectTask() {
        if (noteTaskId != -1) {
            PrisTaskManager.getInstance().cancelTask(noteTaskId);
            noteTaskId = -1;
        }
    }

    /**
     * Places the quick popup above the selection when there is room, else below it, else at its
     * vertical middle, and scales x so the popup follows the selection's left edge.
     */
    final void showSelectPopup() {
        selectMenuShown = true;
        if (selectPopup != null) {
            selectPopup.dismiss();
        }
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
        int selectWidth = selectRect.right - selectRect.left;
        int restWidth = viewWidth - selectWidth;
        int popupWidth = DensityUtil.dip2px(this.context, 310.0F);
        // Example: viewWidth 1080, selection left 100 and right 500, popup 930 px: restWidth 680,
        // and integer maths gives 150 * 100 / 680 = 22.
        float x = (viewWidth - popupWidth) * selectRect.left / restWidth;
        boolean canShare;
        if (!subscribe.isLocalBook() && !subscribe.isBookUpload()) {
            canShare = true;
        } else {
            canShare = false;
        }
        int popupHeight;
        // The popup is 71 dp tall with the share row and 49 dp without it; books that are local or
        // uploaded get no share row.
        if (canShare) {
            popupHeight = 71;
        } else {
            popupHeight = 49;
        }
        float y;
        // Example at 3 px per dp with share: a top of 150 is not above 213 px, so the height grows
        // to 96 dp, 288 px; a bottom of 200 plus 288 fits under 1920, so y = 200 + 75 = 275.
        if (selectRect.top > DensityUtil.dip2px(this.context, popupHeight)) {
            y = selectRect.top - DensityUtil.dip2px(this.context, popupHeight);
        } else {
            popupHeight += 25;
            y = DensityUtil.dip2px(this.context, popupHeight) + selectRect.bottom < viewHeight
                    ? (float) (selectRect.bottom + DensityUtil.dip2px(this.context, 25.0F))
                    : (selectRect.top + selectRect.bottom) / 2;
        }
        selectPopup = new RemarkPopupWindow(this.context);
        selectPopup.setFocusable(false);
        selectPopup.setListener(this);
        int[] locInWnd = new int[2];
        getLocationInWindow(locInWnd);
        // Adds the view's window offset because the popup is placed in window coordinates.
        selectPopup.show(this, (int) x + locInWnd[0], locInWnd[1] + (int) y, 0, canShare);
    }

    /**
     * Shows the touched note in a bubble over noteRect: the text is measured, a background bitmap
     * with an arrow toward the note is painted, and a dialog is placed at that spot.
     */
    final void showNoteDialog() {
        String note = pageFactory.getTouchedNoteText();
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.book_comment, null);
        TextView comment = (TextView) layout.findViewById(R.id.book_comment);
        comment.setText(note);
        int shadowHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.book_note_shadow_height);
        context.getResources().getDimensionPixelSize(R.dimen.book_pageview_leftpadding);
        context.getResources().getDimensionPixelSize(R.dimen.book_pageview_rightpadding);
        int stdPadding = context.getResources()
                .getDimensionPixelSize(R.dimen.book_note_padding);
        int width = context.getResources()
                .getDimensionPixelSize(R.dimen.book_note_popup_width);
        int height = context.getResources()
                .getDimensionPixelSize(R.dimen.book_note_popup_height);
        comment.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.measure(0, 0);
        // One-line notes shrink to their natural size; longer notes keep the fixed width and are
        // capped at the popup height, scrolling inside the TextView beyond that.
        if (comment.getLineCount() == 1) {
            comment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.measure(0, 0);
            width = comment.getMeasuredWidth();
            height = comment.getMeasuredHeight();
            comment.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        } else {
            int measuredHeight = comment.getMeasuredHeight();
            if (measuredHeight < height) {
                height = measuredHeight;
            }
            comment.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
        Drawable bgDrawable;
        Drawable topArrow;
        Drawable bottomArrow;
        if (PRISActivitySetting.isNightMode(context)) {
            bgDrawable = context.getResources().getDrawable(R.drawable.book_text_note_pop_bg_black);
            topArrow = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow_up_black);
            bottomArrow = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow_black);
        } else {
            bgDrawable = context.getResources().getDrawable(R.drawable.book_text_note_pop_bg);
            topArrow = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow_up);
            bottomArrow = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow);
        }
        int topArrowHeight = topArrow.getIntrinsicHeight();
        int topArrowWidth = topArrow.getIntrinsicWidth();
        int bottomArrowHeight = bottomArrow.getIntrinsicHeight();
        int bottomArrowWidth = bottomArrow.getIntrinsicWidth();
        int imgWidth = width + stdPadding * 2;
        int[] loc = new int[2];
        getLocationInWindow(loc);
        int centerX = (int) noteRect.exactCenterX();
        int leftPos;
        // Horizontal clamp. Example with viewWidth 1080 and imgWidth 600: centerX 200 gives 0,
        // centerX 900 gives 480, centerX 540 gives 240.
        if (centerX < imgWidth / 2) {
            leftPos = 0;
        } else if (viewWidth - centerX < imgWidth / 2) {
            leftPos = viewWidth - imgWidth;
        } else {
            leftPos = centerX - imgWidth / 2;
        }
        // Height the bubble needs above the note: text plus padding and arrow, less the shadow
        // that overlaps the arrow.
        int neededHeight = stdPadding * 2 + height + bottomArrowHeight - shadowHeight;
        // One dp nudge so the arrow overlaps the bubble's edge by a pixel-sized margin.
        int arrowCompensation = DensityUtil.dip2px(context, 1.0F);
        Bitmap noteBg;
        int notePos;
        // show above the note if there is room, else below, else centered on it
        if (noteRect.top > neededHeight + AppPrefs.getStatusBarHeight()) {
            // Above the note the arrow sits at the bottom and points down; the layout's bottom
            // padding grows by the arrow height so the text clears it.
            int bgHeight = height + (stdPadding * 2 + bottomArrowHeight - shadowHeight);
            noteBg = Bitmap.createBitmap(imgWidth, bgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(noteBg);
            notePos = noteRect.top - bgHeight;
            bgDrawable.setBounds(0, 0, imgWidth, shadowHeight + (bgHeight - bottomArrowHeight));
            bgDrawable.draw(canvas);
            // The arrow's x is relative to the bubble, centerX - leftPos, so it stays over the
            // note even when the bubble is clamped to an edge.
            bottomArrow.setBounds(centerX - leftPos - bottomArrowWidth / 2, bgHeight - bottomArrowHeight - arrowCompensation,
                    centerX - leftPos + bottomArrowWidth / 2, bgHeight - arrowCompensation);
            bottomArrow.draw(canvas);
            layout.setPadding(stdPadding, stdPadding, stdPadding,
                    stdPadding + bottomArrowHeight);
        } else if (viewHeight - noteRect.bottom > stdPadding * 2 + height + topArrowHeight - shadowHeight) {
            // Below the note the arrow is painted at the top and the top padding grows instead.
            int bgHeight = height + (stdPadding * 2 + topArrowHeight - shadowHeight);
            noteBg = Bitmap.createBitmap(imgWidth, bgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(noteBg);
            notePos = noteRect.bottom;
            bgDrawable.setBounds(0, topArrowHeight - shadowHeight, imgWidth, bgHeight);
            bgDrawable.draw(canvas);
            topArrow.setBounds(centerX - leftPos - topArrowWidth / 2, arrowCompensation,
                    centerX - leftPos + topArrowWidth / 2, topArrowHeight + arrowCompensation);
            topArrow.draw(canvas);
            layout.setPadding(stdPadding, stdPadding + topArrowHeight, stdPadding,
                    stdPadding);
        } else {
            // With room neither above nor below, the bubble is centred vertically on the note with
            // a bottom arrow.
            int bgHeight = height + (stdPadding * 2 + bottomArrowHeight - shadowHeight);
            noteBg = Bitmap.createBitmap(imgWidth, bgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(noteBg);
            notePos = (noteRect.top + noteRect.bottom) / 2 - bgHeight / 2;
            bgDrawable.setBounds(0, 0, imgWidth, shadowHeight + (bgHeight - bottomArrowHeight));
            bgDrawable.draw(canvas);
            bottomArrow.setBounds(centerX - leftPos - bottomArrowWidth / 2, bgHeight - bottomArrowHeight - arrowCompensation,
                    centerX - leftPos + bottomArrowWidth / 2, bgHeight - arrowCompensation);
            bottomArrow.draw(canvas);
            layout.setPadding(stdPadding, stdPadding, stdPadding,
                    stdPadding + bottomArrowHeight);
        }
        layout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), noteBg));
        TextView tv = (TextView) layout.findViewById(R.id.book_comment);
        tv.setText(note);
        tv.setMovementMethod(new ScrollingMovementMethod());
        // The dialog uses top-left gravity so lp.x and lp.y are absolute window positions.
        noteDialog = new Dialog(context, R.style.bubble_dialog);
        Window dialogWindow = noteDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        lp.x = loc[0] + leftPos;
        lp.y = notePos;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setSoftInputMode(16);
        noteDialog.setCancelable(true);
        noteDialog.setCanceledOnTouchOutside(true);
        noteDialog.setContentView(layout);
        noteDialog.setOnDismissListener(new BookPageView$9(this));
        noteDialog.show();
    }

    /**
     * Shows the mark text in a bubble over markRect, with the same placement order as
     * showNoteDialog: above, below, then centred.
     */
    final void showMarkEditDialog() {
        View layout = LayoutInflater.from(context).inflate(R.layout.book_mark_edit, null);
        int popupWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.book_mark_edit_popup_width);
        int popupHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.book_mark_edit_popup_height);
        TextView tv = (TextView) layout.findViewById(R.id.book_mark_edit);
        int shadowHeight = DensityUtil.dip2px(context, 6.0F);
        tv.setText(pageFactory.getNoteText());
        tv.measure(0, 0);
        int measuredWidth = tv.getMeasuredWidth();
        tv.getMeasuredHeight();
        // Text wider than the popup width is re-measured at that exact width; taller results are
        // capped at the popup height.
        if (measuredWidth > popupWidth) {
            tv.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY), 0);
            tv.getMeasuredWidth();
            int measuredHeight = tv.getMeasuredHeight();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
            if (measuredHeight <= popupHeight) {
                lp.width = popupWidth;
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                lp.width = popupWidth;
                lp.height = popupHeight;
            }
        }
        layout.measure(0, 0);
        int layoutWidth = layout.getMeasuredWidth();
        int layoutHeight = layout.getMeasuredHeight();
        Drawable bgDrawable;
        Drawable topArrow;
        Drawable bottomArrow;
        if (PRISActivitySetting.isNightMode(context)) {
            bgDrawable = context.getResources().getDrawable(R.drawable.book_text_note_pop_bg_black);
            topArrow = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow_up_black);
            bottomArrow = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow_black);
        } else {
            bgDrawable = context.getResources().getDrawable(R.drawable.book_text_note_pop_bg);
            topArrow = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow_up);
            bottomArrow = context.getResources().getDrawable(R.drawable.book_text_note_pop_arrow);
        }
        int arrowHeight = topArrow.getIntrinsicHeight();
        int arrowWidth = bottomArrow.getIntrinsicWidth();
        int stdPadding = context.getResources()
                .getDimensionPixelSize(R.dimen.book_mark_edit_padding);
        int imgWidth = layoutWidth + stdPadding * 2;
        int imgHeight = layoutHeight + (stdPadding * 2 + arrowHeight - shadowHeight);
        int[] loc = new int[2];
        getLocationInWindow(loc);
        int centerX = (int) markRect.exactCenterX();
        int leftPos;
        // Horizontal clamp, here testing whether the right half would pass viewWidth.
        if (centerX < imgWidth / 2) {
            leftPos = 0;
        } else if (imgWidth / 2 + centerX > viewWidth) {
            leftPos = viewWidth - imgWidth;
        } else {
            leftPos = centerX - imgWidth / 2;
        }
        int arrowCompensation = DensityUtil.dip2px(context, 1.0F);
        int markPos;
        Bitmap markBg;
        // at the right screen edge the arrow is shifted by half its width
        if (markRect.top > AppPrefs.getStatusBarHeight() + imgHeight) {
            markBg = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(markBg);
            markPos = markRect.top - imgHeight;
            bgDrawable.setBounds(0, 0, imgWidth, shadowHeight + (imgHeight - arrowHeight));
            bgDrawable.draw(canvas);
            // Example: viewWidth 1080, imgWidth 400, centerX 1000 and arrowWidth 30 give leftPos
            // 680; the bubble ends at 1080, so the arrow spans 1000 - 680 - 15 - 15 = 290 to 15 +
            // 320 - 15 = 320.
            int left = centerX - leftPos - arrowWidth / 2 - (leftPos + imgWidth == viewWidth ? arrowWidth / 2 : 0);
            int offset = centerX - leftPos;
            bottomArrow.setBounds(left, imgHeight - arrowHeight - arrowCompensation,
                    arrowWidth / 2 + offset - (leftPos + imgWidth == viewWidth ? arrowWidth / 2 : 0), imgHeight - arrowCompensation);
            bottomArrow.draw(canvas);
            layout.setPadding(stdPadding, stdPadding, stdPadding, stdPadding);
        } else if (viewHeight - markRect.bottom > imgHeight) {
            markBg = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(markBg);
            markPos = markRect.bottom;
            bgDrawable.setBounds(0, arrowHeight - shadowHeight, imgWidth, imgHeight);
            bgDrawable.draw(canvas);
            int left = centerX - leftPos - arrowWidth / 2 - (leftPos + imgWidth == viewWidth ? arrowWidth / 2 : 0);
            int offset = centerX - leftPos;
            topArrow.setBounds(left, arrowCompensation + 0, arrowWidth / 2 + offset - (leftPos + imgWidth == viewWidth ? arrowWidth / 2 : 0),
                    arrowHeight + arrowCompensation);
            topArrow.draw(canvas);
            layout.setPadding(stdPadding, stdPadding + arrowHeight - shadowHeight, stdPadding,
                    stdPadding);
        } else {
            markBg = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(markBg);
            markPos = (markRect.top + markRect.bottom) / 2 - imgHeight / 2;
            bgDrawable.setBounds(0, 0, imgWidth, shadowHeight + (imgHeight - arrowHeight));
            bgDrawable.draw(canvas);
            int left = centerX - leftPos - arrowWidth / 2 - (leftPos + imgWidth == viewWidth ? arrowWidth / 2 : 0);
            int offset = centerX - leftPos;
            bottomArrow.setBounds(left, imgHeight - arrowHeight - arrowCompensation,
                    arrowWidth / 2 + offset - (leftPos + imgWidth == viewWidth ? arrowWidth / 2 : 0), imgHeight - arrowCompensation);
            bottomArrow.draw(canvas);
            layout.setPadding(stdPadding, stdPadding, stdPadding, stdPadding);
        }
        layout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), markBg));
        layout.setClickable(true);
        // Both the layout and the text view get PopupTouchConsumer listeners and are made
        // clickable.
        layout.setOnTouchListener(new PopupTouchConsumer(this));
        tv.setClickable(true);
        tv.setOnTouchListener(new PopupTouchConsumer(this));
        tv.setMovementMethod(new ScrollingMovementMethod());
        markEditDialog = new Dialog(context, R.style.bubble_dialog);
        Window dialogWindow = markEditDialog.getWindow();
        WindowManager.LayoutParams dlp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        dlp.x = loc[0] + leftPos;
        dlp.y = markPos;
        dlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(dlp);
        dialogWindow.setSoftInputMode(16);
        markEditDialog.setCancelable(true);
        markEditDialog.setCanceledOnTouchOutside(true);
        markEditDialog.setContentView(layout);
        markEditDialog.setOnDismissListener(new BookPageView$10(this));
        markEditDialog.show();
    }

    /**
     * Shares an image with a caption through the helper for the chosen platform: 0 WXShareHelper,
     * 1 YXMessageHelper, 2 QQShare, 4 AlipayShareHelper. Returns the helper's result; QQShare,
     * unknown platforms and any exception, which is logged, give null.
     */
    private String shareByPlatform(boolean timeline, String shareText, int platform, int scene, String imagePath) {
        String text;
        // A leading "//" is stripped, so "//quote" is shared as "quote".
        if (shareText.indexOf("//") == 0) {
            text = shareText.substring(2);
        } else {
            text = shareText;
        }
        // The thumbnail is decoded at 128 by 128; when decoding fails the app's share icon is
        // used.
        Bitmap thumb = com.netease.image.BitmapUtils.decodeSampledFile(imagePath, 128, 128);
        if (thumb == null) {
            thumb = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_share_yuedu))
                    .getBitmap();
        }
        Exception error;
        switch (platform) {
            case 0:
                try {
                    return WXShareHelper.shareImage(PrisApp.getInstance().getWxApi(), text, imagePath, null, thumb, timeline);
                } catch (Exception e) {
                    error = e;
                    break;
                }
            case 1:
                try {
                    return YXMessageHelper.shareImage(PrisApp.getInstance().getYixinApi(), text, imagePath, null, thumb, scene);
                } catch (Exception e) {
                    error = e;
                    break;
                }
            case 2:
                try {
                    QQShare.shareImageWithCallback(readActivity, text, imagePath, timeline, shareListener);
                    return null;
                } catch (Exception e) {
                    error = e;
                    break;
                }
            case 4:
                try {
                    return AlipayShareHelper.shareImage(PrisApp.getInstance().getAlipayApi(), text, imagePath, null, thumb, timeline);
                } catch (Exception e) {
                    error = e;
                    break;
                }
            default:
                return null;
        }
        Logger.printException(error);
        return null;
    }

    /**
     * Strips a leading "//" and sends the text with a subject made from the book URL and a
     * timestamp, to one of two note-app packages depending on which is installed.
     */
    private void shareEvernote(String text) {
        if (text.indexOf("//") == 0) {
            text = text.substring(2);
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/*");
        if (ScreenUtils.isAppInstalled(context, "com.evernote")) {
            intent.setPackage("com.evernote");
        } else {
            intent.setPackage("com.evernote.world");
        }
        String title = BookSession.getInstance().getBookUrl();
        String dateStr = new SimpleDateFormat("").format(Long.valueOf(System.currentTimeMillis()));
        String subject = String.format(context.getResources().getString(R.string.book_share_title), title, dateStr);
        intent.setAction("android.intent.action.SEND_MULTIPLE");
        intent.setAction("com.google.android.gm.action.AUTO_SEND");
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", text);
        context.startActivity(intent);
    }

    /**
     * Queues the share only when bindAccount returns false; the subject uses the book URL and a
     * timestamp, and shareTaskId holds the task.
     */
    private void shareYoudao(String text) {
        if (!PRISActivityWBSetting.bindAccount(context, BlogSource.YoudaoNote)) {
            String content = text.indexOf("//") == 0 ? text.substring(2) : text;
            String title = BookSession.getInstance().getBookUrl();
            String dateStr = new SimpleDateFormat("").format(Long.valueOf(System.currentTimeMillis()));
            String subject = String.format(context.getResources().getString(R.string.book_share_title), title,
                    dateStr);
            shareTaskId = PrisTaskManager.getInstance().queueSubscribeDetail(subscribe, subject, content, null, "BookBody");
        }
    }

    /**
     * Reads the optional theme JSON file as UTF-8 and parses it into displayStyle. Read or parse
     * failures are printed and leave displayStyle as it was.
     */
    private void loadCurrentStyle() {
        File styleFile = CacheManager.getAndroidJsonFile();
        if (styleFile != null) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(styleFile.getPath());
                // The whole file is read into a buffer sized by available().
                byte[] data = new byte[stream.available()];
                stream.read(data);
                displayStyle = ReadTheme.parse(EncodingUtils.getString(data, "utf-8"));
                if (displayStyle != null) {
                    Logger.info("BookPageView", displayStyle.toString());
                } else {
                    Logger.info("BookPageView", "mBookDisplayStyle == null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the share panel's entries each call: 9 and 15 always, plus 8 and 5 while
     * BookSession reports isLoading.
     */
    private LinkedList<Integer> getLimitList() {
        limitList = new LinkedList<>();
        limitList.add(new Integer(9));
        limitList.add(new Integer(15));
        if (BookSession.getInstance().isLoading()) {
            limitList.add(new Integer(8));
            limitList.add(new Integer(5));
        }
        return limitList;
    }

    /**
     * Starts the text share and shows the loading dialog, but the dialog appears only once per
     * view.
     */
    private void showSubscribeTip(int requestId, String bookId, int resultFlag, String extra) {
        this.subscribeIndex = requestId;
        startSocialShare(subscribe.getId(), extra, bookId);
        if (!tipShown) {
            if (speechTipDialog == null) {
                speechTipDialog = LoadingDialog.createLoadingDialog(context);
                speechTipDialog.setMessage(getResources().getString(R.string.homefragment_refresh_subscribe_popup));
            }
            speechTipDialog.show();
            tipShown = true;
        }
    }

    /**
     * Only one text share runs at a time: a pending shareTimeoutTaskId blocks new requests, and
     * the timeout runnable fires after 20 seconds.
     */
    public void startSocialShare(String productId, String nid, String bookId) {
        if (shareTimeoutTaskId == -1) {
            shareTimeoutTaskId = SocialTaskManager.textShareRequest(productId, nid, bookId);
            uiHandler.postDelayed(shareTimeoutRunnable, 20000L);
        }
    }

    /**
     * Loads the image only while no text share is pending; the StringBuilder serves as the loader
     * handle.
     */
    public void startImageShare(String imageUrl) {
        StringBuilder taskId = new StringBuilder();
        if (shareTimeoutTaskId == -1) {
            imageShareTaskId = ImageLoader.getInstance().loadImage(taskId, 0, imageUrl, new BookPageView$13(this), 4, 0);
        }
    }

    /**
     * Posts the share to the social server and logs the result, with kind 4 for uploaded books
     * with status, else 1 or 0 from the status flag.
     */
    final void recordShareEvent() {
        if (subscribe != null) {
            SocialTaskManager.postSubscribeCommentRequest(subscribe, null, shareIndex, "BookBody");
            if (subscribe.isBookStatus() && subscribe.isBookUpload()) {
                ActionTracker.logShareResult(subscribe.getId(), WeiboAccount.getSourceName(shareIndex), 4);
            } else {
                ActionTracker.logShareResult(subscribe.getId(), WeiboAccount.getSourceName(shareIndex), subscribe.isBookStatus() ? 1 : 0);
            }
        }
    }

    /**
     * On KitKat and later, with no hardware menu key and a visible navigation bar, the panel is
     * raised by the navigation bar height.
     */
    private void showShareMenu(String shareText, boolean isFinished, String selectedText, String chapterLink) {
        shareMenu.fillPages(getLimitList());
        shareMenu.setActionListener(new BookPageView$18(this, shareText, selectedText, chapterLink, isFinished));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !ViewConfiguration.get(getContext()).hasPermanentMenuKey()
                && !ScreenUtils.isNavigationBarHidden()) {
            shareMenu.showAt(this, getWidth(), getHeight(), readActivity.navigationBarHeight);
        } else {
            shareMenu.showAt(this, getWidth(), getHeight(), 0);
        }
    }

    /**
     * Logs a share click, kind 4 for uploaded books and kind 1 with the original flag for others.
     */
    final void recordClickItem(int index) {
        if (subscribe.isBookUpload()) {
            ActionTracker.logShare(subscribe.getId(), WeiboAccount.getSourceName(index), 1, 4, "BookBody");
        } else {
            ActionTracker.logShare(subscribe.getId(), WeiboAccount.getSourceName(index), 1, 1, "BookBody",
                    subscribe.isBookOriginal() ? 1 : 0);
        }
    }

    final void recordMenuItem(int index) {
        if (subscribe.isBookUpload()) {
            ActionTracker.logShareResult(subscribe.getId(), WeiboAccount.getSourceName(index), 4);
        } else {
            ActionTracker.logShareResult(subscribe.getId(), WeiboAccount.getSourceName(index), 1);
        }
    }

    private void forwardToPrisActivity(int index, String shareText, boolean isFinished) {
        PRISForwardActivity.startShareSourceCopy(context, shareText, BookSession.getInstance().getLastSource(), index, subscribe, null,
                "BookBody");
    }

    public void setGetBookCanBuyTaskId(int taskId) {
        canBuyTaskId = taskId;
    }

    /**
     * Queues one task by operation code: 302 book task, 304 subscribe fetch, 400 font list
     * request, 401 font list task, 1602 cached subscribe or book by argument type. Queued ids are
     * appended to requestIds; an unknown code returns 0 and records nothing.
     */
    private int dispatchTaskRequest(int op, Object arg1, Object arg2, Object arg3) {
        int taskId = 0;
        switch (op) {
            case 302:
                taskId = PrisTaskManager.getInstance().queueBookTask((AtomEntry) arg1, 2);
                break;
            case 304:
                taskId = PrisTaskManager.getInstance().fetchSubscribeWithFlag((Subscribe) arg3, 2);
                break;
            case 400:
                taskId = PrisTaskManager.getInstance().requestFontList();
                break;
            case 401:
                taskId = PrisTaskManager.getInstance().queueFontListTask((List) arg1);
                break;
            case 1602:
                // For 1602 the type of arg3 chooses the call; when it is neither type, id 0 is
                // still recorded.
                if (arg3 instanceof Subscribe) {
                    taskId = PrisTaskManager.getInstance().queueSubscribeWithCache((Subscribe) arg3);
                    break;
                }
                if (arg3 instanceof AtomEntry) {
                    taskId = PrisTaskManager.getInstance().queueBookTaskWithCache((AtomEntry) arg3);
                }
                break;
            default:
                return taskId;
        }
        requestIds.add(Integer.valueOf(taskId));
        return taskId;
    }

    /**
     * Asks the server once per open for the cloud reading progress, only for logged-in users with
     * sync on, non-local books and single-chapter sessions. Returns whether a request was sent.
     */
    final boolean getBookProgressFromServer() {
        boolean requested = false;
        if (!ServiceFacade.getInstance().isGuest() && PRISActivitySetting.isSynchronous(context)
                && !subscribe.isLocalBook() && BookSession.getInstance().isSingleChapter() && !progressRequested) {
            progressRequested = true;
            BookSession session = BookSession.getInstance();
            progressTaskId = SocialTaskManager.downloadBookCloudInfoRequest(subscribe.getId(), "progress", null, session.getBookPath(),
                    subscribe.isBookPerfect(), session.getMimeType(), session.getFallbackMimeType(), session.getLanguage());
            requested = true;
        }
        return requested;
    }

    /**
     * Same conditions as the progress request but without the once-per-open limit; it asks for all
     * cloud info, tags and marks included.
     */
    final boolean getBookTagAndBookMarkFromServer() {
        boolean requested;
        if (!ServiceFacade.getInstance().isGuest() && PRISActivitySetting.isSynchronous(context)
                && !subscribe.isLocalBook() && BookSession.getInstance().isSingleChapter()) {
            BookSession session = BookSession.getInstance();
            tagMarkTaskId = SocialTaskManager.downloadBookCloudInfoRequest(subscribe.getId(), null, null, session.getBookPath(),
                    subscribe.isBookPerfect(), session.getMimeType(), session.getFallbackMimeType(), session.getLanguage());
            requested = true;
        } else {
            requested = false;
        }
        return requested;
    }

    /**
     * Uploads the cloud info under the same conditions; failures are printed and ignored.
     */
    public void loadSocialInfo() {
        try {
            if (!ServiceFacade.getInstance().isGuest() && PRISActivitySetting.isSynchronous(context)
                    && !subscribe.isLocalBook() && BookSession.getInstance().isSingleChapter()) {
                BookSession session = BookSession.getInstance();
                SocialTaskManager.uploadBookCloudInfoRequest(subscribe.getId(), null, session.getBookPath(), subscribe.isBookPerfect(),
                        session.getMimeType(), session.getFallbackMimeType(), session.getLanguage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress-jump dialog unless one is already showing; it cannot be dismissed by
     * touching outside.
     */
    final void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = MessageDialog.createWithTitle(context, -1, R.string.main_shortcut_title,
                    buildProgressMessage(), -1,
                    R.string.book_progress_skip_immediately,
                    R.string.book_progress_cancel, new BookPageView$20(this));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * With a full server position the message shows its spacing field times 100 as a percentage
     * and the chapter title when the chapter is known. A chapter-only position shows the title,
     * and anything else the generic message.
     */
    private String buildProgressMessage() {
        String message;
        if (progressChange != null) {
            ChapterInfo chapterInfo = BookSession.getInstance().findChapterById(progressChange.text);
            if (chapterInfo != null) {
                String title = chapterInfo.title;
                String percent = String.format("", Float.valueOf(progressChange.spacing * 100.0F));
                message = context.getString(R.string.book_progress_change_need_skip_specific, percent, title);
            } else {
                String percent = String.format("", Float.valueOf(progressChange.spacing * 100.0F));
                message = context.getString(R.string.book_progress_change_need_skip_specific_only_percent,
                        percent);
            }
        } else if (progressChangeAf != null) {
            ChapterInfo chapterInfo = BookSession.getInstance().findChapterById(progressChangeAf.chapterId);
            if (chapterInfo != null) {
                String title = chapterInfo.title;
                message = context.getString(R.string.book_progress_change_need_skip_specific_only_name,
                        title);
            } else {
                message = context.getString(R.string.book_progress_change_need_skip);
            }
        } else {
            message = context.getString(R.string.book_progress_change_need_skip);
        }
        return message;
    }

    /**
     * Positions match when, for a negative startPage, the chapter texts are equal, or otherwise
     * the start pages are equal, and the scales differ by at most 0.01. Example: start page 12
     * with scales 0.300 and 0.305 match, but 0.300 and 0.320 count as changed. With a match, a
     * chapter-only position further requires its chapter id to equal readProgress.text.
     */
    final boolean isProgressChanged() {
        boolean changed = true;
        if (progressChange == null || readProgress == null
                || (readProgress.startPage < 0 ? readProgress.text.equals(progressChange.text)
                : readProgress.startPage == progressChange.startPage)
                && !(Math.abs(readProgress.scale - progressChange.scale) > 0.01)) {
            // A missing chapter text is filled from lastChapterId before comparing.
            if (readProgress.text == null) {
                readProgress.text = lastChapterId;
            }
            if (progressChangeAf != null) {
                if (progressChangeAf.chapterId.equals(readProgress.text)) {
                    changed = false;
                }
            } else {
                changed = false;
            }
        }
        return changed;
    }

    public void setPause(boolean paused) {
        this.paused = paused;
    }

    /**
     * Runs deferred work on resume in order: the progress dialog if the loading dialog is not up,
     * a refresh after recharge once ready, a speech restart, and from the second call on a reload
     * task for this book.
     */
    public void onResumeTasks() {
        if (pendingProgressDialog) {
            pendingProgressDialog = false;
            if (!isLoadingShowing()) {
                showProgressDialog();
            }
        }
        if (pendingRefresh && isReady()) {
            pendingRefresh = false;
            refreshCurrentChapter();
            renderPage();
        }
        if (speechRestartNeeded || speechRestartAfterAd) {
            speechRestartNeeded = false;
            speechRestartAfterAd = false;
            readActivity.restartSpeech();
        }
        if (hasLoadedOnce) {
            String[] ids = {subscribe.getId()};
            loadedTaskId = PrisTaskManager.getInstance().queueStringArrayTask(ids);
        }
        hasLoadedOnce = true;
    }

    final boolean isLoadingShowing() {
        return loadingDialog != null ? loadingDialog.isShowing() : false;
    }

    /**
     * Accepts a ProgressData, Note or BookSearchResult and ignores any other type and null. It
     * jumps to the start paragraph of the chapter it names, and does nothing when that chapter is
     * unknown.
     */
    public void jumpToResult(Object queryResult) {
        String chapterId = null;
        if (queryResult != null) {
            Note bookMark;
            ProgressData position;
            BookSearchResult searchResult;
            if (queryResult instanceof ProgressData) {
                position = (ProgressData) queryResult;
                bookMark = null;
                searchResult = null;
            } else if (queryResult instanceof Note) {
                bookMark = (Note) queryResult;
                position = null;
                searchResult = null;
            } else {
                if (!(queryResult instanceof BookSearchResult)) {
                    return;
                }
                searchResult = (BookSearchResult) queryResult;
                bookMark = null;
                position = null;
            }
            if (position != null) {
                chapterId = position.chapterId;
            } else if (bookMark != null) {
                chapterId = bookMark.chapterId;
            } else if (searchResult != null) {
                // A search result's chapterTitle field is used as the lookup key for the chapter.
                chapterId = searchResult.chapterTitle;
            }
            ChapterInfo chapterInfo = BookSession.getInstance().findChapterById(chapterId);
            if (chapterInfo != null) {
                setChapterDetail(chapterId, chapterInfo.paragraphIndex, 0, 0, false, false);
            }
        }
    }

    /**
     * Acts on the kind of page reported by getLastVisibleIndex. 0 is normal text, 1 and 2 queue
     * the chapter, 3 reloads the position, 4 is the buy page with ads and prices. Each call ends
     * with loadChapterInfo.
     */
    final void refreshCurrentChapter() {
        int pageType = pageFactory.getLastVisibleIndex();
        if (pageType == 0) {
            if (BookSession.getInstance().hasChapterEndAd() && pageFactory.isAtChapterEnd()) {
                EventTracker.trackBookChapterEndshow(subscribe.getTitle(), pageFactory.getCurrentTocChapterIndex());
            }
            // Runs once per chapter change: hides the chapter-end ad, reports the chapter when
            // BookSession reports neither isLoading nor isFree, and queues the favourite
            // subscribe.
            if (lastChapterId != null && !lastChapterId.equals(pageFactory.getCurrentTocChapterId())) {
                lastChapterId = pageFactory.getCurrentTocChapterId();
                if (BookSession.getInstance().hasChapterEndAd() && readActivity.isChapterAdShowing()) {
                    readActivity.hideChapterAd();
                }
                if (!BookSession.getInstance().isLoading() && !BookSession.getInstance().isFree()) {
                    reportFatten(subscribe.getId(), lastChapterId);
                }
                showNoteIfAny();
            }
            if (BookSession.getInstance().hasChapterEndAd() && pageFactory.isAtChapterEnd()) {
                readActivity.showChapterAd();
            }
        }
        if (pageType == 1) {
            String chapterId = pageFactory.getCurrentTocChapterId();
            if (chapterId == null) {
                return;
            }
            // Kind 1 queues a service subscribe only once per chapter, checked through
            // pendingDownloadIds.
            if (!pendingDownloadIds.contains(chapterId)) {
                addDownloadTask(chapterId);
            }
        } else if (pageType == 2) {
            String chapterId = pageFactory.getCurrentTocChapterId();
            if (chapterId == null) {
                return;
            }
            addChapterDownload(chapterId);
        } else if (pageType == 3) {
            resetPageState();
        } else if (pageType == 4) {
            // Kind 4 refreshes the guest and whole-page ads, the latter only on Wi-Fi, then
            // records an impression for the ad in use: the guest ad for guests, else the
            // whole-page ad.
            hasAnonymousAd = false;
            if (ServiceFacade.getInstance().isGuest()) {
                hasAnonymousAd = getAnonymousLoginADItem();
            }
            if (DeviceUtils.isActiveWifi(context)) {
                getBuyPageAds();
            }
            if (!adItemsShown.isEmpty()) {
                if (ServiceFacade.getInstance().isGuest() && adItemsShown.containsKey(44)) {
                    AdProvider.recordShow(adItemsShown.get(Integer.valueOf(44)), 44);
                } else if (adItemsShown.containsKey(42)) {
                    AdProvider.recordShow(adItemsShown.get(Integer.valueOf(42)), 42);
                }
            }
            if (subscribe.getBookVip() == 2) {
                // While the price is unknown it is requested; otherwise it is shown. For CM books
                // specialPrice is shown divided by 100, so 250 becomes 2.5.
                if (specialPrice == -1) {
                    vipTaskId = PrisTaskManager.getInstance().requestBookPrice(subscribe);
                } else {
                    if (subscribe.isBookCMRead()) {
                        String price = String.format("", Float.valueOf(specialPrice / 100.0F));
                        pageFactory.setPriceInfo(context.getString(R.string.book_special_page_get_price_book_CM, price));
                    } else {
                        pageFactory.setPriceInfo(context.getString(R.string.book_special_page_get_price_book,
                                Integer.valueOf(specialPrice)));
                    }
                    renderPage();
                }
            } else {
                previewTaskId = SocialTaskManager.getSectionPriceRequest(BookSession.getInstance().getBookId(),
                        pageFactory.getCurrentTocChapterId());
                // Other books request the section price, and without a buy-page ad the chapter
                // detail is shown as loading and requested.
                if (!subscribe.isBookCMRead() && adItemsShown.isEmpty()) {
                    pageFactory.setChapterDetail(context.getString(R.string.book_special_page_get_chapter_detail_ing));
                    List<String> chapterIds = new ArrayList<>();
                    chapterIds.add(pageFactory.getCurrentTocChapterId());
                    chapterDetailTaskId = SocialTaskManager.getChapterContentRequest(BookSession.getInstance().getBookId(),
                            chapterIds);
                }
            }
            if (freeEndPending) {
                BaoyueInfo freeRead = BookDao.findBaoyueInfo(readActivity, ServiceFacade.getInstance().getUserName(),
                        subscribe.getBookFreeReadId());
                if (freeRead == null || freeRead.isExpired()) {
                    freeEndPending = false;
                    showFreeEndAd();
                }
            }
        }
        loadChapterInfo(false);
    }

    /**
     * Shows the free-end ad in a dialog with its bitmap and records the impression; without that
     * ad nothing happens.
     */
    void showFreeEndAd() {
        if (adItemsShown.containsKey(45)) {
            AdItem item = adItemsShown.get(45);
            if (item != null) {
                AdProvider.recordShow(item, 45);
                AdDialog.showAd(context, item, pageFactory.getAdBitmap(45), -1, -1, R.string.i_know_u_go,
                        new BookPageView$21(this, item));
            }
        }
    }

    /**
     * Does nothing for local or uploaded books. Before preloading is ready, a chapter change
     * queues a named subscribe for the chapter; afterwards, on Wi-Fi only, it preloads the next
     * six chapters on every call with alwaysPreload, else only on a chapter change.
     */
    private void loadChapterInfo(boolean alwaysPreload) {
        if (!subscribe.isLocalBook() && !subscribe.isBookUpload()) {
            int chapterIndex = getCurrentTocChapterIndex();
            if (!preloadReady && lastChapterIndex != chapterIndex) {
                lastChapterIndex = chapterIndex;
                shareGroupTaskId = PrisTaskManager.getInstance().queueSubscribeNamed(subscribe, getCurrentTocChapterId());
            } else if (DeviceUtils.isActiveWifi(context)) {
                if (alwaysPreload) {
                    preloadChapters(chapterIndex, 6);
                } else if (lastChapterIndex != chapterIndex) {
                    lastChapterIndex = chapterIndex;
                    preloadChapters(lastChapterIndex, 6);
                }
            }
        }
    }

    /**
     * Queues the chapters after startIndex. Example: start 10 and max 6 cover indexes 11 to 16;
     * missing ids are skipped, but an id without ChapterInfo stops the method before anything is
     * queued.
     */
    private void preloadChapters(int startIndex, int maxCount) {
        ArrayList<BookKeyInfo> downloadList = new ArrayList<>();
        ChapterOrder[] downloadInfo = new ChapterOrder[maxCount];
        for (int i = 0; i < maxCount; i++) {
            String cid = BookSession.getInstance().getChapterIdAt(startIndex + i + 1);
            if (cid != null) {
                downloadInfo[i] = new ChapterOrder();
                downloadInfo[i].chapterId = cid;
                ChapterInfo chapterInfo = BookSession.getInstance().findChapterById(downloadInfo[i].chapterId);
                if (chapterInfo == null) {
                    return;
                }
                downloadInfo[i].url = chapterInfo.url;
                downloadInfo[i].bookId = BookSession.getInstance().getBookId();
                downloadInfo[i].index = chapterInfo.chapterIndex;
                downloadInfo[i].level = chapterInfo.level;
                downloadInfo[i].size = chapterInfo.startOffset;
                downloadInfo[i].paragraph = chapterInfo.paragraphIndex;
                downloadList.add(downloadInfo[i]);
            }
        }
        preloadTaskId = PrisTaskManager.getInstance().queueBookListTask(downloadList, subscribe, true);
    }

    /**
     * Refreshes and redraws only once the book is open and not loading.
     */
    public void refreshIfReady() {
        if (isReady()) {
            refreshCurrentChapter();
            renderPage();
        }
    }

    public void setNeedSetAutoBuy(boolean autoBuy) {
        this.pendingAutoBuy = autoBuy;
    }

    public boolean needSetAutoBuy() {
        return pendingAutoBuy;
    }

    public void setNeedSetFollowUpdate(boolean followUpdate) {
        this.pendingFollowUpdate = followUpdate;
    }

    public boolean needSetFollowUpdate() {
        return pendingFollowUpdate;
    }

    public void setNeedDownloadAllReadable(boolean downloadAllReadable) {
        this.pendingDownloadAll = downloadAllReadable;
    }

    public boolean needDownloadAllReadable() {
        return pendingDownloadAll;
    }

    public boolean needDoSthForLogin() {
        return pendingLoginAction;
    }

    public void setNeedDoSthForLogin(boolean doSth) {
        this.pendingLoginAction = doSth;
    }

    /**
     * Queues a subscribe update and, the first time the download indicator appears, seeds its
     * percentage. Example: a running task with stored ratio 42.7 shows "42"; with no running task
     * or a ratio outside 0 to 100 it shows "0".
     */
    public void addMenuTask() {
        int taskId = PrisTaskManager.getInstance().queueSubscribeUpdate(subscribe);
        menuTaskIds.add(Integer.valueOf(taskId));
        if (!readActivity.isDownloadShowing()) {
            readActivity.setDownloadShowing(true);
            if (PrisTaskManager.getInstance().isTaskRunning(PrisTaskManager.getInstance().getCachedTaskId(subscribe.getId()))) {
                BookLayout progress = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(),
                        subscribe.getId());
                if (progress != null && progress.ratio > 0.0F && progress.ratio < 100.0F) {
                    readActivity.setDownloadPercent("" + (int) progress.ratio);
                } else {
                    readActivity.setDownloadPercent("0");
                }
            } else {
                readActivity.setDownloadPercent("0");
            }
        }
    }

    /**
     * Cancels every queued menu task and hides the download indicator.
     */
    public void removeMenuTasks() {
        int size = menuTaskIds.size();
        for (int i = 0; i < size; i++) {
            PrisTaskManager.getInstance().cancelTask(menuTaskIds.get(i).intValue());
        }
        readActivity.setDownloadShowing(false);
    }

    /**
     * Result -1, the value of Activity.RESULT_OK, saves the edited mark text as a highlight; the
     * mark bubble is dismissed and the selection cancelled in every case.
     */
    public void onPageSaved(int result, String markContent) {
        if (result == -1) {
            pageFactory.setNoteText(markContent);
            pageFactory.saveHighlight();
            readActivity.onMarkSaved();
        }
        if (markEditDialog != null && markEditDialog.isShowing()) {
            markEditDialog.dismiss();
        }
        pageFactory.cancelSelection();
    }

    /**
     * Cancels the preload and named-subscribe tasks when queued and resets their ids.
     */
    public void cancelChapterTasks() {
        if (preloadTaskId != -1) {
            PrisTaskManager.getInstance().cancelTask(preloadTaskId);
            preloadTaskId = -1;
        }
        if (shareGroupTaskId != -1) {
            PrisTaskManager.getInstance().cancelTask(shareGroupTaskId);
            shareGroupTaskId = -1;
        }
    }

    public void cancelTagTaskIfAny() {
        if (bookTagTaskId != -1) {
            PrisTaskManager.getInstance().cancelTask(bookTagTaskId);
            bookTagTaskId = -1;
        }
    }

    /**
     * Removes the book's directory only when it exists and is empty. The extension is stripped
     * first: "/x/book.epub" becomes "/x/book"; a path ending in "/" is used as is.
     */
    final void deleteEmptyCacheDir() {
        String bookPath = BookSession.getInstance().getBookPath();
        int lastDot = bookPath.lastIndexOf('.');
        String cmDirPath = DirectoryUtils.getBookDirectory(lastDot != -1 && !bookPath.endsWith("/")
                ? bookPath.substring(0, lastDot) : bookPath);
        File cmDir = new File(cmDirPath);
        if (cmDir.exists() && cmDir.isDirectory()) {
            String[] contents = cmDir.list();
            if (contents == null || contents.length == 0) {
                cmDir.delete();
            }
        }
    }

    /**
     * Loads the whole-page ad unless the guest ad was found. For free-read books it marks the
     * free-end ad as pending while the period is valid and loads that ad too.
     */
    private void getBuyPageAds() {
        if (!hasAnonymousAd) {
            getWholePageAD();
        }
        if (subscribe.isBookFreeRead()) {
            BaoyueInfo freeRead = BookDao.findBaoyueInfo(readActivity, ServiceFacade.getInstance().getUserName(),
                    subscribe.getBookFreeReadId());
            if (freeRead != null && !freeRead.isExpired() && !subscribe.isBookCMRead()) {
                freeEndPending = true;
            }
            getFreeEndADItem();
        }
    }

    /**
     * Resolves the ad of one type for this book; with no ad it clears both maps and the factory's
     * bitmap and returns false. An ad already loading or shown with the same id returns true at
     * once. A cached image is set immediately, otherwise an async load starts. Any exception
     * returns false.
     */
    private boolean loadAdItem(int adType) {
        boolean result = false;
        try {
            AdItem item = AdProvider.getSubscribeAdItem(subscribe, adType);
            if (item != null) {
                if (adItemsById.containsKey(adType)) {
                    AdItem loading = adItemsById.get(adType);
                    if (loading != null && loading.getId().equals(item.getId())) {
                        return true;
                    }
                }
                if (adItemsShown.containsKey(adType)) {
                    AdItem shown = adItemsShown.get(adType);
                    if (shown != null && shown.getId().equals(item.getId())) {
                        return true;
                    }
                }
                String imgUrl = item.getImgURL();
                String url;
                // The whole-page ad, type 42, asks for an image cut to the view size; other types
                // keep the original size.
                if (adType == 42) {
                    url = ImageUrls.cutText(imgUrl, viewWidth, viewHeight);
                } else {
                    url = ImageUrls.cutText(imgUrl, 0, 0);
                }
                Bitmap adBitmap = getBitmapForAd(url, -1, -1, 2);
                if (adBitmap != null) {
                    adItemsShown.put(adType, item);
                    pageFactory.setAdBitmap(adType, adBitmap, item.getSubTitle());
                } else {
                    // The new StringBuilder is the load handle; imageLoadListener maps it back to
                    // the ad type through adBuilderToId.
                    StringBuilder loadId = new StringBuilder();
                    adItemsById.put(adType, item);
                    adBuilderToId.put(loadId, adType);
                    ImageLoader.getInstance().loadImageWithSize(loadId, 2, url, imageLoadListener, -1, -1, 2);
                }
                result = true;
            } else {
                adItemsById.remove(Integer.valueOf(adType));
                adItemsShown.remove(Integer.valueOf(adType));
                pageFactory.setAdBitmap(adType, null, null);
                result = false;
            }
        } catch (Exception e) {
        }
        return result;
    }

    private boolean getWholePageAD() {
        return loadAdItem(42);
    }

    private boolean getAnonymousLoginADItem() {
        return loadAdItem(44);
    }

    private boolean getFreeEndADItem() {
        return loadAdItem(45);
    }

    /**
     * Looks only in the image cache, with the local flag added to the cache type; a miss returns
     * null and starts no download.
     */
    private Bitmap getBitmapForAd(String url, int reqWidth, int reqHeight, int fromType) {
        int cacheType = ImageLoader.withLocalFlag(fromType, true);
        String localPath = ImageLoader.buildLocalUrl(url, reqWidth, reqHeight, cacheType);
        return ImageLoader.getInstance().getCachedBitmap(localPath, cacheType);
    }

    public void setCommentLink(String commentLink) {
        if (pageFactory != null) {
            pageFactory.setCommentLinkText(commentLink);
        }
    }

    /**
     * Sets the special page kind for the current chapter only.
     */
    public void setCurrentSpecialPageType(int pageType) {
        String chapterId = pageFactory.getCurrentTocChapterId();
        pageFactory.setSpecialPageType(chapterId, pageType);
    }

    /**
     * Queues a report for this book and chapter; fattenReportId keeps the task id.
     */
    public void reportFatten(String bookId, String chapterId) {
        ReadBookFattenReport report = new ReadBookFattenReport(bookId, chapterId);
        fattenReportId = PrisTaskManager.getInstance().queueFattenReport(report);
    }

    /**
     * Records the share, then offers the image file to a fixed share activity through ACTION_SEND
     * with a chooser.
     */
    private void shareToWeixin(String image) {
        recordShareEvent();
        Uri imageUri = Uri.fromFile(new File(image));
        Intent shareIntent = new Intent();
        shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        shareIntent.setAction("android.intent.action.SEND");
        shareIntent.putExtra("android.intent.extra.STREAM", imageUri);
        shareIntent.setType("image/jpeg");
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_image_weixin)));
    }
}
