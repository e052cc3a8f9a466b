/*
 * Draws a price in one or two lines: primaryText centred at the top, and secondaryText either
 * centred alone or on a second line, with a horizontal line drawn through it. onMeasure measures
 * the text widths and caches them in primaryWidth and secondaryWidth. measureHeight uses those
 * widths to choose one or two lines, and onDraw uses them to decide what to draw and where. Ascent
 * and descent are also cached during measuring for onDraw to use.
 */
package com.netease.pris.mall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.netease.pris.StyleResources;

/**
 * 定制化View，用来显示价格。
 * <p>
 * 当sale和ori_price值有且只有其一时，正常显示；同时非0值时，前一行显示sale，后一行显示ori_price，并在后者中间画一条横线
 * 
 */
public class CustomPriceView extends View {

    private String primaryText; // price

    private String secondaryText; // ori_price

    private TextPaint paint;

    private float ascent;

    private float descent;

    private int primaryWidth;

    private int secondaryWidth;

    private int primaryColor;

    private int secondaryColor;

    public CustomPriceView(Context context) {
        super(context);
        initPaint();
    }

    public CustomPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        TypedArray raw = context.obtainStyledAttributes(attrs, StyleResources.CustomPrice);
        // Text size comes from the first attribute of the CustomPrice styleable and replaces the
        // default only when it is positive.
        int textSize = raw.getDimensionPixelOffset(0, 0);
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
        raw.recycle();
    }

    private final void initPaint() {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The default text size is 16 times the display density in pixels, e.g. 32 px at density
        // 2. The padding below is 3 px on each side.
        paint.setTextSize(16f * getResources().getDisplayMetrics().density);

        primaryColor = Color.BLACK;
        secondaryColor = Color.BLACK;
        setPadding(3, 3, 3, 3);
    }

    public void setTextSize(int textSize) {
        paint.setTextSize(textSize);

        // A new size changes both the text widths and the line height, so the view requests a new
        // measure as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);

        // Changing the color doesn't alter the layout, so no requestLayout()
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is measured first because measureHeight reads the widths that measureWidth caches.
        int widthSize = measureWidth(widthMeasureSpec);
        int heightSize = measureHeight(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Widths are measured on every pass, and onDraw reads these cached values.
     * Result is the wider line plus horizontal padding, e.g. 80 and 60 give 86.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (!TextUtils.isEmpty(primaryText)) {
            primaryWidth = (int) paint.measureText(primaryText);
        }
        if (!TextUtils.isEmpty(secondaryText)) {
            secondaryWidth = (int) paint.measureText(secondaryText);
        }
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (secondaryWidth == 0 && primaryWidth == 0) {
                result = 0;
            } else {
                if (secondaryWidth > primaryWidth) {
                    result = secondaryWidth + getPaddingLeft() + getPaddingRight();
                } else {
                    result = primaryWidth + getPaddingLeft() + getPaddingRight();
                }
                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Line height is -ascent + descent, cut to an int before doubling. Ascent -14.8 and
        // descent 3.9 give 18 per line, 36 for two lines, and 42 with 6 px of padding.
        ascent = paint.ascent();
        descent = paint.descent();
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Two lines are used only when both texts have a measured width.
            if (secondaryWidth != 0 && primaryWidth != 0) {
                result = (int) (-ascent + descent) * 2 + getPaddingTop() + getPaddingBottom();
            } else {
                result = (int) (-ascent + descent) + getPaddingTop() + getPaddingBottom();
            }
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first line's baseline is paddingTop - ascent, which puts the top of the glyphs at
        // the top padding; x centres the text within the padded width.
        if (primaryWidth > 0 && primaryText != null) {
            paint.setColor(primaryColor);
            canvas.drawText(primaryText, getPaddingLeft()
                    + (getWidth() - getPaddingLeft() - getPaddingRight() - primaryWidth) / 2,
                    getPaddingTop() - ascent, paint);
        }

        if (secondaryWidth > 0 && secondaryText != null) {
            paint.setColor(secondaryColor);
            if (primaryWidth <= 0) {
                canvas.drawText(secondaryText, getPaddingLeft()
                        + (getWidth() - getPaddingLeft() - getPaddingRight() - secondaryWidth) / 2,
                        getPaddingTop() - ascent, paint);
                // Shown alone, the secondary text is struck through at half the view height.
                canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
            } else {
                // Under the primary line, the secondary text is left-aligned with its baseline two
                // line heights down. The strike sits at three quarters of the height, e.g. y 31
                // for a height of 42.
                canvas.drawText(secondaryText, getPaddingLeft(), ((-ascent + descent) * 2), paint);
                canvas.drawLine(0, getHeight() * 3 / 4, getWidth(), getHeight() * 3 / 4,
                        paint);
            }
        }
    }
}
