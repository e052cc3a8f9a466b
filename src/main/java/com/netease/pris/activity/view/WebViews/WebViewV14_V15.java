/*
 * Selection support for SDK 14 and 15. Starting a selection calls the hidden selectText and
 * rebuilds the popup. The popup is then shown at the last touch point, read from hidden WebView
 * fields, or the selection is cancelled when the hidden selecting flag is off.
 */
package com.netease.pris.activity.view.WebViews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.lang.reflect.Field;

public class WebViewV14_V15 extends WebViewV9_V13 {
	
	private Field mLastTouchX;
	private Field mLastTouchY;
	
	public WebViewV14_V15(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebViewV14_V15(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewV14_V15(Context context) {
		super(context);
	}
	
	@Override
	public void doBeginSelectText() {
		this.selectText_V14_V15();
		this.doPrepareSelectText();
		boolean selecting = this.getSelectingTextFlag();
		if (selecting) {
			int x = this.getLastTouchX();
			int y = this.getLastTouchY();
			// A value of -1 means a touch field could not be read, so the menu is not shown even
			// though the selection stays active.
			if (x != -1 && y != -1) {
				this.showContextMenu_2(x, y);
			}
		} else {
			cancelSelection();
		}
	}
	
	/**
	 * Returns -1 when mLastTouchX is missing or unreadable; getLastTouchY follows the same rule
	 * for mLastTouchY.
	 */
	protected int getLastTouchX() {
		int x = -1;
		try {
			if (mLastTouchX == null) {
				mLastTouchX = WebView.class.getDeclaredField("mLastTouchX");
				mLastTouchX.setAccessible(true);
			}
			x = (Integer)mLastTouchX.getInt(this);
		} catch (Exception e) {
		}
		return x;
	}
	
	protected int getLastTouchY() {
		int y = -1;
		try {
			if (mLastTouchY == null) {
				mLastTouchY = WebView.class.getDeclaredField("mLastTouchY");
				mLastTouchY.setAccessible(true);
			}
			y = (Integer)mLastTouchY.getInt(this);
		} catch (Exception e) {
		}
		return y;
	}
}
