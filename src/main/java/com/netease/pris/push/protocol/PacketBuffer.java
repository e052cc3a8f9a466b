/*
 * Growable little-endian byte buffer with separate write and read cursors: writes append at size,
 * and reads consume from readPos without going past size. A buffer built from an array uses that
 * array directly and treats all of it as readable data; the no-argument form starts empty with
 * room for 20 bytes. Every multi-byte number is stored least significant byte first, matching how
 * IMSocketClient handles the length prefix.
 */
package com.netease.pris.push.protocol;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;

public class PacketBuffer {
    byte[] data;
    /**
     * size is the count of valid bytes and also the next write offset; readPos is the next read
     * offset.
     */
    int size;
    int readPos;

    public PacketBuffer() {
        this.data = new byte[20];
        this.size = 0;
        this.readPos = 0;
    }

    public PacketBuffer(byte[] array) {
        this.data = array;
        this.size = array.length;
        this.readPos = 0;
    }

    /**
     * Invalid ranges and a zero count are ignored silently instead of throwing; the start + count
     * < 0 test rejects a sum that overflows int.
     */
    public void writeBytes(byte[] source, int start, int count) {
        if (start < 0 || start > source.length || count < 0 || start
                + count > source.length || start + count < 0 || count == 0) {
            return;
        }

        ensureCapacity(count);

        System.arraycopy(source, start, data, size, count);
        advanceSize(count);
    }

    public void writeBytes(byte[] source) {
        if (source != null) {
            writeBytes(source, 0, source.length);
        }
    }

    /**
     * The value 0x1234 is stored as the bytes 34 12.
     */
    public void writeShort(short value) {
        ensureCapacity(2);

        // LSB---MSB
        int index = 0;
        data[size + index++] = (byte) ((value >>> 0) & 0xFF);
        data[size + index] = (byte) ((value >>> 8) & 0xFF);

        advanceSize(index + 1);
    }

    /**
     * The value 0x12345678 is stored as the bytes 78 56 34 12.
     */
    public void writeInt(int value) {
        ensureCapacity(4);

        // LSB---MSB
        int index = 0;
        data[size + index++] = (byte) ((value >>> 0) & 0xFF);
        data[size + index++] = (byte) ((value >>> 8) & 0xFF);
        data[size + index++] = (byte) ((value >>> 16) & 0xFF);
        data[size + index] = (byte) ((value >>> 24) & 0xFF);

        advanceSize(index + 1);
    }

    public void writeByte(byte value) {
        ensureCapacity(1);

        int index = 0;
        data[size + index] = value;

        advanceSize(index + 1);
    }

    public void writeLong(long value) {
        ensureCapacity(8);

        // LSB---MSB
        int index = 0;
        data[size + index++] = (byte) ((value >>> 0) & 0xFF);
        data[size + index++] = (byte) ((value >>> 8) & 0xFF);
        data[size + index++] = (byte) ((value >>> 16) & 0xFF);
        data[size + index++] = (byte) ((value >>> 24) & 0xFF);
        data[size + index++] = (byte) ((value >>> 32) & 0xFF);
        data[size + index++] = (byte) ((value >>> 40) & 0xFF);
        data[size + index++] = (byte) ((value >>> 48) & 0xFF);
        data[size + index] = (byte) ((value >>> 56) & 0xFF);

        advanceSize(index + 1);
    }

    /**
     * Overwrites two bytes already written without moving size; a position outside the written
     * range is ignored.
     */
    public void writeShortAt(int pos, short value) {
        if (pos < 0 || pos >= size)
            return;

        // LSB---MSB
        int index = 0;
        data[pos + index++] = (byte) ((value >>> 0) & 0xFF);
        data[pos + index] = (byte) ((value >>> 8) & 0xFF);
    }

    /**
     * A sum that overflows wraps negative and is clamped to Integer.MAX_VALUE instead.
     */
    private void advanceSize(int delta) {
        int newSize = size + delta;

        if (newSize < 0) {
            newSize = Integer.MAX_VALUE;
        }

        size = newSize;
    }

    /**
     * Grows to twice the current length or to the required size, whichever is larger. With 20
     * bytes allocated and size 19, writing an int needs 23 bytes, so the array grows to 40. Only
     * the first size bytes are copied.
     */
    private void ensureCapacity(int count) {
        int expect = size + count;
        if (expect > data.length) {
            byte[] newData = new byte[Math.max(data.length << 1, expect)];
            System.arraycopy(data, 0, newData, 0, size);
            data = newData;
        }
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns 0 when at least that many unread bytes remain and -1 otherwise. A negative count
     * also gives -1, which is how negative decoded lengths turn into EOFException.
     */
    private int checkAvailable(int bytes) {
        if (data == null || bytes < 0 || getSize() - readPos < bytes) {
            return -1;
        }

        return 0;
    }

    /**
     * Reads 4 bytes as a little-endian int: 14 00 00 00 is 20, and FF FF FF FF is -1.
     */
    public int readInt() throws EOFException {
        if (checkAvailable(4) != 0) {
            throw new EOFException();
        }

        int b1 = data[readPos] & 0xFF;
        int b2 = data[readPos + 1] & 0xFF;
        int b3 = data[readPos + 2] & 0xFF;
        int b4 = data[readPos + 3] & 0xFF;

        advanceReadPos(4);
        return ((b1 << 0) + (b2 << 8) + (b3 << 16) + (b4 << 24));
    }

    /**
     * The 2-byte length is signed, so a length whose second byte is 0x80 or above decodes as
     * negative and throws EOFException. A zero length yields an empty string.
     */
    public String readString() throws EOFException,
            UnsupportedEncodingException {
        short len = readShort();

        if (checkAvailable(len) != 0) {
            throw new EOFException();
        }

        String ret = "";
        if (len > 0) {
            byte[] value = new byte[len];
            System.arraycopy(data, readPos, value, 0, len);

            ret = new String(value, "UTF-8");
            advanceReadPos(len);
        }

        return ret;
    }

    public String readLongString() throws EOFException,
            UnsupportedEncodingException {
        int len = readInt();

        if (checkAvailable(len) != 0) {
            throw new EOFException();
        }

        String ret = "";
        if (len > 0) {
            byte[] value = new byte[len];
            System.arraycopy(data, readPos, value, 0, len);

            ret = new String(value, "UTF-8");
            advanceReadPos(len);
        }

        return ret;
    }

    /**
     * Combines the two bytes low byte first; the cast to short makes values above 32767 negative,
     * so FF 7F gives 32767 and 00 80 gives -32768.
     */
    public short readShort() throws EOFException {
        if (checkAvailable(2) != 0) {
            throw new EOFException();
        }

        int b1 = data[readPos] & 0xFF;
        int b2 = data[readPos + 1] & 0xFF;

        short ret = (short) ((b1 << 0) | (b2 << 8));
        advanceReadPos(2);

        return ret;
    }

    public byte readByte() throws EOFException {
        if (checkAvailable(1) != 0) {
            throw new EOFException();
        }

        byte ret = data[readPos];
        advanceReadPos(1);

        return ret;
    }

    /**
     * Reads at an absolute offset and leaves readPos unchanged.
     */
    public byte[] readBytesAt(int start, int len) throws EOFException {
        if (size - start < len) {
            throw new EOFException();
        }

        byte[] ret = new byte[len];
        System.arraycopy(data, start, ret, 0, len);
        return ret;
    }

    public byte[] readBytes(int len) throws EOFException {
        if (checkAvailable(len) != 0) {
            throw new EOFException();
        }

        byte[] ret = new byte[len];
        System.arraycopy(data, readPos, ret, 0, len);
        advanceReadPos(len);

        return ret;
    }

    /**
     * Uses the same overflow clamp as advanceSize.
     */
    private void advanceReadPos(int delta) {
        int newPos = readPos + delta;

        if (newPos < 0) {
            newPos = Integer.MAX_VALUE;
        }

        readPos = newPos;
    }

    public int getReadPos() {
        return readPos;
    }

    /**
     * Returns a copy trimmed to size, so spare capacity left by growth is not included.
     */
    public byte[] toByteArray() {
        byte[] ret = new byte[size];
        System.arraycopy(data, 0, ret, 0, size);
        return ret;
    }
}
