/*
 * Arranges nine cells as a 3x3 grid of square cells and fills them with one page of recommended
 * categories. The items come from a RecommendPageAdapter. onMeasure sizes each cell from the width
 * left after margins and spacing, and onLayout centres the grid horizontally. The paging callbacks
 * record the current and selected page, and onSlideStart uses them to bind items from dataPos*9
 * onward and choose an image-load priority. Checking or unchecking an item updates the caller's id
 * set through onCategorySelected. The adapter, data position and checked set should be set before
 * onSlideStart, which reads checkedIds for every bound item.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.image.ImageLoader;
import com.netease.pris.StyleResources;
import com.netease.pris.activity.adapter.RecommendPageAdapter;
import com.netease.pris.atom.data.RecomCategory;

import java.util.HashSet;

public class RecommendPageView extends ViewGroup implements PageLifecycle, OnCategorySelectedListener {

	/**
	 * Page index into the adapter's data; -1 until setDataPos is called.
	 */
	private int						dataPos			= -1;
	/**
	 * Image request id of the page bound last; -1 means there is no earlier request to cancel.
	 */
	private int						requestId		= -1;
	private int						currentPage;
	private int						selectedPage;

	/**
	 * horizontal space in pixels between child views; default value is 0
	 */
	private int						horizontalSpacing	= 0;

	/**
	 * vertical space in pixels between child views; default value is 0
	 */
	private int						verticalSpacing		= 0;

	/**
	 * left-right margin in pixels between child views and parent's side; default value is 0
	 */
	private int						leftRightMargin		= 0;

	/**
	 * top-bottom margin in pixels between child views and parent's side; default value is 0
	 */
	private int						topBottomMargin		= 0;

	/**
	 * Held by reference, so onCategorySelected changes the caller's set directly.
	 */
	private HashSet<String>			checkedIds;
	private RecommendPageAdapter	adapter;

	public RecommendPageView(Context context) {
		super(context);
		initCells();
	}

	public RecommendPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The indices read below are positions within the PrisRecommendPage styleable; any
		// attribute not given yields 0.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.PrisRecommendPage, defStyle, 0);

		leftRightMargin = a.getDimensionPixelSize(2, 0);
		topBottomMargin = a.getDimensionPixelSize(3, 0);
		horizontalSpacing = a.getDimensionPixelSize(1, 0);
		verticalSpacing = a.getDimensionPixelSize(0, 0);

		// The TypedArray must be recycled only after every value has been read from it.
		a.recycle();

		initCells();
	}

	public RecommendPageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setLeftRightMargin(int margin) {
		this.leftRightMargin = margin;
	}

	public void setTopBottomMargin(int margin) {
		this.topBottomMargin = margin;
	}

	public void setCheckedSet(HashSet<String> checkedIds) {
		this.checkedIds = checkedIds;
	}

	/**
	 * Always creates exactly nine cells at child indices 0 to 8; getCell, onLayout and
	 * onSlideStart all rely on that count and order.
	 */
	private void initCells() {
		Context context = getContext();
		FrameLayout f1 = new FrameLayout(context);
		FrameLayout f2 = new FrameLayout(context);
		FrameLayout f3 = new FrameLayout(context);
		FrameLayout f4 = new FrameLayout(context);
		FrameLayout f5 = new FrameLayout(context);
		FrameLayout f6 = new FrameLayout(context);
		FrameLayout f7 = new FrameLayout(context);
		FrameLayout f8 = new FrameLayout(context);
		FrameLayout f9 = new FrameLayout(context);
		addView(f1, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(f2, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(f3, 2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(f4, 3, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(f5, 4, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(f6, 5, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(f7, 6, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(f8, 7, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(f9, 8, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Horizontal space left over after the grid. Example: width 720, cell 200, spacing 10
		// gives a grid of 620 and remaining 100; with margin 20, 100 > 40, so paddingLeft = 20 +
		// 60/2 = 50. If the leftover is no more than both margins, the grid is simply centred with
		// remaining/2.
		int remaining = getWidth() - (getChildAt(0).getMeasuredWidth() * 3 + horizontalSpacing * 2);
		int paddingLeft = remaining > leftRightMargin * 2 ? leftRightMargin + (remaining - leftRightMargin * 2) / 2
				: remaining / 2;

		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 3; i++) {
				// Row-major index, so row j and column i map to child j*3+i.
				int index = j * 3 + i;
				View child = getChildAt(index);
				if (null == child)
					continue;
				if (child.getVisibility() == View.GONE)
					continue;
				int width = child.getMeasuredWidth(), height = child.getMeasuredHeight();
				// Example: paddingLeft 50, width 200, spacing 10 puts column 2 at 2*210+50 = 470.
				int left = i * (horizontalSpacing + width) + paddingLeft;
				int top = j * (verticalSpacing + height) + topBottomMargin;
				child.layout(left, top, left + width, top + height);

				// Each laid-out cell carries its grid index as its tag; GONE cells keep whatever
				// tag they had.
				child.setTag(index);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 720, spacing 10, margin 20 gives (720-20-40)/3 = 220 per cell.
		int cWidth = calcCellWidth(widthMeasureSpec);
		int cHeight = calcCellHeight(heightMeasureSpec);
		// cells are square: the cell width is used for both dimensions
		cHeight = MeasureSpec.makeMeasureSpec(cWidth, MeasureSpec.EXACTLY);
		cWidth = MeasureSpec.makeMeasureSpec(cWidth, MeasureSpec.EXACTLY);
		int total = getChildCount();
		for (int i = 0; i < total; i++) {
			LayoutParams lp = getChildAt(i).getLayoutParams();
			int cwidth = lp.width, cheight = lp.height;
			// Every child is measured with the same EXACTLY spec for both axes, so the cells'
			// MATCH_PARENT layout params have no effect.
			measureChild(getChildAt(i), cWidth, cWidth);
		}
		// Height is three rows plus two spacings plus both margins; with cell 220, spacing 10 and
		// margin 20 that is 3*230-10+40 = 720.
		if (total > 0)
			setMeasuredDimension(width, 3 * (getChildAt(0).getMeasuredHeight() + verticalSpacing) - verticalSpacing
					+ topBottomMargin * 2);
	}

	private int calcCellWidth(int widthMeasureSpec) {

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		return (widthSize - horizontalSpacing * 2 - leftRightMargin * 2) / 3;
	}

	private int calcCellHeight(int heightMeasureSpec) {

		int h = MeasureSpec.getSize(heightMeasureSpec);

		return (h - verticalSpacing * 2) / 3;
	}

	public void setHorizontalSpacing(int spacing) {
		this.horizontalSpacing = spacing;
	}

	public void setVerticalSpacing(int spacing) {
		this.verticalSpacing = spacing;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Returns null for any index outside the nine cells.
	 */
	public View getCell(int i) {
		if (i >= 0 && i < 9)
			return getChildAt(i);
		return null;
	}

	public void setAdapter(RecommendPageAdapter apt) {
		adapter = apt;
	}

	public void setDataPos(int dataPos) {
		this.dataPos = dataPos;
	}

	public int getDataPos() {
		return dataPos;
	}

	@Override
	public void onDriftStep(int pos) {
		currentPage = pos;
	}

	@Override
	public void onSlide(int src, int dst) {
		currentPage = src;
		selectedPage = dst;
	}

	/**
	 * Returns without binding anything when no adapter is set.
	 */
	@Override
	public void onSlideStart(int pos) {
		if (adapter == null)
			return;
		// Cancels the previous page's image request before a new id replaces it.
		cancelImageLoad();
		requestId = adapter.getPageId(dataPos);
		// The page that is both current and selected gets priority 3; any other page gets 2.
		int pri = currentPage == selectedPage ? 3 : 2;
		// Binds items dataPos*9 up to the category count. Example: dataPos 2 with 20 categories
		// binds items 18 and 19 into cells 0 and 1, and the loop below hides cells 2 to 8.
		int p = dataPos * 9, end = adapter.getCategoryCount(), j = 0;
		for (; p < end && j < 9; p++, j++) {
			FrameLayout f = (FrameLayout) getCell(j);
			f.setVisibility(View.VISIBLE);
			// The cell's current child is passed in for reuse, and the result is cast to
			// RecommendItemView.
			View contentView = adapter.getItemView(p, f, f.getChildAt(0), requestId, pri);
			RecommendItemView view = (RecommendItemView) contentView;
			view.setCheckItem(checkedIds.contains(view.getRecomId()));
			view.setOnCheckChangeListener(this);
			addViewToCell(f, contentView);
		}
		// Cells left without an item are made INVISIBLE, not GONE, so they still take up space and
		// the grid shape holds.
		for (; j < 9; j++) {
			FrameLayout f = (FrameLayout) getCell(j);
			f.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Adds the item view only when it has no parent, so a reused view that is already in this cell
	 * is left in place.
	 */
	private void addViewToCell(ViewGroup viewGroup, View cellView) {
		if (viewGroup != null && cellView != null) {
			if (cellView.getParent() == null) {
				LayoutParams lp = cellView.getLayoutParams();
				if (cellView.getLayoutParams() == null)
					lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				viewGroup.addView(cellView, lp);
				cellView.setFocusable(true);
			}
		}
	}

	/**
	 * Sends the last request id with value 256 only when a request has been made.
	 */
	private void cancelImageLoad() {
		if (requestId >= 0)
			ImageLoader.getInstance().enqueueTask(requestId, 256);
	}

	@Override
	public void onPreview(int pos) {
		
	}

	@Override
	public void onSettleStep(int pos) {
		// Re-enqueues the last bound request, using priority 3 if the settled page is the selected
		// one and 2 otherwise.
		int pri = pos == selectedPage ? 3 : 2;
		ImageLoader.getInstance().enqueueTask(requestId, pri);
	}

	@Override
	public void onRelease() {
		
	}

	@Override
	public void onCategorySelected(int id, RecomCategory cate, boolean isChecked) {
		// The category's own flag and the shared id set are kept in step; HashSet add and remove
		// ignore duplicates and missing ids.
		if (isChecked) {
			cate.setChecked(true);
			checkedIds.add(cate.getId());
		} else {
			cate.setChecked(false);
			checkedIds.remove(cate.getId());
		}
	}
}
