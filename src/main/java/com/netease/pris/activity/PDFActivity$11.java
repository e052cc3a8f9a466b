/*
 * Watches the search box. It enables the search back and forward buttons only while the box holds
 * text, and it drops the stored search result once the typed query no longer matches it.
 */
package com.netease.pris.activity;

import android.text.Editable;
import android.text.TextWatcher;

class PDFActivity$11 implements TextWatcher {
    final PDFActivity activity;

    PDFActivity$11(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        boolean hasText = true;
        if (editable.toString().length() <= 0) {
            hasText = false;
        }
        this.activity.searchBackButton.setEnabled(hasText);
        this.activity.searchForwardButton.setEnabled(hasText);
        // SharedPageState keeps the query of the last hit; when the box text differs from that
        // query, the result is cleared and the pager is redrawn so old highlights disappear.
        if (SharedPageState.getInstance() != null && !this.activity.searchEdit.getText().toString().equals(SharedPageState.getInstance().name)) {
            SharedPageState.setInstance(null);
            this.activity.pagerView.refreshViews();
        }
    }
}
