/*
 * A dot page indicator that builds one DotIndicatorItem per page from a layout and a drawable set
 * through setItemResources. When the page count changes it discards all dots and inflates new
 * ones. When the current page changes it cross-fades the current dot's TransitionDrawable to its
 * second layer and resets every other dot, so the look depends on that drawable having two layers.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.netease.framework.ui.view.DotIndicatorItem;
import com.netease.framework.ui.view.PageIndicator;

public class AdvDotIndicator extends PageIndicator {

	private boolean showNumbers = false;
	private int layoutResId = 0;
	private int drawableResId = 0;

	public AdvDotIndicator(Context context) {
		super(context);
	}

	public AdvDotIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// mDrawableId所用的image必须是叠加图，否则动画效果不明显
	public void setItemResources(int layoutId, int drawableId) {
		layoutResId = layoutId;
		drawableResId = drawableId;
	}

	@Override
	public void onCurrentItemChanged() {
		final int count = getChildCount();
		int position = getCurrentItem();
		// Every child is cast to DotIndicatorItem with a TransitionDrawable, so only views built
		// by onTotalItemsChanged may be children; the current dot starts a 50 ms transition and
		// the others snap back.
		for (int i = 0; i < count; i++) {
			DotIndicatorItem item = (DotIndicatorItem) getChildAt(i);
			TransitionDrawable drawable = (TransitionDrawable) item
					.getDrawable();
			if (i == position) {
				if (drawable != null)
					drawable.startTransition(50);
				if (showNumbers)
					item.setNum(i);
			} else {
				if (drawable != null)
					drawable.resetTransition();
				item.reset();
			}
		}
	}

	@Override
	public void onTotalItemsChanged() {
		// Old dots are detached before rebuilding, so the child count always matches the latest
		// total, or drops to zero.
		detachAllViewsFromParent();

		int count = getTotalItems();
		if (getTotalItems() > 0) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// A missing resource id only prints a stack trace, leaving the indicator empty instead
			// of failing.
			if (layoutResId == 0 || drawableResId == 0) {
				try {
					throw new Exception("add layoutId and mDrawableId first");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				for (int i = 0; i < count; i++) {
					DotIndicatorItem item = (DotIndicatorItem) inflater
							.inflate(layoutResId, null);
					item.setImageResource(drawableResId);
					TransitionDrawable drawable = (TransitionDrawable) item
							.getDrawable();
					if (drawable != null)
						drawable.setCrossFadeEnabled(true);
					addView(item, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}

		}
	}

	public void setIndicatorBg(Context context) {
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			DotIndicatorItem item = (DotIndicatorItem) getChildAt(i);
			// Clearing the drawable first makes setImageResource load a fresh drawable even though
			// the id is unchanged; onCurrentItemChanged then re-highlights the current dot,
			// because new drawables start at their first layer.
			item.setImageDrawable(null);
			item.setImageResource(drawableResId);
		}
		onCurrentItemChanged();
	}

}
