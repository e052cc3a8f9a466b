package com.netease.pris.activity;

import android.text.Editable;
import android.text.TextWatcher;

class PDFActivity$11 implements TextWatcher {
    final PDFActivity activity;

    PDFActivity$11(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        boolean z = true;
        if (editable.toString().length() <= 0) {
            z = false;
        }
        this.activity.searchBackButton.setEnabled(z);
        this.activity.searchForwardButton.setEnabled(z);
        if (SharedPageState.getInstance() != null && !this.activity.searchEdit.getText().toString().equals(SharedPageState.getInstance().name)) {
            SharedPageState.setInstance(null);
            this.activity.pagerView.refreshViews();
        }
    }
}
