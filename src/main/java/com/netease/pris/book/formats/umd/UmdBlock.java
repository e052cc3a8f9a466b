package com.netease.pris.book.formats.umd;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of a UMD file: its function id, the data that follows its header, and the locations of
 * the data chunks ('$' records) that belong to it.
 */
public class UmdBlock {
    private final int id;
    private final byte[] data;
    private final List<BlockLocation> locations = new ArrayList<BlockLocation>();

    public UmdBlock(int id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }

    public void addLocation(BlockLocation location) {
        locations.add(location);
    }

    public BlockLocation getLocation(int index) {
        return locations.get(index);
    }

    public int getLocationCount() {
        return locations.size();
    }
}
