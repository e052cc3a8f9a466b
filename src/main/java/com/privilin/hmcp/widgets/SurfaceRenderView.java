/*
 * Relays SurfaceHolder events to the registered RenderCallbacks, always passing the same
 * RenderHolder, which binds a player with setDisplay. The first surfaceChanged after creation is
 * recognised by a stored size of 0x0 and reported as onSurfaceCreated followed by
 * onSurfaceChanged, because only then is the size known. surfaceDestroyed zeroes the size so the
 * next surface counts as first again. onMeasure takes its dimensions from AspectRatioMeasurer,
 * which the setVideo* and setAspectRatio calls feed.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * Shows the video on a SurfaceView, sized to the video's aspect ratio; tells its callbacks when its
 * surface comes, changes and goes.
 */
public class SurfaceRenderView extends SurfaceView implements RenderView {
    private final AspectRatioMeasurer measurer;
    private final List<RenderCallback> callbacks = new ArrayList<RenderCallback>();
    private boolean ready;
    private int surfaceWidth;
    private int surfaceHeight;
    private final RenderHolder holder = new RenderHolder() {
        @NonNull
        @Override
        public RenderView getRenderView() {
            return SurfaceRenderView.this;
        }

        @Override
        public void bindMediaPlayer(IMediaPlayer mp) {
            if (mp != null) {
                mp.setDisplay(getHolder());
            }
        }
    };

    public SurfaceRenderView(Context context) {
        super(context);
        measurer = new AspectRatioMeasurer(this);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder sh) {
                // Only marks the view ready; callbacks wait for surfaceChanged, because the size
                // is not known yet.
                ready = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
                boolean first = surfaceWidth == 0 && surfaceHeight == 0;
                surfaceWidth = width;
                surfaceHeight = height;
                // Iterates over a copy so that a callback may add or remove callbacks during the
                // loop without a ConcurrentModificationException.
                for (RenderCallback c : new ArrayList<RenderCallback>(callbacks)) {
                    if (first) {
                        c.onSurfaceCreated(holder, width, height);
                    }
                    c.onSurfaceChanged(holder, format, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder sh) {
                // Resetting the size to 0x0 is what lets the next surfaceChanged send
                // onSurfaceCreated again.
                ready = false;
                surfaceWidth = 0;
                surfaceHeight = 0;
                for (RenderCallback c : new ArrayList<RenderCallback>(callbacks)) {
                    c.onSurfaceDestroyed(holder);
                }
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Non-positive values are dropped, so a 0x0 report leaves the last size in place.
        if (width > 0 && height > 0) {
            measurer.setVideoSize(width, height);
            // setFixedSize makes the surface buffer match the video's pixel size, e.g. 1280x720,
            // independently of the view size that the measurer decides.
            getHolder().setFixedSize(width, height);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int num, int den) {
        if (num > 0 && den > 0) {
            measurer.setVideoSampleAspectRatio(num, den);
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        // Only the measurer learns the rotation; unlike the texture version, the view itself is
        // not turned.
        measurer.setVideoRotation(degree);
    }

    @Override
    public void setAspectRatio(int mode) {
        measurer.setAspectMode(mode);
        requestLayout();
    }

    @Override
    public void addCallback(@NonNull RenderCallback callback) {
        callbacks.add(callback);
        // A callback added once the surface has a size gets onSurfaceCreated and onSurfaceChanged
        // at once, with format 0, so it does not miss the current surface. If the surface exists
        // but has no size yet, the callback waits for the first surfaceChanged instead.
        if (ready && surfaceWidth > 0) {
            callback.onSurfaceCreated(holder, surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(holder, 0, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeCallback(@NonNull RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
    }
}
