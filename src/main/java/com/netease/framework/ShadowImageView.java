/*
 * Draws an ImageView's image over a translucent black rectangle that acts as a drop shadow, and
 * can fade the view in whenever a new image is set. The shadow is painted in onDraw before the
 * image, so the image covers it; setNeedShadow switches it on or off and redraws. The bitmap,
 * drawable and resource setters all end in the same fade.
 */
package com.netease.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * ImageView for covers and avatars: draws a soft drop shadow behind the image unless turned off,
 * and can fade a newly set image in.
 */
public class ShadowImageView extends ImageView {

    /**
     * 0x40 is 64 of 255, so the shadow is black at about a quarter opacity.
     */
    private static final int SHADOW_ALPHA = 0x40;
    private static final long FADE_DURATION = 300;

    /**
     * Starts true, so a shadow is drawn until setNeedShadow(false) is called.
     */
    private boolean needShadow = true;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int shadowSize;

    public ShadowImageView(Context context) {
        this(context, null, 0);
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Two density-independent pixels, rounded and never below one pixel: density 1.5 gives 3,
        // density 0.2 gives round(0.4) = 0, raised to 1.
        shadowSize = Math.max(1, Math.round(2 * context.getResources().getDisplayMetrics().density));
        shadowPaint.setColor(0xff000000);
        // Must follow setColor, because setColor also sets the alpha (to 0xff here); the other
        // order would give an opaque shadow.
        shadowPaint.setAlpha(SHADOW_ALPHA);
    }

    public void setNeedShadow(boolean needShadow) {
        // Redraws only when the value actually changes.
        if (this.needShadow != needShadow) {
            this.needShadow = needShadow;
            invalidate();
        }
    }

    /**
     * Shows bitmap, fading it in when animate is set.
     */
    public void setBitmap(Bitmap bitmap, boolean animate) {
        setImageBitmap(bitmap);
        if (animate) {
            fadeIn();
        }
    }

    /**
     * Shows drawable, fading it in when animate is set.
     */
    public void setDrawable(Drawable drawable, boolean animate) {
        setImageDrawable(drawable);
        if (animate) {
            fadeIn();
        }
    }

    /**
     * Same as setBitmap(bitmap, animate).
     */
    public void showBitmap(Bitmap bitmap, boolean animate) {
        setBitmap(bitmap, animate);
    }

    /**
     * Same as setBitmap(bitmap, animate).
     */
    public void setCoverBitmap(Bitmap bitmap, boolean animate) {
        setBitmap(bitmap, animate);
    }

    public void showResource(int resId, boolean animate) {
        setImageResource(resId);
        if (animate) {
            fadeIn();
        }
    }

    private void fadeIn() {
        // The whole view is animated from transparent to opaque, not only the drawable, over
        // FADE_DURATION milliseconds.
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(FADE_DURATION);
        startAnimation(anim);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (needShadow && d != null) {
            // Width and height of the content area inside the padding.
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight() - getPaddingTop() - getPaddingBottom();
            // With no room for the offset the shadow is skipped, but the image is still drawn
            // below.
            if (w > shadowSize && h > shadowSize) {
                float left = getPaddingLeft() + shadowSize;
                float top = getPaddingTop() + shadowSize;
                // The rectangle starts shadowSize in from the content's top-left and ends at the
                // content's bottom-right corner.
                canvas.drawRect(left, top, left + w - shadowSize, top + h - shadowSize, shadowPaint);
            }
        }
        super.onDraw(canvas);
    }
}
