/*
 * Handles the buttons of a message dialog raised by the book info activity. The button with code
 * -1 sends request 1618 carrying the activity's price info and book. The button with code -2 looks
 * up the current user's stored layout record for that book and sets its ratio to zero.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

class BookInfoActivity$4 implements MessageDialogListener {
    final /* synthetic */ BookInfoActivity activity;

    BookInfoActivity$4(BookInfoActivity bookInfoActivity) {
        this.activity = bookInfoActivity;
    }

    @Override // com.netease.pris.activity.dialog.MessageDialogListener
    public void onResult(int which, int index, boolean checked) {
        if (which == -1) {
            this.activity.requestData(1618, this.activity.priceInfo, this.activity.book, null);
        } else if (which == -2) {
            BookLayout layout = BookDao.findBookRecord(this.activity.context, ServiceFacade.getInstance().getUserName(), this.activity.book.getId());
            // If no record is found for this user and book, there is nothing to reset.
            if (layout != null) {
                layout.ratio = 0.0f;
            }
        }
    }
}
