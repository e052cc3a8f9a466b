/*
 * List view that zooms and pans all its rows through one matrix applied to the canvas. Touches go
 * to a GestureDetector, for tap zones and double-tap zoom, and to a ScaleGestureHandler that is
 * given this view as its ZoomController. This class implements that controller's scaleAt, moveBy,
 * scrollBy and isBlocked. Every scale or translation ends in constrainTranslation, which centres
 * content smaller than the view and otherwise pins it to the edges. An OnCompleteListener hears on
 * ACTION_UP whether a scale changed the matrix.
 */
package com.netease.comic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import com.netease.comic.zoom.GestureCallback;
import com.netease.comic.zoom.OnCompleteListener;
import com.netease.comic.zoom.ScaleGestureHandler;
import com.netease.comic.zoom.ZoomController;
import com.netease.imageex.touch.MotionEventWrapper;

public class ComicListView extends ListView implements ZoomController{
    ScaleGestureHandler touchHelper;
    /**
     * zoomTo and applyScale clamp requests to maxScale. Below minScale, zoomTo applies no scaling
     * at all.
     */
    private final float maxScale = 2f;
    private final float minScale = 0.5f;
    /**
     * Cleared on ACTION_DOWN and set only when a scale is applied, so a pure pan does not trigger
     * onComplete.
     */
    boolean matrixChanged;
    protected Matrix matrix = new Matrix();
    /**
     * Scratch array reused by getMatrixValue so reading the scale allocates nothing.
     */
    private final float[] matrixValues = new float[9];
    /**
     * True while animateScale runs; zoomTo ignores pinch input meanwhile and isBlocked reports it.
     */
    boolean animating;
	GestureCallback comicListener;
    private OnCompleteListener actionListener;
    private GestureDetector gestureDetector;

    public ComicListView(Context context) {
        super(context);
        initView();
    }

    private void initView()
    {
        touchHelper = new ScaleGestureHandler(getContext(), this);
        gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (comicListener == null) {
                    return super.onSingleTapConfirmed(e);
                }

                // Top third of the height calls onStartZoneTapped. Below that, the middle third of the
                // width calls onCenterTapped and the sides call onEndZoneTapped. Example: width 900 calls
                // onCenterTapped for x between 300 and 600.
                if (e.getY() < (getHeight() / 3)) {
                    comicListener.onStartZoneTapped();
                }
                else {
                    int constraint = getWidth() / 3;
                    if (e.getX() > constraint && e.getX() < constraint*2)
                        comicListener.onCenterTapped();
                    else comicListener.onEndZoneTapped();
                }

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any scale other than 1 animates back to 1. Otherwise it animates to the midpoint
                // of 1 and maxScale (1.5 when maxScale is 2), around the tap, over 200 ms.
                if (getScale() != 1f) {
                    animateScale(1f, e.getX(), e.getY(), 200);
                } else {
                    animateScale((maxScale + 1f) / 2f, e.getX(), e.getY(), 200);
                }
                return super.onDoubleTap(e);
            }
        });
    }

    @Override
	protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// Concatenating after super.onDraw still transforms the rows, because View.draw calls
    	// dispatchDraw for children after onDraw on the same canvas.
    	if (getScale() <= maxScale) {
            canvas.concat(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // After release nulls the helpers, touches get plain ListView handling.
        if (gestureDetector == null || touchHelper==null) {
            return super.onTouchEvent(ev);
        }
        // The detector sees every event first and the scale handler gets it by action. ListView
        // still handles it at the end so list scrolling keeps working.
        gestureDetector.onTouchEvent(ev);
        MotionEventWrapper e = MotionEventWrapper.wrap(ev);
        int action = e.getAction();

        if (action == MotionEventWrapper.actionPointerDown) {
            touchHelper.onSecondPointerDown(e);
        } else if (action == MotionEvent.ACTION_MOVE) {
            touchHelper.onPointerMove(e);
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEventWrapper.actionPointerUp
                || action == MotionEvent.ACTION_CANCEL) {
            touchHelper.onPointerUp();
        } else if (action == MotionEvent.ACTION_DOWN) {
            matrixChanged = false;
            touchHelper.onPointerDown(e);
        }

        // onComplete fires only on the last finger lift, and only if a scale changed the matrix
        // since ACTION_DOWN.
        if (action == MotionEvent.ACTION_UP && actionListener != null) {
            if (matrixChanged) {
                actionListener.onComplete();
            }
        }

    	return super.onTouchEvent(ev);
    }
	public void zoomTo(float scale, float focusX, float focusY) {
        if (animating) {
           return;
        }
        if (scale > maxScale) {
            scale = maxScale;
        }
        float oldScale = getScale();
        // Example: at scale 1.5, a request for 3 is clamped to 2, giving a factor of 2 / 1.5 ≈
        // 1.33 posted around the focus.
        float scaleFactor = scale / oldScale;
       // Below minScale nothing is scaled; scrollBy instead animates back to 1 if the current
       // scale is under 1, using the focus as pivot.
       if (scale < minScale ) {
            float s = minScale / oldScale;
            scrollBy(focusX, focusY);
       } else {
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            matrixChanged = true;
            constrainTranslation(true, true);
        }
    }

    /**
     * Unlike zoomTo, this ignores the animating flag and minScale, so animateScale can drive it on
     * every step.
     */
    final void applyScale(float scale, float focusX, float focusY) {
        if (scale > maxScale) {
            scale = maxScale;
        }
        float oldScale = getScale();
        float scaleFactor = scale / oldScale;
        matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        matrixChanged = true;
        constrainTranslation(true, true);
    }

    /**
     * Maps the view rectangle through the matrix to get the content's on-screen bounds. Example:
     * with view height 1000 and scale 0.8, height is 800 and deltaY = 100 - top, centring it. At
     * 1.5 with top 50, deltaY is -50.
     */
    protected void constrainTranslation(boolean fixX, boolean fixY) {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;

        if (fixY) {
            int viewHeight = getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }

        if (fixX) {
            int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        // Both corrections are applied as one translation, followed by a redraw.
        postTranslate(deltaX, deltaY);
        invalidate();
    }

    public void translateBy(float byX, float byY) {
        postTranslate(byX, byY);
        constrainTranslation(true, true);
    }

    protected void postTranslate(float deltaX, float deltaY) {
        matrix.postTranslate(deltaX, deltaY);
    }

    @Override
    public float getScale() {
        return computeScale(matrix);
    }

    /**
     * Takes the larger absolute value of the scale-x and skew-x entries; with only scaling and
     * translation this is the x scale.
     */
    protected float computeScale(Matrix transform) {
        float mx = getMatrixValue(transform, Matrix.MSCALE_X);
        float my = getMatrixValue(transform, Matrix.MSKEW_X);
        return Math.max(Math.abs(mx), Math.abs(my));
    }

    protected float getMatrixValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    public void setComicListener(GestureCallback comicTapListener) {
        this.comicListener = comicTapListener;
    }

    public void setComicListActionListener(OnCompleteListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void moveBy(float x, float y) {
         translateBy(x, y);
    }

    @Override
    public void scaleAt(float scale, float focusX, float focusY) {
       zoomTo(scale, focusX, focusY);
    }

    @Override
    public void scrollBy(float x, float y) {
        // Acts only when zoomed out below 1, animating back to 1 around (x, y); otherwise it does
        // nothing.
        float scale = getScale();
        if (scale < 1f) {
            animateScale(1f, x, y, 200);
        }
    }

    /**
     * Steps run on the UI thread via post, interpolating linearly from the start scale. Example: 1
     * to 1.5 over 200 ms gives 0.0025 per ms, so the target at 80 ms is 1.2. Elapsed time is
     * capped at duration, so the last step lands exactly on the target.
     */
    protected void animateScale(final float scale, final float focusX, final float focusY, final float duration) {
        final float incrementPerMs = (scale - getScale()) / duration;
        final float oldScale = getScale();
        final long startTime = System.currentTimeMillis();
        animating = true;
        post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                float currentMs = Math.min(duration, now - startTime);
                float target = oldScale + (incrementPerMs * currentMs);
                applyScale(target, focusX, focusY);

                if (currentMs < duration) {
                    post(this);
                } else {
                  // Cleared only after the final step, so pinch zooming stays blocked for the
                  // whole animation.
                  animating = false;
                }
            }
        });
    }

    @Override
    public boolean isBlocked() {
        return animating;
    }

    /**
     * After this, touches fall back to ListView and the view no longer zooms or reports taps.
     */
    public void release() {
        if (touchHelper != null) {
            touchHelper.release();
            touchHelper = null;
        }
        gestureDetector = null;
		comicListener = null;
	}
}
