/*
 * Draws a StateListDrawable selector over its children after each dispatchDraw, picking the
 * selector's frame from this layout's current drawable state. It also stores an int data position
 * that it exposes through DataPosHolder.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.netease.juvpris.R;

/**
 * 在dispatchDraw中按当前按压状态绘制selector的RelativeLayout,并记录对应的数据位置.
 */
public class GridItemRLWrappView extends RelativeLayout implements
        DataPosHolder {

    /**
     * Filled from getDrawingRect only while empty, so after the first draw it keeps that size.
     */
    private Rect drawingRect = new Rect();

    private StateListDrawable selectorDrawable;

    private boolean drawSelector = true;

    private int dataPos;

    public GridItemRLWrappView(Context context) {
        super(context);
        init(context);
    }

    public GridItemRLWrappView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridItemRLWrappView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        // 初始化selector
        selectorDrawable = (StateListDrawable) context.getResources()
                .getDrawable(R.drawable.grid_listselector);
        // The callback lets the drawable's invalidation requests reach this view.
        selectorDrawable.setCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the selector appears on top of them.
        super.dispatchDraw(canvas);
        if (drawSelector) {
            drawSelectorOn(canvas);
        }
    }

    /**
     * 绘制选择器
     */
    private void drawSelectorOn(Canvas canvas) {
        if (null != selectorDrawable) {
            if (null != drawingRect && drawingRect.isEmpty()) {
                getDrawingRect(drawingRect);
            }
            Rect rect = new Rect();
            selectorDrawable.getPadding(rect);
            // Matching the drawable state to this view's state picks which selector frame is
            // drawn.
            int[] myDrawableState = getDrawableState();
            selectorDrawable.setState(myDrawableState);
            selectorDrawable.setBounds(drawingRect);
            canvas.save();
            selectorDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Any int is stored as given and returned by getDataPos.
     */
    public void setData(int pos) {
        dataPos = pos;
    }

    @Override
    public int getDataPos() {
        return dataPos;
    }
}
