/*
 * Turns gestures from a GestureDetector into moves of a ZoomView: scrolls shift the view's
 * position, flings start its scroller inside the view's movable bounds, and double taps switch
 * between the minimum scale and twice that. Touch distances and velocities are in screen pixels
 * and are divided by the current scale to get position units.
 */
package jp.co.welvimex.android.epubviewer.libs.zoomview;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class SimpleZoomViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final String LOG_TAG = SimpleZoomViewOnGestureListener.class.getSimpleName();

    private ZoomView mZoomView = null;

    public SimpleZoomViewOnGestureListener(ZoomView zoomView) {
        mZoomView = zoomView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true reports the down event as handled.
        LogUtil.v(LOG_TAG, "onDown");
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        LogUtil.v(LOG_TAG, "onScroll");

        // distanceX is the previous x minus the current x, so it is subtracted; at scale 2 a
        // distanceX of 10 moves the position by -5. The result of moveTo tells whether the scroll
        // was handled.
        return mZoomView.moveTo(mZoomView.getPosition().x - distanceX / mZoomView.getScale(), mZoomView.getPosition().y
                - distanceY / mZoomView.getScale());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        LogUtil.v(LOG_TAG, "onFling " + velocityX + " " + velocityY);

        PointF p = mZoomView.getPosition();
        // An invalid position starts no fling, and the event is reported as unhandled.
        if (mZoomView.isPositionIsValid(p)) {
            int movableRectLeft = (int) mZoomView.getMinX();
            int movableRectTop = (int) mZoomView.getMinY();
            int movableRectRight = (int) mZoomView.getMaxX();
            int movableRectBottom = (int) mZoomView.getMaxY();

            // At scale 1.5 a velocityX of 900 becomes 900 / 3 / 1.5 = 200.
            float dx = velocityX / 3f / mZoomView.getScale();
            float dy = velocityY / 3f / mZoomView.getScale();

            // Stops any fling still running, so the new one starts from the current position.
            mZoomView.getScroller().abortAnimation();
            mZoomView.getScroller().fling((int) p.x, (int) p.y, (int) dx, (int) dy, movableRectLeft,
                    movableRectRight, movableRectTop, movableRectBottom);

            mZoomView.invalidate();

            return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        LogUtil.v(LOG_TAG, "onDoubleTap");

        // Exact float comparison: any scale other than the minimum resets; at the minimum, zooms
        // to twice the minimum around the tap point.
        if (mZoomView.getScale() != mZoomView.getMinimumScale()) {
            mZoomView.resetPositionAndScale();
            return true;
        } else {
            return mZoomView.zoomWithPoint(new PointF(e.getX(), e.getY()), mZoomView.getMinimumScale() * 2f);
        }
    }

}
