/*
 * Runs a full-screen comic reader: it takes the book's Subscribe, MIME types and language from the
 * saved state or the launching intent, loads them into the shared BookSession, and hands paging to
 * CartoonPageView and the catalogue to CartoonTocView. Taps reported by those views drive the
 * chrome through three states: hidden, title and bottom bars slid in, or a menu panel showing
 * either brightness or more settings. Brightness, keep-awake and orientation are applied directly
 * to the window from stored settings. Bookmarks, the bookshelf and sharing go through
 * PrisTaskManager, share helpers and callbacks, which onCreate registers and onDestroy removes.
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.settings.AppPrefs;
import com.netease.cache.CacheEntry;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.net.cache.CacheManager;
import com.netease.image.BitmapUtils;
import com.netease.juvpris.R;
import com.netease.pris.ResultHandler;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.activity.dialog.MessageCallback;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.view.AnimationOverlayView;
import com.netease.pris.activity.view.BookShortcutCreator;
import com.netease.pris.activity.view.CartoonPageView;
import com.netease.pris.activity.view.CartoonTocView;
import com.netease.pris.activity.view.EasyEyeController;
import com.netease.pris.activity.view.EasyEyePrompt;
import com.netease.pris.activity.view.GetGoldView;
import com.netease.pris.activity.view.OnTouchDownListener;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ReadTimeTracker;
import com.netease.pris.activity.view.SharePanel;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.apshare.ShareResultListener;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.ReadBookDuration;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.msgcenter.MsgIdListener;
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
import com.netease.Log.Logger;
import com.netease.service.request.ResultHolder;
import com.netease.service.task.ServiceFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 漫画阅读
 *
 */
public class ReadCartoonActivity extends BaseActivity implements
        OnClickListener, OnTouchDownListener {

    
    /**
     * Bottom grid with four entries. Positions 0–3 line up with menuTitles and menuIcons, and the
     * click listener in initOptionBar dispatches on them.
     */
    private GridView menuGrid;
    
    /**
     * Panel holding both the brightness view and the more-settings view; showOptionMenu and
     * showMoreMenu each show one of the two and hide the other.
     */
    private View menuBar;

    private View shortcutDivider;

    private View shortcutItem;

    /**
     * All three route to onClick. Only one of the two mark icons is visible at a time, and
     * updateMarkIcon swaps them.
     */
    private ImageView backButton, markNoButton, markYesButton;
    
    private View optionBar;

    private View moreSettingView;
    
    private View brightnessSettingView;

    SeekBar brightnessSeekBar;

    Button systemBrightnessButton;

    /**
     * Side bar that slides in from the right together with the title and option bars; it carries
     * the add-to-bookshelf entry.
     */
    private View tmpBar;

    private TextView addBookshelfView;

    private SeekBar navigationSeekBar;

    TextView navigationTipView;
    
    /**
     * Pixels equal to half the thumb drawable's width less 3.5dp. setNavigationProgress uses it to
     * pull the thumb inward so it stays inside the track at both ends.
     */
    private float thumbOffset;

    private Drawable thumbDrawable;
    
    String pendingChapterId;

    ReadRelativeLayout rootLayout;
    
    View titleBar;

    LoadingDialog loadingDialog;
    
    private TextView titleText;
    
    View topMenuBar;
    
    MessageDialog addBookshelfDialog;
    
    MessageDialog confirmAddDialog;
    
    private TranslateAnimation topInAnim, topOutAnim, tmpBarInAnim,
            tmpBarOutAnim, optionBarInAnim, optionBarOutAnim;
    
    private AlphaAnimation menuFadeInAnim, menuFadeOutAnim;
    
    /**
     * Wall-clock time of the latest onResume. onPause adds the span since then to readDuration,
     * and handleBackPressed adds the still-open span on the fly.
     */
    private long readStartTime;
    
    /**
     * Milliseconds read across all resumed spans of this instance; onDestroy reports it in whole
     * seconds.
     */
    private long readDuration;
    
    CartoonBottomBarAdapter  bottomBarAdapter;
    
    GetGoldView goldView;
    
    /**
     * True while the menu panel is up. toggleBars checks it first, so a tap closes the panel
     * before it touches the bars.
     */
    private boolean menuVisible = false;
    
    boolean pendingFlag;
    
    /**
     * When set, the next grid tap dismisses the gold view and clears this field.
     */
    Note note;
    
    CartoonPageView pageView;
    
    CartoonTocView tocView;
    
    /**
     * Created at the end of onCreate and unregistered in onDestroy.
     */
    SharePanel sharePanel;
    
    /**
     * Mirrors the stored follow-system-brightness setting. applyBrightness and
     * refreshBrightnessMode reload it from PRISActivityBookSetting, while a user drag and
     * switchToCustomBrightness set it to false.
     */
    boolean systemLight = true;
    
    /**
     * Read once in onCreate; when true, onKeyUp reports volume key releases as handled.
     */
    private boolean volumeKeyPageTurn;
    
    ArrayList<Integer> menuIcons = new ArrayList<Integer>();

    /**
     * String ids for the four grid entries, index-aligned with menuIcons. Entry 1 is rewritten
     * from the current orientation in initOptionBar and after each orientation tap.
     */
    int[] menuTitles = { R.string.bookitem_catalogue,
            R.string.bookitem_setland, R.string.bookitem_setlight,
            R.string.bookitem_more };

    /**
     * The book being read. It is saved in onSaveInstanceState, swapped by onNewIntent and marked
     * unsubscribed by the buy and package results in onActivityResult.
     */
    Subscribe subscribe;
    
    /**
     * resultHandler compares incoming task ids against this one and resets it to -1 on completion
     * or failure.
     */
    int subscribeRequestId = -1;

    /**
     * Id of the queued bookshelf task, or -1 when none is pending. addToBookshelf queues only
     * while this is -1, which blocks a second request while one is running.
     */
    int addShelfTaskId = -1;

    private int tocTabType = 0;

    /**
     * Owns the easy-eye rows of the more-settings panel; onDestroy releases it.
     */
    EasyEyeController easyEyeController;

    AnimationOverlayView animationOverlay;

    ReadTimeTracker readTimeTracker;

    /**
     * Share panel entry ids, built once by buildMenuIds and cleared in onDestroy.
     */
    LinkedList<Integer> menuItemIds;

    private MimeType mimeType;

    private MimeType subMimeType;

    private String extType;
    
    
    @Override
    public String getPageName() {
        // Picks one of two page names from the catalogue view's visibility. Before setContentView,
        // tocView is null and the body name is returned.
        if (tocView != null && tocView.getVisibility() == View.VISIBLE) {
            return "BookBibliography";
        } else {
            return "BookBody";
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The translucent status bar flag exists only from KitKat on; the fullscreen flag below is
        // set on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideHeader();

        // A recreated activity restores the book from the bundle that onSaveInstanceState wrote,
        // under the same keys. A fresh start reads the same keys from the launching intent.
        if (savedInstanceState != null) {
            subscribe = savedInstanceState.getParcelable("extra_subscribe");
            
            mimeType = savedInstanceState.getParcelable("mimetype");
            subMimeType = savedInstanceState.getParcelable("submimetype");
            extType = savedInstanceState.getString("exttype");
        } else {
            subscribe = getIntent().getParcelableExtra("extra_subscribe");
            
            mimeType = getIntent().getParcelableExtra("mimetype");
            subMimeType = getIntent().getParcelableExtra("submimetype");
            extType = getIntent().getStringExtra("exttype");
        }
        
        // BookSession is a shared singleton, so it gets this book's Subscribe, MIME types and
        // language before any view is inflated.
        BookSession.applySubscribe(subscribe);
        
        BookSession.getInstance().setMimeType(mimeType);
        BookSession.getInstance().setFallbackMimeType(subMimeType);
        BookSession.getInstance().setLanguage(extType);
        
        Logger.debug(
                "ReadCartoonActivity",
                "onCreate book id = " + BookSession.getInstance().getBookId()
                        + " book path = "
                        + BookSession.getInstance().getBookPath());
        
        // A session without a book id ends the activity.
        if(BookSession.getInstance().getBookId() == null) {
            finish();
        }
        
        // Each listener and callback registered here is removed again in onDestroy. The
        // registrations live on other classes, so every one needs its matching removal.
        SocialTaskManager.getInstance().registerObserver(socialHandler);
        
        WXEntryActivity.registerCallback(wxCallback);
        YXEntryActivity.addListener(yxCallback);
        
        ShareEntryActivity.addListener(apShareListener);
        
        Intent intent = getIntent();
        // Sets the opening position. chapterindex defaults to 0, so the -1 test rejects only an
        // explicit -1. Paragraph and word default to the start of the chapter.
        if (intent != null) {
            String chapterId = intent.getStringExtra("chapterid");
            int chapterIndex = intent.getIntExtra("chapterindex", 0);
            int paragraphIndex = intent.getIntExtra("paragraph", 0);
            int wordIndex = intent.getIntExtra("word", 0);
            if (chapterId != null && chapterIndex != -1) {
                BookSession.getInstance().updateLayout(chapterId, chapterIndex, paragraphIndex, wordIndex);
            }
        }
        
        // Read once here, so a change to this setting takes effect only on the next onCreate.
        volumeKeyPageTurn = PRISActivitySetting
                .isColumnKeyEnabled(this);
        
        setContentView(R.layout.read_cartoon);
        
        pageView = (CartoonPageView) this.findViewById(R.id.cartoon_page_view);
        pageView.setSubscribe(subscribe);
        pageView.setActivity(this);
        
        tocView = (CartoonTocView) this.findViewById(R.id.cartoon_toc_view);
        tocView.setSubscribe(subscribe);
        tocView.setActivity(this);
        
        // The root layout reports touch-downs to onTouchDown, which restarts the keep-screen-on
        // timer.
        rootLayout = (ReadRelativeLayout) findViewById(R.id.read_cartoon_layout);
        rootLayout.setOnActionListener(this);
        
        // initViews must run before applyWindowSettings. initBrightnessControls loads systemLight
        // from settings, and applyWindowSettings then reads that field.
        initViews();
        
        applyWindowSettings();
        initAnimations();
        // Posted to the title bar's queue, so the bars are hidden after onCreate returns rather
        // than during view setup.
        titleBar.post(new Runnable() {
            @Override
            public void run() {
                setBarsVisible(false);
            }
        });
        
        PrisTaskManager.getInstance().addListener(resultHandler);
        MsgCenterManager.getInstance().addSnsListener(msgIdListener);

        // Only server books are checked; local and uploaded books skip the subscription check.
        if (!subscribe.isLocalBook() && !subscribe.isBookUpload()) {
            PrisTaskManager.getInstance().queueSubscribeCheck(subscribe);
        }

        sharePanel = new SharePanel(this);

        // The prompt shares the activity handler, and onDestroy removes all of that handler's
        // pending work.
        easyEyePrompt = new EasyEyePrompt(this, handler,
                (ViewStub) findViewById(R.id.viewStub_easyeye_view));
        easyEyePrompt.scheduleCheck();
    }
    
    public void setSubscribe(Subscribe subscribe) {
        // Replaces only the field. BookSession and the page view are not updated here, unlike the
        // swap in onNewIntent.
        this.subscribe = subscribe;
    }
    
    public void setTitleText(String text) {
        // Empty text is ignored, and text equal to the current title is not set again.
        if(!TextUtils.isEmpty(text) && !text.equals(titleText.getText())) {
            titleText.setText(text);
        }
    }
    
    private void initViews() {
        // Order matters. initMenuBar finds menuBar before initBrightnessControls searches inside
        // it, and initOptionBar finds optionBar before initNavigationBar searches inside it.
        initTitleBar();
        
        initTmpBar();
        
        initMenuBar();
        
        initOptionBar();
        
        initBrightnessControls();
        
        initNavigationBar();
    }
    
    private void initMenuBar() {
        menuBar = this.findViewById(R.id.cartoon_menu_bar);
        
        moreSettingView = menuBar.findViewById(R.id.cartoon_more_setting);

        moreSettingView.findViewById(R.id.relativeLayout_share).setOnClickListener(this);
        moreSettingView.findViewById(R.id.relativeLayout_detail).setOnClickListener(this);
                
        // The detail entry is labelled as detail for SD-card books and as comment otherwise.
        // onClick routes it either to SubsInfoActivity or, for an unsubscribed book, to leaving
        // the reader.
        TextView detailText = (TextView) menuBar.findViewById(R.id.textView_detail);
        if(subscribe.isLocalSDCardBook()) {
            detailText.setText(R.string.bookitem_detail);
        } else {
            detailText.setText(R.string.bookitem_comment);
        }

        View easyEyeSettingView = moreSettingView
                .findViewById(R.id.relativeLayout_easyeye_choose);
        ImageView easyEyeEnableState = (ImageView) moreSettingView
                .findViewById(R.id.sub_menu_easyeye_choose_img);
        ProgressBar easyEyeDownloadProgress = (ProgressBar) moreSettingView
                .findViewById(R.id.progressBar_downloading);
        Button easyEyeInstallButton = (Button) moreSettingView
                .findViewById(R.id.button_install_easyeye);
        // The controller takes the enable-state image, download progress and install button of the
        // more-settings panel; onDestroy calls its onDestroy.
        easyEyeController = new EasyEyeController(this, easyEyeSettingView,
                easyEyeEnableState, null, easyEyeDownloadProgress,
                easyEyeInstallButton, false);

        shortcutDivider = moreSettingView.findViewById(R.id.sub_menu_view_line_create_shortcut);
        shortcutItem = moreSettingView.findViewById(R.id.relativeLayout_create_shortcut);
        shortcutItem.setOnClickListener(this);

        // The shortcut row is offered only for subscribed books. onActivityResult hides it again
        // after a buy or package flow.
        setShortcutVisible(subscribe.isSubscribed());
        
    }

    /**
     * 创建快捷方式icon是否显示
     * @param visible
     */
    public void setShortcutVisible(boolean visible){
        // The row and its divider are toggled together, so no lone divider line is left in the
        // panel.
        if(visible) {
            shortcutItem.setVisibility(View.VISIBLE);
            shortcutDivider.setVisibility(View.VISIBLE);
        } else {
            shortcutItem.setVisibility(View.GONE);
            shortcutDivider.setVisibility(View.GONE);
        }
    }

    private void initOptionBar() {
        optionBar = this.findViewById(R.id.cartoon_option_bar);
        // Icons are appended in grid position order 0–3, matching menuTitles. Each call appends
        // again, so this method must run only once per instance.
        menuIcons.add(R.drawable.book_setup_ic_catalog_black);
        menuIcons.add(R.drawable.book_setup_ic_screen_black);
        menuIcons.add(R.drawable.book_setup_ic_brightness_black);
        menuIcons.add(R.drawable.book_setup_ic_more_black);
        
        menuGrid = (GridView) optionBar.findViewById(R.id.cartoon_menu_grid);
        // Entry 1's label is set from the orientation at creation. Any orientation other than
        // portrait or landscape leaves the default label.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            menuTitles[1] = R.string.bookitem_setpro;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            menuTitles[1] = R.string.bookitem_setland;
        }
        
        bottomBarAdapter = new CartoonBottomBarAdapter(this);
        
        menuGrid.setAdapter(bottomBarAdapter);
        menuGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                Resources res = ReadCartoonActivity.this.getResources();
                
                // Any grid tap first drops a pending note together with its gold view.
                if(note != null ) {
                    dismissGoldView();
                    note = null;
                }
                
                switch (position) {
                    case 0 :
                        // Guests cannot open the catalogue. Confirming the dialog (code 1) starts
                        // the login screen with request 103, which onActivityResult handles.
                        if (ServiceFacade.getInstance().isGuest()) {
                            final MessageDialog dialog = MessageDialog.createWithCallback(ReadCartoonActivity.this,
                                    -1, R.string.make_sure_login, -1,
                                    R.string.make_sure_login_desc, R.string.yes, R.string.no,
                                    new MessageCallback() {
                                        
                                        @Override
                                        public void onMessageCallback(int code) {
                                            if(code == 1) {
                                                ReadCartoonActivity.this.startActivityForResult(new Intent(ReadCartoonActivity.this, LoginCollectionActivity.class), 103);
                                            }
                                        }
                                    });
                            dialog.show();
                        } else {
                            // The catalogue covers the page, and getPageName switches names for as
                            // long as it stays visible.
                            tocView.show(null);
                            tocView.setVisibility(View.VISIBLE);
                            ActionTracker.logEvent(4125);
                            EventTracker.trackPoint("",
                                    new String[] {});
                            hideMenu();
                        }
                        
                        break;
                    case 1 :
                        // Position 1 requests the other orientation and relabels the entry. When
                        // the orientation is neither portrait nor landscape, nothing happens.
                        if(res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                            toggleOrientation();
                            menuTitles[1] = R.string.bookitem_setpro;
                            ActionTracker.logEvent(4128, "portrait", 0);
                            EventTracker.trackPoint("",
                                    new String[] {});
                            bottomBarAdapter.notifyDataSetChanged();
                        }else if(res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                            toggleOrientation();
                            menuTitles[1] =R.string.bookitem_setland;
                            bottomBarAdapter.notifyDataSetChanged();
                            ActionTracker.logEvent(4127, "landscape", 0);
                            EventTracker.trackPoint("",
                                    new String[] {});
                        }
                        break;
                    case 2 :
                        // Position 2 opens the brightness panel, then updateProgressFromPage syncs
                        // the navigation seek bar with the page.
                        showOptionMenu();
                        ActionTracker.logEvent(4129);
                        EventTracker.trackPoint("",
                                new String[] {});
                        updateProgressFromPage();
                        break;
                    case 3 :
                        // Position 3 drops the gold view and opens the more-settings panel.
                        dismissGoldView();
                        showMoreMenu();

                        ActionTracker.logEvent(4130);
                        EventTracker.trackPoint("",
                                new String[] {});
                        break;
                }
            }
        });
    }
    
    private void initTmpBar() {
        tmpBar = this.findViewById(R.id.book_tmp_bar);
        addBookshelfView = (TextView) tmpBar.findViewById(R.id.add_bookshelf);
        // The add-to-bookshelf entry starts hidden and is shown only when the session is not a
        // single chapter. updateAddBookshelfButton hides it once an add succeeds.
        addBookshelfView.setVisibility(View.GONE);
        addBookshelfView.setOnClickListener(this);

        if (!BookSession.getInstance().isSingleChapter()) {
            addBookshelfView.setVisibility(View.VISIBLE);
        }
    }
    
    private void initTitleBar() {
        titleBar = this.findViewById(R.id.cartoon_title_bar);
        
        topMenuBar = titleBar.findViewById(R.id.catoon_top_menu_bar);
        titleText = (TextView) topMenuBar.findViewById(R.id.book_title_txt);
        
        backButton = (ImageView) topMenuBar.findViewById(R.id.cartoon_back_btn);
        backButton.setOnClickListener(this);
        markNoButton = (ImageView) topMenuBar.findViewById(R.id.cartoon_mark_no);
        markNoButton.setOnClickListener(this);
        markYesButton = (ImageView) topMenuBar.findViewById(R.id.cartoon_mark_yes);
        markYesButton.setOnClickListener(this);
    }

    private float adjustFromProgress(float progress) {
        if (navigationSeekBar != null) {
            float screenWidth = ScreenUtils.getScreenWidth(this) / 2;

            float max = 500 * thumbOffset / screenWidth;
            if (progress != 500) {
                if (progress < 500) {
                    progress -= max * (1 - progress / 500);
                } else {
                    progress += max * ((progress - 500) / 500);
                }
            }
        }
        return progress;
    }
    
    private void setNavigationProgress(float progress) {
        if (navigationSeekBar != null) {
            // Progress is on the 0–1000 scale with 500 as the centre. The thumb is moved toward
            // the centre by up to max units, scaled by its distance from the centre, so it stays
            // inside the track near both ends.
            float screenWidth = ScreenUtils.getScreenWidth(this) / 2;

            // max converts thumbOffset pixels into progress units over half the screen width. On a
            // 1080 px screen with a 20 px offset, max = 500 * 20 / 540 ≈ 18.5. Progress 250
            // becomes 250 + 18.5 * 0.5 ≈ 259, 1000 becomes ≈ 981, and 500 stays 500.
            float max = 500 * thumbOffset / screenWidth;
            if (progress != 500) {
                if (progress < 500) {
                    progress += max * (1 - progress / 500);
                } else {
                    progress -= max * ((progress - 500) / 500);
                }
            }
            // The float is truncated, so 259.26 sets 259.
            navigationSeekBar.setProgress((int) progress);
        }
    }

    private void initNavigationBar() {
        navigationTipView = (TextView) optionBar
                .findViewById(R.id.cartoon_navigation_setting_tip);
        navigationTipView.setVisibility(View.GONE);
        navigationSeekBar = (SeekBar) optionBar
                .findViewById(R.id.cartoon_navigation_setting_seekbar);
        // The thumb comes from the current skin. For example, a 48 px drawable at density 2 gives
        // a thumbOffset of 24 − 7 = 17 px.
        thumbDrawable = SkinManager.getInstance(this).getSkinDrawable(
                R.drawable.book_setup_ic_schedule_ring_black);
        thumbOffset = thumbDrawable.getIntrinsicWidth() / 2;
        thumbOffset -= DensityUtil.dipToPx(this, 3.5f);
        navigationSeekBar.setThumb(thumbDrawable);

        navigationSeekBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                    }
                });

        // Progress is set to 0 before max is set, so the bar starts at the left.
        // updateProgressFromPage fills in the real position when the bars or the brightness panel
        // open.
        navigationSeekBar.setProgress(0);
        // 0~1000 作为进度范围
        navigationSeekBar.setMax(1000);
    }

    private void initBrightnessLevel() {
        int highLight = PRISActivityBookSetting.getHighLight(this);
        // A level is derived only when none is stored (-1); otherwise the stored value is kept.
        if (highLight == -1) {
            int brightness = 0;
            // 从全局设置取亮度值
            try {
                // Automatic system brightness maps to a fixed 60. Manual brightness, on Android's
                // 0–255 scale, is shifted down by 25, floored at 0 and scaled by 100/230, which
                // inverts the mapping in setWindowBrightness. System value 200 gives (200 − 25) *
                // 100 / 230 ≈ 76, and 76 maps back to about 200.
                if (Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    brightness = 60;
                } else {
                    brightness = Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS);
                    brightness -= 25;
                    if (brightness < 0) {
                        brightness = 0;
                    }
                    brightness = (int) (brightness * 100 / 230.0f);
                }
            } catch (SettingNotFoundException e) {
                // If the system setting cannot be read, the level falls back to 60.
                e.printStackTrace();
                if (highLight != -1) {
                    brightness = highLight;
                } else {
                    brightness = 60;
                }
            } finally {
                // The finally block shows and stores whichever level was chosen, so later
                // getHighLight calls no longer return -1.
                brightnessSeekBar.setProgress(brightness);
                PRISActivityBookSetting.setHighLight(this, brightness);
            }
        }
    }
    
    private void initBrightnessControls() {
        brightnessSettingView = menuBar.findViewById(R.id.cartoon_brightness_setting);
        brightnessSeekBar = (SeekBar) brightnessSettingView
                .findViewById(R.id.cartoon_brightness_seekbar);
        systemBrightnessButton = (Button) brightnessSettingView
                .findViewById(R.id.book_brightness_system);

        // initBrightnessLevel must run before the read below, so that a first run gets a derived
        // level instead of -1.
        initBrightnessLevel();
        
        int brightness = PRISActivityBookSetting.getHighLight(this);
        brightnessSeekBar.setProgress(brightness);

        // The window brightness is applied before the listener below is attached, so neither this
        // call nor the setProgress above triggers a mode switch.
        applyBrightness();
        
        brightnessSeekBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                        // Levels below 3 are pushed back up to 3. The darkest custom level
                        // therefore maps to (25 + 6.9) / 255 ≈ 0.125 of full window brightness.
                        if (progress < 3) {
                            progress = 3;
                            brightnessSeekBar.setProgress(progress);
                        }
                        // Only user drags change the window. The first drag made in system mode
                        // switches to custom mode, and then each value is stored and applied.
                        // Programmatic setProgress calls, such as the clamp above, arrive with
                        // fromUser false.
                        if (fromUser) {
                            if (systemLight) {
                                switchToCustomBrightness();
                            }
                            setWindowBrightness(progress);
                        }
                    }
                });

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button flips between system and custom mode, stores the choice, restyles the
                // controls and reapplies brightness. The clamp keeps a custom level at 3 or more.
                if (brightnessSeekBar.getProgress() < 3) {
                    brightnessSeekBar.setProgress(3);
                }
                systemLight = !systemLight;
                PRISActivityBookSetting.setSystemLight(ReadCartoonActivity.this,
                        systemLight);
                refreshBrightnessMode();
                applyBrightness();
            }
        };

        systemBrightnessButton.setOnClickListener(listener);
    }
    
    /**
     * 更新模式显示
     */
    final void refreshBrightnessMode() {
        // 先保存原有进度条边界
        Rect rect = brightnessSeekBar.getProgressDrawable().getBounds();
        // The mode is reread from settings. System mode highlights the button and greys the bar
        // with the disabled drawable; custom mode does the opposite.
        systemLight = PRISActivityBookSetting.isSystemLight(this);
        if (systemLight) {
            systemBrightnessButton
                    .setTextColor(getResources()
                            .getColor(
                                    R.color.book_sub_menu_txt_select_color_black));
            brightnessSeekBar.setProgressDrawable(getResources().getDrawable(
                    R.drawable.book_setting_brightness_seek_bar_disable_black));
        } else {
            systemBrightnessButton
                    .setTextColor(getResources()
                            .getColor(
                                    R.color.book_sub_menu_txt_color_black));
            brightnessSeekBar.setProgressDrawable(getResources().getDrawable(
                    R.drawable.book_setting_brightness_seek_bar_black));

        }
        // Gives the new drawable the bounds saved from the one it replaced, so it draws in the
        // same place.
        brightnessSeekBar.getProgressDrawable().setBounds(rect);
    }
    
    private void setWindowBrightness(int brightness) {
        // Stores the level, then maps 0–100 onto 25–255 out of 255. Level 60 gives (25 + 138) /
        // 255 ≈ 0.64, and level 100 gives 1.0.
        PRISActivityBookSetting.setHighLight(this, brightness);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.screenBrightness = (25 + brightness / 100.0f * 230) / 255.0f;
        this.getWindow().setAttributes(lp);
    }
    
    /**
     * 自定义一定亮度
     */
    final void switchToCustomBrightness() {
        // Leaves system mode and applies the custom-mode styling that refreshBrightnessMode uses,
        // without rereading settings.
        systemLight = false;
        PRISActivityBookSetting.setSystemLight(this, systemLight);
        // 先保存原有进度条边界
        Rect rect = brightnessSeekBar.getProgressDrawable().getBounds();
        systemBrightnessButton
                .setTextColor(getResources()
                        .getColor(
                                R.color.book_sub_menu_txt_color_black));
        brightnessSeekBar.setProgressDrawable(getResources().getDrawable(
                R.drawable.book_setting_brightness_seek_bar_black));
        // 还原边界
        brightnessSeekBar.getProgressDrawable().setBounds(rect);
    }
    
    
    
    final void applyBrightness() {
        // systemLight is reloaded here, so this method also resyncs the field with the stored
        // setting.
        systemLight = PRISActivityBookSetting
                .isSystemLight(ReadCartoonActivity.this);
        if (systemLight) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            // A value of -1 tells the window to follow the system brightness.
            lp.screenBrightness = -1;
            this.getWindow().setAttributes(lp);
        } else {
            int brightness = PRISActivityBookSetting
                    .getHighLight(ReadCartoonActivity.this);
            // A missing level falls back to 60. The seek bar is moved to the level before the
            // window is set, using the same mapping as setWindowBrightness.
            if (brightness == -1) {
                brightness = 60;
            }
            brightnessSeekBar.setProgress(brightness);
            
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.screenBrightness = (25 + brightness / 100.0f * 230) / 255.0f;
            this.getWindow().setAttributes(lp);
        }
    }
    
    private void applyWindowSettings() {
        boolean setWindow = false;
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Reads systemLight as applyBrightness left it during initViews. A stored custom level
        // goes into the same layout params as the keep-awake flag, so one setAttributes call
        // applies both.
        if (!systemLight) {
            int brightness = PRISActivityBookSetting
                    .getHighLight(ReadCartoonActivity.this);
            if (brightness != -1) {
                lp.screenBrightness = (25 + brightness / 100.0f * 230) / 255.0f;
                setWindow = true;
            }
        }

        // When the keep-awake setting is on, the flag is set, and keepScreenOnApplied records that
        // for onTouchDown.
        keepScreenOn = PRISActivitySetting.isLightnessAdjustEnabled(this);
        
        if (keepScreenOn) {
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            keepScreenOnApplied = true;
            setWindow = true;
        }
        
        // keepScreenOnTask clears the flag after 600000 ms, which is ten minutes, and onTouchDown
        // pushes that deadline back on every touch. The task is posted even when only the
        // brightness changed.
        if (setWindow) {
            this.getWindow().setAttributes(lp);
            handler.postDelayed(keepScreenOnTask, 600000);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the keys onCreate reads back; renaming a key on one side breaks restoring the book
        // after the activity is recreated.
        outState.putParcelable("extra_subscribe", this.subscribe);
        
        outState.putParcelable("mimetype", mimeType);
        outState.putParcelable("submimetype", subMimeType);
        outState.putString("exttype", extType);
        
        super.onSaveInstanceState(outState);
    }
    
    private void initAnimations() {
        
        // Top bar in, out
        topInAnim = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, -0.3f,
                Animation.RELATIVE_TO_SELF, 0);
        // Both top animations move only vertically, between the bar's resting place and 30% of the
        // parent's height above it, over 300 ms.
        topInAnim.setDuration(300);
        topOutAnim = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, -0.3f);
        topOutAnim.setDuration(300);

        // Tmp bar in out
        tmpBarInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        // The side bar enters from one full parent width to the right and leaves the same way.
        // Leaving takes 200 ms, so it is gone before the 300 ms bars finish.
        tmpBarInAnim.setDuration(300);
        tmpBarOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        tmpBarOutAnim.setDuration(200);
        
        // Option bar in, out
        optionBarInAnim = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        // The bottom option bar slides by its own height, from below into place and back.
        optionBarInAnim.setDuration(300);
        optionBarOutAnim = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        optionBarOutAnim.setDuration(300);
        
        // The menu panel fades instead of sliding: 300 ms in, 200 ms out.
        menuFadeInAnim = new AlphaAnimation(0f, 1f);
        menuFadeInAnim.setDuration(300);
        menuFadeOutAnim = new AlphaAnimation(1f, 0f);
        menuFadeOutAnim.setDuration(200);
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    public void jumpToChapter(String chapterId,int position,boolean toCurrent) {
        pageView.jumpToChapter(chapterId, position,false);
    }
    
    public void jumpToPosition(String chapterId,int chapterIndex, int paragraphIndex, int wordIndex, boolean baseParagraphCount){
        pageView.jumpToPosition(chapterId,chapterIndex,paragraphIndex,wordIndex,false);
    }
    
    public void jumpToUnprocessed() {
        // Jumps to the bookmark kept in the session's user data, the same jump an unprocessed
        // intent triggers in onNewIntent.
        pageView.jumpToBookmark(BookSession.getInstance().getUserData());
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        Logger.debug("ReadCartoonActivity", "onNewIntent");
        
        // Any new intent first hides the chrome.
        if (isBarsVisible()) {
            setBarsVisible(false);
        }
        
        String intentType = intent.getStringExtra("type");

        // A tocFinish intent only records the catalogue tab and keeps the current intent. Every
        // other intent replaces getIntent() before it is acted on.
        if (intentType != null
                && intentType.equalsIgnoreCase("tocFinish")) {
            tocTabType = intent.getIntExtra("tabtype", 0);
        } else {
            setIntent(intent);
            if (intentType != null) {
                if (intentType.equalsIgnoreCase("")) {
                    String pendingChapterId = intent.getStringExtra("chapterid");
                    int position = intent
                            .getIntExtra("chapterindex", -1);
                    if (pendingChapterId != null && position != -1) {
                        pageView.jumpToChapter(pendingChapterId, position, false);
                    }
                } else if (intentType.equalsIgnoreCase("bookmark")) {
                    // A bookmark jump needs a non-empty chapter id. A missing chapterindex arrives
                    // as -1 and is passed on unchanged.
                    String pendingChapterId = intent.getStringExtra("chapterid");
                    int position = intent.getIntExtra("chapterindex", -1);
                    int paragraph = intent.getIntExtra("paragraph", 0);
                    int word = intent.getIntExtra("word", 0);

                    if (pendingChapterId != null
                            && pendingChapterId.length() > 0){
                        pageView.jumpToPosition(pendingChapterId, position, paragraph, word,false);
                    }
                } else if (intentType.equalsIgnoreCase("unprocessed")) {
                    pageView.jumpToBookmark(BookSession.getInstance().getUserData());
                }
            } else {
                // With no type, a new book is swapped in only when the page view reports offline
                // or loaded and the intent carries a Subscribe. The outgoing book is reported
                // through sendCategorySubscribe first, then the fields and BookSession are
                // replaced and the page view reloads.
                if(pageView.isOfflineOrLoaded()) {
                    Subscribe subscribe = intent.getParcelableExtra("extra_subscribe");
                    MimeType mimeType = intent.getParcelableExtra("mimetype");
                    MimeType subMimeType = intent.getParcelableExtra("submimetype");
                    String extType = intent.getStringExtra("exttype");
                    if(subscribe != null) {
                        ServiceFacade.getInstance().sendCategorySubscribe(this.subscribe);
                        
                        this.subscribe = subscribe;
                        this.mimeType = mimeType;
                        this.subMimeType = subMimeType;
                        this.extType = extType;
                        
                        BookSession.applySubscribe(subscribe);
                        
                        BookSession.getInstance().setMimeType(mimeType);
                        BookSession.getInstance().setFallbackMimeType(subMimeType);
                        BookSession.getInstance().setLanguage(extType);
                        
                        pageView.setSubscribe(subscribe);
                        pageView.loadBook();
                    }
                }
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        Logger.debug("ReadCartoonActivity", "onResume");
        
        // Guests get no read-time tracker. A tracker created earlier is restarted on every resume.
        if (readTimeTracker == null 
                && !ServiceFacade.getInstance().isGuest()) {
            readTimeTracker = new ReadTimeTracker();
            readTimeTracker.startTracking();
        }else {
            if (readTimeTracker != null) {
                readTimeTracker.startTracking();
            }
        }
        
        if(pageView != null) {
            pageView.setPause(false);
            pageView.showPendingSkipDialogIfNeeded();
        }
        
        // Starts a new reading span, which onPause closes.
        readStartTime = System.currentTimeMillis();
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("ReadCartoonActivity", "onPause");
        if (readTimeTracker != null) {
            readTimeTracker.stopTracking();
        }
        
        // Pauses the page and toggles its menu. When an exit was requested, previousChapter runs
        // before syncBookProgress saves the position.
        if (pageView != null) {
            pageView.setPause(true);

            pageView.toggleMenu();

            if (exitRequested) {
                pageView.previousChapter();
            }
            pageView.syncBookProgress();
        }

        // The current book is reported on every pause, just as onNewIntent reports it before
        // swapping books.
        ServiceFacade.getInstance().sendCategorySubscribe(this.subscribe);

        ToastUtils.cancelToasts();
        // Closes the span opened in onResume; pausing 90 s after resuming adds 90000 ms.
        readDuration += System.currentTimeMillis() - readStartTime;
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("ReadCartoonActivity", "onStop");
    }
    
    @Override
    public void onDestroy() {

        Logger.debug("ReadCartoonActivity", "onDestroy");

        // When a record exists for this user and book, logs its layout spacing as a whole-number
        // percentage, so 1.5 becomes 150.
        BookLayout bookRecord = BookDao.findBookRecord(this,
                ServiceFacade.getInstance().getUserName(), this.subscribe.getId());
        if (bookRecord != null) {
            ActionTracker.logEvent(4137, this.subscribe.getId(),
                    (int) (bookRecord.spacing * 100));
        }


        // For non-local books, and only when ServiceFacade.isReadBookEnabled() is false, read time
        // is queued in whole seconds with the fraction dropped; 125400 ms becomes 125.
        if (!subscribe.isLocalBook() && !ServiceFacade.isReadBookEnabled()) {
            ReadBookDuration duration = new ReadBookDuration(
                    subscribe.getId(), readDuration / 1000);
            PrisTaskManager.getInstance().queueReadDuration(duration);
        }

        // Removes every listener added in onCreate, so none calls back into a destroyed activity.
        PrisTaskManager.getInstance().removeListener(resultHandler);
        MsgCenterManager.getInstance().removeSnsListener(msgIdListener);
        SocialTaskManager.getInstance().unregisterObserver(socialHandler);

        WXEntryActivity.unregisterCallback(wxCallback);
        YXEntryActivity.removeListener(yxCallback);
        ShareEntryActivity.removeListener(apShareListener);

        // Drops pending keep-awake and prompt work and nulls the handler; keepScreenOnTask returns
        // early once the handler is null.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        
        if (easyEyePrompt != null) {
            easyEyePrompt.release();
            easyEyePrompt = null;
        }

        if (easyEyeController != null) {
            easyEyeController.onDestroy();
            easyEyeController = null;
        }
        
        if(readTimeTracker != null) {
            readTimeTracker.unregisterPrompt();
            readTimeTracker = null;
        }
        
        // pageView is nulled after its resources are released, so a later finish() call skips the
        // progress sync.
        pageView.releaseResources();

        pageView = null;

        sharePanel.unregister();

        if (menuItemIds != null) {
            menuItemIds.clear();
        }

        super.onDestroy();
        System.gc();
    }
    
    private void handleBackPressed() {
        // Before leaving, asks about adding to the bookshelf when the session is not a single
        // chapter and total reading, counting the open span, exceeds 300000 ms (five minutes). For
        // example, 4 minutes from earlier spans plus 2 minutes now makes 6 and shows the dialog.
        // Otherwise the menu is hidden, exitRequested is set for onPause, and the activity
        // finishes.
        if (!BookSession.getInstance().isSingleChapter()
                && (System.currentTimeMillis() - readStartTime + readDuration) > 300 * 1000) {
            showAddBookshelfConfirm();
        }else {
            hideMenu();
            if(pageView != null) {
                exitRequested = true;
            }
            finish();
        }
    }
    
    @Override
    public void finish() {
        
        // onCreate finishes a book without id before the page view exists: no progress to sync
        if (pageView != null && DeviceUtils.isActiveWifi(this)) {
            pageView.syncBookProgress();
        }
        
        super.finish();
    }
    
    /**
     * Set when the user leaves on purpose; onPause then calls previousChapter before syncing
     * progress.
     */
    boolean exitRequested = false;
    
    EasyEyePrompt easyEyePrompt;
    
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.button_buy : {
                // Starts the page view's buy-or-login flow and logs the event with the
                // settings-panel source.
                pageView.requestBuyOrLogin(true);
                ActionTracker.logEvent(4162,
                        this.subscribe.getId(), null, "BookBodySetting", 0);
            }
            break;
            case R.id.add_bookshelf:
                // Goes through addToBookshelf, which ignores the tap while a request is pending.
                addToBookshelf();
                break;
            case R.id.relativeLayout_share:
                shareBook();
                EventTracker.trackPoint("", new String[] {
                });
                break;
            case R.id.relativeLayout_detail:
                ActionTracker.logEvent(4221, this.subscribe.getId(), this.subscribe.isBookOriginal() ? "1" : "0", "BookBody");
                
                // For an unsubscribed book, the detail entry deletes the book from the local
                // subscription store, cancels pending progress requests and leaves the reader;
                // SD-card books also queue a service request first. Subscribed books open the
                // detail screen instead, and non-SD-card books get the options variant.
                if(!subscribe.isSubscribed()) {
                    SubscribeDbManager.deleteSubscribe(this,
                            ServiceFacade.getInstance().getUserName(),
                            subscribe);
                    if (pageView != null) {
                        pageView.cancelProgressRequest();
                    }
                    exitRequested = true;
                    if (subscribe.isLocalSDCardBook()) {
                        ResultHolder holder = new ResultHolder();
                        holder.code = 22;
                        PrisTaskManager.getInstance().queueServiceRequest(holder);
                    }
                    finish();
                } else {
                    if(subscribe.isLocalSDCardBook()) {
                        SubsInfoActivity.start(this, subscribe);
                    } else {
                        SubsInfoActivity.startWithOptions(this, subscribe, false, true, false);
                    }
                }
                
                break;
            case R.id.relativeLayout_create_shortcut:
                // Hides the chrome before creating the shortcut.
                toggleBars();
                BookShortcutCreator shortcutCreator = new BookShortcutCreator(subscribe);
                shortcutCreator.createShortcut();
                break;
            case R.id.cartoon_back_btn:
                ActionTracker.logEvent(4223, this.subscribe.getId(), this.subscribe.isBookOriginal() ? "1" : "0", "BookBody");
                EventTracker.trackPoint("", new String[] {
                });
                handleBackPressed();
                break;
            case R.id.cartoon_mark_no:
                ActionTracker.logEvent(4216,
                        BookSession.getInstance().getBookId(), this.subscribe.isBookOriginal() ? "1" : "0");
                EventTracker.trackPoint("", new String[] {
                });
                
                // Adding a mark needs ensureInBookshelf to return true and no cloud sync in
                // progress. updateReadingProgress reports whether a mark now exists, and the first
                // successful mark shows the one-time guide.
                if(this.ensureInBookshelf()) {
                    if (SocialTaskManager.isBookCloudSyncing()) {
                        ToastUtils.showToast(this, R.string.book_synchronize_book_tag_and_mark_try_later);
                    } else {
                        hideMenu();
                        boolean hasMark = pageView.updateReadingProgress();
                        updateMarkIcon(hasMark);
                        if(hasMark && AppPrefs.isFirstAddBookMark()) {
                            AppPrefs.setFirstAddBookMark(false);
                            showBookmarkGuide();
                        }
                    }
                }
                break;
            case R.id.cartoon_mark_yes:
                ActionTracker.logEvent(4217,
                        BookSession.getInstance().getBookId(), this.subscribe.isBookOriginal() ? "1" : "0");
                // Removing a mark skips the bookshelf check. When removeBookmark returns true, the
                // unmarked icon is shown.
                if (SocialTaskManager.isBookCloudSyncing()) {
                    ToastUtils.showToast(this, R.string.book_synchronize_book_tag_and_mark_try_later);
                } else {
                    hideMenu();
                    updateMarkIcon(!pageView.removeBookmark());
                }
            break;
        }
    }
    
    private void shareBook() {
        // An empty page shares text only. Otherwise the page is saved under a fixed cache file
        // name, and the share panel opens with that image only if saveCurrentPage returns true; a
        // false result opens no panel.
        if (pageView.isCurrentPageEmpty()) {
            showShareMenu(ShareTextBuilder.build(subscribe), null);
        } else {
            String currentPagePath = CacheManager.getCacheDir() + "cs_currentpage";
            boolean modelChanged = pageView.saveCurrentPage(currentPagePath);
            if (modelChanged) {
                showShareMenu(ShareTextBuilder.build(subscribe),
                        currentPagePath);
            }
        }
    }
    
    final void toggleOrientation() {
        // Requests the opposite fixed orientation; an undefined orientation requests nothing.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 切换到竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 切换到横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    
    final void showOptionMenu() {
        // Hides the bars, fades the panel in only if it was gone, and shows the brightness view in
        // place of the more-settings view before refreshing the grid adapter.
        setBarsVisible(false);
        if(menuBar.getVisibility() == View.GONE) {
            menuBar.setVisibility(View.VISIBLE);
            menuBar.startAnimation(menuFadeInAnim);
        }
        
        if(moreSettingView.getVisibility() == View.VISIBLE) {
            moreSettingView.setVisibility(View.GONE);
        }
        brightnessSettingView.setVisibility(View.VISIBLE);
        menuVisible = true;
        bottomBarAdapter.notifyDataSetChanged();
    }
    
    private void updateProgressFromPage() {
        // Scales the page percentage by 1000 to match the navigation bar's range, so a fraction of
        // 0.42 lands at 420 before the thumb correction.
        setNavigationProgress((int) (pageView.getPercentage() * 1000));
    }
    
    final void showMoreMenu() {
        // Same steps as showOptionMenu, with the two panel views swapped.
        setBarsVisible(false);
        if (menuBar.getVisibility() == View.GONE) {
            menuBar.setVisibility(View.VISIBLE);
            menuBar.startAnimation(menuFadeInAnim);
        }
        
        if (brightnessSettingView.getVisibility() == View.VISIBLE) {
            brightnessSettingView.setVisibility(View.GONE);
        }
        moreSettingView.setVisibility(View.VISIBLE);
        menuVisible = true;
        bottomBarAdapter.notifyDataSetChanged();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        // With volume-key paging on, volume key releases are reported as handled; every other key
        // goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (volumeKeyPageTurn) {
                    handled = true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (volumeKeyPageTurn) {
                    handled = true;
                }
                break;
        }
        return handled ? true : super.onKeyUp(keyCode, event);
    }
    
    final void hideMenu() {
        // Hides the panel without animation and drops the gold view. The adapter is refreshed only
        // if the panel was showing.
        if (menuBar.getVisibility() == View.VISIBLE) {
            menuBar.setVisibility(View.GONE);
            bottomBarAdapter.notifyDataSetChanged();
        }
        dismissGoldView();
    }
    
    final void animateBarsOut() {

        // Runs the same slide-out as setBarsVisible(false) but leaves the menu panel as it is. The
        // listener set here has empty callbacks and replaces any earlier one on topOutAnim.
        topOutAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        titleBar.setVisibility(View.GONE);
        titleBar.startAnimation(topOutAnim);

        tmpBar.setVisibility(View.GONE);
        tmpBar.startAnimation(tmpBarOutAnim);

        optionBar.setVisibility(View.GONE);
        optionBar.startAnimation(optionBarOutAnim);

        menuVisible = false;

        dismissGoldView();
    }
    
    public void setBarsVisible(boolean visible) {
        if (visible) {
            // On devices with immersive support, the navigation-hiding flags are applied under the
            // build check below. Any exception there is only printed.
            if (ScreenUtils.isImmersiveSupported()) {
                try {
                    if (Build.VERSION.INCREMENTAL.equals("")) {
                        this.getWindow()
                                .getDecorView()
                                .setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            // Before the bars slide in, the navigation bar is synced with the page and any open
            // panel is closed. FORCE_NOT_FULLSCREEN lets the status bar show alongside the chrome.
            updateProgressFromPage();
            hideMenu();
            
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            titleBar.setVisibility(View.VISIBLE);
            titleBar.startAnimation(topInAnim);

            tmpBar.setVisibility(View.VISIBLE);
            tmpBar.startAnimation(tmpBarInAnim);

            optionBar.setVisibility(View.VISIBLE);
            optionBar.startAnimation(optionBarInAnim);

            // The mark icon is refreshed on every show, because the page may have changed while
            // the bars were hidden.
            updateMarkIcon(pageView.hasBookmark());
            
        } else {

            // Hiding slides every bar out, fades the menu panel and clears menuVisible.
            topOutAnim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            titleBar.setVisibility(View.GONE);
            titleBar.startAnimation(topOutAnim);

            tmpBar.setVisibility(View.GONE);
            tmpBar.startAnimation(tmpBarOutAnim);

            optionBar.setVisibility(View.GONE);
            optionBar.startAnimation(optionBarOutAnim);

            menuBar.setVisibility(View.GONE);
            menuBar.startAnimation(menuFadeOutAnim);

            menuVisible = false;
        }
        
        // Both branches end by dismissing the gold view.
        dismissGoldView();
    }
    
    public void toggleBars() {
        // Three states. An open panel is closed first and the status-bar flag cleared; otherwise
        // visible bars slide out; otherwise the bars slide in exactly as in setBarsVisible(true).
        // Repeated taps therefore go panel closed, bars hidden, bars shown.
        if (menuVisible) {
            menuBar.setVisibility(View.GONE);
            menuBar.startAnimation(menuFadeOutAnim);
            menuVisible = false;
            this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            if (titleBar.getVisibility() == View.VISIBLE) {
                topOutAnim.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });

                titleBar.setVisibility(View.GONE);
                titleBar.startAnimation(topOutAnim);

                tmpBar.setVisibility(View.GONE);
                tmpBar.startAnimation(tmpBarOutAnim);

                optionBar.setVisibility(View.GONE);
                optionBar.startAnimation(optionBarOutAnim);
            } else {

                if (ScreenUtils.isImmersiveSupported()) {
                    try {
                        if (Build.VERSION.INCREMENTAL.equals("")) {
                            this.getWindow()
                                    .getDecorView()
                                    .setSystemUiVisibility(
                                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                updateProgressFromPage();
                hideMenu();
                
                this.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                titleBar.setVisibility(View.VISIBLE);
                titleBar.startAnimation(topInAnim);

                tmpBar.setVisibility(View.VISIBLE);
                tmpBar.startAnimation(tmpBarInAnim);

                optionBar.setVisibility(View.VISIBLE);
                optionBar.startAnimation(optionBarInAnim);

                updateMarkIcon(pageView.hasBookmark());
            }
            
            dismissGoldView();
        }
    }
    
    public boolean isBarsVisible() {
        // True when either the title bar or the menu panel is visible; onNewIntent and
        // onActivityResult use it to decide whether to hide the chrome.
        if(titleBar.getVisibility() == View.VISIBLE
                || menuBar.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }
    
    public void updateMarkIcon(boolean markAdded) {
        // Looks the icons up by id on every call and swaps them only when the shown icon disagrees
        // with markAdded, so repeated calls change nothing. Before setContentView, titleBar is
        // null and the call does nothing.
        if(titleBar != null) {
            ImageView imageMarkNo = (ImageView)titleBar.findViewById(R.id.cartoon_mark_no);
            if(markAdded) {
                if(imageMarkNo.getVisibility() == View.VISIBLE) {
                    imageMarkNo.setVisibility(View.GONE);
                    ImageView imageMarkYes = (ImageView)titleBar.findViewById(R.id.cartoon_mark_yes);
                    imageMarkYes.setVisibility(View.VISIBLE);
                }
            }else {
                if (imageMarkNo.getVisibility() != View.VISIBLE) {
                    imageMarkNo.setVisibility(View.VISIBLE);
                    ImageView imageMarkYes = (ImageView) titleBar
                            .findViewById(R.id.cartoon_mark_yes);
                    imageMarkYes.setVisibility(View.GONE);
                }
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isBarsVisible()) {
            // Open chrome is hidden 300 ms after returning from any screen.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    setBarsVisible(false);
                }
            }, 300);
        }
        
        // Request 105 reloads the book on a successful result.
        if (105 == requestCode) {
            if (resultCode == RESULT_OK) {
                pageView.loadBook();
            }
        } else if (100 == requestCode) {
            if (resultCode == RESULT_OK) {
                subscribe.setSubscribed(false);
                BookSession.getInstance().setSingleChapter(false);
                updateAddBookshelfButton(true);
                setShortcutVisible(false);
                pageView.setNeedDoSthForLogin(true);
                pageView.openBrowserForBuy();
            }
        } else if (102 == requestCode) {
            if (resultCode == RESULT_OK) {
                subscribe.setSubscribed(false);
                BookSession.getInstance().setSingleChapter(false);
                updateAddBookshelfButton(true);
                setShortcutVisible(false);
                pageView.setNeedDoSthForLogin(true);
                pageView.openBaoyuePackage();
            }
        } else if (103 == requestCode) {
            if (pageView.isNeedDoSthForLogin()) {
                pageView.setNeedDoSthForLogin(false);
                pageView.loadBook();
            }
        } else if (104 == requestCode) {
            if (pageView.isNeedDoSthForLogin()) {
                pageView.setNeedDoSthForLogin(false);
                pageView.loadBook();
            }
        }
    }
    
    /**
     * Clears the keep-awake flag ten minutes after the last touch and records that in
     * keepScreenOnApplied, so onTouchDown sets the flag again on the next touch. After onDestroy
     * nulls the handler it does nothing.
     */
    Runnable keepScreenOnTask = new Runnable() {

        @Override
        public void run() {
            if (handler == null) {
                return;
            }
            
            WindowManager.LayoutParams lp = ReadCartoonActivity.this
                    .getWindow().getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            ReadCartoonActivity.this.getWindow().setAttributes(lp);
            keepScreenOnApplied = false;
        }

    };
    
    private LinkedList<Integer> buildMenuIds() {
        // Built once and cached; the four entry ids are handed to the share panel in this order.
        if (menuItemIds == null) {
            menuItemIds = new LinkedList<Integer>();
            menuItemIds.add(new Integer(9));
            menuItemIds.add(new Integer(15));
            menuItemIds.add(new Integer(8));
            menuItemIds.add(new Integer(5));
        }
        return menuItemIds;
    }

    final void postSubscribeComment() {
        // Runs from every share callback's success path. shareTarget holds the entry last picked
        // in the share panel, so the comment and the logged result name that platform.
        SocialTaskManager.postSubscribeCommentRequest(subscribe, null,
                shareTarget, "BookBody");
        ActionTracker.logShareResult(subscribe.getId(),
                WeiboAccount.getSourceName(shareTarget), 1);
    }
    
    private void showShareMenu(final String text,final String imagePath) {
        sharePanel.fillPages(buildMenuIds());
        // Saves the picked entry in shareTarget before forwarding, for postSubscribeComment.
        sharePanel.setActionListener(new ForwardShareListener() {

            @Override
            public void onForward(int actionId) {
                shareTarget = actionId;
                forwardToWeibo(actionId, text, imagePath);
            }
        });
        // The top of the window's visible display frame, below the status bar, is passed along
        // with the page size to position the panel.
        Rect rect = new Rect();
        // 获取Window显示区域
        this.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);
        int contentTop = rect.top;
        sharePanel.showAt(this.pageView,
                this.pageView.getWidth(), this.pageView.getHeight(),
                contentTop);
    }
    
    private void forwardToWeibo(int type, String shareText,
            String shareImagePath) {
        if (shareImagePath == null) {
            PRISForwardActivity.startShareSourceSimple(this, shareText, null,
                    type, this.subscribe, "BookBody");
        } else {
            PRISForwardActivity.startShareSourceSimple(this, shareText,
                    "file://" + shareImagePath, type, this.subscribe, "BookBody");
        }
        ActionTracker.logShare(subscribe.getId(),
                WeiboAccount.getSourceName(type), 1, 1, "BookBody", subscribe.isBookOriginal() ? 1 : 0);
    }
    
    private int shareTarget;

    final void shareImageAndText(String text,String imagePath) {
        if (text.indexOf("//") == 0) {
            text = text.substring(2);
        }
        String title = getString(R.string.subs_item_share);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, text);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Uri uri = Uri.fromFile(new File(imagePath + ".jpg"));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra("image", imagePath);
        startActivity(Intent.createChooser(intent, title));
    }

    public String shareToPlatform(boolean isTimeline, String text, int platform, int yxScene) {
        String shareText;
        if (text.indexOf("//") == 0) {
            shareText = text.substring(2);
        } else {
            shareText = text;
        }
        // Without a cached cover, the bundled share icon is used, and hasCover tells the helper
        // which image it received.
        Bitmap bitmap = getCoverBitmap(subscribe);
        boolean hasCover = true;
        if (bitmap == null) {
            hasCover = false;
            bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_share_yuedu))
                    .getBitmap();
        }
        try {
            // Platforms 0, 1 and 4 return the helper's result string. Platform 2 starts the QQ
            // share, returns null and reports through qqCallback. Any other value, and any
            // exception, returns null.
            switch (platform) {
                case 0:
                    return WXShareHelper.shareSubscribe(PrisApp.getInstance().getWxApi(), subscribe,
                            shareText, bitmap, hasCover, isTimeline);
                case 1:
                    return YXMessageHelper.shareBook(PrisApp.getInstance().getYixinApi(), subscribe,
                            shareText, bitmap, hasCover, yxScene);
                case 2:
                    QQShare.share(this, subscribe, shareText, isTimeline, qqCallback);
                    return null;
                case 4:
                    return AlipayShareHelper.share(PrisApp.getInstance().getAlipayApi(), subscribe,
                            shareText, bitmap, hasCover, isTimeline);
                default:
                    return null;
            }
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    private Bitmap getCoverBitmap(Subscribe subscribe) {
        Bitmap bitmap = null;
        // Looks up the cover URL in the cache under its AuthEncoder key and decodes a 128 by 128
        // sample only from a valid entry. A missing URL, a missing entry or an invalid entry gives
        // null.
        if (subscribe != null && !TextUtils.isEmpty(subscribe.getSourceCoverImage())) {
            CacheEntry entry = CacheManager.getEntry(
                    AuthEncoder.encode(subscribe.getSourceCoverImage()), false);
            if (entry != null && entry.isValid()) {
                bitmap = BitmapUtils.decodeSampledFile(entry.getFilePath(), 128, 128);
            }
        }
        return bitmap;
    }
    
    /**
     * The share callbacks are registered in onCreate. Only success posts the share comment;
     * failures are ignored.
     */
    WXSendCallback wxCallback = new WXSendCallback() {

        @Override
        public void onSendSuccess(String transaction) {
            postSubscribeComment();
        }

        @Override
        public void onSendFailed(String transaction, String reason) {
        }
    };

    ShareResultListener apShareListener = new ShareResultListener() {
        @Override
        public void onSuccess(String transaction) {
            postSubscribeComment();
        }

        @Override
        public void onFailure(String transaction, String errorMessage) {

        }
    };

    ShareCallback yxCallback = new ShareCallback() {
        @Override
        public void onSuccess(String action) {
            postSubscribeComment();
        }

        @Override
        public void onError(String action, String error) {
        }
    };

    private QQShareCallback qqCallback = new QQShareCallback() {
        @Override
        public void onSuccess() {
            postSubscribeComment();
        }

        @Override
        public void onFailure(String errorMessage) {
        }
    };

    final void shareToEvernote(String content, String imagePath) {
        // Targets the com.evernote package when it is installed, and com.evernote.world otherwise.
        // The image path is attached unchanged, unlike in shareImageAndText, which appends .jpg.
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
        intent.setAction("android.intent.action.SEND_MULTIPLE");
        intent.setAction("com.google.android.gm.action.AUTO_SEND");
        intent.putExtra(Intent.EXTRA_SUBJECT, content);
        intent.putExtra(Intent.EXTRA_TEXT, content);

        Uri uri = Uri.fromFile(new File(imagePath));

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra("image", imagePath);
        startActivity(intent);
    }

    /**
     * Id of the queued note save, or -1; resultHandler resets it.
     */
    int youdaoTaskId = -1;

    final void saveToYoudaoNote(String content, String imagePath) {
        // Queues only when bindAccount returns false. The stripped content is passed for both text
        // arguments, and the task id is kept for resultHandler.
        if (!PRISActivityWBSetting.bindAccount(this, BlogSource.YoudaoNote)) {
            String title = content;
            if (title.indexOf("//") == 0) {
                title = title.substring(2);
            }
            youdaoTaskId = PrisTaskManager.getInstance().queueSubscribeDetail(
                    subscribe, title, title, imagePath, "BookBody");
        }
    }

    ResultHandler resultHandler = new ResultHandler() {
        @Override
        public void notifyFailed(int id) {
            // Each incoming id is matched against the tracked tasks, and a match resets that id to
            // -1, which lets addToBookshelf queue again.
            if (id == youdaoTaskId) {
                youdaoTaskId = -1;
            } else if (id == subscribeRequestId) {
                subscribeRequestId = -1;
            } else if (id == addShelfTaskId) {
                addShelfTaskId = -1;
                // The loading dialog exists only after addToBookshelf has run; a failure closes it
                // and shows a failure toast.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    ToastUtils.showToast(getApplicationContext(),
                            R.string.operate_fail);
                }
            }
        }

        @Override
        public void notifyCompleted(int id) {
            if (id == youdaoTaskId) {
                youdaoTaskId = -1;
            } else if (id == subscribeRequestId) {
                subscribeRequestId = -1;
            } else if (id == addShelfTaskId) {
                // Success closes the dialog, hides the bookshelf entry, shows a confirmation and
                // logs the add.
                addShelfTaskId = -1;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    updateAddBookshelfButton(false);
                    ToastUtils.showToast(getApplicationContext(),
                            R.string.add_success);

                    if (subscribe != null) {
                        ActionTracker.logEvent(4205,
                                subscribe.getId(), subscribe.isBookOriginal() ? "1" : "0");
                    }
                }
            }
        }
    };

    MsgIdListener msgIdListener = new MsgIdListener() {
        @Override
        public void onMessageId(String msgId) {
            // A message id from the message center brings up the gold view over the page.
            if (goldView == null) {
                // Created on first use, centred over the page and hidden, then reused for later
                // ids.
                goldView = new GetGoldView(ReadCartoonActivity.this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                goldView.setVisibility(View.GONE);
                rootLayout.addView(goldView, params);
            }
            goldView.setMessageId(msgId);
            if (goldView.getVisibility() != View.VISIBLE) {
                // Made visible through the root layout's queue, so it shows after the view has
                // been attached.
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        goldView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        public void onAddUserToBlackResult(boolean successed) {
        }

        public void onAddUserToGreyResult(boolean successed) {
            // Toasts whether the grey-list request succeeded.
            if (successed) {
                ToastUtils.showToast(ReadCartoonActivity.this,
                        R.string.user_forbiden_haspost);
            } else {
                ToastUtils.showToast(ReadCartoonActivity.this,
                        R.string.user_forbiden_nopost);
            }
        }
    };

    SocialResponseHandler socialHandler = new SocialResponseHandler() {
    };

    public void dismissGoldView() {
        // Only a visible gold view is dismissed. Most menu and bar changes call this so the view
        // does not stay on top of them.
        if(goldView != null
                && goldView.getVisibility() == View.VISIBLE) {
            goldView.dismiss();
        }
    }

    /**
     * 初次使用书签
     */
    private void showBookmarkGuide() {
        // Places the guide image one eighth of the screen width from the left, which is 135 px on
        // a 1080 px screen. Its top is the screen height minus the grid height, the image height
        // and 5dp, so the image ends just above the bottom grid.
        int leftMargin = ScreenUtils.getScreenWidth(this) / 4 / 2;
        int topMargin = ScreenUtils.getScreenHeight(this) - menuGrid.getHeight();
        
        Bitmap guideBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.textbook_guide);
        // A full-screen tinted overlay holds the image, and a tap anywhere on it removes the
        // overlay from rootLayout.
        final RelativeLayout layout = new RelativeLayout(ReadCartoonActivity.this);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rootLayout.removeView(layout);
            }});
        layout.setBackgroundColor(getResources().getColor(R.color.book_book_mark_guide_background));
        
        ImageView image = new ImageView(ReadCartoonActivity.this);
        image.setId(1);
        image.setImageBitmap(guideBitmap);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.leftMargin = leftMargin;
        imageParams.topMargin = topMargin
                - guideBitmap.getHeight()
                - DensityUtil.dipToPx(this, 5);

        layout.addView(image, imageParams);
        
        rootLayout.addView(layout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
    }
    
    public void updateAddBookshelfButton(boolean isVisibale){
        // Refuses to show the entry for a subscribed book; hiding always goes ahead.
        if (isVisibale) {
            if(!subscribe.isSubscribed()){
                addBookshelfView.setVisibility(View.VISIBLE);
            }
        } else {
            addBookshelfView.setVisibility(View.GONE);
        }
    }

    public boolean ensureInBookshelf() {
        // Returns true in a single-chapter session. Otherwise it shows the add-to-bookshelf dialog
        // and returns false, and the caller must stop.
        if (!BookSession.getInstance().isSingleChapter()) {
            showAddBookshelfDialog();
            return false;
        }else {
            return true;
        }
    }

    public void showAddBookshelfDialog() {
        // Builds a new dialog only when none is showing, so repeated taps do not stack dialogs.
        // Confirming (code 1) adds the book.
        if(addBookshelfDialog == null
                || !addBookshelfDialog.isShowing()) {
            addBookshelfDialog = MessageDialog.createWithCallback(this, -1,
                    R.string.main_shortcut_title, R.string.operate_after_adding_bookshelf,
                    -1, R.string.add_bookshelf, R.string.cancel,
                    new MessageCallback() {

                        @Override
                        public void onMessageCallback(int code) {
                            if (code == 1) {
                                addToBookshelf();
                            }
                        }
                    });
            addBookshelfDialog.show();
        }
    }

    public void showAddBookshelfConfirm() {
        // Any answer other than code 1 leaves the reader the same way handleBackPressed does; code
        // 1 adds the book and stays.
        if(this.confirmAddDialog == null
                || !confirmAddDialog.isShowing()) {
            this.confirmAddDialog = MessageDialog.createWithCallback(this, -1,
                    R.string.main_shortcut_title, R.string.wheter_add_bookshelf,
                    -1, R.string.add_bookshelf, R.string.do_not_add_bookshelf,
                    new MessageCallback() {

                        @Override
                        public void onMessageCallback(int code) {
                            if (code != 1) {
                                hideMenu();
                                if (pageView != null) {
                                    exitRequested = true;
                                }
                                finish();
                            } else {
                                addToBookshelf();
                            }
                        }
                    });
            confirmAddDialog.show();
        }
    }

    /**
     * 添加至书架
     */
    public void addToBookshelf() {
        // While the page view still needs a catalogue update, the add is refused with a wait
        // toast.
        if(pageView.needsTocUpdate()) {
            ToastUtils.showToast(this, R.string.refreshing_toc_wait);
        } else {
            // Handles one request at a time. Pending progress requests are cancelled,
            // queueSubscribeRemoval is queued with its id kept for resultHandler, and a
            // non-cancelable loading dialog covers the screen until the result arrives.
            if (addShelfTaskId == -1) {
                pageView.cancelProgressRequest();
                addShelfTaskId = PrisTaskManager.getInstance()
                        .queueSubscribeRemoval(subscribe);

                loadingDialog = LoadingDialog
                        .createBlackLoadingDialog(this, true);
                loadingDialog.setMessage(getString(R.string.adding_bookshelf));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.netease.pris.activity.view.OnTouchDownListener#onTouchDown()
     */
    @Override
    public void onTouchDown() {
        // Each touch pushes the ten-minute keep-awake deadline back. If keepScreenOnTask has
        // already cleared the flag, the touch sets it again.
        if (keepScreenOn) {
            handler.removeCallbacks(keepScreenOnTask);
            handler.postDelayed(keepScreenOnTask, 600000);
            if (!keepScreenOnApplied) {
                WindowManager.LayoutParams lp = ReadCartoonActivity.this
                        .getWindow().getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                ReadCartoonActivity.this.getWindow().setAttributes(lp);
                keepScreenOnApplied = true;
            }
        }
    }
    
    /**
     * Keep-awake setting as read in applyWindowSettings; when false, onTouchDown does nothing.
     */
    boolean keepScreenOn = false;
    
    /**
     * Whether FLAG_KEEP_SCREEN_ON is currently set on the window.
     */
    boolean keepScreenOnApplied = false;
    
    /**
     * Main-thread handler for the keep-awake timer and the easy-eye prompt; onDestroy sets it to
     * null.
     */
    Handler handler = new Handler();
    
}
