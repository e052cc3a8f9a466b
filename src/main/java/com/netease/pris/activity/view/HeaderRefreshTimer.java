/*
 * Drives a header collapse animation using Android's CountDownTimer, ticking every 15 ms for
 * millisInFuture. Each tick turns the real elapsed animation time into a fraction, runs it through
 * the header's shared interpolator, and sets the height to scrollStart minus that fraction of
 * scrollDistance. onFinish snaps the height to the end value and applies any pending
 * targetPosition to the list. If the header has a toolbar, onFinish also notifies the list.
 */
package com.netease.pris.activity.view;

import android.os.CountDownTimer;
import android.view.animation.AnimationUtils;

class HeaderRefreshTimer extends CountDownTimer {
	private long startTime;
	private float step;
	final RefreshableHeaderView header;

	public HeaderRefreshTimer(RefreshableHeaderView header, long millisInFuture) {
		super(millisInFuture, 15);
		this.header = header;
		// step is the reciprocal of the duration, so elapsed × step is the normalized time. For
		// 300 ms, 150 ms elapsed gives 0.5.
		this.step = 1f / (float) millisInFuture;
	}

	public void startAnimation() {
		// The start time is recorded before start() so that onTick measures elapsed time from this
		// point.
		startTime = AnimationUtils.currentAnimationTimeMillis();
		start();
	}

	@Override
	public void onFinish() {
		if (header.targetPosition != -1) {
			header.refreshableList.setState(header.targetPosition);
			// -1 marks that no state is pending, so the list state is applied at most once.
			header.targetPosition = -1;
		}
		header.setHeaderHeight((int) (header.scrollStart - 1.0f * header.scrollDistance));

		if (header.hasToolbar) {
			header.refreshableList.onRefreshStarted();
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		int currentTime = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
		float normalizedTime = currentTime * step;
		float val = RefreshableHeaderView.scrollInterpolator.getInterpolation(normalizedTime);
		header.setHeaderHeight((int) (header.scrollStart - val * header.scrollDistance));
	}
}
