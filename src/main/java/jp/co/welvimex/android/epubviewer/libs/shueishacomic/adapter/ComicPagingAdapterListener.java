/*
 * Callbacks through which paging adapters report gestures, requests to move or snap pages, and the
 * number of page images still loading.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

import jp.co.welvimex.android.epubviewer.libs.viewpager.AbsViewPager.SnapPosition;

public interface ComicPagingAdapterListener {
	/**
	 * Sent with double-tap reports. ComicPagingAdapter passes NONE, and the portrait spread
	 * adapter passes null.
	 */
	public enum PagePosition {
		LEFT, RIGHT, NONE
	}

	public void onMovePageEvent(int viewIndex);

	public void onSnapPageEvent(SnapPosition snapPosition);

	public void onMovePageOrSnapToNextEvent();

	public void onMovePageOrSnapToPrevEvent();

	public void comicPagingViewNeedsMoveToNext();

	public void comicPagingViewDidDoubleTapped(float x, float y, PagePosition position);

	public void onPageLoadingStateChanged(int loadingCount);

	public void showOptionMenu();
}
