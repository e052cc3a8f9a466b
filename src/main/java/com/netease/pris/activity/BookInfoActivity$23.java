/*
 * Login prompt result: only the positive result (what == -1) opens LoginCollectionActivity with
 * code 5; any other result does nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.dialog.MessageDialogListener;

class BookInfoActivity$23 implements MessageDialogListener {
    final BookInfoActivity activity;

    BookInfoActivity$23(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int what, int pos, boolean checked) {
        if (what == -1) {
            LoginCollectionActivity.start(this.activity.context, 5);
        }
    }
}
