package com.privilin.hmcp.websocket;

import java.io.ByteArrayOutputStream;

/**
 * Collects the payload of a message over its frames.
 */
public class PayloadBuffer extends ByteArrayOutputStream {
    public PayloadBuffer(int initialSize) {
        super(Math.min(initialSize, 64 * 1024));
    }
}
