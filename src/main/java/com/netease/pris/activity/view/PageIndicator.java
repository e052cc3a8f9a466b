/*
 * A dot-style page indicator that shows a window of groupSize dots containing the current page. An
 * ellipsis marks pages before the window, and an ellipsis plus a label mark pages after it. If the
 * new position is inside the current window, setPosition only moves the focus. Otherwise
 * rebuildIndicators recycles the dot views, computes the window from the group holding the
 * position, and adds the ellipses and dots again. The focused dot gets the focused background, an
 * optional one-based page number and a grow animation, and resetCurIndicator restores the previous
 * one. setGroupSize and setItemCount only store values and take effect on the next rebuild.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.image.BitmapUtils;

import java.util.LinkedList;

public class PageIndicator extends LinearLayout {
    /**
     * Marker set on dot views so recycleChildren can tell them apart from the ellipsis and label
     * views, which this class never tags.
     */
    private static final Object TAG_KEY = new Object();

    /**
     * Dots per window. It must be positive: computeStartIndex subtracts it until the value goes
     * negative, and rebuildIndicators needs a non-empty window.
     */
    private int groupSize;

    /**
     * Zero-based current page. rebuildIndicators resets it to 0 when its dot slot is missing.
     */
    private int position;

    /**
     * Inclusive range of pages that have dots on screen. It starts as 0..0, so position 0 counts
     * as in range before any rebuild.
     */
    private int startIndex;

    private int endIndex;

    private int itemCount;

    /**
     * When true, child 0 is the left ellipsis and every dot's child index shifts by one.
     */
    private boolean hasLeadingEllipsis;

    private boolean hasTrailingEllipsis;

    private TextView curIndicator;

    /**
     * Dot views removed by a rebuild, reused before new ones are inflated.
     */
    private LinkedList<TextView> recycledViews = new LinkedList<TextView>();

    private int dotBackground = R.drawable.indicator_dot_bg;

    private int focusedBackground = R.drawable.indicator_focused_bg;

    private boolean showIndicatorNum = true;

    /**
     * Horizontal margins in pixels: focusedMargin for the focused dot, dotMargin for plain dots
     * and ellipses.
     */
    private int focusedMargin = 0;

    private int dotMargin = 5;

    private float displayTextSize = 12;

    /**
     * Field initializers run after the superclass constructor, so getContext already returns the
     * view's context here.
     */
    private TextView leftEllipsis = new TextView(this.getContext());
    private TextView rightEllipsis;
    private TextView lastIndicator;


    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftEllipsis.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        leftEllipsis.setTextSize(displayTextSize);
        leftEllipsis.setTextColor(Color.argb(255, 153, 153, 153));
        leftEllipsis.setText("...");
        rightEllipsis = new TextView(this.getContext());
        rightEllipsis.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        rightEllipsis.setTextSize(displayTextSize);
        rightEllipsis.setTextColor(Color.argb(255, 153, 153, 153));
        rightEllipsis.setText("...");
        // Trailing label, added after the right ellipsis and styled like the ellipses.
        lastIndicator = new TextView(this.getContext());
        lastIndicator.setTextSize(displayTextSize);
        lastIndicator.setGravity(Gravity.CENTER_VERTICAL);
        lastIndicator.setPadding(0, 0, 0, BitmapUtils.dpToPx(getContext(), 2.0f));
        lastIndicator.setTextColor(Color.argb(255, 153, 153, 153));
    }

    public PageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Only stored; a new value is used at the next rebuild.
     */
    public void setGroupSize(int size) {
        groupSize = size;
    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    public void setPosition(int index) {
        // Setting the current value does nothing, so on a fresh indicator setPosition(0) never
        // builds any dots.
        if (index != position) {
            position = index;
            refresh();
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Only stored; it is applied the next time a dot is refreshed or focused.
     */
    public void setShowIndicatorNum(boolean flag) {
        if (showIndicatorNum != flag) {
            showIndicatorNum = flag;
        }
    }

    /**
     * Resizes the ellipses and the label at once; the size is not applied to the dots.
     */
    public void setDisplayTextSize(float size) {
        if (displayTextSize != size) {
            displayTextSize = size;
            leftEllipsis.setTextSize(displayTextSize);
            rightEllipsis.setTextSize(displayTextSize);
            lastIndicator.setTextSize(displayTextSize);
        }
    }

    private void refresh() {
        if (isPositionOutOfRange()) {
            rebuildIndicators();
        } else {
            int delta = position - startIndex;
            // The dot's child index is its offset in the window plus one when a left ellipsis
            // exists. For example, startIndex 10 and position 12 with a leading ellipsis give
            // child 3.
            TextView indicator = (TextView) getChildAt(delta + (hasLeadingEllipsis ? 1 : 0));
            if (showIndicatorNum) {
                indicator.setText(String.valueOf(position + 1));
            } else {
                indicator.setText(null);
            }
            setCurIndicator(indicator);
        }
    }

    private void rebuildIndicators() {
        // The old focused dot is restored to plain size, text and animation before it is recycled,
        // so a reused view does not keep its focused look.
        resetCurIndicator();
        curIndicator = null;
        recycleChildren();
        startIndex = computeStartIndex(position);
        // Example with groupSize 5 and itemCount 12: position 7 gives start 5 and end min(9, 11) =
        // 9. Position 11 gives start 10 and end min(14, 11) = 11.
        endIndex = Math.min(startIndex + groupSize - 1, itemCount - 1);
        // Throws when the window is empty. itemCount 0 makes endIndex -1. Position 15 with 12
        // items and groups of 5 gives start 15 > end 11.
        if (startIndex > endIndex) {
            throw new RuntimeException("start-pos > end-pos, start-pos: " + startIndex + ", end-pos: "
                    + endIndex + ", mGroupSize: " + groupSize + ", mSize: " + itemCount);
        }
        hasLeadingEllipsis = startIndex > 0;
        hasTrailingEllipsis = endIndex < itemCount - 1;
        if (hasLeadingEllipsis) {
            LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            
            lParams.leftMargin = 0;
            lParams.rightMargin = dotMargin;
            addView(leftEllipsis, lParams);
        }
        // All dots share this one Drawable from SkinManager and take its intrinsic size.
        final Drawable bg = SkinManager.getInstance(getContext())
                .getSkinDrawable(dotBackground);
        final int dotWidth = bg.getIntrinsicWidth();
        final int dotHeight = bg.getIntrinsicHeight();
        for (int i = startIndex; i <= endIndex; i++) {
            TextView child = getRecycledChild();
            if (child == null) {
                // Inflated with no parent; addView below gives it dot-sized LayoutParams.
                child = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.dot, null);
            }
            child.setBackgroundDrawable(bg);
            child.setText(null);
            LayoutParams lParams = new LayoutParams(dotWidth, dotHeight);
            lParams.leftMargin = dotMargin;
            lParams.rightMargin = dotMargin;
            addView(child, lParams);
            // The tag lets the next rebuild recycle this view.
            child.setTag(TAG_KEY);
        }
        if (hasTrailingEllipsis) {
            LayoutParams lParamsEllipsis = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            
            lParamsEllipsis.leftMargin = dotMargin;
            lParamsEllipsis.rightMargin = 0;
            addView(rightEllipsis, lParamsEllipsis);
            
            LayoutParams lParamsIndicator = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            
            lParamsIndicator.leftMargin = dotMargin;
            lParamsIndicator.rightMargin = 0;
            addView(lastIndicator, lParamsIndicator);
            
        }
        // Same child-index rule as refresh.
        int delta = position - startIndex + (hasLeadingEllipsis ? 1 : 0);
        TextView indicator = (TextView) getChildAt(delta);
        // The slot is missing when the position is past endIndex but still in the last group, for
        // example position 12 with 12 items and groups of 5, or when the position is negative.
        // Position is then forced to 0 and child 0 is used, which is the left ellipsis when one is
        // shown.
        if(indicator == null){
            position = 0;
            indicator = (TextView) getChildAt(position);
        }
        if (showIndicatorNum) {
            // The displayed number is one-based.
            indicator.setText(String.valueOf(position + 1));
        } else {
            indicator.setText(null);
        }
        setCurIndicator(indicator);
    }

    private TextView getRecycledChild() {
        if (recycledViews.size() > 0) {
            return recycledViews.poll();
        }
        return null;
    }

    private void recycleChildren() {
        View child;
        // Tagged dots are collected before removeAllViews so the child indexes stay stable during
        // the loop. Ellipses and the label are kept in fields and re-added directly.
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child.getTag() != null) {
                recycledViews.add((TextView) child);
            }
        }
        removeAllViews();
        invalidate();
    }

    private boolean isPositionOutOfRange() {
        return position < startIndex || position > endIndex;
    }

    private void setCurIndicator(TextView indicator) {
        if (indicator == null) {
            throw new RuntimeException("input is null");
        }
        // Focusing the same view again is skipped, so the grow animation does not restart.
        if (indicator == curIndicator) {
            return;
        }
        if (curIndicator != null) {
            resetCurIndicator();
        }
        curIndicator = indicator;
        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.grow);
        // Keeps the grown end state after the animation finishes.
        anim.setFillAfter(true);
        final Drawable focusBg = SkinManager.getInstance(getContext()).getSkinDrawable(
                focusedBackground);
        final int width = focusBg.getIntrinsicWidth();
        final int height = focusBg.getIntrinsicHeight();
        // Changes the child's existing LayoutParams in place, so the indicator must already have
        // been added to this layout.
        LayoutParams lParams = (LayoutParams) indicator.getLayoutParams();
        lParams.width = width;
        lParams.height = height;
        lParams.leftMargin = focusedMargin;
        lParams.rightMargin = focusedMargin;
        indicator.setLayoutParams(lParams);
        indicator.setBackgroundDrawable(focusBg);
        // The focused dot gets 2 dp of bottom padding; resetCurIndicator sets it back to 0.
        indicator.setPadding(0, 0, 0, BitmapUtils.dpToPx(getContext(), 2.0f));
        indicator.startAnimation(anim);
    }

    private void resetCurIndicator() {
        if (curIndicator != null) {
            final Drawable bg = SkinManager.getInstance(getContext()).getSkinDrawable(dotBackground);
            final int width = bg.getIntrinsicWidth();
            final int height = bg.getIntrinsicHeight();
            // Clears the filled-after grow state before the plain dot look is restored.
            curIndicator.clearAnimation();
            curIndicator.setBackgroundDrawable(bg);
            curIndicator.setText(null);
            LayoutParams lParams = (LayoutParams) curIndicator.getLayoutParams();
            lParams.width = width;
            lParams.height = height;
            lParams.leftMargin = dotMargin;
            lParams.rightMargin = dotMargin;
            curIndicator.setLayoutParams(lParams);
            curIndicator.setPadding(0, 0, 0, 0);
            invalidate();
        }
    }

    // Start of the group containing pos; 0 for negative positions.
    private int computeStartIndex(int pos) {
        // Counts whole groups by repeated subtraction. For pos 7 and groupSize 5: 7 becomes 2 (one
        // group), then -3, so it returns 5. Pos 5 also gives 5, and pos 4 gives 0.
        int groups = 0;
        if (pos >= 0) {
            while (true) {
                pos -= groupSize;
                if (pos < 0) {
                    return groups * groupSize;
                }
                groups++;
            }
        }
        // Reached only for a negative pos, when groups is still 0.
        return groups;
    }
}
