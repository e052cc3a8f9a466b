/*
 * Wraps each SurfaceTexture, once it is available, in a Surface that the shared RenderHolder hands
 * to a player through setSurface. Texture availability, resize and destruction are relayed to the
 * RenderCallbacks. The Surface exists only between availability and destruction, which is what
 * isReady reports. Unlike the SurfaceView version, the size is already known at availability, so
 * onSurfaceCreated goes out there directly. Rotation is applied to the view itself as well as to
 * the measurer.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * Shows the video on a TextureView, sized to the video's aspect ratio; tells its callbacks when its
 * surface comes, changes and goes.
 */
public class TextureRenderView extends TextureView implements RenderView {
    private final AspectRatioMeasurer measurer;
    private final List<RenderCallback> callbacks = new ArrayList<RenderCallback>();
    private final RenderHolder holder = new RenderHolder() {
        @NonNull
        @Override
        public RenderView getRenderView() {
            return TextureRenderView.this;
        }

        @Override
        public void bindMediaPlayer(IMediaPlayer mp) {
            // Reads surface at call time, so a player bound before the texture is available is
            // given null.
            if (mp != null) {
                mp.setSurface(surface);
            }
        }
    };
    private Surface surface;
    private int surfaceWidth;
    private int surfaceHeight;

    public TextureRenderView(Context context) {
        super(context);
        measurer = new AspectRatioMeasurer(this);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // A new Surface is made for each texture; the previous one was released when its
                // texture was destroyed.
                surface = new Surface(texture);
                surfaceWidth = width;
                surfaceHeight = height;
                for (RenderCallback c : new ArrayList<RenderCallback>(callbacks)) {
                    c.onSurfaceCreated(holder, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                for (RenderCallback c : new ArrayList<RenderCallback>(callbacks)) {
                    // TextureView reports no pixel format, so callbacks always get 0 here.
                    c.onSurfaceChanged(holder, 0, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Callbacks hear of the destruction while the Surface is still valid, so they can
                // detach the player first; the Surface is released only afterwards.
                for (RenderCallback c : new ArrayList<RenderCallback>(callbacks)) {
                    c.onSurfaceDestroyed(holder);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                // Returning true lets TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    /**
     * Gives out the same holder that the callbacks receive, so a player can be bound outside a
     * callback.
     */
    public RenderHolder getSurfaceHolder() {
        return holder;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public boolean isReady() {
        return surface != null;
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Non-positive sizes are dropped. Unlike the SurfaceView version there is no setFixedSize:
        // only the measurer and the layout change.
        if (width > 0 && height > 0) {
            measurer.setVideoSize(width, height);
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
        measurer.setVideoRotation(degree);
        // Also turns the whole view by the given degrees around its pivot, on top of the
        // measurer's account of the rotation.
        setRotation(degree);
    }

    @Override
    public void setAspectRatio(int mode) {
        measurer.setAspectMode(mode);
        requestLayout();
    }

    @Override
    public void addCallback(@NonNull RenderCallback callback) {
        callbacks.add(callback);
        // A callback added after the texture exists gets both events at once, with the stored size
        // and format 0.
        if (surface != null) {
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
