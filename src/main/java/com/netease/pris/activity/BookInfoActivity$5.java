/*
 * Confirmation dialog listener in which only the button with code -1 acts, sending request 99
 * keyed by the book's id; any other button does nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.dialog.MessageDialogListener;

class BookInfoActivity$5 implements MessageDialogListener {
    final /* synthetic */ BookInfoActivity activity;

    BookInfoActivity$5(BookInfoActivity bookInfoActivity) {
        this.activity = bookInfoActivity;
    }

    @Override // com.netease.pris.activity.dialog.MessageDialogListener
    public void onResult(int which, int index, boolean checked) {
        if (which == -1) {
            this.activity.requestData(99, null, null, this.activity.book.getId());
        }
    }
}
