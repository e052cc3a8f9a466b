/*
 * ShareResultListener for the apshare channel: a success whose page name equals the activity's
 * pending sharePageName finishes sharing through onShareDone; a null pending name or a failure
 * does nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.apshare.ShareResultListener;

class BookInfoActivity$13 implements ShareResultListener {
    final BookInfoActivity activity;

    BookInfoActivity$13(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String pageName) {
        if (this.activity.sharePageName != null && this.activity.sharePageName.equals(pageName)) {
            this.activity.onShareDone();
        }
    }

    @Override
    public void onFailure(String pageName, String ex) {
    }
}
