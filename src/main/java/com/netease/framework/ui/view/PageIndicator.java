package com.netease.framework.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public abstract class PageIndicator extends LinearLayout implements Animation.AnimationListener {

	private int totalItems;

	private int currentItem;

	Animation fadeAnimation;

	private int autoHideDelay;

	private int hideDelay = 300;

	private Handler handler;

	private Runnable hideTask;

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentItem = -1;
		totalItems = -1;
		autoHideDelay = -1;
		initView(context);
	}

	private void initView(Context context) {
		handler = new Handler();
		hideTask = new HideAnimationTask(this);
		setFocusable(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		hideTask = null;
		handler.removeCallbacksAndMessages(null);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public int getTotalItems() {
		return totalItems;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// ignore
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// ignore
	}

	public void setAutoHide(boolean autoHide) {
		if (autoHide) {
			autoHideDelay = hideDelay;
			setVisibility(View.INVISIBLE);
		} else {
			autoHideDelay = -1;
			setVisibility(View.VISIBLE);
		}
	}

	public void setCurrentItem(int n) {
		if (n < 0 || n >= totalItems || n == currentItem)
			return;
		currentItem = n;
		onCurrentItemChanged();
		handler.removeCallbacks(hideTask);
		if (autoHideDelay > 0) {
			handler.postDelayed(hideTask, autoHideDelay);
		}
	}

	public void setTotalItems(int n) {
		if (n != totalItems) {
			totalItems = n;
			onTotalItemsChanged();
			handler.removeCallbacks(hideTask);
			if (autoHideDelay > 0) {
				handler.postDelayed(hideTask, autoHideDelay);
			}
		}
		currentItem = -1;
	}

	/**
	 * This is called when properties of indicator related to current item are changed (changes
	 * visually). As a result you may set what's displayed to indicate current item.
	 */
	protected abstract void onCurrentItemChanged();

	/**
	 * This is called when property of indicator related to total items is changed (changes
	 * visually). As a result you may set what's displayed to indicate total items.
	 */
	protected abstract void onTotalItemsChanged();
}
