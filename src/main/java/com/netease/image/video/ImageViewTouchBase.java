package com.netease.image.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that shows its bitmap fitted to the view and can be zoomed and panned, keeping the
 * image centred where it is smaller than the view. A single tap is reported to the parent
 * callback.
 */
public class ImageViewTouchBase extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private Bitmap bitmap;
    private ParentCallback parentCallback;
    private final GestureDetector tapDetector;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (parentCallback != null) {
                    parentCallback.onCallback();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
    }

    public void setParentCb(ParentCallback callback) {
        this.parentCallback = callback;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Shows bitmap; reset drops any zoom, center re-centres it.
     */
    public void displayBitmap(Bitmap bitmap, boolean reset, boolean center) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (reset) {
            suppMatrix.reset();
        }
        fitBase();
        if (center) {
            center(true, true);
        }
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        displayBitmap(bm, true, true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && bitmap != null) {
            fitBase();
            setImageMatrix(getImageViewMatrix());
        }
    }

    private void fitBase() {
        baseMatrix.reset();
        float vw = getWidth();
        float vh = getHeight();
        if (bitmap == null || vw <= 0 || vh <= 0) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float scale = Math.min(Math.min(vw / w, vh / h), 2f);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((vw - w * scale) / 2f, (vh - h * scale) / 2f);
    }

    private Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The zoom relative to the fitted size; 1 when not zoomed.
     */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms to scale (between 1 and 4) around the view point (cx, cy).
     */
    public void zoomTo(float scale, float cx, float cy) {
        scale = Math.max(1f, Math.min(MAX_ZOOM, scale));
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, cx, cy);
        center(true, true);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Zooms to scale around the view's centre.
     */
    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public void zoomIn() {
        zoomTo(getScale() * 1.25f);
    }

    public void zoomOut() {
        zoomTo(getScale() / 1.25f);
    }

    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Where the bitmap is drawn in the view, or null without one.
     */
    public RectF getBitmapRect() {
        if (bitmap == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    /**
     * Keeps the image on screen: centred along an axis where it is smaller than the view, else with
     * no gap at its edges.
     */
    public void center(boolean horizontal, boolean vertical) {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        float vw = getWidth();
        float vh = getHeight();
        if (vertical) {
            if (rect.height() < vh) {
                dy = (vh - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
        }
        if (horizontal) {
            if (rect.width() < vw) {
                dx = (vw - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
        }
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tapDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
