/*
 * An ImageView that keeps a checked flag, flipping it on each click and telling an
 * OnViewStateListener when it changes. A blocked view refuses clicks, and setCheckedUpdateIcon
 * changes the flag without notifying.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CheckedDropView extends ImageView implements View.OnClickListener {

	private boolean checked = false;

	private boolean notifying = false;

	private OnViewStateListener checkedChangeListener;

	private boolean blocked = false;

	public CheckedDropView(Context context) {
		this(context, null);
	}

	public CheckedDropView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckedDropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	private void toggle() {
		setChecked(!checked);
		invalidate();
	}

	@Override
	public boolean performClick() {
		if (blocked)
			return false;
		return super.performClick();
	}

	/**
	 * Changes the flag and redraws without calling the listener.
	 */
	public void setCheckedUpdateIcon(boolean isChecked) {
		if (checked != isChecked) {
			checked = isChecked;
			invalidate();
		}
	}

	public void setChecked(boolean isChecked) {
		if (checked != isChecked) {
			checked = isChecked;
			// If the listener calls setChecked again, the flag still changes but no nested notice
			// is sent, so the callbacks cannot recurse.
			if (!notifying) {
				notifying = true;
				if (checkedChangeListener != null)
					checkedChangeListener.onViewStateChanged(this, checked);
				notifying = false;
			}
		}
	}

	public void setOnCheckedChangeListener(OnViewStateListener listener) {
		checkedChangeListener = listener;
	}

	@Override
	public void onClick(View arg0) {
		toggle();
	}

	public void setBlock(boolean block) {
		blocked = block;
	}

}
