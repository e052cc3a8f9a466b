package com.netease.pris.activity;

/**
 * Delayed runnable that shows the search progress dialog and sets it to the start page. Both steps
 * are skipped when the dialog reports itself cancelled, which showSearchResult and onCancelled
 * cause by calling cancel().
 */
class PDFActivity$18$1 implements Runnable {
    final PDFActivity$18 searchTask;

    PDFActivity$18$1(PDFActivity$18 searchTask) {
        this.searchTask = searchTask;
    }

    @Override
    public void run() {
        if (!this.searchTask.progressDialog.isCancelled()) {
            this.searchTask.progressDialog.show();
            this.searchTask.progressDialog.setProgress(this.searchTask.startPage);
        }
    }
}
