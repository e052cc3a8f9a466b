/*
 * Runs a loop that locks the surface, asks the view to draw a frame, posts the frame and then
 * sleeps for sleepInterval ms (100 by default). running starts true when the thread is built, and
 * the loop ends once setRunning(false) is seen.
 */
package com.netease.pris.activity.view;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

class DrawThread extends Thread {
    public int sleepInterval = 100;

    private boolean running = false;

    SurfaceHolder holder;

    private AnimationOverlayView drawable;
    final AnimationOverlayView outer;

    public DrawThread(AnimationOverlayView outer, SurfaceHolder holder, AnimationOverlayView handler) {
        this.outer = outer;
        this.holder = holder;
        this.drawable = handler;
        running = true;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        while (running) {
            Canvas mCanvas = null;
            try {
                mCanvas = holder.lockCanvas(null);
                synchronized (holder) {
                    drawable.drawFrame(mCanvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Only a canvas that was actually locked is unlocked. Exceptions thrown while
                // drawing are printed and the loop carries on.
                if (mCanvas != null)
                    holder.unlockCanvasAndPost(mCanvas);
            }
            try {
                // The sleep happens after the canvas is posted, so the surface is free between
                // frames. An interrupt is printed and does not end the loop.
                Thread.sleep(sleepInterval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
