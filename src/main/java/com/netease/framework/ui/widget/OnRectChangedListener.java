package com.netease.framework.ui.widget;

/**
 * Reports new edge positions in the order left, top, right, bottom.
 */
public interface OnRectChangedListener {
	/**
	 * 当布局改变时在此表态
	 * @param left 左
	 * @param top 上
	 * @param right 右
	 * @param bottom 下
	 */
	public void onRectChanged(int left, int top, int right, int bottom);
}
