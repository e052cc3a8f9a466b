/*
 * Wraps a ValueAnimator of floats in a small API. ofFloat builds it, setDuration returns this for
 * chaining, and start and cancel drive it. Each update listener is called with this wrapper and
 * reads the current value, a Float, through getAnimatedValue.
 */
package com.netease.pris.activity.view;

import android.animation.ValueAnimator;

/**
 * Animates a float between values over a duration, telling its listeners on every frame
 * (used to fade the window behind the pop-up menus).
 */
public class FloatAnimator {

    private final ValueAnimator animator;

    private FloatAnimator(ValueAnimator animator) {
        this.animator = animator;
    }

    public static FloatAnimator ofFloat(float... values) {
        return new FloatAnimator(ValueAnimator.ofFloat(values));
    }

    public FloatAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public void addUpdateListener(final FloatAnimatorListener listener) {
        // Each call adds a new wrapper, so registering one listener twice calls it twice per
        // frame.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onAnimationUpdate(FloatAnimator.this);
            }
        });
    }
}
