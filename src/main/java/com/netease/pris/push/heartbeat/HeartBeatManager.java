/*
 * Wraps AndroidHeartBeatService in a lazily created singleton that schedules and cancels
 * heartbeats with the application's shared Context.
 */
package com.netease.pris.push.heartbeat;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.heartbeat.AndroidHeartBeatService;
import com.netease.pris.heartbeat.HeartbeatDelay;

public class HeartBeatManager {
    private final Context context;

    private HeartBeatManager(Context context) {
        this.context = context;
    }

    /**
     * Returns null while ShareTextHelper has no Context and tries again on the next call, so
     * callers must check for null.
     */
    public static synchronized HeartBeatManager getInstance() {
        if (sInstance == null) {
            Context context = ShareTextHelper.getContext();
            if (context != null) {
                sInstance = new HeartBeatManager(context);
            }
        }
        return sInstance;
    }

    public void startHeartBeat(HeartbeatDelay delay, long initialDelaySeconds) {
        AndroidHeartBeatService.getInstance(context).schedule(delay, initialDelaySeconds);
    }

    /**
     * Cancels the schedule that matches the given delay.
     */
    public void stopHeartBeat(HeartbeatDelay delay) {
        AndroidHeartBeatService.getInstance(context).cancel(delay);
    }

    private static HeartBeatManager sInstance;
}
