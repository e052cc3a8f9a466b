/*
 * Stacks four article sub-views that are bound as consecutive slices of one adapter.
 * onFinishInflate collects them in display order, bindData stores the adapter and gives each
 * sub-view the click listener, and hideItem then binds each sub-view from a start position, moving
 * on by each one's capacity. The padding setters change only top and bottom padding.
 */
package com.netease.pris.activity.view.substyles1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.juvpris.R;
import com.netease.pris.activity.adapter.CollectionCursorAdapter;
import com.netease.pris.activity.view.ItemClickListener;

import java.util.ArrayList;

public class CFirstSubsLinearLayout extends LinearLayout implements GroupPaddingBindable {
	private COneLayoutView oneLayout;
	private CFourLayoutView fourLayout;
	private CThreeHorLayoutView threeLayout;
	private CTwoHorizontalView twoLayout;
	/**
	 * Order here fixes both the binding order and which adapter rows each child receives.
	 */
	private ArrayList<ArticleBindable> subItems = new ArrayList<ArticleBindable>();
	private CollectionCursorAdapter adapter;
	private ItemClickListener listener;
	
	public CFirstSubsLinearLayout(Context context) {
		super(context);
	}
	
	public CFirstSubsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		oneLayout = (COneLayoutView)findViewById(R.id.subitem1);
		fourLayout = (CFourLayoutView)findViewById(R.id.subitem2);
		threeLayout = (CThreeHorLayoutView)findViewById(R.id.subitem3);
		twoLayout = (CTwoHorizontalView)findViewById(R.id.subitem4);
		
		this.subItems.add(oneLayout);
		this.subItems.add(fourLayout);
		this.subItems.add(threeLayout);
		this.subItems.add(twoLayout);
	}
	
	@Override
	public void bindData(CollectionCursorAdapter adapter, ItemClickListener listener) {
		this.adapter = adapter;
		this.listener = listener;

		int count = this.subItems.size();
		for(int i = 0; i < count; i++) {
			this.subItems.get(i).setClickListener(this.listener);
		}
	}

	@Override
	public void hideItem(int position) {
		// Uses the adapter stored by bindData, so bindData must run first; the children call
		// getItemCount on it.
		int count = this.subItems.size();
		for(int i = 0; i < count; i++) {
			// E.g. from position 10 the one-item view takes row 10, the four-item view rows 11 to
			// 14, and the next view starts at 15.
			this.subItems.get(i).bindData(position, adapter);
			position += subItems.get(i).getDataCapacity();
		}
	}

	@Override
	public void setFirstItemPadding(int topPadding) {
		// First and centre padding behave the same: new top, zero bottom, left and right kept.
		setPadding(getPaddingLeft(), topPadding, getPaddingRight(), 0);
	}

	@Override
	public void setCenterItemPadding(int topPadding) {
		setPadding(getPaddingLeft(), topPadding, getPaddingRight(), 0);
	}

	@Override
	public void bindRange(int topBorder, int bottomBorder) {
		setPadding(getPaddingLeft(), topBorder, getPaddingRight(), bottomBorder);
	}
}
