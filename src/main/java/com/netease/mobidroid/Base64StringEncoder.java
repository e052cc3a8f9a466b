/*
 * Converts a byte array to a Base64 string: it sizes the output buffer, runs a new Base64Encoder
 * over the whole input in one call, and reads the encoded bytes as US-ASCII.
 */
package com.netease.mobidroid;

import java.io.UnsupportedEncodingException;

/**
 * Provides Base64 encoding.
 */
public class Base64StringEncoder {

    private static boolean assertionsDisabled = !Base64StringEncoder.class.desiredAssertionStatus();

    private Base64StringEncoder() {
    }

    public static String encode(byte[] input) {
        try {
            int inputLength = input.length;
            Base64Encoder encoder = new Base64Encoder();
            // Uses four bytes per full group plus four for a partial group; 5 bytes give 4 + 4 =
            // 8, and an empty array gives 0, so the result is an empty string.
            int outputLength = (inputLength / 3) * 4;
            if (inputLength % 3 > 0) {
                outputLength += 4;
            }
            encoder.output = new byte[outputLength];
            encoder.encode(input, inputLength);
            if (assertionsDisabled || encoder.outputLength == outputLength) {
                byte[] encoded = encoder.output;
                return new String(encoded, "US-ASCII");
            }
            throw new AssertionError();
        } catch (UnsupportedEncodingException e) {
            // US-ASCII must be supported by every Java platform, so this checked exception is
            // rethrown as an error.
            throw new AssertionError(e);
        }
    }
}
