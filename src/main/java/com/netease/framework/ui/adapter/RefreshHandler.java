/*
 * Handler that, on REFRESH_ITEMVIEW, pushes the adapter's scrolling flag into a shown item view.
 * Other message codes are ignored.
 */
package com.netease.framework.ui.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

class RefreshHandler extends Handler {
    final MultiItemCursorAdapter owner;

    RefreshHandler(MultiItemCursorAdapter owner) {
        this.owner = owner;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MultiItemCursorAdapter.REFRESH_ITEMVIEW:
            ViewGroup item = (ViewGroup) msg.obj;
            // Views that are not currently shown are skipped.
            if (item.isShown()) {
                owner.setScrollingRecursive(item);
            }
            break;
        }
    }
}
