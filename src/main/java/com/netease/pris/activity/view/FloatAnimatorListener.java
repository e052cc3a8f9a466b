package com.netease.pris.activity.view;

/**
 * Told on every frame of a FloatAnimator.
 */
public interface FloatAnimatorListener {
    void onAnimationUpdate(FloatAnimator animator);
}
