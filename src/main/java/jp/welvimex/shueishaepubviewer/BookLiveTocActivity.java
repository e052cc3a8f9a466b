/*
 * Shows a book's table of contents and its bookmark tags in two tabs over the reader's chosen page
 * background. Taps either open a downloaded chapter or start a download, a login, or a
 * BrowserActivity flow. onCreate reads the Subscribe and an optional chapter id from the intent,
 * builds a CatalogReader for the chapter list, and registers three listeners with the shared task
 * managers; onDestroy removes them. Network work goes through doOperation, which records each
 * request id in requestIds so that catalogListener reacts only to its own feed responses. Results
 * arrive asynchronously: catalog updates rebuild the list, progress strings update the tip view,
 * and a finished download of downloadChapterId opens the reader and closes this screen.
 */
package jp.welvimex.shueishaepubviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ToastUtils;
import com.netease.comic.PrisComicActivity;
import com.netease.framework.ActivityStack;
import com.netease.framework.BaseActivity;
import com.netease.net.cache.CacheManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PRISActivityBookSetting;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.UrlCallback;
import com.netease.pris.activity.view.FinishListener;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.activity.view.RadioGroupListener;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.EntryType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.catalog.CatalogReader;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Note;
import com.netease.pris.book.natives.NEFile;
import com.netease.pris.cache.BookDao;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import jp.welvimex.toc.TocGridAdapter;
import jp.welvimex.toc.TocItemListener;
import jp.welvimex.toc.TocListAdapter;
import jp.welvimex.util.DownloadTipsView;
import jp.welvimex.util.OptionListener;

/**
 * Acts as its own click listener for the continue and refresh buttons and as the tab group's
 * listener; tabIndex 0 is the chapter list and 1 is the tag grid.
 */
public class BookLiveTocActivity extends BaseActivity implements View.OnClickListener, RadioGroupListener {
    private View noTocView;
    private View noTagView;
    ListView tocList;
    GridView tagGrid;
    TocListAdapter tocAdapter;
    TocGridAdapter tagAdapter;
    private NeteaseRadioGroup tabGroup;
    private DownloadTipsView tipDialog;
    /**
     * True when opened through startSync. onCreate then refreshes the catalog at once, and the
     * continue button opens the reader at index 0 before finishing.
     */
    private boolean syncMode;
    private ImageView continueButton;
    private Button refreshButton;
    Subscribe subscribe;
    /**
     * Read from the extra_from extra, which neither start helper sets, so it defaults to 0. Value
     * 1 sends every launch to PrisComicActivity; any other value goes to PrisBookLiveActivity.
     */
    int sourceType;
    /**
     * Chapter info saved by canOpenChapter before a login or browser detour, so onActivityResult
     * can resume with it after a successful login (request code 101).
     */
    private BookKeyInfo pendingBook;
    CatalogReader bookFormat;
    /**
     * Chapter to highlight, from start(). It is passed to every TocListAdapter, whose
     * getCurrentGroupIndex gives the initial scroll position.
     */
    private String chapterId;
    /**
     * Chapter whose download this screen is waiting for. Progress strings with a chapter id,
     * finished downloads and failures are matched against it, and the tip's cancel key is built
     * from it.
     */
    String downloadChapterId;
    private final String TAG = "BookLiveTocActivity";
    /**
     * 0 shows the chapter list and 1 the tag grid; any other value makes showCurrentTab change
     * nothing.
     */
    int tabIndex = 0;
    private ArrayList<ChapterInfo> tocItems = new ArrayList<ChapterInfo>();
    /**
     * Ids returned by doOperation that still await a feed response. Each feed callback removes its
     * id, and callbacks whose id is absent are ignored.
     */
    LinkedList<Integer> requestIds = new LinkedList<Integer>();
    /**
     * Result of the latest doOperation call. The message-only tip's cancel option cancels this
     * task.
     */
    int requestResult = 0;

    /**
     * Opens the contents screen in normal mode; chapterId may be null, and it is then handed to
     * the list adapter as null.
     */
    public static void start(Context context, Subscribe subscribe, String chapterId) {
        Intent intent = new Intent(context, BookLiveTocActivity.class);
        intent.putExtra("extra_data", subscribe);
        intent.putExtra("extra_chapterid", chapterId);
        context.startActivity(intent);
    }

    /**
     * Opens in sync mode without a chapter id, so onCreate starts a cached catalog load (operation
     * 1602) right away.
     */
    public static void startSync(Context context, Subscribe subscribe) {
        Intent intent = new Intent(context, BookLiveTocActivity.class);
        intent.putExtra("extra_data", subscribe);
        intent.putExtra("extra_syc", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.base_header).setVisibility(View.GONE);
        setContentView(R.layout.booklive_toc);

        // The listeners are registered before the sync-mode request below is queued, so its
        // response has a receiver.
        PrisTaskManager.getInstance().addListener(catalogListener);
        PrisTaskManager.getInstance().addOfflineCallback(offlineListener);
        SocialTaskManager.getInstance().registerObserver(socialListener);

        // Only startSync puts extra_syc, so start() leaves syncMode false.
        syncMode = getIntent().getBooleanExtra("extra_syc", false);
        chapterId = getIntent().getStringExtra("extra_chapterid");
        subscribe = getIntent().getParcelableExtra("extra_data");
        sourceType = getIntent().getIntExtra("extra_from", 0);
        // Without a Subscribe, bookFormat stays null and tocItems keeps its empty list.
        if (subscribe != null) {
            bookFormat = new CatalogReader(subscribe);
            tocItems = bookFormat.getNodes();
        }

        // tocItems must be loaded before these run, because the tab views and adapters are built
        // from it. initViews also reads subscribe.getTitle(), so subscribe is required to be
        // non-null.
        setupBackground();
        initViews();

        // Passing false picks operation 1602, the cached load, instead of the 304 fetch that the
        // refresh button uses.
        if (isSyncMode()) {
            updateCatalog(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the three listeners added in onCreate. The managers are shared through
        // getInstance(), so without this they would keep calling into a finished activity.
        PrisTaskManager.getInstance().removeListener(catalogListener);
        PrisTaskManager.getInstance().removeOfflineCallback(offlineListener);
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        // Clears the listener references held by the adapter and the tip view, which both point
        // back into this activity.
        if (tocAdapter != null) {
            tocAdapter.setListener(null);
        }
        tocClickListener = null;
        if (tipDialog != null) {
            tipDialog.setOptionListener(null);
        }
    }

    @SuppressWarnings("deprecation")
    private void setupBackground() {
        int backgroundId;
        // Night mode overrides the page background setting.
        if (PRISActivitySetting.isNightMode((Context) this)) {
            backgroundId = R.drawable.book_bg_black;
        } else {
            // Setting values 0 to 5 choose one of six page images; any other value falls back to
            // the same image as 0.
            switch (PRISActivityBookSetting.getBackground(this)) {
                case 0:
                    backgroundId = R.drawable.book_page_bg;
                    break;
                case 1:
                    backgroundId = R.drawable.book_page_bg1;
                    break;
                case 2:
                    backgroundId = R.drawable.book_page_bg2;
                    break;
                case 3:
                    backgroundId = R.drawable.book_page_bg3;
                    break;
                case 4:
                    backgroundId = R.drawable.book_page_bg4;
                    break;
                case 5:
                    backgroundId = R.drawable.book_page_bg5;
                    break;
                default:
                    backgroundId = R.drawable.book_page_bg;
                    break;
            }
        }

        FlingRelativeLayout layout = (FlingRelativeLayout)findViewById(R.id.main_layout);

        // The drawable is cast to BitmapDrawable and tiled with REPEAT on both axes, so the
        // resource must be a bitmap and it fills the layout without being stretched.
        Drawable d = getResources().getDrawable(backgroundId);
        ((BitmapDrawable) d).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        layout.setBackgroundDrawable(d);

        // A leftward fling closes the screen with the same slide animation that the continue
        // button and chapter launches use.
        layout.setLeftDirectionListener(new FinishListener() {
            @Override
            public void onFinish() {
                finish();
                overridePendingTransition(R.anim.base_slide_right_in,
                        R.anim.base_slide_left_out);
            }
        });
    }

    private void initViews() {
        tipDialog = (DownloadTipsView)findViewById(R.id.tip_dlg);
        noTocView = findViewById(R.id.no_toc);
        noTagView = findViewById(R.id.no_tag);
        continueButton = (ImageView)findViewById(R.id.bt_continue);
        refreshButton = (Button)findViewById(R.id.bt_refresh);
        continueButton.setOnClickListener(BookLiveTocActivity.this);
        refreshButton.setOnClickListener(BookLiveTocActivity.this);
        ((TextView)findViewById(R.id.title)).setText(subscribe.getTitle());
        tocList = (ListView)findViewById(R.id.list_toc);
        tagGrid = (GridView)findViewById(R.id.list_tag);
        tabGroup = (NeteaseRadioGroup)findViewById(R.id.radioGroup);
        // The listener is set before checkById, so a change callback raised by that call is not
        // lost.
        tabGroup.setOnCheckedChangeListener(this);
        // tabIndex is 0 on first creation, so the chapter tab is checked first.
        if (tabIndex == 0) {
            tabGroup.checkById(R.id.bt_toc);
        } else if (tabIndex == 1) {
            tabGroup.checkById(R.id.bt_tag);
        }
        TextView textView = (TextView) findViewById(R.id.text_no_tag_desc);
        Drawable bitmap = getResources().getDrawable(
                R.drawable.ic_lable);
        // An ImageSpan needs bounds; using the drawable's intrinsic size keeps the icon unscaled.
        bitmap.setBounds(0, 0, bitmap.getIntrinsicWidth(), bitmap.getIntrinsicHeight());
        SpannableString span = new SpannableString(textView.getText());
        // Replaces offsets 10 through 16 (10 + 7, the length of "[image]") of the description with
        // the icon, so the text must be at least 17 characters or setSpan throws
        // IndexOutOfBoundsException.
        span.setSpan(new ImageSpan(bitmap, ImageSpan.ALIGN_BASELINE), 10,
                10 + "[image]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(span);
    }

    private boolean isSyncMode() {
        return syncMode;
    }

    // Implementation for View.OnClickListener

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_refresh:
                // Refresh uses the full fetch (304), and updateCatalog first shows the
                // message-only tip.
                updateCatalog(true);
                break;
            case R.id.bt_continue:
                // Only sync mode opens a reader, at index 0, before this screen finishes;
                // otherwise continue just closes the screen.
                if (isSyncMode()) {
                    if (sourceType == 1) {
                        PrisComicActivity.startComic(BookLiveTocActivity.this, subscribe, 0);
                    } else {
                        PrisBookLiveActivity.launch(BookLiveTocActivity.this, subscribe, 0);
                    }

                }
                finish();
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                break;
            default:
                break;
        }
    }

    // Implementation for RadioGroupListener

    @Override
    public void onCheckedChanged(NeteaseRadioGroup group, int checkedId) {
        // Only the tag tab logs a tracking event. An unknown id leaves tabIndex unchanged but
        // still redraws the current tab.
        switch (checkedId) {
            case R.id.bt_toc:
                tabIndex = 0;
                break;
            case R.id.bt_tag:
                ActionTracker.logEvent(4219,
                        BookSession.getInstance().getBookId(),
                        subscribe.isBookOriginal() ? "1" : "0");
                tabIndex = 1;
                break;
            default:
                break;
        }
        showCurrentTab();
    }

    private void showCurrentTab() {
        if (tabIndex == 0) {
            // The list adapter is built once, on first display. Later visits only refresh it, and
            // reloadToc replaces it when the catalog changes.
            if (tocAdapter == null) {
                tocAdapter = new TocListAdapter(this, tocItems, chapterId);
                tocAdapter.setListener(tocClickListener);
                tocList.setAdapter(tocAdapter);
                tocList.setSelection(tocAdapter.getCurrentGroupIndex());
            } else {
                tocAdapter.notifyDataSetChanged();
            }
            // The new-content tip follows BookSession's locked flag, which updateCatalog clears
            // before every refresh.
            if (BookSession.getInstance().isLocked()) {
                findViewById(R.id.have_new_tip).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.have_new_tip).setVisibility(View.GONE);
            }
            // The empty placeholder checks the row count after the adapter is set, so it reflects
            // the catalog's size.
            if (tocList.getCount() == 0) {
                noTocView.setVisibility(View.VISIBLE);
            } else {
                noTocView.setVisibility(View.GONE);
            }
            noTagView.setVisibility(View.GONE);
            tocList.setVisibility(View.VISIBLE);
            tagGrid.setVisibility(View.GONE);
        } else if (tabIndex == 1) {
            // The tag adapter is also built once; later tag changes reach it through setChapters
            // in catalogListener and socialListener.
            if (tagAdapter == null) {
                tagAdapter = new TocGridAdapter(this, 1, loadTags());
                tagAdapter.setListener(tocClickListener);
                tagGrid.setAdapter(tagAdapter);
            }
            if (tagGrid.getCount() == 0) {
                noTagView.setVisibility(View.VISIBLE);
            } else {
                noTagView.setVisibility(View.GONE);
            }
            noTocView.setVisibility(View.GONE);
            tocList.setVisibility(View.GONE);
            tagGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tags are the bookmarks stored for the current user name and this book's id.
     */
    final Note[] loadTags() {
        return BookDao.queryBookmarks(this, ServiceFacade.getInstance().getUserName(), subscribe.getId());
    }

    /**
     * Returns true when the chapter can be opened or downloaded right away, and false when a login
     * or BrowserActivity flow was started instead. A chapter whose endLine is 0 always passes.
     */
    private boolean canOpenChapter(ChapterInfo chapter) {
        boolean flag = true;

        if (chapter.endLine != 0) {
            // Saved in pendingBook so that the login result in onActivityResult can continue with
            // this chapter.
            pendingBook = buildBookInfo(chapter, subscribe);
            if (ServiceFacade.getInstance().isGuest()) {
                // Request code 101 is the one onActivityResult checks before reopening the browser
                // with pendingBook.
                LoginCollectionActivity.startForResultChecked(this, 5, 101);
                ActionTracker.logEvent(4162,
                        subscribe.getId(),
                        pendingBook.chapterId, "BookBibliography", 0);

                flag = false;
            } else if (subscribe.getBookVip() == 1 && chapter.endWord != 1 && chapter.endWord != 2) {
                // Reached for book vip 1 when the chapter's endWord is neither 1 nor 2.
                // downloadChapterId is set before BrowserActivity mode 7 opens, so later progress
                // and completion are matched to this chapter.
                downloadChapterId = pendingBook.chapterId;
                BrowserActivity.startWithSubscribe(this, subscribe, pendingBook, 7, browserListener, true);
                ActionTracker.logEvent(4162,
                        subscribe.getId(),
                        pendingBook.chapterId, "BookBibliography", 0);

                flag = false;
            } else if (subscribe.getBookVip() == 2) {
                // For book vip 2, only a stored book record whose height is 0 sends the user to
                // BrowserActivity mode 5; no record, or a nonzero height, lets the chapter open.
                BookLayout bookLayout = BookDao.findBookRecord(this, ServiceFacade.getInstance().getUserName(), subscribe.getId());
                if (bookLayout != null && bookLayout.height == 0) {
                    BrowserActivity.startWithSubscribe(this, subscribe, null, 5, browserListener, true);
                    ActionTracker.logEvent(4162,
                            subscribe.getId(),
                            pendingBook.chapterId, "BookBibliography", 0);

                    flag = false;
                }
            }
        }

        return flag;
    }

    /**
     * onPageClick carries a ChapterInfo and goes through the checks in onTocItemClick.
     * onChapterClick carries a bookmark Note and opens the reader directly at its chapter index
     * and id, without finishing this screen.
     */
    TocItemListener tocClickListener = new TocItemListener() {
        @Override
        public void onPageClick(int position, ChapterInfo chapterInfo) {
            onTocItemClick(chapterInfo);
        }

        @Override
        public void onChapterClick(int position, Note note) {
            if (sourceType == 1) {
                PrisComicActivity.startComicFromList(BookLiveTocActivity.this, subscribe, note.chapterIndex, note.chapterId);
            } else {
                PrisBookLiveActivity.launchWithoutFrom(BookLiveTocActivity.this, subscribe, note.chapterIndex, note.chapterId);
            }
        }
    };

    private void onTocItemClick(ChapterInfo chapter) {
        if (chapter != null) {
            Logger.debug(TAG, "doTocClick id =" + chapter.author + ",title=" + chapter.text);
            if (canOpenChapter(chapter)) {
                // The chapter's author field serves as the chapter id in this class, both here and
                // in BookKeyInfo.chapterId; an author value of c12 gives c12.prisbookcontainer
                // under the book's cache.
                NEFile file = NEFile.createFileByPath(CacheManager.resolveBookFile(subscribe.getId(),
                        chapter.author + ".prisbookcontainer"));

                // Flag 100 is what onChapterDownloaded sets after a download. The container must
                // also still exist on disk, so a flagged chapter whose file is gone is downloaded
                // again.
                if (chapter.flags == 100 && file.exists()) {
                    if (sourceType == 1) {
                        PrisComicActivity.startComicAtChapter(BookLiveTocActivity.this, subscribe, 0, chapter.author);
                    } else {
                        PrisBookLiveActivity.launchFromChapter(BookLiveTocActivity.this, subscribe, 0, chapter.author);
                    }

                    finish();
                    overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                } else {
                    // Otherwise a download is queued. downloadChapterId lets the progress, success
                    // and failure handlers recognise this chapter, and on success
                    // onChapterDownloaded opens it.
                    BookKeyInfo b = new BookKeyInfo();
                    b.chapterId = chapter.author;
                    b.payStatus = chapter.endWord;
                    b.vip = chapter.endLine;
                    b.url = chapter.url;
                    b.cover = chapter.cover;
                    b.title = chapter.title;
                    b.chapterIndex = chapter.chapterIndex;
                    downloadChapterId = b.chapterId;
                    PrisTaskManager.getInstance().queueBookSubscribe(b, subscribe);
                    showDownloadTip(true, chapter);
                }
            }
        }
    }

    /**
     * The parameter shadows the subscribe field, hence BookLiveTocActivity.this.subscribe below.
     * true picks 304 (fetchSubscribeWithFlag) and false picks 1602 (cached load).
     */
    private void updateCatalog(boolean subscribe) {
        // Shows the message-only tip; its cancel option reads requestResult, which the doOperation
        // call below updates.
        showDownloadTip(false, null);
        // Clearing the lock hides the new-content tip the next time the chapter tab is shown.
        BookSession.getInstance().setLocked(false);
        if (subscribe) {
            doOperation(304,
                    null, null, BookLiveTocActivity.this.subscribe);
        } else {
            doOperation(1602,
                    null, null, BookLiveTocActivity.this.subscribe);
        }
    }

    /**
     * Queues one of four task kinds and records the returned id in requestIds so the feed
     * callbacks can recognise the response. An unknown flag returns the previous requestResult
     * without recording anything. For 1602 with an extra that is neither a Subscribe nor an
     * AtomEntry, requestResult keeps its old value and that value is recorded again.
     */
    final int doOperation(int flag, Object target, Object data, Object extra) {
        switch (flag) {
            case 302:
                requestResult = PrisTaskManager.getInstance().queueBookTask((AtomEntry) target,
                        2);
                break;
            case 304:
                requestResult = PrisTaskManager.getInstance().fetchSubscribeWithFlag((Subscribe) extra,
                        2);
                break;
            case 1602:
                if (extra instanceof Subscribe) {
                    requestResult = PrisTaskManager.getInstance().queueSubscribeWithCache(((Subscribe) extra));
                } else if (extra instanceof AtomEntry) {
                    requestResult = PrisTaskManager.getInstance().queueBookTaskWithCache(((AtomEntry) extra));
                }
                break;
            case 1615:
                requestResult = PrisTaskManager.getInstance().queueEntryDownload((AtomEntry) extra);
                break;
            default:
                return requestResult;
        }
        requestIds.add(requestResult);
        return requestResult;
    }

    ProcessListener offlineListener = new ProcessListener() {
        @Override
        public int onStatusChanged(int flag, Object extra) {
            if (extra != null && extra instanceof String) {
                try {
                    // Fields are separated by '|': book id, progress, ...; a fifth field holds the chapter id
                    String data = (String) extra;
                    String[] dataArrs = data.split("\\|");
                    // Example: "b1|42|x|y" has four fields and sets progress 42 for book b1.
                    // "b1|42|x|y|c9" does so only when downloadChapterId is c9. A missing or
                    // non-numeric second field throws, and the catch swallows it.
                    final int progress = Integer.parseInt(dataArrs[1]);
                    if (subscribe != null && dataArrs[0].equals(subscribe.getId())) {
                        if (dataArrs.length == 4 || (dataArrs.length == 5 && downloadChapterId != null
                                && downloadChapterId.equals(dataArrs[4]))) {
                            // View updates must run on the UI thread, so the progress is posted
                            // there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateDownloadProgress(progress);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
            return 0;
        }
    };

    /**
     * Receives results from PrisTaskManager, so each handler first filters by this book's id, by
     * the top activity, or by requestIds.
     */
    ResultHandler catalogListener = new ResultHandler() {
        @Override
        public void notifyDetails(int flag, Object extra) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            // Unlike the other handlers, this one also reacts while BrowserActivity is on top, so
            // a catalog refresh that finishes behind the browser still rebuilds the list and tags.
            if (activity instanceof BookLiveTocActivity || activity instanceof BrowserActivity) {
                String id = null;
                // A non-string extra leaves id null; equals(null) is false, so nothing happens.
                if (extra != null && extra instanceof String) {
                    id = (String) extra;
                }
                if (subscribe.getId().equals(id)) {
                    reloadToc();
                    if (tagAdapter != null) {
                        tagAdapter.setChapters(loadTags());
                    }
                    BookSession.getInstance().setRefreshing(true);
                    hideDownloadTip();
                    ToastUtils.showToast(BookLiveTocActivity.this,
                            R.string.book_toc_update_catalog_success);
                }
            }
        }

        @Override
        public void notifyDetailsError(int respType, int respValue, Object extra) {
            if (ActivityStack.getInstance().getTopActivity() == BookLiveTocActivity.this
                    && subscribe.getId().equals(extra)) {
                hideDownloadTip();
                ToastUtils.showToast(BookLiveTocActivity.this,
                        R.string.book_toc_update_catalog_fail);
            }
        }

        @Override
        public void notifyData(int flag, Object extra) {
            // downloads report the book id once its catalog is updated, or a map of downloaded
            // chapters
            onCatalogUpdated(flag, extra);
            // Each helper checks the extra's type: a String extra only acts in onCatalogUpdated,
            // and a HashMap only in onChapterDownloaded.
            onChapterDownloaded(flag, extra);
        }

        @Override
        public void notifyDataError(int respType, int respValue, Object extra) {
            onCatalogUpdateFailed(respType, respValue, extra);
            onChapterDownloadFailed(respType, respValue, extra);
        }

        // Unlike notifyDetails, this path does not reload the tags.
        void onCatalogUpdated(int flag, Object extra) {
            if (extra != null && extra instanceof String
                    && ActivityStack.getInstance().getTopActivity() == BookLiveTocActivity.this) {
                String id = (extra != null && extra instanceof String) ? (String) extra : null;
                if (subscribe.getId().equals(id)) {
                    reloadToc();
                    BookSession.getInstance().setRefreshing(true);
                    hideDownloadTip();
                    ToastUtils.showToast(BookLiveTocActivity.this,
                            R.string.book_toc_update_catalog_success);
                }
            }
        }

        void onCatalogUpdateFailed(int respType, int respValue, Object extra) {
            if (ActivityStack.getInstance().getTopActivity() == BookLiveTocActivity.this
                    && subscribe.getId().equals(extra)) {
                hideDownloadTip();
                ToastUtils.showToast(BookLiveTocActivity.this,
                        R.string.book_toc_update_catalog_fail);
            }
        }

        // The map is keyed by book id and holds the ids of the downloaded chapters.
        void onChapterDownloaded(int flag, Object extra) {
            if (extra != null && extra instanceof HashMap) {
                HashMap<?, ?> map = (HashMap<?, ?>) extra;
                if (map.containsKey(subscribe.getId())) {
                    String[] ids = (String[]) map.get(subscribe.getId());
                    if (ids == null) {
                        Logger.debug(TAG, "onDownloadBookCatalog  ids == null");
                        return;
                    }
                    Logger.debug(TAG, "--------success------mDownLoadChapterId=" + downloadChapterId + ",curId=" + ids[0]);
                    // Flags are set for every id even when another screen is on top, so a later
                    // tap opens the chapter directly. Only the first id is compared with
                    // downloadChapterId to decide whether to open the reader.
                    for (int i = 0; i < ids.length; i++) {
                        bookFormat.findItem(ids[i]).flags = 100;
                    }
                    if (ActivityStack.getInstance().getTopActivity() == BookLiveTocActivity.this && ids[0] != null
                            && ids[0].equals(downloadChapterId)) {
                        hideDownloadTip();
                        if (sourceType == 1) {
                            PrisComicActivity.startComicAtChapter(BookLiveTocActivity.this, subscribe, 0, ids[0]);
                        } else {
                            PrisBookLiveActivity.launchFromChapter(BookLiveTocActivity.this, subscribe, 0, ids[0]);
                        }
                        finish();
                        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                    }
                }
            }
        }

        // Shows the failure toast only when the first failed id is the chapter this screen is
        // waiting for.
        void onChapterDownloadFailed(int respType, int respValue, Object extra) {
            if (ActivityStack.getInstance().getTopActivity() == BookLiveTocActivity.this
                    && extra != null && extra instanceof HashMap) {
                HashMap<?, ?> map = (HashMap<?, ?>) extra;
                String id = subscribe.getId();
                if (map.containsKey(id)) {
                    String[] ids = (String[]) map.get(id);
                    if (ids == null) {
                        return;
                    }
                    if (ids[0] != null && ids[0].equals(downloadChapterId)) {
                        hideDownloadTip();

                        ToastUtils.showToast(BookLiveTocActivity.this, R.string.booklive_download_fail);
                    }
                }
            }
        }

        @Override
        public void notifyFeedPage(int flag, FeedResponse response, boolean append) {
            // Integer.valueOf selects remove(Object); with a plain int, LinkedList.remove would
            // treat flag as an index.
            if (requestIds.remove(Integer.valueOf(flag))) {
                // Only error code 102 shows the failure toast. Any other response that has entries,
                // including other errors, reads the first entry below.
                if (response.errors != null && response.errors.size() > 0
                        && response.errors.getFirst().getReasonCode() == 102) {
                    hideDownloadTip();
                    ToastUtils.showToast(BookLiveTocActivity.this,
                            R.string.book_toc_update_catalog_fail);
                } else if (response.entries != null && response.entries.size() > 0) {
                    // Each follow-up operation adds its own id to requestIds, so its response
                    // comes back through this method. A subscribe entry from source 2 of the book
                    // type is removed (1615). Other subscribe entries get a cached reload (1602), and
                    // book entries get 302 followed by 1602.
                    AtomEntry entry = response.entries.getFirst();
                    if (entry.isSource()) {
                        int from = entry.getSubscribeFrom();
                        if (from == 2) {
                            if (entry.getEntryTypeValue() == EntryType.EBook) {
                                doOperation(1615, null, null, entry);
                            } else {
                                doOperation(1602, null, null, entry);
                            }
                        } else {
                            doOperation(1602, null, null, entry);
                        }
                    } else if (entry.isBook()) {
                        doOperation(302, entry,
                                null, null);
                        doOperation(1602, null, null, entry);
                    }
                }
            }
        }

        @Override
        public void notifyFeedPageError(int flag, int respType, String message, boolean append) {
            // Any error for one of this screen's own requests hides the tip.
            if (requestIds.remove(Integer.valueOf(flag))) {
                hideDownloadTip();
            }
        }

        @Override
        public void notifyFeedDetail(int flag, FeedResponse response) {
            // A detail response only drops its id; nothing else is done.
            if (requestIds.remove(Integer.valueOf(flag))) {

            }
        }

        @Override
        public void notifyFeedDetailError(int flag, int respType, String message) {
            if (requestIds.remove(Integer.valueOf(flag))) {
                hideDownloadTip();
            }
        }
    };

    /**
     * When cloud data for this book arrives, tags are reloaded only while the tag tab is showing;
     * otherwise the grid keeps its old tags until another path calls setChapters.
     */
    SocialResponseHandler socialListener = new SocialResponseHandler() {
        @Override
        public void onBookCloudInfoDownloaded(int type, Object extra) {
            if (extra != null && extra instanceof String
                    && ((String) extra).equals(subscribe.getId())) {
                if (tabIndex == 1 && tagAdapter != null) {
                    tagAdapter.setChapters(loadTags());
                }
            }
        }
    };

    /**
     * The boolean parameter shadows the subscribe field. true with a chapter shows download
     * progress for it, true with null does nothing, and false shows the catalog-update message.
     */
    private void showDownloadTip(boolean subscribe, ChapterInfo chapterInfo) {
        if (subscribe) {
            if (chapterInfo != null) {
                tipDialog.showDownloadProgress(chapterInfo.text, chapterInfo.startOffset);
                tipDialog.setOptionListener(new OptionListener() {
                    @Override
                    public void onOptionChosen(boolean cancel) {
                        if (!cancel) {
                            // The cached task key is the book id alone, or the book id and chapter
                            // id joined by a comma, for example b1,c9.
                            String id;
                            if (downloadChapterId == null) {
                                id = BookLiveTocActivity.this.subscribe.getId();
                            } else {
                                id = BookLiveTocActivity.this.subscribe.getId()
                                        + "," + downloadChapterId;
                            }
                            int requestID = PrisTaskManager.getInstance().getCachedTaskId(id);
                            PrisTaskManager.getInstance().cancelTask(requestID);
                        }
                    }
                });
            }
        } else {
            tipDialog.showMessageOnly(getResources().getString(R.string.book_toc_update_catalog));
            tipDialog.setOptionListener(new OptionListener() {
                @Override
                public void onOptionChosen(boolean cancel) {
                    if (!cancel) {
                        // requestResult is read when the option is chosen, so this cancels the
                        // most recent doOperation task.
                        PrisTaskManager.getInstance().cancelTask(requestResult);
                    }
                }
            });
        }
    }

    /**
     * Progress is dropped while the tip is hidden, so updates arriving after hideDownloadTip are
     * ignored.
     */
    private void updateDownloadProgress(int progress) {
        if (tipDialog != null && tipDialog.getVisibility() == View.VISIBLE) {
            tipDialog.updateProgress(progress);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the login request from canOpenChapter. After a successful login, the chapter
        // saved in pendingBook continues in BrowserActivity mode 7, as in the vip 1 branch; other
        // results do nothing.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            BrowserActivity.startWithSubscribe(this, subscribe, pendingBook,
                    7, browserListener, true);
        }
    }

    /**
     * Only hides the view; its option listener stays attached until onDestroy clears it.
     */
    final void hideDownloadTip() {
        if (tipDialog != null) {
            tipDialog.setVisibility(View.GONE);
        }
    }

    /**
     * A null catalog keeps the old list and adapter. Otherwise the adapter is always replaced, so
     * chapter flags come freshly from the catalog. It then scrolls to the current chapter, and
     * showCurrentTab reapplies the tab visibility.
     */
    final void reloadToc() {
        // The new CatalogReader also replaces bookFormat, which onChapterDownloaded uses to mark
        // downloaded chapters.
        bookFormat = new CatalogReader(subscribe);
        ArrayList<ChapterInfo> list = bookFormat.getNodes();
        if (list == null) {
            Logger.debug(TAG, "refreshToc list is null");
            return;
        }
        tocItems = list;

        tocAdapter = new TocListAdapter(this, tocItems, chapterId);
        tocAdapter.setListener(tocClickListener);
        tocList.setAdapter(tocAdapter);
        tocList.setSelection(tocAdapter.getCurrentGroupIndex());
        showCurrentTab();
    }

    /**
     * Any report from BrowserActivity triggers a full catalog fetch (304), so the list shows
     * chapter states after that flow; the url and json are not read.
     */
    UrlCallback browserListener = new UrlCallback() {
        @Override
        public void report(String url, String json) {
            updateCatalog(true);
        }
    };

    /**
     * Copies the chapter into a BookKeyInfo together with the book id. Unlike the download info
     * built in onTocItemClick, it also carries lineCount and text; endLine becomes vip and endWord
     * becomes payStatus in both.
     */
    private BookKeyInfo buildBookInfo(ChapterInfo chapterInfo, Subscribe subscribe) {
        BookKeyInfo b = new BookKeyInfo();
        b.lineCount = chapterInfo.lineCount;
        b.text = chapterInfo.text;
        b.bookId = subscribe.getId();
        b.chapterId = chapterInfo.author;
        b.chapterIndex = chapterInfo.chapterIndex;
        b.title = chapterInfo.title;
        b.cover = chapterInfo.cover;
        b.url = chapterInfo.url;
        b.vip = chapterInfo.endLine;
        b.payStatus = chapterInfo.endWord;
        return b;
    }
}
