package com.netease.pris.mall.fragment.view;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.ResultHandler;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PullDataScheduler;
import com.netease.pris.activity.SearchActivity;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.fragments.BaseMessageFragment;
import com.netease.pris.fragments.RefreshableFragment;
import com.netease.pris.mall.view.adapter.CenterNodeTabAdapter;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.List;

public class BookStoreFragment extends BaseMessageFragment implements View.OnClickListener {

    private FrameLayout rootLayout;

    private UrlImageView accountButton;

    private ImageView newsHotImage;

    private View searchButton;

    ViewPager viewPager;

    private TabLayout tabLayout;

    private View waitingView;

    private ViewStub noDataStub;

    View noDataView;

    private BookStoreFragment$ChangeTabIndexBroadcastReceiver changeTabReceiver;

    private IntentFilter filter;

    private LayoutInflater inflater;

    CenterNodeTabAdapter pagerAdapter;

    int selectedCategoryId = -1;

    private Context context;

    int lastPosition;

    List<CenterNode> centerNodes;

    private boolean userVisible = false;

    private boolean viewCreated = false;

    // 供同包的监听类调用私有方法
    static void callReportCategoryStat(BookStoreFragment fragment, int position, boolean click) {
        fragment.reportCategoryStat(position, click);
    }

    static void callSetupTabs(BookStoreFragment fragment, List<CenterNode> nodes) {
        fragment.setupTabs(nodes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            lastPosition = savedInstanceState.getInt("extra_last_position", 0);
        }
        if (getUserVisibleHint()) {
            tryResume();
        }
        filter = new IntentFilter("com.netease.pris.activity.BookRecommendActivity");
        changeTabReceiver = new BookStoreFragment$ChangeTabIndexBroadcastReceiver(this);
        context.registerReceiver(changeTabReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        this.inflater = inflater;
        PrisTaskManager.getInstance().addListener(dataListener);
        if (rootLayout == null) {
            rootLayout = new FrameLayout(context);
            initViews();
        }
        setActive(false);
        viewCreated = true;
        return rootLayout;
    }

    @Override
    public boolean canResume() {
        if (rootLayout == null) {
            return false;
        }
        loadSelectedCategory();
        // 展示为loading图
        showLoading();
        setActive(true);
        return true;
    }

    final void loadSelectedCategory() {
        //刚启动APP时候selectedCategoryId是默认值-1
        selectedCategoryId = PrisTaskManager.getInstance().requestNodeTree();
    }

    private void initViews() {
        View view = inflater.inflate(R.layout.home_book_store_fragment_layout, null, false);
        accountButton = (UrlImageView) view.findViewById(R.id.account_btn);
        accountButton.setOnClickListener(this);
        newsHotImage = (ImageView) view.findViewById(R.id.account_btn_news_hot_image);
        accountButton.setProperty(1, -1, -1, 1, 0);

        searchButton = view.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.home_pageview);
        viewPager.setOffscreenPageLimit(1);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        waitingView = view.findViewById(R.id.waiting_view);
        noDataStub = (ViewStub) view.findViewById(R.id.no_data);
        noDataStub.setOnInflateListener(new BookStoreFragment$1(this));

        rootLayout.addView(view);
    }

    private void setupTabs(List<CenterNode> nodes) {
        if (nodes == null || nodes.size() == 0) {
            return;
        }
        centerNodes = nodes;
        int nodeType = AppPrefs.getBookStoreNodeType();
        int position = nodeType;
        if (nodeType == -1) {
            for (int i = 0; i < nodes.size(); i++) {
                if (nodes.get(i).isSelect()) {
                    position = i;
                    break;
                }
            }
        }
        if (position < 0) {
            position = 0;
        }
        if (lastPosition != 0) {
            position = lastPosition;
        }
        pagerAdapter = new CenterNodeTabAdapter(getChildFragmentManager(), inflater, nodes);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new BookStoreFragment$2(this));
        // 重置tab view
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = pagerAdapter.createTabView(i);
            if (i == position) {
                tabView.setSelected(true);
            }
            tab.setCustomView(tabView);
        }
    }

    private void reportCategoryStat(int lastPosition, boolean click) {
        if (!userVisible) {
            return;
        }
        if (centerNodes == null || lastPosition >= centerNodes.size()) {
            return;
        }
        CenterNode node = centerNodes.get(lastPosition);
        if (node == null) {
            return;
        }
        DAEvent dsEvent = click ? node.getDaClick() : node.getDaShow();
        if (dsEvent != null) {
            EventTracker.trackEventRaw(dsEvent.getAction(), dsEvent.getCategory(), dsEvent.getLabel());
        }
        EventTracker.trackPoint("", new String[]{});
    }

    @Override
    public void onReady() {
        if (pagerAdapter == null || viewPager == null) {
            return;
        }
        Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (fragment != null && fragment instanceof RefreshableFragment) {
            ((RefreshableFragment) fragment).onReady();
        }
    }

    @Override
    public int getSkinType() {
        return getResources().getInteger(R.integer.home_main_fragment_type);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible && mFinished) {
            refreshSkin();
        }
        updateAvatar(ServiceFacade.getInstance().getUserInfo());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("extra_last_position", lastPosition);
        }
    }

    private void updateAvatar(AppUserInfo userInfo) {
        String iconUrl = null;
        if (userInfo != null) {
            AppUserProfileInfo profileInfo = userInfo.getProfileInfo();
            if (profileInfo != null) {
                iconUrl = profileInfo.getAvatarSlice(context.getResources().getDimensionPixelSize(R.dimen.home_pro_icon_width));
            }
            if (iconUrl != null && !iconUrl.equals(PrisConfig.getServerBackup())) {
                AccountStore.saveSetting(iconUrl);
            }
        } else {
            iconUrl = PrisConfig.getServerBackup();
        }
        if (accountButton != null) {
            if (!TextUtils.isEmpty(iconUrl)) {
                accountButton.setIconUrl(iconUrl);
            } else {
                accountButton.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.icon_topbar_user));
            }
        }
        reset();
    }

    private ResultHandler dataListener = new BookStoreFragment$4(this);

    private void updateNoDataView(boolean show) {
        if (noDataView == null && noDataStub != null) {
            noDataStub.inflate();
        }
        if (noDataView != null && !show) {
            noDataView.setVisibility(View.GONE);
            noDataView.setOnClickListener(null);
        }
        if (noDataView != null && show) {
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setOnClickListener(new BookStoreFragment$3(this));
        }
    }

    final void hideLoading () {
        waitingView.setVisibility(View.GONE);
        updateNoDataView(true);
    }

    final void showLoading () {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        waitingView.setVisibility(View.VISIBLE);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    final void showContent () {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PrisTaskManager.getInstance().removeListener(dataListener);
        if (viewPager != null) {
            AppPrefs.setBookStoreNodeType(viewPager.getCurrentItem());
        }
        context.unregisterReceiver(changeTabReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_btn: {
                ((MainGridActivity)context).openLeftMenu(v);
                EventTracker.trackPoint("", new String[] {});
                break;
            }

            case R.id.search_btn: {
                EventTracker.trackEventRaw("home_search_click", "Navi", null);
                SearchActivity.startWithMode(getActivity(), 1, 1, 2);
                EventTracker.trackPoint("", new String[]{});
                break;
            }

        }
    }

    @Override
    public void markFinished() {
        super.markFinished();
        updateAvatar(ServiceFacade.getInstance().getUserInfo());
        if(pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Fragment fragment = pagerAdapter.getFragment(i);
                if (fragment != null && fragment instanceof RefreshableFragment) {
                    ((RefreshableFragment) fragment).markFinished();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (mFinished) {
                refreshSkin();
            }
            if (viewCreated) {
                tryResume();
            }
        }
        // for child nodes
        if (isActive() && pagerAdapter != null && viewPager != null) {
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment instanceof BookStoreNodeFragment) {
                ((BookStoreNodeFragment) fragment).dispatchVisibility(isVisibleToUser);
            }
        }
    }

    @Override
    public void reset() {
        data = PullDataScheduler.getInstance().getSocialData();
        loading = false;
        if (messageSource != null
                && (messageSource.messageCount > 0 || messageSource.commentCount > 0 || messageSource.noticeCount > 0)) {
            loading = true;
        }
        if (null != data && ((data.getPrivateMessageCount() > 0 || data.getNotificationCount() > 0))) {
            loading = true;
        }
        if (MainGridActivity.hasNews) {
            loading = true;
        }
        if (loading) {
            newsHotImage.setVisibility(View.VISIBLE);
        } else {
            newsHotImage.setVisibility(View.GONE);
        }
    }
}
