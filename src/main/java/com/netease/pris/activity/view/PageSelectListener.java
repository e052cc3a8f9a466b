package com.netease.pris.activity.view;

/**
 * Called with the current position at the end of every fling.
 */
public interface PageSelectListener {
	
	/**
	 * Callback for when a page selection has been completed
	 * 
	 * @param position
	 *            Position in the datasource of the new page
	 */
	void onPageSelected(int position);
}
