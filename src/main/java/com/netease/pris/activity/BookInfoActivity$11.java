/*
 * Receives WXSendCallback results and finishes the share flow through onShareDone only when the
 * sent page equals the activity's pending sharePageName; a null pending name or a failure does
 * nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.wxapi.WXSendCallback;

class BookInfoActivity$11 implements WXSendCallback {
    final BookInfoActivity activity;

    BookInfoActivity$11(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSendSuccess(String pageName) {
        if (this.activity.sharePageName != null && this.activity.sharePageName.equals(pageName)) {
            this.activity.onShareDone();
        }
    }

    @Override
    public void onSendFailed(String pageName, String error) {
    }
}
