/*
 * Forwards a click on the page list's buy button to the adapter's BookBuyListener, and ignores it
 * while that listener is null.
 */
package com.netease.pris.activity.adapter;

import android.view.View;

class PdfPagesBuyListener implements View.OnClickListener {

    final PdfPagesAdapter adapter;

    PdfPagesBuyListener(PdfPagesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.buyListener != null) {
            adapter.buyListener.onBuyClick();
        }

    }

}
