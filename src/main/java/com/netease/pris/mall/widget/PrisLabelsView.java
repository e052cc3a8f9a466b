/*
 * Shows a list of text labels as clickable item views, either wrapped left to right into rows or
 * placed on a fixed column grid. setLabels stores the labels and optional tags and marks the view
 * for re-layout. onMeasure then builds or reuses the children, stores each child's position on the
 * item through setComputeLeft/setComputeTop, and computes the total height. onLayout only applies
 * those stored positions, so it relies on a measure pass having run first. onDraw adds thin
 * vertical split lines between neighbours on the same row, using the split list filled during
 * measuring.
 */
package com.netease.pris.mall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.framework.SkinManager;
import com.netease.pris.StyleResources;

import java.util.LinkedList;
import java.util.List;

public class PrisLabelsView extends FrameLayout implements View.OnClickListener {
    /**
     * Set when labels change or the exact width changes; onMeasure rebuilds the layout only while
     * it is true, then clears it.
     */
    private boolean needsMeasure;
    private List<String> labels;
    /**
     * Optional per-label tags, matched by index; labels beyond its size get no tag.
     */
    private List tags;
    /**
     * Total height computed by the last layout pass, including padding and row spacing; onMeasure
     * reports it as an exact height.
     */
    private int contentHeight;
    /**
     * Exact width from the previous measure; a different width forces a rebuild because row breaks
     * and column widths depend on it.
     */
    private int lastMeasuredSize;
    private int childPaddingLeft, childPaddingTop, childPaddingRight, childPaddingBottom;
    private int labelViewResId;
    private int labelTextColor;
    /**
     * Applied in pixels by createItem, so the default of 14 means 14 px rather than 14 sp.
     */
    private int labelTextSize = 14;
    ViewListener labelClickListener;
    private int limitChars;

    public PrisLabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        if (attrs != null) {
            // Attributes are read by position in the styleable array; any attribute left unset
            // keeps the default here, so column and fixChars stay 0 and the view uses wrapped
            // rows.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.PrisLabelsView, 0, 0);
            drawSplitLine = a.getBoolean(2, false);
            column = a.getInt(0, 0);
            fixChars = a.getInt(1, 0);
            horizontalSpacing = a.getDimensionPixelSize(3, 0);
            verticalSpacing = a.getDimensionPixelSize(4, 0);
            labelTextSize = a.getDimensionPixelSize(4, 14);
            a.recycle();
        }
    }

    public void setLabelViewResId(int resId) {
        this.labelViewResId = resId;
    }

    private void initView() {
        // A ViewGroup skips onDraw by default, and the split lines are drawn in onDraw, so drawing
        // is turned back on here.
        setWillNotDraw(false);
    }

    public PrisLabelsView(Context context) {
        super(context);
        initView();
    }

    private int childBackgroundRes;
    private int[] labelItemBackgrounds;

    public void setLabelItemBg(int[] labelItemBackgrounds) {
        this.labelItemBackgrounds = labelItemBackgrounds;
    }

    /**
     * Re-applies backgrounds to existing children without rebuilding them, cycling through the
     * background array by child index; with three backgrounds, child 4 gets entry 4 % 3 = 1. With
     * no array, childBackgroundRes is used only when it is positive.
     */
    public void refreshItemBackgrounds() {
        if (labels == null) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PrisLabelItem) {
                if (labelItemBackgrounds != null) {
                    child.setBackgroundDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(labelItemBackgrounds[i % labelItemBackgrounds.length]));
                } else if (childBackgroundRes > 0) {
                    child.setBackgroundDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(childBackgroundRes));
                }
            }
        }
    }

    private int verticalSpacing;
    private int horizontalSpacing;

    /**
     * Rebuilds every child from scratch, then places items left to right and starts a new row when
     * the running width passes the content width. Example with 300 px content, 10 px spacing and
     * widths 100, 100, 120: the first two sit at paddingLeft and paddingLeft + 110, and the third
     * makes the sum 340, so it moves to row 2.
     */
    private void layoutWrapped(int size) {
        removeAllViews();
        int nSize = size - getPaddingLeft() - getPaddingRight();
        int maxWidth = nSize;
        for (int i = 0; i < labels.size(); i++) {
            PrisLabelItem item = createItem(i, null, 0);
            String name = labels.get(i);
            // Truncation here replaces the text that createItem set, so labels in this mode get
            // limitChars or twice that many characters; with limitChars 4, "Hello World" becomes
            // "Hello Wo".
            if (limitChars > 0 && !TextUtils.isEmpty(name)) {
                // a single-byte first character allows twice as many characters
                boolean isEnglish = String.valueOf(name.charAt(0)).getBytes().length == 1;
                if (isEnglish) {
                    if (name.length() > 2 * limitChars) {
                        name = name.substring(0, 2 * limitChars);
                    }
                } else {
                    if (name.length() > limitChars) {
                        name = name.substring(0, limitChars);
                    }
                }
            }
            item.setText(name);
            item.setBackgroundDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(childBackgroundRes));
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (labelClickListener != null) {
                        labelClickListener.onView(v);
                    }
                }
            });
            if (tags != null && tags.size() > i) {
                item.setTag(tags.get(i));
            }
            FrameLayout.LayoutParams fromParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(item, fromParams);
        }
        int count = getChildCount();

        int left = getPaddingLeft();
        int allHeight = 0;
        // Running width of the current row: item widths plus one spacing after each placed item.
        // It is compared against the content width to decide where a row breaks.
        int lefts = 0;
        int row = 1;
        int lastWidth = 0;
        for (int i = 0; i < count; i++) {
            PrisLabelItem item = (PrisLabelItem) getChildAt(i);
            item.measure(
                    MeasureSpec.makeMeasureSpec(nSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));
            int height = item.getMeasuredHeight();
            int subWidth = item.getMeasuredWidth();
            // Only the latest item's height is kept, and it is used for every row's height in
            // contentHeight, so rows line up only when all items are the same height.
            allHeight = height;
            lefts = lefts + subWidth;
            if (lefts < maxWidth) {
                lefts = lefts + horizontalSpacing;
                // New left edge is the previous item's left plus spacing (held in left) plus the
                // previous width (lastWidth).
                item.setComputeLeft(lastWidth + left);
                item.setComputeTop((row - 1) * (verticalSpacing + height) + getPaddingTop());

                left = item.getComputeLeft() + horizontalSpacing;
                lastWidth = subWidth;
                // 加入分割线
                if (drawSplitLine && i < count - 1) {
                    // The last item overall never gets a split line, since nothing follows it.
                    splitItems.add(item);
                }
            } else if (lefts > maxWidth) {
                lefts = horizontalSpacing + subWidth;
                row++;
                item.setComputeLeft(getPaddingLeft());
                left = item.getComputeLeft() + horizontalSpacing;
                lastWidth = subWidth;
                item.setComputeTop((row - 1) * (verticalSpacing + height) + getPaddingTop());
                // 加入分割线
                if (drawSplitLine) {
                    splitItems.removeLast();
                    if (i < count - 1) {
                        splitItems.add(item);
                    }
                }
            } else {
                item.setComputeLeft(lastWidth + left);
                item.setComputeTop((row - 1) * (verticalSpacing + height) + getPaddingTop());
                left = getPaddingLeft();
                if (i != count - 1) {
                    row++;
                    lastWidth = 0;
                    lefts = 0;
                }else{
                    lefts = 0;
                    lastWidth =0;
                }
            }
        }
        contentHeight = getPaddingTop() + allHeight * row + getPaddingBottom() + verticalSpacing * (row - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Without labels, an exact non-zero width, or both, the view collapses to zero height and
        // keeps its old children.
        if (null == labels || labels.size() == 0 || specMode != MeasureSpec.EXACTLY || size == 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
            return;
        }
        if (lastMeasuredSize != size) {
            lastMeasuredSize = size;
            needsMeasure = true;
        }
        if (needsMeasure) {
            needsMeasure = false;
            splitItems.clear();
            // A set column count or fixed character width selects the grid layout, and the wrapped
            // layout is used otherwise. Split items are cleared first because both layouts append
            // to the list.
            if (column > 0 || fixChars > 0) {
                layoutColumns(size);
            } else {
                layoutWrapped(size);
            }
        }
        // A GONE view reports zero height even when a layout was computed.
        if (this.getVisibility() == View.GONE) {
            contentHeight = 0;
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            PrisLabelItem item = (PrisLabelItem) getChildAt(i);
            // Positions come from the last measure pass; the parent's bounds passed in are
            // ignored.
            item.layout(item.getComputeLeft(), item.getComputeTop(), item.getComputeLeft() + item.getMeasuredWidth(), item.getComputeTop()
                    + item.getMeasuredHeight());
        }
    }

    private boolean drawSplitLine;
    private LinkedList<PrisLabelItem> splitItems = new LinkedList<PrisLabelItem>();
    private int splitColor;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawSplitLine) {
            Paint paint = new Paint();
            paint.setColor(splitColor);
            for (PrisLabelItem item : splitItems) {
                // Draws a 1 px wide line centred in the gap to the item's right and as tall as the
                // item; with right = 200 and spacing 10 it covers x 204 to 205.
                Rect rect = new Rect(item.getRight() - 1 + horizontalSpacing / 2, item.getTop(), item.getRight() + horizontalSpacing / 2, item.getBottom());
                canvas.drawRect(rect, paint);
            }
        }
    }

    public int getLabelCount() {
        return labels != null ? labels.size() : 0;
    }

    /**
     * Null or empty labels only hide the view and leave the previous labels in place. When the
     * child count already matches, existing children are rebound in place with new text,
     * background and tag; otherwise a new layout is requested.
     */
    public void setLabels(List<String> labels, List tags) {
        if (labels == null || labels.size() == 0) {
            this.setVisibility(View.GONE);
        } else {
            if (this.getVisibility() != View.VISIBLE) {
                this.setVisibility(View.VISIBLE);
            }
            this.labels = labels;
            this.tags = tags;
            needsMeasure = true;
            if (getChildCount() > 0) {
                if (this.labels.size() == getChildCount()) {
                    for (int i = 0; i < this.labels.size(); i++) {
                        createItem(i, getChildAt(i), 0);
                    }
                } else {
                    this.requestLayout();
                }
            } else {
                this.requestLayout();
            }
        }
    }

    private int fixHeight;

    public void setDrawSplitLine(boolean withSplitLine) {
        this.drawSplitLine = withSplitLine;
    }

    public void setSpliteColorRes(int colorRes) {
        this.splitColor = getResources().getColor(colorRes);
    }

    public void setSpliteColor(int color) {
        this.splitColor = color;
    }

    public void setFixHeight(int height) {
        this.fixHeight = height;
    }

    private float heightRatio;

    public void setHeightRatio(float ratio) {
        this.heightRatio = ratio;
    }

    private int fixChars;

    public void setFixChars(int fixChars) {
        this.fixChars = fixChars;
    }

    public void setLimitChars(int limitChars) {
        this.limitChars = limitChars;
    }

    private int column;

    public void setColumn(int column) {
        this.column = column;
    }

    public void setChildPadding(int padding) {
        childPaddingLeft = childPaddingTop = childPaddingRight = childPaddingBottom = padding;
    }

    public void setChildPaddings(int left, int top, int right, int bottom) {
        childPaddingLeft = left;
        childPaddingTop = top;
        childPaddingRight = right;
        childPaddingBottom = bottom;
    }

    public void setChildBg(int childBackgroundRes) {
        this.childBackgroundRes = childBackgroundRes;
    }

    public void setLabelItemColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public void setLableItemTextSize(int labelTextSize) {
        this.labelTextSize = labelTextSize;
    }

    public void setLabelClickListener(ViewListener l) {
        this.labelClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (labelClickListener != null) {
            labelClickListener.onView(v);
        }
    }

    /**
     * Grid layout: reuses existing children where it can, creates missing ones and removes extras
     * from the end. Then it places items row by row in column slots. With 330 px content, 3
     * columns and 15 px spacing, each cell is (330 - 30) / 3 = 100 px wide.
     */
    private void layoutColumns(int nSize) {
        int nSize2 = nSize - getPaddingLeft() - getPaddingRight();
        int avergaeWidth = 0;
        if (column > 0) {
            avergaeWidth = (nSize2 - horizontalSpacing * (column - 1)) / column;
        }
        int count = getChildCount();
        if (count == 0) {
            for (int i = 0; i < labels.size(); i++) {
                PrisLabelItem item = createItem(i, null, avergaeWidth);
                FrameLayout.LayoutParams fromParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                addView(item, fromParams);
            }
        } else if (labels.size() == count) {
            for (int i = 0; i < labels.size(); i++) {
                createItem(i, getChildAt(i), avergaeWidth);
            }
        } else if (labels.size() < count) {
            for (int i = 0; i < labels.size(); i++) {
                createItem(i, getChildAt(i), avergaeWidth);
            }
            for (int i = count - 1; i >= labels.size(); i--) {
                if (i < getChildCount()) {
                    removeViewAt(i);
                }
            }
        } else {
            for (int i = 0; i < labels.size(); i++) {
                if (i < count) {
                    createItem(i, getChildAt(i), avergaeWidth);
                } else {
                    PrisLabelItem item = createItem(i, null, avergaeWidth);
                    FrameLayout.LayoutParams fromParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    addView(item, fromParams);
                }
            }
        }
        // The first child's measured size is used for every cell, both for the row height and,
        // when no column width is set, for the cell width.
        PrisLabelItem item = (PrisLabelItem) getChildAt(0);
        item.measure(
                MeasureSpec.makeMeasureSpec(nSize2, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));
        int height = item.getMeasuredHeight();
        int subWidth = item.getMeasuredWidth();
        count = getChildCount();
        // In fixed-character mode the column count comes from how many first-item widths fit, and
        // leftover space becomes spacing. For example, 330 / 100 gives 3 columns and (330 % 100) /
        // 2 gives 15 px spacing. The result is stored in column, so later passes treat it as a set
        // column count.
        if (column <= 0) {
            column = nSize2 / subWidth;
            if (column > 1) {
                horizontalSpacing = (nSize2 % subWidth) / (column - 1);
            }
        }
        // Rounds up so a partial last row still counts: 7 items in 3 columns give 3 rows.
        int row = count / column;
        if (count % column > 0) {
            row++;
        }

        contentHeight = height * row + getPaddingTop() + getPaddingBottom() + verticalSpacing * (row - 1);
        int left = getPaddingLeft();
        int top = 0;
        for (int i = 0; i < row; i++) {
            int lefts = 0;
            for (int j = 0; j < column; j++) {
                if (column * i + j < count) {
                    PrisLabelItem it = (PrisLabelItem) getChildAt(column * i + j);
                    it.setComputeLeft(lefts + left);
                    if (avergaeWidth > 0) {
                        lefts = avergaeWidth;
                    } else {
                        lefts = subWidth;
                    }
                    left = it.getComputeLeft() + horizontalSpacing;
                    it.setComputeTop(top + verticalSpacing * i + getPaddingTop());
                    // Queues a split line only for an item that has another item to its right in
                    // the same row.
                    if (j < column - 1 && j < count - column * i - 1) {
                        splitItems.add(it);
                    }
                }
            }
            left = getPaddingLeft();
            top += height;
        }
    }

    /**
     * Builds a new item when view is null, applying padding, text color, size, width or height and
     * the click listener. When a view is passed, it is reused as is and those one-time settings
     * stay untouched. In both cases it sets the background, the limited text and the tag for the
     * given index.
     */
    private PrisLabelItem createItem(int index, View view, int averageWidth) {
        PrisLabelItem item = null;
        if (view == null) {
            if (labelViewResId > 0) {
                item = (PrisLabelItem) LayoutInflater.from(getContext()).inflate(labelViewResId, null, false);
            } else {
                item = new PrisLabelItem(getContext());
            }
            item.setPadding(childPaddingLeft, childPaddingTop, childPaddingRight, childPaddingBottom);
            if (labelTextColor != 0) {
                item.setTextColor(labelTextColor);
            }
            if (labelTextSize > 0) {
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
            }
            if (averageWidth > 0) {
                item.setWidth(averageWidth);
                if (heightRatio > 0) {
                    // The height follows the cell width; a width of 100 with a ratio of 0.5 gives
                    // 50 px. A positive fixHeight set below overrides this.
                    item.setHeight((int) (averageWidth * heightRatio));
                }
            } else if (fixChars > 0) {
                item.setCharWidth(fixChars, heightRatio);
            }
            if (fixHeight > 0) {
                item.setHeight(fixHeight);
            }
            item.setOnClickListener(this);
        } else {
            item = (PrisLabelItem) view;
        }
        if (labelItemBackgrounds != null) {
            item.setBackgroundDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(labelItemBackgrounds[index % labelItemBackgrounds.length]));
        } else if (childBackgroundRes > 0) {
            item.setBackgroundDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(childBackgroundRes));
        }

        item.setLimitedText(labels.get(index), limitChars);
        if (tags != null && tags.size() > index) {
            item.setTag(tags.get(index));
        }
        return item;
    }

}
