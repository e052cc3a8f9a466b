/*
 * Editor action listener for the search box: the keyboard's Done action calls startSearch(1), and
 * returning false lets the framework's default Done handling still run.
 */
package com.netease.pris.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PDFActivity$13 implements TextView.OnEditorActionListener {
    final PDFActivity activity;

    PDFActivity$13(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.activity.startSearch(1);
        }
        return false;
    }
}
