/*
 * Draws an optional foreground drawable on top of a RelativeLayout's children. The drawable comes
 * from an attribute and is inset from the padded edges by four configurable amounts. It follows
 * the view's drawable state and gets its bounds on size changes and again on each draw. It is
 * painted after the children in dispatchDraw unless setDisableForground has switched it off.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.netease.pris.StyleResources;

/**
 * 可以设置前景的RelativeLayout。
 */
public class ForgroundRelativeLayout extends RelativeLayout {

    /**
     * foreground属性值
     */
    private Drawable foreground;

    /**
     * Extra distances from each padded edge to the foreground's bounds, read as pixel sizes that
     * default to 0.
     */
    private int insetLeft;

    private int insetTop;

    private int insetRight;

    private int insetBottom;

    private boolean foregroundEnabled = true;

    /**
     * 构造函数
     * 
     * @param context Context
     * @param attrs AttributeSet
     */
    public ForgroundRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleResources.ForgroundRelativeLayout, defStyle, 0);
        foreground = a
                .getDrawable(0);
        insetLeft = a.getDimensionPixelSize(1, 0);
        insetTop = a.getDimensionPixelSize(2, 0);
        insetRight = a
                .getDimensionPixelSize(3,
                        0);
        insetBottom = a
                .getDimensionPixelSize(4,
                        0);
        // Registering this view as the drawable's callback lets the drawable ask the view to
        // redraw it.
        if (foreground != null) {
            foreground.setCallback(this);
        }
        a.recycle();
    }

    /**
     * 构造函数
     * 
     * @param context Context
     * @param attrs AttributeSet
     */
    public ForgroundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     * 
     * @param context Context
     */
    public ForgroundRelativeLayout(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null) {
            // Copies the view's state, such as pressed, to the drawable so a state-list foreground
            // switches image, then redraws.
            foreground.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (foreground != null) {
            foreground
                    .setBounds(getPaddingLeft() + insetLeft, getPaddingTop()
                            + insetTop, w - getPaddingRight() - insetRight, h
                            - getPaddingBottom() - insetBottom);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (foreground != null && foregroundEnabled) {
            // Bounds are recomputed from the measured size on every draw; for example, width 300,
            // left and right padding 10 and insets 5 give a horizontal span of 15 to 285.
            foreground
                    .setBounds(
                            getPaddingLeft() + insetLeft,
                            getPaddingTop() + insetTop,
                            getMeasuredWidth() - getPaddingRight() - insetRight,
                            getMeasuredHeight() - getPaddingBottom()
                                    - insetBottom);
            foreground.draw(canvas);
        }
    }

    /**
     * 是否允许绘制前景
     * 
     * @param disable true 时不绘制前景
     */
    public void setDisableForground(boolean disable) {
        this.foregroundEnabled = !disable;
        // Refreshing the drawable state calls drawableStateChanged, which invalidates the view
        // when a foreground exists, so the change shows on the next draw.
        refreshDrawableState();
    }
}
