/*
 * Horizontal scrolling tab strip with left and right arrow buttons. Tabs are TextViews added to
 * the single SLinearLayout inside the scroll view. Each add posts layoutRunnable, which sizes all
 * tabs at once and sets pendingReselect, so the next onLayout reapplies the current selection and
 * re-centres it. Tab clicks, arrow clicks, and selection by index or tag all end in
 * setChoice(View), which restyles the old and new tabs, notifies the OnChoiceChangedListener and
 * smooth-scrolls. Scrolling updates arrow visibility, and releasing a drag snaps the tab under the
 * middle of the strip to the centre.
 */
package com.netease.pris.mall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.framework.ui.widget.BadgeView;
import com.netease.framework.ui.widget.MyHorizontalScrollView;
import com.netease.framework.ui.widget.OnRectChangedListener;
import com.netease.juvpris.R;
import com.netease.pris.image.ResourceUtils;

import java.util.LinkedList;
import java.util.List;

//使分类标题能一次性显示更多的分类，实现方法为：
//先将所有tab都添加进content，由于content是SLinearLayout（HorizontalScrollView中只能放置一个child），
//我们只能根据它来调整所有tab的长宽，模拟出3.5个分类显示在屏幕中的样式。当点击左右两侧的箭头时，会根据当前tab选择前一个或后一个tab。
//滑动结束时，将位于中央的tab滚动到正中

public class ScrollChoiceTitle extends LinearLayout implements View.OnClickListener
{
    /**
     * Holds all tab views, in the same order as tags.
     */
    SLinearLayout content;
    MyHorizontalScrollView scrollView;
    private LinearLayout leftArrow;
    private LinearLayout rightArrow;
    /**
     * Tags of the tabs in insertion order; indexOfTag and setChoice(int) work with positions in
     * this list.
     */
    private List<String> tags;
    /**
     * One badge for each added tab, in the same order as tags.
     */
    private List<BadgeView> badges;
    /**
     * When set, and wrapContent is off, layoutRunnable divides the strip width evenly among all
     * tabs.
     */
    boolean average;

    // true表示不对tab大小进行统一处理，按照各个tab自己的大小决定整体的大小
    boolean wrapContent;
    /**
     * The currently chosen tab view, null until the first setChoice.
     */
    private View selected = null;
    /**
     * In the default sizing mode with more than three tabs, layoutRunnable gives each tab the
     * strip width divided by this value.
     */
    private final float itemsPerScreen = 3.5f;
    /**
     * Holds dp until init converts it to px in place.
     */
    int defaultItemWidth = 106;
    /**
     * Appended to a tab's tag to form its badge's tag, keeping the two tags distinct.
     */
    private final String badgeSuffix = "badge";

    /**
     * Called from setChoice(View) before selected is replaced.
     */
    private OnChoiceChangedListener choiceListener;


    public ScrollChoiceTitle(Context context)
    {
        super(context);
    }

    public ScrollChoiceTitle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * The lists are created here, before init, so addTab can be called as soon as inflation ends.
     */
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        badges = new LinkedList<BadgeView>();
        tags = new LinkedList<String>();
        init();
    }

    public void init()
    {
        // Converted in place, so a second init call would multiply it by the density again.
        defaultItemWidth = dipToPx(getContext(), defaultItemWidth);
        content = (SLinearLayout)ResourceUtils.findViewByName(getContext(), "content", this);
        scrollView = (MyHorizontalScrollView)ResourceUtils.findViewByName(getContext(), "scroll", this);
        scrollView.setSmoothScrollingEnabled(true);
        // Every scroll change rechecks which arrows are shown.
        scrollView.setonScrollChangedListener(new OnRectChangedListener()
            {
                public void onRectChanged(int l, int t, int w, int h)
                {
                    updateArrows();
                }

            });

        scrollView.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Returning true on ACTION_UP keeps the scroll view from handling the
                    // release, so no fling starts; the strip snaps the middle tab instead.
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        snapToCenter();
                        return true;
                    }
                    return false;
                }
            });

        leftArrow = (LinearLayout)ResourceUtils.findViewByName(getContext(), "left", this);
        leftArrow.setOnClickListener(this);
        rightArrow = (LinearLayout)ResourceUtils.findViewByName(getContext(), "right", this);
        rightArrow.setOnClickListener(this);
    }

    public boolean addTab(String text, String tag)
    {
        return addTabWithPadding(text, tag, false);
    }
    
    /**
     * Returns false and adds nothing for null text. The tag falls back to the text, and the same
     * value goes into tags, the view tag and, with badgeSuffix, the badge tag. needPadding turns
     * on wrapContent for the whole strip, and nothing here turns it off, so all tabs then keep
     * their natural widths.
     */
    public boolean addTabWithPadding(String text, String tag, boolean needPadding)
    {
        if (text == null)
            return false;
        TextView tviTextView = (TextView) View.inflate(getContext(), R.layout.single_textview_layout,
                null);
        tviTextView.setTextSize(textSize);
        tviTextView.setGravity(Gravity.CENTER);
        tviTextView.setSingleLine();
        if(needPadding){
            wrapContent = needPadding;
            int padding = dipToPx(getContext(), paddingDp);
            tviTextView.setPadding(padding, 0, padding, 0);
        }
        tviTextView.setBackgroundDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(
                R.drawable.vp_tab_indicator_bg));
        tviTextView.setText(text);

        tviTextView.setTextColor(SkinManager.getInstance(getContext()).getSkinColor(
                ResourceUtils.getColorId(getContext(), "scroll_title_item_normal")));
        tviTextView.setTag(tag != null ? tag : text);
        tviTextView.setOnClickListener(tabClickListener);

        LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Starts at WRAP_CONTENT; layoutRunnable later sets the real width.
        content.addView(tviTextView, layoutParams0);

        BadgeView badge = new BadgeView(getContext(), tviTextView);
        badge.setTag(tag != null ? tag + badgeSuffix : text + badgeSuffix);
        badge.setBadgePosition(2);
        badge.setBadgeMargin(dipToPx(getContext(), 5));
        badges.add(badge);
        tags.add(tag != null ? tag : text);
        
        // Each call removes any pending runnable before posting, so a burst of addTab calls is
        // sized in one pass.
        scheduleLayout();
        return true;
    }

    /**
     * Shared by all tabs; a tap selects the tapped view.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            setChoice(v);
        }
    };

    /**
     * Needs an existing selection, because selected is dereferenced directly. At the last tab,
     * setChoice(int) clamps to the same tab, so nothing changes.
     */
    public void selectNext()
    {
        int index = indexOfTag((String) selected.getTag());
        setChoice(index + 1);
    }

    /**
     * At the first tab, index - 1 is -1 and is clamped back to 0.
     */
    public void selectPrevious()
    {
        int index = indexOfTag((String) selected.getTag());
        setChoice(index - 1);
    }

    public void setAverage(boolean average)
    {
        this.average = average;
    }

    /**
     * Clamps into the range 0 to size - 1, then selects by tag. With 5 tabs, -1 becomes 0 and 7
     * becomes 4.
     */
    public void setChoice(int index)
    {
        index = index < 0 ? 0 : index;
        if (tags == null)
            return;
        index = index >= tags.size() ? tags.size() - 1 : index;
        setChoice(tags.get(index));
    }

    /**
     * A null or empty tag gives -1 without searching.
     */
    public int indexOfTag(String tag)
    {
        return TextUtils.isEmpty(tag) ? -1 : tags.indexOf(tag);
    }

    /**
     * Looks up the view by tag anywhere under this layout; an unknown tag changes nothing.
     */
    public void setChoice(String tag)
    {
        View v = findViewWithTag(tag);
        if (v != null)
        {
            setChoice(v);
        }
    }

    /**
     * Returns an empty string, not null, when nothing is selected.
     */
    public String getChoicedTag()
    {
        return selected != null ? (String) selected.getTag() : "";
    }

    /**
     * Does nothing for null or for the view already selected. The listener sees the old tag, which
     * is null on the first choice, before selected is updated.
     */
    public void setChoice(View v)
    {
        if (v != null && v != selected)
        {
            if (selected != null)
            {
                if (selected instanceof TextView)
                {
                    ((TextView) selected).setTextSize(textSize);
                    ((TextView) selected).setTextColor(SkinManager.getInstance(getContext())
                            .getSkinColor(
                                    ResourceUtils.getColorId(getContext(),
                                            "scroll_title_item_normal")));
                    selected.setSelected(false);
                    selected.invalidate();
                }
            }
            if (v instanceof TextView)
            {
                ((TextView) v).setTextSize(textSize);
                ((TextView) v).setTextColor(SkinManager.getInstance(getContext()).getSkinColor(
                        ResourceUtils.getColorId(getContext(), "scroll_title_item_select")));
                v.invalidate();
            }
            if (choiceListener != null)
            {
                String oldTag = selected == null ? null : (String) selected.getTag();
                choiceListener.onChoiceChanged(oldTag, (String) v.getTag());
            }
            selected = v;
            selected.setSelected(true);
            scrollToView((View) selected.getParent());
            invalidate();
        }
    }

    /**
     * Finds the tab that straddles the horizontal middle of the visible area and centres it. With
     * scrollX 300 and width 600, the middle is 300; a tab at 500..700 sits at 200..400 on screen,
     * so it is chosen. If the middle falls exactly on a tab boundary, no tab matches and nothing
     * moves.
     */
    final void snapToCenter()
    {
        int curScroll = scrollView.getScrollX();
        int count = content.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = content.getChildAt(i);
            int left = child.getLeft() - curScroll;
            int right = child.getRight() - curScroll;
            int midScreen = scrollView.getWidth() / 2;
            if (left < midScreen && right > midScreen)
            {
                scrollToView(child);
                break;
            }
        }
    }

    /**
     * The target scrollX puts the view's centre in the middle. A view at left 400 with width 200
     * has its centre at 500, and in a 600-wide scroll view the offset is 500 - 300 = 200.
     */
    private void scrollToView(View v)
    {
        int left = v.getLeft() + v.getWidth() / 2;
        int offset = left - scrollView.getWidth() / 2;
        scrollView.smoothScrollTo(offset, 0);
    }

    /**
     * A hidden arrow is INVISIBLE, so it keeps its space and the strip does not shift.
     */
    final void updateArrows()
    {
        int scroll = scrollView.getScrollX();
        if (scroll <= 0)
            leftArrow.setVisibility(View.INVISIBLE);
        else
            leftArrow.setVisibility(View.VISIBLE);
        // The right arrow hides once scrollX reaches the maximum scroll, which is content width
        // minus viewport width. If the content is narrower than the viewport, that maximum is
        // negative, so the right arrow stays hidden.
        if (scroll >= content.getWidth() - scrollView.getWidth())
        {
            rightArrow.setVisibility(View.INVISIBLE);
        }
        else
        {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // After a sizing runnable changes tab widths, the next layout clears the flag, refreshes
        // the arrows and reapplies the selection at the tab's new position.
        if (pendingReselect)
        {
            pendingReselect = false;
            updateArrows();
            if (selected != null)
            {
                View v = selected;
                // Cleared first so setChoice does not skip the view as unchanged. As a result, the
                // listener is called again with a null old tag.
                selected = null;
                setChoice(v);
            }
        }
        else
        {
            // Any other layout posts a fresh sizing pass, so changes in the scroll view's width
            // reach the tabs.
            scheduleLayout();
        }
    }

    private void scheduleLayout()
    {
        removeCallbacks(layoutRunnable);
        post(layoutRunnable);
    }

    /**
     * Chooses one width for every tab, then applies it to each.
     */
    private Runnable layoutRunnable = new Runnable()
    {
        public void run()
        {
            int count = content.getChildCount();
            if (count == 0)
                return;
            int desiredWidth = 0;
            float scrollWidth = scrollView.getWidth();
            // Padded tabs keep their natural widths.
            if (wrapContent)
                desiredWidth = LayoutParams.WRAP_CONTENT;
            else
            {
                // 如果是均分 需传入true
                if (average)
                    desiredWidth = (int)(scrollWidth / count);
                else
                {
                    // Default mode: with a measured strip and more than three tabs, each tab gets
                    // scrollWidth / 3.5, so a 700 px strip gives 200 px per tab. With three or
                    // fewer tabs, or before the strip has a width, each tab gets defaultItemWidth.
                    if (scrollWidth > 0 && count > 3)
                    {
                        if (count >= itemsPerScreen)
                            desiredWidth = (int)(scrollWidth / itemsPerScreen);
                        else
                            desiredWidth = (int)(scrollWidth / count);
                    }
                    else
                        desiredWidth = defaultItemWidth;
                }
            }
            for (int i = 0; i < count; ++i)
            {
                View v = content.getChildAt(i);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)v.getLayoutParams();
                // A tab without params gets new ones; the width is set just below either way.
                if (p == null)
                    p = new LinearLayout.LayoutParams(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                p.width = desiredWidth;
 
                // Marks that the next onLayout must reapply the selection for the new widths.
                pendingReselect = true;
                v.setLayoutParams(p);
            }
        }

    };

    /**
     * Gives every tab the same share of the strip width regardless of wrapContent, and sets
     * pendingReselect the same way layoutRunnable does.
     */
    private Runnable equalWidthRunnable = new Runnable()
    {
        public void run()
        {
            int count = content.getChildCount();
            if (count == 0)
                return;

            int desiredWidth = (int)((float)scrollView.getWidth() / count);
            for (int i = 0; i < count; ++i)
            {
                View v = content.getChildAt(i);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)v.getLayoutParams();
                if (p == null)
                    p = new LinearLayout.LayoutParams(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT);

                p.width = desiredWidth;
                pendingReselect = true;
                v.setLayoutParams(p);
            }
        }
    };

    /**
     * Set by the sizing runnables and cleared by onLayout.
     */
    boolean pendingReselect = false;

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
    }

    /**
     * Arrow ids are resolved by resource name, using the same names init used to find the arrows.
     */
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == ResourceUtils.getViewId(getContext(), "left"))
        {
            selectPrevious();
        }
        else if (id == ResourceUtils.getViewId(getContext(), "right"))
        {
            selectNext();
        }
    }

    public void setOnChoiceChangedListener(OnChoiceChangedListener choiceListener)
    {
        this.choiceListener = choiceListener;
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 + 0.5 = 8 px.
     */
    public static int dipToPx(Context context, float dip)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dip * scale + 0.5f);
    }

    private final int paddingDp = 16;
    private int textSize = 16;
    private final boolean hasBadges = false;

    /**
     * Reapplies text size and colour to every tab, using the select colour for the current tab.
     * Each content child is taken as a FrameLayout whose first child is the tab text.
     */
    public void refreshTabStyles()
    {
        if (content != null)
        {
            for (int i = 0; i < content.getChildCount(); i++)
            {
                FrameLayout textViewContainer = (FrameLayout)content.getChildAt(i);
                View view = textViewContainer.getChildAt(0);

                if (view.equals(selected))
                {
                    ((TextView)view).setTextSize(textSize);
                    ((TextView)view).setTextColor(SkinManager.getInstance(getContext())
                            .getSkinColor(
                                    ResourceUtils.getColorId(getContext(),
                                            "scroll_title_item_select")));
                    selected = view;
                }
                else
                {
                    ((TextView)view).setTextSize(textSize);
                    ((TextView)view).setTextColor(SkinManager.getInstance(getContext())
                            .getSkinColor(
                                    ResourceUtils.getColorId(getContext(),
                                            "scroll_title_item_normal")));
                }
                view.invalidate();
            }
        }
    }

    /**
     * Stores the size used by later tabs and restyles the existing ones.
     */
    public void setTextSize(int textSize)
    {
        this.textSize = textSize;
        refreshTabStyles();
    }

    private boolean attached = false;

    /**
     * The single child inside the scroll view that holds the tabs; both constructors read
     * mall_scroll_width into scrollWidth.
     */
    public static class SLinearLayout extends LinearLayout
    {

        private int scrollWidth = 2;

        public SLinearLayout(Context context)
        {
            super(context);
            scrollWidth = (int) context.getResources().getDimension(R.dimen.mall_scroll_width);
        }

        public SLinearLayout(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            scrollWidth = (int) context.getResources().getDimension(R.dimen.mall_scroll_width);
        }

        protected void dispatchDraw(Canvas canvas)
        {
            super.dispatchDraw(canvas);
        }

    }
}
