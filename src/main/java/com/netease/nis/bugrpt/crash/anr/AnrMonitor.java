/*
 * Detects a stalled main thread by posting a runnable to it each round and checking, five seconds
 * later, whether that runnable has run. A stall sends one asynchronous "anr" report carrying the
 * main thread's current stack. The reported flag keeps a long stall from being sent again every
 * round and is cleared by the first round the main thread answers. The thread is a daemon and ends
 * when interrupted.
 */
package com.netease.nis.bugrpt.crash.anr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.crash.CrashInfo;

/**
 * Watchdog: posts a tick to the main thread every 5 s and reports the main thread's stack as an
 * "anr" when a tick has not run by the next check. One report per stall.
 */
public class AnrMonitor extends Thread {

    private static final long INTERVAL = 5000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile long tick;
    private volatile boolean reported;

    public AnrMonitor(Context context) {
        super("bugrpt-anr");
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            // Each round expects the counter to rise by one; with tick at 3, expected is 4, and
            // only the posted runnable can write 4.
            final long expected = tick + 1;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    tick = expected;
                }
            });
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                // Interrupting the sleep is the way to stop the monitor.
                return;
            }
            if (tick != expected) {
                if (!reported) {
                    reported = true;
                    CrashHandler.getInstance().asySendReportToServer(
                            new CrashInfo(mainStack()).setTag("java").setType("anr"));
                }
            } else {
                reported = false;
            }
        }
    }

    /**
     * Read from the watchdog thread, so the trace is a snapshot taken at the moment of the check.
     */
    private static String mainStack() {
        StringBuilder sb = new StringBuilder("main thread not responding\n");
        for (StackTraceElement e : Looper.getMainLooper().getThread().getStackTrace()) {
            sb.append("\tat ").append(e).append('\n');
        }
        return sb.toString();
    }
}
