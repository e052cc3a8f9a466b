/*
 * Shows a channel's categories as tabs over a view pager, with one page per child node supplied by
 * CenterNodePagerAdapter. onCreateView returns an empty frame, and canResume builds the tabs and
 * reselects the last chosen tab restored from saved state. Visibility changes reach the current
 * page as banner pause or resume calls. markFinished is passed to every page, and selectNodeById
 * moves the pager to the child with a given id.
 */
package com.netease.pris.mall.fragment.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.fragments.RefreshableFragment;
import com.netease.pris.mall.view.adapter.CenterNodePagerAdapter;
import com.netease.pris.stat.EventTracker;

import java.util.List;

public class BookStoreNodeFragment extends RefreshableFragment {

    private Context hostContext;
    private LayoutInflater layoutInflater;
    private FrameLayout rootLayout;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private CenterNodePagerAdapter pagerAdapter;

    /**
     * Its child list gives the tab order, which reportTabEvent and selectNodeById index by
     * position.
     */
    private CenterNode channelNode;

    /**
     * Saved and restored with the instance state; initTabs selects this tab and moves the pager to
     * it.
     */
    int lastSelectedPosition;


    public static BookStoreNodeFragment newInstance(CenterNode node) {
        BookStoreNodeFragment fragment = new BookStoreNodeFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("extra_channel_node", node);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Saved state takes precedence over the arguments; a missing parcel leaves channelNode as it
     * was.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = null;
        if (savedInstanceState == null) {
            arguments = getArguments();
        } else {
            arguments = savedInstanceState;
        }
        Parcelable parcel = arguments.getParcelable("extra_channel_node");
        if (parcel!= null) {
            channelNode = (CenterNode) parcel;
        }
    }

    /**
     * Restores the node and the selected position before tryResume, so both are known when the
     * tabs are built.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            Parcelable parcel = savedInstanceState.getParcelable("extra_channel_node");
            if (parcel!= null) {
                channelNode = (CenterNode) parcel;
            }
            lastSelectedPosition = savedInstanceState.getInt("extra_last_position", 0);
        }
        if (getUserVisibleHint()) {
            tryResume();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostContext = getActivity();
        layoutInflater = inflater;
        if (rootLayout == null) {
            rootLayout = new FrameLayout(hostContext);
        }
        setActive(false);
        viewCreated = true;
        return rootLayout;
    }

    /**
     * Returns false until onCreateView has created the frame; otherwise it builds the tabs and
     * marks the page active.
     */
    @Override
    public boolean canResume() {
        if (rootLayout == null) {
            return false;
        }
        initTabs();
        setActive(true);
        return true;
    }

    private boolean viewCreated = false;

    /**
     * With an offscreen limit of 1, one page on each side of the current page stays alive. The
     * default tabs get custom views, and only the tab at lastSelectedPosition is marked selected
     * and moves the pager. Selecting a tab later updates lastSelectedPosition and reports a click.
     */
    private void initTabs() {
        View view = layoutInflater.inflate(R.layout.home_book_store_node_fragment_layout, null);
        rootLayout.addView(view);
        viewPager = (ViewPager) view.findViewById(R.id.info_viewpager);
        pagerAdapter = new CenterNodePagerAdapter(getChildFragmentManager(), layoutInflater, channelNode);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        ViewPagerTabLinker linker = new ViewPagerTabLinker(tabLayout, viewPager);
        linker.setCenterMode(true);
        linker.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                lastSelectedPosition = tab.getPosition();
                reportTabEvent(lastSelectedPosition, true);
            }

        });
        for (int position = 0; position < tabLayout.getTabCount(); ++position) {
            TabLayout.Tab tab =tabLayout.getTabAt(position);
            View tabView = pagerAdapter.createTabView(position);
            if (position == lastSelectedPosition) {
                tabView.setSelected(true);
                viewPager.setCurrentItem(lastSelectedPosition);
            } else {
                tabView.setSelected(false);
            }
            tab.setCustomView(tabView);
        }
    }

    /**
     * Reports nothing while hidden or when the position is outside the child list; with three
     * children, position 3 returns early. A click sends the node's click event, and otherwise its
     * show event is sent.
     */
    private void reportTabEvent(int position, boolean click) {
        if (!userVisible || channelNode == null || channelNode.getNode() == null || position >= channelNode.getNode().size()) {
            return;
        }
        CenterNode node = channelNode.getNode().get(position);
        if (node != null) {
            DAEvent de = click ? node.getDaClick(): node.getDaShow();
            if (de != null) {
                EventTracker.trackEventRaw(de.getAction(), de.getCategory(), de.getLabel());
            }
            EventTracker.trackPoint("", new String[]{});
            EventTracker.trackPoint("", new String[]{});
        }
    }

    /**
     * Passes the request on to the page currently shown, if the adapter holds it.
     */
    @Override
    public void scrollToTop() {
        if (pagerAdapter != null && viewPager != null) {
            RefreshableFragment fragment = (RefreshableFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.scrollToTop();
            }
        }
    }

    /**
     * Passes visibility to the current page each time; dispatchVisibility returns early while the
     * page is inactive.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (mFinished) {
                refreshSkin();
            }
            if (viewCreated) {
                tryResume();
            }
        }
        dispatchVisibility(isVisibleToUser);
    }

    private boolean userVisible = false;

    /**
     * Only the current page is told, and only when it is a category page.
     */
    public void dispatchVisibility(boolean visible) {
        if (!isActive() || pagerAdapter == null || viewPager == null) {
            return;
        }
        Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (fragment instanceof BookStoreCategoryFragment) {
            BookStoreCategoryFragment bookStoreCategoryFragment = (BookStoreCategoryFragment)fragment;
            if (visible) {
                bookStoreCategoryFragment.resumeBanners();
            } else {
                bookStoreCategoryFragment.pauseBanners();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            if (mFinished) {
                refreshSkin();
            }
        }
    }

    /**
     * Nulling rootLayout makes onCreateView create a new frame, so canResume builds fresh tabs
     * rather than adding to the old ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            tabLayout = null;
        }
        pagerAdapter = null;
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelable("extra_channel_node", channelNode);
            // Stored so that onActivityCreated can restore the selected tab.
            outState.putInt("extra_last_position", lastSelectedPosition);
        }
    }

    @Override
    public int getSkinType() {
        return getResources().getInteger(R.integer.home_main_fragment_type);
    }

    /**
     * Passes markFinished to every page the adapter currently holds; pages that are not created
     * yet are skipped.
     */
    @Override
    public void markFinished() {
        super.markFinished();
        if (pagerAdapter != null) {
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; ++i) {
                Fragment fragment = pagerAdapter.getFragment(i);
                if (fragment != null) {
                    if (fragment instanceof RefreshableFragment) {
                        ((RefreshableFragment)fragment).markFinished();
                    }
                }
            }
        }
    }

    /**
     * Searches the child list in order and takes the first matching id. When no id matches, the
     * index stays 0 and the first tab is shown. Does nothing while inactive or before the pager
     * exists.
     */
    public void selectNodeById(String id) {
        if (!isActive() || channelNode == null || viewPager == null) {
            return;
        }
        int index = 0;
        List<CenterNode> channelNodes = channelNode.getNode();
        for (int i = 0; i < channelNodes.size(); ++i) {
            if (channelNodes.get(i).getId().equals(id)) {
                index = i;
                break;
            }
        }
        viewPager.setCurrentItem(index);
    }

}
