/*
 * Waits for the crop layout's first global layout and copies its size into PdfTailorView. It then
 * unregisters itself so it runs only once, and starts PdfPageRenderTask, which can then rely on
 * viewWidth and viewHeight.
 */
package com.netease.pris.activity.view;

import android.view.ViewTreeObserver;

class PdfTailorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final PdfTailorView pdfTailorView;

	PdfTailorLayoutListener(PdfTailorView pdfTailorView) {
		this.pdfTailorView = pdfTailorView;
	}

	@Override
	public void onGlobalLayout() {
		pdfTailorView.viewWidth = pdfTailorView.contentLayout.getWidth();
		pdfTailorView.viewHeight = pdfTailorView.contentLayout.getHeight();
		pdfTailorView.contentLayout.getViewTreeObserver()
				.removeGlobalOnLayoutListener(this);
		new PdfPageRenderTask(pdfTailorView).execute();
	}
}
