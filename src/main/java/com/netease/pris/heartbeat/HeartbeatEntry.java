package com.netease.pris.heartbeat;

import android.app.PendingIntent;

/**
 * The implementation of a heartbeat entry.
 * 
 */
class HeartbeatEntry {
    /**
     * Alarm broadcast whose data URI ends in this entry's request code.
     */
    public PendingIntent pendingIntent;
    public HeartbeatDelay listener;
}
