/*
 * A ViewGroup that lays out its children as one horizontal row of equal cells. Each cell is as
 * wide as the available width split over the column count, and as tall as that width times an
 * aspect ratio. Items added through addItem get this layout as their click listener, and onClick
 * passes the item's DataPosHolder position, or 0, to the GridItemClickListener. setColumns
 * precomputes the cell size from the screen width for callers that need it before measuring.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.StyleResources;
import com.netease.pris.image.DeviceUtils;

public class GridViewItemLinearlayout extends ViewGroup implements
        View.OnClickListener {

    private int columns = 2;

    private int horizontalSpacing = 10;

    private int verticalSpacing = 10;

    private float childAspectRatio = 1.0f;

    private int childWidth;

    private int childHeight;

    private Context context;

    private GridItemClickListener itemClickListener;

    public GridViewItemLinearlayout(Context context) {
        this(context, null);
    }

    public GridViewItemLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    StyleResources.GridItemLinearlayout, 0, 0);
            // Styleable indices 0, 1 and 2 are the aspect ratio, horizontal spacing and vertical
            // spacing; missing values keep 1.0 and 10 px.
            childAspectRatio = a.getFloat(0, 1.0f);
            horizontalSpacing = a.getDimensionPixelSize(1, 10);
            verticalSpacing = a.getDimensionPixelSize(2, 10);
            a.recycle();
        }
    }

    public void setColumns(int columns) {
        this.columns = columns;
        // Columns must be nonzero. Example: screen 720, spacing 10, 3 columns and padding 20 on
        // each side give (720 - 20 - 40) / 3 = 220 wide, and ratio 1.5 gives 330 high.
        childWidth = (DeviceUtils.getScreenWidth(context)
                - horizontalSpacing * (this.columns - 1) - getPaddingLeft() - getPaddingRight())
                / this.columns;
        childHeight = (int) (childWidth * childAspectRatio);
    }

    public void setItemClickListener(GridItemClickListener l) {
        this.itemClickListener = l;
    }

    public int getChildWidth() {
        return childWidth;
    }

    public int getChildHeight() {
        return childHeight;
    }

    public void applyHalfBottomPadding() {
        // Half the vertical spacing becomes the bottom padding, so 10 becomes 5.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                verticalSpacing / 2);
    }

    public void clearBottomPadding() {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int realWidth = width
                - horizontalSpacing * (this.columns - 1) - getPaddingLeft() - getPaddingRight();
        int childWidth = realWidth / this.columns;
        int childHeight = (int) (childWidth * childAspectRatio);

        int itemCount = getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View itemView = getChildAt(i);
            itemView.measure(MeasureSpec.makeMeasureSpec(childWidth,
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    childHeight, MeasureSpec.EXACTLY));
        }
        // Height is the vertical spacing above the row, plus one row of cells, plus the bottom
        // padding.
        setMeasuredDimension(width, verticalSpacing + childHeight + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemCount = getChildCount();

        // Every child is placed using the first child's size, so at least one child is expected.
        int childWidth = getChildAt(0).getMeasuredWidth();
        int childHeight = getChildAt(0).getMeasuredHeight();

        for (int i = 0; i < itemCount; i++) {
            // Example: padding 20, cells 220 wide and spacing 10 put the third child (i = 2) at 20
            // + 230 * 2 = 480.
            int left = getPaddingLeft() + (childWidth + horizontalSpacing) * i;
            int top = verticalSpacing;
            int right = left + childWidth;
            int bottom = top + childHeight;

            getChildAt(i).layout(left, top, right, bottom);
        }
    }

    public View getChildByIndex(int index) {
        int count = getChildCount();
        if (index < 0 || index >= count) {
            return null;
        } else {
            return getChildAt(index);
        }
    }

    /**
     * Adds the view at the given index and makes this layout its click listener.
     */
    public void addItem(int index, View view) {
        addView(view, index);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            int position = 0;
            // Views that are not DataPosHolder report position 0.
            if (v instanceof DataPosHolder) {
                position = ((DataPosHolder) v).getDataPos();
            }
            itemClickListener.onItemClick(position, v);
        }
    }
}
