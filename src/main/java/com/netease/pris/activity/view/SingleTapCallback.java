/*
 * Single-tap hook; its result is returned as whether the tap was handled.
 */
package com.netease.pris.activity.view;

public interface SingleTapCallback {
	boolean onSingleTap();	
}
