/*
 * Shows a two-page swipeable screen of social feeds with a find-friends entry above it. onCreate
 * wires the views, picks the starting tab, builds the pager in setupTabs and registers a social
 * listener and a service listener; onDestroy removes both. The social listener keeps the entry's
 * unread badge current and can pop up a find-friends tip, and the service listener hides the tip
 * when the account has become a guest. Page switches, resume and pause report the name from
 * getPageName to ActionTracker. On the first page, a drag that produces no scroll offset closes
 * the screen.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.app.PrisApp;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.fragments.ReadCircleFragment;
import com.netease.pris.fragments.RefreshableFragment;
import com.netease.pris.fragments.SquareFragment;
import com.netease.pris.fragments.adapters.TrendsTabAdapter;
import com.netease.pris.fragments.widgets.PrisPageView;
import com.netease.pris.fragments.widgets.TabPageIndicatorScroll;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.BookUploadInfo;
import com.netease.pris.social.data.SquareCategory;
import com.netease.pris.social.data.UserNotificationInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.request.ResultHolder;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.FindFriendsActivity;

import java.util.ArrayList;

public class ReadCircleActivity extends BaseFragmentActivity {
    Context context;
    PrisPageView pageView;
    private TabPageIndicatorScroll tabIndicator;
    /**
     * Bundle key used in onSaveInstanceState to save currentTab and in onCreate to read it back.
     */
    private final String tabIndexKey = "key_tab_index";
    private View friendLayout;
    private TextView friendNewIcon;

    // tab positions
    private final int tabAttentionIndex = 0;
    private final int tabMasterIndex = 1;

    /**
     * Index of the page on screen. onPageSelected updates it, it is saved across recreation, and
     * getPageName reads it.
     */
    int currentTab = 0;

    TrendsTabAdapter tabAdapter;

    public static boolean sTabInitialized = false;

    /**
     * Created during field initialisation, so it posts to the thread that built the activity; it
     * is used to delay the join tip.
     */
    private Handler handler = new Handler();

    public static void launch(Context c) {
        Intent intent = new Intent();
        intent.setClass(c, ReadCircleActivity.class);
        c.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this must
        // stay above the next line.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        setContentView(R.layout.home_read_circle_fragment_layout);
        applyTheme(true);
        tabIndicator = (TabPageIndicatorScroll) findViewById(R.id.dynamic_tab_title);
        pageView = (PrisPageView) findViewById(R.id.dynamic_content);
        findViewById(R.id.imageView1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadCircleActivity.this.finish();
                EventTracker.trackPoint("", new String[]{});
            }
        });

        tabIndicator.setTabPadding(getResources().getDimensionPixelSize(R.dimen.home_top_indicator_item_padding));
        tabIndicator.setTabTextStyle(R.color.ui_subs_radio_color_selector,
                getResources().getDimensionPixelSize(R.dimen.home_top_indicator_word_size));
        tabIndicator.setTabIndicatorType(3);
        tabIndicator.setBackgroundResource(R.color.translucent);

        friendLayout = findViewById(R.id.find_friend_layout);
        friendNewIcon = (TextView) friendLayout.findViewById(R.id.find_friend_new_icon);
        // Does nothing until setupTabs has created tabAdapter. It clears the cached new-friend
        // count and sends the mark-read request before opening the find-friends screen.
        friendLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tabAdapter != null) {
                    dismissTip();
                    UserNotificationInfo data = PullDataScheduler.getInstance().getSocialData();
                    if (data != null) {
                        data.setNewFriendJoinedCount(0);
                        SocialTaskManager.markNotificationReadRequest(data);
                    }

                    FindFriendsActivity.start(context);
                    EventTracker.trackSelfAddFriendClick();
                    EventTracker.trackPoint("", new String[]{});
                }
            }
        });

        // Raised before setupTabs builds the pages.
        ReadCircleFragment.sNeedRefresh = true;
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(tabIndexKey);
        }
        updateFriendEntry();
        // Runs after the saved index is restored, so guests always start on index 1 whatever tab
        // was saved.
        if (ServiceFacade.getInstance().isGuest()) {
            currentTab = 1;
        }
        setupTabs();

        this.context = this;
        // Both listeners are removed again in onDestroy.
        SocialTaskManager.getInstance().registerObserver(socialListener);
        PrisTaskManager.getInstance().addListener(serviceListener);
    }

    /**
     * Guests get the entry hidden and any tip closed. Other users get the entry shown and the
     * badge refreshed from the cached social data. If the app-wide showJoinTip flag is set and a
     * join message exists, the tip appears after 1000 ms. This also runs from onResume, and the
     * flag stays set until the user closes or taps that tip.
     */
    private void updateFriendEntry() {
        if (ServiceFacade.getInstance().isGuest()) {
            friendLayout.setVisibility(View.GONE);
            dismissTip();
        } else {
            friendLayout.setVisibility(View.VISIBLE);
            UserNotificationInfo data = PullDataScheduler.getInstance().getSocialData();

            updateUnreadBadge(data);
            final String tip = data.getJoinMessage();
            if (PrisApp.getInstance().showJoinTip && !TextUtils.isEmpty(tip)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTip(tip);
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(tabIndexKey, currentTab);
    }

    @Override
    public void onDestroy() {
        // Each listener is nulled after removal, so a second pass through this method does
        // nothing.
        super.onDestroy();
        if (socialListener != null) {
            SocialTaskManager.getInstance().unregisterObserver(socialListener);
            socialListener = null;
        }
        if (serviceListener != null) {
            PrisTaskManager.getInstance().removeListener(serviceListener);
            serviceListener = null;
        }
    }

    // 初始化订阅和广场两个TAB
    public boolean setupTabs() {
        // Both tabs get the same selector drawable. With only two pages, an offscreen limit of 1
        // keeps both fragments alive while the user switches between them.
        tabAdapter = new TrendsTabAdapter(this.getSupportFragmentManager());

        ArrayList<String> mTitles = new ArrayList<String>();
        mTitles.add(context.getString(R.string.trends_attention));
        mTitles.add(context.getString(R.string.comment_master));
        tabAdapter.setTitles(mTitles);
        ArrayList<Integer> tabTypes = new ArrayList<Integer>();
        tabTypes.add(R.drawable.my_reader_left_tab_selector);
        tabTypes.add(R.drawable.my_reader_left_tab_selector);
        tabAdapter.setTabTypes(tabTypes);

        pageView.setAdapter(tabAdapter);
        pageView.setOffscreenPageLimit(1);

        tabIndicator.setViewPager(pageView);
        // The listener is attached before the current item is set, so a change to the restored or
        // forced tab goes through onPageSelected. The method always returns true.
        tabIndicator.setOnPageChangeListener(pageChangeListener);
        tabIndicator.setCurrentItem(currentTab);

        return true;
    }

    /**
     * Non-guests only. clearOnClick is false here, so only the close button dismisses this tip and
     * showJoinTip is left unchanged.
     */
    final void showFindFriendsTip() {
        if (!ServiceFacade.getInstance().isGuest()) {
            String msg = context.getString(R.string.find_more_friends_tip);
            showPopupTip(msg, false);
        }
    }

    private void showTip(String countInfo) {
        showPopupTip(countInfo, true);
    }

    /**
     * Built on the first showPopupTip call only. Later calls show the same popup again, so its
     * text and click behaviour stay those of the first call.
     */
    PopupWindow tipPopup = null;

    private void showPopupTip(final String content, final boolean clearOnClick) {
        if (tipPopup == null) {
            tipPopup = new PopupWindow(context);

            LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.new_friend_add_tip_layout, null, false);

            TextView contentTextView = (TextView) contentView.findViewById(R.id.content);
            contentTextView.setText(content);

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Text wraps before the screen edge. For example, if 90 dp is 270 px on a 1080 px wide
            // display, the limit is 810 px.
            int maxTextWidth = windowManager.getDefaultDisplay().getWidth() - BitmapUtils.dpToPx(context, 90.0F);
            contentTextView.setMaxWidth(maxTextWidth);

            ImageView closeImageView = (ImageView) contentView.findViewById(R.id.imageView_close);

            closeImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clearOnClick) {
                        PrisApp.getInstance().showJoinTip = false;
                    }
                    tipPopup.dismiss();
                }
            });

            // Tapping the body opens find-friends and clears the join flag only for the join tip.
            // For the find-friends tip a body tap does nothing.
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clearOnClick) {
                        FindFriendsActivity.start(context);
                        PrisApp.getInstance().showJoinTip = false;
                        tipPopup.dismiss();
                    }
                }
            });

            // Measuring with UNSPECIFIED gives the content its natural size, capped by the text
            // max width, and the popup is sized to match.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(w, h);
            tipPopup.setOutsideTouchable(true);
            tipPopup.setWidth(contentView.getMeasuredWidth());
            tipPopup.setHeight(contentView.getMeasuredHeight());
            tipPopup.setContentView(contentView);
            // A non-null background together with outside-touchable and focusable lets PopupWindow
            // close on an outside touch or the back key.
            tipPopup.setBackgroundDrawable(new BitmapDrawable());
            tipPopup.setFocusable(true);
        }

        // The entry is the popup's anchor, so it is made visible first.
        friendLayout.setVisibility(View.VISIBLE);

        // Any exception while showing, for example when the window is not yet attached, is ignored
        // and no tip appears.
        try {
            tipPopup.showAsDropDown(friendLayout, 0, 0);
        } catch (Exception ex) {

        }
    }

    /**
     * Safe to call at any time. It only acts when a popup exists and is showing.
     */
    final void dismissTip() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    /**
     * Tab 0 is reported as "SNSAction". Any other tab is reported as "SNSSquare-" plus the
     * category name when its fragment is a SquareFragment with a current category, and otherwise
     * as null. The start and end loggers receive that value unchanged.
     */
    @Override
    public String getPageName() {
        if (currentTab == tabAttentionIndex) {
            return "SNSAction";
        } else {
            if (null != tabAdapter) {
                Fragment fragment = tabAdapter.getFragment(currentTab);
                if (fragment != null) {
                    if (fragment instanceof SquareFragment) {
                        SquareCategory category = ((SquareFragment) fragment).getCurrentCategory();
                        if (category != null) {
                            return "SNSSquare-" + category.getName();
                        }
                    }
                }
            }
            return null;
        }
    }

    private final OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            int cur = pageView.getCurrentItem();
            // The offset is reset when a drag begins on page 0. Reaching idle there with the
            // offset still 0 means the drag never moved the pager, such as a swipe toward the
            // missing page before the first, and the screen closes.
            if (scrollOffset == 0 && state == ViewPager.SCROLL_STATE_IDLE && cur == 0) {
                finish();
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING && cur == 0) {
                scrollOffset = 0;
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int pixelsOffset) {
            // Adds up pixel offsets since the last reset. Any real movement makes the sum non-zero
            // and stops the close in onPageScrollStateChanged.
            scrollOffset += pixelsOffset;
        }

        @Override
        public void onPageSelected(int position) {
            // The end of the old page is logged before currentTab changes, and the start of the
            // new one after, so each log uses the right page name.
            onPageEnd();
            currentTab = position;
            onPageStart();
            if (null != pageView && null != tabAdapter) {
                int pos = pageView.getCurrentItem();
                Fragment fragment = tabAdapter.getFragment(pos);
                // The page now shown is prepared if it supports refreshing.
                if (fragment != null && fragment instanceof RefreshableFragment) {
                    ((RefreshableFragment) fragment).onPrepare();
                }
            }
            switch (position) {
                case 0:
                    EventTracker.trackReadingCircleClick();
                    break;
                case 1:
                    EventTracker.trackSelfCircleSwitch();
                    break;
            }
            EventTracker.trackPoint("", new String[]{});
        }
    };

    /**
     * Pixel scroll total that decides whether an idle state on page 0 closes the screen.
     */
    int scrollOffset = 0;

    private SocialResponseHandler socialListener = new SocialResponseHandler() {

        @Override
        public void onNotificationInfo(int requestCode, UserNotificationInfo data, boolean markedRead) {
            updateUnreadBadge(data);
        }

        @Override
        public void onRelationsPaged(int requestCode, boolean isFromCache, BookUploadInfo result, boolean hasMore,
                String resultSource) {
            // The tip is only offered when the relations result reports more pages.
            if (hasMore) {
                showFindFriendsTip();
            }
        }
    };

    private ResultHandler serviceListener = new ResultHandler() {
        @Override
        public void notifyServiceCallback(int requestCode, ResultHolder resultHolder) {
            // Only result code 2 is handled. The tip is closed if the account is a guest at that
            // point.
            if (null != resultHolder && resultHolder.code == 2) {
                if (ServiceFacade.getInstance().isGuest()) {
                    dismissTip();
                }
            }
        }
    };

    /**
     * The badge shows the new-friend count when it is above 0 and is hidden otherwise. Null data,
     * or a badge view not yet found, leaves the badge unchanged.
     */
    private void updateUnreadBadge(UserNotificationInfo data) {
        if (data != null && friendNewIcon != null) {
            int newCount = data.getNewFriendJoinedCount();
            if (newCount > 0) {
                friendNewIcon.setVisibility(View.VISIBLE);
                friendNewIcon.setText(String.valueOf(newCount));
            } else {
                friendNewIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the tab strip, then marks every refreshable page as finished. Before setupTabs has
     * run, the count is 0 and the loop is skipped.
     */
    private void refreshTabFragments() {
        if (tabIndicator != null) {
            tabIndicator.refreshTabs();
        }
        int count = tabAdapter != null ? tabAdapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            Fragment fragment = tabAdapter.getFragment(i);
            if (fragment != null && fragment instanceof RefreshableFragment) {
                ((RefreshableFragment) fragment).markFinished();
            }
        }
    }

    @Override
    public void onTriggered() {
        // The theme is reapplied before the base class handles the trigger, and the tabs are
        // refreshed last.
        applyTheme(true);
        super.onTriggered();
        refreshTabFragments();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFriendEntry();
        // Pairs with onPageEnd in onPause, so each visible stretch of the current page is logged
        // once.
        onPageStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPageEnd();
    }

    @Override
    public void onPageStart() {
        ActionTracker.logCustomAction(getPageName());
    }

    @Override
    public void onPageEnd() {
        ActionTracker.logPageDuration(getPageName());
    }

}
