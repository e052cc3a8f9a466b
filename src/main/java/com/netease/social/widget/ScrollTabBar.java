/*
 * Horizontal tab strip that lays out equal-width tab items, each with a title, subtitle and badge,
 * and draws an underline indicator beneath them. Tabs are identified by string tags kept in
 * insertion order, and every tab-view lookup goes through findViewWithTag, so tags should be
 * unique. A tab click goes through TabClickListener to setSelectedTab, which notifies the
 * listener, recolours the old and new tabs and moves the indicator. The indicator can slide with a
 * Scroller that onDraw polls and keeps invalidating until it finishes. onLayout re-reads the
 * indicator position and width from the selected tab after each layout.
 */
package com.netease.social.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.framework.ui.widget.BadgeView;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;

import java.util.LinkedList;
import java.util.List;

public class ScrollTabBar extends LinearLayout {

    private Context context;
    
    /**
     * Tab tags in insertion order; positions in this list are the tab indexes used by
     * selectedIndex and getTagAt.
     */
    private List<String> tags;

    /**
     * One badge per added tab, matched to its tab by the tag set on the badge.
     */
    private List<BadgeView> badges;

    /**
     * This field and the next three hold colour resource ids that are resolved with getColor each
     * time text is recoloured, whereas the indicator colours below hold resolved colour values.
     */
    private int titleColor;
    
    private int selectedTitleColor;
    
    private int subTitleColor;

    private int selectedSubTitleColor;
    
    /**
     * Colour for the thin line drawn on both sides of the selected tab.
     */
    private int indicatorColor;
    
    private int selectedIndicatorColor;
    
    /**
     * Pixel height of the thin line; also used as bottom padding so tab items sit above it.
     */
    private int indicatorHeight;
    
    /**
     * Pixel height of the thicker bar drawn under the selected tab.
     */
    private int selectedIndicatorHeight;

    /**
     * Passed to TextView.setTextSize, so it is in scaled pixels; only tabs added after a change
     * use the new value.
     */
    private int textSize;

    private int subTextSize;
    
    private boolean textBold;

    /**
     * Number of tabs added; kept equal to tags.size() by addTab.
     */
    private int tabCount = 0;

    /**
     * Stays -1 until selectTabNotify picks a tab, even though addTab marks the first tab view as
     * selected.
     */
    private int selectedIndex = -1;
    
    /**
     * Resting left edge of the indicator in pixels, taken from the selected tab's left.
     */
    private int indicatorLeft = 0;
    
    /**
     * Width of the selected tab, measured in onLayout; the highlighted bar spans this width.
     */
    private int selectedTabWidth;

    private Scroller scroller;

    private OnTabChangedListener tabChangedListener;

    /**
     * Indicator slide duration in milliseconds.
     */
    private final int scrollDuration = 400;

    private Paint indicatorPaint;

    /**
     * Returned by getTagAt for any index outside the tag list.
     */
    public static String INVALID_TAG = "tag_invalid";

    public ScrollTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 15;
        textBold = false;
        subTextSize = 12;
        tabCount = 0;
        selectedIndex = -1;
        indicatorLeft = 0;
        indicatorPaint = new Paint();
        indicatorRect = new Rect();
        // init and initColors read this field, so it has to be set before init runs.
        this.context = context;
        init();
    }

    public ScrollTabBar(Context context) {
        this(context, null);
    }

    private void init() {

        initColors();
        
        badges = new LinkedList<BadgeView>();
        tags = new LinkedList<String>();
        
        this.setGravity(Gravity.CENTER_VERTICAL);

        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.scroll_tab_indicator_line_height);
        selectedIndicatorHeight = getResources().getDimensionPixelSize(R.dimen.scroll_tab_indicator_line_selected_height);
        // Bottom padding equal to the thin line height keeps tab content clear of the line that
        // onDraw paints along the bottom edge.
        this.setPadding(0, 0, 0, indicatorHeight);

        SkinManager skinManager = SkinManager.getInstance(context);
        setBackgroundColor(skinManager.getSkinColor(R.color.scroll_tab_item_background));
    }

    /**
     * Inflates a tab item tagged with tag and fills its title and subtitle with the current text
     * sizes; note that subtext comes before tag and text in the arguments.
     */
    public void addTab(final CharSequence subtext, final String tag, CharSequence text) {

        View v = View.inflate(context, R.layout.social_anim_tab_item, null);
        v.setTag(tag);

        TextView tv = (TextView) v.findViewById(R.id.tab_textview);
        tv.setTextSize(textSize);
        tv.setText(text);

        TextView subtv = (TextView) v.findViewById(R.id.tab_subtextview);
        subtv.setTextSize(subTextSize);
        subtv.setText(subtext);

        // The first tab is shown selected, though selectedIndex stays -1 until a selection is
        // made.
        if (tabCount == 0) {
            v.setSelected(true);
        }
        v.setOnClickListener(tabClickListener);

        int height = context.getResources().getDimensionPixelSize(R.dimen.scroll_tab_height);
        // Zero width with weight 1 makes all tabs share the bar's width equally.
        addView(v, new LayoutParams(0, height, 1.0f));
        
        
        // The badge is anchored to the title text and carries the same tag so the badge setters
        // can find it.
        BadgeView badgeView = new BadgeView(this.getContext(), tv);
        badgeView.setTag(tag);
        badgeView.setBadgePosition(2);
        badgeView.setBackgroundResource(R.drawable.message_newcount_bg);
        badges.add(badgeView);

        tags.add(tag);
        tabCount++;
    }

    /**
     * Entry point for tab clicks: selects without animation and notifies the listener.
     */
    public void setSelectedTab(String tag) {
        selectTab(tag, false);
    }

    public void selectTab(String tag, boolean animate) {
        selectTabNotify(tag, animate, true);
    }

    public void setTabText(String tag,CharSequence text) {
        
        View v = findViewWithTag(tag);
        if(v != null) {
            TextView tv = (TextView) v.findViewById(R.id.tab_textview);
            tv.setText(text);
        }
    }
    
    /**
     * The listener is told before anything changes, even when the tag is already selected or
     * unknown. When the index differs, the old tab is deselected and recoloured, then the new one
     * is highlighted. For an unknown tag the index is -1, so selectedIndex becomes -1 and
     * getTabView clamps it to tab 0, which is then highlighted.
     */
    public void selectTabNotify(String tag, boolean animated, boolean notify) {

        int index = indexOfTag(tag);
        String old = getTagAt(selectedIndex);
        if (tabChangedListener != null && notify) {
			tabChangedListener.onTabChanged(this, old, tag);
		}

        if (selectedIndex != index) {

            // The scroller is created lazily on the first real change of selection.
            if (scroller == null) {
                DecelerateInterpolator interpolator = new DecelerateInterpolator();
                scroller = new Scroller(context, interpolator);
            }

            // With no earlier selection selectedIndex is -1, and getTabView clamps that to the
            // first tab.
            View v = getTabView(selectedIndex);
            v.setSelected(false);
            ((TextView) v.findViewById(R.id.tab_textview)).setTextColor(context.getResources().getColor(titleColor));
            ((TextView) v.findViewById(R.id.tab_subtextview)).setTextColor(context.getResources().getColor(subTitleColor));

            selectedIndex = index;
            v = getTabView(selectedIndex);
            if (v != null) {
                ((TextView) v.findViewById(R.id.tab_textview)).setTextColor(context.getResources().getColor(selectedTitleColor));
                ((TextView) v.findViewById(R.id.tab_subtextview)).setTextColor(context.getResources().getColor(selectedSubTitleColor));

                v.setSelected(true);
                // Example: moving from a tab at left 0 to one at left 240 starts a 240-pixel slide
                // over 400 ms; without animation onDraw simply uses the new indicatorLeft.
                int oldLeft = indicatorLeft;
                indicatorLeft = v.getLeft();
                // A negative left is clamped so the indicator never starts off the left edge.
                if(indicatorLeft < 0) {
                    indicatorLeft = 0;
                }
                if (animated) {
                    scroller.startScroll(oldLeft, 0, indicatorLeft - oldLeft, 0, scrollDuration);
                }
                
                invalidate();
            }
        }
    }

    /**
     * A null or empty tag gives -1 without searching; otherwise the first matching position or -1.
     */
    public int indexOfTag(String tag) {
        return TextUtils.isEmpty(tag) ? -1 : tags.indexOf(tag);
    }

    /**
     * Bounds-checked lookup: with three tabs, index -1 or index 3 both give INVALID_TAG.
     */
    public String getTagAt(int index) {
        return (index >= 0 && index <= tags.size() - 1) ? tags.get(index) : INVALID_TAG;
    }

    /**
     * Shows or hides every badge carrying this tag; tag must be non-null because equals is called
     * on it.
     */
    public void setBadgeVisible(String tag,boolean visible) {
        for (BadgeView badgeView : badges) {
            if(tag.equals(badgeView.getTag())) {
                if(visible) {
                    badgeView.show();
                } else {
                    badgeView.hide();
                }
            }
        }
    }
    
    /**
     * The text is only updated when showing; hiding keeps the last text for the next show.
     */
    public void setBadge(String tag,String text,boolean visible) {
        for (BadgeView badgeView : badges) {
            if(tag.equals(badgeView.getTag())) {
                if(visible) {
                    badgeView.setText(text);
                    badgeView.show();
                } else {
                    badgeView.hide();
                }
            }
        }
    }
    
    public void setAllBadgeVisibility(boolean visible) {
        for (BadgeView badgeView : badges) {
            if(visible) {
                badgeView.show();
            } else {
                badgeView.hide();
            }
        }
    }
    
    public int getTabCount() {
        return tabCount;
    }

    public String getSelectedTag() {
        return getTagAt(selectedIndex);
    }

    /**
     * Clamps index into 0..tabCount-1 before the lookup, so -1 gives the first tab and an
     * oversized index the last; with no tabs the lookup uses INVALID_TAG.
     */
    public View getTabView(int index) {
        if (index < 0) {
            index = 0;
        } else if (index > tabCount - 1) {
            index = tabCount - 1;
        }

        return findViewWithTag(getTagAt(index));
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    /**
     * Tab positions are known only after layout, so the indicator's resting position and width are
     * re-read here; with selectedIndex -1 this measures the first tab.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View v = getTabView(selectedIndex);
        if (tabCount > 0 && v != null) {
            selectedTabWidth = v.getWidth();
            indicatorLeft = v.getLeft();
        }
    }

    /**
     * Reused for every rectangle in onDraw so drawing allocates nothing; created in the
     * constructor.
     */
    Rect indicatorRect;
    
    /**
     * Paints three rectangles along the bottom edge: a thin line from 0 to the indicator, a thin
     * line from its right end to the full width, and a taller bar of selectedTabWidth under the
     * indicator. Example: width 720, tab width 240 and indicatorX 240 give thin lines over 0..240
     * and 480..720 and the bar over 240..480.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        boolean scrolling = false;
        int indicatorX;
        // While a slide runs, the indicator follows the scroller's current x; computeScrollOffset
        // also advances the animation.
        if (scroller != null && scroller.computeScrollOffset()) {
            scrolling = true;
            indicatorX = scroller.getCurrX();
        } else {
            indicatorX = indicatorLeft;
        }

        indicatorPaint.setColor(indicatorColor);
        
        // The left segment is skipped when the indicator sits at x 0.
        if(indicatorX > 0) {
            indicatorRect.set(0, height- indicatorHeight, indicatorX,height);
            canvas.drawRect(indicatorRect, indicatorPaint);
        }
        
        if(selectedTabWidth + indicatorX < width) {
            indicatorRect.set(selectedTabWidth + indicatorX, height- indicatorHeight, width,height);
            canvas.drawRect(indicatorRect, indicatorPaint);
        }
        
        indicatorRect.set(indicatorX, height - selectedIndicatorHeight, selectedTabWidth + indicatorX, height);
        indicatorPaint.setColor(selectedIndicatorColor);
        canvas.drawRect(indicatorRect, indicatorPaint);
        
        // Requests another frame until the scroller finishes, which is what drives the slide.
        if (scrolling) {
            invalidate();
        }
    }

    /**
     * One click handler shared by all tab views and attached in addTab.
     */
    OnClickListener tabClickListener = new TabClickListener(this);
    
    public void setOnTabChangedListener(OnTabChangedListener listener) {
        this.tabChangedListener = listener;
    }

    /**
     * Affects only tabs added afterwards; existing titles keep their size.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setSubTextSize(int textSize) {
        this.subTextSize = textSize;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    /**
     * Picks the night or day palette from the current setting; a theme change needs another call,
     * as refreshTheme makes.
     */
    private void initColors() {
        
        if(PRISActivitySetting.isNightMode(context)){
            titleColor=R.color.scroll_tab_title_black;
            selectedTitleColor = R.color.scroll_tab_title_selected_black;
            
            selectedSubTitleColor=R.color.scroll_tab_sub_title_selected_black;
            subTitleColor=R.color.scroll_tab_sub_title_black;
            
            indicatorColor = context.getResources().getColor(R.color.scroll_tab_indicator_black);
            selectedIndicatorColor = context.getResources().getColor(R.color.scroll_tab_indicator_selected_black);
        }else{
            titleColor=R.color.scroll_tab_title;
            selectedTitleColor = R.color.scroll_tab_title_selected;
            
            selectedSubTitleColor=R.color.scroll_tab_sub_title_selected;
            subTitleColor=R.color.scroll_tab_sub_title;
            
            indicatorColor = context.getResources().getColor(R.color.scroll_tab_indicator);
            selectedIndicatorColor = context.getResources().getColor(R.color.scroll_tab_indicator_selected);
        }
        
    }
    
    /**
     * Re-reads the palette and reapplies it to every tab, keeping the highlight colours on the
     * selected index, then refreshes the background and redraws the indicator.
     */
    public void refreshTheme() {
        
        initColors();
        
        for(int i = 0;i < tabCount;i++) {
            View v = getTabView(i);
            TextView titleTv = (TextView)v.findViewById(R.id.tab_textview);
            TextView subTitleTv = (TextView)v.findViewById(R.id.tab_subtextview);
            if (selectedIndex == i) {
                titleTv.setTextColor(context.getResources().getColor(selectedTitleColor));
                subTitleTv.setTextColor(context.getResources().getColor(selectedSubTitleColor));
            }else{
                titleTv.setTextColor(context.getResources().getColor(titleColor));
                subTitleTv.setTextColor(context.getResources().getColor(subTitleColor));
            }
        }
        SkinManager skinManager = SkinManager.getInstance(context);
        setBackgroundColor(skinManager.getSkinColor(R.color.scroll_tab_item_background));
        invalidate();
    }

}
