/*
 * ImageView that draws through a matrix made of two parts: a base matrix that centers or fits the
 * drawable and is rebuilt on each layout, and a supplementary matrix that holds the user's zoom
 * and pan. getImageViewMatrix combines them into one reused matrix, and every change pushes that
 * result to setImageMatrix. Zooming scales the supplementary matrix about a focus point, then
 * fitToBounds pulls the image back to the center or against the view edges. A target below the
 * minimum instead starts an animated snap back, and zoom requests made during that animation are
 * ignored.
 */
package com.netease.comic.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.comic.zoom.ZoomController;

public class ZoomImageView extends ImageView
        implements ZoomController
{
    /**
     * Rebuilt from the view and drawable sizes in resetBaseMatrix; user zoom and pan live in
     * suppMatrix instead.
     */
    protected Matrix baseMatrix = new Matrix();
    protected Matrix suppMatrix = new Matrix();
    /**
     * Reused output of getImageViewMatrix, so a caller that keeps it sees it overwritten by the
     * next call.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch buffer for getValues, shared by every matrix read.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Bounds on the supplementary scale, which is measured relative to the base fit: 1 means the
     * fitted size.
     */
    public float maxScale = 4.0F;
    public float minScale = 0.33F;
    /**
     * Set while animateZoom runs; zoomWithBounds drops requests and isBlocked reports true until
     * the final frame.
     */
    boolean animating;

    public ZoomImageView(Context context)
    {
        super(context);
        initScaleType();
    }

    public ZoomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initScaleType();
    }

    private void initScaleType()
    {
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout recomputes the base from the new view size while the supplementary zoom is
        // kept.
        if (getDrawable() != null) {
            resetBaseMatrix();
        }
    }

    // Small images are centered at their own size; larger ones are fit into the view.
    private void resetBaseMatrix()
    {
        this.baseMatrix.reset();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        Drawable d = getDrawable();
        float w = d.getIntrinsicWidth();
        float h = d.getIntrinsicHeight();

        // Either side under 300 counts as small, so a 200x800 drawable is only translated, not
        // scaled.
        if ((w < 300.0F) || (h < 300.0F)) {
            this.baseMatrix.postTranslate((viewWidth - w) / 2.0F, (viewHeight - h) / 2.0F);
        } else {
            // The uniform scale keeps the aspect ratio: a 1000x2000 image in a 500x800 view takes
            // min(0.5, 0.4) = 0.4, giving 400x800, which is then shifted 50 px right to center it.
            float scale = Math.min(viewWidth / w, viewHeight / h);
            this.baseMatrix.postScale(scale, scale);
            this.baseMatrix.postTranslate((viewWidth - w * scale) / 2.0F, (viewHeight - h * scale) / 2.0F);
        }
        // Applying the combined matrix keeps any existing supplementary zoom on top of the new
        // base.
        setImageMatrix(getImageViewMatrix());
    }

    public Matrix getImageViewMatrix()
    {
        // Base first, then supplementary post-concatenated, so user zoom and pan act in view
        // coordinates after the fit.
        this.drawMatrix.set(this.baseMatrix);
        this.drawMatrix.postConcat(this.suppMatrix);
        return this.drawMatrix;
    }

    public void zoomWithBounds(final float targetScale, final float focusX, final float focusY) {
        // Requests that arrive during an animated zoom are dropped, not queued.
        if (!animating) {
            float targetScale1 = targetScale;
            if (targetScale > maxScale) {
                targetScale1 = maxScale;
            }
            float scale = getScale();
            // f is the ratio to apply on top of the current scale: going from 2 to 3 posts a scale
            // of 1.5.
            float f = targetScale1 / scale;
            // Below minScale no scaling is posted; scrollBy instead starts an animation toward
            // scale 1 or 2 around the focus point.
            if (targetScale1 < minScale)
            {
                f = minScale / scale;
                scrollBy(focusX, focusY);
            }
            else
            {
                // Scaling about the focus keeps that point still on screen until fitToBounds
                // corrects the edges.
                suppMatrix.postScale(f, f, focusX, focusY);
                setImageMatrix(getImageViewMatrix());
                fitToBounds(true, true);
            }
        }
    }

    /**
     * Called by animation frames: it skips the minimum and animating checks so every frame is
     * applied, capping only at maxScale.
     */
    final void zoomUnchecked(float scale, float x, float y)
    {
        if (scale > maxScale) {
            scale = maxScale;
        }
        float f = scale / getScale();

        suppMatrix.postScale(f, f, x, y);
        setImageMatrix(getImageViewMatrix());

        fitToBounds(true, true);
    }

    /**
     * Maps the drawable bounds through the combined matrix to get the on-screen rectangle, then
     * computes the shift that centers an axis smaller than the view, or closes an edge gap on an
     * axis larger than the view.
     */
    protected void fitToBounds(boolean horizontal, boolean vertical)
    {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        Matrix m = getImageViewMatrix();
        RectF r = new RectF(0.0F, 0.0F, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(r);

        float deltaX = 0.0F;
        float deltaY = 0.0F;
        float height = r.height();
        float width = r.width();

        if (vertical) {
            int height2 = getHeight();
            if (height < height2) {
                // Example: an image 600 tall in a 1000-tall view with its top at 100 gets deltaY =
                // 200 - 100 = 100, which centers it.
                deltaY = (height2 - height) / 2.0F - r.top;
            } else if (r.top > 0.0F) {
                deltaY = -r.top;
            } else if (r.bottom < height2) {
                deltaY = getHeight() - r.bottom;
            }
        }

        if (horizontal) {
            int width2 = getWidth();
            if (width < width2) {
                deltaX = (width2 - width) / 2.0F - r.left;
            } else if (r.left > 0.0F) {
                deltaX = -r.left;
            } else if (r.right < width2) {
                deltaX = width2 - r.right;
            }
        }
        // The correction goes into the supplementary matrix, so it persists with the user's zoom
        // and pan.
        translateBy(deltaX, deltaY);

        setImageMatrix(getImageViewMatrix());
    }

    protected void translateBy(float dx, float dy)
    {
        suppMatrix.postTranslate(dx, dy);
    }

    /**
     * Scale of the supplementary matrix alone, so 1 means the base fit however much the base
     * scaled the drawable.
     */
    public float getScale()
    {
        return getMatrixScale(suppMatrix);
    }

    protected float getMatrixValue(Matrix matrix, int whichValue)
    {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    protected float getMatrixScale(Matrix matrix) {
        // Indices 0 and 1 are scale X and skew X; taking the larger magnitude gives the scale
        // factor for a matrix without rotation.
        float scaleX = getMatrixValue(matrix, 0);
        float skewX = getMatrixValue(matrix, 1);
        return Math.max(Math.abs(scaleX), Math.abs(skewX));
    }

    /**
     * Pans and then re-fits, so a drag cannot leave a gap at an edge or move an image smaller than
     * the view off center.
     */
    public void translateAndFit(float dx, float dy)
    {
        translateBy(dx, dy);
        fitToBounds(true, true);
    }

    public boolean canScrollInDirection(int direction)
    {
        Drawable d = getDrawable();
        if (d == null) {
            return false;
        }
        Matrix m = getImageViewMatrix();
        RectF r = new RectF(0.0F, 0.0F, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(r);
        int left = (int)r.left;
        int right = (int)r.right;
        // True only when the image overflows horizontally and is zoomed past 1; a negative
        // direction also needs the right edge off the view's right side, a positive one needs the
        // left edge off 0, and direction 0 needs both. Edges are truncated toward zero first, so a
        // left of -0.5 counts as flush.
        boolean scrollable = ((left < 0) || (right > getWidth())) && ((getScale() > 1.0F))
                && ((direction < 0) || (left != 0))
                && ((direction > 0) || (right != getWidth()));
        return scrollable;
    }

    public void moveBy(float x, float y)
    {
        translateAndFit(x, y);
    }

    /**
     * factorX is passed on as an absolute target scale, not as a multiplier of the current one.
     */
    public void scaleAt(float factorX, float x, float y)
    {
        zoomWithBounds(factorX, x, y);
    }

    /**
     * The arguments serve as the zoom focus, not as distances: below scale 1 the image animates
     * back to 1, above 2 it animates down to 2, and scales from 1 to 2 are left alone.
     */
    public void scrollBy(float x, float y)
    {
        float scale = getScale();
        if (scale < 1.0F)
            animateZoom(1.0F, x, y, 200.0F);
        else if (scale > 2.0F)
            animateZoom(2.0F, x, y, 200.0F);
    }

    /**
     * Linear zoom over duration milliseconds: each posted frame computes startScale plus rate
     * times elapsed time, clamped at duration so the last frame lands on the target. From 0.5 to 1
     * over 200 ms the rate is 0.0025 per ms, so at 80 ms the scale is 0.7.
     */
    protected void animateZoom(final float targetScale, final float focusX, final float focusY, final float duration)
    {
        final float deltaScale = (targetScale - getScale()) / duration;
        final float startScale = getScale();
        final long startTime = System.currentTimeMillis();
        animating = true;

        post(new Runnable()
        {
            public void run()
            {
                long current = System.currentTimeMillis();
                float timeElapsed = Math.min(duration, (float)(current - startTime));
                float newScale = startScale + deltaScale * timeElapsed;
                zoomUnchecked(newScale, focusX, focusY);
                // Each frame reposts itself to the view's queue; animating is cleared only after
                // the frame that reaches the full duration.
                if (timeElapsed < duration)
                    post(this);
                else
                    animating = false;
            }
        });
    }

    public boolean isBlocked()
    {
        return animating;
    }
}
