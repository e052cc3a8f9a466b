/*
 * Shows the user's subscriptions as a tabbed pager. DataCenter's Subscribe list feeds a
 * GroupTabAdapter, which supplies one child page and one custom tab view per entry; when the list
 * is empty, an empty-subscription panel is shown instead. A ResultHandler is registered with
 * PrisTaskManager from onCreate to onDestroy. It rebuilds the pages when a subscribe feed arrives,
 * when a response matching the stored pendingRequestId arrives (each callback has its own success
 * rule), or on certain service callback codes. Visibility changes from the host and the side
 * drawer show or hide a tip popup, collapse the expandable subscription overview and refresh the
 * current child page.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.AccountLogoutHelper;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PullDataScheduler;
import com.netease.pris.activity.SearchActivity;
import com.netease.pris.activity.SubsAddActivity;
import com.netease.pris.activity.view.PromptSubsPopup;
import com.netease.pris.activity.view.SimpleCallback;
import com.netease.pris.activity.view.SubsAddMenu;
import com.netease.pris.activity.view.SubsExpandView;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.Group;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.fragments.adapters.GroupTabAdapter;
import com.netease.pris.mall.fragment.view.ViewPagerTabLinker;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.service.request.ResultHolder;
import com.netease.service.request.SubscribeCheckTransaction;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the drawer listener, so the tip can be hidden or reshown as the drawer slides, and
 * as the click listener for the toolbar views wired in initViews.
 */
public class FlowSubscribeFragment extends BaseMessageFragment implements DrawerLayout.DrawerListener,View.OnClickListener {


    private TabLayout tabLayout;

    /**
     * Creates the child page fragment and the custom tab view for each entry. initViews and
     * reloadPages point it at the latest subscription list.
     */
    GroupTabAdapter pagerAdapter;


    /**
     * Entries whose indexes match pager positions. reloadPages replaces the list with a fresh read
     * from DataCenter.
     */
    List<IGroupable> infoFlowList;

    ViewPager viewPager;


    /**
     * Last value passed to setUserVisibleHint. onResume uses it to decide whether to refresh the
     * skin and the current page.
     */
    private boolean userVisible = false;


    private UrlImageView accountButton;
    private ImageView accountNewsHotImage;

    private RelativeLayout tabLayoutContainer;

    /**
     * Lets onResume skip refreshCurrentPage on the first resume, because the pages were only just
     * built.
     */
    private boolean firstResume = true;


    Context context;

    SubsAddMenu moreMenuWindow;
    private PromptSubsPopup moreTipWindow;

    /**
     * Set in onPageSelected and compared with the last index in checkReachedLastPage.
     */
    int currentPosition;
    /**
     * Only checkReachedLastPage assigns this, and only ever to true. Nothing in this class clears
     * it, so once the last page has been reached it stays true.
     */
    boolean reachedLastPage = false;
    /**
     * Time in milliseconds when the fragment last became visible. Used to report how long it was
     * visible when it is hidden.
     */
    private long visibleStartTime;
    /**
     * Starts false, so showMoreTip shows nothing until setCanShowTip(true) is called.
     */
    private boolean canShowTip;
    /**
     * Id of the outstanding sync or check request. Listener callbacks act only when their
     * requestId equals this value, then set it to -1 so a repeated id is ignored.
     */
    int pendingRequestId;
    ImageView shrinkIcon;
    LayoutInflater layoutInflater;
    View rootView;
    ViewPagerTabLinker loadingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Paired with removeListener in onDestroy. Responses can therefore arrive at any time
        // between creation and destruction.
        PrisTaskManager.getInstance().addListener(dataListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept. When onCreateView is called again, the cached view
        // is detached from its old parent first, because Android throws if a view that already has
        // a parent is added to another one.
        if(rootView==null)
        {
            layoutInflater = inflater;
            rootView = inflater.inflate(R.layout.fragment_flow_subscribe, null);
            initViews();

        }
        else
        {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }




    FrameLayout contentContainer;

    SubsExpandView expandView;

    private void initViews() {
        contentContainer = (FrameLayout) rootView.findViewById(R.id.fl_layout);
        tabLayoutContainer = (RelativeLayout) rootView.findViewById(R.id.rl_tab_layout);
        accountButton = (UrlImageView) rootView.findViewById(R.id.account_btn);
        accountNewsHotImage = (ImageView) rootView.findViewById(R.id.account_btn_news_hot_image);
        expandView = (SubsExpandView) rootView.findViewById(R.id.subs_expand_view);
        accountButton.setProperty(1, -1, -1, 1, 0);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        viewPager = (ViewPager) rootView.findViewById(R.id.info_viewpager);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        infoFlowList = DataCenter.getInfoFlowViewList(DataCategory.Subscribe);
        pagerAdapter = new GroupTabAdapter(getChildFragmentManager(),
                                                       layoutInflater,
                                                       infoFlowList);
        // An empty list hides the tab strip and the page container and shows the
        // empty-subscription panel. For example, with 3 entries the pager gets 3 pages and the tab
        // strip gets 3 tabs.
        if(infoFlowList.size()>0) {
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setTabsFromPagerAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            // Gives the adapter a reference to the pager. onDestroy clears it again.
            pagerAdapter.setPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
            tabLayoutContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_no_sub).setVisibility(View.GONE);
        }
        else
        {
            tabLayoutContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_no_sub).setVisibility(View.VISIBLE);
        }

        // Tapping a tab moves the pager to the page with the same index.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if(tab!=null && tab.getText()!=null){
                    EventTracker.trackPoint("", new String[0]);
                }
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }
        });
        // Page selection records the position and, once the last entry is reached, offers the tip.
        // For example, with 5 entries, selecting position 4 sets reachedLastPage.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                if(infoFlowList!=null)
                {
                    // Assumes the selected position is a valid index into the current list.
                    if(infoFlowList.get(position).isGroup()) {
                        EventTracker.trackGroupClick();
                    } else {
                        EventTracker.trackSourceClick();
                    }
                    currentPosition = position;
                    if (checkReachedLastPage()) {
                        showMoreTip();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Replaces each tab with the adapter's custom view and marks tab 0 as selected. When the
        // list is empty there are no tabs, so this does nothing.
        setupTabViews(0);
        shrinkIcon = (ImageView)rootView.findViewById(R.id.iv_state_shink);
        rootView.findViewById(R.id.rl_subs_more_operate).setOnClickListener(this);
        rootView.findViewById(R.id.tv_add_sub).setOnClickListener(this);
        ((ImageView)rootView.findViewById(R.id.search_btn)).setOnClickListener(this);
        rootView.findViewById(R.id.rl_account_btn).setOnClickListener(this);
        rootView.findViewById(R.id.view_expand).setOnClickListener(this);

        // The flag set after logout takes precedence. It is cleared and a full Subscribe category
        // sync is queued. Otherwise a lighter subscribe check runs, but only when
        // SubscribeCheckTransaction reports that a sync is needed. The returned id is kept so the
        // listener can match the response.
        if(AccountLogoutHelper.isHomeInfoRefresh()) {
            AccountLogoutHelper.setHomeInfoRefresh(false);
            pendingRequestId =  PrisTaskManager.getInstance().queueCategorySync(DataCategory.Subscribe);
        }
        else if(SubscribeCheckTransaction.needsSync(DataCategory.Subscribe))
        {
            pendingRequestId =  PrisTaskManager.getInstance().checkSubscribes();
        }

        // Runs on first login only. Two tasks are queued, each with a one-element id list, and the
        // flag is then cleared so this block does not run again.
        if(AppPrefs.isFirstLogin())
        {
            List<String>    rcvObjectId = new ArrayList<String>();
            rcvObjectId.add("");

            List<String>    rsdObjectId = new ArrayList<String>();
            rsdObjectId.add("");

            if(rcvObjectId!=null && rsdObjectId!=null) {
                PrisTaskManager.getInstance().queueUpdateTask(rsdObjectId);
                PrisTaskManager.getInstance().queueNewsSubscription(rcvObjectId);
            }

            AppPrefs.setFirstLogin(false);
        }
    }

    /**
     * Repeats the sync decision made in initViews. Passing false does nothing at all.
     */
    public void refreshIfNeeded(boolean always)
    {
        if(always)
        {
        if(AccountLogoutHelper.isHomeInfoRefresh()) {
            AccountLogoutHelper.setHomeInfoRefresh(false);
            pendingRequestId =  PrisTaskManager.getInstance().queueCategorySync(DataCategory.Subscribe);
        }
        else if(SubscribeCheckTransaction.needsSync(DataCategory.Subscribe))
        {
            pendingRequestId =  PrisTaskManager.getInstance().checkSubscribes();
        }
        }
    }

    /**
     * Rebuilds the custom view for every tab from the adapter and marks only the tab at position
     * as selected. For example, reloadPages(0) selects tab 0 and leaves the others unselected.
     */
    private void setupTabViews(int position) {
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            View view = pagerAdapter.createTabView(index);
            if (index == position) {
                view.setSelected(true);
            }
            tab.setCustomView(view);
        }
    }


    /**
     * With a user, the icon URL is the profile's avatar slice sized to home_pro_icon_width. It is
     * saved to AccountStore unless it equals PrisConfig.getServerBackup(). With no user,
     * getServerBackup() is used as the URL. A null or empty URL (including a user with no profile)
     * falls back to the skin's default user icon. The method ends with reset(), so every icon
     * update also refreshes the news badge.
     */
    private void updateAccountIcon(final AppUserInfo userInfo) {
        String iconUrl = null;
        if (userInfo != null) {
            AppUserProfileInfo profileInfo = userInfo.getProfileInfo();
            if (profileInfo != null) {
                iconUrl = profileInfo.getAvatarSlice(context.getResources().getDimensionPixelSize(R.dimen.home_pro_icon_width));
            }
            if(iconUrl!=null && !iconUrl.equals(PrisConfig.getServerBackup())){
                AccountStore.saveSetting(iconUrl);
            }

        }
        else
        {
            iconUrl = PrisConfig.getServerBackup();
        }

        if (!TextUtils.isEmpty(iconUrl)) {



            accountButton.setIconUrl(iconUrl);

        } else {
            accountButton.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.icon_topbar_user));
        }
        reset();
    }


    /**
     * Re-reads the list and sets the adapter again, which makes the pager rebuild its pages. The
     * tabs are then re-linked, and their custom views are recreated because re-linking rebuilds
     * the tabs. Finally the pager jumps to position. Every call in this class passes 0.
     */
    private void reloadPages(int position) {
        infoFlowList = DataCenter.getInfoFlowViewList(DataCategory.Subscribe);
        if(infoFlowList.size()>0) {
            pagerAdapter.setGroupables(infoFlowList);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            setupTabViews(position);
            viewPager.setCurrentItem(position);
            tabLayoutContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_no_sub).setVisibility(View.GONE);
        }
        else
        {
            tabLayoutContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_no_sub).setVisibility(View.VISIBLE);
        }
    }

    /**
     * For example, with 3 entries and currentPosition 2, the method returns true. It still returns
     * true after the user moves back to page 0. An empty or null list leaves the flag unchanged.
     */
    final boolean checkReachedLastPage() {
        if (infoFlowList != null && infoFlowList.size() > 0) {
            if (currentPosition == infoFlowList.size() - 1) {
                reachedLastPage = true;
            }
        }
        return reachedLastPage;
    }


    @Override
    public void onClick(View v)
    {
        // While the expanded overview is showing, any click on the wired views only dismisses it.
        if(expandView!=null && expandView.getVisibility()==View.VISIBLE)
        {
            expandView.dismiss();
        }
        else
        {
            switch (v.getId())
            {
                case R.id.tv_add_sub:
                    SubsAddActivity.launch(context);
                    break;
                case R.id.search_btn:
                    EventTracker.trackPoint("", new String[0]);
                    openSearch();
                    break;
                // Assumes the hosting activity is a MainGridActivity; the cast fails otherwise.
                case R.id.rl_account_btn:
                    ((MainGridActivity)context).openLeftMenu(v);
                    break;
                case R.id.rl_subs_more_operate:
                    EventTracker.trackPoint("", new String[0]);
                    EventTracker.trackAddMoreClick();
                    showMoreMenu();
                    break;
                // Toggles the overview. Opening it fades in the summary label, rotates the arrow,
                // fills the overview with the current list and adds a full-size semi-transparent
                // overlay over the pages that dismisses the overview when tapped. Each opening
                // creates a new overlay and a new dismiss callback. That callback hides the label,
                // rotates the arrow back and removes only the overlay it captured.
                case R.id.view_expand:
                    if(expandView.getVisibility()==View.VISIBLE)
                    {
                        expandView.dismiss();
                    }
                    else
                    {
                        EventTracker.trackPoint("", new String[0]);
                        rootView.findViewById(R.id.tv_subs_expand_summary).setVisibility(View.VISIBLE);
                        Animation alphaAnimation  = AnimationUtils.loadAnimation(context,R.anim.alpha_appear);
                        Animation rotateAnimation  = AnimationUtils.loadAnimation(context, R.anim.rotate_expand);
                        rootView.findViewById(R.id.tv_subs_expand_summary).startAnimation(alphaAnimation);
                        rootView.findViewById(R.id.iv_arrow).startAnimation(rotateAnimation);
                        expandView.setSubs(infoFlowList);
                        expandView.show();
                        final View view =new View(context);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                expandView.dismiss();
                            }
                        });
                        expandView.setOnDismisListener(new SimpleCallback() {
                            @Override
                            public void onDone() {
                                rootView.findViewById(R.id.tv_subs_expand_summary).setVisibility(View.GONE);
                                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_close);
                                rootView.findViewById(R.id.iv_arrow).startAnimation(animation);
                                contentContainer.removeView(view);
                            }
                        });
                        contentContainer.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                        view.setBackgroundColor(0x99000000);
                        AlphaAnimation alpha = new AlphaAnimation(0,1);
                        alpha.setDuration(300);
                        // Fades the overlay in over 300 ms.
                        view.startAnimation(alpha);
                    }
                    break;

            }
        }

    }

    /**
     * Called from setUserVisibleHint(false), so the overview does not stay open while the fragment
     * is hidden.
     */
    public void collapseExpandView()
    {
        if(expandView!=null && expandView.getVisibility()==View.VISIBLE)
        {
            expandView.dismiss();
        }
    }



    /**
     * The menu popup is created on first use and then reused. The tip is hidden first so the two
     * popups do not overlap. On dismiss, the window alpha is restored and the icon rotates back.
     * Recording that the menu was shown permanently stops showMoreTip, which requires
     * AppPrefs.isShowSubsMenu() to be false.
     */
    private void showMoreMenu() {
        if (moreMenuWindow == null) {
            moreMenuWindow = new SubsAddMenu(getActivity());
        }
        if (moreTipWindow != null && moreTipWindow.isPromptShowing()) {
            moreTipWindow.hide();
        }
        moreMenuWindow.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreMenuWindow.restoreWindowAlpha();
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_subs_more_close);
               shrinkIcon.startAnimation(animation);
            }
        });
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_subs_more_expand);
        shrinkIcon.startAnimation(animation);
        moreMenuWindow.showAt(rootView.findViewById(R.id.view_top_line));
        AppPrefs.setShowSubsMenu(true);
    }


    /**
     * Shows the tip below the shrink icon only if it is not already showing, the menu has never
     * been opened and canShowTip is true. Any exception from creating or showing the popup is
     * printed and swallowed, so lifecycle and listener callers carry on.
     */
    final void showMoreTip() {
        try {
            if (moreTipWindow == null) {
                moreTipWindow = new PromptSubsPopup(getActivity());
            }
            if (!moreTipWindow.isPromptShowing() && !AppPrefs.isShowSubsMenu() && canShowTip) {
                moreTipWindow.showBelow(shrinkIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissMoreTip() {
        if (moreTipWindow != null && moreTipWindow.isPromptShowing()) {
            moreTipWindow.hide();
        }
    }

    public void setCanShowTip(final boolean canShowTip) {
        this.canShowTip = canShowTip;
    }

    /**
     * Hides the tip so it does not remain on screen after the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        dismissMoreTip();
    }



    private void openSearch() {
        EventTracker.trackMsSearchClick();
        SearchActivity.startWithMode(getActivity(), 1, 0, 1);
    }
    /**
     * Refreshes the current page in a way that depends on its type: FeedListFragment refreshes,
     * ShelfTabFragment reloads, and SubscribeFragment checks whether its refresh has timed out.
     * Other types are ignored, as is a page whose fragment the adapter has not created yet.
     */
    private void refreshCurrentPage() {
        if (viewPager != null) {
            final int pos = viewPager.getCurrentItem();
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getFragment(pos);
                if (fragment != null) {
                    if (fragment instanceof FeedListFragment) {
                        ((FeedListFragment) fragment).refresh();
                    } else if (fragment instanceof ShelfTabFragment) {
                        ((ShelfTabFragment) fragment).reload();
                    } else if (fragment instanceof SubscribeFragment) {
                        ((SubscribeFragment) fragment).checkRefreshTimeout();
                    }
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Updates the account icon and badge on every resume.
        updateAccountIcon(ServiceFacade.getInstance().getUserInfo());

        // mFinished comes from the base class. The skin is refreshed only when the fragment is
        // both visible and marked finished.
        if(userVisible && mFinished){
            refreshSkin();
        }

        if(!firstResume && userVisible){
            refreshCurrentPage();
        }
        firstResume = false;
    }



    /**
     * Acts only while the fragment is visible. For example, a slide offset of 0.5 hides the tip.
     * An offset of 0.2 reshows it if the last page has been reached, still subject to
     * showMoreTip's other conditions.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (this.getUserVisibleHint()) {
            if (slideOffset > 0.3) {
                dismissMoreTip();
            } else if (checkReachedLastPage()) {
                showMoreTip();
            }
        }
    }


    /**
     * This can be called before onCreateView, which is why the viewPager and pagerAdapter checks
     * follow.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser && mFinished) {
            refreshSkin();
        }

        // For example, visible at 10000 ms and hidden at 25000 ms reports "15000". The report is
        // sent only if a start time was recorded.
        if(isVisibleToUser){
            visibleStartTime = System.currentTimeMillis();
        } else {
            if(visibleStartTime>0){
                EventTracker.trackPoint("",  "", "", "", "", "", "", String.valueOf(System.currentTimeMillis() - visibleStartTime));
            }
        }
        if(isVisibleToUser==false)
        {
            collapseExpandView();
        }

        if (isVisibleToUser && checkReachedLastPage()) {
            showMoreTip();
        } else {
            dismissMoreTip();
        }
        if (userVisible && viewPager != null) {
            refreshCurrentPage();
        }

        // Passes this fragment's visibility on to the current child page, so the child's hint
        // follows the parent's.
        if (viewPager != null && pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.setUserVisibleHint(userVisible);
            }
        }
    }

    @Override
    public int getSkinType() {
        return getResources().getInteger(R.integer.home_main_fragment_type);
    }

    /**
     * After the base class marks this fragment finished, the account icon is refreshed and
     * markFinished is passed on to every created child page that is a RefreshableFragment.
     */
    @Override
    public void markFinished() {
        super.markFinished();
        updateAccountIcon(ServiceFacade.getInstance().getUserInfo());
        if (pagerAdapter != null) {
            final int count = pagerAdapter.getCount();
            for (int i = 0; i < count; ++i) {
                Fragment fragment = pagerAdapter.getFragment(i);
                if (fragment != null && fragment instanceof RefreshableFragment) {
                    ((RefreshableFragment) fragment).markFinished();
                }
            }
        }
    }

    /**
     * Drops pending handler messages and unregisters the listener, so no callback reaches the
     * destroyed fragment. Also clears the adapter's pager reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        PrisTaskManager.getInstance().removeListener(dataListener);
        pagerAdapter.setPager(null);
    }

    private Handler handler = new Handler();


    /**
     * Receives PrisTaskManager results. Only the callbacks below are handled here.
     */
    ResultHandler dataListener = new ResultHandler() {
        @Override
        public void notifyFeedResponse(int requestId, FeedResponse feed) {
            //获得了某栏目的数据
            if (feed.entries != null && feed.entries.size() > 0) {
                // The category is taken from the first entry. A null or empty entry list is
                // ignored, and only a Subscribe feed rebuilds the pages, whatever its requestId.
                DataCategory category = DataCategory.getCategory(feed.entries.getFirst());
                if(category==DataCategory.Subscribe)
                reloadPages(0);
            }
        }

        @Override
        public void notifyToggleResult(int requestId, final boolean success) {
            // A matching response clears the pending id in both cases, but the pages are rebuilt
            // only on success.
            if(pendingRequestId==requestId)
            {
                pendingRequestId= -1;
                if(success)
                {
                    reloadPages(0);
                }
            }
        }

        @Override
        public void notifyCategoryResponse(final int requestId, DataCategory category, final FeedResponse result) {
            // A matching category response always rebuilds the pages, whatever its result.
            if(pendingRequestId==requestId)
            {
                pendingRequestId= -1;
                reloadPages(0);
            }
        }

        @Override
        public void notifyServiceCallback(final int requestId, ResultHolder holder) {
            // Code 24 rebuilds the pages and then queues a code-40 request through
            // sendRefreshEvent. Code 25 only rebuilds the pages.
            if (holder.code == 24) {
                reloadPages(0);
                sendRefreshEvent();
            }
            else if(holder.code==25)
            {
                reloadPages(0);
            }
            else if(holder.code==41)
            {

                // For code 41, data must be an Integer page index. The pager moves there first.
                // Then, if the index is within the list, a Feed or Group entry with unread items
                // makes its created RefreshableFragment page run onReady. For example, index 2 in
                // a 5-entry list whose Feed has 3 unread items calls onReady on page 2.
                int pageIndex = (Integer)holder.data;

                viewPager.setCurrentItem(pageIndex);
                if(infoFlowList!=null && pageIndex<infoFlowList.size())
                {
                    IGroupable item = infoFlowList.get(pageIndex);
                    if(item!=null)
                    {
                        int unread = 0;
                        if(item instanceof Feed) {
                            unread = ((Feed) item).getUnread();
                        } else if(item instanceof Group){
                            unread = ((Group)item).getUnread();
                        }
                        EventTracker.trackPoint("", new String[0]);
                        if(unread>0 && pagerAdapter!=null)
                        {
                            Fragment fragment = pagerAdapter.getFragment(pageIndex);
                            if(fragment!=null && fragment instanceof RefreshableFragment)
                            {
                                ((RefreshableFragment)fragment).onReady();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void notifyJsonArray(final int requestId, final JSONArray groups, final boolean success) {
            // A matching response rebuilds the pages only when success is false.
            if(pendingRequestId==requestId) {
                pendingRequestId = -1;
                if(!success)
                {
                    reloadPages(0);
                }
            }
        }

    };


    /**
     * Queues a ResultHolder with code 40 through PrisTaskManager, the same channel that delivers
     * notifyServiceCallback.
     */
    final void sendRefreshEvent() {
        ResultHolder message = new ResultHolder();
        message.code = 40;
        PrisTaskManager.getInstance().queueServiceRequest(message);
    }



    /**
     * Results go only to the current page's child fragment, if the adapter has created it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (viewPager != null) {
            final int pos = viewPager.getCurrentItem();
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getFragment(pos);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Passed on only to the current page, and only if that page is a RefreshableFragment.
     */
    @Override
    public void onReady() {
        if (viewPager != null) {
            final int pos = viewPager.getCurrentItem();
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getFragment(pos);
                if (fragment != null && fragment instanceof RefreshableFragment) {
                    ((RefreshableFragment) fragment).onReady();
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Detaches the helper before the base class tears the view down.
        if (loadingHelper != null) {
            loadingHelper.detach();
            loadingHelper = null;
        }
        super.onDestroyView();
    }



    /**
     * data, loading and messageSource are inherited state. The badge shows if any of these is
     * true: messageSource has message, reply or notice counts; the social data has private
     * messages or notifications; MainGridActivity.hasNews is set. Otherwise it is hidden.
     */
    @Override
    public void reset() {
        data = PullDataScheduler.getInstance().getSocialData();

        loading = false;
        if (messageSource != null && (messageSource.messageCount > 0 || messageSource.replyCount > 0 || messageSource.noticeCount > 0)) {
            loading = true;
        }
        if (data != null && (data.getPrivateMessageCount() > 0 || data.getNotificationCount() > 0)) {
            loading = true;
        }
        if (MainGridActivity.hasNews) {
            loading = true;
        }

        if(loading){
            accountNewsHotImage.setVisibility(View.VISIBLE);
        } else {
            accountNewsHotImage.setVisibility(View.GONE);
        }
    }


}
