package com.netease.util.crypto;

/**
 * The RC4 stream cipher; encryption and decryption are the same operation.
 */
public class Rc4Engine {

    private final byte[] state = new byte[256];
    private int x;
    private int y;

    /**
     * Sets the key; both directions start the key stream afresh.
     */
    public void init(boolean forEncryption, Rc4Key key) {
        byte[] k = key.getKey();
        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + (state[i] & 0xff) + (k[i % k.length] & 0xff)) & 0xff;
            byte t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        x = 0;
        y = 0;
    }

    public void processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
        for (int i = 0; i < len; i++) {
            x = (x + 1) & 0xff;
            y = (y + (state[x] & 0xff)) & 0xff;
            byte t = state[x];
            state[x] = state[y];
            state[y] = t;
            out[outOff + i] = (byte) (in[inOff + i] ^ state[((state[x] & 0xff) + (state[y] & 0xff)) & 0xff]);
        }
    }
}
