package com.privilin.hmcp.websocket;

/**
 * Checks UTF-8 incrementally over the pieces of a message (RFC 3629: no overlong forms, no
 * surrogates, nothing above U+10FFFF).
 */
public class Utf8Validator {
    /** Continuation bytes still expected. */
    private int needed;
    /** Allowed range of the next continuation byte. */
    private int lower = 0x80;
    private int upper = 0xBF;
    private boolean failed;

    public void reset() {
        needed = 0;
        lower = 0x80;
        upper = 0xBF;
        failed = false;
    }

    /**
     * Feeds more bytes; false once the bytes seen so far cannot be valid UTF-8.
     */
    public boolean validate(byte[] data) {
        for (int i = 0; i < data.length && !failed; i++) {
            int b = data[i] & 0xff;
            if (needed == 0) {
                if (b <= 0x7F) {
                    continue;
                } else if (b >= 0xC2 && b <= 0xDF) {
                    needed = 1;
                } else if (b >= 0xE0 && b <= 0xEF) {
                    needed = 2;
                    if (b == 0xE0) {
                        lower = 0xA0;
                    } else if (b == 0xED) {
                        upper = 0x9F;
                    }
                } else if (b >= 0xF0 && b <= 0xF4) {
                    needed = 3;
                    if (b == 0xF0) {
                        lower = 0x90;
                    } else if (b == 0xF4) {
                        upper = 0x8F;
                    }
                } else {
                    failed = true;
                }
            } else {
                if (b < lower || b > upper) {
                    failed = true;
                } else {
                    lower = 0x80;
                    upper = 0xBF;
                    needed--;
                }
            }
        }
        return !failed;
    }

    /**
     * True when everything fed so far is valid and ends on a code point boundary.
     */
    public boolean isValid() {
        return !failed && needed == 0;
    }
}
