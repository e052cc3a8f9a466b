/*
 * Shows reading history on two pages linked to a TabLayout, with a back button and a clear button.
 * setupTabs builds the adapter from two titles, links the tabs to the pager, swaps each tab's view
 * for one made by the adapter, and records the selected position in currentTab. The clear button
 * calls showClearIfEmpty on the history fragment at that position.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.netease.juvpris.R;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.fragments.adapters.MallPagerAdapter;
import com.netease.pris.mall.fragment.view.ReadHistoryFragment;
import com.netease.pris.stat.EventTracker;

import java.util.ArrayList;

public class ReaderHistoryActivity extends BaseFragmentActivity {
    private Context context;
    ViewPager viewPager;
    private TabLayout tabLayout;
    MallPagerAdapter adapter;

    /**
     * Changed only by the tab-selected listener and not saved across recreation, so a new instance
     * starts at 0.
     */
    int currentTab = 0;

    public static void launch(Context c) {
        Intent intent = new Intent();
        intent.setClass(c, ReaderHistoryActivity.class);
        c.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        setContentView(R.layout.home_read_history_fragment_layout);
        applyTheme(true);
        tabLayout = (TabLayout) findViewById(R.id.history_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.history_tab_content);
        // Runs before the clear button is wired, so adapter already exists when that button is
        // clicked.
        setupTabs();

        findViewById(R.id.history_back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackPoint("", new String[]{});
                ReaderHistoryActivity.this.finish();
            }
        });

        findViewById(R.id.history_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pages are cast to ReadHistoryFragment, so the adapter must keep that
                // fragment type at indexes 0 and 1.
                if (null != adapter) {
                    switch (currentTab) {
                        case 0:
                            ReadHistoryFragment bookFragment = (ReadHistoryFragment) adapter.getFragment(0);
                            bookFragment.showClearIfEmpty();

                            EventTracker.trackPoint("", new String[]{});
                            break;
                        case 1:
                            ReadHistoryFragment subsFragment = (ReadHistoryFragment) adapter.getFragment(1);
                            subsFragment.showClearIfEmpty();

                            EventTracker.trackPoint("", new String[]{});
                            break;
                    }
                }
            }
        });
    }

    private void setupTabs() {
        adapter = new MallPagerAdapter(this.getSupportFragmentManager(), context);

        ArrayList<String> mTitles = new ArrayList<String>();
        mTitles.add(context.getString(R.string.reader_history_book));
        mTitles.add(context.getString(R.string.reader_history_subs));
        adapter.setTitles(mTitles);

        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page from its titles. The loop below runs afterwards so that
        // getTabCount sees those tabs.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager is moved here from the tab position, keeping currentTab and the
                // visible page in step.
                currentTab = tab.getPosition();
                if (null != viewPager && null != adapter) {
                    viewPager.setCurrentItem(currentTab);
                }
                switch (currentTab) {
                    case 0:
                        EventTracker.trackPoint("", new String[]{});
                        break;
                    case 1:
                        EventTracker.trackPoint("", new String[]{});
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Each tab gets a custom view from the adapter. The first is marked selected by hand
        // because it starts as the selected tab.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = adapter.createTabView(i);
            if (i == 0) {
                tabView.setSelected(true);
            }
            if (tab != null) {
                tab.setCustomView(tabView);
            }
        }
    }
}
