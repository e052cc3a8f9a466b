/*
 * Detects mostly horizontal flings and maps rightward ones to ResetListener.onReset and leftward
 * ones to FinishListener.onFinish. A move wider than touchSlop with a slope under 0.35 is
 * intercepted, after which onTouchEvent keeps feeding the GestureDetector. Touches on firstView
 * while secondView is visible, or on thirdView while thirdView and fourthView are visible, go to
 * RelativeLayout's default interception and never reach the detector.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 检测左右滑动手势的RelativeLayout：右滑重置，左滑结束.
 */
public class FlingRelativeLayout extends RelativeLayout {

    private final float maxSlopeRatio = 0.35f;

    private int touchSlop;

    int touchSlopSquared;

    private int downX;

    private int downY;

    private int lastX;

    private int lastY;

    private Context context;

    boolean intercepting = false;

    private GestureDetector gestureDetector = null;

    ResetListener rightDirectionListener;

    FinishListener leftDirectionListener;

    private View firstView;

    private View secondView;

    private View thirdView;

    private View fourthView;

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

                        // Both directions share the slop and slope tests; only the sign of changeX
                        // picks the listener. Example: dx -120 and dy 20 give a ratio of about
                        // 0.17, so onFinish is called.
                        if ((changeX * changeX + changeY * changeY) > touchSlopSquared) {

                            float angel = Math.abs(changeY)
                                    / Math.abs(changeX);
                            if (angel < maxSlopeRatio) {

                                if (changeX > 0) {
                                    // Right Direction

                                    if (rightDirectionListener != null) {
                                        rightDirectionListener.onReset();
                                    }

                                } else {
                                    // Left Direction
                                    if (leftDirectionListener != null) {
                                        leftDirectionListener.onFinish();
                                    }
                                }

                                return true;
                            }

                        }

                        return false;
                    }

                });
    }

    public FlingRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public FlingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlingRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * firstView's area is exempt from swipe interception only while secondView is visible.
     */
    public void setTargetViews(View first, View second) {
        this.firstView = first;
        this.secondView = second;
    }

    /**
     * Reused for every hit test.
     */
    Rect hitRect = new Rect();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // 落在目标子View区域内的触摸交给默认处理，不做滑动拦截

        if (firstView != null && secondView != null
                && secondView.getVisibility() == View.VISIBLE) {
            firstView.getHitRect(hitRect);
            try {
                // offsetDescendantRectToMyCoords throws IllegalArgumentException when firstView is
                // not a descendant. The exception is printed, and the rect stays in firstView's
                // parent coordinates.
                offsetDescendantRectToMyCoords(firstView, hitRect);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hitRect.contains((int) ev.getX(), (int) ev.getY())) {
                // Returning here also keeps this event from the gesture detector.
                return super.onInterceptTouchEvent(ev);
            }
        }

        if (null != thirdView && null != fourthView
                && thirdView.getVisibility() == View.VISIBLE
                && fourthView.getVisibility() == View.VISIBLE) {
            hitRect.setEmpty();
            // thirdView's rect is used as getHitRect returns it, in its parent's coordinates,
            // without the descendant mapping applied to firstView.
            thirdView.getHitRect(hitRect);
            if (hitRect.contains((int) ev.getX(), (int) ev.getY())) {
                return super.onInterceptTouchEvent(ev);
            }
        }

        boolean bRet = false;

        int action = ev.getAction();

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {

                float deltaMoveX = Math.abs(ev.getX() - downX);
                float deltaMoveY = Math.abs(ev.getY() - downY);
                // With deltaMoveX 0 the float slope is infinite or NaN, and the test below fails.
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

        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }

    }

    public void setLeftDirectionListener(FinishListener l) {
        this.leftDirectionListener = l;
    }

    public void setRightDirectionListener(ResetListener l) {
        rightDirectionListener = l;
    }
}
