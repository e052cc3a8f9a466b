/*
 * Holds a tag, label, cursor index and timestamp; the number fields start at -1.
 */
package com.netease.pris.app;

public class CacheRecord {
    // 标签
    String tag = null;
    String label = null;
    // 游标
    int index = -1;
    // 时间戳
    long timestamp = -1L;

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }
}
