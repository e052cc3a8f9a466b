/*
 * Runs a full-screen launch screen that can show an advertising cover as a still image or a video,
 * and then sends the user on to the next screen before finishing. onCreate reads the launch
 * extras, wires the views, sets a 3000 ms default display length and registers share result
 * listeners, which onDestroy removes again. showAdCover stores the cover and either falls straight
 * through to proceedToMain or sets up the image or video and resets the timing, with timed work
 * posted as one handler message. Sharing goes through CoverShareCallback, which builds the text
 * and a composed image before calling shareToChannel and the other send helpers. The stored
 * shareId lets the listeners recognise their own result, and proceedToMain picks the next screen.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.ad.document.AdItem;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.image.BitmapUtils;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.view.SharePanel;
import com.netease.pris.activity.view.SharePanelListener;
import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.activity.view.UrlGifImageView;
import com.netease.pris.activity.view.VideoPlayView;
import com.netease.pris.a.AdActionHandler;
import com.netease.pris.a.AdImageInfo;
import com.netease.pris.a.AdProvider;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.apshare.ShareResultListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.atom.data.CoverEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.SpecialPageRenderer;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.lofter.LofterShare;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.qqshare.QQShareCallback;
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
import com.netease.settings.AppPrefs;
import com.netease.net.cache.CacheManager;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;

public class PrisStartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys written by the static launch helpers below and read back once in onCreate.
     */
    private static final String START_BY_SLIDE = "start_by_slide";
    private static final String START_NEED_ANIMATION = "start_need_animation";
    private static final String FORM_BACK_GROUND = "from_back_ground";
    private static final String FOR_BOOK_SHORTCUT = "for_book_shortcut";
    private static final String BOOK_SHORTCUT_SUBSCRIBE = "book_shortcut_subscribe";
    /**
     * What-code of the only message this activity posts to its handler; most senders first check
     * hasMessages or remove pending copies, so normally at most one is queued.
     */
    private static final int HANDLE_SHOW_IMAGE_DIALOG = 2;
    private boolean startBySlide;
    private boolean needAnimation;
    /**
     * Window animation style read in onResume before needAnimation may replace it with the
     * translate style.
     */
    private int savedWindowAnimation;
    private ImageView shareImageView;
    private RelativeLayout bottomLayout;

    private RelativeLayout videoLayout;
    private TextView adTextView;

    VideoPlayView videoView;
    ImageView muteButton;
    Handler handler;
    TextView countDownView;
    /**
     * Display length in milliseconds: 3000 from onCreate, then the cover duration (at least 1000)
     * for a large image or the video length once prepared; remainingTime is reset to it each time
     * a new length is set.
     */
    long totalDuration;
    long remainingTime;
    CoverEntry coverEntry;
    UrlGifImageView mainImageView;
    AdImageInfo adVideoSource;

    private Animation exitAnimation;
    private Animation enterAnimation;
    private View mainBackground;
    private AnimationDrawable muteAnimation;
    /**
     * Set when the ad is tapped; the next onResume then goes to proceedToMain instead of
     * re-posting the handler message.
     */
    private boolean skipRequested = false;
    /**
     * Whether video sound is currently on; the mute button flips it and swaps the icon to match.
     */
    private boolean audioEnabled = false;
    /**
     * True while the mute button shows the play icon (video not auto-played, or playback failed);
     * a tap then starts the video instead of toggling sound.
     */
    boolean showPlayButton = false;
    private final String placeholder = "";
    /**
     * Becomes true on the first onResume; the ad point is tracked in onResume if the cover arrived
     * earlier, or in showAdCover if it arrives later, so it fires on whichever side comes second.
     */
    private boolean adShown;
    private boolean fromBackground = false;
    private boolean fromBookShortcut = false;
    private Subscribe shortcutSubscribe;

    /**
     * Plain start without a result; needAnimation later selects the translate window animation in
     * onResume.
     */
    public static void launch(Context context, boolean slide, boolean needAnimation) {
        Intent intent = new Intent(context, PrisStartActivity.class);
        intent.putExtra(START_BY_SLIDE, slide);
        intent.putExtra(START_NEED_ANIMATION, needAnimation);
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity, so it must be one; the result comes back under request code
     * 1001.
     */
    public static void launchForResult(Context context, boolean slide, boolean needAnimation) {
        Intent intent = new Intent(context, PrisStartActivity.class);
        intent.putExtra(START_BY_SLIDE, slide);
        intent.putExtra(START_NEED_ANIMATION, needAnimation);
        ((Activity) context).startActivityForResult(intent, 1001);
    }

    /**
     * The book travels as a Parcelable extra and request code 1002 is used; proceedToMain then
     * opens the reader for it instead of the main grid.
     */
    public static void launchForBookShortcut(Context context, Subscribe book) {
        Intent intent = new Intent(context, PrisStartActivity.class);
        intent.putExtra(FOR_BOOK_SHORTCUT, true);
        intent.putExtra(BOOK_SHORTCUT_SUBSCRIBE, book);
        ((Activity) context).startActivityForResult(intent, 1002);
    }

    /**
     * Marks the start as a return from background, which stops proceedToMain from opening the main
     * grid and changes the finish transition.
     */
    public static void launchFromBackground(Context context) {
        Intent i = new Intent(context, PrisStartActivity.class);
        i.putExtra(FORM_BACK_GROUND, true);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window format and base-activity options are set before super.onCreate so they are in
        // place when the base class builds the window.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setUseBaseLayout(false);
        setAnimateExit(false);
        AdProvider.getAdItemForType(1);
        super.onCreate(savedInstanceState);
        // Fullscreen hides the status bar while the cover is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startBySlide = getIntent().getBooleanExtra(START_BY_SLIDE, false);
        needAnimation = getIntent().getBooleanExtra(START_NEED_ANIMATION, false);
        fromBackground = getIntent().getBooleanExtra(FORM_BACK_GROUND, false);
        fromBookShortcut = getIntent().getBooleanExtra(FOR_BOOK_SHORTCUT, false);
        shortcutSubscribe = getIntent().getParcelableExtra(BOOK_SHORTCUT_SUBSCRIBE);


        // Keys that no view handles are tried as menu shortcuts.
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
        setContentView(R.layout.screen_start);

        initViews();

        // The handler must exist before onResume, which posts to it; the 3000 ms default applies
        // until a cover supplies its own length.
        handler = new CountDownHandler(this);
        totalDuration = 3000;
        remainingTime = totalDuration;

        PrisApp app = PrisApp.getInstance();
        app.startOfflineWith(this);
        String newKey = ScreenUtils.getAppVersionName(app);
        boolean isFirstLogin = AppPrefs.isFirstLogin();
        // Once an account exists the first-login flag is cleared and the current version name
        // saved, so proceedToMain will not take its first-login branch.
        if (isFirstLogin && AccountStore.getAccountCount() > 0) {
            AppPrefs.setFirstLogin(false);
            AppPrefs.setSoftwareVersion(newKey);
        }

        sharePanel = new SharePanel(this);
        sharePanel.setActionListener(shareActionListener);
        // Reopening the panel removed every handler message; when it is dismissed without being
        // hidden the message is posted again so timing resumes.
        sharePanel.setPanelListener(new SharePanelListener() {
            @Override
            public void onPanelClosed() {

            }

            @Override
            public void onPanelDismissed(boolean hidden) {
                if (!hidden) {
                    if (!handler.hasMessages(HANDLE_SHOW_IMAGE_DIALOG)) {
                        handler.sendEmptyMessage(HANDLE_SHOW_IMAGE_DIALOG);
                    }
                }
            }
        });

        // Each registration here is matched by a removal in onDestroy; without that, the
        // registries would keep calling this finished activity.
        PrisTaskManager.getInstance().addListener(favoriteCallback);
        YXEntryActivity.addListener(yxCallback);
        WXEntryActivity.registerCallback(wxCallback);
        ShareEntryActivity.addListener(apShareCallback);
    }

    /**
     * Looks up the views of screen_start and makes this activity the click handler for every
     * tappable one, so onClick dispatches on view id.
     */
    private void initViews() {
        mainBackground = findViewById(R.id.main_bg);
        videoView = (VideoPlayView) findViewById(R.id.main_video);
        mainImageView = (UrlGifImageView) findViewById(R.id.main_image);
        bottomLayout = (RelativeLayout) findViewById(R.id.start_buttom);
        videoLayout = (RelativeLayout) findViewById(R.id.video_rl);
        shareImageView = (ImageView) findViewById(R.id.share_image);

        muteButton = (ImageView) findViewById(R.id.mute_btn);
        countDownView = (TextView) findViewById(R.id.count_down_tv);
        adTextView = (TextView) findViewById(R.id.tv_ad);

        mainImageView.setOnClickListener(this);
        videoView.setOnClickListener(this);

        muteButton.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
        countDownView.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        pendingColdStart = false;
        // The original window animation is read before needAnimation may swap it, and only above
        // API level 4.
        if (PrisDeviceInfo.getApiLevel() > 4) {
            savedWindowAnimation = getWindow().getAttributes().windowAnimations;
            if (needAnimation) {
                getWindow().setWindowAnimations(R.style.window_anim_translate);
            }
        }
        super.onResume();

        // Tracks the ad point only if showAdCover already delivered an ad cover before this first
        // resume.
        if (!adShown && coverEntry != null && coverEntry.isAD()) {
            AdItem adItem = coverEntry.getAdItem();
            if (null != adItem)
                EventTracker.trackPoint("", new String[] {});
        }
        adShown = true;

        // After tapping the ad the user went to its target; coming back here finishes to the next
        // screen instead of showing the cover again.
        if (skipRequested) {
            proceedToMain();
        } else if (!handler.hasMessages(HANDLE_SHOW_IMAGE_DIALOG)) {
            handler.sendEmptyMessage(HANDLE_SHOW_IMAGE_DIALOG);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears all pending messages so nothing fires while paused; onResume posts the message
        // again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrisApp.getInstance().cancelOfflineTask();

        // The handler is nulled after clearing, and the video and dialog callbacks check it for
        // null before posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Removal from every registry that onCreate joined.
        PrisTaskManager.getInstance().removeListener(favoriteCallback);
        YXEntryActivity.removeListener(yxCallback);
        WXEntryActivity.unregisterCallback(wxCallback);
        ShareEntryActivity.removeListener(apShareCallback);

        if (shareActionListener != null) {
            sharePanel.unregister();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to the Tencent SDK so a QQ share started here can report back to
        // qqCallback.
        Tencent tencentApi = PrisApp.getInstance().getTencentApi();
        if (tencentApi != null) {
            tencentApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Skip button: logs the skip with the ad action type and link, then leaves at once.
        case R.id.count_down_tv:
            EventTracker.trackLaunchSkipClick(adActionType, linkUrl);
            proceedToMain();
            break;
        case R.id.video_rl:
        case R.id.main_video:
        case R.id.main_image:
            // An ad cover opens its target through the category router; skipRequested is set even
            // for non-ad covers, so the next onResume proceeds.
            if (coverEntry != null && coverEntry.isAD()) {
                EventTracker.trackPoint("", new String[] {});
                EventTracker.trackLaunchMainClick(linkUrl);
                CategoryRouter.handleCategoryClick(this, new SubCenterCategory(
                        coverEntry.getAdItem()));
            }
            skipRequested = true;
            break;
        case R.id.share_image:
            EventTracker.trackLaunchImageShareClick(imageUrl);
            showSharePanel();
            break;
        case R.id.mute_btn:
            // Play-button state: start the video with sound, unless this is a selected small video
            // whose auto-play already failed.
            if (showPlayButton) {
                if (handler != null) {
                    // Pending timing is dropped; onPrepared posts the message again with the
                    // video's own length.
                    handler.removeMessages(HANDLE_SHOW_IMAGE_DIALOG);
                }

                // Playback is started here when the video is large or was not auto-selected; a
                // selected small video only reaches this branch after its error listener set the
                // play icon, so a notice is shown instead.
                if (adVideoSource == null || adVideoSource.getShowLarge()
                        || !adVideoSource.getSelected()) {
                    if (muteAnimation != null) {
                        muteAnimation.stop();
                    }
                    muteButton.setBackgroundResource(R.drawable.volume_on);
                    videoView.setVideoPath(adVideoSource.getThumbUrl());
                    videoView.setVolumeMute(false);
                    audioEnabled = true;
                    showPlayButton = false;
                } else {
                    MessageDialog dialog = new MessageDialog(this, -1,
                            R.string.info_ad_video_valid, R.string.bt_ok, -1, null);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Closing the notice restarts the timing message so the screen still
                            // moves on.
                            if (handler != null) {
                                handler.sendEmptyMessage(HANDLE_SHOW_IMAGE_DIALOG);
                            }
                        }
                    });
                }
            } else {
                // Plain sound toggle: stops the wave animation, logs the new state, then flips
                // mute and the icon together.
                if (muteAnimation != null) {
                    muteAnimation.stop();
                }
                if (!audioEnabled) {
                    EventTracker.trackMusicClick(true);
                    muteButton.setBackgroundResource(R.drawable.volume_on);
                    videoView.setVolumeMute(false);
                    audioEnabled = true;
                } else {
                    EventTracker.trackMusicClick(false);
                    muteButton.setBackgroundResource(R.drawable.volume_off);
                    videoView.setVolumeMute(true);
                    audioEnabled = false;
                }
            }
            break;
        }
    }

    /**
     * Opens only when not already showing and once showAdCover has set imageUri; clearing the
     * handler pauses the screen while the panel is up.
     */
    private void showSharePanel() {
        if (!sharePanel.isShowing() && imageUri != null) {
            View view = findViewById(R.id.flashImageRootFrame);
            sharePanel.fillPages(getShareTypes(), true, true);
            sharePanel.showAt(view, view.getWidth(),
                    view.getHeight(), 0);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Fixed set of channel codes passed to SharePanel.fillPages; a HashSet means order is not
     * kept.
     */
    private Collection<Integer> getShareTypes() {
        HashSet<Integer> shareList = new HashSet<Integer>();
        shareList.add(5);
        shareList.add(9);
        shareList.add(8);
        shareList.add(15);
        return shareList;
    }

    /**
     * Ad target link: "link_url" from the action params, or otherwise the key built from the
     * action number, e.g. action 3 looks up "3_url".
     */
    private String linkUrl;

    /**
     * Cover image URL taken from the ad item, used only for share-click tracking.
     */
    private String imageUrl;

    /**
     * Enter and exit animations are loaded lazily, the first time showAdCover needs them.
     */
    private void loadAnimations() {
        enterAnimation = AnimationUtils.loadAnimation(this, R.anim.transition_in);
        exitAnimation = AnimationUtils.loadAnimation(this, R.anim.transition_out);
    }

    /**
     * Cover image location; prepareShare also uses its string form to find the cached local file.
     */
    Uri imageUri;

    int adActionType;


    /**
     * Stores the cover and video info, then either leaves for the next screen or lays out the
     * image or video ad, sets the display length, fills the label and reveals the bottom bar. Any
     * exception inside also goes to proceedToMain, so a broken cover never leaves the user stuck
     * on this screen.
     */
    public void showAdCover(Uri imageUri, CoverEntry coverEntry, AdImageInfo adVideo) {
        this.imageUri = imageUri;
        this.coverEntry = coverEntry;
        this.adVideoSource = adVideo;
        try {
            FontLoader.applyTypeface(getWindow().getDecorView(),
                    FontManager.getInstance().getTypeface());

            // No cover, a non-ad cover or no video info means there is nothing to show.
            if (this.coverEntry == null || !this.coverEntry.isAD()
                    || this.adVideoSource == null) {
                proceedToMain();
                return;
            }

            if (exitAnimation == null || enterAnimation == null) {
                loadAnimations();
            }

            // Logged with "start" for a cold start and an empty tag when the screen came back from
            // background.
            ActionTracker.logEvent(4134,
                    this.coverEntry != null ? this.coverEntry.getId() : null,
                    fromBackground ? "" : "start", 0);
            AdItem item = this.coverEntry.getAdItem();
            if (null != item) {
                if (adShown)
                    EventTracker.trackPoint("", new String[] {});

                imageUrl = item.getImgURL();
                int action = item.getAction();
                Hashtable<String, Object> data = item.getActionParams();
                linkUrl = (String) data.get("link_url");
                if (linkUrl == null) {
                    linkUrl = (String) data.get(action + "_url");
                }
                // The show time is parsed as a float and truncated to whole seconds, e.g. "2.5"
                // becomes 2; a value that fails to parse is logged and the earlier duration kept.
                String duration = item.getShowTime();
                if (duration != null) {
                    try {
                        this.coverEntry.setDuration((int) Float.parseFloat(duration));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            AdActionHandler.reportAdItem(this.coverEntry.getAdItem());
            final AdImageInfo video = adVideo;
            // Large image: the duration is in seconds, so 5 gives 5000 ms, while 0 is raised to
            // the 1000 ms floor; the message is reposted with the new length.
            if (video.getShowLarge()) {
                mainImageView.setImageURI(this.imageUri);
                videoLayout.setVisibility(View.GONE);
                muteButton.setVisibility(View.GONE);
                shareImageView.setVisibility(View.VISIBLE);
                mainImageView.setVisibility(View.VISIBLE);
                if (handler != null) {
                    handler.removeMessages(HANDLE_SHOW_IMAGE_DIALOG);
                    totalDuration = this.coverEntry.getDuration() * 1000;
                    if (totalDuration < 1000) {
                        totalDuration = 1000;
                    }
                    remainingTime = totalDuration;
                    handler.sendEmptyMessage(HANDLE_SHOW_IMAGE_DIALOG);
                }
            } else {
                shareImageView.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
                muteButton.setVisibility(View.VISIBLE);
                // Selected video plays muted at once with the wave icon; a toast warns first when
                // the active network is mobile.
                if (video.getSelected()) {
                    if(DeviceUtils.isActiveMobile(this)){
                        ToastUtils.showCoverVideoToast(R.drawable.cover_toast_bg, R.string.cover_ad_video_prompt, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 140);
                    }
                    mainImageView.setVisibility(View.GONE);
                    videoView.setVideoUri(Uri.parse(video.getThumbUrl()));
                    videoView.setVolumeMute(true);
                    muteButton.setBackgroundResource(R.drawable.volume_wave);
                } else {
                    mainImageView.setVisibility(View.VISIBLE);
                    mainImageView.setImageURI(Uri.parse(video.getImageUrl()));
                    showPlayButton = true;
                    muteButton.setBackgroundResource(R.drawable.video_play_btn);
                }
                // The backgrounds set above are expected to be animation drawables; any other type
                // makes the cast throw, and the outer catch then calls proceedToMain.
                muteAnimation = (AnimationDrawable) muteButton.getBackground();
                if (muteAnimation != null) {
                    muteAnimation.start();
                }
                // Once the video is ready the still image is hidden and timing restarts from the
                // video length; a negative length keeps the earlier total and shows the video
                // label instead.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mainImageView.setVisibility(View.GONE);
                        if (handler != null) {
                            handler.removeMessages(HANDLE_SHOW_IMAGE_DIALOG);
                            if (videoView.getDuration() < 0) {
                                countDownView.setText(R.string.count_down_video);
                            } else {
                                totalDuration = videoView.getDuration();
                                remainingTime = totalDuration;
                            }
                            handler.sendEmptyMessage(HANDLE_SHOW_IMAGE_DIALOG);
                        }
                        mp.start();
                        mp.setLooping(false);
                    }
                });
                // Playback failure falls back to the still image and the play icon, so a later tap
                // takes the notice branch in onClick.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                mainImageView.setVisibility(View.VISIBLE);
                                mainImageView.setImageURI(Uri.parse(adVideoSource.getImageUrl()));
                                showPlayButton = true;
                                muteButton.setBackgroundResource(R.drawable.video_play_btn);
                                return false;
                            }
                        });
            }

            adTextView.setVisibility(View.VISIBLE);
            // Shows the item's subtitle when present, otherwise the standard promotion label.
            if (item != null && !TextUtils.isEmpty(item.getSubTitle())) {
                adTextView.setText(placeholder + item.getSubTitle());
            } else {
                adTextView.setText(getResources().getString(R.string.ad_tuiguang));
            }

            // Reveals the countdown and bottom bar, then plays the enter animation on the
            // background.
            countDownView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            mainBackground.setVisibility(View.VISIBLE);
            mainBackground.startAnimation(enterAnimation);
        } catch (Exception e) {
            proceedToMain();
        }
    }

    /**
     * Stops the video, caches the status bar height and sets the exit animation, then picks the
     * next screen in priority order: book shortcut, first login, newer app version, then the main
     * grid for a normal launch. Every path ends in finish().
     */
    final void proceedToMain() {
        videoView.stopPlayback();
        AppPrefs.cacheStatusBarHeight(this);
        getWindow().setWindowAnimations(R.style.start_window_out);
        PrisApp app = PrisApp.getInstance();
        String newKey = ScreenUtils.getAppVersionName(app);


        // A book shortcut wins over every other branch and opens that book directly after
        // resetting the book session.
        if (fromBookShortcut) {
            BookSession.getInstance().reset();
            BookShelfHelper.openBookReader(this,shortcutSubscribe,true);
        } else if (AppPrefs.isFirstLogin()) {
            PrisTaskManager.getInstance().requestFontList();
            BoundApk boundApk = app.getBoundApk();
            if (boundApk == null || boundApk.isInstalled()) {
                if (AppPrefs.isStoreSelectReadTaste()) {
                    PRISActivityReadTaste.start(this,false,null);
                    AppPrefs.setStoreSelectReadTaste(false);
                } else {
                    MainGridActivity.startMainGrid(this);
                }
            } else {
                Intent intent = new Intent(this, PRISActivityGuide.class);
                startActivity(intent);
            }

            // A bound APK that is not installed yet also triggers the guide and APK requests, e.g.
            // a missing APK on first login gives the guide screen plus both requests.
            if (boundApk != null && !boundApk.isInstalled()) {
                ServiceFacade.getInstance().sendGuideRequest(boundApk);
                ServiceFacade.getInstance().sendApkRequest(boundApk);
            }

        } else if (AppPrefs.isSoftwareVersionOlder(newKey)) {
            // The stored version is older than the running one, so the guide is shown after an
            // upgrade and fonts are requested again.
            BoundApk boundApk = app.getBoundApk();
            Intent intent = new Intent(this, PRISActivityGuide.class);
            startActivity(intent);
            PrisTaskManager.getInstance().requestFontList();

            if (boundApk != null && !boundApk.isInstalled()) {
                ServiceFacade.getInstance().sendGuideRequest(boundApk);
                ServiceFacade.getInstance().sendApkRequest(boundApk);
            }

        } else if (!fromBackground) {

            // Only a normal launch opens the main grid; when resumed from background no screen is
            // started and finishing shows the activity underneath.
            MainGridActivity.startMainGrid(this);

        }
        finish();
    }

    @Override
    public void finish() {
        // A return from background replaces the default closing transition.
        super.finish();
        if (fromBackground) {
            overridePendingTransition(-1, -1);
        }
    }

    /**
     * Alipay success counts only when the request id matches the id stored by the last
     * shareToChannel call; failures are ignored.
     */
    private final ShareResultListener apShareCallback = new ShareResultListener() {
        @Override
        public void onSuccess(String reqId) {
            if (reqId != null && shareId != null && reqId.equals(shareId)) {
                reportCoverShared();
            }
        }

        @Override
        public void onFailure(String reqId, String errMessage) {
        }
    };
    /**
     * Same id check as the Alipay listener, for Yixin results.
     */
    private final ShareCallback yxCallback = new ShareCallback() {
        @Override
        public void onSuccess(String reqId) {
            if (reqId != null && shareId != null && reqId.equals(shareId)) {
                reportCoverShared();
            }
        }

        @Override
        public void onError(String reqId, String errMessage) {
        }

    };
    /**
     * Same id check, for Weixin results.
     */
    private final WXSendCallback wxCallback = new WXSendCallback() {

        @Override
        public void onSendSuccess(String reqId) {
            if (reqId != null && shareId != null && reqId.equals(shareId)) {
                reportCoverShared();
            }
        }

        @Override
        public void onSendFailed(String reqId, String errMessage) {
        }
    };

    /**
     * QQ results carry no request id, so any success reported here counts.
     */
    private final QQShareCallback qqCallback = new QQShareCallback() {
        @Override
        public void onSuccess() {
            reportCoverShared();
        }

        @Override
        public void onFailure(String errorMessage) {
        }
    };
    /**
     * Request id returned by shareToChannel for Weixin, Yixin and Alipay; the QQ paths do not
     * update it.
     */
    String shareId;

    /**
     * Channel code sent with the share report; set by the Yixin, QQ and Qzone paths, while the
     * other paths keep its previous value.
     */
    int shareType;

    /**
     * Source name of the last channel used, passed to the share-result log.
     */
    String shareTag;

    /**
     * Reports a successful share to the server and the action log; it reads coverEntry, which
     * showAdCover sets before the share panel can open.
     */
    final void reportCoverShared() {
        SocialTaskManager.postCoverCommentRequest(coverEntry, null, shareType,
                "ProgramCover");
        ActionTracker.logShareResult(coverEntry.getId(), shareTag,
                3, 0);
    }

    private ShareMenuListener shareActionListener = new CoverShareCallback(this);

    private SharePanel sharePanel;

    /**
     * Share panel handler: each channel method runs prepareShare with its own code, sends through
     * one of the activity's helpers, stores the ids or tags the result listeners need, and
     * finishes with recordShareAction.
     */
    final class CoverShareCallback implements ShareMenuListener {
        final PrisStartActivity activity;

        private String shareText;

        private String shareUrl;

        private String shareContent;

        private String sharePath;

        CoverShareCallback(PrisStartActivity activity) {
            this.activity = activity;
            this.shareText = "";
            this.shareUrl = "";
            this.shareContent = "";
            this.sharePath = null;
        }

        /**
         * Rebuilds the share text from the cover title and content, finds the cached file for the
         * cover image, and swaps in a composed image when compressCover succeeds; otherwise
         * sharePath stays the cached path.
         */
        private void prepareShare(int shareType) {
            shareText = "";
            shareUrl = activity.imageUri.toString();
            sharePath = null;

            CoverEntry cover = activity.coverEntry;
            String oTitle = "";
            if (cover != null) {
                oTitle = cover.getTitle();
            }
            String oContent = "";
            if (cover != null) {
                oContent = cover.getContent();
            }

            String title = "";
            String content = "";
            // Null or empty title and content become empty strings, so the text builder never
            // receives null.
            if (TextUtils.isEmpty(oTitle)) {
                title = "";
            } else {
                title = oTitle;
            }
            if (TextUtils.isEmpty(oContent)) {
                content = "";
            } else {
                content = oContent;
            }

            shareText = ShareTextBuilder.build(title, content, shareType);
            if (cover != null) {
                shareContent = cover.getContent();
            }

            sharePath = ImageLoader.getInstance().getLocalPath(shareUrl);
            String compressPath = compressCover(sharePath, shareContent);
            if (compressPath != null) {
                sharePath = compressPath;
            }
        }

        /**
         * Decodes the cached image, draws it with the content through SpecialPageRenderer and
         * saves the result as JPEG; returns null if decoding, drawing or saving fails, and
         * recycles each bitmap on every path.
         */
        private String compressCover(String localPath, String content) {
            String ret = null;
            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
            if (null == bitmap) {
                return null;
            }

            Bitmap combined = SpecialPageRenderer.createCoverShareBitmap(activity, bitmap,
                    content);
            if (null == combined) {
                bitmap.recycle();
                bitmap = null;
                return null;
            }
            bitmap.recycle();
            bitmap = null;

            // A fixed file name in the cache root means each share overwrites the previous
            // composed image.
            String output = CacheManager.getRootDir() + "coverShare.jpg";
            if (!BitmapUtils.saveBitmap(combined, output, Bitmap.CompressFormat.JPEG, activity)) {
                combined.recycle();
                combined = null;
                return null;
            }

            combined.recycle();
            combined = null;
            ret = output;
            return ret;
        }

        @Override
        public void copyShareLink() {
            prepareShare(31);
            String[] tags = {activity.getString(R.string.app_name),
                    activity.getString(R.string.cover_lofter_tag)};
            LofterShare.shareImage(LofterShare.getApi(activity),
                    activity.getString(R.string.cover_lofter_share_text_format), sharePath, tags);
            activity.recordShareAction(31);
        }

        @Override
        public void shareToMicroBlogType1() {

        }

        @Override
        public void shareToYixin() {
            // Yixin channel, scene 0, as an image; the returned id is kept so yxCallback can match
            // the result.
            prepareShare(27);
            activity.shareId = activity.shareToChannel(shareUrl, sharePath, shareText,
                    1, 0,
                    true);
            activity.shareType = 27;
            activity.shareTag = WeiboAccount.getSourceName(activity.shareType);
            activity.recordShareAction(27);
        }

        @Override
        public void shareToYixinTimeline() {
            // Same as shareToYixin but with scene 1.
            prepareShare(28);
            activity.shareId = activity.shareToChannel(shareUrl, sharePath, shareText,
                    1, 1, true);
            activity.shareType = 28;
            activity.shareTag = WeiboAccount.getSourceName(activity.shareType);
            activity.recordShareAction(28);
        }

        @Override
        public void shareToYixinFavorite() {
            // Yixin scene 2, sent with the image flag off.
            prepareShare(29);
            activity.shareId = activity.shareToChannel(shareUrl, sharePath, shareText,
                    1, 2,
                    false);
            activity.shareType = 29;
            activity.shareTag = WeiboAccount.getSourceName(29);
            activity.recordShareAction(29);
        }

        @Override
        public void shareToMicroBlogType3() {
            // Opens the forward page with the composed image as a file URL; posting happens on
            // that page.
            prepareShare(3);
            String url = "file://" + sharePath;
            activity.openForwardPage(3, shareText, url,
                    shareContent);
            activity.recordShareAction(3);
        }

        @Override
        public void shareToMicroBlogType2() {
            prepareShare(2);
            String url = "file://" + sharePath;
            activity.openForwardPage(2, shareText, url,
                    shareContent);
            activity.recordShareAction(2);
        }

        @Override
        public void shareToMicroBlogType4() {
        }

        @Override
        public void shareToQq() {
            // Text is built with code 19 while the stored type is 14; no id is kept because QQ
            // reports through qqCallback.
            prepareShare(19);
            activity.shareType = 14;
            activity.shareTag = WeiboAccount.getSourceName(activity.shareType);
            activity.shareToChannel(shareUrl, sharePath, shareText,
                    2, 0, false);
            activity.recordShareAction(19);
        }

        @Override
        public void shareToMicroBlogType6() {
        }

        @Override
        public void shareToQzone() {
            // Goes through the same QQ channel as shareToQq but with the image flag on.
            prepareShare(8);
            activity.shareType = 8;
            activity.shareTag = WeiboAccount.getSourceName(activity.shareType);
            activity.shareToChannel(shareUrl, sharePath, shareText,
                    2, 0, true);
            activity.recordShareAction(8);
        }

        @Override
        public void shareToMicroBlogType7() {
        }

        @Override
        public void shareToMicroBlogType5() {
        }

        @Override
        public void shareToWeb() {
            // Queues a save task whose id favoriteCallback matches against to show the result
            // toast.
            prepareShare(-1);
            activity.favoriteRequestId = PrisTaskManager.getInstance().queueQuadTask("", shareText,
                    sharePath, "ProgramCover");
            activity.recordShareAction(-1);
        }

        @Override
        public void shareToFriendFeed() {
        }

        @Override
        public void shareToFriendMessage() {
        }

        @Override
        public void shareToEvernote() {
            // Leading "//" is stripped by shareImageToEvernote before sending.
            prepareShare(18);
            activity.shareImageToEvernote(shareText, sharePath);
            activity.recordShareAction(18);
        }

        @Override
        public void shareByEmail() {
        }

        @Override
        public void shareBySms() {
        }

        @Override
        public void shareToAlipay() {
            // Alipay channel 4; the id is kept for apShareCallback.
            prepareShare(32);
            activity.shareId = activity.shareToChannel(shareUrl, sharePath, shareText,
                    4, 0, false);
            activity.shareTag = WeiboAccount.getSourceName(32);
            activity.recordShareAction(32);
        }

        @Override
        public void shareToWeixin() {
            // Weixin channel 0 with the image flag off; shareToWeixinTimeline sends the same way
            // but with the flag on.
            prepareShare(15);
            activity.shareId = activity.shareToChannel(shareUrl, sharePath, shareText,
                    0, 0, false);
            activity.shareTag = WeiboAccount.getSourceName(15);
            activity.recordShareAction(15);
        }

        @Override
        public void shareToWeixinTimeline() {
            prepareShare(16);
            activity.shareId = activity.shareToChannel(shareUrl, sharePath, shareText,
                    0, 0, true);
            activity.shareTag = WeiboAccount.getSourceName(16);
            activity.recordShareAction(16);
        }

        @Override
        public void showMoreShareTargets() {
            // System chooser with the image and text; nothing is sent when no file path exists,
            // yet the action is still recorded.
            prepareShare(24);
            if (!TextUtils.isEmpty(sharePath)) {
                Uri fileUri = Uri.fromFile(new File(sharePath));
                if (fileUri == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra("sms_body", shareText); // 短信的说明文字
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText); // 邮件等需要Text的传入
                intent.putExtra(Intent.EXTRA_STREAM, fileUri); // 邮件等需要图片接口的传入
                intent.setType("image/jpg");

                Context context = activity;
                String title = context.getString(R.string.subs_item_share);
                try {
                    context.startActivity(Intent.createChooser(intent, title));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            activity.recordShareAction(24);
        }

    }

    /**
     * Sends to one channel: 0 Weixin, 1 Yixin, 2 QQ, 4 Alipay; other values do nothing. The
     * thumbnail is a 128-pixel sample of the file, or the app share icon when none can be loaded.
     * Returns the SDK request id, or null for QQ, unknown channels or a logged exception.
     */
    public String shareToChannel(String link, String path, String text, int shareType,
            int scene, boolean isImage) {
        String ret = null;
        Bitmap thumb = loadShareBitmap(path);
        if (thumb == null) {
            thumb = ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
        }

        // share to weixin.
        if (shareType == 0) {
            try {
                ret = WXShareHelper.shareImage(PrisApp.getInstance().getWxApi(), text, path, link, thumb,
                        isImage);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else if (shareType == 1) {
            try {
                ret = YXMessageHelper.shareImage(PrisApp.getInstance().getYixinApi(), text, path, null, thumb,
                        scene);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else if (shareType == 2) {
            try {
                QQShare.shareImageWithCallback(this, text, path, isImage, qqCallback);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else if (shareType == 4) {
            try {
                ret = AlipayShareHelper.shareImage(PrisApp.getInstance().getAlipayApi(), text, path, link, thumb,
                        isImage);

            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        return ret;
    }

    /**
     * Returns null for an empty path or a missing file; otherwise decodes a copy sampled down
     * toward 128 by 128.
     */
    private Bitmap loadShareBitmap(String imgPath) {
        if (!TextUtils.isEmpty(imgPath)) {
            final File logoFile = new File(imgPath);
            if (!logoFile.exists()) {
                return null;
            }
            final int BITMAP_LOGO_SIZE = 128;
            return BitmapUtils.decodeSampledFile(imgPath, BITMAP_LOGO_SIZE,
                    BITMAP_LOGO_SIZE);
        }
        return null;
    }

    /**
     * Sends the image and text to the Evernote app, choosing whichever of its two package names is
     * installed; e.g. text "//note" is sent as "note".
     */
    final void shareImageToEvernote(String content, String filePath) {

        if (content.indexOf("//") == 0) {
            content = content.substring(2);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        if (PrisApp.getInstance().isPackageInstalled("com.evernote")) {
            shareIntent.setPackage("com.evernote");
        } else {
            shareIntent.setPackage("com.evernote.world");
        }
        shareIntent.setAction("android.intent.action.SEND_MULTIPLE");

        shareIntent.setAction("com.google.android.gm.action.AUTO_SEND");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        shareIntent.putExtra("image", filePath);
        startActivity(shareIntent);
    }

    /**
     * Builds the share text, swapping in the placeholder field for an empty title or article, and
     * opens the forward page with the cover id when a cover exists.
     */
    final void openForwardPage(int shareType, String title, String url, String article) {
        String text = ShareTextBuilder.build(TextUtils.isEmpty(title) ? placeholder : title,
                TextUtils.isEmpty(article) ? placeholder : article, shareType);
        PRISForwardActivity.startShareCover(this, text, url, shareType, article,
                coverEntry == null ? null : coverEntry.getId(), "ProgramCover");
    }

    ResultHandler favoriteCallback;

    /**
     * -1 until shareToWeb stores a queued task id, so earlier results are ignored.
     */
    int favoriteRequestId = -1;
    {
        favoriteCallback = new ResultHandler() {
            @Override
            public void notifyLoginState(int transId, boolean result) {
                // Only the save task started from this screen is handled.
                if (favoriteRequestId != transId) {
                    return;
                }
                // A true result shows the error toast; a false one shows the success toast and
                // logs the share under the source name for code -1.
                if (result) {
                    ToastUtils.showToast(PrisStartActivity.this,
                            R.string.article_fovarite_ydnote_error_toast);
                } else {
                    ToastUtils.showToast(PrisStartActivity.this,
                            R.string.article_fovarite_ydnote_ok_toast);
                    ActionTracker.logShareResult(coverEntry.getId(),
                            WeiboAccount.getSourceName(-1), 3, 0);
                }
            }
        };
    }

    /**
     * Logs a share attempt for the current cover with the channel's source name, and adds a
     * tracking point when the channel has a non-empty share code; nothing is logged before a cover
     * is set.
     */
    private void recordShareAction(int type) {
        if (coverEntry == null) {
            return;
        }
        String coverId = coverEntry.getId();

        String sourceName = WeiboAccount.getSourceName(type);
        if (coverEntry == null) {
            return;
        }
        ActionTracker.logEvent(null, 4122,
                coverId, sourceName, 1,
                3, 0, "ProgramCover");

        String sessionTag = WeiboAccount.getSourceShareCode(type);
        if (!TextUtils.isEmpty(sessionTag)) {
            EventTracker.trackPoint("", "", "", "", "", coverEntry.getId(), "",
                    "", sessionTag);
        }
    }

}
