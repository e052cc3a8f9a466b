/*
 * Hosts one child that is measured with no height limit and then placed so its bottom edge lines
 * up with this view's measured height, so a child taller than the container is cut off at the top
 * rather than the bottom. onMeasure measures that child first and then lets the base View sizing
 * set this view's own size; onLayout reads both measured sizes. Children get
 * ContainerLayoutParams, which is what makes the margin cast during layout hold.
 */
package com.netease.framework.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BottomAlignLayout extends ViewGroup {

    public BottomAlignLayout(Context context) {
        this(context, null);
    }

    public BottomAlignLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomAlignLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ContainerLayoutParams(ContainerLayoutParams.MATCH_PARENT,
                ContainerLayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ContainerLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ContainerLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the first child is measured with an unbounded height
        if (getChildCount() > 0) {
            int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // The child's width follows this view's width spec minus padding and margins, but its
            // height spec is UNSPECIFIED, so it reports its full natural height however short this
            // view is.
            measureChildWithMargins(getChildAt(0), widthMeasureSpec, 0, childHeightSpec, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The given bounds are ignored; the position comes only from measured sizes and padding.
        layoutChildBottomAligned();
    }

    // places the first child so that its bottom lines up with this view's measured bottom
    private void layoutChildBottomAligned() {
        int colRight = getMeasuredWidth();
        int colBottom = getMeasuredHeight();
        int colLeft, colTop;

        colLeft = getPaddingLeft();
        colTop = getPaddingTop();
        colRight -= getPaddingRight();

        if (getChildCount() > 0) {
            View childView = getChildAt(0);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            // Holds because every generateLayoutParams override here returns
            // ContainerLayoutParams, a MarginLayoutParams.
            MarginLayoutParams layoutParams = (MarginLayoutParams) childView.getLayoutParams();

            int childLeft = colLeft + layoutParams.leftMargin;
            // The child's bottom lands at paddingTop + topMargin + measured height. Example:
            // measured height 200, child 500, no padding or margin: top is -300 and bottom 200; a
            // 150 tall child instead gets top 50.
            int childTop = colTop + layoutParams.topMargin - (childHeight - colBottom);

            childView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

}
