/*
 * QQShareCallback for the share flow: every success calls onShareDone without checking a page
 * name, unlike the other share listeners; failures are ignored.
 */
package com.netease.pris.activity;

import com.netease.pris.qqshare.QQShareCallback;

class BookInfoActivity$15 implements QQShareCallback {
    final BookInfoActivity activity;

    BookInfoActivity$15(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        this.activity.onShareDone();
    }

    @Override
    public void onFailure(String msg) {
    }
}
