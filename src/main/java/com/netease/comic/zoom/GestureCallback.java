/*
 * Callbacks for taps on the start zone, end zone and center.
 */
package com.netease.comic.zoom;

public interface GestureCallback {
	public void onStartZoneTapped();
	public void onEndZoneTapped();
	public void onCenterTapped();
}
