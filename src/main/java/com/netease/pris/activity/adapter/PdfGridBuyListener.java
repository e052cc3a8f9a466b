/*
 * Forwards a click on the grid's buy button to the adapter's buyListener, and does nothing while
 * that listener is null.
 */
package com.netease.pris.activity.adapter;

import android.view.View;

class PdfGridBuyListener implements View.OnClickListener {

    final PdfGridAdapter adapter;

    PdfGridBuyListener(PdfGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.buyListener != null) {
            adapter.buyListener.onBuyClick();
        }

    }

}
