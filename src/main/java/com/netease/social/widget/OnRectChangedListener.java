/*
 * Callback that receives a rectangle as its left and top position plus its width and height.
 */
package com.netease.social.widget;

public interface OnRectChangedListener {
	void onRectChanged(int left, int top, int width, int height);
}
