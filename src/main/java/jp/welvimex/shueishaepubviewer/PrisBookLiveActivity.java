/*
 * Shows one chapter of a comic from a local container file, lets the reader page through it, and
 * moves between chapters. onCreate either reopens the chapter from state kept across a
 * configuration change or reads the launch extras. It then picks the chapter from the extra, the
 * saved reading record or the catalog's start item, resolves its password and path, and opens it
 * through the viewer manager. Moving to another chapter first passes a purchase check, then either
 * switches at once when the file is cached or shows a prompt that queues a download. The
 * download's completion callback performs the switch using pendingChapterId. Reading position is
 * written to the local record on pause and may be uploaded; a remote position that arrives later
 * is offered as a jump.
 */
package jp.welvimex.shueishaepubviewer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.cache.CacheEntry;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.image.BitmapUtils;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.BookRecommendActivity;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.ForwardShareListener;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PRISActivityBookSetting;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.UrlCallback;
import com.netease.pris.activity.view.BookShortcutCreator;
import com.netease.pris.activity.view.EasyEyeController;
import com.netease.pris.activity.view.EasyEyePrompt;
import com.netease.pris.activity.view.OnTouchDownListener;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ReadTimeTracker;
import com.netease.pris.activity.view.SharePanel;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.apshare.ShareResultListener;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.catalog.CatalogReader;
import com.netease.pris.book.manager.BookSources;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;
import com.netease.pris.book.natives.NEFile;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.NetworkUtils;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.qqshare.QQShareCallback;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXSendCallback;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.yxapi.ShareCallback;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.service.task.ServiceFacade;
import com.netease.service.request.ResultHolder;
import com.netease.settings.AppPrefs;
import com.netease.net.cache.CacheManager;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import jp.welvimex.util.DownloadTipsView;
import jp.welvimex.util.OptionListener;
import jp.co.welvimex.android.epubviewer.drm.PrisDrmDecoderDummy;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager.ActivityLibs.ViewState;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager.Manager;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager.Manager.ISwitchMenuListener;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.util.BitmapFactoryExt;
import jp.co.welvimex.android.epubviewer.libs.viewpager.HorizontalViewPager;

/**
 * Acts as click listener for every title-bar, navigation and more-menu button, as touch-down
 * listener for the keep-screen-on timer, and as the manager's switch listener, through which taps
 * toggle the menus and paging past a chapter's end asks for the next or previous chapter.
 */
public class PrisBookLiveActivity extends BaseActivity implements OnClickListener, OnTouchDownListener,
        ISwitchMenuListener {
    private final String logTag = "PrisBookLiveActivity";
    /**
     * Set when the chapter file is absent or cannot be decoded; the shown code only ever sets it
     * to true.
     */
    boolean fileMissing;
    /**
     * Limits the download prompt after a decode failure to one showing; it is cleared again only
     * when a later open succeeds.
     */
    private boolean decodeFailed;
    /**
     * Read from extra_from in onNewIntent; when false and the intent names the chapter already on
     * screen, the viewer jumps to the intent's page instead of staying put.
     */
    private boolean fromStart;
    private View shortcutDivider;
    /**
     * True only after showChapter opened the file; it is kept across configuration changes and,
     * together with filePath, makes onCreate reopen the retained chapter instead of reading the
     * intent.
     */
    private boolean shown;
    private String filePath;
    /**
     * Single-page index restored from the retained map and handed to the manager's restoreState.
     */
    private int currentPage;
    /**
     * Id of the chapter on screen; it keys the reading record and bookmarks, and with
     * ".prisbookcontainer" appended it names the chapter's cached file.
     */
    String chapterId;
    /**
     * Decrypted key for the current container file; switchChapter only overwrites it when the
     * catalog item has both key fields, otherwise the previous value stays.
     */
    private String password;
    Manager viewManager;
    ViewState viewState;
    Subscribe subscribe;
    /**
     * keepScreenOn mirrors the user setting, while keepScreenOnApplied tracks whether the window
     * flag is currently set; screenTimeout clears the flag and onTouchDown restores it.
     */
    boolean keepScreenOn = false;
    boolean keepScreenOnApplied = false;
    /**
     * lastPage and lastChapterId record the position opened in onCreate; onResume compares a
     * synced record against them to decide whether to prompt.
     */
    int lastPage;
    String lastChapterId;
    /**
     * Chapter awaiting a purchase or download; notifyData switches to it and browserListener
     * downloads it once the purchase page reports back.
     */
    String pendingChapterId;
    /**
     * Set only when moving backwards so that switchChapter lands on the last page of the earlier
     * chapter, then cleared.
     */
    private String prevChapterId;
    View titleBar;
    private View menuBar;
    LinearLayout brightnessSetting;
    SeekBar brightnessSeekBar;
    View navigationSetting;
    TextView navigationTip;
    private GridView menuGrid;
    ReadRelativeLayout readLayout;
    View moreMenu;
    DownloadTipsView tipsView;
    private BottomBarAdapter menuAdapter;
    SharePanel tipManager;
    /**
     * Built lazily by getTipIds and cleared in onDestroy.
     */
    LinkedList<Integer> tipIds;
    /**
     * Ids of requests this activity queued; notifyRecord handles only results whose id it can
     * remove from this list.
     */
    LinkedList<Integer> pendingRequests = new LinkedList<Integer>();
    /**
     * Page to return to with the navigation back and forward buttons; -1 means no saved page.
     */
    int navigationPageIndex;
    private SeekBar navigationSeekBar;
    /**
     * While true, gotoNextComic and gotoPreComic return at once; it is cleared by notifyData, by
     * the error message, by any activity result and when a prompt is declined.
     */
    boolean loading;
    CatalogReader bookNavigator;
    /**
     * A synced position that arrives while paused is parked in readRecord with pendingLoad set,
     * and onResume acts on it.
     */
    boolean paused = false;
    boolean pendingLoad = false;
    String tempText;
    BookLayout readRecord;
    /**
     * Platform chosen in the share panel; shareBookBody reports it after a channel confirms
     * success.
     */
    int shareType;
    /**
     * Set before the first progress download request so that it is made at most once, including
     * across configuration changes since it is retained.
     */
    private boolean progressSynced = false;
    /**
     * Id of the outstanding progress download; -1 when none is pending.
     */
    int progressRequestId = -1;
    int lastRequestId = -1;
    EasyEyePrompt eyeProtectView;
    EasyEyeController eyeProtectMenu;
    ReadTimeTracker eyeProtectTimer;
    /**
     * Of the cloud-info results, only the one matching progressRequestId is acted on.
     */
    SocialResponseHandler socialListener = new SocialResponseHandler() {

        @Override
        public void onBookCloudInfoDownloadFailed(int requestId, int code, String info) {
            // A failure only forgets the outstanding id; no retry is made, because progressSynced
            // is already set.
            if (requestId == progressRequestId) {
                progressRequestId = -1;
            } else if (requestId == lastRequestId) {
                lastRequestId = -1;
            }
        }

        @Override
        public void onBookCloudInfoDownloaded(int requestId, Object result) {
            // Results for any other request id, such as uploads started in onPause, are ignored
            // here.
            if (requestId != progressRequestId) {
                return;
            }
            progressRequestId = -1;
            // the synced progress names the chapter in text and its page in startPage
            if (!(result instanceof BookLayout) || ((BookLayout) result).text == null) {
                return;
            }
            String chapterId = ((BookLayout) result).text;
            int startPage = ((BookLayout) result).startPage;

            // No UI is touched while paused; the chapter and page are copied so that onResume can
            // repeat the same decision.
            if (paused) {
                pendingLoad = true;
                readRecord = new BookLayout();
                readRecord.text = chapterId;
                readRecord.startPage = startPage;
                return;
            }

            // A chapter id unknown to the current catalog is dropped silently.
            ChapterInfo currentChapter = bookNavigator.findItem(chapterId);
            if (currentChapter == null) {
                return;
            }
            // For the open chapter a prompt appears only when the synced page differs from index,
            // the page the chapter was opened at.
            if (chapterId.equals(PrisBookLiveActivity.this.chapterId)) {
                if (startPage != index) {
                    showChapterSkipPrompt(chapterId, startPage, currentChapter.text);
                }
            } else {
                // For another chapter, a cached file whose flags equal 100 allows an immediate
                // jump; otherwise the prompt offers a download, and after it notifyData opens that
                // chapter at page 0.
                String chapterPath = CacheManager.resolveBookFile(subscribe.getId(),
                        currentChapter.author + ".prisbookcontainer");
                NEFile file = NEFile.createFileByPath(chapterPath);
                if (currentChapter.flags == 100 && file.exists()) {
                    showChapterSkipPrompt(chapterId, startPage, currentChapter.text);
                } else {
                    pendingChapterId = chapterId;
                    openChapterPage(chapterId, startPage, currentChapter.text);
                }
            }
        }
    };
    /**
     * Drawable ids in grid order; the grid click handler switches on the icon at the clicked
     * position, so this order must match menuLabels.
     */
    ArrayList<Integer> menuIcons = new ArrayList<Integer>();
    /**
     * The first label is replaced in initViews to suit the current orientation.
     */
    int[] menuLabels = new int[] { R.string.bookitem_setland, R.string.bookitem_page, R.string.bookitem_setlight,
            R.string.bookitem_more };
    /**
     * When true, onKeyUp consumes the volume keys.
     */
    private boolean volumeKeyPaging = false;

    /**
     * Starts the reader without a chapter extra, so onCreate resumes from the saved record or
     * falls back to the catalog's start item.
     */
    static public void launch(Context context, Subscribe sub, int startPage) {
        Intent intent = new Intent(context, PrisBookLiveActivity.class);
        intent.putExtra("extra_subs", sub);
        intent.putExtra("extra_index", startPage);
        context.startActivity(intent);
    }

    /**
     * Also passes the mime types and extension, which onCreate stores in bookMime, bookSubMime and
     * extType.
     */
    static public void launchWithType(Context context, Subscribe sub, int startPage, MimeType type,MimeType subtype,String ext) {
        Intent intent = new Intent(context, PrisBookLiveActivity.class);
        intent.putExtra("extra_subs", sub);
        intent.putExtra("extra_index", startPage);
        intent.putExtra("mimetype",type);
        intent.putExtra("submimetype",subtype);
        intent.putExtra("exttype",ext);
        context.startActivity(intent);
    }
    /**
     * Sets extra_from to true, so if the activity is already showing this chapter onNewIntent
     * keeps the current page.
     */
    static public void launchFromChapter(Context context,Subscribe sub,int startPage,String chapterId){
        Intent intent = new Intent(context, PrisBookLiveActivity.class);
        intent.putExtra("extra_subs", sub);
        intent.putExtra("extra_chapterid",chapterId);
        intent.putExtra("extra_index",startPage);
        intent.putExtra("extra_from",true);
        context.startActivity(intent);
    }

    /**
     * Sets extra_from to false, so a running activity already on this chapter jumps to startPage.
     */
    static public void launchWithoutFrom(Context context,Subscribe sub,int startPage,String chapterId){
        Intent intent = new Intent(context, PrisBookLiveActivity.class);
        intent.putExtra("extra_subs", sub);
        intent.putExtra("extra_chapterid",chapterId);
        intent.putExtra("extra_index",startPage);
        intent.putExtra("extra_from",false);
        context.startActivity(intent);
    }
    MimeType bookMime;
    MimeType bookSubMime;
    String extType;
    /**
     * Page to open within the chapter; it starts as a single-page index from the intent or record,
     * and showChapter converts it to a spread index in landscape.
     */
    int index;
    /**
     * Order matters here: views must exist before initBrightness reads the seek bar. The main view
     * and progress bar must be given to the manager before any open, because openBook calls
     * startShow. Each listener registered here is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideHeader();
        viewManager = new Manager(getApplicationContext());

        setContentView(R.layout.pris_booklive_layout);

        PrisTaskManager.getInstance().addListener(downloadListener);
        PrisTaskManager.getInstance().addOfflineCallback(offlineListener);
        SocialTaskManager.getInstance().registerObserver(socialListener);

        WXEntryActivity.registerCallback(wxListener);
        YXEntryActivity.addListener(yxListener);
        ShareEntryActivity.addListener(apShareListener);
        tipManager = new SharePanel(this);

        initViews();
        initBrightness();
        initAnimations();

        // 设置显示区域
        viewManager.setMainView((ViewGroup) findViewById(R.id.main_view));

        // 设置进度条
        viewManager.setProgress(findViewById(R.id.progress_bar));

        // 设置视窗切换监听器
        viewManager.setSwitchListener(this);

        // Fills filePath, shown and the other fields from the retained map, if there is one,
        // before the branch below chooses how to open.
        restoreState();

        // The retained branch reopens the file directly and lets the manager restore page and
        // orientation, instead of going through showChapter.
        if (shown && filePath != null) {
            if (subscribe != null) {
                checkVipAccess();
                bookNavigator = new CatalogReader(subscribe);
                if (openBook(password)) {
                    // 恢复状态
                    viewManager.restoreState(getResources().getConfiguration(), currentPage);
                    viewState = viewManager.getViewState();
                }
            }
        } else {
            subscribe = (Subscribe)getIntent().getParcelableExtra("extra_subs");
            bookMime = (MimeType) getIntent().getParcelableExtra("mimetype");
            bookSubMime = (MimeType) getIntent().getParcelableExtra("submimetype");
            extType = getIntent().getStringExtra("exttype");
            chapterId = getIntent().getStringExtra("extra_chapterid");
            index = getIntent().getIntExtra("extra_index",0);
            if (subscribe != null) {
                checkVipAccess();
                bookNavigator = new CatalogReader(subscribe);
                // Without a chapter extra the saved record supplies chapter and page. If the
                // record names a chapter but the catalog has no nodes, onCreate returns here and
                // skips the guide, sync, eye-care prompt and shortcut setup.
                if (TextUtils.isEmpty(chapterId)) {
                    BookLayout record = BookDao.findBookRecord(this,ServiceFacade
                            .getInstance().getUserName(),subscribe.getId());
                    if (record != null) {
                        // onPause stores a System.currentTimeMillis timestamp in totalLength, so
                        // this is the time of the last save.
                        lastTime =  record.totalLength;
                        chapterId = record.text;
                        if (chapterId != null) {
                            index = record.startPage;
                            if (bookNavigator.getNodes() == null) {
                                Logger.info(logTag,"no navigationList");
                                return;
                            }
                        }
                    }
                    // When nothing is readable from the start, the shelf dialog either opens the
                    // purchase page in mode 4 or finishes the activity.
                    if (chapterId == null) {
                        ChapterInfo chapterInfo = bookNavigator.getStartItem();
                        if (chapterInfo == null) {
                            Logger.info(logTag,"no firstfreepoint");
                            requestChapterAccess();
                            return;
                        }
                        // In this class the author field of a ChapterInfo carries the chapter id
                        // that files and lookups use.
                        chapterId = chapterInfo.author;
                    }
                }
                String subId = subscribe.getId();
                // A password is derived only when the catalog item carries both cp and nn;
                // otherwise the file is opened with whatever password is already set.
                BookKeyInfo info = BookDao.findCatalogItem(this, ServiceFacade
                        .getInstance().getUserName(), subId, chapterId);
                if ((info != null) && (info.cp != null) && (info.nn != null)) {
                    password = BookDao.decrypt(info.cp, subId, info.nn);
                }
                filePath = CacheManager.resolveBookFile(subId, chapterId + ".prisbookcontainer");
            }
            // A fresh open picks the standard view state from the current orientation;
            // switchChapter later prefers the manager's own state.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                viewState = ViewState.LANDSCAPE_STANDARD;
            } else {
                viewState = ViewState.PORTRAIT_STANDARD;
            }
            // Neighbours are preloaded even if the open failed, since the call does not depend on
            // showChapter's result.
            showChapter(password);
            preloadNeighbors(chapterId);
        }
        // The guide overlay appears only on the first read and the preference is cleared at once,
        // so it shows a single time.
        if (AppPrefs.isFirstReadBooklive()) {
            View view = findViewById(R.id.comic_guide);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
            AppPrefs.setFirstReadBooklive(false);
        }
        // Snapshot of the opened position, used by onResume to compare against a parked synced
        // record.
        lastChapterId = chapterId;
        lastPage = index;
        requestProgressSync();
        if (eyeProtectView != null) {
            eyeProtectView.release();
            eyeProtectView = null;
        }
        // Any earlier prompt is released first so that only one instance schedules checks on the
        // handler.
        eyeProtectView = new EasyEyePrompt(this, handler,
                (ViewStub)findViewById(R.id.viewStub_easyeye_view));
        eyeProtectView.scheduleCheck();

        // The create-shortcut entry and its divider are visible only for subscribed books.
        setShortcutVisible(subscribe.isSubscribed());
    }

    /**
     * Requests the remote reading position only for a logged-in user with sync enabled and a
     * subscribed book, and only once per activity; the returned id lets socialListener pick out
     * the result.
     */
    private void requestProgressSync() {
        if (!ServiceFacade.getInstance().isGuest()) {
            if (PRISActivitySetting.isSynchronous(this)) {
                if (subscribe.isSubscribed() && !progressSynced) {
                    progressSynced = true;
                    MimeType itemTypeEnum = MimeType.fromString(subscribe.getBookMime());
                    MimeType subtypeEnum = MimeType.fromString(subscribe.getBookSubMime());
                    String source = BookSources.SOURCE_SUBSCRIBE;
                    progressRequestId = SocialTaskManager.downloadBookCloudInfoRequest(subscribe.getId(),
                            "progress", null, subscribe.getBookPath(), subscribe.isBookPerfect(),
                            itemTypeEnum, subtypeEnum, source);
                }
            }
        }
    }

    /**
     * The reading timer is created only for a logged-in user and resumed on later calls. A catalog
     * refresh flagged in the session rebuilds the navigator and reports whether free sections
     * exist; unlike onNewIntent, this method leaves the flag set.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (eyeProtectTimer == null && !ServiceFacade.getInstance().isGuest()) {
            eyeProtectTimer = new ReadTimeTracker();
            eyeProtectTimer.startTracking();
        } else {
            if (eyeProtectTimer != null) {
                eyeProtectTimer.startTracking();
            }
        }
        paused = false;
        if (BookSession.getInstance().isRefreshing()) {
            bookNavigator = new CatalogReader(subscribe);
            ArrayList<ChapterInfo> freeSections = bookNavigator.getFreeSections();
            if (freeSections != null && freeSections.size() > 0) {
                onVipStatus(true);
            } else {
                onVipStatus(false);
            }
        }

        // pendingLoad is cleared first, so if a tip dialog is already visible the parked position
        // is discarded, not retried.
        if (pendingLoad) {
            pendingLoad = false;
            if (tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
                return;
            }
            ChapterInfo currentChapter = bookNavigator.findItem(readRecord.text);
            if (currentChapter == null) {
                return;
            }
            // Same chapter at a different page shows the jump prompt; a different chapter either
            // offers an immediate jump when cached or a download. Same chapter and page, or no
            // lastChapterId, does nothing.
            if (lastChapterId != null
                    && readRecord != null
                    && lastChapterId.equals(readRecord.text)
                    && lastPage != readRecord.startPage) {
                showChapterSkipPrompt(readRecord.text, readRecord.startPage, currentChapter.text);

            } else {
                if (lastChapterId != null && !lastChapterId.equals(readRecord.text)) {
                    String chapterPath = CacheManager.resolveBookFile(subscribe.getId(),
                            currentChapter.author + ".prisbookcontainer");
                    NEFile file = NEFile.createFileByPath(chapterPath);
                    if (currentChapter.flags == 100 && file.exists()) {
                        showChapterSkipPrompt(readRecord.text, readRecord.startPage, currentChapter.text);
                    } else {
                        pendingChapterId = readRecord.text;
                        openChapterPage(readRecord.text, readRecord.startPage, currentChapter.text);
                    }
                }
            }
        }

    }

    /**
     * Saves the reading position to the local record every time the activity pauses, creating the
     * record on first use. It uploads cloud info when the user is logged in and sync is on.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (eyeProtectTimer != null) {
            eyeProtectTimer.stopTracking();
        }
        paused = true;
        int startPage = index;
        boolean isNewRecord = false;
        String userName = ServiceFacade.getInstance().getUserName();
        String subId = subscribe.getId();

        BookLayout record = BookDao.findBookRecord(this, userName, subId);
        if (record == null) {
            isNewRecord = true;
            record = new BookLayout();
            record.endOffset = 0L;
        }

        record.text = chapterId;
        if (viewManager != null && viewManager.getAdapter() != null) {
            // In landscape this is the single-page index, so records always hold single pages.
            startPage = viewManager.getCurrentPageAsSingle();
            float chapterProgress = startPage * 1.f / viewManager.getPageCount();
            float bookProgress = bookNavigator.getProgress(chapterId);
            // Blends chapter progress into the book's progress. Example: page 5 of 20 gives 0.25,
            // and a book progress of 0.4 gives 0.25 × 0.6 + 0.4 = 0.55, stored in both spacing and
            // scale.
            record.spacing = chapterProgress * (1 - bookProgress) + bookProgress;
            record.scale = record.spacing;
        }
        record.startPage = startPage;
        // The save time goes into totalLength, which onCreate reads back into lastTime.
        record.totalLength = System.currentTimeMillis();
        if (isNewRecord) {
            BookDao.insertBookRecord(this, userName, subId, record);
        } else {
            BookDao.updateBookRecord(this, userName, subId, record, true);
        }
        if (!ServiceFacade.getInstance().isGuest() && PRISActivitySetting.isSynchronous(this)) {
            MimeType itemTypeEnum = MimeType.fromString(subscribe.getBookMime());
            MimeType subtypeEnum = MimeType.fromString(subscribe.getBookSubMime());
            String source = BookSources.SOURCE_SUBSCRIBE;
            SocialTaskManager.uploadBookCloudInfoRequest(subscribe.getId(), null,
                    subscribe.getBookPath(), subscribe.isBookPerfect(), itemTypeEnum, subtypeEnum,
                    source);
        }
    }

    /**
     * Returns true only when the file exists and decodes. A missing file always leads to the
     * download prompt through jumpToCurrentChapter. A decode failure leads to it only once until a
     * later open succeeds. Reading direction is copied from the comic to the horizontal pager
     * before startShow.
     */
    private boolean openBook(String password) {
        boolean ok = true;
        NEFile file = NEFile.createFileByPath(filePath);
        if (!file.exists()) {
            Logger.info("PrisBookLiveActivity", "startShow file not exist");
            ok = false;
            fileMissing = true;
            jumpToCurrentChapter();
        } else {
            // The file is set not to cache and receives the password before it is wrapped for
            // decoding, since the decoder reads through it.
            file.setCached(false);
            file.setPassWord(password);
            try {
                PrisDrmDecoderDummy dummy = new PrisDrmDecoderDummy(file);
                EpubFile epub = new EpubFile(dummy, null);
                viewManager.setComic(new Comic(epub));
                HorizontalViewPager hpager = (HorizontalViewPager) viewManager
                        .getHorizontalPager();
                hpager.setRTL(viewManager.getComic().isRTL());
                decodeFailed = false;
            }
            catch (Exception e) {
                Logger.error("PrisBookLiveActivity", "startShow error chapter ="
                        + chapterId + "" + decodeFailed);
                Logger.error("PrisBookLiveActivity", e.getMessage());
                if (!decodeFailed) {
                    decodeFailed = true;
                    fileMissing = true;
                    jumpToCurrentChapter();
                }
                return false;
            }
            // 启动播放
            viewManager.startShow();
        }
        return ok;
    }

    // 显示章节
    private void showChapter(String password) {
        shown = false;
        if (openBook(password)) {
            // The manager expects a spread index in landscape, so the single-page index is
            // converted before the view state is applied.
            if (viewState == ViewState.LANDSCAPE_STANDARD) {
                index = viewManager.getComic().getEpub().getSpreadIndexFromSingleIndex(index);
            }
            viewManager.setViewState(viewState, index, null);
            shown = true;
        }
    }

    /**
     * 恢复状态
     */
    private void restoreState() {
        try {
            Object saved = getLastNonConfigurationInstance();
            if (saved != null && saved instanceof Map<?, ?>) {
                Map<String, Object> map = (Map<String, Object>) saved;
                int current = (Integer) map.get("CURRENT_PAGE");
                currentPage = current;
                viewManager.setViewState(ViewState.valueOf((String) map.get("VIEW_STATE")));

                filePath = (String) map.get("FILE_PATH");
                shown = (Boolean) map.get("SHOWN");
                subscribe = (Subscribe) map.get("extra_subs");
                chapterId = (String) map.get("extra_chapterid");
                password = (String) map.get("extra_password");
                progressSynced = (Boolean) map.get("excoundinfo");
            }
        }
        catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * 存储状态
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("CURRENT_PAGE", viewManager.getCurrentPageAsSingle());
        if (viewManager.getViewState() != null) {
            map.put("VIEW_STATE", viewManager.getViewState().toString());
        }

        map.put("FILE_PATH", filePath);
        map.put("SHOWN", shown);
        map.put("extra_subs", subscribe);
        map.put("extra_chapterid", chapterId);
        map.put("extra_password", password);
        map.put("excoundinfo", progressSynced);
        return map;
    }

    /**
     * Logs the stored progress as a percentage, for example spacing 0.55 gives 55. It then
     * unregisters each listener added in onCreate and nulls the handler, so the download and
     * offline callbacks, which check for a null handler, stop posting.
     */
    @Override
    protected void onDestroy() {

        BookLayout bookLayout = BookDao.findBookRecord(this, ServiceFacade.getInstance().getUserName(), subscribe.getId());

        if (bookLayout != null) {
            ActionTracker.logEvent(4137, subscribe.getId(),
                    (int)(bookLayout.spacing * 100.0F));
        }

        viewManager.setSwitchListener(null);
        viewManager.onDestroy();
        viewManager = null;

        PrisTaskManager.getInstance().removeListener(downloadListener);
        PrisTaskManager.getInstance().removeOfflineCallback(offlineListener);
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        WXEntryActivity.unregisterCallback(wxListener);
        YXEntryActivity.removeListener(yxListener);
        ShareEntryActivity.removeListener(apShareListener);

        // removeCallbacksAndMessages(null) also drops the pending screenTimeout runnable.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(-1);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (eyeProtectView != null) {
            eyeProtectView.release();
            eyeProtectView = null;
        }

        if (eyeProtectMenu != null) {
            eyeProtectMenu.onDestroy();
            eyeProtectMenu = null;
        }
        if (eyeProtectTimer != null) {
            eyeProtectTimer.unregisterPrompt();
            eyeProtectTimer = null;
        }

        if (tipsView != null) {
            tipsView.setOptionListener(null);
        }
        if (navigationSeekBar != null) {
            navigationSeekBar.clearFocus();
            navigationSeekBar.setOnSeekBarChangeListener(null);

        }

        if (brightnessSeekBar != null) {
            brightnessSeekBar.clearFocus();
            brightnessSeekBar.setOnSeekBarChangeListener(null);
        }
        if (brightnessSetting != null) {
            ImageView btn = (ImageView) brightnessSetting.findViewById(R.id.cartoon_darken);
            btn.setOnClickListener(null);
            btn.setOnLongClickListener(null);
            btn.setOnTouchListener(null);
            btn = (ImageView) brightnessSetting.findViewById(R.id.cartoon_lighten);
            btn.setOnClickListener(null);
            btn.setOnLongClickListener(null);
            btn.setOnTouchListener(null);

            brightnessSetting.clearFocus();
            brightnessSetting.cancelLongPress();
            brightnessSetting.removeAllViews();
        }
        if (menuGrid != null) {
            menuGrid.clearFocus();
            menuGrid.setOnItemClickListener(null);
            menuGrid.setAdapter(null);
        }
        // menuIcons is created with the object, so this block runs on every destroy and relies on
        // menuAdapter having been made in initViews.
        if (menuIcons != null) {
            menuIcons.clear();
            menuAdapter.notifyDataSetChanged();
            menuAdapter.detach();
            menuAdapter = null;
        }
        tipManager.unregister();
        if (tipIds != null) {
            tipIds.clear();
        }

        downloadListener = null;
        offlineListener = null;

        if (readLayout != null) {
            readLayout.clearFocus();
            readLayout.removeAllViews();
        }
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    private void showPreviousPage() {
        viewManager.loadPreviousPage();
    }

    public void showNextPage() {
        viewManager.loadNextPage();
    }

    /**
     * Showing the bars first closes any open sub-panel and forces the status bar visible; hiding
     * clears that flag so the reader returns to full screen. The bookmark icon is refreshed each
     * time the bars appear, because the page may have changed.
     */
    public void toggleMenu() {
        if (titleBar.getVisibility() == View.VISIBLE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            titleBar.setVisibility(View.GONE);
            titleBar.startAnimation(hideTopAnim);
            menuBar.setVisibility(View.GONE);
            menuBar.startAnimation(hideBottomAnim);
        } else {
            hideSubMenus();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            titleBar.setVisibility(View.VISIBLE);
            titleBar.startAnimation(showTopAnim);
            menuBar.setVisibility(View.VISIBLE);
            menuBar.startAnimation(showBottomAnim);
            updateMarkIcon(isBookmarked());
        }
    }

    /**
     * Each hidden panel triggers an adapter refresh so that the grid redraws to match.
     */
    private void hideSubMenus() {
        if (brightnessSetting.getVisibility() == View.VISIBLE) {
            brightnessSetting.setVisibility(View.GONE);
            menuAdapter.notifyDataSetChanged();
        }
        if (navigationSetting.getVisibility() == View.VISIBLE) {
            navigationSetting.setVisibility(View.GONE);
            menuAdapter.notifyDataSetChanged();
        }
        if (moreMenu.getVisibility() == View.VISIBLE) {
            moreMenu.setVisibility(View.GONE);
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the opposite orientation; any other configuration value leaves the request
     * unchanged.
     */
    @SuppressWarnings("deprecation")
    final void toggleOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The three sub-panels are mutually exclusive: the other two close before this one toggles.
     */
    final void toggleBrightnessPanel() {
        if (moreMenu.getVisibility() == View.VISIBLE) {
            moreMenu.setVisibility(View.GONE);
        }
        if (navigationSetting.getVisibility() == View.VISIBLE) {
            navigationSetting.setVisibility(View.GONE);
        }
        if (brightnessSetting.getVisibility() == View.VISIBLE) {
            brightnessSetting.setVisibility(View.GONE);
        } else {
            brightnessSetting.setVisibility(View.VISIBLE);
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Opening resets the saved page and returns early, without refreshing the grid, if no comic is
     * loaded. Right-to-left books use the reversed seek bar and mirror the value: with 20 pages
     * the max is 19, so page 3 shows as progress 16.
     */
    final void toggleNavigationPanel() {
        if (moreMenu.getVisibility() == View.VISIBLE) {
            moreMenu.setVisibility(View.GONE);
        }
        if (brightnessSetting.getVisibility() == View.VISIBLE) {
            brightnessSetting.setVisibility(View.GONE);
        }
        if (navigationSetting.getVisibility() == View.VISIBLE) {
            navigationSetting.setVisibility(View.GONE);
        } else {
            navigationPageIndex = -1;
            if (viewManager == null || viewManager.getComic() == null) {
                return;
            }

            if (!viewManager.getComic().isRTL()) {
                navigationSeekBar = (SeekBar) navigationSetting
                        .findViewById(R.id.cartoon_navigation_setting_seekbar);
            } else {
                navigationSeekBar = (SeekBar) navigationSetting
                        .findViewById(R.id.cartoon_navigation_setting_seekbar_reverse);
            }
            navigationSeekBar.setVisibility(View.VISIBLE);
            navigationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        int current = navigationSeekBar.getProgress();
                        // Mirrors the value back for right-to-left books, so progress 16 with max
                        // 19 selects page 3.
                        current = viewManager.getComic().isRTL() ? navigationSeekBar.getMax() - current : current;
                        viewManager.setCurrentPage(current);
                        updateNavigationProgress();
                        updateMarkIcon(isBookmarked());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Remembers the page before dragging so the back button can return to it.
                    navigationPageIndex = viewManager.getCurrentPage();
                    navigationSetting.findViewById(R.id.cartoon_navigation_back)
                            .setVisibility(View.VISIBLE);
                    navigationSetting.findViewById(R.id.cartoon_navigation_forward)
                            .setVisibility(View.GONE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            navigationSetting.findViewById(R.id.cartoon_navigation_back).setVisibility(View.VISIBLE);
            navigationSetting.findViewById(R.id.cartoon_navigation_forward)
                    .setVisibility(View.GONE);
            navigationSetting.setVisibility(View.VISIBLE);

            updateNavigationProgress();
        }

        menuAdapter.notifyDataSetChanged();
    }

    /**
     * The seek bar's range is 0 to pageCount − 1, with the same mirroring as the drag handler.
     */
    private void updateNavigationProgress() {
        int progress = viewManager.getCurrentPage();
        navigationSeekBar.setMax(viewManager.getPageCount() - 1);
        navigationSeekBar.setProgress(viewManager.getComic().isRTL() ? navigationSeekBar.getMax() - progress : progress);
        navigationTip.setText(String.format("", progress + 1, viewManager.getAdapter().getCount()));
    }

    /**
     * Swaps the current page with the saved one, so back followed by forward alternates between
     * the two positions while the buttons trade visibility.
     */
    private void navigateBack() {
        if (navigationPageIndex >= 0) {
            int pageIndex = navigationPageIndex;
            navigationPageIndex = viewManager.getCurrentPage();
            viewManager.setCurrentPage(pageIndex);
            navigationSetting.findViewById(R.id.cartoon_navigation_back).setVisibility(View.GONE);
            navigationSetting.findViewById(R.id.cartoon_navigation_forward).setVisibility(
                    View.VISIBLE);
            updateNavigationProgress();
            updateMarkIcon(isBookmarked());
        }
    }

    /**
     * Mirror of navigateBack: swaps the pages again and shows the back button.
     */
    private void navigateForward() {
        if (navigationPageIndex >= 0) {
            int pageIndex = navigationPageIndex;
            navigationPageIndex = viewManager.getCurrentPage();
            viewManager.setCurrentPage(pageIndex);
            navigationSetting.findViewById(R.id.cartoon_navigation_back)
                    .setVisibility(View.VISIBLE);
            navigationSetting.findViewById(R.id.cartoon_navigation_forward).setVisibility(
                    View.GONE);
            updateNavigationProgress();
            updateMarkIcon(isBookmarked());
        }
    }

    /**
     * Closes the other two panels, then toggles the more menu.
     */
    final void toggleMoreMenu() {
        if (brightnessSetting.getVisibility() == View.VISIBLE) {
            brightnessSetting.setVisibility(View.GONE);
        }
        if (navigationSetting.getVisibility() == View.VISIBLE) {
            navigationSetting.setVisibility(View.GONE);
        }
        if (moreMenu.getVisibility() == View.VISIBLE) {
            moreMenu.setVisibility(View.GONE);
        } else {
            moreMenu.setVisibility(View.VISIBLE);
        }

        menuAdapter.notifyDataSetChanged();
    }

    /**
     * In landscape it removes the bookmark of the left single page and, only if that succeeded and
     * a next single page exists, the right page too; the result then reflects the second removal.
     */
    private boolean removeBookmark() {
        int position = viewManager.getCurrentPage();
        EpubFile epub = viewManager.getComic().getEpub();
        boolean result = false;
        if (viewState == ViewState.LANDSCAPE_STANDARD) {
            position = viewManager.getCurrentPageAsSingle();

            result = BookDao.removeBookmarksOfChapter(this, ServiceFacade.getInstance().getUserName(),
                    subscribe.getId(), chapterId, position);
            if (result) {
                if (position + 1 < epub.getSinglePages().size()) {
                    String userName = ServiceFacade.getInstance().getUserName();
                    String subId = subscribe.getId();
                    result = BookDao.removeBookmarksOfChapter(this, userName, subId, chapterId,
                            position + 1);
                }
            }
        } else {
            result = BookDao.removeBookmarksOfChapter(this, ServiceFacade.getInstance().getUserName(),
                    subscribe.getId(), chapterId, position);
        }
        return result;
    }

    /**
     * The bookmark label uses the chapter title from the catalog, or an empty string if the
     * chapter is not found, plus the 1-based page. Single-page indices are stored even in
     * landscape.
     */
    private boolean addBookmark() {
        int position = viewManager.getCurrentPage();
        final EpubFile epub = viewManager.getComic().getEpub();
        if (viewState == ViewState.LANDSCAPE_STANDARD) {
            position = viewManager.getCurrentPageAsSingle();
        }
        String chapterTitle = "";
        for (ChapterInfo ch : bookNavigator.getNodes()) {
            if (ch.author.equals(chapterId)) {
                chapterTitle = ch.text;
                break;
            }
        }

        String markTitle = String.format(getString(R.string.toc_marks), chapterTitle, position + 1);
        Note note = new Note();
        note.chapterId = chapterId;
        note.chapterIndex = position;
        note.createTime = System.currentTimeMillis();
        note.modificationTime = note.createTime;
        note.style = "update";
        note.remark = TocCache.createHighlightFileName();
        note.markText = markTitle;
        boolean result = BookDao.insertBookmark(this, ServiceFacade.getInstance().getUserName(),
                subscribe.getId(), note);

        // 双页显示，需同步更新页码
        if (viewState == ViewState.LANDSCAPE_STANDARD) {
            if (position != viewManager.getCurrentPage()) {
                if (position + 1 < epub.getSinglePages().size()) {
                    Note bk = new Note();
                    bk.chapterId = chapterId;
                    bk.chapterIndex = position + 1;
                    bk.createTime = System.currentTimeMillis();
                    bk.modificationTime = bk.createTime;
                    bk.style = "update";
                    bk.remark = TocCache.createHighlightFileName();
                    bk.markText = String.format(getString(R.string.toc_marks), chapterTitle,
                            position + 2);
                    result = BookDao.insertBookmark(this, ServiceFacade
                            .getInstance().getUserName(), subscribe.getId(), bk)
                            || result;
                }
            }
        }
        return result;
    }

    /**
     * Returns false without a loaded comic. In landscape it checks the left single page, then the
     * right one under the same conditions addBookmark uses for its second mark.
     */
    final boolean isBookmarked() {
        boolean result = false;
        int pageIndex = viewManager.getCurrentPage();
        if (viewManager.getComic() != null) {
            EpubFile epub = viewManager.getComic().getEpub();
            if (viewState == ViewState.LANDSCAPE_STANDARD) {
                int position = viewManager.getCurrentPageAsSingle();

                result = BookDao.hasBookmarkInChapter(this, ServiceFacade.getInstance().getUserName(),
                        subscribe.getId(), chapterId, position);
                if (!result) {
                    if (pageIndex != position) {
                        if (position + 1 < epub.getSinglePages().size()) {
                            result = BookDao.hasBookmarkInChapter(this,
                                    ServiceFacade.getInstance().getUserName(), subscribe.getId(),
                                    chapterId, position + 1);
                        }
                    }
                }
            } else {
                result = BookDao.hasBookmarkInChapter(this, ServiceFacade.getInstance().getUserName(),
                        subscribe.getId(), chapterId, pageIndex);
            }
        }

        return result;
    }

    /**
     * Builds a dismiss-on-tap overlay that copies the table-of-contents button at its on-screen
     * spot and points at it with the guide image and text. Top margins add the status bar height
     * because the title bar is padded by it.
     */
    private void showBookmarkGuide() {
        ImageView tocBtn = (ImageView) titleBar.findViewById(R.id.cartoon_toc_btn);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.book_mulu_icon_guide);
        RelativeLayout layout = new RelativeLayout(this);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                readLayout.removeView(v);
            }
        });
        layout.setBackgroundColor(getResources().getColor(
                R.color.book_book_mark_guide_background));

        ImageView tocView = new ImageView(PrisBookLiveActivity.this);
        tocView.setScaleType(ImageView.ScaleType.CENTER);
        tocView.setImageResource(R.drawable.ic_catalogue);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                tocBtn.getWidth(), tocBtn.getHeight());
        params.leftMargin = tocBtn.getLeft();
        params.topMargin = tocBtn.getTop() + AppPrefs.getStatusBarHeight();
        layout.addView(tocView, params);

        ImageView icon = new ImageView(PrisBookLiveActivity.this);
        // Id 0x01 is used only as the anchor for the text's RIGHT_OF and ALIGN_BOTTOM rules below.
        icon.setId(0x01);
        icon.setImageBitmap(bitmap);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the guide image under the button: a left of 600, width 96 and image width 200
        // give 600 + 48 − 100 = 548.
        params.leftMargin = tocBtn.getLeft() + tocBtn.getWidth() / 2 - bitmap.getWidth() / 2;
        int statusBarHeight = AppPrefs.getStatusBarHeight();
        params.topMargin = tocBtn.getBottom() + statusBarHeight
                + getResources().getDimensionPixelSize(R.dimen.book_book_mark_guide_and_toc_gap);
        layout.addView(icon, params);

        ImageView text = new ImageView(PrisBookLiveActivity.this);
        text.setImageResource(R.drawable.book_mulu_t2);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, 0x01);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, 0x01);
        params.leftMargin = getResources().getDimensionPixelSize(
                R.dimen.book_book_mark_guide_and_text_gap);
        layout.addView(text, params);

        readLayout.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Finds the catalog entry for the current chapter and offers to download it, setting
     * pendingChapterId so the completed download reopens it; nothing happens if the id is not
     * listed.
     */
    private void jumpToCurrentChapter() {
        ArrayList<ChapterInfo> list = bookNavigator.getNodes();
        if (list != null) {
            for (ChapterInfo ch : list) {
                if (ch.author.equals(chapterId)) {
                    pendingChapterId = chapterId;
                    showChapterPrompt(ch);
                    break;
                }
            }
        } else {
            Logger.info(logTag, "list is null");
        }
    }

    /**
     * Copies the chapter's purchase and location fields into a key record and queues it; a null
     * item queues an empty record.
     */
    void queueChapterDownload(ChapterInfo item) {
        BookKeyInfo info = new BookKeyInfo();
        if (item != null) {
            info.chapterId = item.author;
            info.payStatus = item.endWord;
            info.vip = item.endLine;
            info.url = item.url;
            info.cover = item.cover;
            info.title = item.title;
            info.chapterIndex = item.chapterIndex;
        }

        PrisTaskManager.getInstance().queueBookSubscribe(info, subscribe);
    }

    /**
     * Runs only when the network type is 0. It queues the previous and next chapter when endLine
     * is 0 or endWord is 1 or 2, the same values that let checkChapterPurchase pass without
     * opening the purchase page when getBookVip is 1, and skips any already cached.
     */
    void preloadNeighbors(String newChapterId) {
        if (NetworkUtils.getNetworkType(this) != 0) {
            return;
        }

        ChapterInfo prev = bookNavigator.getPreviousItem(newChapterId);
        ChapterInfo next = bookNavigator.getNextItem(newChapterId);

        if (next != null) {
            if (next.endLine == 0 || next.endWord == 1 || next.endWord == 2) {
                String chapterPath = CacheManager.resolveBookFile(subscribe.getId(),
                        next.author + ".prisbookcontainer");
                NEFile file = NEFile.createFileByPath(chapterPath);
                if (next.flags != 100 || !file.exists()) {
                    queueChapterDownload(next);
                }
            }
        }
        if (prev != null) {
            if (prev.endLine == 0 || prev.endWord == 1 || prev.endWord == 2) {
                String chapterPath = CacheManager.resolveBookFile(subscribe.getId(),
                        prev.author + ".prisbookcontainer");
                NEFile file = NEFile.createFileByPath(chapterPath);
                if (prev.flags != 100 || !file.exists()) {
                    queueChapterDownload(prev);
                }
            }
        }
    }

    public void onVipStatus(boolean isVip) {}

    /**
     * Non-VIP books report false at once and guests report true. VIP type 1 queries the server,
     * and its result comes back through notifyRecord because the request id is kept. Type 2
     * reports true unless the subscription is marked as paid.
     */
    private void checkVipAccess() {
        if (subscribe.isVip()) {
            if (ServiceFacade.getInstance().isGuest()) {
                onVipStatus(true);
            } else {
                if (subscribe.getBookVip() == 1) {
                    String[] bookId = new String[] { subscribe.getId() };
                    int requestId = PrisTaskManager.getInstance().queryBooks(bookId);
                    pendingRequests.add(requestId);
                } else if (subscribe.getBookVip() == 2) {
                    if (!subscribe.isPayment()) {
                        onVipStatus(true);
                    } else {
                        onVipStatus(false);
                    }
                }
            }
        } else {
            onVipStatus(false);
        }
    }

    /**
     * Returns true when endLine is 0 or no branch below blocks. purchaseItem is filled first
     * because onActivityResult later uses it. Guests get a login prompt showing lastLine, else
     * lastWord, else 0 points. VIP type 1 opens this item's purchase page unless endWord is 1 or
     * 2. VIP type 2 opens the general purchase page when the record's height is 0.
     */
    boolean checkChapterPurchase(ChapterInfo item) {
        if (item.endLine != 0) {
            purchaseItem = toPurchaseItem(item, subscribe);
            if (ServiceFacade.getInstance().isGuest()) {
                int requiredPoints = 0;
                if (item.lastLine != -1) {
                    requiredPoints = item.lastLine;
                } else if (item.lastWord != -1) {
                    requiredPoints = item.lastWord;
                }

                showDownloadPrompt(requiredPoints, item.text);
                ActionTracker.logEvent(4162, subscribe.getId(),
                        purchaseItem.chapterId, "BookBody", 0);
                return false;
            }
            if (subscribe.getBookVip() == 1 && item.endWord != 1 && item.endWord != 2) {
                pendingChapterId = purchaseItem.chapterId;
                BrowserActivity.startWithSubscribe(PrisBookLiveActivity.this, subscribe,
                        purchaseItem, 5, browserListener, true);
                ActionTracker.logEvent(4162,
                        subscribe.getId(), purchaseItem.chapterId, "BookBody", 0);
                return false;
            }
            if (subscribe.getBookVip() == 2) {
                BookLayout record = BookDao.findBookRecord(this, ServiceFacade
                        .getInstance().getUserName(), subscribe.getId());
                if (record != null && record.height == 0) {
                    BrowserActivity.startWithSubscribe(PrisBookLiveActivity.this, subscribe,
                            null, 5, browserListener, true);
                    ActionTracker.logEvent(4162,
                            subscribe.getId(), purchaseItem.chapterId, "BookBody", 0);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Maps catalog fields onto the key record the purchase page takes, with author as chapter id,
     * endLine as vip and endWord as pay status, the same mapping queueChapterDownload uses.
     */
    private BookKeyInfo toPurchaseItem(ChapterInfo item, Subscribe sub) {
        BookKeyInfo info = new BookKeyInfo();
        info.text = item.text;
        info.lineCount = item.lineCount;
        info.bookId = sub.getId();
        info.chapterId = item.author;
        info.chapterIndex = item.chapterIndex;
        info.title = item.title;
        info.cover = item.cover;
        info.url = item.url;
        info.vip = item.endLine;
        info.payStatus = item.endWord;
        return info;
    }

    /**
     * Accepting sets loading and queues the download; progress then arrives through handler
     * message 1 and completion through notifyData. Declining clears loading and hides the tip.
     */
    private void showChapterPrompt(final ChapterInfo item) {
        if (item != null) {
            tipsView.showDownloadPrompt(item.text, item.startOffset);
            tipsView.setOptionListener(new OptionListener() {
                @Override
                public void onOptionChosen(boolean yesOrNo) {
                    if (yesOrNo) {
                        loading = true;
                        queueChapterDownload(item);
                    } else {
                        loading = false;
                        hideDownloadTips();
                    }
                }
            });
        }
    }

    /**
     * Progress updates are dropped while the tip view is hidden.
     */
    private void updateDownloadProgress(int progress) {
        if (tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
            tipsView.updateProgress(progress);
        }
    }

    final void hideDownloadTips() {
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Accepting starts login with request code 101, which onActivityResult continues to the
     * purchase page for purchaseItem.
     */
    private void showDownloadPrompt(int points, String title) {
        tipsView.showPurchase(points, title);
        tipsView.setOptionListener(new OptionListener() {
            @Override
            public void onOptionChosen(boolean yesOrNo) {
                if (yesOrNo) {
                    LoginCollectionActivity.startForResultChecked(PrisBookLiveActivity.this, 5, 101);
                } else {
                    hideDownloadTips();
                }
            }
        });
    }

    /**
     * Positive opens the purchase page in mode 4 with no chapter item; any other button finishes
     * the activity.
     */
    private void requestChapterAccess() {
        BookShelfHelper.showShelfDialog(PrisBookLiveActivity.this, 18,
                new MessageDialogListener() {

                    @Override
                    public void onResult(int which, int requestCode, boolean isChecked) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            BrowserActivity.startWithSubscribe(PrisBookLiveActivity.this, subscribe, null, 4,
                                    browserListener, true);
                        } else {
                            finish();
                        }
                    }

                });
    }

    /**
     * The message shows a 1-based page, so a startPage of 4 reads as 5. Accepting sets chapterId
     * and index before switchChapter, which reopens the file even when the chapter is the same.
     */
    void showChapterSkipPrompt(final String chapterId, final int startPage, String chapterTitle) {
        String tip = String.format(getString(R.string.book_progress_change_booklive_skip),
                chapterTitle, startPage + 1);
        tipsView.showMessage(tip, true);
        tipsView.setOptionListener(new OptionListener() {
            @Override
            public void onOptionChosen(boolean yesOrNo) {
                if (yesOrNo) {
                    hideDownloadTips();
                    PrisBookLiveActivity.this.chapterId = chapterId;
                    index = startPage;
                    switchChapter(subscribe, chapterId);
                    preloadNeighbors(chapterId);
                } else {
                    hideDownloadTips();
                }
            }
        });
    }

    /**
     * Accepting downloads the chapter; the caller has already set pendingChapterId, so notifyData
     * opens it afterwards at page 0 and not at startPage.
     */
    final void openChapterPage(final String chapterId, int startPage, String chapterTitle) {
        String tip = String.format(getString(R.string.book_progress_change_booklive_skip),
                chapterTitle, startPage + 1);
        tipsView.showMessage(tip, true);
        tipsView.setOptionListener(new OptionListener() {
            @Override
            public void onOptionChosen(boolean yesOrNo) {
                if (yesOrNo) {
                    ChapterInfo next = bookNavigator.findItem(chapterId);
                    loading = true;
                    queueChapterDownload(next);
                } else {
                    hideDownloadTips();
                }
            }
        });
    }

    @Override
    public void doSwitch() {
        toggleMenu();
    }

    @Override
    public void closeMenu() {
        // Unlike toggleMenu, this only ever hides the bars.
        if (titleBar.getVisibility() == View.VISIBLE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            titleBar.setVisibility(View.GONE);
            titleBar.startAnimation(hideTopAnim);
            menuBar.setVisibility(View.GONE);
            menuBar.startAnimation(hideBottomAnim);
        }
    }

    /**
     * At the end of the catalog a complete book opens the recommendation page, choosing the
     * launcher by reading direction, and an incomplete one shows a toast. loading is set before
     * the purchase check and cleared if it blocks. A cached chapter opens at once at page 0;
     * otherwise the download prompt appears.
     */
    @Override
    public void gotoNextComic() {
        if (loading) {
            Logger.info(logTag, "gotoNextComic  mIsLoading = true");
            return;
        }

        ChapterInfo next = bookNavigator.getNextItem(chapterId);
        if (next == null) {
            if (subscribe.isIntegrity()) {
                if (bookNavigator.isRtl()) {
                    BookRecommendActivity.launch(PrisBookLiveActivity.this, subscribe, false);
                } else {
                    BookRecommendActivity.launchComic(PrisBookLiveActivity.this, subscribe, false, true);
                    overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_stay_orig);
                }
            } else {
                ToastUtils.showToast(this, R.string.at_last);
            }
            return;
        }

        Logger.info(logTag, "gotoNextComic  nextpoint id= " + next.author + ",title="
                + next.text);
        loading = true;
        if (titleBar.getVisibility() == View.VISIBLE) {
            toggleMenu();
        }
        pendingChapterId = next.author;
        if (!checkChapterPurchase(next)) {
            loading = false;
            return;
        }
        String chapterPath = CacheManager.resolveBookFile(subscribe.getId(), next.author
                + ".prisbookcontainer");
        NEFile file = NEFile.createFileByPath(chapterPath);
        if (next.flags == 100 && file.exists()) {
            chapterId = next.author;
            index = 0;
            switchChapter(subscribe, chapterId);
            preloadNeighbors(chapterId);
            loading = false;
        } else {
            showChapterPrompt(next);
        }
    }

    /**
     * Same flow as gotoNextComic, except that prevChapterId is also set so that switchChapter,
     * directly or after a download, lands on the earlier chapter's last page.
     */
    @Override
    public void gotoPreComic() {
        if (loading) {
            Logger.info(logTag, "gotoPreComic  mIsLoading = true");
            return;
        }

        ChapterInfo previous = bookNavigator.getPreviousItem(chapterId);
        if (previous == null) {
            ToastUtils.showToast(this, R.string.at_first);
            return;
        }

        Logger.info(logTag,"gotoPreComic  prepoint id= " + previous.author + ",title="
                + previous.text);
        loading = true;
        if (titleBar.getVisibility() == View.VISIBLE) {
            toggleMenu();
        }
        pendingChapterId = previous.author;
        prevChapterId = previous.author;
        if (!checkChapterPurchase(previous)) {
            loading = false;
            return;
        }
        String chapterPath = CacheManager.resolveBookFile(subscribe.getId(), previous.author
                + ".prisbookcontainer");
        NEFile chapterFile = NEFile.createFileByPath(chapterPath);
        if (previous.flags == 100 && chapterFile.exists()) {
            chapterId = previous.author;
            index = 0;
            switchChapter(subscribe, chapterId);
            preloadNeighbors(chapterId);
            loading = false;
        } else {
           showChapterPrompt(previous);

        }

    }

    long lastTime;
    /**
     * setIntent makes later getIntent calls return this intent. Intents without a subscription or
     * chapter id are ignored after index and fromStart are updated. A flagged catalog refresh is
     * handled and the flag cleared. The same chapter only moves the page when fromStart is false,
     * converting to a spread index in landscape.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        subscribe  = (Subscribe) getIntent().getParcelableExtra("extra_subs");
        String id = getIntent().getStringExtra("extra_chapterid");
        index = getIntent().getIntExtra("extra_index", 0);
        fromStart = getIntent().getBooleanExtra("extra_from", true);

        if (subscribe == null) {
            Logger.info(logTag,"onNewIntent the mSubscribe is null");
            return;
        }
        if (TextUtils.isEmpty(id)) {
            Logger.info(logTag,"onNewIntent the chapterId is null");
            return;
        }

        if (BookSession.getInstance().isRefreshing()) {
            bookNavigator = new CatalogReader(subscribe);
            BookSession.getInstance().setRefreshing(false);
            ArrayList<ChapterInfo> freeSections = bookNavigator.getFreeSections();
            if (freeSections != null && freeSections.size() > 0) {
                onVipStatus(true);
            } else {
                onVipStatus(false);
            }
        }

        if (id.equals(chapterId)) {
            if (!fromStart) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    index = viewManager.getComic().getEpub().getSpreadIndexFromSingleIndex(index);
                }
                viewManager.setCurrentPage(index);
            }
            return;
        }

        chapterId = id;
        Logger.info(logTag, " newintent loadNewComic mChapterId=" + chapterId);
        switchChapter(subscribe,chapterId);
        preloadNeighbors(chapterId);
    }

    /**
     * Keeps the manager's view state when it has one. All adapters and the main view are cleared
     * so no page from the old chapter survives into the new comic. The password and path are then
     * re-resolved before showChapter.
     */
    void switchChapter(Subscribe sub,String id) {
        viewState = viewManager.getViewState();
        if (viewState == null) {
            if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
                viewState = ViewState.LANDSCAPE_STANDARD;
            } else {
                viewState = ViewState.PORTRAIT_STANDARD;
            }
        }
        viewManager.setAdapter(null);
        viewManager.getHorizontalPager().setAdapter(null);
        viewManager.getVerticalPager().setAdapter(null);
        viewManager.getMainView().removeAllViews();

        if (sub != null) {
            String subId = sub.getId();
            BookKeyInfo info = BookDao.findCatalogItem(this, ServiceFacade
                    .getInstance().getUserName(), subId, id);
            if ((info != null) && (info.cp != null) && (info.nn != null)) {
                password = BookDao.decrypt(info.cp, subId, info.nn);
            }
            filePath = CacheManager.resolveBookFile(subId, id + ".prisbookcontainer");
        }

        showChapter(password);

        // The last page is chosen only for the chapter reached through gotoPreComic, and the
        // marker is cleared so later switches open normally.
        if (prevChapterId != null && prevChapterId.equals(id)) {
            viewManager.setCurrentPage(viewManager.getPageCount() - 1);
            prevChapterId = null;
        }
    }
    /**
     * Finds all panels, attaches this activity as click listener, and builds the bottom grid,
     * whose first label depends on orientation.
     */
    private void initViews() {
        tipsView = (DownloadTipsView) findViewById(R.id.tip_dlg);

        readLayout = (ReadRelativeLayout) findViewById(R.id.pris_booklive);
        readLayout.setOnActionListener(this);

        titleBar = findViewById(R.id.cartoon_title_bar);
        menuBar = findViewById(R.id.cartoon_menu_bar);

        findViewById(R.id.cartoon_back_btn).setOnClickListener(this);
        ((ImageView) titleBar.findViewById(R.id.cartoon_back_btn)).setOnClickListener(this);
        ((ImageView) titleBar.findViewById(R.id.cartoon_toc_btn)).setOnClickListener(this);
        ((ImageView) titleBar.findViewById(R.id.cartoon_mark_no)).setOnClickListener(this);
        ((ImageView) titleBar.findViewById(R.id.cartoon_mark_yes)).setOnClickListener(this);

        brightnessSetting = (LinearLayout) menuBar
                .findViewById(R.id.cartoon_brightness_setting);
        brightnessSeekBar = (SeekBar) brightnessSetting
                .findViewById(R.id.cartoon_brightness_seekbar);

        navigationSetting = menuBar.findViewById(R.id.cartoon_navigation_setting);
        navigationTip = (TextView) navigationSetting.findViewById(R.id.cartoon_navigation_setting_tip);
        ((ImageView) navigationSetting.findViewById(R.id.cartoon_navigation_back))
                .setOnClickListener(this);

        ((ImageView) navigationSetting.findViewById(R.id.cartoon_navigation_forward))
                .setOnClickListener(this);

        moreMenu = menuBar.findViewById(R.id.menu_more_detai);

        moreMenu.findViewById(R.id.relativeLayout_share).setOnClickListener(this);
        moreMenu.findViewById(R.id.relativeLayout_detail).setOnClickListener(this);
        View view = moreMenu.findViewById(R.id.relativeLayout_easyeye_choose);
        ImageView iv = (ImageView) moreMenu.findViewById(R.id.sub_menu_easyeye_choose_img);
        ProgressBar progress = (ProgressBar) moreMenu
                .findViewById(R.id.progressBar_downloading);
        Button b = (Button) moreMenu.findViewById(R.id.button_install_easyeye);
        // Any earlier eye-care controller is destroyed before a new one is bound to the more-menu
        // views.
        if (eyeProtectMenu != null) {
            eyeProtectMenu.onDestroy();
            eyeProtectMenu = null;
        }
        eyeProtectMenu = new EasyEyeController(this, view, iv, null, progress, b, false);
        shortcutDivider = moreMenu.findViewById(R.id.sub_menu_view_line_create_shortcut);
        shortcutView = moreMenu.findViewById(R.id.relativeLayout_create_shortcut);
        shortcutView.setOnClickListener(this);

        menuIcons.add(Integer.valueOf(R.drawable.ic_change));
        menuIcons.add(Integer.valueOf(R.drawable.ic_page));
        menuIcons.add(Integer.valueOf(R.drawable.ic_set_light));
        menuIcons.add(Integer.valueOf(R.drawable.ic_more));

        menuGrid = (GridView) menuBar.findViewById(R.id.cartoon_menu_grid);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            menuLabels[0] = R.string.bookitem_setpro;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            menuLabels[0] = R.string.bookitem_setland;
        }
        menuAdapter = new BottomBarAdapter(this, this);

        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (menuIcons.get(position)) {
                case R.drawable.ic_change:
                    toggleOrientation();
                    break;
                case R.drawable.ic_page:
                    toggleNavigationPanel();
                    break;
                case R.drawable.ic_set_light:
                    toggleBrightnessPanel();
                    break;
                case R.drawable.ic_more:
                    toggleMoreMenu();
                    break;
                default:
                    break;
                }
            }
        });
        // Posted so that it runs after layout. From KitKat on the title bar is padded by the
        // status bar height and the window may draw under it; on older versions the bar's height
        // grows by that amount instead.
        titleBar.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    titleBar.setPadding(0, AppPrefs.getStatusBarHeight(), 0, 0);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                } else {
                    titleBar.getLayoutParams().height = titleBar.getLayoutParams().height
                            + AppPrefs.getStatusBarHeight();
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                }
            }
        });
    }
    /**
     * Shows or hides the shortcut entry together with its divider line.
     */
    public void setShortcutVisible(boolean show){
        if (show) {
            shortcutView.setVisibility(View.VISIBLE);
            shortcutDivider.setVisibility(View.VISIBLE);
        } else {
            shortcutView.setVisibility(View.GONE);
            shortcutDivider.setVisibility(View.GONE);
        }
    }
    private TranslateAnimation showTopAnim;
    private TranslateAnimation hideTopAnim;
    private TranslateAnimation showBottomAnim;
    private TranslateAnimation hideBottomAnim;
    /**
     * Showing the top bar slides it down from 30% of the parent's height above over 300 ms, and
     * the bottom bar rises by its own height. Both hide in 100 ms.
     */
    private void initAnimations() {
        showTopAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, -.3f, Animation.RELATIVE_TO_SELF, 0);
        showTopAnim.setDuration(300);

        hideTopAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -.3f);
        hideTopAnim.setDuration(100);

        showBottomAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        showBottomAnim.setDuration(300);

        hideBottomAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        hideBottomAnim.setDuration(100);
    }

    /**
     * Seek bar values 0–100 map to window brightness (p / 100 × 230 + 25) / 255: 0 gives about
     * 0.098, 50 about 0.549, 100 gives 1.0. With no saved value (-1), the system brightness b is
     * mapped back as (b − 25) × 100 / 230, so 140 gives 50, and values below 25 give 0. If the
     * setting is unreadable, 60 is kept.
     */
    private void initBrightness() {
        int difference = 60;
        boolean updated = false;
        int modePrefs = PRISActivityBookSetting.getHighLight(this);
        if (modePrefs != -1) {
            difference = modePrefs;
        } else {
            try {
                int brightness = Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS) - 25;
                if (brightness < 0) {
                    difference = 0;
                } else {
                    difference = (int) (brightness * 100 / 230f);
                }
            } catch (SettingNotFoundException snfe) {
            }
        }
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setProgress(difference);
        brightnessSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.screenBrightness = (progress / 100f * 230 + 25) / 255;
                getWindow().setAttributes(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.cartoon_darken:
                    // Each darken or lighten press moves by 5% of the maximum, which is 5 steps,
                    // and clamps at 0 or the maximum.
                    if (brightnessSeekBar.getProgress() > brightnessSeekBar.getMax() * 5 / 100) {
                        brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() - brightnessSeekBar.getMax() * 5 / 100);
                    } else {
                        brightnessSeekBar.setProgress(0);
                    }
                    break;
                case R.id.cartoon_lighten:
                    if (brightnessSeekBar.getProgress() < brightnessSeekBar.getMax() - brightnessSeekBar.getMax() * 5 / 100) {
                        brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() + brightnessSeekBar.getMax() * 5 / 100);
                    } else {
                        brightnessSeekBar.setProgress(brightnessSeekBar.getMax());
                    }
                    break;
                default:
                    break;
                }
            }
        };
        final OnLongClickListener longClickListener = new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                switch (v.getId()) {
                case R.id.cartoon_darken:
                    // A long press applies one more step and returns true, so no extra click
                    // follows; the touch listener cancels the long press when the finger lifts.
                    clickListener.onClick(v);
                    break;
                case R.id.cartoon_lighten:
                    clickListener.onClick(v);
                    break;
                default:
                    break;
                }
                return true;
            }
        };
        final OnTouchListener touchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.cancelLongPress();
                }
                return false;
            }
        };
        ImageView darken = (ImageView) brightnessSetting.findViewById(R.id.cartoon_darken);
        darken.setOnClickListener(clickListener);
        darken.setOnLongClickListener(longClickListener);
        darken.setOnTouchListener(touchListener);

        ImageView lighten = (ImageView) brightnessSetting.findViewById(R.id.cartoon_lighten);
        lighten.setOnClickListener(clickListener);
        lighten.setOnLongClickListener(longClickListener);
        lighten.setOnTouchListener(touchListener);

        WindowManager.LayoutParams params = getWindow().getAttributes();

        // The window brightness is overridden only when a saved preference exists; otherwise the
        // system brightness is left in place.
        int window = PRISActivityBookSetting.getHighLight(this);
        if (window != -1) {
            float brightness = (window / 100f * 230 + 25) / 255;
            params.screenBrightness = brightness;
            updated = true;
        }
        keepScreenOn = PRISActivitySetting.isLightnessAdjustEnabled(this);
        if (keepScreenOn) {
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            keepScreenOnApplied = true;
            updated = true;
        }
        if (updated) {
            getWindow().setAttributes(params);
            // 600000 ms is ten minutes; onTouchDown restarts this countdown on every touch.
            handler.postDelayed(screenTimeout, 600000L);
        }
    }

    /**
     * Switches between the two bookmark icons, changing views only when the shown icon disagrees
     * with the given state.
     */
    void updateMarkIcon(boolean bookmarked) {
        if (titleBar != null) {
            ImageView mark_no = (ImageView) titleBar.findViewById(R.id.cartoon_mark_no);
            ImageView mark_yes = null;
            if (bookmarked) {
                if (mark_no.getVisibility() == View.VISIBLE) {
                    mark_no.setVisibility(View.GONE);
                    mark_yes = (ImageView) titleBar.findViewById(R.id.cartoon_mark_yes);
                    mark_yes.setVisibility(View.VISIBLE);
                }
            } else {
                if (mark_no.getVisibility() != View.VISIBLE) {
                    mark_no.setVisibility(View.VISIBLE);
                    mark_yes = (ImageView) titleBar.findViewById(R.id.cartoon_mark_yes);
                    mark_yes.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Drops the keep-screen-on flag after the idle delay, if it is still applied.
     */
    Runnable screenTimeout = new Runnable() {
        public void run() {
            if (keepScreenOnApplied) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(params);
                keepScreenOnApplied = false;
            }
        }
    };

    /**
     * Status 7 hides the tip view, posted to the main thread through the handler; every call
     * returns 0.
     */
    ProcessListener offlineListener = new ProcessListener(){

        @Override
        public int onStatusChanged(int status, Object data) {
            if (status != 7 || handler == null) {
                return 0;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideDownloadTips();
                }
            });
            return 0;
        }
    };

    ResultHandler downloadListener = new ResultHandler() {
        @Override
        public void notifyRecord(int requestId, Object result) {
            // Only results for requests this activity queued are handled, and each id is removed
            // as it is consumed.
            if (!pendingRequests.remove((Integer) requestId)) {
                return;
            }
            if (!(result instanceof CatalogReader)) {
                return;
            }
            CatalogReader catalog = (CatalogReader) result;
            // The returned catalog replaces the navigator, and its free sections decide the
            // reported VIP status.
            bookNavigator = catalog;
            ArrayList<ChapterInfo> freeSections = catalog.getFreeSections();
            if (freeSections != null && freeSections.size() > 0) {
                onVipStatus(true);
            } else {
                onVipStatus(false);
            }
        }

        @Override
        public void notifyProgress(int requestId, int progress) {
            // Progress and errors are forwarded as handler messages because these callbacks may
            // arrive off the main thread.
            if (handler != null) {
                handler.obtainMessage(1, progress, 0).sendToTarget();
            }
        }

        @Override
        public void notifyDataError(int requestId, int code, Object data) {
            if (handler != null) {
                handler.sendEmptyMessage(-1);
            }
        }

        // No request-id filter is applied here. On the main thread it clears loading and, when a
        // chapter is pending, switches to it at page 0 and preloads its neighbours.
        @Override
        public void notifyData(int requestId, Object data) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideDownloadTips();
                    loading = false;
                    if (pendingChapterId != null) {
                        chapterId = pendingChapterId;
                        index = 0;
                        switchChapter(subscribe, chapterId);
                        preloadNeighbors(chapterId);
                    }
                }
            });
        }
    };

    /**
     * Message 1 carries download progress in arg1; message -1 ends loading and hides the tip after
     * a data error.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateDownloadProgress(msg.arg1);
                    break;
                case -1:
                    loading = false;
                    hideDownloadTips();
                    break;
                default:
                    break;
            }
        }
    };

    void forwardShare(int platformType, String content, String path) {
        if (path == null) {
            PRISForwardActivity.startShareSourceSimple(this,content,null,platformType,subscribe, "BookBody");
        } else {
            PRISForwardActivity.startShareSourceSimple(this,content,"file://"+path,platformType,subscribe,"BookBody");
        }

        ActionTracker.logShare(subscribe.getId(), WeiboAccount.getSourceName(platformType),
                1, 1, "BookBody",
                subscribe.isBookOriginal() ? 1 : 0);
    }

    /**
     * A leading "//" is stripped, so "//abc" becomes "abc". The stream points to fullPath with
     * ".jpg" appended, while the "image" extra keeps the bare path.
     */
    final void shareImageDefault(String content, String fullPath) {
        if (content.indexOf("//") == 0) {
            content = content.substring(2);
        }
        String title = getString(R.string.subs_item_share);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, content);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fullPath + ".jpg")));
        intent.putExtra("image", fullPath);
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Reads the current page's image out of the book, re-encodes it as JPEG at a fixed temporary
     * path, and opens the share panel on it. A read failure or failed save shows nothing.
     */
    private void shareImageFromPage() {
        String tempPath = CacheManager.getSdBookDir() + "cs_currentpage";
        String fullPath = viewManager.getComic().getPage(viewManager.getCurrentPage()).getImageFullPath();
        Bitmap bitmap = null;
        try {
            InputStream is = viewManager.getComic().getEpub().getInputStreamWithFileName(fullPath);
            bitmap = BitmapFactoryExt.decodeBitmap(is);
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        if (bitmap != null) {
            boolean ok = BitmapUtils.saveBitmap(bitmap, tempPath, Bitmap.CompressFormat.JPEG,
                    PrisBookLiveActivity.this);
            if (ok) {
                String content = ShareTextBuilder.build(subscribe);
                showShareGuide(content, tempPath);
            }
        }
    }

    /**
     * Sends the image to one of two note-app packages, picking the first one if it is installed;
     * the subject and text receive the stripped content.
     */
    final void shareToEvernote(String content, String fullPath) {
        if (content.indexOf("//") == 0) {
            content = content.substring(2);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        if (PrisApp.getInstance().isPackageInstalled("com.evernote")) {
            intent.setPackage("com.evernote");
        } else {
            intent.setPackage("com.evernote.world");
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setAction("com.google.android.gm.action.AUTO_SEND");
        intent.putExtra(Intent.EXTRA_SUBJECT, content);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fullPath)));
        intent.putExtra("image", fullPath);
        startActivity(intent);
    }

    /**
     * When bindAccount returns false, the detail request is queued, with its id kept in
     * pendingRequests.
     */
    final void shareToYoudao(String content, String fullPath) {
        if (!PRISActivityWBSetting.bindAccount(PrisBookLiveActivity.this, BlogSource.YoudaoNote)) {
            String text = content;
            if (text.indexOf("//") == 0) {
                text = text.substring(2);
            }
            int requestId = PrisTaskManager.getInstance().queueSubscribeDetail(subscribe, text, text, fullPath, "BookBody");
            pendingRequests.add(requestId);
        }
    }

    /**
     * Called by each channel's success callback; it posts the share record and logs the result for
     * shareType.
     */
    final void shareBookBody() {
        SocialTaskManager.postSubscribeCommentRequest(subscribe, null, shareType, "BookBody");
        ActionTracker.logShareResult(subscribe.getId(), WeiboAccount.getSourceName(shareType), 1);
    }

    /**
     * Fixed list of four platform ids shown in the share panel, built on first use.
     */
    private LinkedList<Integer> getTipIds() {
        if (tipIds == null) {
            tipIds = new LinkedList<Integer>();
            tipIds.add(new Integer(9));
            tipIds.add(new Integer(15));
            tipIds.add(new Integer(8));
            tipIds.add(new Integer(5));
        }
        return tipIds;
    }

    private void showShareGuide(final String content, final String fullPath) {
        tipManager.fillPages(getTipIds());
        tipManager.setActionListener(new ForwardShareListener() {
            @Override
            public void onForward(int info) {
                shareType = info;
                forwardShare(shareType, content, fullPath);
            }
        });

        // The top of the visible display frame gives the status bar height that the panel needs to
        // place itself.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        tipManager.showAt(readLayout, readLayout.getWidth(), readLayout.getHeight(),
                statusBarHeight);
    }

    /**
     * Each of the four share callbacks reacts only to success, recording the share through
     * shareBookBody; failures are ignored. Three are registered in onCreate, and the last one is
     * passed with each share call.
     */
    WXSendCallback wxListener = new WXSendCallback() {
        @Override
        public void onSendSuccess(String transaction) {
            shareBookBody();
        }

        @Override
        public void onSendFailed(String transaction, String reason) {
        }
    };
    ShareResultListener apShareListener = new ShareResultListener() {
        @Override
        public void onSuccess(String transaction) {
            shareBookBody();
        }

        @Override
        public void onFailure(String transaction, String errorMessage) {
        }
    };
    ShareCallback yxListener = new ShareCallback() {
        @Override
        public void onSuccess(String transaction) {
            shareBookBody();
        }

        @Override
        public void onError(String transaction, String error) {
        }
    };
    private QQShareCallback shareCallback = new QQShareCallback() {
        @Override
        public void onSuccess() {
            shareBookBody();
        }

        @Override
        public void onFailure(String errorMessage) {

        }
    };

    /**
     * Looks up the cover by its encoded URL in the cache and decodes it sampled to fit 128 × 128.
     * Returns null when there is no cover URL or nothing is cached.
     */
    private Bitmap loadCoverBitmap(Subscribe sub) {
        Bitmap cover = null;
        if (sub != null) {
            if (!TextUtils.isEmpty(sub.getSourceCoverImage())) {
                CacheEntry entry = CacheManager.getEntry(
                        AuthEncoder.encode(sub.getSourceCoverImage()), false);
                if (entry != null && entry.exists()) {
                    cover = BitmapUtils.decodeSampledFile(entry.getFilePath(), 128, 128);
                }
            }
        }
        return cover;
    }

    /**
     * Channels 0, 1 and 4 return their helper's result string. Channel 2 reports through
     * shareCallback and returns null, and any other id returns null. Without a cached cover the
     * launcher icon is sent with hasCover false. An exception is logged and gives null.
     */
    public String shareToPlatform(boolean thumb, String content, int channelId, int flags) {
        if (content.indexOf("//") == 0) {
            content = content.substring(2);
        }

        boolean hasCover = true;
        Bitmap cover = loadCoverBitmap(subscribe);
        if (cover == null) {
            hasCover = false;
            cover = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher_yuedu)).getBitmap();
        }

        try {
            switch (channelId) {
                case 0:
                    return WXShareHelper.shareSubscribe(PrisApp.getInstance().getWxApi(), subscribe, content, cover, hasCover, thumb);
                case 1:
                    return YXMessageHelper.shareBook(PrisApp.getInstance().getYixinApi(), subscribe, content, cover, hasCover, flags);
                case 2:
                    QQShare.shareSubscribeWithCallback(PrisBookLiveActivity.this, subscribe, content, thumb, shareCallback);
                    return null;
                case 4:
                    return AlipayShareHelper.shareBook(PrisApp.getInstance().getAlipayApi(), subscribe, content, cover, hasCover, thumb);
                default:
                    return null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // volume keys are consumed while they are used for paging
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && volumeKeyPaging) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Set by checkChapterPurchase; onActivityResult uses it after login to open the purchase page
     * for that chapter.
     */
    BookKeyInfo purchaseItem;
    /**
     * loading is cleared for every result, including cancelled ones. Code 101 continues from the
     * guest prompt to this chapter's purchase page; code 102 continues from the buy button to the
     * general purchase page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent customData) {
        loading = false;
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 101:
            hideDownloadTips();
            pendingChapterId = purchaseItem.chapterId;
            BrowserActivity.startWithSubscribe(this, subscribe, purchaseItem,
                    5, browserListener, true);
            break;
        case 102:
            BrowserActivity.startWithSubscribe(this, subscribe, null, 4, browserListener, true);
            break;
        default:
            break;
        }
    }

    /**
     * When the purchase page reports back, the pending chapter is downloaded if the catalog lists
     * it; notifyData then opens it.
     */
    UrlCallback browserListener = new UrlCallback() {

        @Override
        public void report(String url, String token) {
            ChapterInfo item = bookNavigator.findItem(pendingChapterId);
            if (item != null) {
                loading = true;
                queueChapterDownload(item);
            }
        }
    };

    private View shortcutView;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_buy:
                ActionTracker.logEvent(4162, subscribe.getId(), null,
                        "BookBodySetting", 0);
                if (ServiceFacade.getInstance().isGuest()) {
                    LoginCollectionActivity.startForResultChecked(PrisBookLiveActivity.this,
                            5, 102);
                } else {
                    BrowserActivity.startWithSubscribe(this, subscribe, null,
                            4, browserListener, true);
                }
                break;
            case R.id.relativeLayout_share:
                shareImageFromPage();
                EventTracker.trackPoint("", new String[] {});
                break;
            case R.id.relativeLayout_detail:
                ActionTracker.logEvent(4221,
                        subscribe.getId(),
                        subscribe.isBookOriginal() ? "1" : "0",
                        "BookBody");
                // An unsubscribed book queues a service request with code 22 and closes the
                // reader, instead of opening the detail page.
                if (!subscribe.isSubscribed()) {
                    ResultHolder info = new ResultHolder();
                    info.code = 22;
                    PrisTaskManager.getInstance().queueServiceRequest(info);
                    finish();
                    break;
                }
                SubsInfoActivity.startWithOptions(this, subscribe, false, true, false);
                break;
            case R.id.relativeLayout_create_shortcut:
                toggleMenu();
                new BookShortcutCreator(subscribe).createShortcut();
                break;
            case R.id.cartoon_back_btn:
                ActionTracker.logEvent(4223, subscribe.getId(),
                        subscribe.isBookOriginal() ? "1"
                                : "0",
                        "BookBody");
                finish();
                break;
            case R.id.cartoon_toc_btn:
                ActionTracker.logEvent(4218,
                        BookSession.getInstance().getBookId(),
                        subscribe.isBookOriginal() ? "1"
                                : "0");
                EventTracker.trackPoint("", new String[] {});
                BookLiveTocActivity.start(PrisBookLiveActivity.this, subscribe, chapterId);
                overridePendingTransition(R.anim.base_slide_left_in,
                        R.anim.base_slide_right_out);
                if (titleBar.getVisibility() == View.VISIBLE) {
                    toggleMenu();
                }
                break;
            case R.id.cartoon_mark_no:
                ActionTracker.logEvent(4216,
                        BookSession.getInstance().getBookId(),
                        subscribe.isBookOriginal() ? "1"
                                : "0");
                EventTracker.trackPoint("", new String[] {});
                // Bookmarks need a subscribed book and no cloud sync in progress. The icon follows
                // addBookmark's result, and the one-time guide appears only after the first
                // successful add.
                if (!subscribe.isSubscribed()) {
                    ToastUtils.showToast(
                            PrisBookLiveActivity.this,
                            R.string.book_not_subscribe_and_mark_try_later);
                    return;
                }
                if (SocialTaskManager.isBookCloudSyncing()) {
                    ToastUtils.showToast(PrisBookLiveActivity.this,
                            R.string.book_synchronize_book_tag_and_mark_try_later);
                    return;
                }
                hideSubMenus();
                boolean hasBooked = addBookmark();
                updateMarkIcon(hasBooked);

                if (hasBooked && AppPrefs.isFirstAddBookMark()) {
                    AppPrefs.setFirstAddBookMark(false);
                    showBookmarkGuide();
                }

                break;
            case R.id.cartoon_mark_yes:
                ActionTracker.logEvent(4217,
                        BookSession.getInstance().getBookId(),
                        subscribe.isBookOriginal() ? "1" : "0");
                if (SocialTaskManager.isBookCloudSyncing()) {
                    ToastUtils.showToast(PrisBookLiveActivity.this,
                            R.string.book_synchronize_book_tag_and_mark_try_later);
                    return;
                }
                hideSubMenus();

                // A successful removal shows the empty icon; a failed one keeps the filled icon.
                boolean unbooked = removeBookmark();
                updateMarkIcon(!unbooked);

                break;
            case R.id.cartoon_navigation_back:
                navigateBack();
                break;
            case R.id.cartoon_navigation_forward:
                navigateForward();
                break;
            default:
                break;
        }
    }

    /**
     * With keep-screen-on enabled, every touch restarts the ten-minute countdown and sets the flag
     * again if it had already expired.
     */
    @Override
    public void onTouchDown(){
        if (keepScreenOn) {
            handler.removeCallbacks(screenTimeout);
            handler.postDelayed(screenTimeout, 600000L);
            if (!keepScreenOnApplied) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(params);
                keepScreenOnApplied = true;
            }
        }
    }
}
