/*
 * Callback told the index of the page that became current.
 */
package com.netease.pris.activity.view;

public interface PageChangeListener {

	/**
	 * 当前页已改变
	 */
	public void onPageChanged(int index);

}
