/*
 * Cubic ease-out, (t - 1)^3 + 1: 0 maps to 0 and 0.5 maps to 0.875.
 */
package com.netease.pris.activity.view;

import android.view.animation.Interpolator;

final class HeadInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t + 1.0f;
    }
}
