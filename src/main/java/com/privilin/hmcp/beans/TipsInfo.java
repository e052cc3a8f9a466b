package com.privilin.hmcp.beans;

/**
 * One rotating tip shown while waiting.
 */
public class TipsInfo {
    public String content;
    public String url;
}
