/*
 * Holds the header fields of one received WebSocket frame. A reader fills it through the setters
 * and reads the values back. Nothing here checks a value or derives one from another, so whoever
 * sets the lengths keeps them consistent.
 */
package com.privilin.hmcp.websocket;

/**
 * The header of one received WebSocket frame.
 */
public class Frame {
    private int opcode;
    private boolean fin;
    /**
     * Holds the reserved bits as a plain int; nothing here rejects non-zero values.
     */
    private int reserved;
    private int headerLength;
    private int payloadLength;
    private int frameLength;
    /**
     * Masking key as the reader stored it; null until setMask is called.
     */
    private byte[] mask;

    public int getOpcode() {
        return opcode;
    }

    public void setOpcode(int opcode) {
        this.opcode = opcode;
    }

    public boolean isFin() {
        return fin;
    }

    public void setFin(boolean fin) {
        this.fin = fin;
    }

    public int getReserved() {
        return reserved;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public int getHeaderLength() {
        return headerLength;
    }

    public void setHeaderLength(int headerLength) {
        this.headerLength = headerLength;
    }

    public int getPayloadLength() {
        return payloadLength;
    }

    public void setPayloadLength(int payloadLength) {
        this.payloadLength = payloadLength;
    }

    public int getFrameLength() {
        return frameLength;
    }

    public void setFrameLength(int frameLength) {
        this.frameLength = frameLength;
    }

    public byte[] getMask() {
        return mask;
    }

    public void setMask(byte[] mask) {
        this.mask = mask;
    }
}
