/*
 * Lays out the first two children side by side in one row, each centered vertically, and by
 * default centers the pair horizontally. onMeasure measures both children against the exact width
 * and stores the leftover width in centerOffset. onLayout then reads that field to place them, so
 * a measure pass must come before layout. If they do not fit, the first child is cut short so the
 * second keeps its full width at the right edge.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CustomTitleView extends FrameLayout {

	int centerOffset; // free width left beside both children, used to center them
	/**
	 * Only when this is true does onMeasure assign the leftover width to centerOffset; a false
	 * setting leaves the field as it was.
	 */
	boolean center = true;
	public CustomTitleView(Context context) {
		super(context);
	}

	public CustomTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCenter(boolean center) {
		this.center = center;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        // Without an exact, non-zero width the view is measured with an exact height of 0.
        if((specMode != MeasureSpec.EXACTLY) || (specSize==0)){
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
            return;
        }

		if (getChildCount() > 1) {
			View cmp0 = getChildAt(0);
			int wMeaSpec = MeasureSpec.makeMeasureSpec(specSize, MeasureSpec.AT_MOST);
			int hMeaSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST);
			cmp0.measure(wMeaSpec, hMeaSpec);
			int cmp0Width = cmp0.getMeasuredWidth();
			View cmp1 = getChildAt(1);
			wMeaSpec = MeasureSpec.makeMeasureSpec(specSize, MeasureSpec.AT_MOST);
			hMeaSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST);
			cmp1.measure(wMeaSpec, hMeaSpec);
			int cmp1Width = cmp1.getMeasuredWidth();
			// Example: width 400, children 100 and 60 wide, with centering on, gives centerOffset
			// 240.
			if(cmp0Width + cmp1Width> specSize) {
				centerOffset = 0;
			} else if(center){
				centerOffset = specSize - cmp0Width - cmp1Width;
			} 
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int width = r - l;
		int height = b - t;
		int top = 0;
		int left = 0;

		View firstChild = getChildAt(0);
		View lastChild = getChildAt(1);
		if (centerOffset != 0) {
			top = (height - firstChild.getMeasuredHeight()) / 2;
			// Half the leftover goes on the left; with the example above the children span 120–220
			// and 220–280.
			left = centerOffset / 2;
			firstChild.layout(left, top, left + firstChild.getMeasuredWidth(), (height+firstChild.getMeasuredHeight()) / 2);
			left = left + firstChild.getMeasuredWidth();
			top = (height - lastChild.getMeasuredHeight()) / 2;
			lastChild.layout(left, top, left + lastChild.getMeasuredWidth(), (height+lastChild.getMeasuredHeight()) / 2);
			
		} else if (firstChild.getMeasuredWidth() + lastChild.getMeasuredWidth() > width) {
			top = (height - firstChild.getMeasuredHeight()) / 2;
			left = 0;
			firstChild.layout(left, top, width - lastChild.getMeasuredWidth(), (height+firstChild.getMeasuredHeight()) / 2);
			
			top = (height - lastChild.getMeasuredHeight()) / 2;
			left = width - lastChild.getMeasuredWidth();
			lastChild.layout(left, top, width, (height+lastChild.getMeasuredHeight()) / 2);
		} else {
			top = (height - firstChild.getMeasuredHeight()) / 2;
			left = 0;
			firstChild.layout(left, top, left + firstChild.getMeasuredWidth(), (height+firstChild.getMeasuredHeight()) / 2);

			top = (height - lastChild.getMeasuredHeight()) / 2;
			left = firstChild.getMeasuredWidth();
			lastChild.layout(left, top, left + lastChild.getMeasuredWidth(), (height+lastChild.getMeasuredHeight()) / 2);
		}
	}
}
