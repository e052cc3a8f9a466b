/*
 * Clamps the charge it is given to 0 to 1 and redraws. Each draw sizes the body outline, the cap
 * and the fill from the padded bounds and the screen density, all with one paint whose color
 * setColor can change.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small battery drawn as an outlined body with a cap, filled in proportion to the charge
 * (0 to 1) that the reader's status bar gives it.
 */
public class BatteryView extends View {

    private float percentage;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF888888);
    }

    public void setBatteryPercentage(float percentage) {
        // Out-of-range values are clamped, so 1.4 becomes 1 and -0.2 becomes 0, and the fill never
        // grows past the body.
        this.percentage = Math.max(0f, Math.min(1f, percentage));
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // The stroke and cap width scale with density: at density 2 the outline is 2 px wide and
        // the cap is 4 px wide.
        float stroke = density;
        float capWidth = 2 * density;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The outline is inset by half a stroke so the whole line falls inside the padded area.
        // Its right side stops short by the cap's width.
        rect.set(left + stroke / 2, top + stroke / 2, left + w - capWidth - stroke / 2, top + h - stroke / 2);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.FILL);
        // The cap is filled on the right edge, over the middle third of the height.
        canvas.drawRect(left + w - capWidth, top + h / 3, left + w, top + h * 2 / 3, paint);
        // The fill is inset by two strokes on each side. Its width is the inner width times the
        // charge, so 0.5 fills half of it.
        float inner = 2 * stroke;
        float full = rect.width() - 2 * inner;
        canvas.drawRect(rect.left + inner, rect.top + inner, rect.left + inner + full * percentage, rect.bottom - inner, paint);
    }
}
