/*
 * Reacts to the book page's message dialogs by their type. A result of -1 runs the action for that
 * type: a version check for 11, the subscribe browser for 16 and 18, and a browser of type 7 for
 * 23. Any other result does nothing, except that type 16 always hides the loading container.
 */
package com.netease.pris.activity;

import android.view.View;

import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.update.CheckVersionService;

class BookInfoActivity$9 implements MessageDialogListener {
    final BookInfoActivity activity;

    BookInfoActivity$9(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int result, int type, boolean failed) {
        switch (type) {
            case 11:
                if (result == -1) {
                    CheckVersionService.startCheck(this.activity.context, false);
                    return;
                }
                return;
            case 16:
                // The loading container is hidden before the result is checked, so a dismissed
                // dialog also clears it.
                this.activity.loadingContainer.setVisibility(View.GONE);
                if (result == -1) {
                    // vipBrowserCallback is passed only when getBookVip is 1; other books open the
                    // browser without a callback.
                    BrowserActivity.startWithSubscribe(this.activity.context, this.activity.book, null, 3, this.activity.book.getBookVip() == 1 ? this.activity.vipBrowserCallback : null, true);
                    ActionTracker.logEvent(4162, this.activity.book.getId(), null, this.activity.getPageName(), 0);
                    return;
                }
                return;
            case 18:
                if (result == -1) {
                    // Guests are sent to login with request code 101 instead of the browser.
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(this.activity, 5, 101);
                        return;
                    }
                    BrowserActivity.startWithSubscribe(this.activity.context, this.activity.book, null, 3, this.activity.book.getBookVip() == 1 ? this.activity.vipBrowserCallback : null, true);
                    return;
                }
                return;
            case 23:
                if (result == -1) {
                    BrowserActivity.startForType(this.activity.context, 7, null);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
