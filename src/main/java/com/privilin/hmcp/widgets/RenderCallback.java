/*
 * Lifecycle events of a render surface, each passing the RenderHolder it belongs to. Width and
 * height give the surface size, and onSurfaceChanged also passes a format. Listeners register
 * through RenderView.addCallback.
 */
package com.privilin.hmcp.widgets;

import android.support.annotation.NonNull;

public interface RenderCallback {
  void onSurfaceCreated(@NonNull RenderHolder holder, int width, int height);

  void onSurfaceDestroyed(@NonNull RenderHolder holder);

    void onSurfaceChanged(@NonNull RenderHolder holder, int format, int width, int height);
}
