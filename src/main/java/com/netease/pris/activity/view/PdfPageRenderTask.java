/*
 * Renders one whole page into a bitmap in the background for a PdfTailorView holder, then shows it
 * in the holder's image and prepares the holder's tailor view. All inputs and outputs pass through
 * the holder's fields: page index, view size, page size, scale, page dimensions and bitmap. After
 * rendering, the tailor view is sized to the page plus pointRadius on every side, and its
 * selection is preset from PDFActivity.pageScales when that array is not empty.
 */
package com.netease.pris.activity.view;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.PDFActivity;

class PdfPageRenderTask extends AsyncTask<Void, Void, Void> {

	final PdfTailorView holder;

	PdfPageRenderTask(PdfTailorView holder) {
		super();
		this.holder = holder;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return renderPage(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		applyRender(result);
	}

	protected Void renderPage(Void... params) {
		if (holder.pdfCore != null) {
			holder.cropOrigin = holder.pdfCore.getPageSize(holder.pageIndex);
			int margin = holder.context.getResources().getDimensionPixelSize(R.dimen.pdf_tailor_container_margin);

			int width = holder.viewWidth - margin * 2;
			int height = holder.viewHeight - margin * 2;
			// Uses the smaller of the width and height ratios so the whole page fits inside the
			// view less the margin on each side.
			holder.cropScale = Math.min(width / holder.cropOrigin.x,
					height / holder.cropOrigin.y);
			holder.pageWidth = (int) (holder.cropScale * holder.cropOrigin.x);
			holder.pageHeight = (int) (holder.cropScale * holder.cropOrigin.y);
			// Allocation errors are only printed; applyRender shows the failure toast when
			// pageBitmap is null.
			try {
				holder.pageBitmap = Bitmap.createBitmap(holder.pageWidth,
						holder.pageHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (holder.pageBitmap != null) {
				holder.pdfCore.drawPage(holder.pageIndex, holder.pageBitmap,
						holder.pageWidth, holder.pageHeight, 0, 0,
						holder.pageWidth, holder.pageHeight);
			}
		}
		return null;
	}

	protected void applyRender(Void result) {
		super.onPostExecute(result);
		if (holder.pageBitmap != null) {
			holder.ready = true;
			holder.pdfImage.setImageBitmap(holder.pageBitmap);
			// The image view now holds the bitmap, so the holder's reference is cleared.
			holder.pageBitmap = null;
			RelativeLayout.LayoutParams tailorLayoutParams = (RelativeLayout.LayoutParams) holder.tailor
					.getLayoutParams();
			float pointRadius = holder.tailor.getPointRadius();
			// The tailor view is the page size plus pointRadius on each side, which is why the
			// selection points below are offset by pointRadius.
			tailorLayoutParams.width = (int) (holder.pageWidth + 2 * pointRadius);
			tailorLayoutParams.height = (int) (holder.pageHeight + 2 * pointRadius);
			holder.tailor.setLayoutParams(tailorLayoutParams);
			holder.tailor.setVisibility(View.VISIBLE);
			holder.tailor.reset();

			if (PDFActivity.pageScales.length != 0) {
				RectF scaleRect = new RectF();
				RectF selectRect = new RectF();
				if (PDFActivity.pageScales.length == 4) {
					scaleRect.left = PDFActivity.pageScales[0];
					scaleRect.top = PDFActivity.pageScales[1];
					scaleRect.right = PDFActivity.pageScales[2];
					scaleRect.bottom = PDFActivity.pageScales[3];
				} else if (PDFActivity.pageScales.length == 8) {
					// Zero-based even indexes use entries 0 to 3, and odd indexes use entries 4 to
					// 7.
					if ((holder.pageIndex + 1) % 2 == 1) {
						scaleRect.left = PDFActivity.pageScales[0];
						scaleRect.top = PDFActivity.pageScales[1];
						scaleRect.right = PDFActivity.pageScales[2];
						scaleRect.bottom = PDFActivity.pageScales[3];
					} else {
						scaleRect.left = PDFActivity.pageScales[4];
						scaleRect.top = PDFActivity.pageScales[5];
						scaleRect.right = PDFActivity.pageScales[6];
						scaleRect.bottom = PDFActivity.pageScales[7];
					}
				}
				// Page fractions become tailor coordinates: left 0.1 with pageWidth 1040 and
				// pointRadius 15 gives 104 + 15 = 119.
				selectRect.left = scaleRect.left * holder.pageWidth
						+ pointRadius;
				selectRect.top = scaleRect.top * holder.pageHeight + pointRadius;
				selectRect.right = scaleRect.right * holder.pageWidth
						+ pointRadius;
				selectRect.bottom = scaleRect.bottom * holder.pageHeight
						+ pointRadius;
				holder.tailor.setSelectRect(selectRect);
			}
		} else {
			// Reached when no bitmap was produced; a fixed toast message is shown instead.
			ToastUtils
					.showToast(holder.context,
							"\u8be5PDF\u9875\u83b7\u53d6\u5931\u8d25!");
		}
	}
}
