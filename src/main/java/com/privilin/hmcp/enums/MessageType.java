package com.privilin.hmcp.enums;

/**
 * Kind of a message the app sends to the cloud service; code is its "type" on the wire.
 */
public enum MessageType {
    CUSTOM(3);

    private final int code;

    MessageType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
