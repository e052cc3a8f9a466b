package com.netease.pris.atom.data;

/**
 * What the shelf holds at a glance: the latest update time of its books and their count of
 * updates not yet read.
 */
public class ShelfBookInfo {

    private long mShelfMaxUpdateTime;

    private int mUpdateCount;

    public ShelfBookInfo(long shelfMaxUpdateTime, int updateCount) {
        mShelfMaxUpdateTime = shelfMaxUpdateTime;
        mUpdateCount = updateCount;
    }

    public long getShelfMaxUpdateTime() {
        return mShelfMaxUpdateTime;
    }
}
