/*
 * ShareCallback for the yxapi channel: a success whose page name matches the activity's pending
 * sharePageName calls onShareDone; errors and a null pending name do nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.yxapi.ShareCallback;

class BookInfoActivity$14 implements ShareCallback {
    final BookInfoActivity activity;

    BookInfoActivity$14(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String pageName) {
        if (this.activity.sharePageName != null && this.activity.sharePageName.equals(pageName)) {
            this.activity.onShareDone();
        }
    }

    @Override
    public void onError(String pageName, String error) {
    }
}
