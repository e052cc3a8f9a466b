/*
 * Shows one user's social home page: a banner with profile and level, a three-tab bar (actions,
 * follows, fans) and a single pull-to-refresh list whose adapter is swapped per tab. Each tab
 * fetches pages from SocialTaskManager by cursor, and results return through socialListener, which
 * matches each callback against the latest request id for that tab before touching the adapters.
 * onCreate works out whose page this is from the intent extras, builds the views in a fixed order
 * and picks the starting tab. onResume then refreshes the profile, which drives the title, tab
 * counts and banner. Replies, comment and action deletion, and avatar upload run from the same
 * screen, with deletions tracked through pendingRequests.
 */
package com.netease.social.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PRISAccountModify;
import com.netease.pris.activity.PullDataScheduler;
import com.netease.pris.activity.dialog.ListDialog;
import com.netease.pris.activity.dialog.ListDialogListener;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.preference.MasterInfoPrefs;
import com.netease.pris.activity.view.FlingFrameLayout;
import com.netease.pris.activity.view.OnRightDirectionListener;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppLevelPromptInfo;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserActionRemarkInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.social.data.AppUserSocialInfo;
import com.netease.pris.social.data.AppUserSocialRelationInfo;
import com.netease.pris.social.data.BookUploadInfo;
import com.netease.pris.social.data.UserNotificationInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.social.activity.action.BookListAdapter;
import com.netease.social.activity.action.CommentClickInfo;
import com.netease.social.activity.action.RefreshHelper;
import com.netease.social.activity.action.SocialPromptView;
import com.netease.social.activity.action.UserBannerHolder;
import com.netease.social.activity.action.UserFollowAdapter;
import com.netease.social.activity.action.UserLabelHolder;
import com.netease.social.utils.SocialUtils;
import com.netease.social.widget.UserHomeBannerView;
import com.netease.social.widget.OnTabChangedListener;
import com.netease.social.widget.Refreshable;
import com.netease.social.widget.ScrollTabBar;
import com.netease.social.widget.SocialPullListView;
import com.netease.social.widget.OnSpanClickListener;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Activity for showing action list and user info by an user.
 */

@SuppressLint("ResourceAsColor")
public class UserHomePageActivity extends BaseActivity {
    /**
     * Decoded banner backgrounds keyed by drawable resource id, shared by every instance of this
     * activity so a new page can reuse the bitmap instead of decoding it again; emptied by
     * clearBannerCache.
     */
    private static WeakHashMap<Integer, Bitmap> bitmapCache =
            new WeakHashMap<Integer, Bitmap>();

    /**
     * Saved scroll state of the shared list for each tab, taken in saveListState when scrolling
     * stops and applied in restoreTabList when that tab's adapter is put back.
     */
    private Parcelable actionListState;
    private Parcelable followListState;
    private Parcelable fansListState;
    private FlingFrameLayout topLayout;
    /**
     * Created in initBanner and handed to UserBannerHolder; its messages 1 and 2 refresh the title
     * button, and onDestroy drops any pending messages.
     */
    private Handler uiHandler;
    /**
     * Background thread that decodes a picked avatar file and queues its upload; onDestroy
     * interrupts it.
     */
    private Thread uploadThread;
    private int listBgColor;
    private int actionListBgColor;
    private ImageView backButton;
    private View headerBottomLine;
    private TextView rightButton;                               //right button
    private View loadMoreView;
    /**
     * Bitmap decoded on uploadThread; avatarListener shows it on success and recycles it on
     * failure.
     */
    Bitmap avatarBitmap;

    /**
     * One adapter per tab; restoreTabList swaps them into the same listView.
     */
    BookListAdapter actionAdapter;
    UserFollowAdapter followAdapter;
    UserFollowAdapter fansAdapter;
    /**
     * Id of the most recent request of each kind; callbacks compare against these so a response to
     * an older request is ignored.
     */
    int userInfoRequestId;
    int actionRequestId;
    int followRequestId;
    int fansRequestId;
    int avatarRequestId;
    PopupWindow menuPopup;
    TextView titleText;
    RelativeLayout titleLayout;
    SocialPullListView listView;
    UserHomeBannerView bannerView;
    UserBannerHolder headerHelper;
    private UserLabelHolder profileHeaderView;
    ScrollTabBar tabBar;
    RefreshHelper refreshHelper;
    private SocialPromptView emptyTipHelper;

    private final int pageRequestBase = 100000;
    private final String emptyString = "";
    private final String TAB_ACTION_KEY = "tab_action";
    private final String TAB_FOLLOW_KEY = "tab_follow";
    private final String TAB_FANS_KEY = "tab_fans";

    /**
     * Key of the tab whose adapter is in listView; scroll, refresh, empty-tip and theme code all
     * branch on it.
     */
    String currentTab = TAB_ACTION_KEY;
    /**
     * Set by several socialListener callbacks; onResume uses it to decide whether the action
     * opened from this page must be fetched again.
     */
    boolean dataChanged;
    /**
     * True when the page belongs to the logged-in user; it enables editing, deletion, the fans
     * badge and the self variants of the empty tips.
     */
    boolean isSelf = true;
    /**
     * True while a next-page request for that tab is running; restoreTabList uses it to show or
     * hide the load-more footer when the tab is shown again.
     */
    boolean loadingMoreActions = false;
    boolean loadingMoreFollows = false;
    boolean loadingMoreFans = false;
    /**
     * Set to true when a next-page request is sent and back to false when its response or failure
     * arrives, so the scroll listener cannot send a second one for the same tab meanwhile.
     */
    boolean actionsEnded = false;
    boolean followsEnded = false;
    boolean fansEnded = false;
    private float titleAlpha = 0f;

    /**
     * Profile shown on the page; it may start from the intent and is replaced by each
     * onLevelPrompt response.
     */
    AppUserInfo userInfo = null;
    String userId = null;
    String userName = emptyString;
    /**
     * Ids of delete requests started on this page; the delete callbacks act only on ids they can
     * remove from here.
     */
    List<Integer> pendingRequests = new LinkedList<Integer>();

    /**
     * Paging cursors from the last page response of each tab; a null or empty cursor means the
     * scroll listener will not ask for another page.
     */
    String actionCursor = null;
    String followCursor = null;
    String fansCursor = null;

    /** Clears the cached banner backgrounds. */
    public static void clearBannerCache() {
        bitmapCache.clear();
    }

    /**
     * Opens the page for the given profile; whether it is the user's own page is decided in
     * onCreate by comparing ids.
     */
    public static void startWithUserInfo(Context context, AppUserInfo userInfo) {
        Intent intent = new Intent(context, UserHomePageActivity.class);
        intent.putExtra("com.netease.social.userhomepage.userinfo", userInfo);
        context.startActivity(intent);
    }

    /**
     * Opens the page for the given profile and marks it as the user's own through extra_is_self,
     * skipping the id comparison.
     */
    public static void startSelfWithUserInfo(Context context, AppUserInfo userInfo) {
        Intent intent = new Intent(context, UserHomePageActivity.class);
        intent.putExtra("com.netease.social.userhomepage.userinfo", userInfo);
        intent.putExtra("extra_is_self", true);
        context.startActivity(intent);
    }

    /**
     * Opens the page by user id alone; the title then starts from PrisConfig until the profile
     * response arrives.
     */
    public static void startWithUserId(Context context, String userId) {
        Intent intent = new Intent(context, UserHomePageActivity.class);
        intent.putExtra("com.netease.social.userhomepage.userid", userId);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, for example from a service or application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the page by user id so the caller receives onActivityResult when it closes.
     */
    public static void startForResult(Activity activity, String userId, int requestCode) {
        Intent intent = new Intent(activity, UserHomePageActivity.class);
        intent.putExtra("com.netease.social.userhomepage.userid", userId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Cancels notification 263, the same id onFollowersPage cancels, then opens the logged-in
     * user's page on the fans tab.
     */
    public static void startWithShelfTab(Context context) {
        NotificationHelper.cancelNotification(context, 263);
        context.startActivity(buildSelfIntent(context));
    }

    /**
     * Builds an intent for the logged-in user's page; extra_start_tab 3 maps to TAB_FANS_KEY in
     * onCreate.
     */
    public static Intent buildSelfIntent(Context context) {
        Intent intent = new Intent(context, UserHomePageActivity.class);
        intent.putExtra("extra_start_tab", 3);
        intent.putExtra("com.netease.social.userhomepage.userinfo", ServiceFacade.getInstance().getUserInfo());
        return intent;
    }

    /**
     * When SubscribeNavigator reports this as the only activity on its stack, the main screen is
     * opened first, so closing this page does not leave the app with nothing on screen.
     */
    @Override
    public void finish() {
        if (SubscribeNavigator.getActivityStackSize() == 1) {
            SubscribeNavigator.navigateToMain(this, UserHomePageActivity.class);
        }
        super.finish();
    }

    @Override
    public String getPageName() {
        return super.getPageName();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A profile extra takes precedence over a bare id extra; with neither, userId stays null
        // and the activity closes at once.
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("com.netease.social.userhomepage.userinfo")) {
            Parcelable p = extras.getParcelable("com.netease.social.userhomepage.userinfo");
            userInfo = (AppUserInfo) p;
            if (userInfo != null) {
                userId = userInfo.getUserId();
                userName = userInfo.getName();
            }
        } else if (extras.containsKey("com.netease.social.userhomepage.userid")) {
            userId = extras.getString("com.netease.social.userhomepage.userid");
            // With only an id, the title text comes from PrisConfig.getServerAlternate() until
            // onLevelPrompt sets the real name.
            userName = PrisConfig.getServerAlternate();
        }
        // Every later step dereferences userId, so nothing is built when it is missing.
        if (userId == null) {
            finish();
            return;
        }

        // An explicit extra_is_self wins; otherwise the id is compared with the logged-in account.
        if (extras.containsKey("extra_is_self")) {
            isSelf = extras.getBoolean("extra_is_self", true);
        } else {
            isSelf = isSelfUser(userId);
        }

        // The layout must be set before loadColors, initMenuAndTitle and init, because init looks
        // up top_layout and listview by id and setupHeader adds titleLayout to that root.
        setContentView(R.layout.social_user_home_layout);
        loadColors();
        initMenuAndTitle();

        // Builds the banner, tab bar, empty tip, list, reply bar and adapters, then registers the
        // response listeners; the tab code below needs all of these to exist.
        init();

        String startTab = null;
        // Values 1, 2 and 3 select the actions, follow and fans tabs; any other value leaves
        // startTab null, as if no extra were given.
        if (extras.containsKey("extra_start_tab")) {
            switch (extras.getInt("extra_start_tab", 1)) {
            case 1:
                startTab = TAB_ACTION_KEY;
                break;
            case 2:
                startTab = TAB_FOLLOW_KEY;
                break;
            case 3:
                startTab = TAB_FANS_KEY;
                break;
            }
        }
        // A push message forces the fans tab and replaces userInfo with the logged-in account's
        // profile; isSelf is left as already decided.
        UIPushMessage message = parsePushMessage(this.getIntent());

        if (message != null) {
            startTab = TAB_FANS_KEY;
            userInfo = ServiceFacade.getInstance().getUserInfo();
        }

        // Only the user's own page honours a start tab; another user's page always opens on
        // actions.
        if (isSelf) {
            if (startTab != null) {
                currentTab = startTab;
                // The tab bar highlight is moved by hand and switchTab is called directly so that
                // the list and request follow the chosen tab.
                tabBar.selectTabNotify(startTab, false, false);
                switchTab(startTab);
            } else {
                // Without a start tab, the actions list is requested unconditionally, even if the
                // adapter already has rows, and the unread check is sent; no tab event is tracked
                // on this path.
                restoreTabList(TAB_ACTION_KEY);
                requestActions(false);
                updateActionEmptyTip(true, true);
                loadSocialData();
            }
        } else {
            currentTab = TAB_ACTION_KEY;
            switchTab(TAB_ACTION_KEY);
        }
    }

    /**
     * Returns a UIPushMessage only when the key_message extra is a MiPushMessage with non-empty
     * content; otherwise null, which means no push drove this launch.
     */
    private UIPushMessage parsePushMessage(Intent intent) {
        Serializable s = intent.getSerializableExtra("key_message");
        if (s != null && s instanceof com.xiaomi.mipush.sdk.MiPushMessage) {
            com.xiaomi.mipush.sdk.MiPushMessage message = (com.xiaomi.mipush.sdk.MiPushMessage) s;
            if (message != null) {
                String pushId = message.getContent();
                if (!TextUtils.isEmpty(pushId)) {
                    return new UIPushMessage(pushId);
                }
            }
        }
        return null;
    }

    /**
     * Runs on every return to the page, so the profile, the action opened from here and the follow
     * list are refreshed after other screens change them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A user id of "0" never requests a profile; switchTab likewise only shows empty tips for
        // it.
        if (!userId.equals("0")) {
            requestUserInfo();
        }

        // The adapter remembers the action whose detail was opened; when a social callback set
        // dataChanged meanwhile, that action is fetched again and onAction puts the new copy into
        // the adapter when its user id matches.
        if (actionAdapter.getCurrentAction() != null) {
            if (dataChanged) {
                // load remark comment count
                SocialTaskManager.getSocialRequest(userId, actionAdapter.getCurrentAction().getId());
                dataChanged = false;
            }
            actionAdapter.clearCurrentAction();
        }

        // refresh follows
        if (isSelf) {
            // relationLoaded and unfollowedUsers belong to UserBannerHolder; onFriendsPage sets
            // relationLoaded back to false, so the follow list is fetched again only after the
            // holder marks it again.
            if (headerHelper.relationLoaded) {
                requestFollows(false);
            }

            // Users unfollowed elsewhere are taken out of the follow adapter at once, without
            // waiting for the reload.
            if (headerHelper.unfollowedUsers.size() > 0) {
                followAdapter.removeFollows(headerHelper.unfollowedUsers);
            }
        }

        // refresh banner view
        if (userInfo != null) {
            bindUserInfo(userInfo);
        }

        // Redraws only the adapter currently in the list; the others are redrawn when
        // restoreTabList swaps them in.
        if (currentTab.equalsIgnoreCase(TAB_ACTION_KEY)) {
            actionAdapter.notifyDataSetChanged();
        } else if (currentTab.equalsIgnoreCase(TAB_FOLLOW_KEY)) {
            followAdapter.notifyDataSetChanged();
        } else if (currentTab.equalsIgnoreCase(TAB_FANS_KEY)) {
            fansAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops handler messages, detaches both response listeners so late responses no longer reach
     * this page, releases helper views and interrupts a running avatar upload.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        unregisterListeners();
        if (headerHelper != null) {
            headerHelper.unregister();
        }
        if (refreshHelper != null) {
            refreshHelper.release();
        }

        if (bannerView != null) {
            bannerView.setBannerImageBackground(null);
        }

        // interrupt only sets the thread's interrupt flag; it does not stop a decode or a queued
        // upload that is already under way.
        if (uploadThread != null) {
            try {
                uploadThread.interrupt();
                uploadThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the shared empty-state view, hidden at first; setupHeader later places it over the
     * list.
     */
    private void initEmptyTipView() {
        emptyTipHelper = new SocialPromptView(this);
        emptyTipHelper.getView();
        emptyTipHelper.setVisibility(View.GONE);

    }

    /**
     * Builds the title bar and the more-menu popup; must run before init because setupHeader adds
     * titleLayout to the root frame.
     */
    private void initMenuAndTitle() {
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.social_more_pop_menu_list, null, false);
        TextView modifyComment = (TextView) view.findViewById(R.id.menu_modify);
        modifyComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = "";
                // For account types 1, 2, 3 and 5 the current social description is passed to the
                // remark editor; any other type opens it with an empty string.
                switch (userInfo.getAccountType()) {
                case 1:
                case 2:
                case 3:
                case 5:
                    AppUserSocialInfo socialInfo = userInfo.getSocialInfo();
                    if (socialInfo != null) {
                        desc = socialInfo.getUserDesc();
                    }
                    break;
                }
                ModifyRemarkNameActivity.start(UserHomePageActivity.this, userId, desc);
                menuPopup.dismiss();
            }
        });
        TextView goBack = (TextView) view.findViewById(R.id.menu_go_back);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainGridActivity.startMainGrid(UserHomePageActivity.this);
                menuPopup.dismiss();
            }
        });
        // The popup takes the same width dimension that showAddPopup uses to compute its offset.
        menuPopup = new PopupWindow(view);
        menuPopup.setWidth(getResources()
                .getDimensionPixelSize(R.dimen.home_social_add_item_width));
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background drawable lets the popup be dismissed by touches outside it,
        // together with setOutsideTouchable and setFocusable.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setFocusable(true);

        // Inflated without a parent; setupHeader adds it on top of the list in the root frame so
        // it overlays the banner.
        titleLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.user_title_menu, null, false);

        backButton = (ImageView)titleLayout.findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView)titleLayout.findViewById(R.id.user_title_name);
        titleText.setText(userName);
        titleText.setVisibility(View.VISIBLE);

        // The right button's text and click target depend on isSelf and the follow relation;
        // updateTitleButton sets them.
        rightButton = (TextView)titleLayout.findViewById(R.id.txt_right_btn);
        rightButton.setVisibility(View.VISIBLE);

        headerBottomLine = titleLayout.findViewById(R.id.header_bottom_line);

        updateTitleButton();
    }

    /**
     * Fades the title bar in as the banner scrolls under it, and asks for the next page of the
     * current tab when scrolling stops near the end of the list.
     */
    private final AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // once the list has scrolled past the banner, the title bar is fully shown
            if(firstVisibleItem >= 1){
                titleText.setVisibility(View.VISIBLE);
                updateTitleAlpha(1.0f);
            }else {

                // The banner's top becomes negative as it scrolls up; the fade covers the first
                // title-bar height of that movement.
                int top = bannerView.getTop();
                int titleHeight = titleLayout.getMeasuredHeight();
                if(titleHeight > 0){
                    // Example: with a 120 px title bar and the banner top at -60, alpha is 60 /
                    // 120 = 0.5; at -150 the bar is fully shown with its text.
                    if(Math.abs(top) <= titleHeight){
                        float alpha = 0.0f;
                        if(titleHeight > 0){
                            // While partly faded the name stays hidden, so it appears only once
                            // the bar is fully opaque.
                            alpha = (float)Math.abs(top)/(float)titleHeight;
                            updateTitleAlpha(alpha);
                            titleText.setVisibility(View.INVISIBLE);
                        }

                    }else {
                        titleText.setVisibility(View.VISIBLE);
                        updateTitleAlpha(1.0f);
                    }
                }
            }

        }

        // Work waits for SCROLL_STATE_IDLE so the list state is saved and a page request is made
        // once per stop, not on every scroll frame.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                saveListState();
                // The last visible position, plus one, is compared with the adapter row count;
                // once it reaches that count a next page is wanted.
                int lastVisibleIndex = view.getLastVisiblePosition();
                lastVisibleIndex++;
                if (currentTab.equalsIgnoreCase(TAB_ACTION_KEY)) {
                    // The ended flag stays true while a next-page request is running, so stopping
                    // the scroll again meanwhile sends no duplicate.
                    if (!actionsEnded) {
                        if (lastVisibleIndex >= actionAdapter.getCount()) {
                            // A null or empty cursor means the last response had no further page,
                            // so nothing is requested.
                            if (actionCursor != null && !TextUtils.isEmpty(actionCursor)) {
                                setLoadMoreVisible(true);
                                loadingMoreActions = true;
                                requestActions(true);
                            }
                        }
                    }
                } else if (currentTab.equalsIgnoreCase(TAB_FOLLOW_KEY)) {
                    if (!followsEnded) {
                        if (lastVisibleIndex >= followAdapter.getCount()) {
                            if (followCursor != null && !TextUtils.isEmpty(followCursor)) {
                                setLoadMoreVisible(true);
                                loadingMoreFollows = true;

                                requestFollows(true);
                            }
                        }
                    }
                } else if (currentTab.equalsIgnoreCase(TAB_FANS_KEY)) {
                    if (!fansEnded) {
                        if (lastVisibleIndex >= fansAdapter.getCount()) {
                            if (fansCursor != null && !TextUtils.isEmpty(fansCursor)) {
                                setLoadMoreVisible(true);
                                loadingMoreFans = true;
                                requestFans(true);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Stores the scroll state of the list under the current tab before it is swapped for another
     * tab's adapter.
     */
    final void saveListState() {
        if (currentTab.equalsIgnoreCase(TAB_ACTION_KEY)) {
            actionListState = listView.onSaveInstanceState();
        } else if (currentTab.equalsIgnoreCase(TAB_FOLLOW_KEY)) {
            followListState = listView.onSaveInstanceState();
        } else if (currentTab.equalsIgnoreCase(TAB_FANS_KEY)) {
            fansListState = listView.onSaveInstanceState();
        }
    }

    /**
     * Any touch on the list hides the reply bar; returning false leaves the touch to the list for
     * scrolling and clicks.
     */
    private final View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            setReplyBarVisible(false);
            return false;
        }
    };

    private final OnTabChangedListener tabChangeListener2 = new OnTabChangedListener(){
        @Override
        public void onTabChanged(ScrollTabBar view, String oldId,
                                 String newId) {
            if(!oldId.equalsIgnoreCase(newId)) {
                currentTab = newId;
                tabBar.selectTabNotify(newId, false, false);
                switchTab(newId);
            }else {
                // a repeated click on the fans tab reloads it
                if(newId.equals(TAB_FANS_KEY)){
                    switchTab(newId);
                }
            }
        }

    };

    /**
     * The listener set on the tab bar in initTabBar; a click on another tab updates currentTab
     * before switchTab, because switchTab and the empty-tip methods read it.
     */
    private final OnTabChangedListener tabChangeListener = new OnTabChangedListener(){
        @Override
        public void onTabChanged(ScrollTabBar view, String oldId,
                String newId) {


            if(!oldId.equalsIgnoreCase(newId)) {
                currentTab = newId;
                switchTab(newId);
            }else {
                // a repeated click on the fans tab reloads it
                if(newId.equals(TAB_FANS_KEY)){
                    // switchTab sends a new fans request only when the fans list is empty or new
                    // followers are counted; otherwise the click just hides the tip.
                    switchTab(newId);
                }
            }
        }

    };

    /**
     * A pull on the list re-requests the first page of the current tab; the response callbacks
     * call stopListLoading to end the refresh.
     */
    private final Refreshable pullRefreshListener = new Refreshable() {

        @Override
        public void onRefresh() {
            if (currentTab.equalsIgnoreCase(TAB_ACTION_KEY)) {
                requestActions(false);
            } else if (currentTab.equalsIgnoreCase(TAB_FOLLOW_KEY)) {
                requestFollows(false);
            } else if (currentTab.equalsIgnoreCase(TAB_FANS_KEY)) {
                requestFans(false);
            }
        }
    };

    /**
     * Opens the main grid screen from the title button shown when the viewer does not follow this
     * user.
     */
    private final View.OnClickListener findFriendsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainGridActivity.startMainGrid(UserHomePageActivity.this);
        }
    };

    private final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAddPopup();
        }
    };

    /**
     * Opens the account editor with the current profile; only attached to the title button on the
     * user's own page.
     */
    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PRISAccountModify.start(UserHomePageActivity.this, userInfo.getProfileInfo(), null);
            EventTracker.trackPoint("", new String[]{});
        }
    };

    private final View.OnClickListener findFriendsEmptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FindFriendsActivity.start((Context) UserHomePageActivity.this);
            EventTracker.trackPoint("",new String[]{});
        }
    };

    /**
     * Set as the empty-fans button action in updateFansEmptyTip; behaves like
     * findFriendsEmptyListener.
     */
    private final View.OnClickListener findFriendsFansListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FindFriendsActivity.start((Context) UserHomePageActivity.this);
            EventTracker.trackPoint("",new String[]{});

        };
    };


    /**
     * Opens the home page of the follow or fans row that was tapped; rows in the actions tab are
     * handled by listeners the adapter attaches.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
                AdapterView<?> parent, View view, int position, long id) {
            if (currentTab.equalsIgnoreCase(TAB_FOLLOW_KEY)) {
                EventTracker.trackPoint("",new String[]{});
                // The item is looked up by the id argument, cast to int, rather than by position,
                // which also counts the banner and tab bar header rows; rows that are not follow
                // entries are ignored.
                Object p = followAdapter.getItem((int)id);
                if (p instanceof AppUserFriendFollowInfo) {
                    AppUserFriendFollowInfo follow = (AppUserFriendFollowInfo) p;
                    startWithUserInfo(UserHomePageActivity.this, follow.toUserInfo());
                }
            } else if (currentTab.equalsIgnoreCase(TAB_FANS_KEY)) {
                EventTracker.trackPoint("",new String[]{});
                Object p = fansAdapter.getItem((int)id);
                if (p instanceof AppUserFriendFollowInfo) {
                    AppUserFriendFollowInfo fans = (AppUserFriendFollowInfo) p;
                    startWithUserInfo(UserHomePageActivity.this, fans.toUserInfo());
                }
            }
        }
    };

    /**
     * On the user's own page a long press on an action asks to delete it; elsewhere, or on views
     * not tagged with an action, it returns false and the press is not consumed.
     */
    private final View.OnLongClickListener actionLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!isSelf) {
                return false;
            }

            boolean handled = false;
            Object o = v.getTag();
            if (o instanceof AppActionInfo) {
                AppActionInfo action = (AppActionInfo) o;
                confirmDeleteAction(action);
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Tapping a remark by another user opens that user's page; tapping one's own remark opens a
     * menu chosen by action type, 0 for praise and 1 for retweet, and other types do nothing.
     */
    private final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            if (o instanceof AppUserActionRemarkInfo) {
                AppUserActionRemarkInfo info = (AppUserActionRemarkInfo) o;
                if (!isSelfUser(info.getUserId())) {
                    startWithUserInfo(UserHomePageActivity.this, info.toUserInfo());
                    return;
                }

                int type = info.getActionType();
                switch (type) {
                case 0:
                    showPraiseMenu(info);
                    break;
                case 1:
                    showRetweetMenu(info);
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Opens the page of a user named in a span, unless the click follows a long press or names the
     * logged-in user.
     */
    private final OnSpanClickListener userSpanListener = new OnSpanClickListener() {
        @Override
        public boolean onSpanClick(View view, String tag) {
            // A long press on a comment sets ignoreNextClick; the click that follows the same
            // gesture is dropped once here.
            if (ignoreNextClick) {
                ignoreNextClick = false;
                return false;
            }

            boolean handled = false;
            if (!TextUtils.isEmpty(tag)) {
                // tag format: name,userId,desc
                String format = ",";
                // Example: tag "Ann,42,likes tea" gives name "Ann", userId "42" and desc "likes
                // tea"; everything after the second comma, commas included, becomes desc.
                int index0 = tag.indexOf(format);
                String name = tag.substring(0, index0);
                int index1 = tag.indexOf(format, index0 + 1);
                String userId = tag.substring(index0 + 1, index1);
                String desc = tag.substring(index1 + 1);

                // Returning false for the user's own name leaves the click unconsumed instead of
                // opening a second copy of their page.
                if (isSelfUser(userId)) {
                    return false;
                }

                // The new page gets only name and description; its full profile is fetched by
                // requestUserInfo in that page's onResume.
                AppUserProfileInfo profile = new AppUserProfileInfo(desc, name, 0);
                AppUserInfo userInfo = new AppUserInfo(userId, profile);

                startWithUserInfo(UserHomePageActivity.this, userInfo);
                handled = true;
            }

            return handled;
        }
    };

    /**
     * Starts a reply to the tapped comment: guests are asked to log in, others get the reply bar
     * aimed at that comment.
     */
    private final OnSpanClickListener replyListener = new OnSpanClickListener() {
        @Override
        public boolean onSpanClick(View view, String tag) {
            if (ignoreNextClick) {
                ignoreNextClick = false;
                return false;
            }

            Object o = view.getTag();
            if (o instanceof CommentClickInfo) {
                // Replying requires an account, so guests see the login dialog and the reply bar
                // stays hidden.
                if (ServiceFacade.getInstance().isGuest()) {
                    showLoginDialog();
                } else {
                    final CommentClickInfo f = (CommentClickInfo) o;
                    refreshHelper.setReplyTarget(f);
                    String hint = getString(R.string.reply_somebody, f.comment.getName());
                    refreshHelper.setReplyHint(hint);
                    // The extra 2 matches the banner and tab bar header views that setupHeader
                    // adds in front of the adapter rows.
                    listView.setSelection(f.sourceType + 2);
                    setReplyBarVisible(true);
                }
            }

            // The span click is never consumed here, whichever branch ran.
            return false;
        }

    };

    // set by a long click so that the click following it is ignored
    boolean ignoreNextClick = false;
    /**
     * Shows the copy or delete menu for a comment; it first sets ignoreNextClick so the click that
     * ends the long press is dropped.
     */
    private final View.OnLongClickListener commentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ignoreNextClick = true;
            boolean handled = false;

            Object o = v.getTag();
            if (o != null && o instanceof CommentClickInfo) {
                final CommentClickInfo f = (CommentClickInfo) o;
                setReplyBarVisible(false);
                showCommentMenu(f);
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Receives SocialTaskManager responses for this page; registered in registerListeners and
     * removed in onDestroy.
     */
    private SocialResponseHandler socialListener = new SocialResponseHandler() {
        // This and the prompt callbacks below only set dataChanged; onResume then refetches the
        // action opened from this page.
        @Override
        public void onString(int requestId, String filePath) {
            dataChanged = true;
        }

        @Override
        public void onNotificationInfo(int requestId, UserNotificationInfo socialNotiInfo, boolean markedRead) {
            if (socialNotiInfo != null) {
                int newFollowerNum = socialNotiInfo.getNewFollowerCount();
                updateFansCount(newFollowerNum);
            }
        }

        @Override
        public void onRemarkPrompt(int requestId, AppUserActionRemarkInfo info,
                AppPromptInfo promptInfo) {
            dataChanged = true;
        }

        @Override
        public void onShared(int requestId, AppPromptInfo promptInfo) {
            dataChanged = true;
        }

        @Override
        public void onCommentPrompt(int requestId, AppUserCommentInfo info,
                AppPromptInfo app, boolean isLike) {
            dataChanged = true;
        }

        @Override
        public void onCommentOrRemarkDeleted(int requestId, String id1, int id2, String id3, int type) {
            // Integer.valueOf makes List.remove match the id by value rather than treat it as an
            // index; only a delete started here, and only its first callback, is handled.
            if (pendingRequests.remove(Integer.valueOf(requestId))) {
                AppActionInfo action = null;
                // Type 2 is a comment, as sent by deleteComment; types 1 and 0 are remarks, passed
                // through to removeRemark.
                switch (type) {
                case 2:
                    action = actionAdapter.removeComment(id1, id2, id3);
                    ToastUtils.showToast(UserHomePageActivity.this, R.string.delete_success);
                    break;
                case 1:
                    action = actionAdapter.removeRemark(id1, id2, id3, type);
                    ToastUtils.showToast(UserHomePageActivity.this, R.string.delete_success);
                    break;
                case 0:
                    action = actionAdapter.removeRemark(id1, id2, id3, type);
                    ToastUtils.showToast(UserHomePageActivity.this, R.string.delete_success);
                    break;
                }

                if (action != null) {
                    // refresh remark comment count
                    SocialTaskManager.getSocialRequest(userId, action.getId());
                }

                // On the user's own page the stored action count is lowered by one and the tab
                // label redrawn; updateActionCount shows a count that drops below zero as 0.
                if (userInfo != null && isSelfUser(userInfo.getUserId())) {
                    AppUserSocialInfo socialInfo = userInfo.getSocialInfo();
                    if (socialInfo != null) {
                        socialInfo.setActionCount(socialInfo.getActionCount() - 1);
                        updateActionCount(socialInfo);
                    }
                }
            }
        }

        @Override
        public void onCommentOrRemarkDeleteFailed(int requestId, String userId, int userIndex, String actionId,
                int actionIndex, int type, String value) {
            if (pendingRequests.remove(Integer.valueOf(requestId))) {
                switch (type) {
                case 2:
                case 1:
                case 0:
                    ToastUtils.showToast(UserHomePageActivity.this, R.string.delete_failed);
                    break;
                }
            }
        }

        @Override
        public void onActionDeleteFailed(int requestId, String id, int type, int errCode, String errMsg) {
            // Whole-action deletions started by deleteAction report back here and in
            // onActionDeleted; the action tab count is left unchanged on this path.
            if (pendingRequests.remove(Integer.valueOf(requestId))) {
                ToastUtils.showToast(UserHomePageActivity.this, R.string.delete_failed);
            }
        }

        @Override
        public void onActionDeleted(int requestId, String id, int type) {
            if (pendingRequests.remove(Integer.valueOf(requestId))) {
                actionAdapter.removeActionById(id);
                ToastUtils.showToast(UserHomePageActivity.this, R.string.delete_success);
            }
        }

        // user info
        @Override
        public void onLevelPrompt(int requestId, AppUserInfo resultUserInfo, AppLevelPromptInfo levelPromptInfo) {
            // Only the response to the latest profile request counts; it replaces userInfo and
            // updates title, title button, banner and tab counts in that order.
            if (requestId == userInfoRequestId) {
                stopListLoading();
                userInfo = resultUserInfo;
                userName = userInfo.getName();
                titleText.setText(userName);
                updateTitleButton();

                bindUserInfo(resultUserInfo);
                // change tail number on tab title
                if (resultUserInfo != null) {
                    updateTabCounts(resultUserInfo.getSocialInfo());

                    // Master level data is kept in MasterInfoPrefs only when the prompt has a
                    // non-empty description and a non-zero level.
                    if (levelPromptInfo != null && !TextUtils.isEmpty(levelPromptInfo.getDesc())
                            && levelPromptInfo.getMasterLevel() != 0) {
                        MasterInfoPrefs.getInstance().setNeed(resultUserInfo.getUserId(), true);
                        MasterInfoPrefs.getInstance().setLevel(resultUserInfo.getUserId(), levelPromptInfo.getMasterLevel());
                        MasterInfoPrefs.getInstance().setImage(resultUserInfo.getUserId(), levelPromptInfo.getImage());
                        MasterInfoPrefs.getInstance().setPrompt(resultUserInfo.getUserId(), levelPromptInfo.getDesc());
                    }
                }

                // The fans badge is taken from the last notification data held by
                // PullDataScheduler.
                UserNotificationInfo socialNotiInfo = PullDataScheduler.getInstance().getSocialData();
                if (socialNotiInfo != null) {
                    updateFansCount(socialNotiInfo.getNewFollowerCount());
                }
            }
        }

        @Override
        public void onLevelFailed(int requestId, int errCode, String errMsg) {
            if (requestId == userInfoRequestId) {

                stopListLoading();
                DialogHelper.showErrorWithMessage(UserHomePageActivity.this, errCode, errMsg);
            }
        }

        @Override
        public void onAction(int requestId, AppActionInfo result, String resultObject) {
            // Only an action reported for this page's user id is merged into the action adapter.
            if (resultObject != null && resultObject.equals(userId) && actionAdapter != null) {
                actionAdapter.updateAction(result);
            }
        }

        // Receives a page of actions for requestActions; the cursor is saved even when the result
        // is null, which sets what the next scroll request uses.
        @Override
        public void onRelations(int requestId, boolean isAppend, BookUploadInfo result,
                String cursor) {
            if (requestId == actionRequestId) {
                stopListLoading();
                actionCursor = cursor;
                loadingMoreActions = false;
                if (currentTab.equalsIgnoreCase(TAB_ACTION_KEY)) {
                    setLoadMoreVisible(false);
                }

                if (result != null) {
                    // An appended page is added after the existing rows and clears the ended flag
                    // so scrolling may ask again; a first page replaces the adapter's data.
                    if (isAppend) {
                        actionsEnded = false;
                        actionAdapter.appendActions(result.getActionList());
                    } else {
                        actionAdapter.setDataSource(result);
                    }
                }

                // Empty-tip updates go through methods that act only when the actions tab is
                // shown, so a late response does not cover another tab's list.
                if (actionAdapter.getCount() <= 0) {
                    updateActionEmptyTip(true, false);
                } else {
                    updateActionEmptyTip(false, false);
                }
            }
        }

        // A failed action request ends the refresh and footer, shows the error and, for an
        // appended page, clears the ended flag so a later scroll retries.
        @Override
        public void onUserActionsFailed(int requestId, boolean isAppend, int errCode, String errMsg) {
            if (requestId == actionRequestId) {

                stopListLoading();

                loadingMoreActions = false;
                if (currentTab.equalsIgnoreCase(TAB_ACTION_KEY)) {
                    setLoadMoreVisible(false);
                }

                DialogHelper.showErrorWithMessage(UserHomePageActivity.this, errCode, errMsg);
                if (actionAdapter.getCount() <= 0) {
                    updateActionEmptyTip(true, false);
                } else {
                    updateActionEmptyTip(false, false);
                }
                if (isAppend) {
                    actionsEnded = false;
                }
            }
        }

        // Receives a page of fans; loading it counts as having seen the new followers, so the
        // badge, the shared notification data and the stored push count are reset.
        @Override
        public void onFollowersPage(int requestId, boolean isAppend,
                List<AppUserFriendFollowInfo> result, String cursor) {
            if (requestId == fansRequestId) {

                stopListLoading();

                fansCursor = cursor;
                loadingMoreFans = false;
                if (currentTab.equalsIgnoreCase(TAB_FANS_KEY)) {
                    setLoadMoreVisible(false);
                }

                // the new followers have been seen, so clear their count
                updateFansCount(0);
                UserNotificationInfo socialNotiInfo = PullDataScheduler.getInstance()
                        .getSocialData();
                if (socialNotiInfo != null) {
                    socialNotiInfo.setNewFollowerCount(0);
                    SocialTaskManager.markNotificationReadRequest(socialNotiInfo);
                }
                AppPrefs.setFlwNewPushCount(0);
                // Cancels the same notification id that startWithShelfTab cancels.
                NotificationHelper.cancelNotification(UserHomePageActivity.this, 263);

                // As with actions, appending adds rows and re-enables paging; a first page
                // replaces the list.
                if (isAppend) {
                    fansEnded = false;
                    fansAdapter.appendFollows(result);
                } else {
                    fansAdapter.setFollowList(result);
                }

                if (fansAdapter.getCount() <= 0) {
                    updateFansEmptyTip(true, false);
                } else {
                    updateFansEmptyTip(false, false);
                }

            }
        }

        // A failed fans request leaves the list as it is, shows the error and re-enables paging
        // for an appended page.
        @Override
        public void onFollowersPageFailed(int requestId, boolean isAppend, int errCode, String errMsg) {
            if (requestId == fansRequestId) {

                stopListLoading();
                loadingMoreFans = false;
                if (currentTab.equalsIgnoreCase(TAB_FANS_KEY)) {
                    setLoadMoreVisible(false);
                }
                DialogHelper.showErrorWithMessage(UserHomePageActivity.this, errCode, errMsg);

                if (fansAdapter.getCount() <= 0) {
                    updateFansEmptyTip(true, false);
                } else {
                    updateFansEmptyTip(false, false);
                }

                if (isAppend) {
                    fansEnded = false;
                }
            }
        }

        // Receives a page of followed users; clearing relationLoaded stops onResume from fetching
        // the list again until the banner holder marks it.
        @Override
        public void onFriendsPage(int requestId, boolean isAppend,
                List<AppUserFriendFollowInfo> result, String cursor) {
            if (requestId == followRequestId) {

                stopListLoading();
                headerHelper.relationLoaded = false;
                followCursor = cursor;
                loadingMoreFollows = false;
                if (currentTab.equalsIgnoreCase(TAB_FOLLOW_KEY)) {
                    setLoadMoreVisible(false);
                }

                if (isAppend) {
                    followsEnded = false;
                    followAdapter.appendFollows(result);
                } else {
                    followAdapter.setFollowList(result);
                }

                if (followAdapter.getCount() <= 0) {
                    updateFollowEmptyTip(true, false);
                } else {
                    updateFollowEmptyTip(false, false);
                }
            }
        }

        // A failed follow request ends the loading states, shows the error and re-enables paging
        // for an appended page.
        @Override
        public void onFriendsPageFailed(int requestId, boolean isAppend, int errCode, String errMsg) {
            if (requestId == followRequestId) {

                stopListLoading();
                loadingMoreFollows = false;
                if (currentTab.equalsIgnoreCase(TAB_FOLLOW_KEY)) {
                    setLoadMoreVisible(false);
                }
                DialogHelper.showErrorWithMessage(UserHomePageActivity.this, errCode, errMsg);
                if (followAdapter.getCount() <= 0) {
                    updateFollowEmptyTip(true, false);
                } else {
                    updateFollowEmptyTip(false, false);
                }
                if (isAppend) {
                    followsEnded = false;
                }
            }
        }
    };

    /**
     * Own page gets the edit button; another user's page gets the more menu if the viewer follows
     * them, else a button that opens the main grid.
     */
    final void updateTitleButton() {
        if (isSelf) {
            rightButton.setText(getString(R.string.menu_edit_text));
            rightButton.setOnClickListener(editClickListener);
        } else {
            // Without a profile for another user the button keeps its current text and listener;
            // it is set again once onLevelPrompt or a uiHandler message arrives.
            if (userInfo != null) {
                AppUserSocialRelationInfo socialRelInfo = userInfo.getSocialRelInfo();

                if (socialRelInfo != null && socialRelInfo.isFollowing()) {
                    rightButton.setText(getString(R.string.social_menu_more));
                    rightButton.setOnClickListener(moreClickListener);
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setText(getString(R.string.homepage));
                    rightButton.setOnClickListener(findFriendsClickListener);
                    rightButton.setVisibility(View.VISIBLE);
                }
            }
        }

    }


    /**
     * Builds the tab bar with zero counts; updateTabCounts replaces them once the profile arrives.
     */
    private void initTabBar() {
        getText(R.string.homepage_account_info);
        String book = getString(R.string.homepage_action, 0);
        String action = getString(R.string.homepage_follow, 0);
        String fans = getString(R.string.homepage_fans, 0);

        tabBar = new ScrollTabBar(this);
        // The third argument is the count text; setTabText later replaces it by tab key.
        tabBar.addTab(book, TAB_ACTION_KEY, "0");
        tabBar.addTab(action, TAB_FOLLOW_KEY, "0");
        tabBar.addTab(fans, TAB_FANS_KEY, "0");
        tabBar.setOnTabChangedListener(tabChangeListener);

        // select actions tab initially
        tabBar.selectTabNotify(TAB_ACTION_KEY, false, false);
    }

    /**
     * Creates the banner with its cached background, the uiHandler, the user banner holder and the
     * profile label; setupHeader later needs all of them.
     */
    private void initBanner() {
        bannerView = new UserHomeBannerView(this);
        int[] backgroundsIds = {R.drawable.social_banner_bg_default};

        // A cached bitmap is reused unless it is missing or was recycled.
        Bitmap bitmap = bitmapCache.get(backgroundsIds[0]);
        if (bitmap == null || bitmap.isRecycled()) {
            int sampleSize = 1;

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(this.getResources(), backgroundsIds[0], options);
            // The first decode reads only the size. Example: a 1440 px wide image on a 720 px
            // screen gives sample size 2; a 600 px image gives 0, raised to 1 below.
            sampleSize = options.outWidth / ScreenUtils.getScreenWidth(this);
            options.inJustDecodeBounds = false;
            options.inSampleSize = (sampleSize < 1) ? 1 : sampleSize;

            // on OutOfMemoryError retry once with a doubled sample size
            int retry = 2;
            // At most two decodes: on OutOfMemoryError the sample size doubles for the second try.
            // If both fail, bitmap stays null, that null is cached and the banner gets no
            // background; the null check above makes the next instance decode again.
            while (retry > 0) {
                try {
                    bitmap = BitmapFactory.decodeResource(this.getResources(), backgroundsIds[0],
                            options);
                    break;
                } catch (OutOfMemoryError e) {
                    options.inSampleSize *= 2;
                }
                retry--;
            }

            bitmapCache.put(backgroundsIds[0], bitmap);
        }
        bannerView.setBannerImageBackground(bitmapCache.get(backgroundsIds[0]));

        // The banner holder posts messages 1 and 2 to this handler; both redraw the title button,
        // for example after the follow relation changes.
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                case 2:
                    updateTitleButton();
                    break;
                }
            }

        };

        // The last argument is true when the user id is "0".
        headerHelper = new UserBannerHolder(this, uiHandler, isSelf, userId.equals("0"));
        headerHelper.getView();
        headerHelper.register();

        profileHeaderView = new UserLabelHolder(this);
        profileHeaderView.getView();

    }

    /**
     * Creates the reply bar; it posts message 1 with the new comment and the source in arg2, and
     * the comment is added to the action adapter.
     */
    private void initRefreshHelper() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1 && msg.obj instanceof AppUserCommentInfo) {
                    final AppUserCommentInfo comment = (AppUserCommentInfo) msg.obj;
                    int source = msg.arg2;
                    actionAdapter.addComment(source, comment);
                }
            }
        };
        refreshHelper = new RefreshHelper(this, handler);

        refreshHelper.getView();
    }

    /**
     * The order matters: setupHeader uses the banner, tab bar, empty tip, list and reply bar
     * created just before it, and the listeners are registered only after the adapters they update
     * exist.
     */
    private void init() {
        initBanner();
        initTabBar();
        initEmptyTipView();
        initListView();
        initRefreshHelper();
        setupHeader();
        hideHeader();
        initAdapters();
        registerListeners();

    }

    /**
     * The badge appears only on the user's own page with a positive count; zero or any other page
     * hides it.
     */
    private void updateFansCount(int num) {
        if (isSelf && num > 0) {
            tabBar.setBadge("tab_fans", SocialUtils.formatCount(num), true);
        } else {
            tabBar.setBadgeVisible("tab_fans", false);
        }
    }

    /**
     * Registering both listeners here pairs with unregisterListeners in onDestroy.
     */
    private void registerListeners() {
        SocialTaskManager.getInstance().registerObserver(socialListener);
        PrisTaskManager.getInstance().addListener(avatarListener);
    }

    private void unregisterListeners() {
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        // The listener fields are cleared after removal, so they are no longer usable on this
        // instance.
        socialListener = null;

        PrisTaskManager.getInstance().removeListener(avatarListener);
        avatarListener = null;
    }

    /**
     * Without a network a toast warns the user, but the request is still sent.
     */
    private void requestUserInfo() {
        if (!DeviceUtils.isConnected(this)) {
            Toast.makeText(this, R.string.social_no_network_tip, Toast.LENGTH_SHORT).show();
        }

        // For the logged-in user the profile is requested with a null id rather than their own id.
        if (isSelfUser(userId)) {
            userInfoRequestId = SocialTaskManager.getUserProfileRequest((String) null);
        } else {
            userInfoRequestId = SocialTaskManager.getUserProfileRequest(userId);
        }
    }

    /**
     * A next-page request uses the saved cursor and sets actionsEnded until the response arrives;
     * a first-page request does neither.
     */
    private void requestActions(boolean append) {
        if (append) {
            actionsEnded = true;
            actionRequestId = SocialTaskManager.getMoreUserActionsRequest(userId, actionCursor);
        } else {
            actionRequestId = SocialTaskManager.getUserActionsRequest(userId);
        }
    }

    /**
     * Next pages of follows are fetched by cursor alone; the first page is fetched by user id.
     */
    private void requestFollows(boolean append) {
        if (append) {
            followsEnded = true;
            followRequestId = SocialTaskManager.getMoreFriendsRequest(followCursor);
        } else {
            followRequestId = SocialTaskManager.getFriendsRequest(userId);
        }
    }

    /**
     * Both fans requests take the user id; the next-page request adds the cursor and sets
     * fansEnded.
     */
    final void requestFans(boolean append) {
        if (append) {
            fansEnded = true;
            fansRequestId = SocialTaskManager.getFollowersRequest(userId, fansCursor);
        } else {
            fansRequestId = SocialTaskManager.getFollowersRequest(userId);
        }
    }

    /**
     * Asks for unread social notifications; its result reaches onNotificationInfo and updates the
     * fans badge.
     */
    private void loadSocialData() {
        SocialTaskManager.checkUnreadRequest();
    }

    /**
     * Ends the pull-to-refresh indicator; each page and profile callback calls it, success or
     * failure.
     */
    final void stopListLoading() {
        listView.stopRefreshing();
    }

    /**
     * Stacks the user banner holder and profile label into the banner, adds the banner and tab bar
     * as list headers, then overlays the empty tip, title bar and reply bar on the root frame.
     */
    private void setupHeader() {

        // The banner is added before the tab bar, so they become list positions 0 and 1, which the
        // +2 in replyListener relies on.
        bannerView.addBannerView(headerHelper.getView());
        bannerView.addBannerView(profileHeaderView.getView());

        listView.addHeaderView(bannerView);
        listView.addHeaderView(tabBar);

        topLayout.setContainerView(bannerView);

        FrameLayout rootlayout = (FrameLayout)findViewById(R.id.top_layout);
        FrameLayout.LayoutParams emptyLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The empty tip sits 50 dp below the top of the root frame, centred.
        emptyLayoutParams.topMargin = BitmapUtils.dpToPx(this, 50.0F);
        rootlayout.addView(emptyTipHelper.getView(), emptyLayoutParams);

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootlayout.addView(titleLayout, titleLayoutParams);

        FrameLayout.LayoutParams refshLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootlayout.addView(refreshHelper.getView(), refshLayoutParams);

        // The reply bar starts hidden; replyListener shows it.
        setReplyBarVisible(false);
    }

    /**
     * The given id is compared with ServiceFacade's getDisplayName value, not with a separate user
     * id.
     */
    private boolean isSelfUser(String userId) {
        return userId.equals(ServiceFacade.getInstance().getDisplayName());
    }

    /**
     * The author of a comment may copy or delete it; anyone else may only copy it.
     */
    private void showCommentMenu(final CommentClickInfo f) {
        if (isSelfUser(f.comment.getUserId())) {
            ListDialog.showWithItems(this, R.string.menu_title_action,
                    R.array.menu_action_comment, new ListDialogListener() {
                        @Override
                        public void onItemSelected(int index) {
                            switch (index) {
                            case 0:
                                if (f != null) {
                                    copyToClipboard(f.comment.getComment());
                                }
                                break;
                            case 1:
                                deleteComment(f);
                                break;
                            default:
                                break;
                            }
                        }
                    });
        } else {
            ListDialog.showWithItems(this, R.string.menu_title_action,
                    R.array.menu_action_comment_copy, new ListDialogListener() {
                        @Override
                        public void onItemSelected(int index) {
                            switch (index) {
                            case 0:
                                if (f != null) {
                                    copyToClipboard(f.comment.getComment());
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    });
        }
    }

    /**
     * Deletes the action only after the positive button; cancelling or dismissing does nothing.
     */
    private void confirmDeleteAction(final AppActionInfo action) {
        MessageDialog.showWithCallback(this, -1, R.string.menu_title_action,
                R.string.delete_action,
                R.string.common_positive_btn_text, R.string.common_negative_btn_text,
                new MessageDialogListener() {
                    @Override
                    public void onResult(int btnType, int which, boolean isChecked) {
                        if (btnType == DialogInterface.BUTTON_POSITIVE) {
                            deleteAction(action);
                        }
                    }
                });

    }

    /**
     * Shows the more menu under the right button, shifted left so its arrow lines up with the
     * button's centre.
     */
    final void showAddPopup() {
        int padding = getResources().getDimensionPixelSize(R.dimen.home_social_add_item_width);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.home_bookshelf_pop_bg_arrow, opts);
        int width = opts.outWidth / 2;
        getResources()
                .getDimensionPixelSize(R.dimen.home_social_add_arrow_right_margin);
        // Example: popup width 300, arrow image 40 wide (half is 20), button 100 wide (half is
        // 50): xOffset is 230 and the popup moves 230 px left of the button's left edge.
        int xOffset = padding - width - rightButton.getWidth() / 2;

        int yOffset = getResources().getDimensionPixelSize(
                R.dimen.home_book_add_arrow_top_margin);
        menuPopup.showAsDropDown(rightButton, -xOffset, yOffset);
    }

    /**
     * Copies the comment text to the clipboard and confirms with a toast.
     */
    private void copyToClipboard(String comment) {
        ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        c.setText(comment);
        Toast.makeText(this, R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the delete with type 2 and records its id, so onCommentOrRemarkDeleted handles it as a
     * comment.
     */
    private void deleteComment(CommentClickInfo f) {
        if (f != null) {
            int requestId = SocialTaskManager.deleteActionRequest(f.targetName, f.actionType,
                    f.comment.getActionId(), 2);
            pendingRequests.add(requestId);
        }
    }

    /**
     * Deletes a remark with its own action type, which picks the remark branch in
     * onCommentOrRemarkDeleted, and records the request id.
     */
    private void deleteRemark(AppUserActionRemarkInfo remark) {
        if (remark != null) {
            int requestId = SocialTaskManager
                    .deleteActionRequest(remark.getTitle(), remark.getActionInfoType(),
                            remark.getActionId(), remark.getActionType());
            pendingRequests.add(requestId);
        }
    }

    private void deleteRemarkAction(AppUserActionRemarkInfo remark) {
        if (remark != null) {
            int requestId = SocialTaskManager
                    .deleteActionRequest(remark.getTitle(), remark.getActionInfoType(),
                            remark.getActionId(), remark.getActionType());
            pendingRequests.add(requestId);
        }
    }

    /**
     * Deletes a whole action; the response arrives in onActionDeleted or onActionDeleteFailed and
     * is matched through pendingRequests.
     */
    private void deleteAction(AppActionInfo action) {
        if (action != null) {
            int requestId = SocialTaskManager.deleteActionRequest(action.getTitle(),
                    action.getActionInfoType());
            pendingRequests.add(requestId);
        }
    }

    /**
     * The own-user branch offers only deleting the retweet; for any other user it opens their page
     * by id.
     */
    private void showRetweetMenu(final AppUserActionRemarkInfo remark) {
        if (isSelfUser(remark.getUserId())) {
            ListDialog.showWithItems(this, R.string.menu_title_action,
                    R.array.menu_action_retweet, new ListDialogListener() {
                        @Override
                        public void onItemSelected(int index) {
                            switch (index) {
                            case 0:
                                deleteRemarkAction(remark);
                                break;
                            default:
                                break;
                            }
                        }
                    });
        } else {
            startWithUserId(UserHomePageActivity.this, remark.getUserId());
        }
    }

    /**
     * The own-user branch offers only deleting the praise; for any other user it opens their page
     * by id.
     */
    private void showPraiseMenu(final AppUserActionRemarkInfo remark) {
        if (isSelfUser(remark.getUserId())) {
            ListDialog.showWithItems(this, R.string.menu_title_action,
                    R.array.menu_action_praise, new ListDialogListener() {
                        @Override
                        public void onItemSelected(int index) {
                            switch (index) {
                            case 0:
                                deleteRemark(remark);
                                break;
                            default:
                                break;
                            }
                        }
                    });
        } else {
            startWithUserId(UserHomePageActivity.this, remark.getUserId());
        }
    }

    /**
     * Pushes the profile into the label view, the level into the banner and everything into the
     * banner holder; the level is clickable only on the user's own page.
     */
    private void bindUserInfo(AppUserInfo userInfo) {
        if (userInfo != null) {
            AppUserProfileInfo profileInfo = userInfo.getProfileInfo();
            if (profileInfo != null) {
                profileHeaderView.bind(profileInfo);
            }
            bannerView.bindUserLevel(userInfo.getLevelInfo());

            if (isSelfUser(userInfo.getUserId())) {
                bannerView.setLvClickEnable(true);
            } else {
                bannerView.setLvClickEnable(false);
            }
            headerHelper.bind(userInfo);
        }
    }

    /**
     * Writes the action, follow and fans totals onto the tabs; a negative count from the server or
     * from local decrements is shown as 0.
     */
    private void updateTabCounts(AppUserSocialInfo socialInfo) {
        if (socialInfo != null) {
            int num = socialInfo.getActionCount();
            if (num < 0) {
                num = 0;
            }
            tabBar.setTabText(TAB_ACTION_KEY, String.valueOf(num));
            num = socialInfo.getFriendCount();
            if (num < 0) {
                num = 0;
            }
            tabBar.setTabText(TAB_FOLLOW_KEY, String.valueOf(num));
            num = socialInfo.getFollowerCount();
            if (num < 0) {
                num = 0;
            }
            tabBar.setTabText(TAB_FANS_KEY, String.valueOf(num));
        }
    }

    /**
     * Redraws only the action count, after onCommentOrRemarkDeleted lowers it locally.
     */
    private void updateActionCount(AppUserSocialInfo socialInfo) {
        if (socialInfo != null) {
            int num = socialInfo.getActionCount();
            if (num < 0) {
                num = 0;
            }
            tabBar.setTabText(TAB_ACTION_KEY, String.valueOf(num));
        }
    }

    /**
     * Sets up the shared list; a fling to the right on the top frame closes the page.
     */
    private void initListView() {
        topLayout = (FlingFrameLayout) findViewById(R.id.top_layout);
        topLayout.setRightDirectionListener(new OnRightDirectionListener() {
            @Override
            public void onRightDirection() {
                finish();
            }
        });

        listView = (SocialPullListView)findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(listScrollListener);
        listView.setPullToRefreshListener(pullRefreshListener);
        listView.setOnTouchListener(listTouchListener);

        // Removes the cache colour hint, fading edge, dividers and selector highlight so the list
        // shows only the skin background colour.
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);
        listView.setBackgroundColor(listBgColor);
        listView.setSelector(R.drawable.social_empty_selector);

        // The load-more view sits inside a wrapper frame so its visibility can be toggled without
        // removing the footer from the list.
        FrameLayout bkFrameLayout = new FrameLayout(this);
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.social_action_list_load_more, null, false);
        bkFrameLayout.addView(loadMoreView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(bkFrameLayout);

        setLoadMoreVisible(false);

    }

    /**
     * Binds the action adapter's click, span and long-press listeners; both follow adapters share
     * the same find-friends listener for their empty rows.
     */
    private void initAdapters() {
        actionAdapter = new BookListAdapter(this, isSelf);
        actionAdapter.setUserId(userId);
        actionAdapter.setClickListener(actionClickListener);
        actionAdapter.setPressCallback(userSpanListener);
        actionAdapter.setReleaseCallback(replyListener);
        actionAdapter.setLongClickListener(commentLongClickListener);
        actionAdapter.setContentLongClickListener(actionLongClickListener);

        followAdapter = new UserFollowAdapter(this, isSelf);
        String emptyFollow = getString(R.string.empty_tip_follow);
        followAdapter.setKeyword(emptyFollow);
        followAdapter.setItemClickListener(findFriendsEmptyListener);
        // The fans adapter is built without the isSelf flag that the follow adapter receives.
        fansAdapter = new UserFollowAdapter(this);
        String emptyFans = getString(R.string.empty_tip_fans);
        fansAdapter.setKeyword(emptyFans);
        fansAdapter.setItemClickListener(findFriendsEmptyListener);

    }

    /**
     * Shows or hides the empty tip for the actions tab only; update false hides it, and
     * isExecuting chooses the loading text over the empty text.
     */
    private void updateActionEmptyTip(final boolean update, boolean isExecuting) {
        // Callbacks call this whatever tab is shown; this check stops a late actions response from
        // changing the tip over another tab.
        if(currentTab.equals(TAB_ACTION_KEY)){
            if (!update) {
                emptyTipHelper.setVisibility(View.GONE);
            } else {
                emptyTipHelper.setVisibility(View.VISIBLE);
                emptyTipHelper.setPromptButtonVisibility(View.GONE);
                if (isExecuting) {
                    emptyTipHelper.emptyImage.setVisibility(View.INVISIBLE);
                    emptyTipHelper.setPromptText(R.string.list_requesting_tip);
                    emptyTipHelper.setLoadingVisibility(View.VISIBLE);
                    emptyTipHelper.setPromptTextVisibility(View.VISIBLE);
                } else {
                    emptyTipHelper.emptyImage.setVisibility(View.INVISIBLE);
                    emptyTipHelper.setLoadingVisibility(View.GONE);
                    emptyTipHelper.setPromptTextVisibility(View.VISIBLE);
                    if (isSelf) {
                        emptyTipHelper.setPromptText(R.string.empty_tip_action);
                    }else {
                        emptyTipHelper.setPromptText(R.string.empty_tip_action_other);
                    }

                }
            }
        }
    }

    /**
     * Empty tip for the follow tab; on the user's own page the empty state also offers a
     * find-friends button.
     */
    private void updateFollowEmptyTip(final boolean update, boolean isExecuting) {
        if(currentTab.equals(TAB_FOLLOW_KEY)){
            if (!update) {
                emptyTipHelper.setVisibility(View.GONE);
            } else {
                emptyTipHelper.setVisibility(View.VISIBLE);

                if (isExecuting) {
                    emptyTipHelper.emptyImage.setVisibility(View.INVISIBLE);
                    emptyTipHelper.setPromptTextVisibility(View.VISIBLE);
                    emptyTipHelper.setPromptText(R.string.list_requesting_tip);
                    emptyTipHelper.setPromptButtonVisibility(View.GONE);
                    emptyTipHelper.setLoadingVisibility(View.VISIBLE);
                } else {
                    if (isSelf) {
                        emptyTipHelper.setPromptText(R.string.empty_tip_follow);
                        emptyTipHelper.setPromptButtonVisibility(View.VISIBLE);
                        emptyTipHelper.setPromptButtonText(R.string.empty_find_friend);
                        emptyTipHelper.setPromptButtonListener(findFriendsEmptyListener);
                    }else {
                        emptyTipHelper.setPromptText(R.string.empty_tip_follow_other);
                        emptyTipHelper.setPromptButtonVisibility(View.GONE);
                    }
                    emptyTipHelper.setPromptTextVisibility(View.VISIBLE);
                    emptyTipHelper.emptyImage.setVisibility(View.INVISIBLE);
                    emptyTipHelper.setLoadingVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Empty tip for the fans tab; on the user's own page the empty state offers a find-friends
     * button wired to findFriendsFansListener.
     */
    final void updateFansEmptyTip(final boolean update, boolean isExecuting) {
        if(currentTab.equals(TAB_FANS_KEY)){
            if (!update) {
                emptyTipHelper.setVisibility(View.GONE);
            } else {
                emptyTipHelper.setVisibility(View.VISIBLE);

                if (isExecuting) {
                    emptyTipHelper.emptyImage.setVisibility(View.INVISIBLE);
                    emptyTipHelper.setPromptText(R.string.list_requesting_tip);
                    emptyTipHelper.setPromptTextVisibility(View.VISIBLE);
                    emptyTipHelper.setPromptButtonVisibility(View.GONE);
                    emptyTipHelper.setLoadingVisibility(View.VISIBLE);
                } else {
                    if (isSelf) {
                        emptyTipHelper.setPromptText(R.string.empty_tip_fans);
                        emptyTipHelper.setPromptButtonVisibility(View.VISIBLE);
                        emptyTipHelper.setPromptButtonText(R.string.empty_find_friend);
                        emptyTipHelper.setPromptButtonListener(findFriendsFansListener);
                    }else {
                        emptyTipHelper.setPromptText(R.string.empty_tip_fans_other);
                        emptyTipHelper.setPromptButtonVisibility(View.GONE);
                    }
                    emptyTipHelper.setPromptTextVisibility(View.VISIBLE);
                    emptyTipHelper.emptyImage.setVisibility(View.INVISIBLE);
                    emptyTipHelper.setLoadingVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Shows or collapses the load-more footer; restoreTabList and the page callbacks keep it in
     * step with the current tab's flag.
     */
    private void setLoadMoreVisible(boolean visible) {
        if (visible) {
            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches icons and colours at exactly 1.0 and sets the title background alpha from the
     * percentage, so 0.5 gives 127 of 255.
     */
    private void updateTitleAlpha(float percentage) {

        // the title bar has two styles: fully shown, or transparent over the banner
        if(listView != null){
            if (percentage == 1.0f) {
                backButton.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(R.drawable.article_list_topbar_icon_back_roll));
                rightButton.setTextColor(SkinManager.getInstance(this).getSkinColor(R.color.user_title_right_btn));
            } else{
                backButton.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(R.drawable.account_trends_ic_return));
                rightButton.setTextColor(SkinManager.getInstance(this).getSkinColor(R.color.user_title_right_btn_alpha));
            }

        }

        //update title layout background alpha
        titleLayout.getBackground().setAlpha((int) (255 * percentage));
        headerBottomLine.getBackground().setAlpha((int) percentage * 255);

    }

    /**
     * Reads skin colours; onTriggered calls it again after a theme change.
     */
    private void loadColors() {
        SkinManager manager =  SkinManager.getInstance(this);
        listBgColor = manager.getSkinColor(R.color.list_bg);
        actionListBgColor = manager.getSkinColor(R.color.action_list_bg);
    }

    /**
     * After a theme change the tab bar and colours reload, and the list takes the actions
     * background only on the actions tab.
     */
    @Override
    public void onTriggered() {
        super.onTriggered();
        tabBar.refreshTheme();
        loadColors();
        if (currentTab.equals(TAB_ACTION_KEY)) {
            listView.setBackgroundColor(actionListBgColor);
        } else {
            listView.setBackgroundColor(listBgColor);
        }
    }

    /**
     * Asks a guest user to log in before replying.
     */
    public void showLoginDialog() {

        MessageDialog.showWithCheckBox(this, -1, R.string.main_shortcut_title,
                R.string.login_reply_message,
                R.string.login_at_once, R.string.login_at_later, true, new MessageDialogListener() {
                    @Override
                    public void onResult(int btnType, int which, boolean isChecked) {
                        if (btnType == DialogInterface.BUTTON_POSITIVE) {
                            // Opens the login screen only for the positive button.
                            LoginCollectionActivity.start(
                                    UserHomePageActivity.this,
                                    5);
                        }
                    }
                });
    }

    /**
     * Toggles both the reply helper's state and the visibility of its view.
     */
    private void setReplyBarVisible(boolean shown) {
        View view = refreshHelper.getView();
        if (shown) {
            refreshHelper.show();
            view.setVisibility(View.VISIBLE);
        } else {
            refreshHelper.hide();
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the tab's adapter into the shared list, restores its saved scroll position and shows
     * the footer if a next page for that tab is still loading.
     */
    private void restoreTabList(String tab) {
        if (tab.equalsIgnoreCase(TAB_ACTION_KEY)) {
            listView.setBackgroundColor(actionListBgColor);
            listView.setAdapter(actionAdapter);
            if (actionListState != null) {
                listView.onRestoreInstanceState(actionListState);
            }
            if (loadingMoreActions) {
                setLoadMoreVisible(true);
            } else {
                setLoadMoreVisible(false);
            }
        } else if (tab.equalsIgnoreCase(TAB_FOLLOW_KEY)) {
            listView.setBackgroundColor(listBgColor);
            listView.setAdapter(followAdapter);

            if (followListState != null) {
                listView.onRestoreInstanceState(followListState);
            }
            if (loadingMoreFollows) {
                setLoadMoreVisible(true);
            } else {
                setLoadMoreVisible(false);
            }
        } else if (tab.equalsIgnoreCase(TAB_FANS_KEY)) {
            listView.setBackgroundColor(listBgColor);
            listView.setAdapter(fansAdapter);

            if (fansListState != null) {
                listView.onRestoreInstanceState(fansListState);
            }
            if (loadingMoreFans) {
                setLoadMoreVisible(true);
            } else {
                setLoadMoreVisible(false);
            }
        }
    }

    /**
     * Tracks the tab event, shows the tab's list, then either shows the stored rows or starts a
     * first-page request with a loading tip.
     */
    private void switchTab(String tab) {

        switchTabEvents(tab);

        restoreTabList(tab);

        // For the user id "0" nothing is requested; each tab shows its empty state.
        if(userId.equals("0")){
            if (tab.equalsIgnoreCase(TAB_ACTION_KEY)) {
                updateActionEmptyTip(true, false);

            } else if (tab.equalsIgnoreCase(TAB_FOLLOW_KEY)) {

                updateFollowEmptyTip(true, false);

            } else if (tab.equalsIgnoreCase(TAB_FANS_KEY)) {

                updateFansEmptyTip(true, false);
            }
        }else {
            // Actions and follows are fetched only when their adapter is empty, so returning to a
            // loaded tab keeps its rows and scroll state.
            if (tab.equalsIgnoreCase(TAB_ACTION_KEY)) {
                if(actionAdapter.getCount() <= 0) {
                    requestActions(false);
                    updateActionEmptyTip(true, true);
                }else {
                    updateActionEmptyTip(false, false);
                }

            } else if (tab.equalsIgnoreCase(TAB_FOLLOW_KEY)) {
                if(followAdapter.getCount() <= 0) {
                    requestFollows(false);
                    updateFollowEmptyTip(true, true);
                }else {
                    updateFollowEmptyTip(false, false);
                }

            } else if (tab.equalsIgnoreCase(TAB_FANS_KEY)) {
                // Fans reload when the list is empty or PullDataScheduler counts new followers;
                // onFollowersPage then clears that count.
                UserNotificationInfo socialNotiInfo = PullDataScheduler.getInstance().getSocialData();
                int fansCount = 0;
                if(socialNotiInfo != null){
                    fansCount =  socialNotiInfo.getNewFollowerCount();
                }

                // reload the fans list when it is empty or there are new followers
                if(fansAdapter.getCount() > 0 && fansCount <= 0){
                    updateFansEmptyTip(false, false);
                }else {
                    requestFans(false);
                    updateFansEmptyTip(true, true);
                }
            }

        }

    }

    /**
     * Records a tracking event for the tab chosen; unknown keys record nothing.
     */
    private void switchTabEvents(String tab) {
        if(TAB_ACTION_KEY.equals(tab)){
            EventTracker.trackPoint("",new String[]{});
        }else if(TAB_FOLLOW_KEY.equals(tab)){
            EventTracker.trackPoint("",new String[]{});
        }else if(TAB_FANS_KEY.equals(tab)){
            EventTracker.trackPoint("",new String[]{});
        }
    }

    /**
     * Handles the avatar upload queued in onActivityResult, matched by avatarRequestId.
     */
    private ResultHandler avatarListener = new ResultHandler() {
        @Override
        public void notifyPrompt(int requestId, AppPromptInfo promptInfo) {
            // On success the decoded bitmap goes into the banner holder's avatar view, if decoding
            // produced one.
            if (requestId == avatarRequestId) {
                if (avatarBitmap != null) {
                    headerHelper.avatar.setImageBitmap(avatarBitmap);
                }
                ToastUtils.showToast(UserHomePageActivity.this, R.string.change_avatar_success);
            }
        }

        @Override
        public void notifyPromptError(int requestId, int code, String alphaL) {
            if (requestId == avatarRequestId) {
                // On failure the decoded bitmap is recycled and cleared, so the avatar view keeps
                // its old image.
                if (avatarBitmap != null) {
                    avatarBitmap.recycle();
                    avatarBitmap = null;
                }
                ToastUtils.showToast(UserHomePageActivity.this, R.string.change_avatar_faild);
            }
        }
    };

    /**
     * Only the default-avatar request code is handled; a cancelled result returns before the
     * extras are read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // The picked image comes back as a file path in the "data" extra; an empty path or a
        // missing file uploads nothing.
        if (requestCode == UserBannerHolder.defaultAvatarType) {
            Bundle bundle = data.getExtras();
            final String saveImage = bundle.getString("data");
            if (!TextUtils.isEmpty(saveImage)) {
                File file = new File(saveImage);
                if (file.exists()) {
                    // Decoding runs off the main thread; avatarBitmap is written here and read
                    // later by avatarListener.
                    uploadThread = new Thread() {
                        @Override
                        public void run() {
                            Bitmap headPortrait = BitmapFactory.decodeFile(saveImage);
                            // Without a loaded profile the bitmap is decoded and stored but no
                            // upload is queued.
                            avatarBitmap = headPortrait;
                            if (userInfo != null) {
                                avatarRequestId = PrisTaskManager.getInstance().queueProfileUpload(
                                        userInfo.getProfileInfo(), headPortrait, null);
                            }
                        }
                    };
                    uploadThread.start();
                }
            }
        }

    }

}
