/*
 * Arranges four child groups, found by id, as a two-by-two grid that fills the given size, with
 * horizontal and vertical spacing between them. onMeasure splits the padded area into halves when
 * the width is exact. onLayout places the children from those measured sizes and stretches the
 * right column and bottom row to the padded edges.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.StyleResources;

public class HomeGroupItem extends ViewGroup {

	private int horizontalSpacing = 0;

	private int verticalSpacing = 0;

	private View groupOne;
	private View groupTwo;
	private View groupThree;
	private View groupFour;

	public HomeGroupItem(Context context) {
		this(context, null);
	}

	public HomeGroupItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeGroupItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray arr = context.obtainStyledAttributes(attrs,
				StyleResources.HomeGroupItem);
		// Spacings come from attribute dimensions, truncated to whole pixels, and default to 0.
		horizontalSpacing = (int) arr.getDimension(0, 0);
		verticalSpacing = (int) arr.getDimension(1, 0);
		arr.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		groupOne = findViewById(R.id.layout_group_one);
		groupTwo = findViewById(R.id.layout_group_two);
		groupThree = findViewById(R.id.layout_group_three);
		groupFour = findViewById(R.id.layout_group_four);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		// Children are measured only for an exact width; otherwise they keep earlier measurements,
		// while this view still reports the spec sizes.
		if (widthSpecMode == MeasureSpec.EXACTLY) {
			int contentWidth = width - horizontalSpacing - getPaddingLeft() - getPaddingRight();
			// The height spec size is used whatever its mode.
			int contentHeight = height - verticalSpacing - getPaddingTop() - getPaddingBottom();
			// Example: width 1001, spacing 10 and no padding give contentWidth 991, so the left
			// column is 495 and the right column gets the remaining 496.
			int itemWidth = contentWidth / 2;
			int itemHeight = contentHeight / 2;

			groupOne.measure(MeasureSpec.makeMeasureSpec(itemWidth
					, MeasureSpec.EXACTLY), MeasureSpec
					.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

			groupTwo.measure(MeasureSpec.makeMeasureSpec(contentWidth - itemWidth
					, MeasureSpec.EXACTLY), MeasureSpec
					.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

			groupThree.measure(MeasureSpec.makeMeasureSpec(itemWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight
					- itemHeight, MeasureSpec.EXACTLY));

			groupFour.measure(MeasureSpec.makeMeasureSpec(contentWidth - itemWidth
					, MeasureSpec.EXACTLY), MeasureSpec
					.makeMeasureSpec(contentHeight - itemHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int groupOneLeft = getPaddingLeft();
		int groupOneTop = getPaddingTop();
		// Group one's measured size fixes the column and row split that the other three groups
		// line up against.
		int groupOneRight = groupOneLeft + groupOne.getMeasuredWidth();
		int groupOneBottom = groupOneTop + groupOne.getMeasuredHeight();

		groupOne.layout(groupOneLeft, groupOneTop, groupOneRight,
				groupOneBottom);

		int groupTwoLeft = groupOneRight + horizontalSpacing;
		int groupTwoTop = groupOneTop;
		// The right edge comes from this view's width minus padding, not from groupTwo's measured
		// width.
		int groupTwoRight = getMeasuredWidth() - getPaddingRight();
		int groupTwoBottom = groupOneBottom;

		groupTwo.layout(groupTwoLeft, groupTwoTop, groupTwoRight,
				groupTwoBottom);

		int groupThreeLeft = getPaddingLeft();
		// The bottom row starts one vertical spacing below group one.
		int groupThreeTop = groupOneBottom + verticalSpacing;
		int groupThreeRight = groupOneRight;
		int groupThreeBottom = getMeasuredHeight() - getPaddingBottom();

		groupThree.layout(groupThreeLeft, groupThreeTop, groupThreeRight,
				groupThreeBottom);

		int groupFourLeft = groupOneRight + horizontalSpacing;
		int groupfourTop = groupThreeTop;
		int groupFourRight = getMeasuredWidth() - getPaddingRight();
		int groupFourBottom = getMeasuredHeight() - getPaddingBottom();

		groupFour.layout(groupFourLeft, groupfourTop, groupFourRight,
				groupFourBottom);
	}

}
