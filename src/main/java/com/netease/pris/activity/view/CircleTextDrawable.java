/*
 * Draws a square badge, either as a two-tone ring with a centred label or as a supplied image with
 * a label over it. Without an image, the circle diameter and the label size both come from size.
 * setImage switches to the image path and resets size from the image's intrinsic width, so a later
 * setSize overrides that. textSize and textColor apply only on the image path. size also serves as
 * the intrinsic width and height.
 */
package com.netease.pris.activity.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.font.FontManager;

class CircleTextDrawable extends Drawable {
    /**
     * Both drawing paths share this paint and set its colour, text size and alignment before each
     * use.
     */
    Paint paint = new Paint();

    private String text;

    private int size;

    /**
     * One density-independent pixel converted to device pixels once, when the class loads. It is
     * the ring thickness.
     */
    private static final int strokeWidth =DensityUtil.dpToPx(ShareTextHelper.getContext(), 1);

    private Drawable image;

    private int textSize;

    private int textColor;

    public CircleTextDrawable() {
        paint.setAntiAlias(true);
        paint.setTypeface(FontManager.getInstance().getTypeface());
    }

    @Override
    public void draw(Canvas canvas) {
        if (image == null) {
            Rect rect = getBounds();
            float cx = rect.centerX();
            float cy = rect.centerY();
            // Uses integer division, so size 45 gives radius 22.
            float radius = size / 2;

            paint.setColor(Color.RED);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.GREEN);
            canvas.drawCircle(cx, cy, radius - strokeWidth, paint);
            if (!TextUtils.isEmpty(text)) {
                paint.setColor(Color.WHITE);
                // The label is a third of the diameter minus four stroke widths. Size 60 with a 2
                // px stroke gives (60-8)/3 = 17.
                paint.setTextSize((size - 4 * strokeWidth) / 3);
                paint.setTextAlign(Align.CENTER);
                Rect bound = new Rect();
                paint.getTextBounds(text, 0, text.length(), bound);
                // Moves the baseline so the text's bounding box is centred vertically on the
                // chosen y.
                float offsetY = bound.height() / 2.0f - bound.bottom;
                // The label's y comes from radius, not cy. The two match only when the bounds
                // start at y 0 and are size tall.
                canvas.drawText(text, cx, radius + offsetY, paint);
            }
        } else {
            Rect rect = getBounds();
            float cx = rect.centerX();
            float cy = rect.centerY();
            float radius = size / 2;
            // The image is stretched to the full bounds, while the label's y still comes from
            // radius.
            image.setBounds(rect);
            image.draw(canvas);
            if (!TextUtils.isEmpty(text)) {
                paint.setColor(textColor);
                paint.setTextSize(textSize);
                paint.setTextAlign(Align.CENTER);
                Rect bound = new Rect();
                paint.getTextBounds(text, 0, text.length(), bound);
                float offsetY = bound.height() / 2.0f - bound.bottom;
                canvas.drawText(text, cx, radius + offsetY, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setImage(Drawable bm) {
        this.image = bm;
        // getIntrinsicWidth is called at once, so a null drawable throws here. The width replaces
        // any earlier size.
        this.size = this.image.getIntrinsicWidth();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
