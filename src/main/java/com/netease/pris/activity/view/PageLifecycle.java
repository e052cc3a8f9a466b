/*
 * Hooks a page view implements to follow sliding, preview offsets, release, and drift and settle
 * steps.
 */
package com.netease.pris.activity.view;

public interface PageLifecycle  
{
	public void onSlideStart(int height);
	public void onSlide(int currentPage, int targetPage);
	public void onPreview(int offset);
	public void onRelease();	
	public void onDriftStep(int targetPage);
	public void onSettleStep(int targetPage);	
}
