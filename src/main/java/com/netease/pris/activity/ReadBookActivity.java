/*
 * Hosts the BookPageView that lays out and draws the book, and answers its callbacks: the menu and
 * setting panel, the speech panel, the pull-down bookmark hint, the selection popup, the
 * dictionary line, the download percent and the chapter ad. onCreate copies the book and its start
 * position from the intent into the BookSession singleton and wires the views. It then picks the
 * page factory by MIME type and registers a social observer, an offline callback, the screen-off
 * receiver and EventBus. onDestroy undoes these registrations only when the views were set up.
 * Most reader state is plain flags (menuShowing, tocShowing, speaking, pullDownProgress) that the
 * page view queries before it handles a touch. Results of the screens started here come back
 * through onActivityResult by request code.
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.b.subscribe.ToastUtils;
import com.netease.cache.CacheEntry;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.library.ui.readbook.LockScreenReceiver;
import com.netease.library.ui.readbook.adapter.OnItemClickListener;
import com.netease.library.ui.readbook.adapter.VoiceSelectAdapter;
import com.netease.library.ui.readbook.model.Counter;
import com.netease.library.ui.readbook.model.VoiceOption;
import com.netease.library.ui.readbook.view.OnSelectListener;
import com.netease.library.ui.readbook.view.SlideSelectView;
import com.netease.library.ui.store.BookCommentActivity;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.a.AdActionHandler;
import com.netease.pris.a.AdImageInfo;
import com.netease.pris.a.AdProvider;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.activity.view.AnimationOverlayView;
import com.netease.pris.activity.view.BookImageView;
import com.netease.pris.activity.view.BookPageView;
import com.netease.pris.activity.view.BookTocView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookPageFactory;
import com.netease.pris.book.manager.MultiFormatPageFactory;
import com.netease.pris.book.manager.BookSources;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.service.task.ServiceFacade;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The reader for EPUB/TXT books. The page view (BookPageView) lays out and draws the book; this
 * screen hosts it with the menus (brightness, font size, page turn mode, contents), the speech
 * panel, the selection menu, the pull-down bookmark hint, the bookmark ad and the cloud sync bar,
 * and takes the page view's callbacks.
 */
public class ReadBookActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key of the Subscribe to open; without it onCreate finishes at once.
     */
    public static final String EXTRA_SUBSCRIBE = "extra_subscribe";
    public static final String EXTRA_SPEECH = "extra_speech";

    /** Request codes of the screens the reader starts. */
    static final int REQUEST_REMARK = 106;
    static final int REQUEST_LOGIN = 107;
    static final int REQUEST_BUY = 109;
    static final int REQUEST_COMMENT = 112;
    static final int REQUEST_SEARCH = 116;

    /** The AdProvider slot of the ad drawn on the bookmark ribbon. */
    static final int BOOKMARK_AD_TYPE = 41;

    /** Seconds the chapter-end ad counts down before it closes. */
    static final long AD_COUNT_DOWN_MILLIS = 5000L;

    /**
     * Replaced by setSubscribe when the page view reports a book. The ad lookup, comments and
     * onEvent all read it.
     */
    Subscribe book;
    MimeType bookMime;
    MimeType bookSubMime;
    /**
     * Set in onCreate to local or subscribed according to the book, and handed to BookSession.
     */
    String bookSource = BookSources.SOURCE_NONE;

    /**
     * Created on the activity's thread; onDestroy removes every callback still posted to it.
     */
    final Handler handler = new Handler();

    RelativeLayout rootLayout;
    View contentView;
    /**
     * Null only when onCreate finished early, which is what onDestroy tests.
     */
    public BookPageView bookView;
    BookImageView selectionView;
    BookTocView tocView;
    AnimationOverlayView overlay;

    View topMenu;
    View bottomMenu;
    View settingPanel;
    TextView titleView;
    TextView commentCountView;
    TextView downloadPercentView;
    TextView pullHintView;
    TextView lookupView;

    boolean systemLight;
    SeekBar brightnessSeekBar;
    TextView brightnessLabel;
    Button leftTabButton;
    Button middleTabButton;
    Button rightTabButton;

    /** Icons and labels of the bottom bar: contents, search, comments, bookmark, read aloud. */
    final int[] iconIds = new int[] {R.drawable.book_mulu_icon_guide, R.drawable.book_guide_m,
            R.drawable.book_guide_bottom, R.drawable.text_ic_bookmark, R.drawable.book_speech_play_normal};
    final int[] labels = new int[] {R.string.bookitem_catalogue, R.string.book_search,
            R.string.comment, R.string.menu_edit_text, R.string.book_speech};

    /** The panel shown on a tap while reading aloud: speed, voice and exit. */
    View speechPanel;
    SlideSelectView speechSpeedView;
    RecyclerView speechVoiceList;

    View syncHintView;
    View syncProgressView;
    View syncRetryView;
    View syncFailView;

    /**
     * Ids of pending social requests, with -1 meaning none. articleRequestId is set when
     * onActivityResult posts a comment.
     */
    int bookmarkRequestId = -1;
    int articleRequestId = -1;
    int followRequestId = -1;

    /**
     * Registered in onCreate and removed in onDestroy, together with offlineListener.
     */
    final SocialResponseHandler socialHandler = new ReadBookActivity$42(this);
    final ProcessListener offlineListener = new ReadBookActivity$39(this);
    /** Shows the lock screen on screen off while a book is open. */
    final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver();

    String adCoverUrl;
    String adImageUrl;
    Bitmap adCoverBitmap;
    /**
     * showChapterAd does nothing until this entry has been set.
     */
    CacheEntry adImageEntry;
    AdItem bookMarkAdInfo;
    View adLayout;
    ImageView adImageView;
    ImageView adCoverView;
    TextView countDownText;
    /**
     * At most one count-down runs: showChapterAd cancels an earlier one, hideAdView cancels and
     * clears it, and onAdCountDownFinish clears it.
     */
    private CountDownTimer adTimer;

    LoadingDialog loadingDialog;
    boolean fontSizeLoading;

    public int navigationBarHeight;

    private boolean menuShowing;
    private boolean needRefreshMenu;
    /**
     * Starts true and is kept by updateMenuState; showMenu passes it back when a refresh was
     * deferred.
     */
    private boolean hasBookMark = true;
    /**
     * Pull-down distance as a fraction of the threshold. Above 0 shows the hint; 1 or more means a
     * release adds or removes the bookmark.
     */
    private float pullDownProgress;
    private boolean pullDownClosed;
    private boolean downloadShowing;
    private boolean speaking;
    private boolean tocShowing;
    /**
     * Kept so that updateMenuState redraws the last count given to setCommentCount.
     */
    private int commentCount;
    private String lookupWord;
    private boolean lookupLoaded;
    /**
     * Non-null exactly while the selection popup is shown; dismissSelectMenu resets it.
     */
    private PopupWindow selectMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHeader();
        setContentView(R.layout.read_book_activity);

        Intent intent = getIntent();
        book = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
        // With no book, the screen finishes before findViews. bookView then stays null, so
        // onDestroy skips unregistering what was never registered.
        if (book == null) {
            finish();
            return;
        }
        bookMime = intent.getParcelableExtra("mimetype");
        bookSubMime = intent.getParcelableExtra("submimetype");
        bookSource = book.isLocalBook() ? BookSources.SOURCE_LOCAL : BookSources.SOURCE_SUBSCRIBE;
        // The intent's book, formats, language and position are pushed into the BookSession
        // singleton before the page view is configured.
        BookSession.applySubscribe(book);
        BookSession.getInstance().setMimeType(bookMime);
        BookSession.getInstance().setFallbackMimeType(bookSubMime);
        BookSession.getInstance().setLastSource(bookSource);
        BookSession.getInstance().setLanguage(intent.getStringExtra("exttype"));
        String chapterId = intent.getStringExtra("chapterid");
        int chapterIndex = intent.getIntExtra("chapterindex", 0);
        // Sets a jump target only when a chapter id came and the index is not -1. A missing index
        // reads as 0, so a chapter id alone passes index 0, paragraph 0 and word 0.
        if (chapterId != null && chapterIndex != -1) {
            BookSession.getInstance().updateLayout(chapterId, chapterIndex, intent.getIntExtra("paragraph", 0),
                    intent.getIntExtra("word", 0));
        }

        findViews();
        // Uses brightnessSeekBar and brightnessLabel, so it must run after findViews.
        applyBrightness();

        bookView.setActivity(this);
        bookView.setSubscribe(book);
        // EPUB is read by BookPageFactory; the other formats by MultiFormatPageFactory, which picks their parser
        bookView.setBookPageFactoryImpl(MimeType.EPUB.equals(bookMime) ? new BookPageFactory(this) : new MultiFormatPageFactory(this));
        bookView.setPageAnimation(PRISActivityBookSetting.getTurnPageMode(this));
        bookView.setOnClickBookImageListener(new ReadBookActivity$37(this));
        tocView.setActivity(this);
        tocView.setSubscribe(book);
        tocView.init();

        SocialTaskManager.getInstance().registerObserver(socialHandler);
        PrisTaskManager.getInstance().addOfflineCallback(offlineListener);
        IntentFilter lockFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        lockFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(lockScreenReceiver, lockFilter);
        // Registers onEvent(Counter) for the lock screen's requests; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        handler.post(new ReadBookActivity$38(this));
    }

    private void findViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.read_book_root);
        contentView = findViewById(R.id.read_book_content);
        bookView = (BookPageView) findViewById(R.id.read_book_page_view);
        selectionView = (BookImageView) findViewById(R.id.read_book_image_view);
        selectionView.setActivityEx(this);
        tocView = (BookTocView) findViewById(R.id.read_book_toc);
        topMenu = findViewById(R.id.read_book_top_menu);
        bottomMenu = findViewById(R.id.read_book_bottom_menu);
        settingPanel = findViewById(R.id.read_book_setting_panel);
        titleView = (TextView) findViewById(R.id.read_book_title);
        // Reads book, so findViews may only run after the null check in onCreate.
        titleView.setText(book.getTitle());
        commentCountView = (TextView) findViewById(R.id.read_book_comment_count);
        commentCountView.setOnClickListener(this);
        downloadPercentView = (TextView) findViewById(R.id.read_book_download_percent);
        pullHintView = (TextView) findViewById(R.id.read_book_pull_hint);
        lookupView = (TextView) findViewById(R.id.read_book_lookup);
        findViewById(R.id.read_book_back).setOnClickListener(this);

        brightnessSeekBar = (SeekBar) findViewById(R.id.read_book_brightness);
        brightnessSeekBar.setOnSeekBarChangeListener(new ReadBookActivity$32(this));
        brightnessLabel = (TextView) findViewById(R.id.read_book_system_light);
        brightnessLabel.setOnClickListener(new ReadBookActivity$33(this));
        View.OnClickListener fontListener = new ReadBookActivity$35(this);
        findViewById(R.id.button_word_size_smaller).setOnClickListener(fontListener);
        findViewById(R.id.button_word_size_bigger).setOnClickListener(fontListener);
        View.OnClickListener turnListener = new ReadBookActivity$36(this);
        leftTabButton = (Button) findViewById(R.id.book_page_turn_simulation);
        middleTabButton = (Button) findViewById(R.id.book_page_turn_translation);
        rightTabButton = (Button) findViewById(R.id.book_page_turn_none);
        leftTabButton.setOnClickListener(turnListener);
        middleTabButton.setOnClickListener(turnListener);
        rightTabButton.setOnClickListener(turnListener);

        GridView bottomBar = (GridView) findViewById(R.id.read_book_bottom_bar);
        bottomBar.setAdapter(new BottomBarAdapter(this));
        bottomBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onBottomBarClick(position);
            }
        });

        speechPanel = findViewById(R.id.read_book_speech_panel);
        speechSpeedView = (SlideSelectView) findViewById(R.id.read_book_speech_speed);
        // Restores the stored speed position. A new selection is both stored and applied to the
        // page view.
        speechSpeedView.setCurrentPosition(PRISActivityBookSetting.getSpeechSpeed(this));
        speechSpeedView.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelect(int position) {
                PRISActivityBookSetting.setSpeechSpeed(ReadBookActivity.this, position);
                bookView.setSpeechSpeed(position);
            }
        });
        speechVoiceList = (RecyclerView) findViewById(R.id.read_book_speech_voices);
        speechVoiceList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        findViewById(R.id.read_book_speech_exit).setOnClickListener(this);

        syncHintView = findViewById(R.id.read_book_sync_hint);
        syncProgressView = findViewById(R.id.read_book_sync_progress);
        syncRetryView = findViewById(R.id.read_book_sync_retry);
        syncFailView = findViewById(R.id.read_book_sync_fail);

        adLayout = findViewById(R.id.read_book_ad_layout);
        adLayout.setOnClickListener(this);
        adImageView = (ImageView) findViewById(R.id.read_book_ad_image);
        adCoverView = (ImageView) findViewById(R.id.read_book_ad_cover);
        countDownText = (TextView) findViewById(R.id.read_book_ad_count_down);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bookView != null) {
            // Saves the reading position each time the screen leaves the foreground, which also
            // covers the finish in leaveReading.
            bookView.saveProgress();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled first so that no further ticks arrive while the screen is torn down.
        if (adTimer != null) {
            adTimer.cancel();
        }
        dismissSelectMenu();
        // bookView is null only when onCreate finished early. In that case nothing below was
        // registered, and unregisterReceiver throws for a receiver that is not registered.
        if (bookView != null) {
            bookView.closeBook();
            SocialTaskManager.getInstance().unregisterObserver(socialHandler);
            PrisTaskManager.getInstance().removeOfflineCallback(offlineListener);
            unregisterReceiver(lockScreenReceiver);
            EventBus.getDefault().unregister(this);
        }
        // Drops anything still posted, such as the post made at the end of onCreate.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // ------------------------------------------------------------------ brightness

    /** Applies the stored brightness, or the system's when "system light" is on. */
    private void applyBrightness() {
        systemLight = PRISActivityBookSetting.isSystemLight(this);
        int progress = PRISActivityBookSetting.getHighLight(this);
        brightnessSeekBar.setProgress(progress);
        updateBrightnessMenu();
    }

    /** Dragging the seek bar turns "system light" off. */
    void beginBrightnessDrag() {
        updateBrightnessMenu();
    }

    /** Marks the "system light" label and applies the system's brightness, or the stored one when it is off. */
    void updateBrightnessMenu() {
        // The label's selected state mirrors systemLight.
        brightnessLabel.setSelected(systemLight);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands control back to the system. Otherwise the stored value
        // maps linearly onto 25..255 out of 255: 0 gives about 0.10, 50 gives (25 + 115) / 255 ≈
        // 0.55, and 100 gives 1.0.
        attributes.screenBrightness = systemLight
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : (25.0F + PRISActivityBookSetting.getHighLight(this) / 100.0F * 230.0F) / 255.0F;
        getWindow().setAttributes(attributes);
    }

    // ------------------------------------------------------------------ menu

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggleMenu() {
        // While reading aloud, a tap or the menu key toggles the speech panel instead of the
        // reading menu.
        if (bookView.isSpeechMode()) {
            if (speechPanel.getVisibility() == View.VISIBLE) {
                hideSpeechPanel();
            } else {
                showSpeechPanel();
            }
            return;
        }
        if (menuShowing) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    void showMenu() {
        // Returns early when the menu is already up, so the fade is not restarted.
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        topMenu.setVisibility(View.VISIBLE);
        bottomMenu.setVisibility(View.VISIBLE);
        settingPanel.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(200);
        anim.setAnimationListener(new ReadBookActivity$34(this));
        bottomMenu.startAnimation(anim);
        // A refresh asked for while the menu was hidden (setNeedRefreshMenu) is applied once, on
        // the next show.
        if (needRefreshMenu) {
            needRefreshMenu = false;
            updateMenuState(hasBookMark);
        }
    }

    public void hideMenu() {
        // Does nothing when already hidden, so callers such as onCommentClick and onSpeechStarted
        // may call it freely.
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        topMenu.setVisibility(View.GONE);
        bottomMenu.setVisibility(View.GONE);
        settingPanel.setVisibility(View.GONE);
    }

    /** The first time the menu opens, the page turn mode buttons show which mode is on. */
    void showMenuHint() {
        settingPanel.setVisibility(View.VISIBLE);
        Button selected;
        // Mode 3 marks the left button, 2 the middle one, and any other value the right one. Only
        // the chosen button's text color is set.
        switch (PRISActivityBookSetting.getTurnPageMode(this)) {
            case 3:
                selected = leftTabButton;
                break;
            case 2:
                selected = middleTabButton;
                break;
            default:
                selected = rightTabButton;
                break;
        }
        selected.setTextColor(SkinManager.getInstance(this).getSkinColor(R.color.book_sub_menu_turn_page_selected_txt));
    }

    public void updateMenuState(boolean hasMark) {
        hasBookMark = hasMark;
        // Only the comment count is redrawn; the bookmark state is just stored.
        commentCountView.setText(String.valueOf(commentCount));
    }

    public void setNeedRefreshMenu(boolean refresh) {
        needRefreshMenu = refresh;
    }

    public void onMoreClick() {
        showMenu();
        settingPanel.setVisibility(View.VISIBLE);
    }

    private void onBottomBarClick(int position) {
        // Positions follow iconIds and labels: 0 contents, 1 search, 2 comments, 3 bookmark, 4
        // read aloud.
        switch (position) {
            case 0:
                hideMenu();
                // Set before show, so isTouchBlocked and the back key see the contents panel at
                // once. beforeTocClose clears it.
                tocShowing = true;
                tocView.show();
                break;
            case 1:
                hideMenu();
                startActivityForResult(new Intent(this, BookSearchActivity.class), REQUEST_SEARCH);
                break;
            case 2:
                onCommentClick();
                break;
            case 3:
                hideMenu();
                // Toggles the mark: an existing mark on the page is removed, otherwise one is
                // added, and the toast appears only when adding succeeds.
                if (bookView.getBookMark() != null) {
                    bookView.removeBookMark();
                } else if (bookView.addBookMark()) {
                    onMarkSaved();
                }
                break;
            case 4:
                hideMenu();
                bookView.startSpeech();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.read_book_back) {
            leaveReading();
        } else if (id == R.id.read_book_comment_count) {
            onCommentClick();
        } else if (id == R.id.read_book_ad_layout) {
            openBookmarkAd();
        } else if (id == R.id.read_book_speech_exit) {
            // Closing the speech, hiding the panel and clearing speaking all happen here together.
            bookView.closeSpeech(false);
            hideSpeechPanel();
            onSpeechStopped();
        } else if (v == syncRetryView) {
            syncRetryView.setVisibility(View.GONE);
            bookView.refreshBook();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the innermost layer first: the selection popup, then the contents, then the
        // menu. Only when none is open does it leave the book. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectMenu != null) {
                dismissSelectMenu();
                return true;
            }
            if (tocShowing) {
                tocView.close(true);
                return true;
            }
            if (menuShowing) {
                hideMenu();
                return true;
            }
            leaveReading();
            return true;
        }
        // The menu key goes through toggleMenu, so in speech mode it opens or closes the speech
        // panel.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Closes the reader; onPause saves the reading position, and the reading aloud while it goes on. */
    public void leaveReading() {
        finish();
    }

    // ------------------------------------------------------------------ page view callbacks

    public void setSubscribe(Subscribe subscribe) {
        // A null subscribe leaves the current book and title unchanged.
        if (subscribe != null) {
            book = subscribe;
            titleView.setText(subscribe.getTitle());
        }
    }

    public void setCommentCount(int count) {
        commentCount = count;
        commentCountView.setText(String.valueOf(count));
    }

    /** Clears the per-book state before the page view opens the book again. */
    public void resetReadState() {
        // menuShowing, tocShowing and speaking are left as they are; only the per-book flags and
        // views are reset.
        pullDownProgress = 0f;
        pullDownClosed = false;
        downloadShowing = false;
        lookupWord = null;
        lookupLoaded = false;
        downloadPercentView.setVisibility(View.GONE);
        hideChapterAd();
    }

    public void refreshLayout() {
        bookView.refreshLayout();
    }

    public void followUpdate() {
        ToastUtils.showToast(this, R.string.follow_success);
    }

    /** The price bar shows while the open chapter still has to be bought. */
    public void showPriceView(boolean show) {
        // False does nothing; the price page is not closed here.
        if (show) {
            showChapterBuy();
        }
    }

    public void showChapterBuy() {
        // Tells the buy page whether the reader is logged in; a guest gets false.
        bookView.openBuyPage(!ServiceFacade.getInstance().isGuest());
    }

    public void showLoginForBuy(boolean logined) {
        if (!logined) {
            // The result comes back as REQUEST_LOGIN, which reloads the book on RESULT_OK.
            LoginCollectionActivity.startForResult(this, 0, REQUEST_LOGIN);
        }
    }

    /** False (and the login screen opens) for a guest. */
    public boolean checkLoginState() {
        if (ServiceFacade.getInstance().isGuest()) {
            LoginCollectionActivity.startForResult(this, 0, REQUEST_LOGIN);
            return false;
        }
        return true;
    }

    public void onCommentClick() {
        hideMenu();
        BookCommentActivity.start(this, book.getId());
    }

    public void onPageTouched() {
        dismissSelectMenu();
    }

    public void onPageTurned() {
        // A page turn ends both the chapter ad and the dictionary line.
        hideChapterAd();
        setLookupVisible(false);
    }

    public boolean isTouchBlocked() {
        // True while the contents, an overlay or the selection image is up, for the page view to
        // check before it handles a touch.
        return tocShowing || overlay != null || selectionView.getVisibility() == View.VISIBLE;
    }

    /** A tap whose touch-down closed the menu: the menu stays closed (the tap's toggle opened it again). */
    public void resetTouchState() {
        hideMenu();
        pullDownProgress = 0f;
        onPullDownReset();
    }

    void finishPageAnimation() {
        bookView.setDrawBookMark(true);
    }

    // ------------------------------------------------------------------ pull-down bookmark

    public boolean isPullDownTracking() {
        // Tracking is off while the menu or the contents is open, or after
        // setPullDownClosed(true).
        return !menuShowing && !pullDownClosed && !tocShowing;
    }

    public void onPullDownProgress(float progress) {
        pullDownProgress = progress;
        boolean hasMark = bookView.getBookMark() != null;
        // 1.0 is the release threshold. For example, 0.6 shows the pull text and 1.0 or more the
        // release text; each picks delete or add by whether the page already has a mark.
        if (progress >= 1.0f) {
            pullHintView.setText(hasMark ? R.string.release_delete_book_mark : R.string.release_add_book_mark);
        } else {
            pullHintView.setText(hasMark ? R.string.pull_down_delete_book_mark : R.string.pull_down_add_book_mark);
        }
        // A value of 0 or less hides the hint.
        pullHintView.setVisibility(progress > 0f ? View.VISIBLE : View.GONE);
    }

    public boolean isPullDownAddMark() {
        // Both checks read the current page's mark, so add and remove are never true together.
        return pullDownProgress >= 1.0f && bookView.getBookMark() == null;
    }

    public boolean isPullDownRemoveMark() {
        return pullDownProgress >= 1.0f && bookView.getBookMark() != null;
    }

    public void onPullDownMarkAdded() {
        pullHintView.setText(R.string.pull_down_finish_book_mark);
    }

    public void onPullDownReset() {
        pullDownProgress = 0f;
        pullHintView.setVisibility(View.GONE);
    }

    public void setPullDownClosed(boolean closed) {
        pullDownClosed = closed;
    }

    public void showBookMarkGuide() {
        ToastUtils.showToast(this, R.string.continue_pull_down_finish_book_mark);
    }

    public void showRemarkGuide() {
        ToastUtils.showToast(this, R.string.menu_edit_text);
    }

    public void onMarkSaved() {
        ToastUtils.showToast(this, R.string.pull_down_finish_book_mark);
    }

    // ------------------------------------------------------------------ selection

    public String getCommentPosition() {
        return bookView.getCurrentTocChapterId();
    }

    /** Select menu entries, by the ids BookPageView.onSelectMenuItemClick takes. */
    private static final int[][] SELECT_ITEMS = new int[][] {
            {0, R.string.article_menu_copy_text}, {1, R.string.article_menu_dictionary_text},
            {2, R.string.menu_edit_text}, {8, R.string.comment}, {3, R.string.article_menu_search_text},
            {5, R.string.book_my_share}, {6, R.string.menu_correction}, {7, R.string.menu_vulgar}};

    public void showSelectMenu(int width, int height, Rect rect, String text, final BookPageView view,
            boolean lookup, boolean online) {
        // Only one popup exists at a time; any earlier one is dismissed first.
        dismissSelectMenu();
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // Entries keep SELECT_ITEMS order. Id 1 (dictionary) needs lookup, and ids 5 to 8 (share,
        // correction, vulgar, comment) need online. Offline without lookup, only copy, note and
        // search remain.
        for (final int[] item : SELECT_ITEMS) {
            if ((item[0] == 1 && !lookup) || (item[0] >= 5 && !online)) {
                continue;
            }
            TextView button = new TextView(this);
            button.setText(item[1]);
            button.setPadding(16, 16, 16, 16);
            // Each button captures its own item, so it sends that id to the page view that asked
            // for the menu.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.onSelectMenuItemClick(item[0]);
                }
            });
            bar.addView(button);
        }
        selectMenu = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Above the selection when there is room, else below it.
        int y = rect.top > height / 4 ? rect.top - height / 10 : rect.bottom;
        // With height 2000, a selection whose top is 800 (more than 500) puts the bar at 800 - 200
        // = 600, while a top of 300 puts it at the selection's bottom. x is always 0.
        selectMenu.showAtLocation(rootLayout, Gravity.TOP | Gravity.LEFT, 0, y);
    }

    public void dismissSelectMenu() {
        if (selectMenu != null) {
            selectMenu.dismiss();
            selectMenu = null;
        }
    }

    public boolean isLookupShowing() {
        return lookupView.getVisibility() == View.VISIBLE;
    }

    public void setLookupVisible(boolean visible) {
        lookupView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isLookupLoaded() {
        return lookupLoaded;
    }

    public void setLookupWord(String word) {
        lookupWord = word;
        // A null or empty word counts as not loaded.
        lookupLoaded = !TextUtils.isEmpty(word);
        lookupView.setText(word);
    }

    public String getLookupWord() {
        return lookupWord;
    }

    // ------------------------------------------------------------------ speech

    public void onSpeechStarted() {
        speaking = true;
        hideMenu();
    }

    public void onSpeechStopped() {
        speaking = false;
    }

    public void onReadStopped() {
        speaking = false;
        ToastUtils.showToast(this, R.string.book_read_open_fail_open_next_fail);
    }

    public void restartSpeech() {
        // Does nothing unless speaking is set.
        if (speaking) {
            bookView.stopSpeech();
            bookView.startSpeech();
        }
    }

    /** Shows the speech panel with the engine's voices, the stored one selected. */
    void showSpeechPanel() {
        final List<String> speakers = bookView.getSpeechSpeakers();
        // indexOf gives -1 when the stored voice is not among the engine's speakers.
        VoiceSelectAdapter adapter = new VoiceSelectAdapter(this, speakers,
                speakers.indexOf(PRISActivityBookSetting.getSpeechVoice(this)));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stored and applied at once, using the speaker list captured when the panel
                // opened.
                PRISActivityBookSetting.setSpeechVoice(ReadBookActivity.this, speakers.get(position));
                bookView.setSpeechVoice(speakers.get(position));
            }
        });
        speechVoiceList.setAdapter(adapter);
        speechPanel.setVisibility(View.VISIBLE);
    }

    public void hideSpeechPanel() {
        speechPanel.setVisibility(View.GONE);
    }

    // ------------------------------------------------------------------ contents

    public void beforeTocClose() {
        // Clears the flag before the panel closes, so touches are unblocked; afterTocClose then
        // turns bookmark drawing back on.
        tocShowing = false;
    }

    public void afterTocClose() {
        bookView.setDrawBookMark(true);
    }

    public void gotoChapter(String chapterId, int chapterIndex, boolean refresh) {
        bookView.setChapterWithPosition(chapterId, chapterIndex, refresh);
        tocView.close(false);
    }

    public void gotoPosition(String chapterId, int chapterIndex, int paragraph, int word, boolean isTag,
            boolean forced) {
        bookView.setChapterDetail(chapterId, chapterIndex, paragraph, word, false, forced);
        tocView.close(false);
    }

    /** Reloads the book's marks and notes after a sync. */
    public void refreshUserData() {
        bookView.refreshBook();
    }

    // ------------------------------------------------------------------ download

    public boolean isDownloadShowing() {
        return downloadShowing;
    }

    public void setDownloadShowing(boolean showing) {
        downloadShowing = showing;
        downloadPercentView.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    public void setDownloadPercent(String percent) {
        // Expects a bare number; for example, "42" shows as 42%.
        downloadPercentView.setText(percent + "%");
    }

    /**
     * The payload is not read. Success and failure both only toast and hide the percent.
     */
    void onOfflineSucceeded(Object data) {
        ToastUtils.showToast(this, R.string.main_book_download_success);
        setDownloadShowing(false);
    }

    void onOfflineFailed(Object data) {
        ToastUtils.showToast(this, R.string.main_book_download_fail);
        setDownloadShowing(false);
    }

    // ------------------------------------------------------------------ lock screen

    /**
     * The lock screen's and the media button's requests: 0 asks for the state, 1 plays or pauses
     * the reading aloud, 3 and 4 go to the previous and the next chapter. Each is answered with the
     * book, its chapter and whether it is read aloud.
     */
    public void onEvent(Counter counter) {
        switch (counter.getCount()) {
            case 1:
                // Toggle: a running speech is closed and speaking cleared. Otherwise the flag is
                // set and the menu hidden before speech starts.
                if (bookView.isSpeechMode()) {
                    bookView.closeSpeech(false);
                    onSpeechStopped();
                } else {
                    onSpeechStarted();
                    bookView.startSpeech();
                }
                break;
            case 3:
                bookView.goToPrevChapter();
                break;
            case 4:
                bookView.goToNextChapter();
                break;
            default:
                break;
        }
        // Sent after every request, including 0 and unknown ones. The fields carry the book id as
        // name, the cover URL as description, the title as value, the chapter title as subtitle,
        // and whether speech is on as selected.
        VoiceOption state = new VoiceOption();
        state.setName(book.getId());
        state.setDescription(book.getSourceListCoverImage());
        state.setValue(book.getTitle());
        state.setSubtitle(bookView.getCurrentChapterTitle());
        state.setSelected(bookView.isSpeechMode());
        EventBus.getDefault().post(state);
    }

    // ------------------------------------------------------------------ ads

    /** Loads the bookmark ribbon ad of this book, if the ad service has one. */
    public void refreshAdView() {
        bookMarkAdInfo = AdProvider.getSubscribeAdItem(book, BOOKMARK_AD_TYPE);
        AdImageInfo image = AdProvider.buildAdImage(bookMarkAdInfo);
        // With no image, the earlier URLs and any loaded entry are kept, although bookMarkAdInfo
        // has already been replaced.
        if (image == null) {
            return;
        }
        adImageUrl = image.getImageUrl();
        // The cover falls back to the full image when there is no thumbnail.
        adCoverUrl = image.getThumbUrl() != null ? image.getThumbUrl() : image.getImageUrl();
        new AdImageLoadTask(this).execute();
    }

    public void openBookmarkAd() {
        // The click hides the ad even when there is no ad item to act on.
        if (bookMarkAdInfo != null) {
            AdActionHandler.handleAction(this, bookMarkAdInfo);
        }
        hideAdView();
    }

    public boolean isChapterAdShowing() {
        return adLayout.getVisibility() == View.VISIBLE;
    }

    /** Shows the ad image full screen, closing itself after a count-down. */
    public void showChapterAd() {
        if (adImageEntry == null) {
            return;
        }
        adLayout.setVisibility(View.VISIBLE);
        if (adTimer != null) {
            adTimer.cancel();
        }
        // Ticks once a second over 5000 ms. Any earlier timer was cancelled just above, so only
        // one runs.
        adTimer = new ReadBookCountDownTimer(this, AD_COUNT_DOWN_MILLIS, 1000L).start();
    }

    public void hideChapterAd() {
        hideAdView();
    }

    void onAdCountDownFinish() {
        // Cleared so that hideAdView does not cancel a timer that has already finished.
        adTimer = null;
    }

    void hideAdView() {
        // Cancelled and cleared, so the next showChapterAd starts a fresh count-down.
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
        adLayout.setVisibility(View.GONE);
    }

    // ------------------------------------------------------------------ social

    void updateAccessCount(int count) {
        // Writes the shown count without changing commentCount, so a later updateMenuState shows
        // the value from setCommentCount again.
        commentCountView.setText(String.valueOf(count));
    }

    void reloadSocialState() {
        bookView.loadSocialInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_COMMENT:
                // Only a confirmed result with data posts a comment; the request id is kept to
                // match the reply.
                if (resultCode == RESULT_OK && data != null) {
                    // a new comment on the book with the selected text (task 31, which $42 awaits)
                    articleRequestId = SocialTaskManager.postCommentOrReplyRequest(book.getId(), 2,
                            data.getStringExtra(WriteCommentActivity.EXTRA_COMMENT_TEXT), null,
                            data.getStringExtra(WriteCommentActivity.EXTRA_SELECTED_TEXT));
                }
                break;
            case REQUEST_REMARK:
                // Passed on whatever the result code is; the remark text is null when no data came
                // back.
                bookView.onPageSaved(resultCode,
                        data != null ? data.getStringExtra(BookRemarkActivity.EXTRA_REMARK_TEXT) : null);
                break;
            case REQUEST_SEARCH:
                if (resultCode == RESULT_OK && data != null) {
                    // Passes -1 when the result lacks searchinfo.
                    bookView.jumpTo(data.getIntExtra("searchinfo", -1));
                }
                break;
            case REQUEST_LOGIN:
            case REQUEST_BUY:
                // Login and purchase share the same reload on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    bookView.refreshBook();
                }
                break;
            default:
                break;
        }
    }
}
