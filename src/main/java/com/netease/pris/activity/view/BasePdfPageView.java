/*
 * Shows one PDF page as a white view group with stacked layers: a full-page bitmap image, an
 * optional patch image covering only the visible area, an overlay that draws search and link
 * boxes, and a progress spinner. loadPage works out the crop rectangle and the fit scale, prepares
 * the bitmap and starts a LinkInfoLoadTask, which fills the bitmap through renderPage and then
 * installs it with the page's links. updateHighlight renders the visible part of the page into a
 * separate bitmap through PageBitmapRenderTask whenever the view's bounds differ from the fitted
 * page size. clear, showLoading and clearHighlight cancel pending tasks before they reset state,
 * and subclasses supply renderPage and getLinkInfo.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.PDFActivity;
import com.netease.pris.book.formats.pdf.LinkInfo;
import com.netease.pris.book.formats.pdf.PdfAsyncTask;

public abstract class BasePdfPageView extends ViewGroup
{
	/**
	 * Main-thread handler that LinkInfoLoadTask uses to delay showing the spinner.
	 */
	final Handler handler = new Handler();
	final Context context;
	protected int page;
	/**
	 * Pixel size of the cropped page after fitting; clear and showLoading fall back to viewSize so
	 * onMeasure always has a size to use.
	 */
	protected Point pageSize;
	/**
	 * Full, uncropped page size at the current scale; passed to renderPage as the page dimensions.
	 */
	Point scaledPageSize;
	PointF pageSizePt;
	protected float scale;
	/**
	 * Visible region of the page in page units, derived from the fractions in
	 * PDFActivity.pageScales; both the overlay and updateHighlight offset by it.
	 */
	RectF cropRect;
	ImageView pageImage;
	Bitmap pageBitmap;
	private PdfAsyncTask<Void, Void, LinkInfo[]> linkInfoTask;
	private PdfAsyncTask<PageRenderParams, Void, PageRenderParams> highlightTask;
	ProgressBar progressBar;
	RectF[] searchBoxes;
	LinkInfo[] linkInfos;
	/**
	 * True from clear or showLoading until the next loadPage; while it is set, the overlay draws
	 * no boxes.
	 */
	boolean contentHidden;
	/**
	 * Parent size given at construction; it bounds both the fit scale and the patch window in
	 * updateHighlight.
	 */
	private Point viewSize;
	private boolean recycle;
	ImageView highlightImage;
	/**
	 * Patch rectangle in this view's coordinates, paired with highlightSize, the view size it was
	 * rendered for; onLayout drops the patch once the size no longer matches.
	 */
	Rect highlightRect;
	Point highlightSize;
	boolean linkHighlighting;
	private View overlay;

	public BasePdfPageView(Context c, Point parentSize)
	{
		super(c);
		this.context = c;
		setBackgroundColor(Color.WHITE);
		viewSize = parentSize;
		recycle = false;
	}

	/**
	 * Cancels both tasks, hides content and blanks both images, but keeps the current pageSize so
	 * the layout does not jump.
	 */
	public void clear() {
		if (this.linkInfoTask != null) {
			this.linkInfoTask.cancel(true);
			this.linkInfoTask = null;
		}
		if (this.highlightTask != null) {
			this.highlightTask.cancel(true);
			this.highlightTask = null;
		}
		this.contentHidden = true;
		if (this.pageSize == null)
			this.pageSize = this.viewSize;
		if (this.pageImage != null)
			this.pageImage.setImageBitmap(null);
		if (this.highlightImage != null)
			this.highlightImage.setImageBitmap(null);
		if (this.progressBar != null) {
			removeView(this.progressBar);
			this.progressBar = null;
		}
	}

	/**
	 * Does the same work as clear, but also records the page and adds an indeterminate spinner,
	 * creating it only when none is present.
	 */
	public void showLoading(int page) {
		if (this.linkInfoTask != null) {
			this.linkInfoTask.cancel(true);
			this.linkInfoTask = null;
		}
		if (this.highlightTask != null) {
			this.highlightTask.cancel(true);
			this.highlightTask = null;
		}
		this.contentHidden = true;
		this.page = page;
		if (this.pageSize == null)
			this.pageSize = this.viewSize;
		if (this.pageImage != null) {
			this.pageImage.setImageBitmap(null);
		}
		if (this.highlightImage != null) {
			this.highlightImage.setImageBitmap(null);
		}

		if (this.progressBar == null) {
			this.progressBar = new ProgressBar(this.context);
			this.progressBar.setIndeterminate(true);
			addView(this.progressBar);
		}
	}

	/**
	 * With no pageScales the crop is the whole page; with four fractions such as {0.1, 0.05, 0.9,
	 * 0.95} and a 600x800 page, cropRect becomes (60, 40, 540, 760).
	 */
	public void loadPage(int page, PointF pageSizePt)
	{
		this.pageSizePt = pageSizePt;
		if (PDFActivity.pageScales.length == 0) {
			cropRect = new RectF(0, 0, pageSizePt.x, pageSizePt.y);
		} else if (PDFActivity.pageScales.length == 4) {
			cropRect = new RectF(PDFActivity.pageScales[0]
					* pageSizePt.x,
					PDFActivity.pageScales[1] * pageSizePt.y,
					PDFActivity.pageScales[2] * pageSizePt.x,
					PDFActivity.pageScales[3] * pageSizePt.y);
		} else if (PDFActivity.pageScales.length == 8) {
			// odd and even pages use separate crop margins
			int pageType = (page + 1) % 2;
			// With zero-based indexes, pages 0, 2, 4 and so on give pageType 1 and use entries 0
			// to 3, while odd indexes use entries 4 to 7.
			if (pageType == 1) {
				cropRect = new RectF(PDFActivity.pageScales[0]
						* pageSizePt.x,
						PDFActivity.pageScales[1] * pageSizePt.y,
						PDFActivity.pageScales[2] * pageSizePt.x,
						PDFActivity.pageScales[3] * pageSizePt.y);
			} else {
				cropRect = new RectF(PDFActivity.pageScales[4]
						* pageSizePt.x,
						PDFActivity.pageScales[5] * pageSizePt.y,
						PDFActivity.pageScales[6] * pageSizePt.x,
						PDFActivity.pageScales[7] * pageSizePt.y);
			}
		}

		// An earlier link task would still write into the shared pageBitmap, so it is cancelled
		// before this page reuses that bitmap.
		if (this.linkInfoTask != null) {
			this.linkInfoTask.cancel(true);
			this.linkInfoTask = null;
		}
		this.contentHidden = false;
		this.page = page;
		if (this.pageImage == null) {
			this.pageImage = new OpaqueImageView(this.context);
			this.pageImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(this.pageImage);
		}

		// Fit the crop inside viewSize: with a 1080x1920 view and a 480x720 crop, scale =
		// min(2.25, 2.67) = 2.25, newSize = 1080x1620, scaledPageSize = 1350x1800 and the crop
		// offset is (135, 90).
		this.scale = Math.min(this.viewSize.x / cropRect.width(),
				this.viewSize.y / cropRect.height());
		Point newSize = new Point((int) (cropRect.width() * this.scale),
				(int) (cropRect.height() * this.scale));
		this.scaledPageSize = new Point((int) (pageSizePt.x * this.scale),
				(int) (pageSizePt.y * this.scale));
		int scaledCropLeft = (int) (cropRect.left * this.scale);
		int scaledCropTop = (int) (cropRect.top * this.scale);
		this.pageSize = newSize;
		if (recycle) {
			this.pageImage.setImageBitmap(null);
			this.pageBitmap = null;
		}
		this.linkInfos = null;
		// A bitmap of the same dimensions is reused; otherwise a new one is allocated. If
		// allocation fails, a toast is shown, pageBitmap stays null, no task starts, and the image
		// and links stay empty.
		if ((this.pageBitmap == null)
				|| (this.pageBitmap.getWidth() != newSize.x)
				|| (this.pageBitmap.getHeight() != newSize.y)) {
			try {
				this.pageBitmap = Bitmap.createBitmap(newSize.x, newSize.y,
						Bitmap.Config.ARGB_8888);
			} catch (Exception e) {
				e.printStackTrace();
				this.pageBitmap = null;
				ToastUtils.showBottomTextToast(
						getContext(),
						getContext().getString(
								R.string.book_pdf_load_prompt,
								String.valueOf(this.page)), Toast.LENGTH_SHORT);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				this.pageBitmap = null;
				ToastUtils.showBottomTextToast(
						getContext(),
						getContext().getString(
								R.string.book_pdf_load_prompt,
								String.valueOf(this.page)), Toast.LENGTH_SHORT);
			}
		}
		// The task renders the crop window (offset by the scaled crop origin) into pageBitmap and
		// then shows it with the link boxes.
		if (this.pageBitmap != null) {
			this.linkInfoTask = new LinkInfoLoadTask(this, scaledCropLeft,
					scaledCropTop, newSize);
			this.linkInfoTask.execute(new Void[0]);
		}
		// The overlay is added after pageImage so that it draws above the page.
		if (this.overlay == null) {
			this.overlay = new HighlightOverlayView(this, this.context);
			addView(this.overlay);
		}
		requestLayout();
	}

	public void setSearchBoxes(RectF[] searchBoxes) {
		this.searchBoxes = searchBoxes;
		if (this.overlay != null)
			this.overlay.invalidate();
	}

	public void setLinkHighlighting(boolean f) {
		this.linkHighlighting = f;
		if (this.overlay != null)
			this.overlay.invalidate();
	}

	/**
	 * Reports the view as opaque; setBackgroundColor(Color.WHITE) in the constructor fills the
	 * whole area.
	 */
	@Override
	public boolean isOpaque() {
		return true;
	}

	/**
	 * Mode 0 is MeasureSpec.UNSPECIFIED, and only then is the fitted pageSize used; EXACTLY and
	 * AT_MOST both take the parent's size, so the view can be laid out larger than the page.
	 */
	@Override
	protected void onMeasure(int parentWidth, int parentHeight) {
		int w;
		switch (MeasureSpec.getMode(parentWidth)) {
		case 0:
			w = this.pageSize.x;
			break;
		default:
			w = MeasureSpec.getSize(parentWidth);
		}
		int h;
		switch (MeasureSpec.getMode(parentHeight)) {
		case 0:
			h = this.pageSize.y;
			break;
		default:
			h = MeasureSpec.getSize(parentHeight);
		}
		setMeasuredDimension(w, h);

		if (this.progressBar != null) {
			// The spinner may be at most half of the smaller viewSize dimension.
			int progressSize = Math.min(this.viewSize.x, this.viewSize.y) / 2;
			this.progressBar.measure(
					MeasureSpec.makeMeasureSpec(progressSize, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(progressSize, MeasureSpec.AT_MOST));
		}
	}

	/**
	 * The page image and the overlay fill the view, and the patch image keeps its place only while
	 * the view is still the size it was rendered for.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;
		if (this.pageImage != null)
			this.pageImage.layout(0, 0, w, h);
		if (this.overlay != null)
			this.overlay.layout(0, 0, w, h);
		if (this.highlightSize != null)
			if ((this.highlightSize.x == w) && (this.highlightSize.y == h))
				this.highlightImage.layout(this.highlightRect.left,
						this.highlightRect.top, this.highlightRect.right,
						this.highlightRect.bottom);
			else {
				this.highlightSize = null;
				this.highlightRect = null;
				if (this.highlightImage != null)
					this.highlightImage.setImageBitmap(null);
			}
		if (this.progressBar != null) {
			int measuredWidth = this.progressBar.getMeasuredWidth();
			int measuredHeight = this.progressBar.getMeasuredHeight();
			this.progressBar.layout((w - measuredWidth) / 2, (h - measuredHeight) / 2,
					(w + measuredWidth) / 2, (h + measuredHeight) / 2);
		}

	}

	/**
	 * Returns early when the frame equals the fitted size, because the base bitmap already matches
	 * it; otherwise the scale comes from the current width, so a 2160-wide frame with a 480-wide
	 * crop gives 4.5, a scaledPageSize of 2700x3600 and a crop offset of (270, 180).
	 */
	public void updateHighlight() {
		Rect tRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
		if ((tRect.width() == this.pageSize.x)
				&& (tRect.height() == this.pageSize.y)) {
			return;
		}
		Point maxSize = new Point(tRect.width(), tRect.height());
		if (this.cropRect != null) {
			float scale = tRect.width() / this.cropRect.width();
			this.scaledPageSize = new Point((int) (this.pageSizePt.x * scale),
					(int) (this.pageSizePt.y * scale));
			int left = (int) (this.cropRect.left * scale);
			int top = (int) (this.cropRect.top * scale);
			Rect viewRect = new Rect(0, 0, this.viewSize.x, this.viewSize.y);
			Rect patchRect;
			// The viewport is clipped to the frame and moved into this view's coordinates: frame
			// (-500, -300, 1660, 3940) with a 1080x1920 viewport gives patch (500, 300, 1580,
			// 2220) and page origin (770, 480). Nothing is rendered when the two do not overlap.
			if (viewRect.intersect(tRect)) {
				patchRect = viewRect;
				patchRect.offset(-tRect.left, -tRect.top);
				Point p = new Point(patchRect.left + left, patchRect.top + top);
				// Skips the work if the same patch at the same size has already been applied.
				if (patchRect.equals(this.highlightRect)
						&& maxSize.equals(this.highlightSize))
					return;
				if (this.highlightTask != null) {
					this.highlightTask.cancel(true);
					this.highlightTask = null;
				}
				// The overlay is brought to the front so search and link boxes stay above the new
				// patch image.
				if (this.highlightImage == null) {
					this.highlightImage = new OpaqueImageView(this.context);
					this.highlightImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					addView(this.highlightImage);
					this.overlay.bringToFront();
				}

				Bitmap bm = null;
				try {
					bm = Bitmap.createBitmap(patchRect.width(),
							patchRect.height(), Bitmap.Config.ARGB_8888);
				} catch (Exception e) {
					ToastUtils.showBottomTextToast(getContext(),
							getContext().getString(R.string.book_pdf_load_prompt,
									String.valueOf(this.page)), Toast.LENGTH_SHORT);
					e.printStackTrace();
					bm = null;
				} catch (OutOfMemoryError e) {
					ToastUtils.showBottomTextToast(getContext(),
							getContext().getString(R.string.book_pdf_load_prompt,
									String.valueOf(this.page)), Toast.LENGTH_SHORT);
					e.printStackTrace();
					bm = null;
				}
				// On allocation failure the rectangle and size are still recorded with an empty
				// image, so the early return above stops retries until the view moves or resizes.
				if (bm == null) {
					this.highlightSize = maxSize;
					this.highlightRect = patchRect;
					this.highlightImage.setImageBitmap(null);
					this.highlightImage.layout(this.highlightRect.left,
							this.highlightRect.top, this.highlightRect.right,
							this.highlightRect.bottom);
					invalidate();
				} else {
					this.highlightTask = new PageBitmapRenderTask(this);
					this.highlightTask
							.execute(new PageRenderParams[] { new PageRenderParams(
									bm, maxSize, patchRect, p,
									this.scaledPageSize) });
				}

			}

		}
	}

	/**
	 * Drops any patch: cancels its render and clears the recorded rectangle and size, so the next
	 * updateHighlight starts afresh.
	 */
	public void clearHighlight() {
		if (highlightTask != null) {
			highlightTask.cancel(true);
			highlightTask = null;
		}
		highlightSize = null;
		highlightRect = null;
		if (highlightImage != null)
			highlightImage.setImageBitmap(null);
	}

	public int getPage() {
		return page;
	}

	/**
	 * Must draw the region (patchX, patchY, patchW, patchH) of the page, scaled to pageW x pageH,
	 * into bm; LinkInfoLoadTask and PageBitmapRenderTask call it.
	 */
	protected abstract void renderPage(Bitmap bm, int pageW, int pageH,
			int patchX, int patchY, int patchW, int patchH);

	/**
	 * Returns link rectangles in page units, the same space as cropRect, because the overlay
	 * subtracts cropRect before scaling.
	 */
	protected abstract LinkInfo[] getLinkInfo();

}
