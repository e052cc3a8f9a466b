package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.netease.juvpris.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A see-through surface over the reader that plays the bookmark guide: the guide image slides down
 * from the top edge over a dimmed page, the way a page is pulled down to set a bookmark. Frames are
 * drawn by a DrawThread; the end listener hears when the last one has been shown.
 */
public class AnimationOverlayView extends SurfaceView implements SurfaceHolder.Callback {

    static final int FRAME_COUNT = 15;

    private DrawThread drawThread;
    private OnFinishListener endListener;
    private final List<DrawItem> items = new ArrayList<DrawItem>();
    private Bitmap guideBitmap;
    private boolean started;
    private boolean surfaceReady;
    private int frame;

    public AnimationOverlayView(Context context) {
        super(context);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
        guideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_guide);
    }

    public void setOnAnimationEndListener(OnFinishListener listener) {
        endListener = listener;
    }

    public void start() {
        started = true;
        frame = 0;
        if (surfaceReady) {
            startThread();
        }
    }

    private void startThread() {
        if (drawThread == null) {
            drawThread = new DrawThread(this, getHolder(), this);
            drawThread.start();
        }
    }

    private void stopThread() {
        if (drawThread != null) {
            drawThread.setRunning(false);
            drawThread = null;
        }
    }

    /** Draws the next frame; after the last one the animation ends. */
    void drawFrame(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawColor(getResources().getColor(R.color.book_book_mark_guide_background));
        items.clear();
        if (guideBitmap != null) {
            int x = (getWidth() - guideBitmap.getWidth()) / 2;
            int travel = getHeight() / 3;
            int y = -guideBitmap.getHeight() + (travel + guideBitmap.getHeight()) * frame / (FRAME_COUNT - 1);
            items.add(new DrawItem(this, guideBitmap, x, y));
        }
        for (DrawItem item : items) {
            item.draw(canvas);
        }
        frame++;
        if (frame >= FRAME_COUNT) {
            stopThread();
            started = false;
            if (endListener != null) {
                endListener.onFinish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (started) {
            startThread();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopThread();
    }
}
