package com.netease.ad.document;

/**
 * Size of the banner ad in pixels; set from the screen when the banner is laid out.
 */
public class AdSize {

    public static int width = 480;
    public static int heigh = 48;
}
