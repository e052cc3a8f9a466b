package com.netease.framework.ui.recyclerview;

/**
 * What the load-more footer shows: nothing, the loading row, or the failure row that retries on a
 * tap.
 */
public enum LoadStatus {
    GONE, LOADING, ERROR
}
