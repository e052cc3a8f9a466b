/*
 * Lets a caller receive this TextView each time it is measured.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewEx extends TextView {

	private TextViewListener measureListener;

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (null != measureListener) {
			measureListener.onTextViewReady(this);
		}
	}

	/**
	 * 注册一个Listener,获取当前TextView.
	 */
	public void setTextOnMeasure(TextViewListener listener) {
		// Registering the same listener again does nothing; a new one triggers a layout pass so
		// that it is called on the next measure.
		if (measureListener != listener) {
			measureListener = listener;
			requestLayout();
		}
	}
}
