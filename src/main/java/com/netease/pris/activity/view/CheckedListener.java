/*
 * Callback interface told each time a book's selection flips.
 */
package com.netease.pris.activity.view;

public interface CheckedListener {
	/**
	 * 当选中变化时调用
	 * 
	 */
	public void onBookSelectionChanged(boolean selected);
}
