/*
 * Supplies the page views for a comic pager. Each requested position gets a new ZoomView with tap,
 * double-tap and scroll handling, and a background thread decodes that page's image from the epub
 * and hands it to the view through mHandler. loadingMap holds the positions whose load is still
 * pending: getItem adds an entry, the posted completion removes it, and the listener gets the new
 * pending count each time. The listener must be set before getItem runs or any gesture fires,
 * because both call it without a null check.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.HashMap;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.paging.ViewPosition;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.util.BitmapFactoryExt;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ContentMode;
import jp.co.welvimex.android.epubviewer.libs.zoomview.HorizontalAlign;
import jp.co.welvimex.android.epubviewer.libs.zoomview.SimpleZoomViewOnGestureListener;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

public class ComicPagingAdapter extends AbstractPagingAdapter {
	protected static final int LOAD_RETRY_INTERVAL = 700;
	protected static final int LOAD_RETRY_MAX = 5;
	/**
	 * Keyed by page position; its size is the pending count reported through
	 * onPageLoadingStateChanged.
	 */
	protected HashMap<Integer, Boolean> loadingMap;
	protected Context context;
	protected Comic mComic;
	protected ComicPagingAdapterListener listener;
	/**
	 * Read only in getView, so a change affects only views built afterwards.
	 */
	protected int mZoomViewPadding;
	protected View mProgress;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so bitmap and progress
	 * updates run on that thread.
	 */
	protected Handler mHandler;

	public ComicPagingAdapter(View progressView, Comic comic, Context context) {
		this.loadingMap = new HashMap<Integer, Boolean>();
		this.context = context;
		this.mComic = comic;
		this.mProgress = progressView;
		this.mHandler = new Handler();
	}

	@Override
	public int getCount() {
		// There is one pager item per single page of the epub.
		return mComic.getEpub().getSinglePages().size();
	}

	@Override
	public void setCurrentItem(int position, View view) {

	}

	@Override
	public View getItem(int position) {
		// The position is marked before notifying, so the reported count includes it. Requesting
		// the same position again before it finishes leaves the count unchanged.
		loadingMap.put(position, true);
		listener.onPageLoadingStateChanged(loadingMap.size());
		// A new view is built on every call; its bitmap arrives later from the loader thread.
		return load(getView(context), position, true, ViewPosition.CENTER);
	}

	@Override
	public void destroyItem(int position, View view) {

	}

	public View getView(Context context) {
		final ZoomView zoomView = new ZoomView(context);
		zoomView.setWidthPadding(mZoomViewPadding);
		zoomView.setContentMode(ContentMode.ASPECT_FIT);
		zoomView.setHorizontalAlign(HorizontalAlign.CENTER);
		zoomView.setMarginEnabledOnlyWhenTheScaleIsZoomed(true);
		zoomView.setGestureDetector(new GestureDetector(context,
				new SimpleZoomViewOnGestureListener(zoomView) {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						LogUtil.v("ComicPagingAdapter", "PagingAdapterDoubleTap");
						// While zoomed, a double tap returns to the fitted view. At minimum scale,
						// the tap is converted to image coordinates and passed on.
						if (zoomView.getScale() != zoomView.getMinimumScale()) {
							zoomView.resetPositionAndScale();
						} else {
							PointF position = zoomView
									.getImagePositionFromDisplayPosition(new PointF(e.getX(), e
											.getY()));
							listener.comicPagingViewDidDoubleTapped(position.x, position.y,
									ComicPagingAdapterListener.PagePosition.NONE);
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
						LogUtil.v("ZoomViewGestureDetector", "onScroll");
						boolean consumed = false;
						// At minimum scale the scroll is reported as not consumed, leaving the
						// drag to other handlers.
						if (zoomView.getScale() == zoomView.getMinimumScale()) {
							consumed = false;
						} else {
							// Dividing by scale turns screen pixels into image units. For example,
							// a 30 px drag at scale 2 moves the image by 15.
							zoomView.moveTo(zoomView.getPosition().x
									- (distanceX / zoomView.getScale()), zoomView.getPosition().y
									- (distanceY / zoomView.getScale()));
							consumed = true;
						}

						return consumed;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (zoomView.getScale() == zoomView.getMinimumScale()) {
							// This is the full view width. The menu band covers the middle fifth:
							// at width 1080, integer division gives taps strictly between 432 and
							// 648.
							int center = zoomView.getWidth();
							float x = e.getX();
							if (x > center / 5 * 2 && x < center / 5 * 3) {
								listener.showOptionMenu();
							} else {
								listener.comicPagingViewNeedsMoveToNext();
							}
						} else {
							zoomView.resetPositionAndScale();
						}

						return true;
					}
				}));
		return zoomView;
	}

	public int getZoomViewPadding() {
		return mZoomViewPadding;
	}

	public void setZoomViewPadding(int zoomViewPadding) {
		mZoomViewPadding = zoomViewPadding;
	}

	public View load(View view, final int position, boolean immediately, ViewPosition viewPos) {
		// If there is no page at this position, the view is returned with no bitmap.
		Page page = mComic.getPage(position);
		if (page != null) {
			loadZoomViewBitmap((ZoomView) view, page.getImageFullPath(), position);
		}
		return view;
	}

	public boolean resetPositionAndScale(View pagingView) {
		boolean resetPositionAndScale = false;
		// The exact class comparison means only a plain ZoomView is reset, not a subclass.
		if (pagingView.getClass() == ZoomView.class) {
			ZoomView zoomView = (ZoomView) pagingView;
			zoomView.resetPositionAndScale();
			resetPositionAndScale = true;
		}
		return resetPositionAndScale;
	}

	@Override
	public int getViewSize(int position, int width, int height) {
		// Each page item is as wide as the pager.
		return width;
	}

	public void setListener(ComicPagingAdapterListener listener) {
		this.listener = listener;
	}

	public ComicPagingAdapterListener getListener() {
		return listener;
	}

	protected void loadZoomViewBitmap(final ZoomView view, final String filePath, final int position) {
		// Decoding runs off the handler's thread; all view and map updates are posted back to it.
		new Thread() {
			private int retryCount = 0;

			@Override
			public void run() {
				try {
					final Bitmap bitmap = BitmapFactoryExt.decodeBitmap(mComic.getEpub()
							.getInputStreamWithFileName(filePath));
					if (bitmap != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (bitmap != null && view != null) {
									view.setBitmap(bitmap);
								}
								if (mProgress != null) {
									mProgress.setVisibility(View.INVISIBLE);
								}
								loadingMap.remove(position);
								listener.onPageLoadingStateChanged(loadingMap.size());
							}
						});
					}
				} catch (IOException e) {
					LogUtil.dumpStackTrace("ComicPagingAdapter", e);
				}
				// This task is posted in every case, including after an IOException or a null
				// decode, so the progress view is hidden and the position cleared even when no
				// bitmap arrives.
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						if (mProgress != null) {
							mProgress.setVisibility(View.INVISIBLE);
						}
						loadingMap.remove(position);
						listener.onPageLoadingStateChanged(loadingMap.size());
					}
				});
			}
		}.start();
	}

	public boolean isLoading(int position) {
		// The null check comes first because unboxing a missing entry would throw.
		return (loadingMap.get(position) != null && loadingMap.get(position) == true);
	}

}
