/*
 * Shows the user's books on two tabbed pages: a ViewPager fed by BookStoreTabAdapter, linked to a
 * TabLayout whose tab views the same adapter builds. When the uid passed to start equals the
 * current display name, a header image is wired to open the local-to-cloud sync screen. Tab
 * changes then hide that image on the first page and show it on the second. onCreate must find the
 * tab layout and pager before setupTabs runs, because setupTabs uses both fields.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.netease.juvpris.R;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.fragments.adapters.BookStoreTabAdapter;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;

public class MyAllBookActivity extends BaseFragmentActivity {
    private TabLayout tabLayout;

    private Context context;

    ViewPager viewPager;

    BookStoreTabAdapter adapter;

    ImageView headImage;

    /**
     * Position of the last selected tab; starts at 0 to match the first page the pager shows.
     */
    int selectedTab = 0;

    public static void start(Context context, String name){
        Intent intent = new Intent(context, MyAllBookActivity.class);
        // onCreate reads this extra back under the same key, so the two must stay in step.
        intent.putExtra("extra_uid", name);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the flag is already set while the base class's onCreate
        // runs.
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setContentView(R.layout.home_my_all_book_fragment_layout);
        applyTheme(true);
        tabLayout = (TabLayout) findViewById(R.id.my_all_book_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.tab_content);
        setupTabs();
        // Assumes the activity was opened through start, which always puts this extra; a launch
        // without extras would make getExtras return null here.
        final String uid = getIntent().getExtras().getString("extra_uid");
        String name = ServiceFacade.getInstance().getDisplayName();
        // Only when the uid equals the signed-in display name is headImage looked up and given a
        // click handler; otherwise it stays null.
        if(uid != null && uid.equals(name)){
            headImage = (ImageView)findViewById(R.id.head_text_num);
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SynchronizeLocalBookToCloudActivity.start(MyAllBookActivity.this);
                    EventTracker.trackPoint("",
                            new String[] {});
                }
            });
        }
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackPoint("",
                        new String[] {});
                MyAllBookActivity.this.finish();
            }
        });
    }
    @Override
    public void onTriggered() {
        // Re-applies the theme before the base class handles the trigger.
        applyTheme(true);
        super.onTriggered();
    }

    private void setupTabs() {
        adapter = new BookStoreTabAdapter(getSupportFragmentManager(), context);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(context.getString(R.string.my_all_book));
        titles.add(context.getString(R.string.my_all_book_upload));
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);

        // Fills the tab layout from the pager's adapter, so the loop at the end of this method
        // covers every tab made here.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                if (viewPager != null && adapter != null) {
                    // Moves the pager to the tapped tab from this listener.
                    viewPager.setCurrentItem(selectedTab);
                }
                // headImage is only set up when viewing the current user's books
                switch (selectedTab) {
                    // The first page hides the header image and the second shows it; any other
                    // position changes nothing.
                    case 0:
                        if (headImage != null) {
                            headImage.setVisibility(View.GONE);
                        }
                        EventTracker.trackPoint("", new String[]{});
                        break;
                    case 1:
                        if (headImage != null) {
                            headImage.setVisibility(View.VISIBLE);
                        }
                        EventTracker.trackPoint("", new String[]{});
                        break;
                }
            }

        });

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View customView = adapter.createTabView(i);
            // Only the first custom view starts selected, matching the page the pager opens on.
            if (i == 0) {
                customView.setSelected(true);
            }
            tab.setCustomView(customView);
        }
    }

}
