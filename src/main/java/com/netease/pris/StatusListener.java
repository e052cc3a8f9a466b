package com.netease.pris;

/**
 *
 * 用来观察状态变化的接口.
 */
public interface StatusListener {
    /**
     * 状态变化时的回调.
     * 
     * @param state
     *            更改后的状态.
     */
    public void onStatusChanged(int state);
}
