/*
 * Callback contract for scrolling, load start and finish, reset, retry and changes to paging or
 * header state.
 */
package com.netease.framework.ui.recyclerview;

public interface StateListener {

    public void onScrolled(boolean isLoading, int x, int y);

    public void onStateChanged(boolean isForward, boolean isMoreEnable, int headContent);

    public void onReset();

    public void onRetry();

    public void onLoadStart();

    public void onLoadFinish();
}
