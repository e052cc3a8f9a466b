package com.privilin.hmcp.utils;

/**
 * Bridge through which the native player reports frames to Java: the first frame and the frame
 * delays it measures. The player calls the static on* methods; they reach the one registered
 * callback.
 */
public class CcallJava {
    private static FrameDelayCallback sCallback;
    private static int sFrameDelayMillis;

    public interface FrameDelayCallback {
        void onFirstFrameArrival();

        void onFrameDelay(int frames, int delay, int errorcode, float speedPercent);
    }

    public static synchronized void setOnFrameDelayListener(FrameDelayCallback callback) {
        sCallback = callback;
    }

    /**
     * The delay the player should hold frames back by; returns what was set, for the log.
     */
    public static synchronized String setFrameDelayMillis(int millis) {
        sFrameDelayMillis = millis;
        return "frameDelayMillis=" + sFrameDelayMillis;
    }

    public static void onFirstFrame() {
        FrameDelayCallback callback;
        synchronized (CcallJava.class) {
            callback = sCallback;
        }
        if (callback != null) {
            callback.onFirstFrameArrival();
        }
    }

    public static void onFrameDelay(int frames, int delay, int errorcode, float speedPercent) {
        FrameDelayCallback callback;
        synchronized (CcallJava.class) {
            callback = sCallback;
        }
        if (callback != null) {
            callback.onFrameDelay(frames, delay, errorcode, speedPercent);
        }
    }
}
