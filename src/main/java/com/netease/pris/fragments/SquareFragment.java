/*
 * Tabbed square screen. On the first resume it requests the square categories through
 * SocialTaskManager and shows the loading view. The registered listener accepts only the response
 * whose id matches mPendingRequest and switches to the content or empty view. Exactly one of
 * loading, empty or content is visible at a time. The tab index survives state saves, and tab
 * changes log page durations and show events.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.Callback;
import com.netease.pris.fragments.adapters.SquareTabAdapter;
import com.netease.pris.fragments.widgets.PrisPageView;
import com.netease.pris.fragments.widgets.TabPageIndicator;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.SquareCategory;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

import java.util.List;

public class SquareFragment extends RefreshableFragment implements
        Callback, Refreshable {

    private static final String key_tab_index = "key_tab_index";

    private PrisPageView mPager;

    TabPageIndicator mTabIndicator;

    SquareTabAdapter mAdapter;

    private View mLoadingView;
    private View mEmptyView;

    List<SquareCategory> mCategories;

    /**
     * Restored from saved state in onCreate and updated on each page selection.
     */
    int mTabIndex = 0;

    /**
     * -1 means no request is outstanding; responses with any other id are ignored.
     */
    int mPendingRequest = -1;

    Context mContext;

    /**
     * Only the first resume sends the request; later view recreations rebuild their state from the
     * fields instead.
     */
    private boolean mFirstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (savedInstanceState != null) {
            mTabIndex = savedInstanceState.getInt(key_tab_index);
        }
        mAdapter = new SquareTabAdapter(getChildFragmentManager());
        // Registered here and unregistered in onDestroy, so responses are heard for the whole
        // fragment lifetime, not just while the view exists.
        SocialTaskManager.getInstance().registerObserver(mSquareListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {
        // All state views start hidden until one of the show methods picks one.
        View root = inflater.inflate(R.layout.square_fragment_layout, null);
        mTabIndicator = (TabPageIndicator) root
                .findViewById(R.id.square_tab_title);
        mPager = (PrisPageView) root.findViewById(R.id.square_content);
        mPager.setAdapter(mAdapter);
        mPager.setOffscreenPageLimit(1);
        mTabIndicator.setTabIndicatorType(1);
        mTabIndicator.setTabTextStyle(R.color.viewpager_tab_text_square_selector,
                getResources().getDimensionPixelSize(
                        R.dimen.read_circle_hot_info_square_tab_word_size));
        mTabIndicator.setViewPager(mPager);
        mTabIndicator.setOnPageChangeListener(mPageListener);
        mLoadingView = root.findViewById(R.id.linearLayout_loading);
        mLoadingView.setVisibility(View.GONE);
        mTabIndicator.setVisibility(View.GONE);
        mPager.setVisibility(View.GONE);
        mTabIndicator.setCurrentItem(mTabIndex);
        mEmptyView = root.findViewById(R.id.linearLayout_no_content);
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When offline, the tap only adds a toast and still sends a new request.
                if (!DeviceUtils.isConnected(mContext)) {
                    ToastUtils
                            .showToast(mContext, R.string.social_no_network_tip);
                }

                mPendingRequest = SocialTaskManager.getSquareRequest();
                showLoading();
            }
        });

        // When the view is recreated, loaded categories show content, an outstanding request shows
        // loading, and otherwise the empty view is shown.
        if (!mFirstResume) {
            if (mCategories != null) {
                mTabIndicator.refreshTabs();
                showContent();
            } else if (mPendingRequest != -1) {
                showLoading();
            } else {
                showEmpty();
            }
        }

        return root;
    }

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The duration is logged for the tag before mTabIndex changes, then a custom action
            // for the new tag; tabs 0 and 1 also send their hot-book and hot-article show events.
            ActionTracker.logPageDuration(getCategoryTag());
            mTabIndex = position;
            ActionTracker.logCustomAction(getCategoryTag());

            switch (position) {
            case 0:
                EventTracker.trackSelfHotBookShow();
                break;
            case 1:
                EventTracker.trackSelfHotArticleShow();
                break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (mFirstResume) {
            mFirstResume = false;
            if (!DeviceUtils.isConnected(mContext)) {
                ToastUtils.showToast(mContext, R.string.social_no_network_tip);
            }

            mPendingRequest = SocialTaskManager.getSquareRequest();
            showLoading();
        }
    }

    /**
     * Each show method makes exactly one state visible; the content state shows both the tab
     * indicator and the pager.
     */
    final void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mTabIndicator.setVisibility(View.GONE);
        mPager.setVisibility(View.GONE);
    }

    final void showEmpty() {
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mTabIndicator.setVisibility(View.GONE);
        mPager.setVisibility(View.GONE);
    }

    final void showContent() {
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mTabIndicator.setVisibility(View.VISIBLE);
        mPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Fragment fragment = mAdapter.getFragment(i);
                if (fragment != null) {
                    fragment.onResume();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(key_tab_index, mTabIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SocialTaskManager.getInstance().unregisterObserver(mSquareListener);
        mSquareListener = null;
    }

    SocialResponseHandler mSquareListener = new SocialResponseHandler() {

        @Override
        public void onSquareCategories(int requestId, List<SquareCategory> cList) {

            // The pending id is cleared before the UI changes, so a repeated response with the
            // same id is ignored.
            if (requestId == mPendingRequest) {
                mPendingRequest = -1;
                // An empty list shows a toast and switches to the empty view.
                if (cList.size() == 0) {
                    showToast(null, R.string.get_square_type_fail);
                    showEmpty();
                } else {
                    mCategories = cList;
                    mAdapter.setCategories(mCategories);
                    mTabIndicator.refreshTabs();

                    showContent();
                }
            }
        }

        @Override
        public void onSquareFailed(int requestId, int errCode, String errStr) {
            // A failure shows the empty view, whose tap retries, plus an error dialog.
            if (requestId == mPendingRequest) {
                mPendingRequest = -1;
                showEmpty();
                DialogHelper.showErrorWithMessage(mContext, errCode, errStr);
            }
        }
    };

    /**
     * Uses msg unless it is null or empty; otherwise it uses the resource string.
     */
    private void showToast(String msg, int resId) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(mContext, msg);
        } else {
            ToastUtils.showToast(mContext, mContext.getString(resId));
        }
    }

    /**
     * Gives "SNSSquare-" plus the current category name, or null before categories load.
     */
    final String getCategoryTag() {
        if (mCategories != null) {
            SquareCategory category = getCurrentCategory();
            if (category != null) {
                return "SNSSquare-" + category.getName();
            }
        }

        return null;
    }
    
    /**
     * Returns null until both the pager and categories exist; otherwise the category list is
     * indexed by the pager's current item.
     */
    public SquareCategory getCurrentCategory(){
        SquareCategory category = null;
        if (mPager != null && mCategories != null) {
            int currentIndex = mPager.getCurrentItem();
            category = mCategories.get(currentIndex);
        }
        return category;
    }

    @Override
    public void onAction() {
        int index = mPager.getCurrentItem();
        Fragment f = mAdapter.getFragment(index);

        if (f != null && f instanceof Callback) {
            ((Callback) f).onAction();
        }
    }

    @Override
    public void markFinished() {
        super.markFinished();
        if (mTabIndicator != null) {
            mTabIndicator.onTriggered();
        }
    }
}
