/*
 * Watches touches for a mostly horizontal rightward fling and reports it through
 * OnRightDirectionListener. onInterceptTouchEvent feeds every event to the GestureDetector and
 * takes over the gesture once a move is wider than touchSlop with a slope under 0.35. After that,
 * onTouchEvent keeps feeding the detector, whose onFling calls the listener.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 简单的LinearLayout,用于检测向右的滑动手势.
 */
public class FlingLinearLayout extends LinearLayout {

    /**
     * Upper bound on |dy|/|dx|; 0.35 is about 19 degrees from horizontal.
     */
    private final float maxSlopeRatio = 0.35f;

    private int touchSlop;

    /**
     * Compared with the squared travel distance, so no square root is needed.
     */
    int touchSlopSquared;

    private int downX;

    private int downY;

    private int lastX;

    private int lastY;

    private Context context;

    boolean intercepting = false;

    private GestureDetector gestureDetector = null;

    OnRightDirectionListener rightDirectionListener;

    private void init(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();

        touchSlopSquared = touchSlop * touchSlop;

        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                            float velocityX, float velocityY) {

                        float startX = e1.getX();

                        float startY = e1.getY();

                        float endX = e2.getX();

                        float endY = e2.getY();

                        float changeX = endX - startX;
                        float changeY = endY - startY;

                        // Example: dx 100 and dy 30 travel beyond the slop with ratio 0.3, so the
                        // listener fires. With dy 40 the ratio is 0.4 and it does not, though true
                        // is still returned.
                        if ((changeX * changeX + changeY * changeY) > touchSlopSquared
                                && changeX > 0) {
                            // Right Direction
                            float angel = Math.abs(changeY)
                                    / Math.abs(changeX);
                            if (angel < maxSlopeRatio
                                    && rightDirectionListener != null) {
                                rightDirectionListener.onRightDirection();
                            }
                            return true;
                        }

                        return false;
                    }

                });
    }

    public FlingLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public FlingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean bRet = false;

        int action = ev.getAction();

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {

                float deltaMoveX = Math.abs(ev.getX() - downX);
                float deltaMoveY = Math.abs(ev.getY() - downY);
                // Float division: when deltaMoveX is 0 the slope is infinite or NaN, and both fail
                // the test below, as does the slop check.
                float slope = deltaMoveY / deltaMoveX;
                lastX = (int) ev.getX();
                lastY = (int) ev.getY();

                if (deltaMoveX > touchSlop && slope < maxSlopeRatio) {
                    intercepting = true;
                    bRet = true;
                } else {
                    intercepting = false;
                }

                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // The down point anchors every later move comparison.
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                lastX = downX;
                lastY = downY;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                lastX = (int) ev.getX();
                lastY = (int) ev.getY();
                break;
            }
        }

        return bRet;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        lastX = (int) event.getX();
        lastY = (int) event.getY();

        // Once interception has taken the gesture, its remaining events arrive here, and the
        // detector's result is returned.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }

    }

    public void setRightDirectionListener(OnRightDirectionListener l) {
        rightDirectionListener = l;
    }
}
