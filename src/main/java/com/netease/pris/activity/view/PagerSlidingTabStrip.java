/*
 * Lays out a row of tabs inside a horizontal scroller, keeps it in step with a ViewPager, and
 * draws an indicator bar under the current tab. The first child of the scroller holds the tabs and
 * is created on demand by getTabsLayout. Measuring can widen narrow tabs so the row fills the
 * strip. Pager scroll callbacks store currentPosition and positionOffset, scroll the strip, and
 * trigger a redraw. onDraw reads those two fields to slide the bar between neighbouring tabs.
 * Layout tags each tab with its index so clicks can move the pager.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.netease.pris.StyleResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PagerSlidingTabStrip extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Reused scratch copy of the tab children; fitTabWidths removes entries from it, so it must
     * never be the layout's own child list.
     */
    private List<View> tabViews;

    private boolean allowWidthFull;

    private Drawable slidingBlockDrawable;

    private boolean disableViewPager;

    private Paint paint;

    private int lineHeight;

    private int lineWidthGap;

    private int lineColor;

    private int scrollGap;

    /**
     * Last x passed to scrollTo, so repeated pager callbacks at the same offset skip the scroll
     * call.
     */
    private int scrollX = 0;

    private ViewPager viewPager;

    private ViewGroup tabsLayout;

    private ViewClickListener tabClickListener;

    private View selectedTab;

    /**
     * Index of the tab the bar starts from; updated by onLayout and by pager scroll callbacks.
     */
    int currentPosition;

    /**
     * Fraction from 0 to 1 of the way toward the next tab, as last reported by the pager; onDraw
     * uses it to blend the bar's edges.
     */
    float positionOffset;

    PageChangeListener pagerChangeListener;

    /**
     * Caller's listener; the pager's own listener slot is taken by setViewPager, so events are
     * forwarded here.
     */
    OnPageChangeListener externalPageListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);
        if (attrs != null) {
            // Indices into the styleable array: 1 is read as allowWidthFull, 0 as the indicator
            // drawable, and 2 as disableViewPager.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleResources.PagerSlidingTabStrip);
            if (typedArray != null) {
                allowWidthFull = typedArray.getBoolean(1, false);
                slidingBlockDrawable = typedArray.getDrawable(0);
                disableViewPager = typedArray.getBoolean(2, false);
                typedArray.recycle();
            }
        }
        // Shared by onDraw for the bar; its colour comes only from setLineColor.
        paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Widening only happens when the row is narrower than the strip and there is at least one
        // tab.
        if (!allowWidthFull) {
            return;
        }
        ViewGroup linearLayout = getTabsLayout();
        if (linearLayout != null && linearLayout.getMeasuredWidth() < getMeasuredWidth()
                && linearLayout.getChildCount() > 0) {
            if (tabViews == null) {
                tabViews = new ArrayList<View>();
            } else {
                tabViews.clear();
            }
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                tabViews.add(linearLayout.getChildAt(i));
            }
            fitTabWidths(tabViews, getMeasuredWidth() - linearLayout.getPaddingLeft() - linearLayout.getPaddingRight(),
                    widthMeasureSpec, heightMeasureSpec);
            // Measures again so the scroller picks up the new tab widths that fitTabWidths wrote
            // into the layout params.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    // Widens the tabs narrower than the mean width so that all tabs fill the available width.
    private void fitTabWidths(List<View> tabs, int width, int widthMeasureSpec, int heightMeasureSpec) {
        // Margins are subtracted first, so only the tabs' own widths share what is left.
        int remainWidth = width;
        for (View tabView : tabs) {
            if (tabView.getLayoutParams() instanceof MarginLayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                remainWidth -= lp.leftMargin + lp.rightMargin;
            }
        }
        int meanWidth = remainWidth / tabs.size();
        int tabCount = tabs.size();

        boolean isOk;
        // Tabs wider than the mean keep their width and are taken out of the pool; the mean is
        // recomputed over the rest until none exceeds it. Example: width 300, tabs 40, 50 and 150,
        // no margins: mean 100, the 150 tab is dropped, leaving 150 over 2 tabs, mean 75; 40 and
        // 50 both fit, so each becomes 75, and 75+75+150 = 300.
        do {
            for (Iterator<View> it = tabs.iterator(); it.hasNext();) {
                View tabView = it.next();
                if (tabView.getMeasuredWidth() > meanWidth) {
                    remainWidth -= tabView.getMeasuredWidth();
                    tabCount--;
                    it.remove();
                }
            }
            meanWidth = remainWidth / tabCount;
            isOk = true;
            for (View tabView : tabs) {
                isOk = tabView.getMeasuredWidth() > meanWidth ? false : isOk;
            }
        } while (!isOk);
        // Only tabs still in the list and narrower than the mean are resized and re-measured
        // against the parent specs.
        for (View tabView : tabs) {
            if (tabView.getMeasuredWidth() < meanWidth) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = meanWidth;
                tabView.setLayoutParams(lp);
                if (lp instanceof MarginLayoutParams) {
                    measureChildWithMargins(tabView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                } else {
                    measureChild(tabView, widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        ViewGroup tabLayout = getTabsLayout();
        if (tabLayout != null) {
            // Re-syncs with the pager on every layout, so calls that request a layout also reset
            // the bar and selection.
            currentPosition = viewPager != null ? viewPager.getCurrentItem() : 0;
            if (!disableViewPager) {
                scrollToTab(currentPosition, 0);
                selectTab(currentPosition);
            }

            // Index tags are reapplied on each layout, so tabs added later get correct positions;
            // onClick relies on this tag being an Integer.
            for (int i = 0; i < tabLayout.getChildCount(); i++) {
                View tabView = tabLayout.getChildAt(i);
                tabView.setTag(Integer.valueOf(i));
                tabView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View tabView) {
        // Notifies the click listener before switching the pager, which then animates to the tab.
        int position = ((Integer) tabView.getTag()).intValue();
        if (tabClickListener != null) {
            tabClickListener.onViewClick(tabView, position);
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(position, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (disableViewPager) {
            return;
        }
        ViewGroup linearLayout = getTabsLayout();
        // No bar is drawn without tabs or a sliding-block drawable, although the bar itself is
        // painted with paint.
        if (linearLayout == null || linearLayout.getChildCount() <= 0 || slidingBlockDrawable == null) {
            return;
        }
        View currentTab = linearLayout.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // Blends the edges linearly toward the next tab. Example: current tab spans 0 to 100, next
        // spans 100 to 220, offset 0.25: left = 25, right = 130.
        if (positionOffset > 0f && currentPosition < linearLayout.getChildCount() - 1) {
            View nextTab = linearLayout.getChildAt(currentPosition + 1);
            if (nextTab != null) {
                float nextTabLeft = nextTab.getLeft();
                float nextTabRight = nextTab.getRight();

                left = (positionOffset * nextTabLeft + (1f - positionOffset) * left);
                right = (positionOffset * nextTabRight + (1f - positionOffset) * right);
            }
        }
        float paddingLeft = currentTab.getPaddingLeft();
        float paddingRight = currentTab.getPaddingRight();
        // The bar sits along the bottom edge, lineHeight tall, inset by the tab's padding and then
        // widened by lineWidthGap on each side.
        RectF rect = new RectF(left + paddingLeft - lineWidthGap, getHeight() - lineHeight, right - paddingRight
                + lineWidthGap, getHeight());
        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    /**
     * Lazily resolves the tab container: an existing first child is assumed to be a ViewGroup;
     * otherwise an empty LinearLayout is added that wraps its width and matches the strip's
     * height.
     */
    final ViewGroup getTabsLayout() {
        if (tabsLayout == null) {
            if (this.getChildCount() > 0) {
                tabsLayout = (ViewGroup) this.getChildAt(0);
            } else {
                this.removeAllViews();
                tabsLayout = new LinearLayout(getContext());
                this.addView(tabsLayout, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        return tabsLayout;
    }

    /**
     * Scrolls so that the tab's left edge plus the in-progress offset ends up scrollGap pixels
     * from the strip's left edge. Example: tab left 200, offset 30, scrollGap 50 gives x = 180.
     */
    final void scrollToTab(int tabIndex, int positionOffset) {
        final ViewGroup linearLayout = getTabsLayout();
        // Out-of-range indices are ignored rather than clamped.
        if (linearLayout == null || linearLayout.getChildCount() <= 0 || tabIndex >= linearLayout.getChildCount()) {
            return;
        }
        View tabView = linearLayout.getChildAt(tabIndex);
        if (tabView == null) {
            return;
        }

        int newX = tabView.getLeft() + positionOffset - scrollGap;
        if (newX != scrollX) {
            scrollX = newX;
            scrollTo(scrollX, 0);
        }

    }

    /**
     * Keeps only one tab in the selected state by clearing the previous one before marking the new
     * one.
     */
    final void selectTab(int tabIndex) {
        final ViewGroup linearLayout = getTabsLayout();
        if (tabIndex <= -1 || linearLayout == null || tabIndex >= linearLayout.getChildCount()) {
            return;
        }
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }

        selectedTab = linearLayout.getChildAt(tabIndex);
        if (selectedTab != null) {
            selectedTab.setSelected(true);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        if (!disableViewPager) {
            this.viewPager = viewPager;
            // Replaces any listener the pager already had; events still reach the external
            // listener set via setOnPageChangeListener.
            this.viewPager.setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    if (externalPageListener != null) {
                        externalPageListener.onPageScrollStateChanged(state);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    ViewGroup linearLayout = getTabsLayout();
                    if (position < linearLayout.getChildCount()) {
                        View tabView = linearLayout.getChildAt(position);
                        if (tabView != null) {
                            currentPosition = position;
                            PagerSlidingTabStrip.this.positionOffset = positionOffset;
                            // The offset in pixels is the fraction times the current tab's width,
                            // so the strip scrolls smoothly while the page is dragged.
                            scrollToTab(position, (int) (positionOffset * tabView.getWidth()));

                            // Redraws so onDraw picks up the new currentPosition and
                            // positionOffset.
                            invalidate();
                        }
                    }

                    if (externalPageListener != null) {
                        externalPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Selection state is updated first, then the external listener and the
                    // page-change listener are told, in that order.
                    selectTab(position);
                    if (externalPageListener != null) {
                        externalPageListener.onPageSelected(position);
                    }
                    if (pagerChangeListener != null) {
                        pagerChangeListener.onPageChanged(position);
                    }
                }
            });

            // Forces onLayout to run, which aligns scroll, selection and tab tags with the pager's
            // current item.
            requestLayout();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.externalPageListener = listener;
    }

    public void setAllowWidthFull(boolean fullWidth) {
        allowWidthFull = fullWidth;
        requestLayout();
    }

    public void setSlidingBlockDrawable(Drawable drawable) {
        this.slidingBlockDrawable = drawable;
        requestLayout();
    }

    public int getTabCount() {
        ViewGroup linearLayout = getTabsLayout();
        if (linearLayout != null) {
            return linearLayout.getChildCount();
        }
        return 0;
    }

    public void setOnClickTabListener(ViewClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public void setDisableViewPager(boolean disableViewPager) {
        this.disableViewPager = disableViewPager;
        if (disableViewPager && this.viewPager != null) {
            // Hands the pager back to the external listener and drops the reference, so the strip
            // stops tracking it.
            this.viewPager.setOnPageChangeListener(externalPageListener);
            this.viewPager = null;
        }
        requestLayout();
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidthGap(int lineWidthGap) {
        this.lineWidthGap = lineWidthGap;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        // Applies the colour straight to the paint used for the indicator bar.
        paint.setColor(this.lineColor);
    }

    public void setScrollGap(int scrollGap) {
        this.scrollGap = scrollGap;
    }

    public void setOnPagerChange(PageChangeListener listener) {
        this.pagerChangeListener = listener;
    }
}
