package com.privilin.hmcp.widgets;

import android.support.annotation.NonNull;

/**
 * Surface lifecycle events, each delivered with the RenderHolder concerned.
 */
public interface RenderCallback {
  void onSurfaceCreated(@NonNull RenderHolder holder);

  void onSurfaceSizeChanged(@NonNull RenderHolder holder, int width, int height);

    void onSurfaceChanged(@NonNull RenderHolder holder, int format, int width, int height);
}
