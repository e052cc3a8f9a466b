package com.privilin.hmcp.websocket;

/**
 * Why a WebSocket connection ended.
 */
public enum WebSocketCloseNotification {
    /** Closed by either side with a close frame. */
    NORMAL,
    /** The TCP connection or the handshake failed. */
    CANNOT_CONNECT,
    /** The connection dropped without a close frame. */
    CONNECTION_LOST,
    /** The peer broke the WebSocket protocol. */
    PROTOCOL_ERROR,
    /** The handshake was answered with an HTTP error. */
    SERVER_ERROR,
    /** An unexpected failure on this side. */
    INTERNAL_ERROR,
}
