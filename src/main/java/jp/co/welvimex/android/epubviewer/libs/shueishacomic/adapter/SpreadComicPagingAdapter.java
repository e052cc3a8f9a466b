/*
 * Shows a comic as two-page spreads: one ZoomView per entry in the EPUB's spread-page list, in
 * aspect-fit mode and as wide as the base width. A spread holding a single page is loaded through
 * the base class. A spread holding a pair is decoded on a worker thread, and every change to the
 * view, the progress indicator and loadingMap is posted to mHandler. When a page stands alone in a
 * spread, a blank margin as wide as that page fills the empty half. Taps and drags either act on
 * the zoom or are passed to the listener as page moves and menu requests.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.paging.ViewPosition;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.util.BitmapFactoryExt;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ContentMode;
import jp.co.welvimex.android.epubviewer.libs.zoomview.SimpleZoomViewOnGestureListener;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

public class SpreadComicPagingAdapter extends ComicPagingAdapter {
	
	public SpreadComicPagingAdapter(View parent, Comic comic, Context context) {
		super(parent, comic, context);
	}
	
	/**
	 * Returning false skips the margin posts in loadZoomViewBitmap, so a lone page fills the view
	 * without a blank half beside it.
	 */
	protected boolean shouldCreateDummyAreaForSpread() {
		return true;
	}
	
	@Override
	public int getCount() {
		// Positions index spreads, not single pages, so this count can be smaller than the number
		// of pages.
		return mComic.getEpub().getSpreadPages().size();
	}
	
	@Override
	public View getView(final Context context) {
		final ZoomView view = (ZoomView) super.getView(context);
		
		view.setContentMode(ContentMode.ASPECT_FIT);
		
		view.setGestureDetector(new GestureDetector(context, new SimpleZoomViewOnGestureListener(view) {
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				LogUtil.v("ComicPagingAdapter", "PagingAdapterDoubleTap");
				// When zoomed in, a double tap only resets the zoom; at minimum scale it reports
				// which half was tapped, so x = 300 on a 1000 px view gives LEFT.
				if (view.getScale() > view.getMinimumScale()) {
					view.resetPositionAndScale();
				} else {
					ComicPagingAdapterListener.PagePosition pp;
					if (e.getX() < (view.getWidth() / 2)) {
						pp = ComicPagingAdapterListener.PagePosition.LEFT;
					} else {
						pp = ComicPagingAdapterListener.PagePosition.RIGHT;
					}
					listener.comicPagingViewDidDoubleTapped(e.getX(), e.getY(), pp);
				}
				return true;
			}
			
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				LogUtil.v("ZoomViewGestureDetector", "onScroll");
				
				// At minimum scale the scroll is left unconsumed, so the drag is not used to pan
				// the page.
				if (view.getScale() == view.getMinimumScale()) {
					return false;
				}
				
				// Screen distances are divided by scale to get content units; at scale 2 a 40 px
				// drag moves the position by 20.
				return view.moveTo(view.getPosition().x - (distanceX / view.getScale()), view.getPosition().y - (distanceY / view.getScale()));
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				
				if (view.getScale() == view.getMinimumScale()) {
					float x = e.getX();
					// The middle fifth band opens the menu and any other tap moves to the next
					// page: at width 1000, left is 400 and right is 600, so x = 500 opens the menu
					// and x = 100 moves on.
					int left = 2 * (view.getWidth() / 5);
					int right = 3 * (view.getWidth() / 5);
					if (x > left && x < right) {
						listener.showOptionMenu();
					} else {
						listener.comicPagingViewNeedsMoveToNext();
					}
				} else {
					view.resetPositionAndScale();
				}
				
				
				return true;
			}
		}));
		
		return view;
	}
	
	@Override
	public View load(final View v, final int position, final boolean reload, final ViewPosition viewPosition) {
		
		Page page = mComic.getEpub().getSpreadPages().get(position);
		
		if (page.isSingle()) {
			// A single-page spread is mapped to its index among single pages and loaded by the
			// base class's path-based loader.
			int index = mComic.getEpub().getSingleIndex(page);

			
			String imagePath = mComic.getPage(index).getImageFullPath();
			super.loadZoomViewBitmap((ZoomView)v, imagePath, position);
			
		} else {
			jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page leftPage = 
				mComic.getLeftPageBySpread(position);
			jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page rightPage = 
				mComic.getRightPageBySpread(position);
		
			loadZoomViewBitmap((ZoomView)v, leftPage, rightPage, position);
		}
		
		return v;
	}
	@Override
	public int getViewSize(int position, int baseWidth, int baseHeight) {
		int pageWidth = baseWidth;
		LogUtil.v("ComicPagingAdapter", "Width:" + pageWidth);
		return pageWidth;
	}
	
	@Override
	public boolean resetPositionAndScale(View v) {
		return super.resetPositionAndScale(v);
	}
	
	private void loadZoomViewBitmap(final ZoomView view, final jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page leftPage, final jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page rightPage, final int position) {
		new Thread(new Runnable() {		
		
			private int loadCount = 0;
			
			public void run() {		
				Bitmap leftBitmap = null;
				Bitmap rightBitmap = null;
				if(leftPage != null && rightPage != null) {
					leftBitmap = createPageBitmap(mComic.getEpub(), leftPage);
					rightBitmap = createPageBitmap(mComic.getEpub(), rightPage);
					// If either page of a pair fails to decode, no bitmap is set, but the progress
					// and loading clean-up below still runs.
					if (leftBitmap == null || rightBitmap == null) {
						leftBitmap = null;
					}
				} else if(leftPage != null) {
					leftBitmap = createPageBitmap(mComic.getEpub(), leftPage);
					// With only a left page, a right margin as wide as that page stands in for the
					// missing half; it is posted because it touches the view.
					if (shouldCreateDummyAreaForSpread()) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								view.setContentRightMargin(leftPage.getSize().getWidth());
							}
						});
					}
				} else {
					if(rightPage != null){
						// A lone right page is decoded into the left-bitmap slot and rightBitmap
						// stays null, so setBitmap receives it as the first argument; the blank
						// space goes on the left instead.
						leftBitmap  = createPageBitmap(mComic.getEpub(), rightPage);
						if (shouldCreateDummyAreaForSpread()) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									view.setContentLeftMargin(rightPage.getSize().getWidth());
								}
							});
						}
					} else {
						// Throwing here ends the worker before any of the posts below are made.
						throw new RuntimeException("Both left and right page is null");
					}
					
				}
				try {
					// Delays every result by 700 ms; an interrupt is only printed, and loading
					// continues.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// ここからは、UIを触る処理
				if (leftBitmap != null) {
					final Bitmap finalLeftBitmap = leftBitmap;
					final Bitmap finalRightBitmap = rightBitmap;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							view.setBitmap(finalLeftBitmap, finalRightBitmap);
						}
					});
				}
				// プログレスとloadingMapをUIスレッドでいじる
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
		}).start();
	
	}
	
	/**
	 * Returns null when opening or decoding the image throws; the exception is logged.
	 */
	static Bitmap createPageBitmap(EpubFile epub, jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page page) {
		Bitmap b = null;
		try {
			InputStream is = epub.getInputStreamWithFileName(page.getImageFullPath());
			b =  BitmapFactoryExt.decodeBitmap(is);
		} catch (Exception e) {
			LogUtil.dumpStackTrace("SpreadComicPagingAdapter", e);
		} 
		return b;
	}
}
