/*
 * Per-connection limits and switches with fixed defaults: 131072 bytes (128 KiB) for one frame's
 * payload and for a whole message's payload, UTF-8 checking on and raw text off. Only getters
 * exist, so every instance reports these defaults.
 */
package com.privilin.hmcp.websocket;

/**
 * Limits and switches of a WebSocket connection.
 */
public class WebSocketOptions {
    private int maxFramePayloadSize = 128 * 1024;
    private int maxMessagePayloadSize = 128 * 1024;
    private boolean validateIncomingUtf8 = true;
    private boolean receiveTextMessagesRaw = false;

    public int getMaxFramePayloadSize() {
        return maxFramePayloadSize;
    }

    public int getMaxMessagePayloadSize() {
        return maxMessagePayloadSize;
    }

    public boolean getValidateIncomingUtf8() {
        return validateIncomingUtf8;
    }

    public boolean getReceiveTextMessagesRaw() {
        return receiveTextMessagesRaw;
    }
}
