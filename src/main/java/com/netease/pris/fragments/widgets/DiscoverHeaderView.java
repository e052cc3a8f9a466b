/*
 * Lays out a fixed grid of category items, rows by columns, for the discovery header and forwards
 * item clicks. The constructor reads spacing, grid size and a reserved-width ratio from attributes
 * and inflates every item view at once. onMeasure turns the width into cells and a start offset
 * that onLayout then uses to place children row by row, so layout depends on a measure pass having
 * run first. onClick hands the tapped item's category to the listener and records a tracking
 * event.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.StyleResources;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.stat.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class DiscoverHeaderView extends ViewGroup implements
		View.OnClickListener {

	private int horizontalSpacing;

	private int verticalSpacing;

	private int itemWidth;

	private int itemHeight;

	private int itemCount;

	private int paddingBottom;

	private int paddingTop;

	private int paddingStart;

	/**
	 * Share of the width, taken from reserveRatio, that is left empty and split between the two
	 * sides in onMeasure.
	 */
	private int reservedWidth;

	private int paddingEnd;

	private List<SubCenterCategory> items;

	private static int defaultRows = 2;
	private static int defaultColumns = 4;
	private static int defaultSpacing = 0;

	private ItemChangeListener itemClickListener;

	private LayoutInflater inflater;

	public void setItemHeadViewClick(ItemChangeListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private int columns = defaultColumns;

	private int rows = defaultRows;

	private float reserveRatio = 0;

	public DiscoverHeaderView(Context context) {
		this(context, null);
	}

	public DiscoverHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiscoverHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.items = new ArrayList<SubCenterCategory>();
		this.horizontalSpacing = 0;
		this.verticalSpacing = 0;
		this.reservedWidth = 0;
		if (null != attrs) {
			TypedArray arr = context.obtainStyledAttributes(attrs,
					StyleResources.DiscoverHeadview, 0, 0);

			horizontalSpacing = arr.getDimensionPixelSize(0,
					defaultSpacing);
			columns = arr.getInt(3,
					defaultColumns);
			rows = arr.getInt(4,
					defaultRows);
			reserveRatio = arr.getFloat(5, 0);

			// Vertical spacing defaults to 12 px when attributes are given without this one, and
			// stays 0 when no attributes are passed at all.
			verticalSpacing = arr
					.getDimensionPixelSize(6, 12);
			arr.recycle();
		}

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The child count is fixed here; with the defaults, 4 columns by 2 rows gives 8 item
		// views.
		itemCount = columns * rows;

		int i = 0;
		while (i < itemCount) {
			// add all item views up front so none are added at runtime
			View view = inflater.inflate(
					R.layout.discover_header_view_item_layout, null, false);

			addView(view, i);
			view.setOnClickListener(this);
			i++;
		}
		this.paddingStart = getPaddingLeft();
		this.paddingEnd = getPaddingRight();
		this.paddingBottom = getPaddingBottom();
		this.paddingTop = getPaddingTop();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		reservedWidth = (int) (width * reserveRatio);
		width -= reservedWidth;
		// Example: width 1080, spacing 10 and 4 columns give (1080 - 30) / 4 = 262 after integer
		// division.
		itemWidth = (width - (columns - 1) * horizontalSpacing) / columns;
		itemHeight = itemWidth;
		// The reserved width is centred: the start offset takes the floor half and the end offset
		// the rest, replacing the padding read in the constructor.
		paddingStart = reservedWidth / 2;
		paddingEnd = reservedWidth - paddingStart;

		if (getChildCount() > 0 && getChildAt(0) != null) {
			// The first child's natural height can make every row taller than the square width.
			getChildAt(0).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			itemHeight = Math.max(itemHeight, getChildAt(0).getMeasuredHeight());
		}

		int i = 0;
		while (i < itemCount) {
			View child = getChildAt(i);
			if (child == null) {
				// skip missing children
				i++;
				continue;
			}

			int self_width = itemWidth;
			// the last count in every row
			// decide its width again for beauty and every line same length
			if ((i + 1) % columns == 0) {
				// Continuing the example, the last cell gets 1080 - 3 * 272 = 264, which absorbs
				// the division remainder so each row fills the width exactly.
				self_width = width - (columns - 1) * (itemWidth + horizontalSpacing);
			}
			child.measure(MeasureSpec.makeMeasureSpec(self_width,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					itemHeight, MeasureSpec.EXACTLY));

			i++;
		}

		// Height covers every row at the shared itemHeight plus the gaps and padding; the reported
		// width adds the reserved width back.
		int realHeight = rows * itemHeight + (rows - 1) * verticalSpacing
				+ paddingBottom + paddingTop;
		setMeasuredDimension(width + reservedWidth, realHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		// layout only when all item views are present
		if (childCount != itemCount) {
			return;
		}

		int i = 0;
		while (i < rows) {
			// init top position
			int top = i * itemHeight + i * verticalSpacing + paddingTop;
			int j = 0;
			// layout icons columns times
			while (j < columns) {
				// left position
				int left = j * itemWidth + j * horizontalSpacing + paddingStart;
				// Children are taken in row-major order, so with 4 columns the child at row 1,
				// column 2 is index 6.
				View child = getChildAt(columns * i + j);
				child.layout(left, top,
						left + child.getMeasuredWidth(),
						top + child.getMeasuredHeight());

				j++;
			}

			i++;
		}
	}

	@Override
	public void onClick(View v) {

		// Only item layouts carry category data; the listener is told first, and the tracking
		// event uses the same category.
		if (null != v && v instanceof DiscoverHeadItemLayout) {

			DiscoverHeadItemLayout itemLayout = (DiscoverHeadItemLayout) v;
			SubCenterCategory data = itemLayout.getData();
			if (null != itemClickListener) {
				itemClickListener.onItemChanged(data);
			}
			EventTracker.trackCenterBarClick(data.getSTag(),
					data.getDisplayTitle());

		}
	}

}
