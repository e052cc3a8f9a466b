/*
 * Callback interface whose one method, onComplete, takes no arguments.
 */
package com.netease.pris.activity.adapter;

public interface OnSelectionDoneListener {
	
	public void onComplete();

}
