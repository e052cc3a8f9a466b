/*
 * Portrait-orientation variant of the spread adapter. It returns false from the
 * shouldCreateDummyAreaForSpread hook, fits pages to the view height, and replaces the gesture
 * handling. At minimum scale, any single tap asks the listener to move or snap forward; there is
 * no central menu band. getViewSize widens the item so the spread's pages fit side by side at the
 * view's height.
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
import jp.co.welvimex.android.epubviewer.libs.zoomview.HorizontalAlign;
import jp.co.welvimex.android.epubviewer.libs.zoomview.SimpleZoomViewOnGestureListener;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

public class PortraitSpreadComicPagingAdapter extends SpreadComicPagingAdapter {

	public PortraitSpreadComicPagingAdapter(View progressView, Comic comic, Context context) {
		super(progressView, comic, context);
	}

	@Override
	protected boolean shouldCreateDummyAreaForSpread() {
		return false;
	}

	@Override
	public View getView(Context context) {
		// The settings and gesture detector set below are applied after super's, so they override
		// whatever super configured.
		final ZoomView zoomView = (ZoomView) super.getView(context);
		// Fitting to height lets the content be wider than the screen; getViewSize supplies that
		// wider size.
		zoomView.setContentMode(ContentMode.HEIGHT_FIT);
		zoomView.setHorizontalAlign(HorizontalAlign.CENTER);
		zoomView.setWidthPadding(mZoomViewPadding);
		zoomView.setGestureDetector(new GestureDetector(context,
				new SimpleZoomViewOnGestureListener(zoomView) {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						LogUtil.v("ComicPagingAdapter", "PagingAdapterDoubleTap");
						if (zoomView.getScale() != zoomView.getMinimumScale()) {
							zoomView.resetPositionAndScale();
						} else {
							// Raw screen coordinates and a null PagePosition are sent, so
							// listeners must accept null here.
							listener.comicPagingViewDidDoubleTapped(e.getX(), e.getY(), null);
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
						LogUtil.v("ZoomViewGestureDetector", "onScroll");
						boolean consumed = false;
						if (zoomView.getScale() == zoomView.getMinimumScale()) {
							consumed = false;
						} else {
							PointF nextPosition = new PointF(zoomView.getPosition().x
									- (distanceX / zoomView.getScale()), zoomView.getPosition().y
									- (distanceY / zoomView.getScale()));
							zoomView.moveTo(nextPosition.x, nextPosition.y);
							consumed = true;
						}

						return consumed;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// This image position is used only in the log message.
						PointF position = zoomView.getImagePositionFromDisplayPosition(new PointF(
								e.getX(), e.getY()));
						LogUtil.v(
								"ZoomViewGestureDetector",
								"onSingleTapConfirmed:" + e.getX() + "," + position.x + ","
										+ (zoomView.getPosition().x - (zoomView.getWidth() / zoomView.getScale())));
						// At minimum scale, a tap anywhere requests the next page or snap. When
						// zoomed, it resets the zoom instead.
						if (zoomView.getScale() == zoomView.getMinimumScale()) {
							listener.onMovePageOrSnapToNextEvent();
						} else {
							zoomView.resetPositionAndScale();
						}
						return true;
					}
				}));
		return zoomView;
	}

	@Override
	public int getViewSize(int position, int width, int height) {
		LogUtil.v("ComicPagingAdapter", "Width" + ":" + width);
		Page pageLeft = mComic.getLeftPageBySpread(position);
		Page pageRight = mComic.getRightPageBySpread(position);
		Page pageCenter = mComic.getCenterPageBySpread(position);

		int size = width;
		float totalWidth = 0.0F;
		float totalHeight = 0.0F;
		// If the spread has no pages, sizing falls back to the parent's rule.
		if (pageLeft == null && pageRight == null && pageCenter == null) {
			LogUtil.w("PortraitSpreadComicAdapter", "page is null");
			size = super.getViewSize(position, width, height);
		} else {
			// Widths are summed because the pages sit side by side; the height is that of the
			// tallest page.
			if (pageLeft != null) {
				totalWidth += pageLeft.getSize().getWidth();
				totalHeight = Math.max(totalHeight, pageLeft.getSize().getHeight());
			}
			if (pageRight != null) {
				totalWidth += pageRight.getSize().getWidth();
				totalHeight = Math.max(totalHeight, pageRight.getSize().getHeight());
			}
			if (pageCenter != null) {
				totalWidth += pageCenter.getSize().getWidth();
				totalHeight = Math.max(totalHeight, pageCenter.getSize().getHeight());
			}
			// The combined width is scaled to the view height, with the view width as the minimum.
			// For example, two 800x1200 pages give 1600x1200; at height 1000 that is 1333, which
			// is returned when the width is 1080.
			size = (int) Math.max(width, height / totalHeight * totalWidth);
		}
		return size;
	}
}
