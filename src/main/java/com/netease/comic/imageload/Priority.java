package com.netease.comic.imageload;

/**
 * Priority values.  Requests will be processed from higher priorities to
 * lower priorities, in FIFO order.
 */
public enum Priority {
    /**
     * Order matters: compareWith uses ordinal(), so a constant declared later sorts ahead of
     * earlier ones.
     */
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
