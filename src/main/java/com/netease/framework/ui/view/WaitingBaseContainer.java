/*
 * Frame layout that inflates the pris_wait_layout view in either constructor, hides it with GONE
 * and adds it as a full-size, centred child. It is inflated without a parent, so the params passed
 * to addView are the ones it uses.
 */
package com.netease.framework.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.juvpris.R;

public class WaitingBaseContainer extends FrameLayout {

	private View waitView;

	public WaitingBaseContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWaitView(context);
	}

	public WaitingBaseContainer(Context context) {
		super(context);
		initWaitView(context);
	}

	private void initWaitView(Context context) {
		if (waitView == null) {
			waitView = LayoutInflater.from(context).inflate(R.layout.pris_wait_layout, null);
			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
			waitView.setVisibility(View.GONE);
			addView(waitView, p);
		}
	}
	
}
