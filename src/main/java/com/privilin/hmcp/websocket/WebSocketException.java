package com.privilin.hmcp.websocket;

/**
 * A violation of the WebSocket protocol.
 */
public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
