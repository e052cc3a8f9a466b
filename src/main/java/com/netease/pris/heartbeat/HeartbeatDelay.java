package com.netease.pris.heartbeat;

/**
 * The implementation of delay interface of heartbeat service.
 * 
 */
public interface HeartbeatDelay {

    /**
     * Get the delay of next time.
     * 
     * @return the delay of next time
     */
    long nextDelay();
}
