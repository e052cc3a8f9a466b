/*
 * A counter whose reads and increments synchronize on the instance; increment returns the new
 * value.
 */
package com.privilin.hmcp.utils;

public class ThreadSafeCounter {
    private volatile int count = 0;

    public synchronized int get() {
        return count;
    }

    public synchronized int increment() {
        return ++count;
    }
}
