/*
 * Counts down to a target wall-clock time in whole minutes. startUntil or restart first recomputes
 * remainingSeconds from System.currentTimeMillis. It then schedules a CountdownTask on a fresh
 * Timer every 60 s with no initial delay. The task changes remainingSeconds and calls
 * tickListener, both package fields shared with it. stop cancels both the task and the Timer, and
 * each start path calls it first so only one Timer runs.
 */
package com.netease.pris.activity.view;

import android.content.Context;

import java.util.Timer;

public class CountdownTimer {
    long remainingSeconds;
    private long targetTime;
    OnCountdownTickListener tickListener;
    private Timer timer;
    private CountdownTask tickTask;
    static long secondsPerDay = 24 * 3600;
    static long secondsPerHour = 3600;

    public CountdownTimer(Context context, OnCountdownTickListener tickListener) {
        this.tickListener = tickListener;
    }

    public void startUntil(long timestamp) {
        stop();
        if (timer == null) {
            timer = new Timer();
        }
        targetTime = timestamp;
        remainingSeconds = (targetTime - System.currentTimeMillis()) / 1000;
        // If the target is already past, the remainder clamps to 0, so the first tick reports all
        // zeros.
        if (remainingSeconds < 0) {
            remainingSeconds = 0;
        }
        tickTask = new CountdownTask(this);
        timer.schedule(tickTask, 0, 60000L);
    }

    /**
     * Reuses the last targetTime. Before any startUntil this is still 0, which makes the remainder
     * negative, so it clamps to 0.
     */
    public void restart() {
        stop();
        if (timer == null) {
            timer = new Timer();
        }
        remainingSeconds = (targetTime - System.currentTimeMillis()) / 1000;
        if (remainingSeconds < 0) {
            remainingSeconds = 0;
        }
        tickTask = new CountdownTask(this);
        timer.schedule(tickTask, 0, 60000L);
    }

    /**
     * Starts only when no Timer exists, which means before the first start or after stop.
     */
    public void startIfIdle(long timestamp) {
        if (timer == null) {
            startUntil(timestamp);
        }
    }

    /**
     * Repeated calls do nothing, because both fields are nulled. A cancelled Timer cannot take new
     * tasks, so nulling it makes the start methods create a new one.
     */
    public void stop() {
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
