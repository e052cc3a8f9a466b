/*
 * ListView whose height can be capped: when listViewHeight is 0 or more, measurement uses AT_MOST
 * that many pixels in place of the parent's height spec, and -1 or below keeps the parent's spec.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class LimitRoundCornerListView extends ListView {

	/**
	 * Starts at 0, so until set to -1 or a real height the list is measured with a 0 px height
	 * limit.
	 */
	private int listViewHeight;
	
	public int getListViewHeight() {
		return listViewHeight;
	}
	
	public void setListViewHeight(int height) {
		listViewHeight = height;
	}
	
	public LimitRoundCornerListView(Context context) {
		super(context);
	}

	public LimitRoundCornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LimitRoundCornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = heightMeasureSpec;
		if (listViewHeight > -1) {
			expandSpec = View.MeasureSpec.makeMeasureSpec(listViewHeight,
					View.MeasureSpec.AT_MOST);
		} 
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
