package com.netease.pris.activity;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.protocol.FeedResponse;
import com.netease.service.sync.ServiceRecord;
import com.netease.service.task.ServiceFacade;

/**
 * Result callback for the activity's background requests. Each notify method compares the incoming
 * request id with ids the activity saved when it issued the request (pendingPage, shelfId,
 * bookmarkPage, catalogId) and acts only on a match. shelfId, bookmarkPage and catalogId are reset
 * to -1 so a later callback with the same id is ignored. Feed results mark the book subscribed and
 * may queue a catalog update; data results reload the document and restore a reading position;
 * error results dismiss dialogs and show failure toasts. bookFlag is cleared after every data
 * callback.
 */
class PDFActivity$19 extends ResultHandler {
    final PDFActivity activity;

    PDFActivity$19(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void notifyFeedDetail(int i, FeedResponse feedResponse) {
        if (this.activity.pendingPage == i) {
            ToastUtils.showToast(this.activity, R.string.book_add_localbook_success);
            this.activity.subscribe.setSubscribed(true);
            BookSession.getInstance().setSingleChapter(true);
        }
        // shelfId marks the add-to-shelf request; it is set to -1 first so this block runs only
        // once for that id.
        if (this.activity.shelfId == i) {
            this.activity.shelfId = -1;
            if (this.activity.addDialog != null) {
                this.activity.addDialog.dismiss();
                this.activity.addDialog = null;
            }
            this.activity.subscribe.setSubscribed(true);
            BookSession.getInstance().setSingleChapter(true);
            // When the catalog is known to be outdated, bookFlag is set and a subscribe update is
            // queued; the early return skips the subscribe-state refresh, which notifyData
            // performs once that update arrives for this book.
            if (this.activity.tocUpdated) {
                this.activity.bookFlag = true;
                PrisTaskManager.getInstance().queueSubscribeUpdate(this.activity.subscribe);
                this.activity.showCatalogUpdateDialog();
                return;
            }
            this.activity.updateSubscribeState(false);
            this.activity.setCreateShortcutVisible(true);
        }
    }

    @Override
    public void notifyFeedDetailError(int i, int i2, String str) {
        // Only failure toasts are shown on errors; the subscription state is left unchanged.
        if (this.activity.pendingPage == i) {
            ToastUtils.showToast(this.activity, R.string.book_add_localbook_fail);
        }
        if (this.activity.shelfId == i) {
            this.activity.shelfId = -1;
            if (this.activity.addDialog != null) {
                this.activity.addDialog.dismiss();
                this.activity.addDialog = null;
            }
            ToastUtils.showToast(this.activity, R.string.add_book_to_your_account_fail);
        }
    }

    @Override
    public void notifyRecord(int i, Object obj) {
        // The bookmark request id is cleared on any result for it, with or without a record.
        if (i == this.activity.bookmarkPage) {
            this.activity.bookmarkPage = -1;
            if (obj != null) {
                if (obj instanceof ServiceRecord) {
                    ServiceRecord serviceRecord = (ServiceRecord) obj;
                    if (this.activity.subscribe != null && serviceRecord.getBoolean(this.activity.subscribe.getId())) {
                        // nothing is done for a matching record
                    }
                }
            }
        }
    }

    @Override
    public void notifyRecordError(int i, int i2, Object obj) {
        if (i == this.activity.bookmarkPage) {
            this.activity.bookmarkPage = -1;
        }
    }

    @Override
    public void notifyData(int i, Object obj) {
        // catalogId marks a catalog download; on success the document is reloaded and the reader
        // goes to the saved mark if there is one, otherwise to the page recorded before login.
        if (i == this.activity.catalogId) {
            this.activity.catalogId = -1;
            this.activity.dismissCatalogDialog();
            if (this.activity.viewMode == 0 || this.activity.viewMode == 2) {
                this.activity.reloadDocument();
                if (this.activity.hasPageMark) {
                    this.activity.goToPage(this.activity.markPage);
                } else {
                    this.activity.goToPage(this.activity.pageBeforeLogin);
                }
                // The mark is cleared once it has been used, so a later reload does not jump back
                // to it.
                this.activity.resetPageMark();
            } else if (this.activity.viewMode == 1) {
                this.activity.reflowView.recycle();
                this.activity.reloadDocument();
                if (this.activity.hasPageMark) {
                    this.activity.goToPage(this.activity.markPage);
                } else {
                    this.activity.goToPage(this.activity.pageBeforeLogin);
                }
                this.activity.resetPageMark();
            }
        }
        // A null or non-String payload is read as an empty string before it is compared with the
        // book id.
        String str = (obj == null || !(obj instanceof String)) ? "" : (String) obj;
        // This branch completes the subscribe update queued in notifyFeedDetail: bookFlag is only
        // true after that path, and it acts when the payload equals this book's id.
        if (this.activity.subscribe.getId().equals(str) && this.activity.bookFlag) {
            this.activity.dismissCatalogDialog();
            // The subscribe is re-read from the database for the current user, so the stored
            // record replaces the in-memory copy before BookSession is updated.
            this.activity.subscribe = SubscribeDbManager.findSubscribe(this.activity, ServiceFacade.getInstance().getUserName(), this.activity.subscribe);
            BookSession.applySubscribe(this.activity.subscribe);
            this.activity.updateSubscribeState(false);
            this.activity.setCreateShortcutVisible(true);
            if (this.activity.viewMode == 0 || this.activity.viewMode == 2) {
                // The current page is captured before the reload and restored after it.
                int currentPage = this.activity.getCurrentPage();
                this.activity.reloadDocument();
                this.activity.goToPage(currentPage);
            } else if (this.activity.viewMode == 1) {
                this.activity.reflowView.recycle();
                // In reflow mode the page is read after recycle() but before reloadDocument().
                int currentPage2 = this.activity.getCurrentPage();
                this.activity.reloadDocument();
                this.activity.goToPage(currentPage2);
            }
        }
        // bookFlag is cleared on every data callback, matching or not, so it applies only to the
        // next one.
        this.activity.bookFlag = false;
    }

    @Override
    public void notifyDataError(int i, int i2, Object obj) {
        // On catalog failure the mark is discarded without navigating and a failure toast is
        // shown.
        if (i == this.activity.catalogId) {
            this.activity.catalogId = -1;
            this.activity.dismissCatalogDialog();
            this.activity.resetPageMark();
            ToastUtils.showToast(this.activity, R.string.book_toc_update_catalog_fail);
        }
        String str = (obj == null || !(obj instanceof String)) ? "" : (String) obj;
        if (this.activity.subscribe.getId().equals(str) && this.activity.bookFlag) {
            this.activity.dismissCatalogDialog();
            ToastUtils.showToast(this.activity, R.string.book_toc_update_catalog_fail);
        }
        this.activity.bookFlag = false;
    }
}
