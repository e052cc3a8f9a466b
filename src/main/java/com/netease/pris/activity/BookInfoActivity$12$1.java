/*
 * Retry click for the failure view: shows the loading indicator and requests data 304 again for
 * the current book, so the page can load once more.
 */
package com.netease.pris.activity;

import android.view.View;

class BookInfoActivity$12$1 implements View.OnClickListener {
    final BookInfoActivity$12 inflateListener;

    BookInfoActivity$12$1(BookInfoActivity$12 inflateListener) {
        this.inflateListener = inflateListener;
    }

    @Override
    public void onClick(View v) {
        this.inflateListener.activity.showLoading();
        this.inflateListener.activity.requestData(304, this.inflateListener.activity.book, null, null);
    }
}
