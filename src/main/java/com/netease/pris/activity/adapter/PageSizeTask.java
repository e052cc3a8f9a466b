/*
 * Fetches one PDF page's size off the UI thread through the pages adapter's core. On completion it
 * stores the size in the adapter's pageSizes cache. It then loads the page into the view only if
 * that view still shows the same page, since the list may have recycled the view for another page
 * in the meantime.
 */
package com.netease.pris.activity.adapter;

import android.graphics.PointF;

import com.netease.pris.activity.view.PdfPageView;
import com.netease.pris.book.formats.pdf.PdfAsyncTask;

@SuppressWarnings("unchecked")
class PageSizeTask extends PdfAsyncTask {

    final int page;

    final PdfPagesAdapter adapter;

    final PdfPageView view;

    PageSizeTask(PdfPagesAdapter adapter, int page, PdfPageView view) {
        super();
        this.adapter = adapter;
        this.page = page;
        this.view = view;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadPageSize((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applySize((PointF) result);
    }

    protected PointF loadPageSize(Void... params) {
        return this.adapter.pdfCore.getPageSize(this.page);
    }

    protected void applySize(PointF result) {
        super.onPostExecute(result);
        this.adapter.pageSizes.put(page, result);
        if (view.getPage() == page) {
            view.loadPage(page, result);
        }
    }

}
