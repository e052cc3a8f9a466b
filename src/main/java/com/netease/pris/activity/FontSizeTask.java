/*
 * Changes the reading view's font size on a background thread while a non-cancelable loading
 * dialog covers the screen. AsyncTask runs onPreExecute first, which shows the dialog and stores
 * it on the activity. doInBackground then calls bookView.changeFontSize with the stored index.
 * onPostExecute dismisses the dialog on the UI thread and clears the activity's fontSizeLoading
 * flag.
 */
package com.netease.pris.activity;

import android.os.AsyncTask;

import com.netease.juvpris.R;
import com.netease.pris.activity.dialog.LoadingDialog;

class FontSizeTask extends AsyncTask<Void, Void, Boolean> {
    final ReadBookActivity activity;
    int index = 0;

    public FontSizeTask(ReadBookActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return applyFontSize(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dismissProgressDialog(result);
    }

    protected Boolean applyFontSize(Void[] params) {
        this.activity.bookView.changeFontSize(this.index);
        // The result is always true, and dismissProgressDialog does not look at it.
        return Boolean.valueOf(true);
    }

    protected void dismissProgressDialog(Boolean result) {
        if (this.activity.loadingDialog != null) {
            this.activity.loadingDialog.dismiss();
            this.activity.loadingDialog = null;
        }
        this.activity.fontSizeLoading = false;
    }

    protected void onPreExecute() {
        this.activity.loadingDialog = LoadingDialog
                .createLoadingDialog(this.activity);
        this.activity.loadingDialog.setMessage(this.activity
                .getString(R.string.book_setting_font_size));
        this.activity.loadingDialog.setCancelable(false);
        this.activity.loadingDialog.show();
    }
}
