/*
 * Background text search over the PDF. searchInBackground walks pages from startPage in steps of
 * step, publishes each page index to the progress dialog, and stops at the first page where
 * searchPage returns any hit rectangles. On the UI thread a hit is stored through SharedPageState
 * and the pager jumps to it; with no hit, an alert is shown. The generic AsyncTask overrides only
 * cast their arguments and forward to the typed methods.
 */
package com.netease.pris.activity;

import android.graphics.RectF;

import com.netease.juvpris.R;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.book.formats.pdf.PdfAsyncTask;

class PDFActivity$18 extends PdfAsyncTask {
    final PDFActivity activity;
    final int startPage;
    /**
     * Page increment per iteration; its sign sets the direction, and the walk ends once the index
     * leaves 0..countPages()-1.
     */
    final int step;
    final CancellableProgressDialog progressDialog;

    PDFActivity$18(PDFActivity activity, int startPage, int step, CancellableProgressDialog progressDialog) {
        this.activity = activity;
        this.startPage = startPage;
        this.step = step;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return searchInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showSearchResult((SharedPageState) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateSearchProgress((Integer[]) values);
    }

    protected SharedPageState searchInBackground(Void... params) {
        // With startPage 4 and step -1 in a 10-page file, pages 4, 3, 2, 1 and 0 are checked and
        // the loop stops at -1; cancellation is checked before each page.
        for (int i = this.startPage; i >= 0 && i < this.activity.pdfCore.countPages() && !isCancelled(); i += this.step) {
            publishProgress(new Integer[]{Integer.valueOf(i)});
            RectF[] searchPage = this.activity.pdfCore.searchPage(i, this.activity.searchEdit.getText().toString());
            if (searchPage != null && searchPage.length > 0) {
                // The stored state pairs the query with the page, which lets the text watcher see
                // later when the query has been edited.
                return new SharedPageState(this.activity.searchEdit.getText().toString(), i, searchPage);
            }
        }
        return null;
    }

    protected void showSearchResult(SharedPageState sharedPageState) {
        this.progressDialog.cancel();
        if (sharedPageState != null) {
            this.activity.pagerView.setDisplayedViewIndex(sharedPageState.index);
            SharedPageState.setInstance(sharedPageState);
            this.activity.pagerView.refreshViews();
            this.activity.updatePageText(sharedPageState.index);
            // The slider maximum is reset to the last page index before its progress moves to the
            // hit page.
            this.activity.pageSlider.setMax(this.activity.getPageCount() - 1);
            this.activity.pageSlider.setProgress(sharedPageState.index);
            return;
        }
        // With no earlier hit stored, the text was not found at all; otherwise the message says
        // there are no further matches.
        MessageDialog.showAlert(this.activity, R.string.main_shortcut_title, SharedPageState.getInstance() == null ? R.string.pdf_text_not_found : R.string.pdf_no_more_found, R.string.bt_ok);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.progressDialog.cancel();
    }

    protected void updateSearchProgress(Integer... values) {
        super.onProgressUpdate((Object[]) values);
        this.progressDialog.setProgress(values[0].intValue());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The progress dialog appears only after 200 ms, and only if the search has not cancelled
        // it by then.
        this.activity.mainHandler.postDelayed(new PDFActivity$18$1(this), 200);
    }
}
