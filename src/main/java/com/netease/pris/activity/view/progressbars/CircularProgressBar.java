/*
 * Draws a 270° arc that keeps turning inside the view's padding and redraws itself each frame
 * while visible. setColor recolours it in place.
 */
package com.netease.pris.activity.view.progressbars;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.netease.juvpris.R;

/**
 * An indeterminate progress ring: an arc that turns while the view is shown. Its colour comes from
 * the cpb_color attribute, and the skin manager sets it again on a skin change.
 */
public class CircularProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = 0xFF999999;
        if (attrs != null) {
            // Without cpb_color in the layout, the ring stays grey.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.cpb_color });
            color = a.getColor(0, color);
            a.recycle();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 4 density-independent pixels, for example 12 px at density 3.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(color);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke width is inset so that the stroke, centred on the oval, stays inside the
        // padded area.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset,
                getHeight() - getPaddingBottom() - inset);
        // one turn a second
        float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
        // Start angle example: an uptime ending in 250 ms gives 250 × 360 / 1000 = 90°. The arc
        // sweeps 270° from there and leaves a quarter gap.
        canvas.drawArc(bounds, start, 270f, false, paint);
        if (getVisibility() == VISIBLE) {
            // The next frame is scheduled only while the view is visible, so a hidden ring stops
            // animating.
            postInvalidateOnAnimation();
        }
    }
}
