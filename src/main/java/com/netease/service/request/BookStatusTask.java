/*
 * Looks up the stored layout record of one book for the current user name and saves its end offset
 * as that book's local update time in the subscription database.
 */
package com.netease.service.request;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.Task;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.service.task.ServiceFacade;

public class BookStatusTask extends Task {
    private String bookId;

    /**
     * Private, so instances come only from forBook; the task type given to Task is always 269.
     */
    private BookStatusTask() {
        super(269);
    }

    public static BookStatusTask forBook(String bookId) {
        BookStatusTask req = new BookStatusTask();
        req.bookId = bookId;
        return req;
    }

    @Override
    public void execute() {
        BookLayout bookLayout = BookDao.findBookRecord(ShareTextHelper.getContext(), ServiceFacade.getInstance()
                .getUserName(), bookId);
        // The value stored as the local update time is the layout's end offset, not a clock
        // reading.
        SubscribeDbManager.updateLocalUpdateTime(this.bookId, bookLayout.endOffset);
    }

}
