package com.netease.pris.heartbeat;

/**
 * Marker interface implemented by the heartbeat service.
 * 
 */
public interface HeartbeatMarker {

}
