/*
 * Text watcher for BookSearchActivity's search box that shows the clear button only while the box
 * holds text. Only afterTextChanged acts, and it reads the edit field's current text rather than
 * the Editable it is passed.
 */
package com.netease.pris.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class BookSearchActivity$1 implements TextWatcher {
    final BookSearchActivity activity;

    BookSearchActivity$1(BookSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.searchEdit.getText().length() == 0) {
            activity.clearButton.setVisibility(View.GONE);
        } else {
            activity.clearButton.setVisibility(View.VISIBLE);
        }
    }
}
