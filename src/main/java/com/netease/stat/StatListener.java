package com.netease.stat;

/**
 * Keeps the statistics session value across process restarts.
 */
public interface StatListener {

    String getStatUrl();

    void setStatUrl(String url);
}
