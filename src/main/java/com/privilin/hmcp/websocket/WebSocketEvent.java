/*
 * Each nested subclass is one kind of outcome and carries its data in public final fields, set
 * once by its constructor. The base class holds nothing, so a receiver tells events apart only by
 * their runtime type.
 */
package com.privilin.hmcp.websocket;

/**
 * What the reader thread posts to the connection's handler.
 */
public class WebSocketEvent {
    public static class HandshakeEvent extends WebSocketEvent {
        public final boolean success;

        public HandshakeEvent(boolean success) {
            this.success = success;
        }
    }

    /**
     * Status code and status text of a handshake that was answered with an HTTP error rather than
     * an upgrade.
     */
    public static class HttpErrorEvent extends WebSocketEvent {
        public final int statusCode;
        public final String statusMessage;

        public HttpErrorEvent(int statusCode, String statusMessage) {
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
        }
    }

    public static class TextEvent extends WebSocketEvent {
        public final String payload;

        public TextEvent(String payload) {
            this.payload = payload;
        }
    }

    /**
     * Holds the bytes of a text message without decoding them, where TextEvent holds a decoded
     * String.
     */
    public static class RawTextEvent extends WebSocketEvent {
        public final byte[] payload;

        public RawTextEvent(byte[] payload) {
            this.payload = payload;
        }
    }

    public static class BinaryEvent extends WebSocketEvent {
        public final byte[] payload;

        public BinaryEvent(byte[] payload) {
            this.payload = payload;
        }
    }

    /**
     * Ping and pong events each keep their control frame's payload as bytes, so it can be echoed
     * or compared.
     */
    public static class PingEvent extends WebSocketEvent {
        public final byte[] payload;

        public PingEvent(byte[] payload) {
            this.payload = payload;
        }
    }

    public static class PongEvent extends WebSocketEvent {
        public final byte[] payload;

        public PongEvent(byte[] payload) {
            this.payload = payload;
        }
    }

    /**
     * Code and reason as carried by a close frame; reason is whatever String the sender of the
     * event passed.
     */
    public static class CloseEvent extends WebSocketEvent {
        public final int code;
        public final String reason;

        public CloseEvent(int code, String reason) {
            this.code = code;
            this.reason = reason;
        }
    }

    /**
     * Has no fields: the drop itself is the whole message.
     */
    public static class ConnectionLostEvent extends WebSocketEvent {
    }

    /**
     * Takes only a WebSocketException, while ExceptionEvent takes any Exception, so a receiver can
     * handle protocol violations apart from other failures.
     */
    public static class ProtocolErrorEvent extends WebSocketEvent {
        public final WebSocketException exception;

        public ProtocolErrorEvent(WebSocketException exception) {
            this.exception = exception;
        }
    }

    public static class ExceptionEvent extends WebSocketEvent {
        public final Exception exception;

        public ExceptionEvent(Exception exception) {
            this.exception = exception;
        }
    }
}
