/*
 * An icon-only tab strip for a ViewPager, with the same two-way selection sync as
 * TabPageIndicator. Each tab's icons are named by a row of file names, picked by page index. When
 * AppPrefs records a home-tab theme update time, the strip's background is a bitmap that Glide
 * loads from the theme cache directory. The background is reloaded on every setCurrentItem and
 * every onTriggered, and the choice between the two background files follows the offline-mode
 * setting at that moment.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.netease.framework.TriggerListener;
import com.netease.net.cache.CacheManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.settings.AppPrefs;

import java.io.File;

public class TabPageIndicatorTheme extends LinearLayout implements TriggerListener,
        TabPageChangeListener {
    protected LinearLayout tabContainer;
    protected ViewPager viewPager;
    protected ViewPager.OnPageChangeListener pageChangeListener;
    protected Context context;
    protected int currentItem;

    /**
     * Index 0 is used when offline mode is off and index 1 when it is on. The name is appended
     * directly to CacheManager.getThemeDir() with no separator added.
     */
    private final String[] tabBgNames = new String[] {
            "home_tab_bg.png", "home_tab_bg_black.png"
    };
    /**
     * Row i is handed to the tab for page i. refreshTabs reads one row per adapter page, so the
     * adapter must not have more pages than there are rows.
     */
    private final String[][] tabIconNames = new String[][] {
            {
                    "home_tab_store_normal.png", "home_tab_store_press.png",
                    "home_tab_store_normal_black.png", "home_tab_store_press_black.png"
            },
            {
                    "home_tab_shelf_normal.png", "home_tab_shelf_press.png",
                    "home_tab_shelf_normal_black.png", "home_tab_shelf_press_black.png"
            },
            {
                    "home_tab_news_normal.png", "home_tab_news_press.png",
                    "home_tab_news_normal_black.png", "home_tab_news_press_black.png"
            }
    };

    protected boolean smoothScroll = true;

    protected LayoutInflater inflater;
    /**
     * Fired only when the user taps the tab of the page that is already current.
     */
    protected PositionChangeListener reselectedListener;

    public TabPageIndicatorTheme(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init(context);
    }

    public TabPageIndicatorTheme(Context context) {
        this(context, null);
    }

    protected LinearLayout getTabContainer() {
        return this;
    }

    /**
     * Unlike TabPageIndicator, this does no theme setup at construction. Icons and background are
     * resolved by the tab views and loadBackground.
     */
    protected void init(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tabContainer = getTabContainer();
    }

    public void setOnTabReselectedListener(PositionChangeListener listener) {
        reselectedListener = listener;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    /**
     * Finds the tab by its page index and toggles its new-message flag.
     */
    @Override
    public void setTabSelected(int index, boolean show) {
        int count = tabContainer.getChildCount();
        TabViewTheme tabView = null;
        for (int i = 0; i < count; i++) {
            View v = tabContainer.getChildAt(i);
            if (v instanceof TabViewTheme) {
                tabView = (TabViewTheme) v;
                if (tabView.getIndex() == index)
                    break;
            }
        }

        if (tabView != null) {
            tabView.setNewMessageFlage(show);
        }
    }

    /**
     * Marks the tab as new and shows its hot image.
     */
    @Override
    public void setTabNewIcon(int index) {
        int count = tabContainer.getChildCount();
        TabViewTheme tabView = null;
        for (int i = 0; i < count; i++) {
            View v = tabContainer.getChildAt(i);
            if (v instanceof TabViewTheme) {
                tabView = (TabViewTheme) v;
                if (tabView.getIndex() == index)
                    break;
            }
        }

        if (tabView != null) {
            tabView.setNewMessageFlage(true);
            tabView.showHotImage();
        }
    }

    /**
     * The array is passed straight to the tab view as icon names. Every tab gets weight 1 and zero
     * width, so the tabs share the row equally.
     */
    public void addTab(final int index, String[] resId) {
        TabViewTheme tabView = (TabViewTheme) inflater.inflate(R.layout.tab_view_theme_layout,
                tabContainer, false);
        tabView.setIndex(index);
        tabView.setId(index);
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);

        tabView.setIconResId(resId);

        tabView.setNewMessageFlage(false);

        LinearLayout.LayoutParams lp;
        lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        }
        lp.width = 0;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.weight = 1.0f;
        tabContainer.addView(tabView, lp);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null)
            pageChangeListener.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null)
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageChangeListener != null)
            pageChangeListener.onPageSelected(position);
    }

    /**
     * Tapping the current page's tab fires the reselected listener. Any other tap moves the pager,
     * which comes back through onPageSelected.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            TabViewTheme tabView = (TabViewTheme) v;
            final int oldSelected = viewPager.getCurrentItem();
            final int newSelected = tabView.getIndex();
            viewPager.setCurrentItem(newSelected, smoothScroll);
            if (oldSelected == newSelected && reselectedListener != null) {
                reselectedListener.onPositionChanged(newSelected);
            }
        }
    };

    /**
     * Attaching the same pager is a no-op. The previous pager is detached, and a pager without an
     * adapter throws before any state changes.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        view.setOnPageChangeListener(this);
        refreshTabs();
    }

    /**
     * No dividers are added, so child i is always the tab for page i.
     */
    public void refreshTabs() {
        if (viewPager == null || viewPager.getAdapter() == null)
            return;
        if (tabContainer != null && tabContainer.getChildCount() > 0) {
            tabContainer.removeAllViewsInLayout();
        }
        final PagerAdapter adapter = viewPager.getAdapter();

        final int N = adapter.getCount();
        for (int i = 0; i < N; i++) {
            addTab(i, tabIconNames[i]);
        }

        // Clamps the remembered page after the page count shrinks. For example, 4 with three pages
        // becomes 2.
        if (N > 0 && currentItem >= N) {
            currentItem = N - 1;
        }
        setCurrentItem(currentItem);

        if (N == 1) {
            tabContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
        }

        requestLayout();
    }

    /**
     * Each tab's icon is updated right after its selected state so it can pick its pressed or
     * normal image. The background is reloaded on every call, including each page swipe.
     */
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            currentItem = item;
            viewPager.setCurrentItem(item, smoothScroll);
            int tabCount = tabContainer.getChildCount();

            for (int i = 0; i < tabCount; i++) {
                View child = tabContainer.getChildAt(i);
                if (child instanceof TabViewTheme) {
                    TabViewTheme cv = (TabViewTheme) child;
                    boolean isSelected = (i == item);
                    cv.setSelected(isSelected);
                    cv.updateIcon();
                }
            }

            loadBackground();

        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Lets every tab reload its icons for the new mode, then reloads the strip background for the
     * new mode.
     */
    @Override
    public void onTriggered() {
        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            if (child instanceof TabViewTheme) {
                TabViewTheme tabView = (TabViewTheme) child;

                tabView.refresh();

            }
        }
        loadBackground();
    }

    /**
     * Does nothing while the stored theme update time is zero or less, so the current background
     * stays. The file's last-modified time is the Glide signature, so a replaced file with a new
     * timestamp is not served from the old cache entry. The bitmap is requested at 750 by 98.
     */
    private void loadBackground() {
        if (AppPrefs.getHomeTabThemeUpdateTime() > 0) {
            int index = 0;
            if (PRISActivitySetting.isOfflineMode(context)) {
                index = 1;
            }
            File file = new File(CacheManager.getThemeDir() + tabBgNames[index]);
            Glide.with(context).load(file)
                    .asBitmap().signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(file.lastModified())))
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(750, 98) {
                        @Override
                        public void onResourceReady(final Bitmap resource,
                                com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                            // View.setBackground exists only from API 16. Older devices use the
                            // older setBackgroundDrawable instead.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                setBackgroundDrawable(new BitmapDrawable(getResources(), resource));
                            else
                                setBackground(new BitmapDrawable(getResources(), resource));
                        }
                    });
        }
    }
}
