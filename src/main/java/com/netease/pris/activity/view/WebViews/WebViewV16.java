/*
 * WebViewAdapter for SDK 16 and later whose copy and begin-selection hooks are empty, so calling
 * them neither starts nor copies a selection.
 */
package com.netease.pris.activity.view.WebViews;

import android.content.Context;
import android.util.AttributeSet;

public class WebViewV16 extends WebViewAdapter {
	
	public WebViewV16(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebViewV16(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewV16(Context context) {
		super(context);
	}
	
	@Override
	public void doCopySelection() {
	    
	}
	
	@Override
	public void doBeginSelectText() {
	}

	
}
