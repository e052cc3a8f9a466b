package com.netease.social.utils;

/**
 * Time helpers for the social pages.
 */
public class DateUtils {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
