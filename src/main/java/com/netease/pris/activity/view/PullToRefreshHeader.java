/*
 * Header for a pull-to-refresh frame. It shows a progress ring while the user pulls and a spinner
 * once refreshing begins. onUIPositionChange maps the pull percentage onto the ring, and the
 * refresh begin and complete callbacks swap in the spinner. Call setPtrFrameLayout to install the
 * completion hook. That hook plays resetAnimation and lets the frame finish only when the
 * animation ends.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.juvpris.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.PtrUIHandlerHook;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新头部
 */
public class PullToRefreshHeader extends FrameLayout implements PtrUIHandler {
	/** 头部 */
	private View headerLayout;
	/** 进度条 */
	private HomeCProgressHeaderView progressImage;
	private ProgressBar progressBar;
	private float rotateRate = 1F;
	/** Ptr控件 */
	private PtrFrameLayout ptrFrameLayout;
	/**
	 * Its transformation changes nothing on screen. It only times the pause between refresh
	 * completion and the frame resuming.
	 */
	Animation resetAnimation = new Animation() {
		@Override
		public void applyTransformation(float interpolatedTime, Transformation t) {}
	};

	public PullToRefreshHeader(Context context) {
		super(context);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Inflating with this as root attaches the layout's views as children, so headerLayout
		// refers to this header itself.
		headerLayout = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header_new, this);
		progressImage = (HomeCProgressHeaderView) headerLayout.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) headerLayout.findViewById(R.id.pull_to_refresh_progress);
	}

	/**
	 * 设置Ptr控件，同时增加刷新完成的回调
	 * @param ptrFrameLayout Ptr控件
	 */
	public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout) {
		// Runs when the frame reports that the refresh has completed. hook.resume() is only reached
		// after resetAnimation ends.
		final PtrUIHandlerHook hook = new PtrUIHandlerHook() {
			@Override
			public void run() {
				startAnimation(resetAnimation);
			}
		};

		resetAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				hook.resume();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		// The hook is registered only after the animation listener is attached, so resume() is
		// wired before the frame can run the hook.
		this.ptrFrameLayout = ptrFrameLayout;
		this.ptrFrameLayout.setRefreshCompleteHook(hook);
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
	                               PtrIndicator ptrIndicator) {
		// Only status 2 changes the views. Other statuses leave them as they are.
		if (status == 2) {
			//按下拉比例显示进度
			progressImage.setVisibility(VISIBLE);
			progressBar.setVisibility(INVISIBLE);

			// Capping at 1 keeps the ring full when the user pulls too far. A half pull sets
			// progress 180, and any pull past full sets 360.
			final float currentPercent = Math.min(1f, ptrIndicator.getCurrentPercent());
			float rotate = (-0.25f + 0.4f * currentPercent + 2.0f * currentPercent) * 0.5f;

			if (progressImage.getVisibility() == VISIBLE)
				progressImage.setProgress((int)(360 * currentPercent), true);

		}
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		// Both begin and complete show the spinner. It stays until a later position change with
		// status 2 brings the ring back.
		progressBar.setVisibility(VISIBLE);
		progressImage.setVisibility(INVISIBLE);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		progressBar.setVisibility(VISIBLE);
		progressImage.setVisibility(INVISIBLE);
	}
}
