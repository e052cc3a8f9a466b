package com.privilin.hmcp.request;

import com.privilin.hmcp.websocket.WebSocketCloseNotification;

/**
 * Events of one WebSocket connection, delivered on the main thread.
 */
public interface SocketListener {
    /**
     * The handshake succeeded.
     *
     * @param needRetry true when this connection replaces one that was lost
     */
    void onConnect(boolean needRetry);

    /**
     * The connection ended, or could not be made.
     *
     * @param wasOpen true when the connection had been open
     */
    void onDisconnect(WebSocketCloseNotification notification, boolean wasOpen);

    /**
     * A text message arrived.
     */
    default void onTextMessage(String textMessage) {
    }
}
