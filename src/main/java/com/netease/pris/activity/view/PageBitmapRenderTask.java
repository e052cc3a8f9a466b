/*
 * Background task started by updateHighlight that renders the visible patch into its own bitmap
 * and then shows it on the page view's patch image. Only the first PageRenderParams is used, and
 * it serves as both input and result.
 */
package com.netease.pris.activity.view;

import com.netease.pris.book.formats.pdf.PdfAsyncTask;

class PageBitmapRenderTask extends PdfAsyncTask<PageRenderParams, Void, PageRenderParams> {

	final BasePdfPageView view;

	PageBitmapRenderTask(BasePdfPageView view) {
		this.view = view;
	}

	@Override
	protected PageRenderParams doInBackground(PageRenderParams... args) {
		return renderBitmap(args);
	}

	@Override
	protected void onPostExecute(PageRenderParams args) {
		applyBitmap(args);
	}

	protected PageRenderParams renderBitmap(PageRenderParams... args) {
		view.renderPage(args[0].bitmap, args[0].pageSize.x, args[0].pageSize.y, args[0].patchOrigin.x,
				args[0].patchOrigin.y, args[0].patchRect.width(),
				args[0].patchRect.height());
		return args[0];
	}

	/**
	 * Records the patch's size and rectangle so that updateHighlight can skip repeats and onLayout
	 * can drop stale patches, then positions the patch image at the patch rectangle.
	 */
	protected void applyBitmap(PageRenderParams result) {
		view.highlightSize = result.size;
		view.highlightRect = result.patchRect;
		view.highlightImage.setImageBitmap(result.bitmap);
		view.highlightImage.layout(view.highlightRect.left,
				view.highlightRect.top, view.highlightRect.right,
				view.highlightRect.bottom);
		view.invalidate();
	}
}
