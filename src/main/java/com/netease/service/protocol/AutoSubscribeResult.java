package com.netease.service.protocol;

/**
 * The answer to an automatic subscription of books: how many were added and how many were already
 * subscribed.
 */
public class AutoSubscribeResult {
    private final int addCount;
    private final int existCount;

    public AutoSubscribeResult(int addCount, int existCount) {
        this.addCount = addCount;
        this.existCount = existCount;
    }

    public int getAddCount() {
        return addCount;
    }

    public int getExistCount() {
        return existCount;
    }
}
