package com.netease.util.crypto;

/**
 * An RC4 key.
 */
public class Rc4Key {

    private final byte[] key;

    public Rc4Key(byte[] key) {
        this.key = key.clone();
    }

    public byte[] getKey() {
        return key;
    }
}
