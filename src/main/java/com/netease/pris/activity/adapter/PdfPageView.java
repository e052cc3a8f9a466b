/*
 * Wraps one grid cell's ImageView with the page index, bitmap and sizes that its render tasks read
 * and write. showPage switches to a page, clears the image and starts a PdfRenderTask. refresh
 * re-renders the current page with a PdfPageReloadTask and doesn't clear the image first. Both
 * cancel any task still held before starting a new one.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.netease.pris.book.formats.pdf.PdfAsyncTask;
import com.netease.pris.book.manager.PDFCore;

public class PdfPageView {

    public ImageView imageView;

    PDFCore pdfCore;

    Bitmap bitmap;

    int page;

    final PdfGridAdapter adapter;

    int width, pageHeight, targetWidth;

    private PdfAsyncTask<Void, Void, Void> renderTask;

    public PdfPageView(PdfGridAdapter adapter, Context context, PDFCore core,
            int measuredWidth) {
        this.adapter = adapter;
        imageView = new ImageView(context);
        pdfCore = core;
        width = measuredWidth;
    }

    public void showPage(int page) {
        this.page = page;
        // The bitmap width is two thirds of the cell width times the zoom, so 600 pixels at scale
        // 1 gives 400.
        targetWidth = (int) (width * adapter.scale * 2f / 3f);
        imageView.setImageBitmap(null);
        if (renderTask != null) {
            renderTask.cancel(true);
            renderTask = null;
        }
        renderTask = new PdfRenderTask(this);
        renderTask.execute();
    }

    /**
     * 重新设置当前页
     */
    public void refresh() {
        targetWidth = (int) (width * adapter.scale * 2f / 3f);
        if (renderTask != null) {
            renderTask.cancel(true);
            renderTask = null;
        }
        renderTask = new PdfPageReloadTask(this);
        renderTask.execute();
    }
}
