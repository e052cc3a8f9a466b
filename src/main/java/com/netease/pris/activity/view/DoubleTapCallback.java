/*
 * Double-tap hook; returning false lets the default double-tap handling run.
 */
package com.netease.pris.activity.view;

public interface DoubleTapCallback {
	boolean onDoubleTap();
}
