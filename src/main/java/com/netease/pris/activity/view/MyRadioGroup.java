/*
 * A horizontal RadioGroup that paints its own tab decoration over its buttons. It listens to its
 * own check changes, redraws on each one and forwards the checked button's id and tag to an
 * OnRadioCheckedListener. dispatchDraw draws the dividers and the underline after the children,
 * using the styles set through the two setters. A width of zero turns either one off.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A row of tab buttons: draws an underline of the indicator's width under the checked button and
 * vertical dividers between the buttons, and tells its listener which button was checked.
 */
public class MyRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorWidth;
    private int dividerHeight;
    private int dividerWidth;
    private OnRadioCheckedListener checkedListener;

    public MyRadioGroup(Context context) {
        this(context, null);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // super is called so that the group reports changes to this object; a later
        // setOnCheckedChangeListener call would replace it and stop the redraw and forwarding.
        super.setOnCheckedChangeListener(this);
    }

    /** width: the underline's width, centred under the checked button */
    public void setIndicatorStyle(int width, int color) {
        indicatorWidth = width;
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setDividerStyle(int height, int width, int color) {
        dividerHeight = height;
        dividerWidth = width;
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setCheckedChangeListener(OnRadioCheckedListener listener) {
        checkedListener = listener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        invalidate();
        if (checkedListener != null) {
            View checked = findViewById(checkedId);
            // The tag is null when no child has checkedId, for example when the check is cleared
            // and the id is -1.
            checkedListener.onRadioChecked(group, checkedId, checked != null ? checked.getTag() : null);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (i > 0 && dividerWidth > 0) {
                // Drawn in the gap just left of each child except the first, centred vertically; a
                // height of 100 and a dividerHeight of 40 give a top of 30 and a bottom of 70.
                int top = (getHeight() - dividerHeight) / 2;
                canvas.drawRect(child.getLeft() - dividerWidth, top, child.getLeft(), top + dividerHeight, dividerPaint);
            }
            if (child.getId() == getCheckedRadioButtonId() && indicatorWidth > 0) {
                int center = (child.getLeft() + child.getRight()) / 2;
                // A 2 dp line along the bottom edge, 6 px at density 3. An indicatorWidth of 60
                // centred on x 150 spans 120 to 180.
                float lineHeight = 2 * getResources().getDisplayMetrics().density;
                canvas.drawRect(center - indicatorWidth / 2f, getHeight() - lineHeight, center + indicatorWidth / 2f,
                        getHeight(), indicatorPaint);
            }
        }
    }
}
