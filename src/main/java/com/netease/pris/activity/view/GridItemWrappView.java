/*
 * A LinearLayout grid cell that draws a state-list selector drawable over its children and carries
 * the data position of the item it shows. The selector's state follows the view's drawable state.
 * The position set by setData is read back through DataPosHolder, for example by a click handler.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.juvpris.R;

public class GridItemWrappView extends LinearLayout implements DataPosHolder {

    /**
     * Selector bounds, filled from getDrawingRect only while the rect is still empty, which is the
     * first draw.
     */
    private Rect drawingRect = new Rect();

    private int dataPos;

    private StateListDrawable selector;

    private boolean showSelector = true;

    public GridItemWrappView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSelector(context);
    }

    public GridItemWrappView(Context context) {
        super(context);
        initSelector(context);
    }

    private void initSelector(Context context) {
        selector = (StateListDrawable) context.getResources().getDrawable(
                R.drawable.grid_listselector);
        // Registering the callback lets the drawable ask this view to redraw when its state
        // changes.
        selector.setCallback(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the selector is painted on top of them.
        super.dispatchDraw(canvas);
        if (showSelector) {
            drawSelector(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (selector != null) {
            selector.setState(getDrawableState());
            invalidate();
        }
    }
    
    private void drawSelector(Canvas canvas) {
        if (selector != null) {
            if (drawingRect != null && drawingRect.isEmpty()) {
                getDrawingRect(drawingRect);
            }
            selector.setBounds(drawingRect);
            canvas.save();
            selector.draw(canvas);
            canvas.restore();
        }
    }

    public void setData(int dataPos) {
        this.dataPos = dataPos;
    }

    @Override
    public int getDataPos() {
        return dataPos;
    }
}
