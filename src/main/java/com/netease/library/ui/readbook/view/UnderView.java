/*
 * Swipe layer: touches on this view drag a separate moveView to the right, fading this view's
 * background alpha from 200 toward 0 as it moves. On release, if the drag passed 40% of this
 * view's width, moveView animates off to the right and message 1000 is posted to mainHandler;
 * otherwise it animates back. setMoveView must be called before any touch, and setMainHandler
 * before a swipe can complete.
 */
package com.netease.library.ui.readbook.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class UnderView extends View {

    float width;
    Handler mainHandler;
    View moveView;
    private float downX;

    public UnderView(Context context) {
        super(context);
    }

    public UnderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
    }

    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    public void setMoveView(View view) {
        moveView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        float offesetControl = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = offesetControl;
                onAnimationEnd();
            // DOWN has no break and falls into this case; with an offset of 0, moveView snaps to
            // translation 0 and the drag restarts from the touch point.
            case MotionEvent.ACTION_MOVE:
                moveContent(offesetControl);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishSwipe(offesetControl);
                break;
        }
        return true;
    }

    private void moveContent(float offesetControl) {
        float offset = offesetControl - downX;
        // Only rightward drags move the view; leftward offsets clamp to 0.
        if (offset < 0) {
            offset = 0;
        }
        moveView.setTranslationX(offset);
        // 稍微改变下阴影部分的透明度
        float alphaRatio = width - moveView.getTranslationX();
        // Alpha is 200 scaled by the unmoved fraction, e.g. width 1000 and translation 250 give
        // 150.
        if (getBackground() != null) {
            getBackground().setAlpha((int) (200 * (alphaRatio / width)));
        }
    }

    private void finishSwipe(float offesetControl) {
        // Completes only past 40% of the width, e.g. more than 400 px for a width of 1000;
        // otherwise moveView returns.
        if (offesetControl - downX > width * 0.4) {
            // 往x正方向移
            animateTo(width - moveView.getLeft(), true);
        } else {
            // move to 0
            animateTo(-(moveView.getLeft()), false);
        }

    }

    /**
     * @param continuation 动画结束后是否向mainHandler发送消息
     */
    private void animateTo(float translationX, final boolean continuation) {
        // translationX is absolute. width - left puts moveView's left edge at x = width in its
        // parent, and -left puts it at x = 0.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(moveView, "translationX", translationX);
        translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 稍微改变下阴影部分的透明度
                if (getBackground() != null) {
                    float alphaRatio = (width - moveView.getTranslationX());
                    getBackground().setAlpha((int) (200 * (alphaRatio / width)));
                }

            }
        });
        translateAnim.setDuration(250).start();
        if (continuation)

        {
            // Only the completing path gets this end listener, and it needs mainHandler to be set
            // by then.
            translateAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    mainHandler.obtainMessage(1000).sendToTarget();
                    super.onAnimationEnd(animation);
                }

            });
        }
    }

}
