/*
 * Callback that TouchGestureDetector runs after each posted zoom step.
 */
package com.netease.imageex.touch;

public interface OnZoomListener {	
	void onZoomed();
}
