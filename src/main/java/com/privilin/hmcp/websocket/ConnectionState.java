package com.privilin.hmcp.websocket;

/**
 * Where a WebSocket connection stands.
 */
public enum ConnectionState {
    STATE_CONNECTING,
    STATE_OPEN,
    STATE_CLOSING,
    STATE_CLOSED,
}
