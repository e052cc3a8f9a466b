package com.netease.mobidroid;

/**
 * Base64Coder
 * Base Coder class.
 */
abstract class Base64Coder {
    /**
     * Number of bytes actually written to output by the last encode call.
     */
    public int outputLength;

    /**
     * Supplied by the caller before encoding; the encoder only fills it.
     */
    public byte[] output;
}
