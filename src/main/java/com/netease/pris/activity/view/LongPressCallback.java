/*
 * Receives the MotionEvent at which a long press was detected.
 */
package com.netease.pris.activity.view;

import android.view.MotionEvent;

public interface LongPressCallback {

	public void onLongPress(MotionEvent e);	

}
