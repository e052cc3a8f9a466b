/*
 * Shows the comic as a vertical strip of single pages, each in a ZoomView that fits the page to
 * the view width and is padded top and bottom. Each page's view height is worked out from its
 * aspect ratio, so a page taller than the base height gets a taller view. At minimum scale, drags
 * scroll only vertically and a single tap asks the listener to move or snap to the next page. When
 * zoomed in, taps reset the zoom.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ContentMode;
import jp.co.welvimex.android.epubviewer.libs.zoomview.SimpleZoomViewOnGestureListener;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

public class VerticalComicPagingAdapter extends ComicPagingAdapter {

	public VerticalComicPagingAdapter(View parent, Comic comic, Context context) {
		super(parent, comic, context);
	}
	
	@Override
	public View getView(final Context context) {
		final ZoomView view = (ZoomView) super.getView(context);
		
		view.setHeightPadding(mZoomViewPadding);
		view.setWidthPadding(0);
		view.setContentMode(ContentMode.WIDTH_FIT);
		
		// The view starts with no bitmap.
		view.setBitmap(null);
		
		view.setGestureDetector(new GestureDetector(context, new SimpleZoomViewOnGestureListener(view) {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (view.getScale() != view.getMinimumScale()) {
					view.resetPositionAndScale();
				} else {
					LogUtil.v("ComicPagingAdapter", "PagingAdapterDoubleTap");
					listener.comicPagingViewDidDoubleTapped(e.getX(), e.getY(), ComicPagingAdapterListener.PagePosition.NONE);
				}
				return true;
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				LogUtil.v("ZoomViewGestureDetector", "onScroll");
				
				
				PointF position = new PointF(view.getPosition().x - (distanceX / view.getScale()), view.getPosition().y - (distanceY / view.getScale()));
				
				// At minimum scale, a move to an invalid y is left unconsumed.
				if (!view.isYPositionIsValid(position.y) && view.getScale() == view.getMinimumScale()) {
					return false;
				}
				
				if (view.getScale() == view.getMinimumScale()) {
					// At minimum scale x is pinned to 0, so sideways drift in a drag is dropped.
					position.x = 0;
				}
				view.moveTo(position.x, position.y);
				return true;
				
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				LogUtil.v("ZoomViewGestureDetector", "onSingleTapConfirmed");
				if (view.getScale() == view.getMinimumScale()) {
					listener.onMovePageOrSnapToNextEvent();
				} else {
					view.resetPositionAndScale();
				}
				return true;
			}
		}));
		
		mProgress.setVisibility(View.INVISIBLE);
		
		return view;
	}

	@Override
	public int getViewSize(int position, int baseWidth, int baseHeight) {
		LogUtil.v("ComicPagingAdapter", "Width:" + baseWidth + ", Height:" + baseHeight + ", Position=" + position);
		// 表示したいview全体の高さ(px)
		int pageHeight = baseHeight;
		
		Page page = mComic.getPage(position);
		
		if (page == null) {
			LogUtil.w("VerticalComicPagingAdapter", "page is null");
			// With no page at this position, the base class computes the size.
			return super.getViewSize(position, baseWidth, baseHeight);
		}
		
		// ピクチャーの縦横比
		int pictureHeight = (int) page.getSize().getHeight();
		int pictureWidth = (int) page.getSize().getWidth();
		// 表示したい幅
		int pageWidth = baseWidth;
		
		// Example: base 1080×1920 and picture 800×2400 give a scale of 1.35 and a height of 3240;
		// an 800×600 picture gives 810, so the base height 1920 is used.
		float showScale = ((float)pageWidth) / pictureWidth;
		return (int)Math.max(((float)pictureHeight) * showScale, pageHeight);
	}

}
