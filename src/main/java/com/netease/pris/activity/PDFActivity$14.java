/*
 * Key listener giving the search box the same Enter behaviour: only a key-down Enter calls
 * startSearch(1), so the key-up does not search a second time.
 */
package com.netease.pris.activity;

import android.view.KeyEvent;
import android.view.View;

class PDFActivity$14 implements View.OnKeyListener {
    final PDFActivity activity;

    PDFActivity$14(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            this.activity.startSearch(1);
        }
        return false;
    }
}
