/*
 * Callback that reports the new and the old left and top scroll offsets.
 */
package com.netease.pris.activity.view;

/**
 * 滚动监听
 *
 */
public interface OnScrollChangedListener {

	public void onScrollChanged (int l, int t, int oldl, int oldt);
}
