package com.netease.pris.book.formats.umd;

/**
 * Where a data chunk of a UMD block lies: the chunk's address (its id in the file), the file
 * position of its data and the data's size in bytes.
 */
public class BlockLocation {
    private final int address;
    private final int position;
    private final int size;

    public BlockLocation(int address, int position, int size) {
        this.address = address;
        this.position = position;
        this.size = size;
    }

    public int getAddress() {
        return address;
    }

    public int getPosition() {
        return position;
    }

    public int getSize() {
        return size;
    }
}
