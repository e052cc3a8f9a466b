/*
 * Hosts a two-page pager of social content, a find-friends entry with a count badge, and a tip
 * popup that drops down under that entry. onCreate registers a social observer and a task listener
 * that feed updateBadge and refreshTabs, and onDestroy removes both. canResume builds the pager,
 * either directly from onCreateView after recreation or later from the host. onPrepare, onReady,
 * refreshTabs and onKey then reach the live pages through getFragment, which returns only pages
 * the pager has instantiated. Visibility changes drive skin and tab refresh, hiding the tip, and
 * page logging through getSnsPageName.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.PullDataScheduler;
import com.netease.pris.activity.view.Callback;
import com.netease.pris.fragments.adapters.TrendsTabAdapter;
import com.netease.pris.fragments.widgets.PrisPageView;
import com.netease.pris.fragments.widgets.TabPageIndicatorScroll;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.SquareCategory;
import com.netease.pris.social.data.UserNotificationInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.request.ResultHolder;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.FindFriendsActivity;

import java.util.ArrayList;

public class ReadCircleFragment extends RefreshableFragment {

    private TabPageIndicatorScroll tabIndicator;
    private PrisPageView contentPager;
    private View findFriendLayout;
    private TextView findFriendBadge;

    TrendsTabAdapter pagerAdapter;
    Context context;

    /**
     * Page that canResume selects when it builds the pager. It is written only in onCreate, saved
     * in onSaveInstanceState, and read by getSnsPageName.
     */
    private int tabIndex;
    /**
     * Last value passed to setUserVisibleHint, false until the first hint arrives. It gates the
     * tip popup and page naming.
     */
    private boolean userVisible;
    /**
     * Static, so the flag is shared by every instance. onPrepare sets it to true; nothing
     * here sets it back.
     */
    public static boolean sNeedRefresh = false;

    PopupWindow tipPopup;
    /**
     * The join tip is shown only while this is true. Closing or tapping a pending tip clears it,
     * so later updateFindFriendEntry calls do not show it again.
     */
    boolean showFindFriendTip;

    /**
     * Updates the badge whenever notification info arrives. It is set to null in onDestroy once it
     * has been unregistered.
     */
    private SocialResponseHandler socialListener = new SocialResponseHandler() {

        @Override
        public void onNotificationInfo(int requestId, UserNotificationInfo notificationInfo, boolean markedRead) {
            super.onNotificationInfo(requestId, notificationInfo, markedRead);
            updateBadge(notificationInfo);
        }

    };


    /**
     * The saved tab is restored first and the guest check overrides it, so a guest always starts
     * on page 1 even if page 0 was saved. Both listeners registered here are removed in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActive(false);

        if (savedInstanceState != null) {
            tabIndex = savedInstanceState.getInt("key_tab_index");
        }

        if (ServiceFacade.getInstance().isGuest()) {
            tabIndex = 1;
        }

        context = getActivity();

        SocialTaskManager.getInstance().registerObserver(socialListener);
        PrisTaskManager.getInstance().addListener(subscribeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseLayout = inflater.inflate(R.layout.home_read_circle_fragment_layout, null);
        tabIndicator = (TabPageIndicatorScroll) baseLayout.findViewById(R.id.dynamic_tab_title);
        contentPager = (PrisPageView) baseLayout.findViewById(R.id.dynamic_content);

        tabIndicator.setTabPadding(BitmapUtils.dpToPx(context,12));
        tabIndicator.setTabTextStyle(R.color.viewpager_tab_text_selector, getResources()
                .getDimensionPixelSize(R.dimen.home_top_indicator_word_size));
        tabIndicator.setTabIndicatorType(4);
        tabIndicator.setTabBackgrounds(
                (NinePatchDrawable) context.getResources().getDrawable(R.drawable.topbar_bg_new_line_2),
                (NinePatchDrawable) context.getResources().getDrawable(R.drawable.topbar_bg_new_line_2));

        findFriendLayout = baseLayout.findViewById(R.id.find_friend_layout);
        findFriendBadge = (TextView) findFriendLayout.findViewById(R.id.find_friend_new_icon);
        // Does nothing until canResume has created the adapter. Otherwise it zeroes the cached
        // new-friend count and sends a mark-read request before opening the find-friends screen.
        findFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagerAdapter != null) {
                    hideTipPopup();
                    UserNotificationInfo notificationInfo = PullDataScheduler.getInstance().getSocialData();
                    if (notificationInfo != null) {
                        notificationInfo.setNewFriendJoinedCount(0);
                        SocialTaskManager.markNotificationReadRequest(notificationInfo);
                    }
                    FindFriendsActivity.start(context);
                }
            }
        });

        // recreated from saved state
        if (savedInstanceState != null){
            // After recreation the entry and pager are rebuilt at once. On a fresh start they wait
            // for onPrepare and canResume.
            updateFindFriendEntry();
            canResume();
        }

        return baseLayout;
    }

    /**
     * Guests get no entry and no tip. Signed-in users see the entry and a badge taken from the
     * cached notification info, and the join message appears as a tip only when showFindFriendTip
     * is set and the message is non-empty.
     */
    private void updateFindFriendEntry() {
        if (ServiceFacade.getInstance().isGuest()) {
            findFriendLayout.setVisibility(View.GONE);
            hideTipPopup();
        } else {
            findFriendLayout.setVisibility(View.VISIBLE);
            UserNotificationInfo notificationInfo = PullDataScheduler.getInstance().getSocialData();
            updateBadge(notificationInfo);

            String tip = notificationInfo.getJoinMessage();
            if (showFindFriendTip && !TextUtils.isEmpty(tip)) {
                showFindFriendTipText(tip);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_tab_index", tabIndex);
    }

    /**
     * Each listener is set to null after removal, so a repeated call skips it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (socialListener != null) {
            SocialTaskManager.getInstance().unregisterObserver(socialListener);
            socialListener = null;
        }
        if (subscribeListener != null) {
            PrisTaskManager.getInstance().removeListener(subscribeListener);
            subscribeListener = null;
        }
    }

    /**
     * Sets the shared refresh flag and updates the find-friends entry. It then asks each
     * instantiated page that implements Refreshable to refresh; pages not yet created come back
     * null from getFragment and are skipped.
     */
    @Override
    public void onPrepare() {
        ReadCircleFragment.sNeedRefresh = true;

        updateFindFriendEntry();

        if (pagerAdapter != null) {
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Fragment fragment = pagerAdapter.getFragment(i);
                if (fragment != null && fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }
        }
    }

    /**
     * Builds a new adapter on every call. With two pages and an offscreen limit of 1, both pages
     * stay instantiated after layout and so stay reachable through getFragment. It always returns
     * true.
     */
    @Override
    public boolean canResume() {
        pagerAdapter = new TrendsTabAdapter(getChildFragmentManager());
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(context.getString(R.string.trends_attention));
        titles.add(context.getString(R.string.trends_square));
        pagerAdapter.setTitles(titles);
        contentPager.setAdapter(pagerAdapter);
        contentPager.setOffscreenPageLimit(1);
        tabIndicator.setViewPager(contentPager);
        tabIndicator.setOnPageChangeListener(pageChangeListener);
        tabIndicator.setCurrentItem(tabIndex);
        return true;
    }

    /**
     * Only the page currently shown is notified, and only if it implements Callback.
     */
    @Override
    public void onReady() {
        if (contentPager != null && pagerAdapter != null) {
            int index = contentPager.getCurrentItem();
            Fragment fragment = pagerAdapter.getFragment(index);
            if (fragment != null && fragment instanceof Callback) {
                ((Callback) fragment).onAction();
            }
        }
    }

    /**
     * All three callbacks are empty, so page changes trigger nothing here.
     */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener(){

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

    };

    private void showFindFriendTipText(String text) {
        showTipPopup(text, true);
    }

    /**
     * Returns at once while the fragment is hidden. The popup and its click handlers are built
     * only on the first call, so the text and isPending from that call stay with the popup on
     * later calls.
     */
    private void showTipPopup(String text, final boolean isPending) {
        if (!userVisible){
            return;
        }

        if (tipPopup == null) {
            tipPopup = new PopupWindow(context);
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.new_friend_add_tip_layout, null, false);
            TextView content = (TextView) layout.findViewById(R.id.content);
            content.setText(text);
            // limit the width to the screen width minus a margin
            int mWidth = ((WindowManager)context
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                    - BitmapUtils.dpToPx(context, 90);
            content.setMaxWidth(mWidth);

            ImageView closeView = (ImageView) layout.findViewById(R.id.imageView_close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPending){
                        showFindFriendTip = false;
                    }
                    tipPopup.dismiss();
                }
            });

            // Tapping the tip body acts only for a pending tip: it opens the find-friends screen,
            // clears the flag and dismisses the popup.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPending){
                        FindFriendsActivity.start(context);
                        showFindFriendTip = false;
                        tipPopup.dismiss();
                    }
                }
            });

            // The popup has no size of its own, so the layout is measured without constraints and
            // the popup takes its measured width and height.
            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            tipPopup.setOutsideTouchable(true);
            tipPopup.setWidth(layout.getMeasuredWidth());
            tipPopup.setHeight(layout.getMeasuredHeight());
            tipPopup.setContentView(layout);
            // PopupWindow needs a non-null background for outside touches to dismiss it; the empty
            // BitmapDrawable gives it one.
            tipPopup.setBackgroundDrawable(new BitmapDrawable());
            tipPopup.setFocusable(true);
        }
        // The entry is the anchor, so it is made visible before the popup drops down below it.
        findFriendLayout.setVisibility(View.VISIBLE);
        tipPopup.showAsDropDown(findFriendLayout, 0, 0);
    }

    final void hideTipPopup() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    /**
     * Returns null while hidden. Index 0 maps to a fixed name. For another index the name comes
     * from that page's current square category, so category id 7 gives "SNSSquare-7". It is null
     * if that page is not a SquareFragment, has not been created, or has no category.
     */
    public String getSnsPageName(){
        if (!userVisible){
            return null;
        }

        int index = tabIndex;
        if (index == 0) {
            return "SNSAction";
        }
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getFragment(index);
            if (fragment != null && fragment instanceof SquareFragment) {
                SquareCategory category = ((SquareFragment) fragment).getCurrentCategory();
                if (category != null) {
                    return "SNSSquare-" + category.getId();
                }
            }
        }
        return null;
    }

    /**
     * Skips null info and a badge that is not yet inflated, which happens if the observer fires
     * before onCreateView. A count of 3 shows "3", and zero or less hides the badge.
     */
    private void updateBadge(UserNotificationInfo notificationInfo) {
        if (notificationInfo == null || findFriendBadge == null) {
            return;
        }

        int count = notificationInfo.getNewFriendJoinedCount();

        if (count > 0) {
            findFriendBadge.setVisibility(View.VISIBLE);
            findFriendBadge.setText(String.valueOf(count));
        } else {
            findFriendBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Key events reach page 0 only, cast to BaseFragment. Other pages, or a missing adapter,
     * return false, so the key is not consumed.
     */
    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        if (pagerAdapter != null && contentPager != null) {
            int index = contentPager.getCurrentItem();
            //关注
            if (index == 0) {
                return ((BaseFragment) pagerAdapter.getFragment(index)).onKey(keyCode, event);
            }
        }
        return false;
    }

    /**
     * Every service result triggers refreshTabs, whatever its request code.
     */
    private ResultHandler subscribeListener = new ResultHandler() {

        @Override
        public void notifyServiceCallback(int requestCode, ResultHolder result) {
            refreshTabs();
        }
    };

    /**
     * Runs on service results and on becoming visible. tabIndicator.updateTabs runs even when no
     * adapter exists yet.
     */
    private void refreshTabs() {
        if (tabIndicator != null) {
            tabIndicator.updateTabs();
        }

        // With no adapter the count stays 0 and the loop never runs, so pagerAdapter is read only
        // when it exists.
        int count = 0;
        if (pagerAdapter != null) {
            count = pagerAdapter.getCount();
        }
        for (int i = 0; i < count; i++) {
            Fragment fragment = pagerAdapter.getFragment(i);
            if (fragment != null && fragment instanceof RefreshableFragment) {
                ((RefreshableFragment) fragment).markFinished();
            }
        }
    }

    @Override
    public void markFinished() {
        super.markFinished();
    }

    @Override
    public int getSkinType() {
        return getActivity().getResources().getInteger(R.integer.read_circle_fragment_type);
    }

    /**
     * Visibility is recorded first so getSnsPageName sees the new value. Skin and tabs refresh
     * only when visible and the inherited mFinished is set, and becoming hidden dismisses the tip.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        userVisible = isVisibleToUser;
        if (userVisible && mFinished) {
            refreshSkin();
            refreshTabs();
        }
        if (!isVisibleToUser){
            hideTipPopup();
        }
        if (isVisibleToUser){
            reportPageShown();
        }else{
            reportPageHidden();
        }
    }


    /**
     * Repeats the visible branch of setUserVisibleHint, so a visible fragment refreshes and logs
     * again on return. onPause always reports the page as hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (userVisible && mFinished) {
            refreshSkin();
            refreshTabs();
        }
        if (userVisible){
            reportPageShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        reportPageHidden();
    }

    public void reportPageShown(){
        ActionTracker.logCustomAction(getSnsPageName());
    }

    public void reportPageHidden(){
        ActionTracker.logPageDuration(getSnsPageName());
    }

}
