/*
 * Confirms deleting a shelf group. The positive button tracks the click and runs
 * ShelfManager.deleteItems with isMoreMenu false and deleteAllBooks as hasCloud. It then queues
 * update, delete and batch events, refreshes the Book category and toasts success, the same steps
 * ShelfManager.deleteItem runs without a dialog. Both buttons record a tracking point, but only
 * the positive one changes data.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.juvpris.R;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.stat.EventTracker;
import com.netease.b.subscribe.ToastUtils;
import com.netease.service.task.ServiceFacade;

import java.util.List;

final class ShelfGroupDeleteListener implements MessageDialogListener {
    final List items;
    final boolean deleteAllBooks;
    final Context context;

    ShelfGroupDeleteListener(List items, boolean deleteAllBooks, Context context) {
        this.items = items;
        this.deleteAllBooks = deleteAllBooks;
        this.context = context;
    }

    @Override
    public void onResult(int which, int arg1, boolean arg2) {
        if (which == DialogInterface.BUTTON_POSITIVE){
            EventTracker.trackDeleteBookClick();
            EventTracker.trackPoint("", new String[0]);
            ShelfManager.deleteItems(false, items, deleteAllBooks);
            ShelfManager.postUpdateEvent();
            ShelfManager.postDeleteEvent();
            ShelfManager.postBatchEvent();
            ServiceFacade.getInstance().refreshCategory(DataCategory.Book);
            ToastUtils.showToast(context, R.string.home_delete_success);
        }else{
            EventTracker.trackPoint("", new String[0]);
        }
    }
};
