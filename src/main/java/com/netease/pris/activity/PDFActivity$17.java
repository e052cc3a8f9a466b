package com.netease.pris.activity;

import android.content.DialogInterface;

/**
 * Cancel listener for the search progress dialog: cancelling the dialog stops the running search
 * through the activity's cancelSearch.
 */
class PDFActivity$17 implements DialogInterface.OnCancelListener {
    final PDFActivity activity;

    PDFActivity$17(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.cancelSearch();
    }
}
