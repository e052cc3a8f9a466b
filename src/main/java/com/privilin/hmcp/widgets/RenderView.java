/*
 * Contract for a view that renders video. It takes the same rotation, size, sample aspect ratio
 * and mode inputs that AspectRatioMeasurer uses, reports surface events to registered
 * RenderCallbacks, and exposes its Android View.
 */
package com.privilin.hmcp.widgets;

import android.support.annotation.NonNull;
import android.view.View;

public interface RenderView {
    void setVideoRotation(int degree);

    void setVideoSize(int width, int height);

    void setVideoSampleAspectRatio(int num, int den);

    void setAspectRatio(int mode);

    void addCallback(@NonNull RenderCallback callback);

    void removeCallback(@NonNull RenderCallback callback);

    boolean isReady();
    boolean shouldWaitForResize();

    View getView();

}
