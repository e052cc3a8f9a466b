package com.netease.comic.zoom;

/**
 * controller able to scale at point and scroll by.
 */
public interface ZoomController {
	void scrollBy(float velocityX, float velocityY);
	void scaleAt(float newScale, float focusX, float focusY);
	boolean isBlocked();
	void moveBy(float distanceX, float distanceY);
	float getScale();
}
