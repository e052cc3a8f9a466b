/*
 * A ProgressDialog that remembers it was cancelled: the flag is set before the base cancel runs,
 * and it is never reset.
 */
package com.netease.pris.activity;

import android.app.ProgressDialog;
import android.content.Context;

class CancellableProgressDialog extends ProgressDialog {

    private boolean cancelled = false;

    public CancellableProgressDialog(Context context) {
        super(context);
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void cancel() {
        this.cancelled = true;
        super.cancel();
    }

}
