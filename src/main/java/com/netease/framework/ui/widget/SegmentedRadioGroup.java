/*
 * Horizontal radio group that creates one radio button per string, giving each a first, middle or
 * last background by position, with an optional divider image between buttons. The layout, divider
 * and background ids must be set before populate reads them.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 带有divider的RadioGroup
 */
public class SegmentedRadioGroup extends RadioGroup {
	private Context context;
	private int firstBackgroundId;
	private int middleBackgroundId;
	private int lastBackgroundId;
	private int dividerResId;
	private int radioButtonLayoutId;
	/**
	 * Cached in the constructor; populate uses it to inflate each button.
	 */
	private LayoutInflater inflater;

	public SegmentedRadioGroup(Context context) {
		this(context, null);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(HORIZONTAL);
		inflater = (LayoutInflater) this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setRadioButtonLayoutId(int radioButtonLayoutId) {
		this.radioButtonLayoutId = radioButtonLayoutId;
	}

	public void setDividerResourceId(int dividerResaurceId) {
		this.dividerResId = dividerResaurceId;
	}

	public void setBackgrounds(int firstBackground, int middleBackground,
			int lastBackground) {
		this.firstBackgroundId = firstBackground;
		this.middleBackgroundId = middleBackground;
		this.lastBackgroundId = lastBackground;
	}

	/**
	 * For example, three strings with selectedIndex 1 give: first button, divider, checked middle
	 * button, divider, last button. A single string takes the first background and gets no
	 * divider. A null list adds nothing, and an index outside the list leaves no button checked.
	 */
	public void populate(List<String> list, int selectedIndex) {
		if (null != list) {
			final int size = list.size();
			for (int i = 0; i < size; ++i) {
				RadioButton radioButton = (RadioButton) inflater.inflate(
					radioButtonLayoutId, this, false);
				if (i == selectedIndex) {
					radioButton.setChecked(true);
				}
				if (i == 0) {
					radioButton.setBackgroundResource(firstBackgroundId);
				} else if (i == size - 1) {
					addDivider();
					radioButton.setBackgroundResource(lastBackgroundId);
				} else {
					addDivider();
					radioButton.setBackgroundResource(middleBackgroundId);
				}
				// Ids equal list positions, so the group's checked id is the index in the list.
				radioButton.setId(i);
				radioButton.setText(list.get(i));
				addView(radioButton);
			}
		}
	}
	/**
	 * A divider id of zero or less, including the default, adds no divider.
	 */
	private void addDivider() {
		if (dividerResId > 0) {
			ImageView dividerImageView = new ImageView(context);
			dividerImageView.setImageResource(dividerResId);
			addView(dividerImageView);
		}
	}
}
