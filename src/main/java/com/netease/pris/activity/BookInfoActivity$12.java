/*
 * Runs when the failure view stub is inflated: it stores the inflated view in the activity's
 * failView field, makes it visible and attaches the retry click handler.
 */
package com.netease.pris.activity;

import android.view.View;
import android.view.ViewStub;

class BookInfoActivity$12 implements ViewStub.OnInflateListener {
    final BookInfoActivity activity;

    BookInfoActivity$12(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        this.activity.failView = inflated;
        this.activity.failView.setVisibility(View.VISIBLE);
        this.activity.failView.setOnClickListener(new BookInfoActivity$12$1(this));
    }
}
