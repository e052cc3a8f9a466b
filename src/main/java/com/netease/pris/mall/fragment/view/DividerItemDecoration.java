/*
 * Draws the given drawable as a line under items of a vertical LinearLayoutManager list and
 * reserves room for it. getItemOffsets records the layout manager's orientation and adds the
 * drawable's intrinsic height below each item except adapter position 0 and the view types in
 * isExcludedView. onDraw paints only once that recorded orientation is vertical, so nothing is
 * drawn before an offset pass has run on a qualifying child.
 */
package com.netease.pris.mall.fragment.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.framework.ui.recyclerview.BottomAlignLayout;
import com.netease.framework.ui.recyclerview.FooterView;
import com.netease.framework.ui.recyclerview.ListItemView;
import com.netease.framework.ui.recyclerview.SectionHeaderView;
import com.netease.pris.fragments.widgets.DiscoverAdvertiseHeadView;
import com.netease.pris.fragments.widgets.DiscoverBannerView;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookStoreCustomReadGeneView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	private Drawable divider;
	/**
	 * Starts at 0, which is LinearLayoutManager.HORIZONTAL, and is only updated in getItemOffsets.
	 */
	private int orientation;

	public DividerItemDecoration(Drawable divider) {
		this.divider = divider;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// 竖直方向
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawDividers(c, parent);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		if (parent.getChildAdapterPosition(view) == 0 || isExcludedView(view)) {
			return;
		}
		// The cast means the RecyclerView must use a LinearLayoutManager; any other manager throws
		// ClassCastException here.
		orientation = ((LinearLayoutManager) parent.getLayoutManager())
				.getOrientation();
		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.bottom = divider.getIntrinsicHeight();
		}
	}

	private void drawDividers(Canvas canvas, RecyclerView parent) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		int childCount = parent.getChildCount();
		// Stops one short of the child count, so the last visible child gets no line below it.
		for (int i = 0; i < childCount - 1; i++) {

			View child = parent.getChildAt(i);

			if (isExcludedView(child)) {
				continue;
			}

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();

			// For a child whose bottom is 300 with bottomMargin 4 and a 2-pixel drawable, the line
			// covers y 304 to 306 across the padded width.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}

	}

	private boolean isExcludedView(View view) {
		return view instanceof DiscoverBannerView // 书店焦点图
				|| view instanceof DiscoverAdvertiseHeadView // 书店广告条
				|| view instanceof BookStoreCustomReadGeneView
				|| view instanceof BookItemCell
				|| view instanceof BottomAlignLayout
				|| view instanceof ListItemView
				|| view instanceof SectionHeaderView
				|| view instanceof FooterView;
	}
}
