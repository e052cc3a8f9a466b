/*
 * Builds a row of TabView children from a ViewPager's adapter, one per page, with optional divider
 * views between them, and keeps the selection in sync in both directions. Clicking a tab moves the
 * pager. The pager's onPageSelected calls setCurrentItem, which highlights the matching tab and
 * forwards the event to an optional outside listener. Tab backgrounds come from resource fields
 * that applyTheme fills in: day mode when PRISActivitySetting.isOfflineMode is false. onTriggered
 * reapplies them to existing tabs. Style setters such as indicator type, alignment and dividers
 * are read only when tabs are built, so they must be called before setViewPager or followed by
 * refreshTabs.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.framework.TriggerListener;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.fragments.adapters.TabFragmentPagerAdapter;

public class TabPageIndicator extends LinearLayout implements TriggerListener,
        TabPageChangeListener {
    /**
     * Used in place of a null page title so that toString never runs on null.
     */
    protected static final CharSequence emptyTitle = "";

    public static int iconPoint = R.drawable.icon_point;
    public static int bottomTabviewNewBg = R.drawable.bottom_tabview_new_bg;

    protected LinearLayout tabContainer;
    protected ViewPager viewPager;
    protected ViewPager.OnPageChangeListener pageChangeListener;
    protected Context context;
    protected int currentItem;
    /**
     * Fallback background for tabs whose indicatorType matches none of 1 to 4.
     */
    protected int defaultBackground = R.color.translucent;
    /**
     * The initial values equal the day set in applyTheme. init overwrites them during construction
     * anyway.
     */
    protected int tabBgRes = R.drawable.vp_tab_indicator_bg;
    protected int arrowBgRes = R.drawable.vp_tab_indicator_arrow_bg;
    protected int normalBgRes = R.drawable.vp_tab_indicator_normal_bg;
    protected int newLineBgRes = R.drawable.vp_tab_indicator_new_line_bg;
    protected int tabbarBgRes = R.drawable.tabbar_bg_normal;
    protected int topbarBgRes = R.drawable.topbar_bg_2;
    protected int homeToolbarBgRes = R.drawable.home_toolbar_bg;
    protected int topbarNewLineBgRes = R.drawable.topbar_bg_new_line_normal_bg;

    protected boolean leftAlign = false;
    protected boolean lineSeg = false;// 是否添加tab之间的分隔线
    /**
     * Used only for tabs whose adapter type is -1. The values map as 1 to tabBgRes, 2 to
     * arrowBgRes, 3 to normalBgRes, 4 to newLineBgRes, and anything else to defaultBackground.
     */
    protected int indicatorType = 0;// 0 default,

    /**
     * Zero means unset. Only positive values are ever pushed to tabs.
     */
    protected int titleColorId = 0;
    protected int titleTextSize = 0;
    /**
     * Applied only to left-aligned tabs, in addTab.
     */
    private int tabPadding;

    protected boolean smoothScroll = true;
    protected LayoutInflater inflater;
    protected IndexChangeListener reselectedListener;

    /**
     * Only swaps resource ids. Tabs already built keep their backgrounds until onTriggered or
     * refreshTabs applies the new ids.
     */
    protected void applyTheme(boolean dayMode) {
        if (dayMode) {
            tabBgRes = R.drawable.vp_tab_indicator_bg;
            arrowBgRes = R.drawable.vp_tab_indicator_arrow_bg;
            normalBgRes = R.drawable.vp_tab_indicator_normal_bg;
            newLineBgRes = R.drawable.vp_tab_indicator_new_line_bg;
            tabbarBgRes = R.drawable.tabbar_bg_normal;
            topbarBgRes = R.drawable.topbar_bg_2;
            homeToolbarBgRes = R.drawable.home_toolbar_bg;
            topbarNewLineBgRes = R.drawable.topbar_bg_new_line_normal_bg;
        } else {
            tabBgRes = R.drawable.vp_tab_indicator_bg_black;
            arrowBgRes = R.drawable.vp_tab_indicator_arrow_bg_black;
            normalBgRes = R.drawable.vp_tab_indicator_normal_bg;
            newLineBgRes = R.drawable.vp_tab_indicator_new_line_bg;
            tabbarBgRes = R.drawable.tabbar_bg_normal_black;
            topbarBgRes = R.drawable.topbar_bg_2_black;
            homeToolbarBgRes = R.drawable.home_toolbar_bg;
            topbarNewLineBgRes = R.drawable.topbar_bg_new_line_normal_bg;
        }
    }

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init(context);
    }

    /**
     * Called from init inside the constructor, so an override runs before the subclass's own field
     * initializers have run.
     */
    protected LinearLayout getTabContainer() {
        return this;
    }

    protected void init(Context context) {
        applyTheme(!PRISActivitySetting.isOfflineMode(context));

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        tabContainer = getTabContainer();
    }

    /**
     * Rebuilds every tab so the padding takes effect. Without an attached pager, refreshTabs
     * returns and only the value is stored.
     */
    public void setTabPadding(int tabPadding) {
        this.tabPadding = tabPadding;
        refreshTabs();
    }

    public void setOnTabReselectedListener(IndexChangeListener listener) {
        reselectedListener = listener;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    /**
     * Looks tabs up by their page index, not their child position, so divider views between tabs
     * do not shift the match.
     */
    @Override
    public void setTabSelected(int index, boolean show) {
        int count = tabContainer.getChildCount();
        TabView tabView = null;
        for (int i = 0; i < count; i++) {
            View v = tabContainer.getChildAt(i);
            if (v instanceof TabView) {
                tabView = (TabView) v;
                if (tabView.getIndex() == index)
                    break;
            }
        }

        if (tabView != null) {
            tabView.setNewMessageFlage(show);
        }
    }

    /**
     * Same index lookup as setTabSelected, but toggles the tip flag instead of the new-message
     * flag.
     */
    public void setTabTipFlag(int index, boolean show) {
        int count = tabContainer.getChildCount();
        TabView tabView = null;
        for (int i = 0; i < count; i++) {
            View v = tabContainer.getChildAt(i);
            if (v instanceof TabView) {
                tabView = (TabView) v;
                if (tabView.getIndex() == index)
                    break;
            }
        }

        if (tabView != null) {
            tabView.setTipMessageFlage(show);
        }
    }

    /**
     * Marks the tab as new and also shows its hot image. Nothing here clears the image again.
     */
    @Override
    public void setTabNewIcon(int index) {
        int count = tabContainer.getChildCount();
        TabView tabView = null;
        for (int i = 0; i < count; i++) {
            View v = tabContainer.getChildAt(i);
            if (v instanceof TabView) {
                tabView = (TabView) v;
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
     * Non-positive arguments keep the stored value. The stored colour is reapplied to every
     * existing tab, but the size reaches existing tabs only when this call passes a positive one.
     * For example, setTabTextStyle(0, 14) keeps the previous colour and applies 14 to all tabs.
     */
    public void setTabTextStyle(int titleColorId, int titleTextsize) {
        if (titleColorId > 0) {
            this.titleColorId = titleColorId;
        }
        if (titleTextsize > 0) {
            this.titleTextSize = titleTextsize;
        }
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = tabContainer.getChildAt(i);
            if (v instanceof TabView) {
                TabView tabView = (TabView) v;
                if (this.titleColorId > 0) {
                    tabView.setTitleTextColorId(this.titleColorId);
                }
                if (titleTextsize > 0) {
                    tabView.setTitleTextSize(titleTextsize);
                }
            }
        }
    }

    public void setTabIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
    }

    /**
     * Read by addTab, so it affects only tabs built after this call.
     */
    public void setmIsTabLeftAlign(boolean isLeft) {
        leftAlign = isLeft;
    }

    /**
     * Read by both refreshTabs and setCurrentItem. Changing it without rebuilding leaves the
     * selection mapping out of step with the children.
     */
    public void setHasLineSeg(boolean has) {
        this.lineSeg = has;
    }

    /**
     * The page index serves as both the view id and the TabView index, which the click listener
     * and the flag setters use to find the page.
     */
    public void addTab(final int index, String title, int resId, int type) {
        TabView tabView = (TabView) inflater.inflate(R.layout.tab_view_layout, tabContainer, false);
        tabView.setIndex(index);
        tabView.setId(index);
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        if (resId > 0) {
            tabView.setIconVisibility(View.VISIBLE);
            tabView.setIconResousId(resId);
        } else {
            tabView.setIconVisibility(View.GONE);
        }

        if (titleColorId > 0) {
            tabView.setTitleTextColorId(titleColorId);
        }
        if (titleTextSize > 0) {
            tabView.setTitleTextSize(titleTextSize);
        }
        tabView.setTitle(title);
        tabView.setNewMessageFlage(false);

        // A type of -1 means the adapter gave no tab type, so the background comes from
        // indicatorType. Any other value is handed to the TabView to resolve.
        if (type == -1) {
            int tId = defaultBackground;
            if (indicatorType == 2) {
                tId = arrowBgRes;
            } else if (indicatorType == 1) {
                tId = tabBgRes;
            } else if (indicatorType == 3) {
                tId = normalBgRes;
            } else if (indicatorType == 4) {
                tId = newLineBgRes;
            }
            tabView.setBackgroundResource(tId);
        } else {
            tabView.setTabViewBg(type);
        }

        LinearLayout.LayoutParams lp;
        // Left-aligned tabs wrap their content and get tabPadding, so they pack from the left.
        // Otherwise each tab gets zero width and weight 1, which splits the row equally.
        if (leftAlign) {
            lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
            }
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            tabView.setTabPadding(tabPadding);
        } else {
            lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            }
            lp.width = 0;
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.weight = 1.0f;
        }
        // Inflating with attachToRoot false usually leaves layout params set, so the branches
        // above adjust those rather than create new ones.
        tabContainer.addView(tabView, lp);
    }

    /**
     * The 4 is raw pixels, not dp. Dividers carry no TabView index, so the index lookups and the
     * click listener never see them.
     */
    public void addDivider() {
        View dividerView = new View(context);
        dividerView.setBackgroundResource(R.drawable.home_toolbar_line);
        LayoutParams lp = new LayoutParams(4, LayoutParams.MATCH_PARENT);
        tabContainer.addView(dividerView, lp);
    }

    /**
     * This view takes the pager's single page-change listener slot, so these callbacks forward to
     * pageChangeListener to let an outside party still observe paging.
     */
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

    /**
     * Updates the highlighted tab first, then notifies the outside listener.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageChangeListener != null)
            pageChangeListener.onPageSelected(position);
    }

    /**
     * A tap on the page that is already current fires the reselected listener. Otherwise the pager
     * move leads to onPageSelected, which updates the highlight.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            TabView tabView = (TabView) v;
            final int oldSelected = viewPager.getCurrentItem();
            final int newSelected = tabView.getIndex();
            viewPager.setCurrentItem(newSelected, smoothScroll);
            if (oldSelected == newSelected && reselectedListener != null) {
                reselectedListener.onIndexChanged(newSelected);
            }
        }
    };

    /**
     * Attaching the same pager again does nothing. The old pager's listener is cleared, and a
     * pager without an adapter is rejected before any field changes.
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
     * Discards all tab and divider views and builds them again from the adapter. The icon and the
     * type come from TabFragmentPagerAdapter when the adapter is one; otherwise they are 0 (no
     * icon) and -1 (indicator-type background).
     */
    public void refreshTabs() {
        if (viewPager == null || viewPager.getAdapter() == null)
            return;
        if (tabContainer != null && tabContainer.getChildCount() > 0) {
            tabContainer.removeAllViewsInLayout();
        }
        final PagerAdapter adapter = viewPager.getAdapter();
        TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
        if (adapter instanceof TabFragmentPagerAdapter) {
            tabFragmentPagerAdapter = (TabFragmentPagerAdapter) adapter;
        }
        final int N = adapter.getCount();
        for (int i = 0; i < N; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = emptyTitle;
            }
            int resId = 0;
            if (tabFragmentPagerAdapter != null) {
                resId = tabFragmentPagerAdapter.getTabId(i);
            }
            int type = -1;
            if (tabFragmentPagerAdapter != null) {
                type = tabFragmentPagerAdapter.getTabType(i);
            }
            addTab(i, title.toString(), resId, type);

            // Dividers go only between tabs. For three pages the children are tab, divider, tab,
            // divider, tab.
            if (lineSeg && i != N - 1) { // 如果有线且非最后一个
                addDivider();
            }
        }

        // Keeps the remembered page in range after the page count shrinks. For example, a
        // currentItem of 5 with three pages becomes 2. With zero pages it is left as is.
        if (N > 0 && currentItem >= N) {
            currentItem = N - 1;
        }
        setCurrentItem(currentItem);

        // With one page the whole strip is hidden. By default tabContainer is this view itself.
        if (N == 1) {
            tabContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
        }

        requestLayout();
    }

    /**
     * Ignored until a pager is attached.
     */
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            currentItem = item;
            viewPager.setCurrentItem(item, smoothScroll);
            int tabCount = tabContainer.getChildCount();

            for (int i = 0; i < tabCount; i++) {
                View child = tabContainer.getChildAt(i);
                if (child instanceof TabView) {
                    // With dividers, the tab for page k sits at child 2k. For example, page 2 is
                    // child 4.
                    boolean isSelected = lineSeg ? (i == item * 2) : (i == item);
                    child.setSelected(isSelected);
                }
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Called when the theme switches. Tabs that report their own background redraw their
     * drawables, and the rest get the indicatorType background from the refreshed ids.
     */
    @Override
    public void onTriggered() {
        applyTheme(!PRISActivitySetting.isOfflineMode(context));
        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            if (child instanceof TabView) {
                TabView tabView = (TabView) child;
                if (titleColorId > 0) {
                    tabView.setTitleTextColorId(titleColorId);
                }
                if (tabView.hasTabBackground() || tabView.hasTabBackground()) {
                    tabView.refreshDrawables();
                } else {
                    int tId = defaultBackground;
                    if (indicatorType == 2) {
                        tId = arrowBgRes;
                    } else if (indicatorType == 1) {
                        tId = tabBgRes;
                    } else if (indicatorType == 3) {
                        tId = normalBgRes;
                    } else if (indicatorType == 4) {
                        tId = newLineBgRes;
                    }
                    tabView.setBackgroundResource(tId);
                }
            }
        }
    }
}
