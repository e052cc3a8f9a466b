/*
 * Builds and keeps current the account page of the app's main screen: the profile header, coin,
 * hongbao and point values, shortcut rows, message and social badges, and a single "trumpet" ad
 * banner. onCreate registers three listeners (social, task and message-count), and onDestroy
 * removes them; their callbacks feed refreshState and the narrower update methods. The view tree
 * is inflated once by initViews, which runs through canResume either at once or from a delayed
 * runnable, so every view field stays null until then; the update methods therefore guard with
 * null checks or isActive(). Shared state (userName, messageCounts, socialCounts, trumpetAd and
 * its two background drawables) decides what the views show. A level prompt is shown only while
 * the page is in the foreground; otherwise it is stored in MasterInfoPrefs and replayed later by
 * checkPendingLevelPrompt.
 */
package com.netease.pris.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.b.subscribe.DateTimeUtils;
import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.AppRecommendActivity;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.FavoriteListActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.MyAllBookActivity;
import com.netease.pris.activity.MyNoteActivity;
import com.netease.pris.activity.PRISActivityReadTaste;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PRISActivityUpdate;
import com.netease.pris.activity.PullDataScheduler;
import com.netease.pris.activity.ReadCircleActivity;
import com.netease.pris.activity.ReaderHistoryActivity;
import com.netease.pris.activity.dialog.MasterPromptPopup;
import com.netease.pris.activity.preference.MasterInfoPrefs;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.SelfTrumpetADInfo;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.msgcenter.CountListener;
import com.netease.pris.msgcenter.MessageCenterData;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.protocol.UrlConstants;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppActivitiesInfo;
import com.netease.pris.social.data.AppLevelPromptInfo;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserLevelInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.social.data.AppUserSocialInfo;
import com.netease.pris.social.data.UserNotificationInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.request.ResultHolder;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.social.activity.MessageActivity;
import com.netease.social.activity.UserHomePageActivity;

import org.json.JSONObject;

/**
 * canResume, onPrepare, getSkinType, markFinished and the drawer callbacks are overrides that the
 * supertype drives. The fragment's own lifecycle methods set up the listeners and state that those
 * hooks rely on.
 */
public class SelfFragment extends RefreshableFragment {

    /**
     * Created on the first onCreateView call and returned on every later call, so the content that
     * initViews inflates into it is built only once per fragment instance.
     */
    private FrameLayout rootLayout;
    
    /**
     * Inflated page body. It also serves as the anchor view for MasterPromptPopup, so no level
     * prompt can be shown before initViews has run.
     */
    private View contentView;

    /**
     * Visible only for guests: showLoggedOut shows it and showLoggedIn hides it.
     */
    private TextView loginButton;

    /**
     * Captured in onCreate, before any view work, and used as the Context for inflation, skins,
     * toasts and every activity launch.
     */
    Activity activity;

    /**
     * Message-centre counts. The initial value comes from MsgCenterManager in onCreate, and later
     * values come from messageListener. While it is null, the message badge is hidden.
     */
    MessageCenterData messageCounts;

    /**
     * Social notification counts, taken from PullDataScheduler or from onNotificationInfo. While
     * it is null, updateFansCount and updateSocialCounts change nothing.
     */
    UserNotificationInfo socialCounts;

    /**
     * The user name the views were last built for. refreshState and onResume compare it with
     * ServiceFacade's current name to detect an account switch. It survives recreation through
     * saveNameKey.
     */
    String userName;
    
    /**
     * Bundle key under which onSaveInstanceState stores userName and onCreate reads it back.
     */
    private final String saveNameKey = "save_name";
    
    private UrlImageView avatarView;

    private TextView nickNameView;

    private TextView levelInfoView;
    
    /**
     * Shows levelIcons[masterLevel - 1] only for master levels 1 to 10; updateLevelInfo hides it
     * for any other level.
     */
    private ImageView masterIcon;

    // 关注数
    private TextView fansCountView;
    
    /**
     * Numeric badge for the sum of private messages and comments, capped as "20+" by
     * formatMessageCount.
     */
    private TextView newsCountView;

    /**
     * Dot shown instead of the number when only inform messages are pending.
     */
    private ImageView newsHotImage;

    /**
     * "New" mark on the reg row, shown until AppPrefs records the first click on that row.
     */
    ImageView regNewImage;

    /**
     * Shown or hidden by AppActivitiesInfo.isRegIconShown through setRegIconVisible.
     */
    private View regIconView;

    private TextView regTextView;

    /**
     * Coin, hongbao and point value views show a placeholder string for guests and for a zero
     * count, and the formatted count otherwise.
     */
    private TextView coinValueView;

    private TextView hongbaoValueView;

    /**
     * Hongbao hint text and its top image are shown together. setHongbaoText shows them at most
     * once per user per day, and a click on either hongbao entry hides them.
     */
    TextView hongbaoTextView;
    
    ImageView hongbaoTopImage;
    
    private TextView pointValueView;

    private TextView myBookCountView;

    private TextView myNoteCountView;

    /**
     * Row shown only when AppPrefs.isBookCarnivalShow is set. carnivalNewIcon stays visible until
     * the first click on the row.
     */
    private View carnivalLayout;
    
    ImageView carnivalNewIcon;

    /**
     * Row shown only when AppPrefs.isOtherVc is set. Its label comes from AppActivitiesInfo.
     */
    private View activitiesLayout;
    
    private TextView activitiesTextView;
    
    /**
     * Row shown and clickable only when AppPrefs.isOtherVr is set.
     */
    private TextView recommendView;

    private TextView socialCountView;

    private ImageView socialHotImage;
    
    /**
     * Shows the app version name. It carries an extra trailing drawable while
     * MainGridActivity.hasPendingBundle is set, and a click on it starts the update screen.
     */
    private TextView versionView;
    
    /**
     * Label of the night-mode row. When night mode is on it reads main_bt_night_setting, otherwise
     * main_bt_day_setting.
     */
    TextView nightSettingTextView;

    /**
     * Stays hidden until updateTrumpetAd has an ad and both background drawables. Once it is
     * visible, updateTrumpetAd returns at once, so the banner is filled only once.
     */
    private RelativeLayout trumpetAdLayout;

    private TextView trumpetAdTitleView;

    /**
     * Visible while the current ad's JSON differs from the content AppPrefs recorded at the last
     * ad click.
     */
    ImageView trumpetAdDotView;

    /**
     * User id from the last non-null user passed to onUserInfoUpdated. It is the MasterInfoPrefs
     * key that checkPendingLevelPrompt reads, and onLevelPrompt stores under the same id.
     */
    private String pendingPromptKey;
    
    /**
     * Master level from the last successful updateLevelInfo. While it is 0,
     * checkPendingLevelPrompt does nothing.
     */
    private int userLevel;
    
    /**
     * Runs the delayed tryResume. onDestroy removes all of its callbacks and then sets it to null.
     */
    private Handler handler = new Handler();
    
    /**
     * drawerOpened and drawerState together form the two predicates isDrawerIdle (closed, state 0)
     * and isDrawerOpenIdle (open, state 0), which gate showing the ad and reporting it.
     */
    private boolean drawerOpened = false;
    
    private int drawerState = 0;
    
    /**
     * Set when a logged-in user opens the profile. The next logged-in refreshState runs
     * checkPendingLevelPrompt once and then clears it.
     */
    boolean needPromptCheck;
    
    /**
     * Cached night-mode flag. refreshState rewrites the night label only when this cache differs
     * from PRISActivitySetting.isNightMode.
     */
    boolean nightMode;
    
    /**
     * Ad parsed from AppPrefs by loadSelfTrumpetAd, which also clears the stored content. A held
     * ad is therefore never replaced by notifyReady.
     */
    SelfTrumpetADInfo trumpetAd;
    
    /**
     * One builder per background. Each is cleared before its request and passed to
     * ImageLoader.loadImageWithSize; imageListener compares incoming URLs with their current
     * contents to tell the day and night images apart.
     */
    StringBuilder dayBgUrlBuilder;
    
    StringBuilder nightBgUrlBuilder;
    
    /**
     * Ad backgrounds, filled from default resources or loaded bitmaps. updateTrumpetAd shows the
     * banner only when both are non-null.
     */
    Drawable dayBgDrawable;
    
    Drawable nightBgDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The counts are taken before the listeners are registered, activity
        // is set before any view work, and the builders exist before any image request can
        // reference them.
        super.onCreate(savedInstanceState);

        // Takes the counts MsgCenterManager holds and then clears them there. From then on, counts
        // reach this fragment only through messageListener.
        messageCounts = MsgCenterManager.getInstance().getListener();
        
        MsgCenterManager.getInstance().setListener((MessageCenterData) null);
        
        activity = this.getActivity();

        // A restored name takes precedence. TextUtils.isEmpty then falls back to the current
        // ServiceFacade name when the restored name is null or empty.
        if (savedInstanceState != null) {
            userName = savedInstanceState.getString(saveNameKey);
        }

        if (TextUtils.isEmpty(userName)) {
            userName = ServiceFacade.getInstance().getUserName();
        }

        // All three listeners update views from their callbacks, and onDestroy must remove each
        // one again.
        SocialTaskManager.getInstance().registerObserver(socialListener);
        PrisTaskManager.getInstance().addListener(prisDataListener);
        MsgCenterManager.getInstance().addCountListener(messageListener);
        
        dayBgUrlBuilder = new StringBuilder();
        nightBgUrlBuilder = new StringBuilder();
        
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        // Only the first call builds content. If isAllowed() is true, canResume inflates the
        // content at once. Otherwise the handler runs tryResume later, with the delay taken from
        // nextRequestCode(). Later calls just return the same root.
        if (rootLayout == null) {
            rootLayout = new FrameLayout(activity);
            if (isAllowed()) {
                canResume();
            } else {
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        tryResume();
                    }
                }, nextRequestCode());
            }
        }

        return rootLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the name the views were built for, so onResume and refreshState
        // can detect a change of account across recreation.
        outState.putString(saveNameKey, userName);
    }

    @Override
    public void onPause() {
        super.onPause();
        // With isForeground false, onLevelPrompt stores incoming prompts in MasterInfoPrefs
        // instead of showing them.
        isForeground = false;
    }

    @Override
    public void onDestroy() {
        // Removing the handler's callbacks drops a pending tryResume. Each listener is
        // unregistered from its manager and then set to null.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (socialListener != null) {
            SocialTaskManager.getInstance().unregisterObserver(socialListener);
            socialListener = null;
        }
        PrisTaskManager.getInstance().removeListener(prisDataListener);
        prisDataListener = null;
        if (messageListener != null) {
            MsgCenterManager.getInstance().removeCountListener(messageListener);
            messageListener = null;
        }
    }

    @Override
    public boolean canResume() {
        // setActive(true) runs before initViews because initViews itself calls updates that are
        // guarded by isActive(), such as updateMessageBadge. This method always returns true.
        setActive(true);
        initViews();
        return true;
    }

    @Override
    public int getSkinType() {
        // Reads the self_fragment_type integer resource through getActivity(), so it needs the
        // fragment to be attached.
        return getActivity().getResources()
                .getInteger(com.netease.juvpris.R.integer.self_fragment_type);
    }

    /**
     * True from onPrepare until onPause. It decides whether onLevelPrompt shows a prompt at once
     * or stores it.
     */
    boolean isForeground;

    @Override
    public void onPrepare() {
        // The flag is set first, so prompts that arrive from now on are shown directly. Any prompt
        // stored while the page was hidden is replayed next.
        isForeground = true;

        checkPendingLevelPrompt();

        // The tracked flag is true when counts exist and an inform or comment count is positive,
        // or when a pending bundle exists. For example, commentCount 3 with informCount 0 gives
        // true, and null counts always give false.
        EventTracker.trackBottomClick(messageCounts != null
                && (messageCounts.informCount > 0 || messageCounts.commentCount > 0
                        || messageCounts.informCount > 0 || MainGridActivity.hasPendingBundle));

        ActionTracker.logEvent(4138, "");
    }

    /**
     * Icon table indexed by masterLevel - 1 in updateLevelInfo. This field refers to the same
     * array object as MasterPromptPopup.tagIcons.
     */
    public static final int[] levelIcons = MasterPromptPopup.tagIcons;

    private SocialResponseHandler socialListener = new SocialResponseHandler() {

        @Override
        public void onUserInfo(int action, AppUserInfo info) {
            refreshState();
        }

        // A non-null info is cached in PrisApp, so a later initViews can apply it, and is then
        // applied to the views. A null info only clears the cache and leaves the views as they
        // are.
        @Override
        public void onActivities(int action, AppActivitiesInfo info) {
            if (info != null) {
                PrisApp.getInstance().setActivitiesInfo(info);
                updateActivitiesInfo(info);
            } else {
                PrisApp.getInstance().setActivitiesInfo((AppActivitiesInfo) null);
            }
        }

        @Override
        public void onNotificationInfo(int action, UserNotificationInfo ui,
                boolean bSelf) {
            // Guests get no social counts. For others the counts are stored even while the
            // fragment is inactive, but views update only when it is active.
            if (ServiceFacade.getInstance().isGuest()) {
                return;
            }
            socialCounts = ui;
            if (isActive()) {
                updateFansCount();
                updateSocialCounts();
            }
        }
        
        @Override
        public void onLevelPrompt(int action, AppUserInfo userInfo,
                AppLevelPromptInfo promptInfo) {

            // Prompts are handled only for the signed-in user, whose id must equal
            // ServiceFacade.getDisplayName(). Prompts for any other user are ignored.
            if (userInfo == null) {
                return;
            }

            if (!userInfo.getUserId().equals(
                    ServiceFacade.getInstance().getDisplayName())) {
                return;
            }

            // The profile and level views update before the prompt checks, so they refresh even
            // when no prompt follows. This also sets pendingPromptKey to the same id used below.
            onUserInfoUpdated(userInfo);

            String promptKey = userInfo.getUserId();
            // A prompt needs a non-empty description and a non-zero master level. Otherwise
            // nothing is shown or stored.
            if (promptInfo == null || TextUtils.isEmpty(promptInfo.getDesc())
                    || promptInfo.getMasterLevel() == 0) {
                return;
            }

            MasterInfoPrefs prefs = MasterInfoPrefs.getInstance();
            // In the foreground the prompt is shown and the stored flag cleared. In the
            // background, level, image and text are kept under the user id, so that
            // checkPendingLevelPrompt can rebuild the prompt when the stored level still matches.
            if (isForeground) {
                showLevelPrompt(promptInfo);
                prefs.setNeed(promptKey, false);
            } else {
                // keep the prompt until the page is shown
                prefs.setNeed(promptKey, true);
                prefs.setLevel(promptKey, promptInfo.getMasterLevel());
                prefs.setImage(promptKey, promptInfo.getImage());
                prefs.setPrompt(promptKey, promptInfo.getDesc());
            }
        }
        
        @Override
        public void onSettingSaveFailed(int action, int category, String message) {
            ToastUtils.showToast(activity, R.string.update_privacy_and_remind_setting_error_text);
        }

    };

    private CountListener messageListener = new CountListener() {
        
        @Override
        public void onCountsChanged(MessageCenterData data) {
            // The new counts are always stored. updateMessageBadge does nothing while the fragment
            // is inactive, and a later call renders the stored value.
            messageCounts = data;
            updateMessageBadge();
        }
    };
    
    private ResultHandler prisDataListener = new ResultHandler() {

        @Override
        public void notifyServiceCallback(int type, ResultHolder result) {
            // Only results whose code is 2 trigger a full refresh; all other codes are ignored
            // here.
            if (result != null && result.code == 2) {
                refreshState();
            }
        }
        
        @Override
        public void notifyPrompt(int type, AppPromptInfo info) {
            refreshState();
        }
        
        @Override
        public void notifyReady(int notifyType) {
            // Re-reads the AppPrefs switches for the activities and recommend rows, since they may
            // have changed when this callback fires.
            updateActivitiesVisibility();
            updateRecommendVisibility();
            
            // The ad is loaded only if none is held. loadSelfTrumpetAd clears the stored content
            // as it reads it, so a second read would find nothing.
            if (trumpetAd == null) {
                trumpetAd = loadSelfTrumpetAd();
                if (trumpetAd != null) {
                    updateTrumpetAd();
                }
            }
        }

    };

    ImageCallback imageListener = new ImageCallback() {

        @Override
        public boolean checkRequest(String url, int width) {
            // Accepts a result only when its URL equals the current contents of one of the two
            // builders. Results for any other URL are refused.
            return url.equals(dayBgUrlBuilder.toString())
                    || url.equals(nightBgUrlBuilder.toString());
        }

        @Override
        public void onBitmapLoaded(String url, Bitmap bitmap) {
            // Each bitmap fills the drawable whose builder matches its URL, and updateTrumpetAd is
            // retried only once the other drawable exists. For example, if the day image arrives
            // first it is only stored; when the night image arrives, both are present and the
            // banner is built. A null bitmap is ignored.
            if (url.equals(dayBgUrlBuilder.toString())) {
                if (bitmap != null) {
                    dayBgDrawable = new BitmapDrawable(bitmap);
                    
                    if (nightBgDrawable != null) {
                        updateTrumpetAd();
                    }
                }
            }
            if (url.equals(nightBgUrlBuilder.toString())) {
                if (bitmap != null) {
                    nightBgDrawable = new BitmapDrawable(bitmap);
                    
                    if (dayBgDrawable != null) {
                        updateTrumpetAd();
                    }
                }
            }
        }

    };
    

    final void refreshState() {
        // Detects an account switch by name. On a change, the login views, fan count and message
        // badge are rebuilt before the guest or logged-in branch runs. The night label below is
        // dereferenced without a null check, so this needs initViews to have run.
        final String userName = ServiceFacade.getInstance().getUserName();
        if (!userName.equals(this.userName)) {
            this.userName = userName;
            refreshLoginViews();
            updateFansCount();
            updateMessageBadge();
        }

        if (ServiceFacade.getInstance().isGuest()) {
            // Guest state: placeholder values, the default avatar, and no book, note or fan
            // counts.
            showLoggedOut();
            if (avatarView != null) {
                avatarView.setImageDrawable(SkinManager.getInstance(activity)
                        .getSkinDrawable(R.drawable.no_avatar));
            }
            if (myBookCountView != null) {
                myBookCountView.setVisibility(View.GONE);
            }
            if (myNoteCountView != null) {
                myNoteCountView.setVisibility(View.GONE);
            }
            if (fansCountView != null) {
                fansCountView.setVisibility(View.GONE);
            }
            // Passing zero for both counts hides the social number and the social dot.
            updateSocialCount(0, 0);
        } else {
            showLoggedIn();
            if (myBookCountView != null) {
                myBookCountView.setVisibility(View.GONE);
            }
            if (myNoteCountView != null) {
                myNoteCountView.setVisibility(View.GONE);
            }
            
            // Re-reads social counts from PullDataScheduler, replacing any value stored by
            // onNotificationInfo, before the counts are rendered.
            socialCounts = PullDataScheduler.getInstance().getSocialData();
            refreshLoginViews();
            updateFansCount();
            updateMessageBadge();
            updateSocialCounts();
            
            // Replays a stored level prompt once after the user has opened the profile page, and
            // then clears the flag so later refreshes skip the check.
            if (needPromptCheck) {
                checkPendingLevelPrompt();
                needPromptCheck = false;
            }
        }
        
        // The label changes only when the real mode differs from the cache, and uses the same
        // mapping as initViews.
        if (nightMode != PRISActivitySetting.isNightMode(activity)) {
            nightMode = PRISActivitySetting.isNightMode(activity);
            if (nightMode) {
                nightSettingTextView.setText(this
                        .getString(R.string.main_bt_night_setting));
            } else {
                nightSettingTextView.setText(this
                        .getString(R.string.main_bt_day_setting));
            }
        }
    }

    private void showLoggedOut() {
        // Every view is null-checked because this can run before initViews. It restores the
        // placeholder values and the default avatar that guests see.
        if (loginButton != null) {
            loginButton.setVisibility(View.VISIBLE);
        }
        if (nickNameView != null) {
            nickNameView.setVisibility(View.GONE);
        }
        if (levelInfoView != null) {
            levelInfoView.setVisibility(View.GONE);
        }
        if (masterIcon != null) {
            masterIcon.setVisibility(View.GONE);
        }
        if (coinValueView != null) {
            coinValueView.setText(R.string.selffragment_profile_coin_value);
        }
        if (hongbaoValueView != null) {
            hongbaoValueView.setText(R.string.selffragment_profile_hongbao_value);
        }
        if (pointValueView != null) {
            pointValueView.setText(R.string.selffragment_profile_point_value);
        }
        if (avatarView != null 
                && ServiceFacade.getInstance().isGuest()) {
            avatarView.setImageDrawable(SkinManager.getInstance(activity).getSkinDrawable(
                    R.drawable.no_avatar));
        }
        
    }

    private void showLoggedIn() {
        // Shows the name, level and master icon. updateLevelInfo can still hide the master icon
        // afterwards when the level is outside 1 to 10.
        if (loginButton != null) {
            loginButton.setVisibility(View.GONE);
        }
        if (nickNameView != null) {
            nickNameView.setVisibility(View.VISIBLE);
        }
        if (levelInfoView != null) {
            levelInfoView.setVisibility(View.VISIBLE);
        }
        if (masterIcon != null) {
            masterIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // Inflated without attaching to a parent and then added to rootLayout explicitly. Every
        // findViewById below depends on this layout.
        contentView = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.home_self_fragment_layout, null, false);
        rootLayout.addView(contentView);
                                          
        contentView.findViewById(R.id.selffragment_title).setOnClickListener(clickListener);
        contentView.findViewById(R.id.profile_layout).setOnClickListener(clickListener);

        avatarView = (UrlImageView) contentView
                .findViewById(R.id.imageView_pro_icon);
        nickNameView = (TextView) contentView
                .findViewById(R.id.textView_nickName);
        fansCountView = (TextView) contentView
                .findViewById(R.id.fans_count_tv);
        avatarView.setProperty(1, -1, -1, 1, 0);
        levelInfoView = (TextView) contentView
                .findViewById(R.id.textView_lvInfo);
        
        loginButton = (TextView) contentView.findViewById(R.id.button_login);
        
        masterIcon = (ImageView) contentView.findViewById(R.id.imageView_master);

        // Both branches start with the default avatar; updateUserProfile later replaces it with
        // the real one. Only logged-in users see the level view at this point.
        if (ServiceFacade.getInstance().isGuest()) {
            avatarView.setImageDrawable(SkinManager.getInstance(activity)
                    .getSkinDrawable(R.drawable.no_avatar));
            levelInfoView.setVisibility(View.GONE);
            masterIcon.setVisibility(View.GONE);
        } else {
            avatarView.setImageDrawable(SkinManager.getInstance(activity)
                    .getSkinDrawable(R.drawable.no_avatar));
            levelInfoView.setVisibility(View.VISIBLE);
        }

        trumpetAdLayout = (RelativeLayout) contentView
                .findViewById(R.id.relativelayout_self_trumpet_ad);
        trumpetAdLayout.setOnClickListener(clickListener);
        trumpetAdTitleView = (TextView) contentView
                .findViewById(R.id.tv_self_trumpet_ad_title);
        trumpetAdDotView = (ImageView) contentView
                .findViewById(R.id.iv_self_trumpet_ad_dot);

        contentView.findViewById(R.id.relativeLayout_coin)
                .setOnClickListener(clickListener);
        coinValueView = (TextView) contentView
                .findViewById(R.id.home_pro_textView_coin_value);
        contentView.findViewById(R.id.home_pro_textView_coin_recharge)
                .setOnClickListener(clickListener);
        contentView.findViewById(R.id.relativeLayout_hongbao)
                .setOnClickListener(clickListener);
        hongbaoValueView = (TextView) contentView
                .findViewById(R.id.home_pro_textView_hongbao_value);
        hongbaoTextView = (TextView) contentView
                .findViewById(R.id.home_pro_textView_hongbao_txt);
        hongbaoTopImage = (ImageView) contentView
                .findViewById(R.id.home_pro_textView_hongbao_txt_top);
        contentView.findViewById(
                R.id.home_pro_textView_hongbao_exchange).setOnClickListener(clickListener);
        contentView.findViewById(R.id.relativeLayout_point)
                .setOnClickListener(clickListener);
        pointValueView = (TextView) contentView
                .findViewById(R.id.home_pro_textView_point_value);
        contentView.findViewById(
                R.id.home_pro_textView_point_exchange).setOnClickListener(clickListener);

        contentView.findViewById(R.id.relativeLayout_reg)
                .setOnClickListener(clickListener);
        regNewImage = (ImageView) contentView
                .findViewById(R.id.home_pro_textView_reg_new);
        regIconView = contentView.findViewById(R.id.home_pro_textView_reg_icon);
        regTextView = (TextView) contentView
                .findViewById(R.id.home_pro_textView_reg_txt);
        
        
        // The "new" mark appears until the reg row has been clicked once.
        if (!AppPrefs.isSelfRegClicked()) {
            regNewImage.setVisibility(View.VISIBLE);
        }
        
        // When reg is disabled, the row and its divider line are hidden together.
        if (!AppPrefs.isSelfRegEnabled()) {
            contentView.findViewById(R.id.relativeLayout_reg).setVisibility(View.GONE);
            contentView.findViewById(R.id.relativeLayout_reg_line).setVisibility(View.GONE);
        }

        contentView.findViewById(R.id.relativeLayout_reader_favor)
                .setOnClickListener(clickListener);
        contentView.findViewById(R.id.relativeLayout_reader_history)
                .setOnClickListener(clickListener);
        View myBooks = contentView.findViewById(R.id.relativeLayout_my_book);
        myBooks.setOnClickListener(clickListener);
        myBookCountView = (TextView) myBooks
                .findViewById(R.id.home_pro_textView_my_book_count);
        if (ServiceFacade.getInstance().isGuest()) {
            myBookCountView.setVisibility(View.GONE);
        } else {
            myBookCountView.setVisibility(View.VISIBLE);
        }

        View myNotes = contentView.findViewById(R.id.relativeLayout_my_note);
        myNotes.setOnClickListener(clickListener);
        myNoteCountView = (TextView) myNotes
                .findViewById(R.id.home_pro_textView_my_note_count);
        if (ServiceFacade.getInstance().isGuest()) {
            myNoteCountView.setVisibility(View.GONE);
        } else {
            myNoteCountView.setVisibility(View.VISIBLE);
        }

        socialCountView = (TextView) contentView
                .findViewById(R.id.home_pro_textView_social_count);
        socialHotImage = (ImageView) contentView
                .findViewById(R.id.social_hot_image);
        contentView.findViewById(R.id.relativeLayout_social_center)
                .setOnClickListener(clickListener);
        contentView.findViewById(R.id.home_pro_textView_news_Layout)
                .setOnClickListener(clickListener);
        newsCountView = (TextView) contentView
                .findViewById(R.id.home_pro_textView_news_count);
        newsHotImage = (ImageView) contentView
                .findViewById(R.id.news_hot_image);

        contentView.findViewById(R.id.relativeLayout_my_favorite)
                .setOnClickListener(clickListener);

        // The counts are read before the three updates that render them. refreshLoginViews comes
        // after all count views are bound, because it uses fansCountView, socialCountView and
        // socialHotImage without null checks.
        socialCounts = PullDataScheduler.getInstance().getSocialData();

        updateFansCount();
        updateMessageBadge();
        updateSocialCounts();

        refreshLoginViews();

        recommendView = (TextView) contentView
                .findViewById(R.id.relativeLayout_recomend);

        if (AppPrefs.isFeatureDisabled()) {
            // Two spaces are appended and the image span replaces the last one. For a label of
            // length 3 the string has length 5, and the span covers index 4 to 5, leaving one
            // space before the icon.
            final String str = getString( R.string.app_recomment) + "  ";
            final SpannableString spannableString = new SpannableString(str);

            final Drawable vNew = getResources().getDrawable(R.drawable.icon_v_new);
            vNew.setBounds(0, 0, vNew.getIntrinsicWidth(), vNew.getIntrinsicHeight());

            final ImageSpan imgSpan = new ImageSpan(vNew, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imgSpan, str.length() - 1, str.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            recommendView.setText(spannableString);
        }

        // recommendView is bound just above, and isActive() is already true from canResume, so
        // this call takes effect.
        updateRecommendVisibility();

        carnivalLayout = contentView.findViewById(R.id.relativeLayout_carnival);
        carnivalNewIcon = (ImageView) contentView
                .findViewById(R.id.home_pro_textView_carnival_new);
        updateCarnivalVisibility();

        activitiesLayout = contentView.findViewById(R.id.relativeLayout_activities);
        activitiesTextView = (TextView) contentView
                .findViewById(R.id.home_pro_textView_activities_txt);
        updateActivitiesVisibility();

        contentView.findViewById(R.id.relativeLayout_feedback)
                .setOnClickListener(clickListener);

        contentView.findViewById(R.id.relative_Layout_setting).setOnClickListener(clickListener);
        
        nightSettingTextView = (TextView) contentView.findViewById(R.id.relative_Layout_night_setting_text);
        // Seeds the cache, so refreshState later changes the label only when the real mode differs
        // from this value.
        nightMode = PRISActivitySetting.isNightMode(activity);
        if (nightMode) {
            nightSettingTextView.setText(this
                    .getString(R.string.main_bt_night_setting));
        } else {
            nightSettingTextView.setText(this
                    .getString(R.string.main_bt_day_setting));
        }
        contentView.findViewById(R.id.relative_Layout_night_setting)
                .setOnClickListener(clickListener);

        versionView = (TextView) contentView.findViewById(R.id.version_tv);
        versionView.setText(""
                + ScreenUtils.getAppVersionName(activity));
        versionView.setOnClickListener(clickListener);
        
        // For a logged-in user, points are requested with PrisConfig.getServerBase() only when
        // PrisConfig.getServerAlternate() is empty.
        if (!ServiceFacade.getInstance().isGuest()) {

            String registedEmail = PrisConfig.getServerAlternate();
            String serverBase = PrisConfig.getServerBase();
            if (TextUtils.isEmpty(registedEmail)) {
                PrisTaskManager.getInstance().requestPoints(serverBase);
            }
        }
        
        // Applies activities info that onActivities cached in PrisApp before this view existed.
        AppActivitiesInfo info = PrisApp.getInstance().getActivitiesInfo();
        if (info != null) {
            updateActivitiesInfo(info);
        }
        
        // Consumes any stored ad now. notifyReady loads one later only while trumpetAd is still
        // null.
        trumpetAd = loadSelfTrumpetAd();
        if (trumpetAd != null) {
            updateTrumpetAd();
        }
    }

    private void updateVersionIcon() {
        // While a pending bundle exists, the version text gets a trailing new-version drawable
        // with 5 dp padding; otherwise all compound drawables are cleared. It runs from onResume.
        if (versionView != null) {
            if (MainGridActivity.hasPendingBundle) {
                Drawable newVersion = getResources().getDrawable(R.drawable.account_ic_new);
                versionView.setCompoundDrawablesWithIntrinsicBounds(null, null, newVersion, null);
                versionView.setCompoundDrawablePadding(BitmapUtils.dpToPx(activity, 5.0F));
            } else {
                versionView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    final void refreshLoginViews() {
        // The guest branch uses fansCountView, socialCountView and socialHotImage without null
        // checks, so it needs initViews to have run. The final call always passes the current user
        // info; null info leaves the profile, level and pendingPromptKey as they were.
        if (ServiceFacade.getInstance().isGuest()) {
            fansCountView.setVisibility(View.GONE);
            socialCountView.setVisibility(View.GONE);
            socialHotImage.setVisibility(View.GONE);
            showLoggedOut();
            if (myBookCountView != null) {
                myBookCountView.setVisibility(View.GONE);
            }
            if (myNoteCountView != null) {
                myNoteCountView.setVisibility(View.GONE);
            }
        } else {
            showLoggedIn();
        }
        onUserInfoUpdated(ServiceFacade.getInstance().getUserInfo());
    }
    
    private void checkPendingLevelPrompt() {
        
        // Nothing can be matched until a user id is known and updateLevelInfo has recorded a
        // non-zero master level.
        if (pendingPromptKey == null || userLevel == 0) {
            return;
        }

        MasterInfoPrefs prefs = MasterInfoPrefs.getInstance();
        // The stored prompt is shown only if its level equals the current one. For example, a
        // prompt stored at level 3 shows while the user is still at 3. Once the user is at 4 it is
        // not shown and its flag stays set. The flag is cleared only after a successful show.
        if (prefs.isNeed(pendingPromptKey)) {
            int savedLevel = prefs.getLevel(pendingPromptKey);
            if (savedLevel == userLevel) {
                String prompt = prefs.getPrompt(pendingPromptKey);
                String image = prefs.getImage(pendingPromptKey);
                if (!TextUtils.isEmpty(prompt)) {
                    AppLevelPromptInfo info = new AppLevelPromptInfo();
                    info.setDesc(prompt);
                    info.setMasterLevel(savedLevel);
                    info.setImage(image);

                    showLevelPrompt(info);
                    prefs.setNeed(pendingPromptKey, false);
                }
            }
        }
    }

    private void showLevelPrompt(AppLevelPromptInfo info) {

        // The popup anchors on contentView, so this requires initViews to have run.
        MasterPromptPopup mp = new MasterPromptPopup();
        mp.setInfo(info);
        mp.show(contentView);
    }

    private void onUserInfoUpdated(AppUserInfo user) {
        // A null user keeps the previous pendingPromptKey, and both updates below return early for
        // null.
        if (user != null) {
            pendingPromptKey = user.getUserId();
        }
        updateUserProfile(user);
        updateLevelInfo(user);
    }
    
    private void updateLevelInfo(AppUserInfo user) {
        // A null coinValueView means the views are not bound yet. Missing level or common info
        // also leaves every value view as it was.
        if (user == null || coinValueView == null) {
            return;
        }

        final AppUserLevelInfo level = user.getLevelInfo();
        if (level == null) {
            return;
        }

        final AppUserLevelInfo.Common common = level.getCommon();
        if (common == null) {
            return;
        }

        // Any value view hidden earlier is made visible again before its text is set.
        if (levelInfoView.getVisibility() == View.GONE) {
            levelInfoView.setVisibility(View.VISIBLE);
        }
        if (coinValueView.getVisibility() == View.GONE) {
            coinValueView.setVisibility(View.VISIBLE);
        }
        if (pointValueView.getVisibility() == View.GONE) {
            pointValueView.setVisibility(View.VISIBLE);
        }
        if (hongbaoValueView.getVisibility() == View.GONE) {
            hongbaoValueView.setVisibility(View.VISIBLE);
        }
        
        levelInfoView.setText(getString(R.string.self_account_lv, common.getLevel()));

        // Master levels 1 to 10 select levelIcons[level - 1]; for example, level 3 uses index 2.
        // Any other value hides the icon. A missing skin drawable leaves the icon untouched.
        userLevel = common.getMasterLevel();
        if (userLevel >= 1 && userLevel <= 10) {
            Drawable d = SkinManager.getInstance(activity).getSkinDrawable(levelIcons[userLevel - 1]);
            if (d != null) {
                masterIcon.setVisibility(View.VISIBLE);
                masterIcon.setImageDrawable(d);
            }
        } else {
            masterIcon.setVisibility(View.GONE);
        }
        
        // Each value first gets its formatted unit text. A count of zero is then overwritten with
        // the placeholder string that guests also see.
        coinValueView.setText(Html.fromHtml(
                getString(R.string.selffragment_profile_coin_value_unit, common.getCoinCount())));
        hongbaoValueView.setText(Html.fromHtml(
                getString(R.string.selffragment_profile_coin_value_unit, common.getHongbaoCount())));
        pointValueView.setText(Html.fromHtml(
                getString(R.string.selffragment_profile_point_value_unit, common.getPointCount())));
        
        if (common.getCoinCount() == 0) {
            coinValueView.setText(R.string.selffragment_profile_coin_value);
        }
        if (common.getHongbaoCount() == 0) {
            hongbaoValueView.setText(R.string.selffragment_profile_hongbao_value);
        }
        if (common.getPointCount() == 0) {
            pointValueView.setText(R.string.selffragment_profile_point_value);
        }
    }
    
    private void updateUserProfile(AppUserInfo mUser) {
        if (nickNameView == null || mUser == null) {
            return;
        }

        // The display name is PrisConfig.getServerAlternate() when that is non-empty. Otherwise it
        // is taken from PrisConfig.getServerBase(): the text before the first "@" when there is
        // one, or else the whole value.
        final String oldName = PrisConfig.getServerAlternate();
        final String serverBase = PrisConfig.getServerBase();
        
        final AppUserSocialInfo socialInfo = mUser.getSocialInfo();
        final boolean isVip = socialInfo != null ? socialInfo.isPrivileged() : false;
        
        String displayName = oldName;
        if (TextUtils.isEmpty(oldName) && !TextUtils.isEmpty(serverBase)) {
            int index = serverBase.indexOf("@");
            if (index >= 0) {
                displayName = serverBase.substring(0, index);
            } else {
                displayName = serverBase;
            }
        }
        
        setNickName(displayName, isVip);
        
        // The avatar URL is the profile slice sized to home_pro_icon_width. It is stored through
        // AccountStore.saveSetting only when it differs from PrisConfig.getServerBackup().
        String newAvatar = null;
        
        if (mUser != null) {
            AppUserProfileInfo info = mUser.getProfileInfo();
            if (info != null) {
                int size = activity.getResources().getDimensionPixelSize(R.dimen.home_pro_icon_width);
                newAvatar = info.getAvatarSlice(size);
            }
            
            if (newAvatar != null && !newAvatar.equals(PrisConfig.getServerBackup())) {
                AccountStore.saveSetting(newAvatar);
            }
        } else {
            newAvatar = PrisConfig.getServerBackup();
        }
        
        // An empty or null URL falls back to the default avatar drawable.
        if (!TextUtils.isEmpty(newAvatar)) {
            avatarView.setIconUrl(newAvatar);
        } else {
            avatarView.setImageDrawable(SkinManager.getInstance(activity).getSkinDrawable(
                    R.drawable.no_avatar));
        }
        
        myBookCountView.setText(mUser.getAllBooks());
        myNoteCountView.setText(mUser.getAllHighlights());
    }
    
    private void setNickName(String name, boolean isVip) {
        // A null name leaves the view untouched. For a VIP the badge bounds are set first, because
        // setCompoundDrawables draws only drawables that have bounds.
        if (name != null) {
            nickNameView.setText(name);
            
            if (!isVip) {
                nickNameView.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable d = SkinManager.getInstance(getActivity().getApplication())
                        .getSkinDrawable(R.drawable.account_social_vip);
                if (d != null) {
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    nickNameView.setCompoundDrawables(null, null, d, null);
                }
            }
        }
    }
    
    /**
     * Dispatches by view id. Entries gated for guests open login with a request code, and
     * onActivityResult uses that code to continue to the same destination after a successful
     * login.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profile_layout:
                    // Guests go straight to login. A logged-in user sets needPromptCheck, so the
                    // next refresh replays any stored prompt. The shelf tab opens when new
                    // followers exist, and the self page otherwise.
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startNeteaseLogin(activity);
                    } else {
                        needPromptCheck = true;
                        
                        final AppUserInfo userInfo = ServiceFacade.getInstance().getUserInfo();
                        final UserNotificationInfo unreadInfo = PullDataScheduler.getInstance()
                                .getSocialData();
                        if (unreadInfo != null && unreadInfo.getNewFollowerCount() > 0) {
                            UserHomePageActivity.startWithShelfTab(activity);
                        } else {
                            UserHomePageActivity.startSelfWithUserInfo(activity, userInfo);

                        }

                        EventTracker.trackPoint("", new String[] { });
                    }
                    
                    
                    EventTracker.trackSelfInfoClick();
                    EventTracker.trackPoint("", new String[] { });
                    EventTracker.trackPoint("", new String[] { });
                    
                    break;
                case R.id.relativelayout_self_trumpet_ad:
                    // The ad routes through CategoryRouter as a SubCenterCategory. On the first
                    // click for a given ad JSON, the dot is hidden, the JSON is recorded and a
                    // request with code 96 and data false is queued. This is the counterpart of
                    // the data-true request in updateTrumpetAd.
                    if (trumpetAd != null) {
                        EventTracker.trackAdClick();
                        
                        SubCenterCategory category = new SubCenterCategory(
                                trumpetAd.getText(), trumpetAd.getUrl(), trumpetAd.getAction(),
                                trumpetAd.getPId(), null);
                        category.setTemplate(trumpetAd.getTemplate());
                        category.setId(trumpetAd.getId());
                        CategoryRouter.handleCategoryClick(getActivity(), category);
                        
                        if (!AppPrefs.getLastClickSelfTrumpetAdContent()
                                .equals(trumpetAd.getJSONObject().toString())) {
                            trumpetAdDotView.setVisibility(View.GONE);
                            
                            AppPrefs.setLastClickSelfTrumpetAdContent(trumpetAd.getJSONObject().toString());
                            ResultHolder result = new ResultHolder();
                            result.data = false;
                            result.code = 96;
                            PrisTaskManager.getInstance().queueServiceRequest(result);
                        }
                    }
                    break;

                case R.id.relativeLayout_coin:
                    // Request code 101 here is matched in onActivityResult, which opens browser
                    // type 2 after login.
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(activity, 22, 101);
                    } else {
                        BrowserActivity.startForType(activity, 2, null);
                    }
                    EventTracker.trackBalanceClick();
                    EventTracker.trackPoint("", new String[] { });
                    break;

                case R.id.home_pro_textView_coin_recharge:
                    // Request code 105 pairs with browser type 1 in onActivityResult.
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(activity, 22, 105);
                    } else {
                        BrowserActivity.startForType(activity, 1, null);
                    }
                    EventTracker.trackRechargeClick();
                    EventTracker.trackPoint("", new String[] { });
                    break;

                case R.id.relativeLayout_hongbao:
                    // Both hongbao entries record the click time and user, so setHongbaoText keeps
                    // the hint hidden for this user for the rest of the day. The hint is hidden at
                    // once, whether or not the user is a guest.
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(activity, 25, 103);
                    } else {
                        BrowserActivity.startForType(activity, 35, null);
                    }
                    AppPrefs.setHongbaoInfoTime(System.currentTimeMillis());
                    AppPrefs.setHongbaoInfoName(userName);
                    hongbaoTextView.setVisibility(View.GONE);
                    hongbaoTopImage.setVisibility(View.GONE);
                    EventTracker.trackLuckyMoneyClick();
                    EventTracker.trackPoint("", new String[] { });
                    break;
                case R.id.home_pro_textView_hongbao_exchange:
                    EventTracker.trackLuckyMoneyExchangeClick();
                    EventTracker.trackPoint("", new String[] { });
                    // Request code 106 pairs with browser type 36 in onActivityResult.
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(activity, 32, 106);
                    } else {
                        BrowserActivity.startForType(activity, 36, null);
                    }
                    AppPrefs.setHongbaoInfoTime(System.currentTimeMillis());
                    AppPrefs.setHongbaoInfoName(userName);
                    hongbaoTextView.setVisibility(View.GONE);
                    hongbaoTopImage.setVisibility(View.GONE);
                    break;
                case R.id.relativeLayout_point:
                    // Points open without a login gate, unlike coins and hongbao.
                    BrowserActivity.startForType(activity, 7, null);
                    EventTracker.trackPointsClick();
                    EventTracker.trackPoint("", new String[] { });
                    break;

                case R.id.home_pro_textView_point_exchange:
                    BrowserActivity.startForType(activity, 7, null);
                    EventTracker.trackPointsExchangeClick();
                    EventTracker.trackPoint("", new String[] { });
                    break;

                // Both ids share one handler, which picks the message screen from the current
                // counts.
                case R.id.linearLayout_unread_message:
                case R.id.home_pro_textView_news_Layout:
                    openMessageCenter();
                    EventTracker.trackMessageClick();
                    EventTracker.trackPoint("", new String[] { });
                    break;
                case R.id.relativeLayout_reg:
                    Logger.debug("", "");
                    BrowserActivity.startForUrl(
                            activity,
                            PrisConfig.getQiandaoUrl(),
                            0,
                            34);
                    
                    // Only the first click marks reg as clicked, hides the "new" mark and, when
                    // social data exists, sends a mark-read request for it.
                    if (!AppPrefs.isSelfRegClicked()) {
                        AppPrefs.markSelfRegClicked();
                        regNewImage.setVisibility(View.GONE);
                        
                        final UserNotificationInfo socialInfo = PullDataScheduler.getInstance()
                                .getSocialData();
                        if (socialInfo != null) {
                            SocialTaskManager.markNotificationReadRequest(socialInfo);
                        }
                    }
                    
                    EventTracker.trackRegClick();
                    EventTracker.trackPoint("", new String[] { });
                    EventTracker.trackPoint("", new String[] { });
                    break;
                case R.id.relativeLayout_reader_favor:
                    PRISActivityReadTaste.start(activity, true, null);
                    EventTracker.trackReadingTasteClick();
                    EventTracker.trackPoint("", new String[] { });
                    EventTracker.trackPoint("", new String[] { });
                    break;

                case R.id.relativeLayout_social_center:
                    ReadCircleActivity.launch(activity);
                    EventTracker.trackReadingCircleClick();
                    EventTracker.trackPoint("", new String[] { });
                    break;

                case R.id.relativeLayout_my_book:
                    // Request code 102 pairs with MyAllBookActivity in onActivityResult.
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(activity, 24, 102);
                    } else {
                        MyAllBookActivity.start(activity, ServiceFacade
                                .getInstance().getDisplayName());
                    }
                    EventTracker.trackMyBooksClick();
                    EventTracker.trackPoint("", new String[] { });
                    EventTracker.trackPoint("", new String[] { });
                    break;
                case R.id.relativeLayout_my_note:
                    EventTracker.trackNotesClick();
                    EventTracker.trackPoint("", new String[] { });
                    EventTracker.trackPoint("", new String[] { });
                    // Request code 104 pairs with MyNoteActivity in onActivityResult. The tracking
                    // calls here run before the guest check.
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(activity, 26, 104);
                    } else {
                        MyNoteActivity.start(activity, 0);
                    }
                    break;

                case R.id.relativeLayout_reader_history:
                    ReaderHistoryActivity.launch(activity);
                    EventTracker.trackHistoryClick();
                    EventTracker.trackPoint("", new String[] { });
                    break;

                case R.id.relativeLayout_my_favorite:
                    FavoriteListActivity.start(activity);
                    EventTracker.trackRssFavoriteClick();
                    EventTracker.trackPoint("", new String[] { });
                    break;

                case R.id.relativeLayout_activities:
                    BrowserActivity.startForType(activity, 33, null);
                    EventTracker.trackHotActivityClick();
                    EventTracker.trackPoint("", new String[] { });
                    break;
                    
                case R.id.relativeLayout_carnival:
                    BrowserActivity.startForType(activity, 42, null);
                    EventTracker.trackSlotClick();
                    
                    // Mirrors the reg row: the first click records the carnival as clicked, hides
                    // its mark and marks the current social data read.
                    if (!AppPrefs.isBookCarnivalClicked()) {
                        AppPrefs.setBookCarnivalClicked(true);
                        carnivalNewIcon.setVisibility(View.GONE);
                        
                        final UserNotificationInfo socialInfo = PullDataScheduler.getInstance()
                                .getSocialData();
                        if (socialInfo != null) {
                            SocialTaskManager.markNotificationReadRequest(socialInfo);
                        }
                    }
                    break;

                case R.id.relativeLayout_recomend:
                    AppRecommendActivity.start(activity);
                    EventTracker.trackSelfAppRecommendClick();
                    break;
                case R.id.relativeLayout_feedback:
                    EventTracker.trackFeedbackClick();
                    EventTracker.trackPoint("", new String[] { });
                    EventTracker.trackPoint("", new String[] { });
                    
                    BrowserActivity.startForUrl(
                            activity,
                            UrlConstants.FEEDBACK_URL,
                            0,
                            53);
                    break;

                case R.id.relative_Layout_setting:
                    PRISActivitySetting.startSettings(activity);
                    EventTracker.trackSettingsClick();
                    EventTracker.trackPoint("", new String[] { });
                    EventTracker.trackPoint("", new String[] { });
                    break;

                case R.id.relative_Layout_night_setting:
                    EventTracker.trackLightNightClick();
                    // The real mode is read, the opposite mode is stored and applied, and the skin
                    // is re-applied to the window. For example, leaving night mode (old value
                    // true) sets the day_setting label, and the cache then flips to false.
                    nightMode = PRISActivitySetting.isNightMode(activity);
                    PRISActivitySetting.setNightMode(activity, !nightMode);
                    PRISActivitySetting.applyNightMode(activity, !nightMode);
                    SkinManager.getInstance(activity).applyForWindow(
                            activity.getWindow().getDecorView().getWindowToken());
                    // Rebinds the login views after the skin change.
                    refreshLoginViews();

                    if (nightMode) {
                        nightSettingTextView.setText(SelfFragment.this
                                .getString(R.string.main_bt_day_setting));
                    } else {
                        nightSettingTextView.setText(SelfFragment.this
                                .getString(R.string.main_bt_night_setting));
                    }
                    nightMode = !nightMode;
                    EventTracker.trackPoint("", new String[] { });
                    String str = "";
                    if (MainGridActivity.lastSelectedTab == 1) {
                        str = "";
                    } else if (MainGridActivity.lastSelectedTab == 2) {
                        str = "";
                    }
                    EventTracker.trackPoint("", new String[] { });
                    break;
                case R.id.version_tv:
                    // The update screen opens only when the pending flag is set and the bundle is
                    // non-null.
                    if (MainGridActivity.hasPendingBundle && MainGridActivity.pendingBundle != null) {
                        PRISActivityUpdate.start(activity, MainGridActivity.pendingBundle);
                    }
                    break;

            }
            
        }
    };

    final void updateRecommendVisibility() {
        // The click listener is attached only while the row is visible, and removed when it is
        // hidden. The method does nothing before the fragment is active and recommendView is
        // bound.
        if (isActive() && recommendView != null) {
            if (AppPrefs.isOtherVr()) {
                recommendView.setVisibility(View.VISIBLE);
                recommendView.setOnClickListener(clickListener);
            } else {
                recommendView.setVisibility(View.GONE);
                recommendView.setOnClickListener(null);
            }
        }
    }

    final void updateActivitiesVisibility() {
        // Same pattern as the recommend row, driven by AppPrefs.isOtherVc.
        if (isActive() && activitiesLayout != null) {
            if (AppPrefs.isOtherVc()) {
                activitiesLayout.setVisibility(View.VISIBLE);
                activitiesLayout.setOnClickListener(clickListener);
            } else {
                activitiesLayout.setVisibility(View.GONE);
                activitiesLayout.setOnClickListener(null);
            }
        }
    }

    private void updateCarnivalVisibility() {
        // No isActive guard: this is called only from initViews, after carnivalLayout and
        // carnivalNewIcon are bound. The "new" icon is only ever shown here, never hidden.
        if (AppPrefs.isBookCarnivalShow()) {
            carnivalLayout.setVisibility(View.VISIBLE);
            if (!AppPrefs.isBookCarnivalClicked()) {
                carnivalNewIcon.setVisibility(View.VISIBLE);
            }
            carnivalLayout.setOnClickListener(clickListener);
        } else {
            carnivalLayout.setVisibility(View.GONE);
            carnivalLayout.setOnClickListener(null);
        }
    }

    private void updateActivitiesInfo(AppActivitiesInfo info) {
        // Applies all four AppActivitiesInfo fields. Each setter does nothing while the fragment
        // is inactive.
        if (info != null) {
            setRegIconVisible(info.isRegIconShown());
            setRegText(info.getRegText());
            setActivitiesText(info.getActivitiesText());
            setHongbaoText(info.getHongbaoText());
        }
    }

    private void setRegIconVisible(boolean visible) {
        if (isActive()) {
            // The reg icon follows the flag directly: VISIBLE when true, GONE when false.
            regIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setRegText(String text) {
        if (isActive()) {
            // Null or empty text hides the reg label; otherwise it is set and shown.
            if (TextUtils.isEmpty(text)) {
                regTextView.setVisibility(View.GONE);
            } else {
                regTextView.setText(text);
                regTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setActivitiesText(String text) {
        if (isActive()) {
            // Null or empty text hides the activities label; otherwise it is shown with the new
            // text.
            if (TextUtils.isEmpty(text)) {
                activitiesTextView.setVisibility(View.GONE);
            } else {
                if (activitiesTextView.getVisibility() != View.VISIBLE) {
                    activitiesTextView.setVisibility(View.VISIBLE);
                }
                activitiesTextView.setText(text);
            }
        }
    }
    
    private void setHongbaoText(String text) {
        if (isActive()) {
            // With no text, the hint and its image are both hidden. With text, the text is always
            // updated, but visibility changes only under the rule below.
            if (TextUtils.isEmpty(text)) {
                hongbaoTextView.setVisibility(View.GONE);
                hongbaoTopImage.setVisibility(View.GONE);
            } else {
                hongbaoTextView.setText(text);
                long time = AppPrefs.getHongbaoInfoTime();
                // show the hint again for another user or on a new day
                if (!userName.equals(AppPrefs.getHongbaoInfoName()) 
                        || !DateTimeUtils.isSameDay(time, System.currentTimeMillis())) {
                    hongbaoTextView.setVisibility(View.VISIBLE);
                    hongbaoTopImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    final void updateTrumpetAd() {
        // Returns when there is no ad, the views are not bound, or the banner is already shown.
        // While the drawer is not in the closed idle state, it only starts the image loads, and
        // onDrawerStateChanged retries later.
        if (trumpetAd == null || trumpetAdLayout == null ||
                trumpetAdLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        
        if (!isDrawerIdle()) {
            loadTrumpetAdImages();
            return;
        }
        
        if (!isDrawerIdle()) {
            return;
        }
        
        // Default backgrounds are filled from resources when the ad asks for them, so only custom
        // images need loading.
        if (trumpetAd.isUseDefaultBgPic() && dayBgDrawable == null) {
            dayBgDrawable = getResources().getDrawable(R.drawable.self_trumpet_advertisement_bg);
        }
        if (trumpetAd.isUseDefaultNightBgPic() && nightBgDrawable == null) {
            nightBgDrawable = getResources().getDrawable(R.drawable.self_trumpet_advertisement_bg_black);
        }
        
        // With a background still missing, the loads start and the method returns. imageListener
        // calls back once both bitmaps have arrived.
        if (dayBgDrawable == null || nightBgDrawable == null) {
            loadTrumpetAdImages();
            return;
        }

        trumpetAdLayout.setVisibility(View.VISIBLE);
        
        trumpetAdTitleView.setText(trumpetAd.getText());
        
        // Refreshes the night-mode cache and picks the matching background. markFinished
        // re-applies the same choice later.
        nightMode = PRISActivitySetting.isNightMode(activity);
        if (nightMode) {
            trumpetAdLayout.setBackgroundDrawable(nightBgDrawable);
        } else {
            trumpetAdLayout.setBackgroundDrawable(dayBgDrawable);
        }
        
        // An ad whose JSON differs from the last clicked content shows the dot and queues a
        // request with code 96 and data true. A previously clicked ad hides the dot.
        if (!AppPrefs.getLastClickSelfTrumpetAdContent().equals(trumpetAd.getJSONObject().toString())) {
            trumpetAdDotView.setVisibility(View.VISIBLE);
            ResultHolder result = new ResultHolder();
            result.data = true;
            result.code = 96;
            PrisTaskManager.getInstance().queueServiceRequest(result);
        } else {
            trumpetAdDotView.setVisibility(View.GONE);
        }
        
        
    }
    
    private void loadTrumpetAdImages() {
        // Fills each missing background. A default resource is used when the ad asks for one;
        // otherwise the builder is cleared and the image at its URL is requested, with
        // imageListener receiving the result.
        if (trumpetAd == null) {
            return;
        }

        if (dayBgDrawable == null) {
            if (trumpetAd.isUseDefaultBgPic()) {
                dayBgDrawable = getResources().getDrawable(
                        R.drawable.self_trumpet_advertisement_bg);
            } else {
                dayBgUrlBuilder.delete(0, dayBgUrlBuilder.length());
                ImageLoader.getInstance().loadImageWithSize(dayBgUrlBuilder,
                        2, trumpetAd.getBgPicUrl(),
                        imageListener, -1, -1, 2);
            }
        }
        if (nightBgDrawable == null) {
            if (trumpetAd.isUseDefaultNightBgPic()) {
                nightBgDrawable = getResources().getDrawable(
                        R.drawable.self_trumpet_advertisement_bg_black);
            } else {
                nightBgUrlBuilder.delete(0, nightBgUrlBuilder.length());
                ImageLoader.getInstance().loadImageWithSize(nightBgUrlBuilder,
                        2, trumpetAd.getNightBgPicUrl(),
                        imageListener, -1, -1, 2);
            }
        }
        
        
    }
    
    final void updateMessageBadge() {
        // The badge follows a priority. Null counts hide everything. Any private messages or
        // comments show their sum. Otherwise, inform messages alone show the dot. For example, 15
        // private messages plus 8 comments gives 23, shown as "20+".
        if (isActive()) {
            if (messageCounts == null) {
                newsCountView.setVisibility(View.GONE);
                newsHotImage.setVisibility(View.GONE);
            } else if (messageCounts.privateMessageCount > 0
                    || messageCounts.commentCount > 0) {
                                
                int count = 0 + messageCounts.privateMessageCount + messageCounts.commentCount;
                final String cs = formatMessageCount(count);
                if (newsCountView.getVisibility() != View.VISIBLE) {
                    newsCountView.setVisibility(View.VISIBLE);
                }
                newsCountView.setText(cs);
                newsHotImage.setVisibility(View.GONE);
            } else if (messageCounts.informCount > 0) {
                newsCountView.setVisibility(View.GONE);
                newsHotImage.setVisibility(View.VISIBLE);
            } else {
                newsCountView.setVisibility(View.GONE);
                newsHotImage.setVisibility(View.GONE);
            }
        }
    }

    private String formatMessageCount(int count) {
        // Counts up to 20 are shown as they are; 21 and above become "20+".
        return count > 20 ? "20+" : "" + count;
    }

    final void openMessageCenter() {
        final String systemRid = "";
        if (!TextUtils.isEmpty(systemRid)) {
            NotificationHelper.cancelNotification(activity, 259);
            activity.startActivity(MessageActivity.createPushIntent(activity,
                    systemRid, 3));
        } else if (messageCounts != null && messageCounts.privateMessageCount > 0) {
            MessageActivity.startPrivateMessages(activity);
        } else if (messageCounts != null && messageCounts.commentCount > 0) {
            MessageActivity.startComments(activity);
        } else if (messageCounts != null && messageCounts.informCount > 1) {
            MessageActivity.startInform(activity);
        } else if (messageCounts != null && messageCounts.informCount == 1) {
            NotificationHelper.cancelNotification(activity, 259);
            MessageActivity.startSingleMessage(activity);
        } else {
            MessageActivity.start(activity);
        }
    }

    // 新增关注数
    final void updateFansCount() {
        // The final visibility depends only on the new-follower count: visible when it is
        // positive, hidden otherwise. Nothing changes while socialCounts or the view is null.
        if (socialCounts != null && fansCountView != null) {
            if (ServiceFacade.getInstance().isGuest()) {
                fansCountView.setVisibility(View.GONE);
            }
            if (socialCounts.getNewFollowerCount() > 0) {
                fansCountView.setVisibility(View.VISIBLE);
            } else {
                fansCountView.setVisibility(View.GONE);
            }
        }
    }

    private void updateSocialCount(int updateCount, int socialCount) {
        // Requires both views. A positive socialCount is shown as a number and wins over the dot.
        // Otherwise, a positive updateCount shows the dot. For example, (5, 0) shows the dot,
        // while (5, 2) shows "2".
        if (socialCountView == null || socialHotImage == null) {
            return;
        }
        if (ServiceFacade.getInstance().isGuest()) {
            socialCountView.setVisibility(View.GONE);
            socialHotImage.setVisibility(View.GONE);
        }
        if (socialCount > 0) {
            socialCountView.setText(String.valueOf(socialCount));
            socialCountView.setVisibility(View.VISIBLE);
            socialHotImage.setVisibility(View.GONE);
        } else if (updateCount > 0) {
            socialCountView.setVisibility(View.GONE);
            socialHotImage.setVisibility(View.VISIBLE);
        } else {
            socialCountView.setVisibility(View.GONE);
            socialHotImage.setVisibility(View.GONE);
        }
    }

    final void updateSocialCounts() {
        // Maps the action count to the dot argument and the new-friend-joined count to the number
        // argument.
        if (socialCounts != null) {
            int actionCount = socialCounts.getActionCount();
            int newFriendJoinedCount = socialCounts.getNewFriendJoinedCount();
            
            updateSocialCount(actionCount, newFriendJoinedCount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Completes the action the user tapped before logging in. Each request code matches a
        // startForResult call in clickListener. Results other than RESULT_OK are ignored.
        if (requestCode == 101
                && resultCode == Activity.RESULT_OK) {
            BrowserActivity.startForType(activity, 2, null);
        } else if (requestCode == 105
                && resultCode == Activity.RESULT_OK) {
            BrowserActivity.startForType(activity, 1, null);
        } else if (requestCode == 102
                && resultCode == Activity.RESULT_OK) {
            MyAllBookActivity.start(activity, ServiceFacade
                    .getInstance().getDisplayName());
        } else if (requestCode == 103
                && resultCode == Activity.RESULT_OK) {
            BrowserActivity.startForType(activity, 35, null);
        } else if (requestCode == 106
                && resultCode == Activity.RESULT_OK) {
            BrowserActivity.startForType(activity, 36, null);
        } else if (requestCode == 104
                && resultCode == Activity.RESULT_OK) {
            MyNoteActivity.start(activity, 0);
        }
    }

    final SelfTrumpetADInfo loadSelfTrumpetAd() {
        // The content is cleared before it is parsed, so each stored ad is read only once, and
        // malformed JSON is dropped instead of being retried. Returns null for empty content or a
        // parse failure.
        String content = AppPrefs.getSelfTrumpetAdContent();
        if (!TextUtils.isEmpty(content)) {
            try {
                AppPrefs.setSelfTrumpetAdContent("");
                JSONObject object = new JSONObject(content);
                return new SelfTrumpetADInfo(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // After the base class reports finished, the skin is refreshed and the avatar redrawn.
        if (this.mFinished) {
            refreshSkin();
            
            if (avatarView != null) {
                avatarView.invalidate();
            }
        }
        // For a logged-in user whose name still matches the views, a fresh profile request is sent
        // for the display name.
        final String userName = ServiceFacade.getInstance().getUserName();
        if (!ServiceFacade.getInstance().isGuest() && userName.equals(this.userName)) {
            SocialTaskManager.getUserProfileRequest(
                    ServiceFacade.getInstance().getDisplayName());
        }
        
        // Counts an ad impression when the drawer is open and idle, then refreshes the version
        // icon and the whole page state.
        if (isDrawerOpenIdle()) {
            reportTrumpetAdShown(); 
        }
        updateVersionIcon();
        refreshState();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Only the flag changes here. Showing and reporting the ad wait for onDrawerStateChanged
        // to deliver state 0.
        drawerOpened = true;
        
        EventTracker.trackPoint("", new String[] { });
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerOpened = false;
        EventTracker.trackPoint("", new String[] { });
    }

    @Override
    public void onDrawerStateChanged(int state) {
        // After every state change, a closed drawer at state 0 retries showing the deferred ad,
        // and an open drawer at state 0 reports an impression.
        drawerState = state;
        if (isDrawerIdle()) {
            updateTrumpetAd();
        }
        if (isDrawerOpenIdle()) {
            reportTrumpetAdShown();
        }
    }
    
    private boolean isDrawerIdle() {
        return !drawerOpened && drawerState == 0;
    }
    
    private boolean isDrawerOpenIdle() {
        return drawerOpened && drawerState == 0;
    }
    
    private void reportTrumpetAdShown() {
        // An impression is counted only while the banner is actually visible.
        if (trumpetAdLayout != null && trumpetAdLayout.getVisibility() == View.VISIBLE) {
            EventTracker.trackAdShow();
        }
    }
    
    @Override
    public void markFinished() {
        super.markFinished();
        // Re-applies the ad background that matches the current night mode. trumpetAdLayout is
        // used without a null check, so this needs initViews to have run.
        if (trumpetAdLayout.getVisibility() == View.VISIBLE) {
            nightMode = PRISActivitySetting.isNightMode(activity);
            if (nightMode) {
                trumpetAdLayout.setBackgroundDrawable(nightBgDrawable);
            } else {
                trumpetAdLayout.setBackgroundDrawable(dayBgDrawable);
            }
        }
    }
}
