package com.netease.pris.util;

/**
 * Date helpers of the shelf.
 */
public class DateUtils {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Whole days left in a remaining time; a part of a day counts as a day, nothing left as 0.
     */
    public static int toRemainDays(long remainMs) {
        if (remainMs <= 0) {
            return 0;
        }
        return (int) ((remainMs + DAY_MS - 1) / DAY_MS);
    }
}
