/*
 * Callback pair that PageFlipView fires when a drag runs past its first or last page.
 */
package com.netease.pris.activity.view;

/**
 * 用来监听PageFlipView上下页到头的情况
 *
 */
public interface OnTurnPageLimitListener {
	public void onPrevLimit();
	public void onNextLimit();
}
